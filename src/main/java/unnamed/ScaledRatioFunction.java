package unnamed;

public final class ScaledRatioFunction
    implements DensityFunction
{

    public final double density(double values[],double errors[])
    {
        // Returns half the square of errors[0] over values[0]; a zero value gives an infinite or
        // NaN result.
        return 0.5D * MathUtil.power(errors[0] /  values[0], 2D);
    }

    public ScaledRatioFunction()
    {
    }
}
