package unnamed;

/**
 * Gumbel density function in several parameterisations.
**/
public final class GumbelDensity implements DensityFunction {

	/**
	 * When true, the scale is taken from the parameter array.
	 **/
	public boolean useArg = true;

	/**
	 * Scale used when useArg is false.
	 **/
	public double scale = 1;

	/**
	 * Selects the parameterisation.
	 **/
	public int mode = 0;

	/**
	 * calculates density
	 *
	 * @param  arg distribution parameters
	 * @param  var random variables for x- and y-axis
	 * @return the function value
	**/
	public final double density(double arg[], double var[]) {
		double f = 0;
		double mu = 0;
		double r = 0;
		double e = 0;
		double s = this.scale;

		// Each case sets f to (s/b)·exp(r), with r as its standardised value. An unknown mode
		// leaves f and r at 0.
		switch (this.mode) {
		case 0:								// location and scale
			e = (var[0] - arg[0]) / arg[1];			// mu = arg[0], b = arg[1]
			if (this.useArg) {
				s = arg[2];
			}
			f = (s / arg[1]) * MathUtil.exp(e);
			r = e;
			break;
		case 1:								// location and scale, reversed
			e = (arg[0] - var[0]) / arg[1];			// mu = arg[0], b = arg[1]
			if (this.useArg) {
				s = arg[2];
			}
			f = (s / arg[1]) * MathUtil.exp(e);
			r = e;
			break;
		case 2:								// scale only
			e = var[0] / arg[0];			// b = arg[0]
			if (this.useArg) {
				s = arg[1];
			}
			f = (s / arg[0]) * MathUtil.exp(e);
			r = e;
			break;
		case 3:								// scale only, reversed
			e = -var[0] / arg[0];			// b = arg[0]
			if (this.useArg) {
				s = arg[1];
			}
			f = (s / arg[0]) * MathUtil.exp(e);
			r = e;
			break;
		case 4:								// standard
			if (this.useArg) {
				s = arg[0];
			}
			f = s * MathUtil.exp(var[0]);
			r = var[0];
			break;
		case 5:								// rev standard
			if (this.useArg) {
				s = arg[0];
			}
			f = s * MathUtil.exp(-var[0]);
			r = -var[0];
			break;
		}
		// The result is (s/b)·exp(r)·exp(−exp(r)). Mode 4 at x = 0 gives s·e^−1 ≈ 0.368·s, and an
		// unknown mode returns 0.
		return f * MathUtil.exp(-MathUtil.exp(r));
	}
}
