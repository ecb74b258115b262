package unnamed;

/**
 * Beta density function.
**/
public final class BetaDensity implements DensityFunction{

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
	 * Calculates density.
	 *
	 * @param  arg distribution parameters
	 * @param  var random variables for x- and y-axis
	 * @return the function value
	**/
	public final double density(double arg[], double var[]) {
		double f = 0;
		double b = 1;
		double s = this.scale;
		// Any other mode leaves f at 0 and b at 1, so the result is 0.
		switch (this.mode) {
		case 0:								// mode beta
			if (this.useArg) {
				s = arg[2];
			}
			f = s *
				MathUtil.power(var[0], arg[0] - 1) *
				MathUtil.power(1 - var[0], arg[1] - 1);
			b = StatsMath.betaFunction(arg[0], arg[1]);
			break;
		case 1:								// mode beta range
			if (this.useArg) {
				s = arg[4];
			}
			f = s *
				MathUtil.power(var[0] - arg[2], arg[0] - 1) *
				MathUtil.power(arg[3] - var[0], arg[1] - 1) /
				StatsMath.betaFunction(arg[0], arg[1]);
			// Dividing by (max−min)^(a+b−1) rescales the range [arg[2], arg[3]] onto [0, 1]. For
			// example, a = b = 1 on [0, 2] gives s/2.
			b = MathUtil.power(arg[3] - arg[2], arg[0] + arg[1] - 1);
		}
		return f/b;
	}
}
