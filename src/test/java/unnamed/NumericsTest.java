/*
 * Checks MathUtil's own functions against java.lang.Math over sweeps of inputs, and StatsMath's
 * gamma and beta functions at points whose values are known in closed form. It also checks the
 * weighted correlation, ColumnExtremes on a small table and MathUtil's rounding. Each test stands
 * alone with no shared state.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MathUtil's series against java.lang.Math, the gamma family of StatsMath, and ColumnExtremes.
 */
public class NumericsTest {

    @Test
    public void mathUtilAgreesWithJavaLangMath() {
        for (double x = -5; x <= 5; x += 0.25) {
            // The exp tolerance grows with the result, so it is a relative error of 1e-14; atan is
            // held only to 1e-8.
            assertEquals(Math.exp(x), MathUtil.exp(x), 1e-14 * Math.exp(x));
            assertEquals(Math.atan(x), MathUtil.atanApprox(x), 1e-8);
        }
        // x grows by a factor of 1.7 from 0.01, giving about eighteen samples below 100 across
        // four decades.
        for (double x = 0.01; x < 100; x *= 1.7) {
            assertEquals(Math.log(x), MathUtil.ln(x), 1e-14);
            assertEquals(Math.log10(x), MathUtil.log(x), 1e-14);
            assertEquals(Math.pow(x, 1.7), MathUtil.power(x, 1.7), 1e-14 * Math.pow(x, 1.7));
        }
        for (double x = -1; x <= 1; x += 0.125) {
            assertEquals(Math.asin(x), MathUtil.asin(x), 1e-8);
            assertEquals(Math.acos(x), MathUtil.acos(x), 1e-8);
        }
        // A negative base with a whole exponent: (-2)^-3 = -1/8 exactly.
        assertEquals(-0.125, MathUtil.power(-2, -3), 0.0);
        // acosh(x) = ln(x + sqrt(x^2 - 1)), so acosh(2) = ln(2 + sqrt(3)).
        assertEquals(Math.log(2 + Math.sqrt(3)), MathUtil.acosh(2), 1e-14);
    }

    @Test
    public void gammaAndBeta() {
        assertEquals(24.0, StatsMath.gamma(5), 0.0);
        // gamma(-0.5) = gamma(0.5) / -0.5 = -2*sqrt(pi).
        assertEquals(Math.sqrt(Math.PI), StatsMath.gamma(0.5), 1e-9);
        assertEquals(-2 * Math.sqrt(Math.PI), StatsMath.gamma(-0.5), 1e-9);
        // B(2,3) = 1!*2!/4! = 2/24 = 1/12, and B(0.5,0.5) = gamma(0.5)^2/gamma(1) = pi.
        assertEquals(1.0 / 12, StatsMath.betaFunction(2, 3), 1e-10);
        assertEquals(Math.PI, StatsMath.betaFunction(0.5, 0.5), 1e-9);
        assertEquals(Math.exp(-2), StatsMath.gammaPdf(1, 2), 1e-14);
        assertEquals(0.5, StatsMath.betaPdfBounded(0, 2, 1, 1, 1.5), 1e-10);
    }

    @Test
    public void weightedCorrelation() {
        double[] x = {1, 2, 3, 4};
        double[] w = {2, 2, 2, 2};
        // y = 2x+1 is an exact line, so r is 1; below, y = 2-x falls, so r is -1 whatever the
        // weights.
        assertEquals(1.0, StatsMath.weightedCorrelation(x, new double[] {3, 5, 7, 9}, w), 1e-12);
        assertEquals(-1.0, StatsMath.weightedCorrelation(x, new double[] {1, 0, -1, -2}, new double[] {1, 2, 3, 4}), 1e-12);
        // equal weights give Pearson's r: 0.8 for these points
        assertEquals(0.8, StatsMath.weightedCorrelation(x, new double[] {1, 3, 2, 4}, w), 1e-12);
    }

    @Test
    public void columnExtremes() {
        double[][] table = {{1, 5, -1}, {-2, 7, -1}, {3, 0, -1}};
        // The first column {1,-2,3} gives min -2 and max 3, and a constant column gives the same
        // min and max.
        assertArrayEquals(new double[] {-2, 0, -1}, ColumnExtremes.columnMin(table), 0.0);
        assertArrayEquals(new double[] {3, 7, -1}, ColumnExtremes.columnMax(table), 0.0);
    }

    @Test
    public void roundingLooksOnlyAtTheFirstDroppedDigit() {
        assertEquals(2.34, MathUtil.roundToPlaces(2.3449, 2), 0.0);
        // 2.345 rounds up because its first dropped digit is 5, and 2.3449 rounds down on its 4.
        assertEquals(2.35, MathUtil.roundToPlaces(2.345, 2), 0.0);
        assertEquals(-0.1, MathUtil.roundToPlaces(-0.0999, 3), 0.0);
    }

    @Test
    public void expHoldsForLargeArguments() {
        assertEquals(Math.exp(50), MathUtil.exp(50), 1e-14 * Math.exp(50));
        assertEquals(Math.pow(1000, 5.5), MathUtil.power(1000, 5.5), 1e-12 * Math.pow(1000, 5.5));
    }
}
