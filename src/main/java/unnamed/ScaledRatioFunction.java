package unnamed;

public final class ScaledRatioFunction
    implements DensityFunction
{

    public final double density(double params[],double point[])
    {
        // Returns half the square of point[0] over params[0]; a zero value gives an infinite or
        // NaN result.
        return 0.5D * MathUtil.power(point[0] /  params[0], 2D);
    }

    public ScaledRatioFunction()
    {
    }
}
