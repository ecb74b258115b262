/*
 * Returns the minimum or maximum of each column of a matrix, starting each column from row 0 and
 * folding in later rows with Math.min or Math.max.
 */
package unnamed;

public final class ColumnExtremes
{
    public static double[] columnMin(double[][] matrix) {
        // Row 0 sets the column count, so the matrix needs at least one row and every row that
        // many entries; a NaN entry makes its column's result NaN.
        final double[] result = new double[matrix[0].length];
        for (int col = 0; col < result.length; col++) {
            result[col] = matrix[0][col];
            for (int row = 1; row < matrix.length; row++) {
                result[col] = Math.min(result[col], matrix[row][col]);
            }
        }
        return result;
    }

    public static double[] columnMax(double[][] matrix) {
        final double[] result = new double[matrix[0].length];
        for (int col = 0; col < result.length; col++) {
            result[col] = matrix[0][col];
            for (int row = 1; row < matrix.length; row++) {
                result[col] = Math.max(result[col], matrix[row][col]);
            }
        }
        return result;
    }
}
