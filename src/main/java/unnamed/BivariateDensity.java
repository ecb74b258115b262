package unnamed;

/**
 * Gamma density.
**/
public final class BivariateDensity implements DensityFunction {

	/**
	 * When true, the scale is taken from the parameter array.
	 **/
	public boolean useArg = true;

	/**
	 * Scale used when useArg is false.
	 **/
	public double scale = 1;

	/**
	 * Shape parameter.
	 **/
	public double shape = 1;

	/**
	 * calculates density
	 *
	 * @param  arg distribution parameters
	 * @param  var random variables for x- and y-axis
	 * @return the function value
	**/
	public final double density(double arg[], double var[]) {
		double s = this.scale;
		if (this.useArg) {
			s = arg[1];
		}
		// Log form, with arg[0] as rate and shape as k. arg[0] and var[0] must be positive for the
		// logarithms, and large powers stay in range until the final exp.
		return (s * MathUtil.exp(
			shape * MathUtil.ln(arg[0]) +
			(shape - 1) * MathUtil.ln(var[0]) -
			var[0] * arg[0] - MathUtil.lnFactorial(shape - 1)));
	}
}
