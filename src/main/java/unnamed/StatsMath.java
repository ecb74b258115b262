/*
 * Weighted statistics and probability densities for doubles; the only shared state is static
 * constants that are only read. The weighted routines weight item i by 1/w², and correlation
 * divides the covariance by the root of both variances, so their common n/(n − 1) and weight-sum
 * factors cancel. gamma uses factorial for whole numbers from 1 up, a six-term series with the
 * fixed coefficients for other non-negative values, and reflection for negatives. The gamma and
 * beta densities build on it, and betaFunction goes through logGamma.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsMath
{
    /**
     * Must equal lanczosCoefficients.length − 1, because each series loop reads indexes 1 through
     * this value.
     */
    private static int lanczosTerms = 6;
    private static double[] lanczosCoefficients = {1.000000000190015,76.18009172947146,-86.50532032941678,24.01409824083091,-1.231739572450155,1.208650973866179E-3,-5.395239384953E-6};
    /**
     * Added with 0.5 to z in the power and exponential factors of the series branches.
     */
    private static double lanczosG = 5;

    /**
     * Example: data {1, 3} with weights {1, 1} give weightSum 2, mean 2, varianceSum 2, and result
     * 2·2/(1·2) = 2. Needs at least two items, since n − 1 is a divisor.
     */
    private static double weightedVariance(double[] variableData, double[] weights)
    {
        final int length;

        if ((length = variableData.length) != weights.length)
            throw new IllegalArgumentException(("length of variable array, " + length + " and length of weight array, " + weights.length + " are different"));

        // Accumulate the weighted sum and the sum of reciprocal squared weights in one pass; the mean
        // needs both before the second pass.
        double weightSum = 0.0D;
        double varianceSum = 0.0D;
        double sum1 = 0.0D;
        double sum2 = 0.0D;
        final double[] variableRecip = new double[length];

        for (int i = 0; i < length; i++)
        {
            sum1 += variableData[i] / (weights[i] * weights[i]);
            variableRecip[i] = 1.0D / (weights[i] * weights[i]);
            weightSum += variableRecip[i];
        }

        final double wMean = sum1 / weightSum;

        for (int i = 0; i < length; i++)
            varianceSum += (MathUtil.square(variableData[i] - wMean)) * variableRecip[i];

        return (varianceSum*length)/((length - 1)*weightSum);
    }

    /**
     * Applies weightedVariance's weighting and n/(n − 1) factor to the paired deviations, which
     * lets the factors cancel in weightedCorrelation.
     */
    private static double weightedCovariance(double[] x, double[] y, double[] weights)
    {
        final int length, yLength, weightsLength;

        if ((length = x.length) != (yLength = y.length))
            throw new IllegalArgumentException(("length of x variable array, " + length + " and length of y array, " + yLength + " are different"));

        if (length != (weightsLength = weights.length))
            throw new IllegalArgumentException(("length of x variable array, " + length + " and length of weight array, " + yLength + " are different"));

        double weightSum = 0.0D;
        double sum1 = 0.0D;
        double sum2 = 0.0D;
        double sum3 = 0.0D;
        double sum4 = 0.0D;
        final double[] variableRecip = new double[length];

        for (int i = 0; i < length; i++)
        {
            sum1 += x[i] / (weights[i] * weights[i]);
            sum2 += y[i] / (weights[i] * weights[i]);
            variableRecip[i] = 1.0D / (weights[i] * weights[i]);
            weightSum += variableRecip[i];
        }

        final double xMean = sum1/weightSum;
        final double yMean = sum2/weightSum;

        for (int i = 0; i < length; i++)
            sum3 += (x[i] - xMean)*(y[i] - yMean)*variableRecip[i];

        return (sum3*length)/((length - 1)*weightSum);
    }

    public static double weightedCorrelation(double[] x, double[] y, double[] weights)
    {
        final int size = x.length;

        if (y.length != size)
            throw new IllegalArgumentException("x and y array lengths must be equal");

        if (weights.length != size)
            throw new IllegalArgumentException("x and weight array lengths must be equal");

        // If y equals x, the covariance equals each variance, so the result is 1 whenever that
        // variance is positive.
        return  weightedCovariance(x, y, weights)/Math.sqrt((weightedVariance(x, weights))*(weightedVariance(y, weights)));
    }

    /**
     * ((x − location)/scale)^(shape − 1)·e^(−(x − location)/scale)/(scale·Γ(shape)). Example:
     * location 0, scale 2, shape 1 and x 2 give 1·e^−1/(2·1) ≈ 0.184.
     */
    public static double gammaPdfShifted(double location, double scale, double shape, double x)
    {
        if (x < location)
            throw new IllegalArgumentException(("The variable, x, " + x + "must be equal to or greater than the location parameter, " + location));

        if (scale <= 0.0D)
            throw new IllegalArgumentException(("The scale parameter, " + scale + "must be greater than zero"));

        if (shape <= 0.0D)
            throw new IllegalArgumentException(("The shape parameter, " + shape + "must be greater than zero"));

        return MathUtil.power((x - location)/scale, shape - 1)*MathUtil.exp(-(x - location)/scale)/(scale*gamma(shape));
    }

     /**
      * The unshifted, unit-scale case: x^(shape − 1)·e^(−x)/Γ(shape).
      */
     public static double gammaPdf(double shape, double x)
    {
        if (x < 0.0D)
            throw new IllegalArgumentException(("The variable, x, " + x + "must be equal to or greater than zero"));

        if (shape <= 0.0D)
            throw new IllegalArgumentException(("The shape parameter, " + shape + "must be greater than zero"));

        return MathUtil.power(x, shape - 1)*MathUtil.exp(-x)/gamma(shape);
    }

    public static double gamma(double z)
    {
        double n = z, sum = 0.0D, sum1, sum2;

        if(z >= 0.0D)
        {
            // Whole z from 1 up uses Γ(z) = z!/z = (z − 1)!; z = 5 gives 120/5 = 24.
            if(z >= 1.0D && z - (int)z == 0.0D)
            {
                sum1 = factorial(z);
                sum2 = z;
                return sum1/sum2;
            }
            else
            {
                sum1 = (MathUtil.power(z + lanczosG + 0.5, z + 0.5))* (MathUtil.exp(-(z + lanczosG + 0.5)));
                sum = lanczosCoefficients[0];

                for (int i = 1; i <= lanczosTerms; i++)
                {
                    // n starts at z, so coefficient i is divided by z + i.
                    n+= 1;
                    sum += lanczosCoefficients[i]/n;
                }

                sum2 = sum1*(Math.sqrt(2*Math.PI))*sum;
                return sum2/z;
            }
        }
        else
        {
            // reflection formula
            sum1 = -Math.PI;
            // Uses Γ(z)·Γ(1 − z) = π/sin(πz) with Γ(1 − z) = −z·Γ(−z); −z is positive, so
            // gammaApprox runs a non-negative branch.
            sum2 = z*(gammaApprox(-z))*Math.sin(Math.PI*z);
            return sum1/sum2;
        }
    }

    /**
     * Same computation as gamma, branch for branch; the reflection steps of gamma and logGamma
     * call it with a positive argument.
     */
    private static double gammaApprox(double z)
    {
        double n = z, sum = 0.0D, sum1, sum2;

        if(z >= 0.0D)
        {
            if(z >= 1.0D && z - (int)z == 0.0D)
            {
                sum1 = factorial(z);
                sum2 = z;
                return sum1/sum2;
            }
            else
            {
                sum1 = (MathUtil.power(z + lanczosG + 0.5, z + 0.5))* (MathUtil.exp(-(z + lanczosG + 0.5)));
                sum = lanczosCoefficients[0];

                for (int i = 1; i <= lanczosTerms; i++)
                {
                    n+= 1;
                    sum += lanczosCoefficients[i]/n;
                }

                sum2 = sum1*(Math.sqrt(2*Math.PI))*sum;
                return sum2/z;
            }
        }
        else
        {
            sum1 = -Math.PI;
            sum2 = z*(gammaApprox(-z))*Math.sin(Math.PI*z);
            return sum1/sum2;
        }
    }

    private static double logGamma(double z)
    {
        double n = z, r1;
        double sum = 0.0D;
        double sum1 = 0.0D;

        if(z < 0.0D)
        {
            // r1 is Γ(z) by reflection; an infinite value is returned as is, and since Γ is
            // negative on (−1, 0), (−3, −2) and so on, those arguments throw.
            r1 = Math.PI/(gammaApprox(1 - z)*Math.sin(Math.PI*z));

            if(r1 == Double.POSITIVE_INFINITY || r1 == Double.NEGATIVE_INFINITY)
            {
                return r1;
            }
            if(r1 < 0.0D)
                throw new IllegalArgumentException("\nThe gamma function is negative");
            else
            {
                return MathUtil.ln(r1);
            }
        }
        else
        {
            if(z >= 1.0D && z - (int)z == 0.0D)
            {
                // ln Γ(z) = ln z! − ln z; z = 3 gives ln 6 − ln 3 = ln 2.
                return (logFactorial(z)) - (MathUtil.ln(z));
            }
            else
            {
                // Log form of gamma's series branch: subtracting sum1 adds (z + 0.5)·ln(z + g +
                // 0.5) − (z + g + 0.5) without forming the power and exponential, so large z does
                // not overflow.
                sum1 = (z + lanczosG + 0.5) - (z + 0.5)* (MathUtil.ln(z + lanczosG + 0.5));
                sum = lanczosCoefficients[0];

                for(int i = 1; i <= lanczosTerms; i++)
                {
                    n+=1;
                    sum+=lanczosCoefficients[i]/n;
                }

                sum = sum*(Math.sqrt(2*Math.PI));
                sum = sum/z;
                return (MathUtil.ln(sum)) - (sum1);
            }
        }
    }

    /**
     * Product 2·3·…·n in doubles: 0 and 1 give 1, negative or fractional n throws, and past 170
     * the product becomes Infinity.
     */
    private static double factorial(double n)
    {
        double sum;

        if(n < 0.0D)
            throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Float11.gamma(x)] more appropriate?");

        if(n - Math.floor(n) != 0.0D)
            throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Float11.gamma(x)] more appropriate?");

        sum = 1.0D;

        for(double j = 2.0D; j <= n; j++)
            sum = sum*j;

        return sum;
    }

    /**
     * Sums ln j for j from 2 to n, so 0 and 1 give 0; it rejects the same inputs as factorial.
     */
    private static double logFactorial(double n)
    {
        double sum;

        if(n < 0.0D)
            throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Float11.gamma(x)] more appropriate?");

        if(n - Math.floor(n) != 0.0D)
            throw new IllegalArgumentException("\nn must be a positive integer\nIs a Gamma funtion [Float11.gamma(x)] more appropriate?");

        sum = 0.0D;

        for(double j = 2.0D; j <= n; j++)
            sum = sum + MathUtil.ln(j);

        return sum;
    }

    public static double betaPdf(double alpha, double beta, double x)
    {
        return StatsMath.betaPdfBounded(0, 1, alpha, beta, x);
    }

    /**
     * (x − lo)^(α − 1)·(hi − x)^(β − 1)/((hi − lo)^(α + β − 1)·B(α, β)). Example: α = β = 1 on [0,
     * 1] gives 1/B(1, 1) = 1, since logGamma of 1 and of 2 are both 0.
     */
    public static double betaPdfBounded(double lowerBound, double upperBound, double alpha, double beta, double x)
    {
        double sum1, sum2, sum3;

        if(alpha <= 0.0D)
            throw new IllegalArgumentException(("The shape parameter, alpha, " + alpha + "must be greater than zero"));

        if(beta <= 0.0D)
            throw new IllegalArgumentException(("The shape parameter, beta, " + beta + "must be greater than zero"));

        if(x < lowerBound)
            throw new IllegalArgumentException(("x, " + x + ", must be greater than or equal to the minimum value, " + lowerBound));

        if(x > upperBound)
            throw new IllegalArgumentException(("x, " + x + ", must be less than or equal to the maximum value, " + upperBound));

        sum1 = MathUtil.power(x - lowerBound, alpha - 1);
        sum2 = MathUtil.power(upperBound - x, beta - 1);
        sum3 = MathUtil.power(upperBound - lowerBound, alpha + beta - 1);
        sum1 = sum1*sum2/sum3;
        return sum1/betaFunction(alpha, beta);
    }

    public static double betaFunction(double a, double b)
    {
        // Forms Γ(a)Γ(b)/Γ(a + b) as e raised to a sum of logs, so large Γ values are never built.
        return MathUtil.exp(logGamma(a) + logGamma(b) - logGamma(a + b));
    }

    public static void drawSeries(Graphics graphics, int type, double[] values)
    {
        // Hands the arguments unchanged to ChartPainter.drawSeries.
        ChartPainter.drawSeries(graphics, type, values);
    }
}
