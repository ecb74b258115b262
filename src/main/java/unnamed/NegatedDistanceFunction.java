/*
 * Gives the negative of DistanceFunction's density for the same mode, p and x; mode 0 is
 * −p[2]·ln(|x[0] − p[0]|/p[1]), and modes 1 and 2 drop the offset, then also the divisor.
 */
package unnamed;

public final class NegatedDistanceFunction implements DensityFunction
{
    public int mode;

    public NegatedDistanceFunction()
    {
        mode = 0;
    }

    public final double density(double[] p, double[] x)
    {
        double result = 0d;

        // A mode other than 0, 1 or 2 returns 0.
        switch (mode)
        {
            case 0:
                result = -p[2] * MathUtil.ln(Math.abs(x[0] - p[0]) / p[1]);
                break;
            case 1:
                result = -p[1] * MathUtil.ln(Math.abs(x[0])/ p[0]);
                break;
            case 2:
                result = -p[0] * MathUtil.ln(Math.abs(x[0]));
                break;
        }

        return result;
    }
}
