/*
 * Checks each density class's value at one point against a figure worked by hand. Each test sets a
 * mode or variant, and the length of the parameter array changes with it. Points outside a
 * density's support must give exactly zero. Each test then clears the class's own flag and sets
 * its scale field to 5, which must replace the last parameter in the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Each density at a point worked out by hand, in every mode; the last parameter is the scale
 * unless the flag is cleared, when the scale field (5 here) is used instead.
 */
public class DensityFunctionTest {
    /**
     * Tolerance for results built from exp and log, where rounding differs from the hand figure
     * only in the last bits.
     */
    private static final double TOL = 1e-12;
    private static final double INV_E = Math.exp(-1.0);

    /**
     * Wraps the single point x in the one-element array that density expects.
     */
    private static double at(DensityFunction f, double[] params, double x) {
        return f.density(params, new double[] {x});
    }

    @Test
    public void weibull() {
        ProbabilityDensity f = new ProbabilityDensity();
        // (x-gam)/eta = 1, so beta/eta * 1 * e^-1, times the scale
        assertEquals(3 * INV_E, at(f, new double[] {1, 2, 2, 3}, 3), TOL);
        // The point 0.5 lies below the start of the support, so an exact zero is required.
        assertEquals(0.0, at(f, new double[] {1, 2, 2, 3}, 0.5), 0.0);
        f.mode = 1;
        assertEquals(0.5 * INV_E, at(f, new double[] {2, 1, 1}, 2), TOL);
        f.mode = 2;
        assertEquals(2 * 4 * INV_E, at(f, new double[] {2, 4}, 1), TOL);
        f.autoScale = false;
        f.scale = 5;
        // With autoScale cleared, the scale field 5 replaces the last parameter 4, so the expected
        // 8/e becomes 10/e.
        assertEquals(2 * 5 * INV_E, at(f, new double[] {2, 4}, 1), TOL);
    }

    @Test
    public void beta() {
        BetaDensity f = new BetaDensity();
        // 0.5 * 0.5 / B(2,2), B(2,2) = 1/6
        assertEquals(1.5, at(f, new double[] {2, 2, 1}, 0.5), 1e-9);
        f.mode = 1;
        // a = b = 1 on [0, 2]: scale / 2
        assertEquals(1.5, at(f, new double[] {1, 1, 0, 2, 3}, 1), 1e-9);
        f.useArg = false;
        f.scale = 5;
        // With useArg cleared, the scale 5 replaces 3, so the 1.5 above becomes 5/2.
        assertEquals(2.5, at(f, new double[] {1, 1, 0, 2, 3}, 1), 1e-9);
    }

    @Test
    public void gamma() {
        SelectableDensity f = new SelectableDensity();
        // shifted 1, shape 2: 1 * e^-1 / (2 * Gamma(2))
        assertEquals(INV_E / 2, at(f, new double[] {1, 2, 2, 1}, 3), TOL);
        f.variant = 1;
        // 2^2 e^-2 / Gamma(3)
        assertEquals(2 * Math.exp(-2), at(f, new double[] {3, 1}, 2), TOL);
        f.useScale = false;
        f.scale = 5;
        // The scale 5 replaces the last parameter 1, so 2e^-2 becomes 10e^-2.
        assertEquals(10 * Math.exp(-2), at(f, new double[] {3, 1}, 2), TOL);

        BivariateDensity g = new BivariateDensity();
        g.shape = 2;
        // rate 2, x 1: 2^2 * 1 * e^-2 / 1!
        assertEquals(4 * Math.exp(-2), at(g, new double[] {2, 1}, 1), TOL);
        g.useArg = false;
        g.scale = 5;
        // The scale 5 multiplies the 4e^-2 above, giving 20e^-2.
        assertEquals(20 * Math.exp(-2), at(g, new double[] {2, 1}, 1), TOL);
    }

