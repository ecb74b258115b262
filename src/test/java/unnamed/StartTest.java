package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * The start: the MIDlet shows Layout with its splash, the keys walk the three menu pages, the left
 * soft key opens the popup, and Help comes back to the menu.
 */
public class StartTest {

    // A key, then the repaints that its paint asked for, before the next key comes.
    static void key(TextInputMIDlet midlet, int keyCode) {
        TestDevice.press(midlet, keyCode);
        // serviceRepaints returns only after the pending repaints are painted, so the fields
        // checked next are up to date.
        midlet.canvas.serviceRepaints();
    }

    @Test
    public void keysWalkTheThreeMenuPages() throws Exception {
        TextInputMIDlet midlet = TestDevice.startMidlet();
        Layout canvas = midlet.canvas;
        assertTrue(canvas.splashShown);
        // Any key leaves the splash, and only that.
        key(midlet, -4);
        assertFalse(canvas.splashShown);
        assertTrue(canvas.menuPage1Shown);
        assertEquals(0, canvas.selectedCell);
        // Page 1 is two columns of three rows: Right, Down, Down reach entry 5, Next.
        key(midlet, -4);
        assertEquals(1, canvas.selectedCell);
        // A second Right on the right column stays at 1: the selection does not wrap.
        key(midlet, -4);
        assertEquals(1, canvas.selectedCell);
        // From 1, Down goes to 3 and 5; the third Down finds no row below and keeps 5.
        key(midlet, -2);
        key(midlet, -2);
        key(midlet, -2);
        assertEquals(5, canvas.selectedCell);
        key(midlet, -5);
        assertTrue(canvas.menuPage2Shown);
        assertFalse(canvas.menuPage1Shown);
        assertEquals(0, canvas.selectedCell);
        // Page 2: entry 5 is Next, to page 3.
        key(midlet, -2);
        key(midlet, -2);
        key(midlet, -4);
        assertEquals(5, canvas.selectedCell);
        key(midlet, -5);
        assertTrue(canvas.menuPage3Shown);
        assertFalse(canvas.menuPage2Shown);
        // Page 3: entry 5 is Back, to page 2; there entry 4 is Back, to page 1.
        key(midlet, -4);
        key(midlet, -2);
        key(midlet, -2);
        key(midlet, -5);
        assertTrue(canvas.menuPage2Shown);
        assertFalse(canvas.menuPage3Shown);
        // Back also starts the page at cell 0, so two Downs reach 4.
        key(midlet, -2);
        key(midlet, -2);
        assertEquals(4, canvas.selectedCell);
        key(midlet, -5);
        assertTrue(canvas.menuPage1Shown);
        assertFalse(canvas.menuPage2Shown);
        assertEquals(0, canvas.selectedCell);
        // The icons are placed through PageCanvas's grid fields: the cells of the page.
        assertEquals(canvas.cellWidth, canvas.gridCellWidth);
        assertEquals(canvas.cellHeight, canvas.gridCellHeight);
    }

    @Test
    public void popupOffersActivateAndHelpComesBackToTheMenu() throws Exception {
        TextInputMIDlet midlet = TestDevice.startMidlet();
        Layout canvas = midlet.canvas;
        key(midlet, -4);
        key(midlet, -6);
        assertTrue(canvas.menuPopupOpen);
        // Not activated: the column of four entries.
        assertEquals(4, canvas.menuEntryCounts[canvas.menuColumn]);
        key(midlet, -2);
        key(midlet, -2);
        key(midlet, -2);
        // Three Downs reach the last of the four entries, which opens Help.
        assertEquals(3, canvas.count);
        key(midlet, -5);
        Object help = Display.getDisplay(midlet).getCurrent();
        for (int i = 0; i < 500 && !(help instanceof HelpCanvas); i++) {
            Thread.sleep(20);
            help = Display.getDisplay(midlet).getCurrent();
        }
        assertTrue(help instanceof HelpCanvas);
        // Help scrolls down, then its right soft key goes back.
        TestDevice.press(midlet, -2);
        TestDevice.press(midlet, -7);
        assertSame(canvas, TestDevice.waitFor(midlet, canvas));
        assertTrue(canvas.menuPage1Shown);
        assertFalse(canvas.menuPopupOpen);
        // The menu takes keys again after Help: Right moves to cell 1.
        key(midlet, -4);
        assertEquals(1, canvas.selectedCell);
    }
}
