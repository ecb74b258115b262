/*
 * Checks PolygonUtil's integer polygon helpers on small hand-drawn shapes: the point-in-triangle
 * test, picking and removing a vertex, and cutting a polygon along a diagonal. Polygons go in as
 * parallel x and y arrays, and results come back as pairs of such arrays, [0] for x and [1] for y.
 * Each test builds its own inputs, so nothing is shared between them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonUtilTest {

    @Test
    public void triangleTestInEitherOrientationWithEdgesInside() {
        assertTrue(PolygonUtil.isInsideTriangle(1, 1, 0, 0, 4, 0, 0, 4));
        // Same triangle with its last two vertices swapped, so the winding is reversed; (1,1) must
        // still count as inside.
        assertTrue(PolygonUtil.isInsideTriangle(1, 1, 0, 0, 0, 4, 4, 0));
        // (2,0) lies on the edge from (0,0) to (4,0), so points on an edge count as inside.
        assertTrue(PolygonUtil.isInsideTriangle(2, 0, 0, 0, 4, 0, 0, 4));
        // (3,3) is beyond the hypotenuse x+y=4
        assertFalse(PolygonUtil.isInsideTriangle(3, 3, 0, 0, 4, 0, 0, 4));
        assertFalse(PolygonUtil.isInsideTriangle(-1, 1, 0, 0, 0, 4, 4, 0));
    }

    @Test
    public void leftmostVertexIsRemovedAndTheRestKeepTheirOrder() {
        // The smallest x, 2, occurs at indices 1 and 3; the first of them is expected.
        assertEquals(1, PolygonUtil.leftmostIndex(new int[] {5, 2, 7, 2}));
        // Removing index 2, the vertex (4,4), leaves (0,0), (4,0), (0,4) in their original order.
        int[][] n = PolygonUtil.removeVertex(new int[] {0, 4, 4, 0}, new int[] {0, 0, 4, 4}, 2);
        assertArrayEquals(new int[] {0, 4, 0}, n[0]);
        assertArrayEquals(new int[] {0, 0, 4}, n[1]);
    }

    @Test
    public void splitAlongADiagonalGivesBothSidesWithTheDiagonalInEach() {
        // square (0,0) (4,0) (4,4) (0,4) cut from vertex 0 to vertex 2
        int[][][] n = PolygonUtil.split(new int[] {0, 4, 4, 0}, new int[] {0, 0, 4, 4}, 0, 2);
        // The first side runs from vertex 0 up to vertex 2, the second from 2 round to 0, so each
        // holds both diagonal ends.
        assertArrayEquals(new int[] {0, 4, 4}, n[0][0]);
        assertArrayEquals(new int[] {0, 0, 4}, n[0][1]);
        assertArrayEquals(new int[] {4, 0, 0}, n[1][0]);
        assertArrayEquals(new int[] {4, 4, 0}, n[1][1]);
        // pentagon cut from vertex 3 to vertex 1 wraps past the end: 3,4,0,1 and 1,2,3
        n = PolygonUtil.split(new int[] {10, 11, 12, 13, 14}, new int[] {20, 21, 22, 23, 24}, 3, 1);
        assertArrayEquals(new int[] {13, 14, 10, 11}, n[0][0]);
        assertArrayEquals(new int[] {23, 24, 20, 21}, n[0][1]);
        assertArrayEquals(new int[] {11, 12, 13}, n[1][0]);
        assertArrayEquals(new int[] {21, 22, 23}, n[1][1]);
    }
}
