/*
 * Checks UncertainValue's arithmetic, comparing each result's value and absolute error with
 * figures worked out by hand, within 1e-12 through check. The last two checks of the first test
 * read a and b again after every operation, so no operation may alter its receiver or argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Values with absolute errors: results and propagated errors, and the operands left unchanged.
 */
public class UncertainValueTest {
    private static final double TOL = 1e-12;

    private static void check(double value, double error, UncertainValue u) {
        assertEquals(value, u.value, TOL);
        assertEquals(error, u.error, TOL);
    }

    @Test
    public void arithmeticPropagatesErrors() {
        UncertainValue a = new UncertainValue(3, 0.3);
        UncertainValue b = new UncertainValue(4, 0.4);
        // independent errors add in quadrature; products and quotients by relative error
        check(7, 0.5, a.add(b));
        check(-1, 0.5, a.subtract(b));
        // Relative errors 0.3/3 and 0.4/4 are both 0.1, giving sqrt(0.01+0.01) = sqrt(0.02), times
        // the product 12.
        check(12, 12 * Math.sqrt(0.02), a.multiply(b));
        check(0.75, 0.75 * Math.sqrt(0.02), a.divide(b));
        check(5, 0.3, a.add(2));
        // Scaling by -2 negates the value but the error grows by the magnitude only: 0.6.
        check(-6, 0.6, a.scale(-2));
        check(1.5, 0.15, a.divide(2));
        // 6/2 = 3; the divisor's relative error 0.05 carries over, so 3 * 0.05 = 0.15.
        check(3, 0.15, UncertainValue.divideInto(6, new UncertainValue(2, 0.1)));
        check(-1, 0.3, UncertainValue.subtractFrom(2, a));
        // The error of ln x is dx/x, here 0.1/e.
        check(1, 0.1 / Math.E, UncertainValue.ln(new UncertainValue(Math.E, 0.1)));
        check(3, 0.3, a);
        check(4, 0.4, b);
    }

    @Test
    public void zeroOverAValueKeepsTheDividendsErrorOverTheDivisor() {
        // (0 +- 0.3) / (4 +- 0.4) is 0 +- 0.3/4
        check(0, 0.075, new UncertainValue(0, 0.3).divide(new UncertainValue(4, 0.4)));
    }
}
