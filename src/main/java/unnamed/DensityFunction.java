package unnamed;

/**
 * A density function evaluated from a parameter array at a point.
 */
public interface DensityFunction
{
	/**
	 * Calculates density.
	 *
	 * @param  arg array of the function parameters
	 * @param  var array whose first element is the x-axis coordinate
	 * @return the value of the function at var[0]
	 **/
	public double density(double arg[], double var[]);
}
