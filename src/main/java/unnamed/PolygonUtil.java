package unnamed;

/**
 * Vertex helpers for PlotData.fillPolygon, which fills a polygon by clipping triangles off it.
 */
public final class PolygonUtil
{
    /**
     * Index of the vertex with the smallest x; the first one on ties.
     */
    public static int leftmostIndex(int[] px)
    {
        int index = 0;
        for (int i = 1; i < px.length; i++)
        {
            if (px[i] < px[index])
            {
                index = i;
            }
        }
        return index;
    }

    /**
     * True when (px, py) lies inside the triangle a, b, c or on its edges, whatever the triangle's
     * orientation.
     */
    public static boolean isInsideTriangle(int px, int py, int ax, int ay, int bx, int by, int cx, int cy)
    {
        long d1 = cross(ax, ay, bx, by, px, py);
        long d2 = cross(bx, by, cx, cy, px, py);
        long d3 = cross(cx, cy, ax, ay, px, py);
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        // The point is inside when the three cross products never take both signs; a zero, for a
        // point on an edge's line, fits either orientation.
        return !(negative && positive);
    }

    private static long cross(int ax, int ay, int bx, int by, int px, int py)
    {
        // The products are taken in long so they cannot overflow int.
        return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
    }

    /**
     * The polygon without vertex v, as {px, py}.
     */
    public static int[][] removeVertex(int[] px, int[] py, int v)
    {
        // v must be a valid index; otherwise j runs past the end of the shorter arrays.
        int[] x = new int[px.length - 1];
        int[] y = new int[px.length - 1];
        for (int i = 0, j = 0; i < px.length; i++)
        {
            if (i != v)
            {
                x[j] = px[i];
                y[j] = py[i];
                j++;
            }
        }
        return new int[][] {x, y};
    }

    /**
     * Cuts the polygon along the diagonal a-b into {{px1, py1}, {px2, py2}}: the vertices from a
     * to b, then those from b round to a. Both parts keep a and b.
     */
    public static int[][][] split(int[] px, int[] py, int a, int b)
    {
        return new int[][][] {part(px, py, a, b), part(px, py, b, a)};
    }

    private static int[][] part(int[] px, int[] py, int from, int to)
    {
        // Counts the vertices from `from` to `to` inclusive, wrapping round: with 5 vertices, from
        // 3 to 1 gives (1-3+5)%5+1 = 4, so 3, 4, 0, 1.
        int n = (to - from + px.length) % px.length + 1;
        int[] x = new int[n];
        int[] y = new int[n];
        for (int i = 0; i < n; i++)
        {
            x[i] = px[(from + i) % px.length];
            y[i] = py[(from + i) % px.length];
        }
        return new int[][] {x, y};
    }
}