    @Test
    public void gumbel() {
        GumbelDensity f = new GumbelDensity();
        // z = (3-1)/2 = 1, reversed z = -1; f = s/b e^z e^-e^z
        double[] expected = {
            1.5 * Math.E * Math.exp(-Math.E), 1.5 * INV_E * Math.exp(-INV_E),
            1.5 * Math.E * Math.exp(-Math.E), 1.5 * INV_E * Math.exp(-INV_E),
            3 * Math.E * Math.exp(-Math.E), 3 * INV_E * Math.exp(-INV_E)};
        double[][] params = {{1, 2, 3}, {1, 2, 3}, {2, 3}, {2, 3}, {3}, {3}};
        double[] x = {3, 3, 2, 2, 1, 1};
        // Even modes expect the e^z form and odd modes the reversed one. The last two modes pass a
        // single parameter and expect the factor 3 instead of 1.5.
        for (int mode = 0; mode < 6; mode++) {
            f.mode = mode;
            assertEquals("mode " + mode, expected[mode], at(f, params[mode], x[mode]), TOL);
        }
        f.useArg = false;
        f.scale = 5;
        // The flag is cleared while mode 5 is still set, so the reversed form is taken with the
        // scale 5 instead of 3.
        assertEquals(5 * INV_E * Math.exp(-INV_E), at(f, new double[] {3}, 1), TOL);
    }

    @Test
    public void frechet() {
        PowerLawDensity f = new PowerLawDensity();
        // r = 1, v = 1: s * v/a * e^-1
        assertEquals(1.5 * INV_E, at(f, new double[] {1, 2, 1, 3}, 3), TOL);
        // At x = 0 the density must be exactly zero.
        assertEquals(0.0, at(f, new double[] {1, 2, 1, 3}, 0), 0.0);
        f.mode = 1;
        assertEquals(1.5 * INV_E, at(f, new double[] {2, 1, 3}, 2), TOL);
        f.mode = 2;
        // r = 2, v = 1: s * 2^-2 * e^-0.5
        assertEquals(0.75 * Math.exp(-0.5), at(f, new double[] {1, 3}, 2), TOL);
        f.useArg = false;
        f.scale = 5;
        // The scale 5 replaces 3, so the factor 0.75 (3/4) becomes 1.25 (5/4).
        assertEquals(1.25 * Math.exp(-0.5), at(f, new double[] {1, 3}, 2), TOL);
    }

    @Test
    public void rayleigh() {
        RayleighDistribution f = new RayleighDistribution();
        // sigma 2, x 2: amp/2 * 1 * e^-0.5
        assertEquals(1.5 * Math.exp(-0.5), at(f, new double[] {2, 3}, 2), TOL);
        // A negative x gives exactly zero.
        assertEquals(0.0, at(f, new double[] {2, 3}, -1), 0.0);
        f.useDataScale = false;
        f.scale = 5;
        // The scale 5 replaces 3, so the 1.5 above becomes 2.5.
        assertEquals(2.5 * Math.exp(-0.5), at(f, new double[] {2, 3}, 2), TOL);
    }

    @Test
    public void logarithmicDistanceAndRatio() {
        DistanceFunction f = new DistanceFunction();
        NegatedDistanceFunction g = new NegatedDistanceFunction();
        double[][] params = {{1, 2, 3}, {2, 3}, {3}};
        double[] x = {5, -4, 2};
        // Both functions use the same mode, so every pair of results must differ only in sign.
        for (int mode = 0; mode < 3; mode++) {
            f.mode = mode;
            g.mode = mode;
            // |5-1|/2, |-4|/2 and |2| are all 2
            assertEquals(3 * Math.log(2), at(f, params[mode], x[mode]), TOL);
            assertEquals(-3 * Math.log(2), at(g, params[mode], x[mode]), TOL);
        }
        // No mode is set here, and the exact 0.125 is compared with zero tolerance.
        assertEquals(0.125, new ScaledRatioFunction().density(new double[] {2}, new double[] {1}), 0.0);
    }
}
