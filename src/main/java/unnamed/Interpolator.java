package unnamed;

/**
 * Natural cubic spline through the points (x[i], y[i]): a cubic on each interval between
 * neighbouring knots, with continuous first and second derivatives, and a zero second derivative
 * at both ends.
 */
public final class Interpolator
{
    private double[] knotX;
    private double[] knotY;
    // second derivative of the spline at each knot
    private double[] curvature;

    /**
     * The points may come in any order (they arrive in entry order); they are sorted by x here.
     * The arrays passed in are not changed.
     */
    public Interpolator(double[] x, double[] y)
    {
        // Needs at least two points with distinct x; equal x values give a zero interval to divide
        // by. With two points both curvatures stay 0 and the spline is the straight line between
        // them.
        int n = x.length;
        knotX = new double[n];
        knotY = new double[n];
        // insertion sort of the pairs by x
        for (int i = 0; i < n; i++) {
            int j = i;
            while (j > 0 && knotX[j - 1] > x[i]) {
                knotX[j] = knotX[j - 1];
                knotY[j] = knotY[j - 1];
                j--;
            }
            knotX[j] = x[i];
            knotY[j] = y[i];
        }

        // h[i-1]*M[i-1] + 2*(h[i-1]+h[i])*M[i] + h[i]*M[i+1] = 6*(slope[i] - slope[i-1]) for the
        // inner knots, M[0] = M[n-1] = 0; the tridiagonal system is solved by forward elimination
        // and back substitution.
        curvature = new double[n];
        double[] diagonal = new double[n];
        double[] rhs = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double hLeft = knotX[i] - knotX[i - 1];
            double hRight = knotX[i + 1] - knotX[i];
            diagonal[i] = 2.0 * (hLeft + hRight);
            rhs[i] = 6.0 * ((knotY[i + 1] - knotY[i]) / hRight - (knotY[i] - knotY[i - 1]) / hLeft);
            // Each row is eliminated against the one before as it is built; row 1 has no earlier
            // unknown, because M[0] is 0.
            if (i > 1) {
                double factor = hLeft / diagonal[i - 1];
                diagonal[i] -= factor * hLeft;
                rhs[i] -= factor * rhs[i - 1];
            }
        }
        // curvature[n-1] and curvature[0] stay at the array's default 0, the natural end
        // condition.
        for (int i = n - 2; i > 0; i--) {
            double hRight = knotX[i + 1] - knotX[i];
            curvature[i] = (rhs[i] - hRight * curvature[i + 1]) / diagonal[i];
        }
    }

    /**
     * The spline's value at t, from the cubic of the interval that holds t (the first or last one
     * outside the knots).
     */
    public double evaluate(double t)
    {
        int i = 0;
        // Linear search over the intervals; a t left of the knots uses interval 0 and a t right of
        // them the last interval.
        while (i < knotX.length - 2 && t > knotX[i + 1]) {
            i++;
        }
        double h = knotX[i + 1] - knotX[i];
        double right = knotX[i + 1] - t;
        double left = t - knotX[i];
        // At t = knotX[i], left is 0 and right is h, and the sum reduces to exactly knotY[i].
        return (curvature[i] * right * right * right + curvature[i + 1] * left * left * left) / (6.0 * h)
                + (knotY[i] / h - curvature[i] * h / 6.0) * right
                + (knotY[i + 1] / h - curvature[i + 1] * h / 6.0) * left;
    }
}
