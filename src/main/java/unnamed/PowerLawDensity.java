package unnamed;

/**
 * Power law family in three parameterisations.
**/
public final class PowerLawDensity implements DensityFunction {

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
		double s = this.scale;
		double r, v, a;
		switch (this.mode) {
		case 0:								// location, scale and shape
			// Below the location the density is 0, returned before r is used.
			if (var[0] >= arg[0]) {
				r = (var[0] - arg[0]) / arg[1];
				v = arg[2];
				a = arg[1];								// s * v/a * r^(-v-1)
				if (this.useArg) {
					s = arg[3];
				}
				f = s * (v / a) * MathUtil.power(r, -v - 1);
			} else {
				return f;
			}
			break;
		case 1:								// scale and shape
			if (var[0] >= 0) {
				r = var[0] / arg[0];
				v = arg[1];
				a = arg[0]; 							// s * v/a * r^(-v-1)
				if (this.useArg) {
					s = arg[2];
				}
				f = s * (v / a) * MathUtil.power(r, -v - 1);
			} else {
				return f;
			}
			break;
		case 2:								// shape only
			if (var[0] >= 0) {
				r = var[0];
				v = arg[0];
				if (this.useArg) {
					s = arg[1];
				}
				f = s * v * MathUtil.power(r, -v - 1);
			} else {
				return f;
			}
			break;
		default:
			return f;
		}
		// Every case reaching here has set r and v. Mode 2 with v = 1 at x = 1 gives s·1·1·e^−1 ≈
		// 0.368·s.
		return (f * MathUtil.exp(-MathUtil.power(r, -v)));
	}
}
