package unnamed;

/**
 * A dense matrix of doubles, with Gaussian elimination for the fitting's normal equations and the
 * matrix screen's inverse, transpose and determinant.
 */
public final class LinearSolver
{
    private double[][] data;
    private int rows;
    private int cols;

    /**
     * A rows by cols matrix of zeros.
     */
    public LinearSolver(int rows, int cols)
    {
        this.rows = rows;
        this.cols = cols;
        data = new double[rows][cols];
    }

    /**
     * Wraps the array itself, not a copy; solve and the static operations leave it unchanged.
     */
    public LinearSolver(double[][] values)
    {
        rows = values.length;
        // values needs at least one row; cols comes from the first row only.
        cols = values[0].length;
        data = values;
    }

    public double[][] toArray()
    {
        // The array this matrix holds, so changes through it change the matrix.
        return data;
    }

    /**
     * Solves A*x = b for this square A by elimination with row exchanges (largest pivot). A zero
     * pivot means A is singular, and then every entry of the answer is NaN, the value the callers
     * treat as "no value".
     */
    public double[] solve(double[] b)
    {
        int n = rows;
        // Augmented copy [A | b], so data and b stay unchanged.
        double[][] a = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = data[i][j];
            }
            a[i][n] = b[i];
        }
        double[] x = new double[n];
        // Only a pivot of exactly 0.0 counts as singular here.
        if (eliminate(a, n, n + 1) == 0.0) {
            for (int i = 0; i < n; i++) {
                x[i] = Double.NaN;
            }
            return x;
        }
        // back substitution on the upper triangle
        for (int i = n - 1; i >= 0; i--) {
            double sum = a[i][n];
            for (int j = i + 1; j < n; j++) {
                sum -= a[i][j] * x[j];
            }
            x[i] = sum / a[i][i];
        }
        return x;
    }

    /**
     * Gauss-Jordan on [A | I]. For a singular A the result has the same size with every entry
     * NaN, so the result cells stay empty.
     */
    public static LinearSolver inverse(LinearSolver m)
    {
        int n = m.rows;
        // Elimination and back substitution turn the right half, starting as I, into the inverse,
        // one column j at a time.
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = m.data[i][j];
            }
            a[i][n + i] = 1.0;
        }
        LinearSolver result = new LinearSolver(n, n);
        boolean singular = eliminate(a, n, 2 * n) == 0.0;
        // Rows go bottom up, because row i needs the result rows below it.
        for (int i = n - 1; i >= 0; i--) {
            for (int j = 0; j < n; j++) {
                if (singular) {
                    result.data[i][j] = Double.NaN;
                    continue;
                }
                double sum = a[i][n + j];
                for (int k = i + 1; k < n; k++) {
                    sum -= a[i][k] * result.data[k][j];
                }
                result.data[i][j] = sum / a[i][i];
            }
        }
        return result;
    }

    public static LinearSolver transpose(LinearSolver m)
    {
        // cols by rows, so non-square matrices work too.
        LinearSolver result = new LinearSolver(m.cols, m.rows);
        for (int i = 0; i < m.rows; i++) {
            for (int j = 0; j < m.cols; j++) {
                result.data[j][i] = m.data[i][j];
            }
        }
        return result;
    }

    /**
     * The product of the pivots, negated once per row exchange; 0.0 for a singular matrix.
     */
    public static double determinant(LinearSolver m)
    {
        int n = m.rows;
        double[][] a = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = m.data[i][j];
            }
        }
        return eliminate(a, n, n);
    }

    /**
     * Reduces the first n columns of a (n rows, width columns) to upper triangular form, carrying
     * the other columns along. Returns the determinant of the n by n part, or 0.0 as soon as a
     * column has no non-zero pivot.
     */
    private static double eliminate(double[][] a, int n, int width)
    {
        // For [[2,1],[4,3]]: rows swap for pivot 4 (det -4), then the second pivot is 1 - 0.5*3 =
        // -0.5, giving det 2.
        double det = 1.0;
        for (int k = 0; k < n; k++) {
            int pivot = k;
            for (int i = k + 1; i < n; i++) {
                // Largest absolute value in column k; on a tie the upper row stays.
                if (Math.abs(a[i][k]) > Math.abs(a[pivot][k])) {
                    pivot = i;
                }
            }
            if (a[pivot][k] == 0.0) {
                return 0.0;
            }
            if (pivot != k) {
                // Swaps row references, not contents; each swap flips the determinant's sign.
                double[] row = a[k];
                a[k] = a[pivot];
                a[pivot] = row;
                det = -det;
            }
            det *= a[k][k];
            for (int i = k + 1; i < n; i++) {
                double factor = a[i][k] / a[k][k];
                // Starts at column k, since columns left of it are already zero in these rows.
                for (int j = k; j < width; j++) {
                    a[i][j] -= factor * a[k][j];
                }
            }
        }
        return det;
    }
}
