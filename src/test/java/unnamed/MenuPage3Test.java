package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * Menu page 3 through keys, while not activated: Periodic Table, Molecular Weight, Graph 2D,
 * Graph 3D and Conversion.
 */
public class MenuPage3Test {

    // A key, then the paints it asked for, before the next key (Layout drops a key whose paint
    // comes after its release).
    static void key(TextInputMIDlet midlet, int keyCode) throws Exception {
        TestDevice.press(midlet, keyCode);
        // Unlike MenuPage2Test, every key waits 40 ms, whatever the screen.
        Thread.sleep(40);
        Object screen = current(midlet);
        if (screen instanceof Canvas) {
            ((Canvas) screen).serviceRepaints();
        }
    }

    static void keys(TextInputMIDlet midlet, String codes) throws Exception {
        for (int i = 0; i < codes.length(); i++) {
            char c = codes.charAt(i);
            key(midlet, c == 'R' ? -4 : c == 'L' ? -3 : c == 'U' ? -1 : c == 'D' ? -2 : c == 'F' ? -5 : c);
        }
    }

    static Object current(TextInputMIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Started, past the splash, on menu page 3 with entry `entry` opened.
    static TextInputMIDlet open(int entry) throws Exception {
        TextInputMIDlet midlet = TestDevice.startMidlet();
        // The same keys that open page 2 in MenuPage2Test, then Right, Down, Down and fire to go
        // on to page 3.
        keys(midlet, "RRDDFRDDF");
        // Entry/2 Downs come from "DD", so entries above 5 throw; entry 3 is Right, Down.
        keys(midlet, (entry % 2 == 1 ? "R" : "") + "DD".substring(0, entry / 2) + "F");
        return midlet;
    }

    // A grid entry of the input screens (fire inserts it): '+' 0, '-' 1, 'x' 5, 'y' 6.
    static void grid(TextInputMIDlet midlet, int index) throws Exception {
        // The first Down enters the grid at slot 0, which has rows of five: 'y' (6) is Down, one
        // Right, one Down.
        key(midlet, -2);
        for (int i = 0; i < index % 5; i++) {
            key(midlet, -4);
        }
        for (int i = 0; i < index / 5; i++) {
            key(midlet, -2);
        }
        key(midlet, -5);
    }

    static String text() {
        StringBuffer s = new StringBuffer();
        for (int i = 1; AppConstants.charBufA[i] != '\f'; i++) {
            // '\r' separates the fields and is shown as '|', so three fields read "-2|2|x-1".
            s.append(AppConstants.charBufA[i] == '\r' ? '|' : AppConstants.charBufA[i]);
        }
        return s.toString();
    }

    @Test
    public void periodicTableMovesOverTheTableAndOpensHydrogensPage() throws Exception {
        TextInputMIDlet midlet = open(0);
        MathCanvas table = (MathCanvas) current(midlet);
        // The table's first row, with the cursor on H, starts below the title bar.
        assertTrue(table.topMargin > 0);
        assertEquals(table.topMargin, table.cursorY);
        key(midlet, -5);
        assertTrue(text().startsWith("Name: Hydrogen|Atomic Number: 1|Symbol: H|State: Gas|Relative Mass(gr/mol): 1.00797|"));
        // Right on the page moves the page's caret, not the table's selection, which stays on H.
        key(midlet, -4);
        assertEquals(0, table.rowIndex * 18 + table.tableColumn);
        // Down past the page's bottom row scrolls the page, which then no longer starts at "Name".
        keys(midlet, "DDDDDDDDDDDDDDDDDD");
        assertTrue(table.topLineStart > 1);
        // Up past the page's top row scrolls it back, to "Name" again.
        keys(midlet, "UUUUUUUUUUUUUUUUUU");
        assertEquals(1, table.topLineStart);
        key(midlet, -7);
        assertTrue(table.tableMode);
        // Down to K, then right over the gap of the d block to Fe (slot 61) and on to Se.
        keys(midlet, "DDDRRRRRRR");
        // 61 is row 3, column 7 in rows of 18.
        assertEquals(61, table.rowIndex * 18 + table.tableColumn);
        // The licence gate lets only hydrogen's page open: Fe's is refused.
        key(midlet, -5);
        assertEquals("Periodic Table", table.cellText);
        key(midlet, -7);
        keys(midlet, "RRRRRRRRUU");
        // Eight Rights from column 7 reach column 15, and two Ups reach row 1: 1*18+15 = 33.
        assertEquals(33, table.rowIndex * 18 + table.tableColumn);
    }

    @Test
    public void molecularWeightBuildsTheFormulaFromTheTable() throws Exception {
        TextInputMIDlet midlet = open(1);
        // Down into the table, fire on H, 2 on the keypad, down to Li, right to O, fire.
        keys(midlet, "DF2DDRRRRRF");
        assertEquals("H2O", text());
        // The right soft key deletes the O, and the caret follows it back.
        key(midlet, -7);
        MathCanvas table = (MathCanvas) current(midlet);
        // The caret stands at the line's left edge plus the width of "H2".
        assertEquals(table.lineX[0] + table.font.stringWidth("H2"), table.cursorX);
    }

    @Test
    public void graph2DPlotsTheSamplesOfFOnTheRange() throws Exception {
        TextInputMIDlet midlet = open(2);
        // minX=-2 ('#' gives '-'), maxX=2, f(x)=x-1 (x and '-' from the grid: '^' and '*' are
        // refused while not activated).
        keys(midlet, "#2D2D");
        grid(midlet, 5);
        grid(midlet, 1);
        keys(midlet, "1");
        assertEquals("-2|2|x-1", text());
        key(midlet, -5);
        for (int i = 0; i < 500 && !(current(midlet) instanceof PlotWindow); i++) {
            Thread.sleep(20);
        }
        PlotWindow plot = (PlotWindow) current(midlet);
        // One sample per pixel of graph width.
        assertEquals(midlet.canvas.graphWidth, plot.xValues.length);
        for (int i = 0; i < plot.xValues.length; i++) {
            // x_i = -2 + 4i/n, so the last sample falls one step short of maxX 2.
            assertEquals(-2 + 4.0 * i / plot.xValues.length, plot.xValues[i], 1e-9);
            assertEquals(plot.xValues[i] - 1, plot.yValues[i], 1e-9);
        }
        key(midlet, -7);
        assertSame(midlet.canvas, TestDevice.waitFor(midlet, midlet.canvas));
        assertFalse(midlet.canvas.isEditing);
    }

    @Test
    public void graph3DRefusesAnEmptyField() throws Exception {
        TextInputMIDlet midlet = open(3);
        key(midlet, -5);
        assertEquals("Input values error", midlet.canvas.errorMessage2);
        // The error screen takes no typing; its right soft key goes back to the fields.
        key(midlet, '2');
        // Five empty fields leave only their four '\r' separators.
        assertEquals("||||", text());
    }

    @Test
    public void graph3DSamplesRotatesZoomsShowsHelpAndGoesBack() throws Exception {
        TextInputMIDlet midlet = open(3);
        keys(midlet, "#1D1D#1D1D");
        grid(midlet, 5);
        grid(midlet, 0);
        grid(midlet, 6);
        assertEquals("-1|1|-1|1|x+y", text());
        key(midlet, -5);
        for (int i = 0; i < 500 && !(current(midlet) instanceof PlotData); i++) {
            Thread.sleep(20);
        }
        PlotData plot = (PlotData) current(midlet);
        assertEquals(-1, plot.xGrid[0], 1e-9);
        assertEquals(1, plot.yGrid[plot.yGrid.length - 1], 1e-9);
        for (int j = 0; j < plot.yGrid.length; j++) {
            for (int i = 0; i < plot.xGrid.length; i++) {
                assertEquals(plot.xGrid[i] + plot.yGrid[j], plot.zValues[j][i], 1e-9);
            }
        }
        // azimuth and elevation are static and keep earlier tests' turns, so the checks compare
        // against the values read here.
        double azimuth = PlotData.azimuth, elevation = PlotData.elevation, zoom = plot.zoom;
        // L turns azimuth by +pi/16, U turns elevation by -pi/16, and '*' lowers zoom by 0.2,
        // which '#' then restores.
        keys(midlet, "LU*");
        assertEquals(azimuth + Math.PI / 16, PlotData.azimuth, 1e-9);
        assertEquals(elevation - Math.PI / 16, PlotData.elevation, 1e-9);
        assertEquals(zoom - 0.2, plot.zoom, 1e-9);
        keys(midlet, "#");
        assertEquals(zoom, plot.zoom, 1e-9);
        key(midlet, -6);
        assertTrue(plot.showHelp);
        key(midlet, -7);
        assertFalse(plot.showHelp);
        key(midlet, -7);
        assertSame(midlet.canvas, TestDevice.waitFor(midlet, midlet.canvas));
        // and the left soft key goes on to the menu
        key(midlet, -6);
        assertTrue(midlet.canvas.menuPage3Shown);
    }

    @Test
    public void conversionTurnsElectronVoltsIntoNanometres() throws Exception {
        TextInputMIDlet midlet = open(4);
        keys(midlet, "F125F");
        // 125 gives 9.9187 and 120 gives 10.332: both are 1239.84 divided by the input.
        assertEquals(9.9187, midlet.canvas.ratio, 0.001);
        int caretX = AppConstants.caretX;
        // The right soft key deletes the 5 and the 0 takes its place, at the same caret x.
        key(midlet, -7);
        keys(midlet, "0F");
        assertEquals(10.332, midlet.canvas.ratio, 0.001);
        assertEquals(caretX, AppConstants.caretX);
        // Back to the list: the second entry is not offered while not activated.
        key(midlet, -6);
        keys(midlet, "DF");
        assertFalse(midlet.canvas.valueEntry);
    }
}
