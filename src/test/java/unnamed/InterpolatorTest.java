/*
 * Tests Interpolator with knots given out of order. The spline must pass through each knot, agree
 * with a natural spline worked by hand, and reproduce a straight line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterpolatorTest {

    @Test
    public void passesThroughKnotsInAnyEntryOrder() {
        double[] x = {3, 0, 2, 1, 5};
        double[] y = {9, 0, 4, 1, 25};
        Interpolator spline = new Interpolator(x, y);
        for (int i = 0; i < x.length; i++) {
            assertEquals(y[i], spline.evaluate(x[i]), 1e-12);
        }
        // The constructor must not reorder the caller's x array.
        assertEquals(3.0, x[0], 0.0);
    }

    @Test
    public void naturalSplineValuesWorkedByHand() {
        // (0,0),(1,1),(2,0): 4*M1 = 6*((0-1)-(1-0)), so M1 = -3 and M0 = M2 = 0.
        // S(0.5) = M1*0.5^3/6 + (1 - M1/6)*0.5 = -0.0625 + 0.75 = 0.6875; symmetric at 1.5.
        Interpolator spline = new Interpolator(new double[] {2, 0, 1}, new double[] {0, 0, 1});
        assertEquals(0.6875, spline.evaluate(0.5), 1e-12);
        assertEquals(0.6875, spline.evaluate(1.5), 1e-12);
        // A straight line y = 2x+1 is reproduced exactly between uneven knots.
        Interpolator line = new Interpolator(new double[] {-1, 0.5, 2, 4}, new double[] {-1, 2, 5, 9});
        // For data on a line every second derivative solves to zero, so the spline is the line
        // itself.
        assertEquals(2 * 1.3 + 1, line.evaluate(1.3), 1e-12);
        assertEquals(2 * 3.7 + 1, line.evaluate(3.7), 1e-12);
    }
}
