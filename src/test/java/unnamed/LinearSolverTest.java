/*
 * Tests LinearSolver: solving a system without changing the input matrix, inverting a matrix, the
 * determinant, the transpose, and the NaN and zero results that a singular matrix gives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinearSolverTest {

    @Test
    public void solvesThreeByThreeSystemAndLeavesMatrixUnchanged() {
        // 2x+y-z=8, -3x-y+2z=-11, -2x+y+2z=-3 has x=2, y=3, z=-1
        double[][] a = {{2, 1, -1}, {-3, -1, 2}, {-2, 1, 2}};
        double[] x = new LinearSolver(a).solve(new double[] {8, -11, -3});
        assertArrayEquals(new double[] {2, 3, -1}, x, 1e-12);
        // Elimination would change row 1, so comparing it after solve shows the caller's matrix
        // was left as it was.
        assertArrayEquals(new double[] {-3, -1, 2}, a[1], 0.0);
    }

    @Test
    public void inverseTimesMatrixIsIdentity() {
        double[][] a = {{4, 7, 2}, {3, 6, 1}, {2, 5, 3}};
        double[][] inv = LinearSolver.inverse(new LinearSolver(a)).toArray();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                double sum = 0.0;
                for (int k = 0; k < 3; k++) {
                    sum += inv[i][k] * a[k][j];
                }
                // Each entry of inverse times matrix must be within 1e-12 of the identity.
                assertEquals(i == j ? 1.0 : 0.0, sum, 1e-12);
            }
        }
        // inverse of [[4,7],[2,6]] is [[0.6,-0.7],[-0.2,0.4]] (det 10)
        double[][] inv2 = LinearSolver.inverse(new LinearSolver(new double[][] {{4, 7}, {2, 6}})).toArray();
        assertArrayEquals(new double[] {0.6, -0.7}, inv2[0], 1e-12);
        assertArrayEquals(new double[] {-0.2, 0.4}, inv2[1], 1e-12);
    }

    @Test
    public void determinantsAndTranspose() {
        // 3*6 - 8*4 = -14
        assertEquals(-14.0, LinearSolver.determinant(new LinearSolver(new double[][] {{3, 8}, {4, 6}})), 1e-12);
        // 6(-14-40) - 1(28-10) + 1(32+4) = -306
        assertEquals(-306.0, LinearSolver.determinant(
                new LinearSolver(new double[][] {{6, 1, 1}, {4, -2, 5}, {2, 8, 7}})), 1e-9);
        // The 2-by-3 input must come back as 3 rows of 2.
        double[][] t = LinearSolver.transpose(new LinearSolver(new double[][] {{1, 2, 3}, {4, 5, 6}})).toArray();
        assertEquals(3, t.length);
        assertArrayEquals(new double[] {1, 4}, t[0], 0.0);
        assertArrayEquals(new double[] {3, 6}, t[2], 0.0);
    }

    @Test
    public void singularMatrixGivesZeroDeterminantAndNaNResults() {
        // The callers catch nothing: the determinant screen shows det=0.0, the inverse leaves its
        // result cells empty (NaN) and the fit's coefficients come out NaN.
        LinearSolver s = new LinearSolver(new double[][] {{1, 2, 3}, {2, 4, 6}, {1, 0, 1}});
        // Row 2 is twice row 1, so the determinant must come out exactly zero.
        assertEquals(0.0, LinearSolver.determinant(s), 0.0);
        double[][] inv = LinearSolver.inverse(s).toArray();
        assertEquals(3, inv.length);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertTrue(Double.isNaN(inv[i][j]));
            }
        }
        // The second row is twice the first and the right side is consistent, yet both unknowns
        // must still come out NaN rather than one of the many solutions.
        double[] x = new LinearSolver(new double[][] {{1, 2}, {2, 4}}).solve(new double[] {1, 2});
        assertTrue(Double.isNaN(x[0]) && Double.isNaN(x[1]));
    }
}
