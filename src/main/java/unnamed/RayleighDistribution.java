/*
 * Evaluates a Rayleigh density A·(x/σ)·exp(−(x/σ)²/2)/σ for x ≥ 0, and 0 below that. σ is
 * params[0]; A is params[1] when useDataScale is set, otherwise scale.
 */
package unnamed;

public final class RayleighDistribution implements DensityFunction {
    public double scale = 1f;
    public boolean useDataScale = true;

    public final double density(double[] params, double[] point) {
        double result = 0f;
        double amplitude = scale;
        if (useDataScale) {
            amplitude = params[1];
        }
        if (point[0] >= 0f) {
            double ratio = point[0] / params[0];
            result = amplitude / params[0] * ratio * MathUtil.exp(-0.5 * MathUtil.power(ratio, 2.0));
        }
        return result;
    }
}
