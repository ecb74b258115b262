package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChartPainterTest {

    @Test
    public void gaussianChartDrawsBarsAndCurveInTheClip() {
        TestDevice.setUp();
        Image image = Image.createImage(176, 208);
        // 9 values give 4 bins of width 1 over 1..5: counts 3, 3, 1, 2
        ChartPainter.drawSeries(image.getGraphics(), 1, new double[] {1, 2, 2, 1, 3, 4, 5, 5, 1});
        int[] row = new int[176];
        image.getRGB(row, 0, 176, 0, 2, 176, 1);
        // Column 88 is the middle of the 176-pixel width.
        assertEquals(0xD3DCFF, row[88] & 0xFFFFFF);
        // just above the axis (208-19): the first bin is a bar, the column between bins is not
        image.getRGB(row, 0, 176, 0, 208 - 21, 176, 1);
        assertEquals(0x8080FF, row[20] & 0xFFFFFF);
        // 2 + 172/4 - 1 = 44: with the plot 172 wide from x 2, each of the 4 bins is 43 wide, and
        // 44 is the column between the first two bins.
        assertEquals(0xFFFFFF, row[2 + 172 / 4 - 1] & 0xFFFFFF);
        int[] all = new int[176 * 208];
        image.getRGB(all, 0, 176, 0, 0, 176, 208);
        int red = 0;
        for (int i = 0; i < all.length; i++) {
            if ((all[i] & 0xFFFFFF) == 0xFF0000) {
                red++;
            }
        }
        // 172 is the plot's width, so the red curve needs at least one pixel for each column on
        // average.
        assertTrue(red >= 172);
    }
}
