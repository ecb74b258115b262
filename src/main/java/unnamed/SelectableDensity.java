/*
 * Evaluates one of two gamma-type densities, chosen by variant and scaled by an amplitude A: a
 * params entry when useScale is set, otherwise scale. Any other variant yields 0.
 */
package unnamed;

public final class SelectableDensity implements DensityFunction {
    public double scale = 1f;
    public int variant = 0;
    public boolean useScale = true;

    public final double density(double[] params,double[] point) {
        double result = 0f;
        double amplitude = scale;
        switch (variant) {
// With z = (x − params[0])/params[1] and shape k = params[2], computes
// A·z^(k−1)·e^(−z)/(params[1]·Γ(k)); a negative z with a fractional k throws.
case 0:
            if (useScale) {
                amplitude = params[3];
            }
            double shifted = (point[0] - params[0]) / params[1];
            amplitude = amplitude * MathUtil.power(shifted, params[2] - 1f) * MathUtil.exp(-shifted);
            result = params[1] * StatsMath.gamma(params[2]);
            result = amplitude / result;
            break;
// Unit-scale gamma with shape params[0]: A·x^(k−1)·e^(−x)/Γ(k).
case 1:
            if (useScale) {
                amplitude = params[1];
            }
            amplitude = amplitude * MathUtil.power(point[0], params[0] - 1f) * MathUtil.exp(-point[0]);
            result = StatsMath.gamma(params[0]);
            result = amplitude / result;
            break;
        }
        return result;
    }
}
