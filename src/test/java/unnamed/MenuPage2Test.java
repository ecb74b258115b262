package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * Menu page 2 through keys, while not activated: Statistics, Regression, Interpolation and Matrix
 * on their grid of cells. The jobs that the activation check refuses show its Result screen.
 */
public class MenuPage2Test {

    private TextInputMIDlet midlet;
    private MathCanvas canvas;

    // A key, then the paints it asked for. '.' is the '*' key, as on the grid.
    private void keys(String codes) throws Exception {
        for (int i = 0; i < codes.length(); i++) {
            char c = codes.charAt(i);
            // '.' sends 42, the '*' key's code; any other character is sent as its own code.
            TestDevice.press(midlet, c == 'R' ? -4 : c == 'L' ? -3 : c == 'U' ? -1 : c == 'D' ? -2
                    : c == 'F' ? -5 : c == 'M' ? -6 : c == 'B' ? -7 : c == '.' ? 42 : c);
            Object screen = Display.getDisplay(midlet).getCurrent();
            if (screen instanceof Layout) {
                // Layout drops a key whose paint comes after its release.
                Thread.sleep(40);
            }
            if (screen instanceof Canvas) {
                ((Canvas) screen).serviceRepaints();
            }
        }
    }

    // Page 2's entry opened from the menu (Right, Down, Down reach Next on page 1).
    private void open(int entry) throws Exception {
        midlet = TestDevice.startMidlet();
        // Entries 0 to 3 sit in a two by two grid: an odd entry adds Right and entries 2 and 3 add
        // Down, so Matrix (3) is Right, Down.
        keys("RRDDF" + (entry % 2 == 1 ? "R" : "") + (entry > 1 ? "D" : "") + "F");
        // Waits at most 500 x 20 ms; if the canvas has not come up by then, the cast below fails
        // the test.
        for (int i = 0; i < 500 && !(Display.getDisplay(midlet).getCurrent() instanceof MathCanvas); i++) {
            Thread.sleep(20);
        }
        canvas = (MathCanvas) Display.getDisplay(midlet).getCurrent();
        // Only the test's keys paint: the cursor's blink would paint on its own thread.
        canvas.timer.cancel();
        canvas.serviceRepaints();
    }

    // The job's menu (left soft key), then its item.
    private void menu(int item) throws Exception {
        keys("M");
        // Counts item Downs from the menu's first item.
        for (int i = 0; i < item; i++) {
            keys("D");
        }
        keys("F");
    }

    // Rows of cells typed from the first column: fire ends a cell, Right goes on, Down and Left
    // come back to the first column of the next row.
    private void rows(String[][] cells) throws Exception {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                keys(cells[r][c] + "F" + (c < cells[r].length - 1 ? "R" : ""));
            }
            // The last cell has no Right after its fire, so Down and length-1 Lefts bring the
            // caret back to column 0.
            keys("D");
            for (int c = 1; c < cells[r].length; c++) {
                keys("L");
            }
        }
    }

    // The text of the cell at (row, column) in the grid's rowStride.
    private String cell(int row, int column) {
        // Slots are offset by one, and each text has a leading marker and ends at '\f'. With a
        // rowStride of 4, cell (3, 0) is slot 13.
        String s = AppConstants.cellTexts[row * canvas.rowStride + column + 1];
        return s.substring(1, s.indexOf('\f'));
    }

    private static String text() {
        // Index 0 holds the line's marker, so the text starts at 1.
        int end = 1;
        while (AppConstants.charBufA[end] != '\f') {
            end++;
        }
        return new String(AppConstants.charBufA, 1, end - 1);
    }

    // In the file browser that "Open file" shows: down to the entry called name, then fire.
    private void choose(String name) throws Exception {
        // The file browser is a License screen; waits up to 10 s for it.
        for (int i = 0; i < 500 && !(Display.getDisplay(midlet).getCurrent() instanceof License); i++) {
            Thread.sleep(20);
        }
        License browser = (License) Display.getDisplay(midlet).getCurrent();
        // The folder is listed on the browser's first paint.
        for (int i = 0; i < 500 && browser.entries == null; i++) {
            Thread.sleep(20);
        }
        // At most 20 Downs; if name is not among them, fire opens whatever is selected.
        for (int i = 0; i < 20 && !name.equals(((NamedImage) browser.entries.elementAt(browser.selectedIndex)).name); i++) {
            keys("D");
        }
        keys("F");
    }

    @Test
    public void statisticsOfAColumnDrawTheGaussianChart() throws Exception {
        open(0);
        keys("5D7D9D12D3D");
        assertEquals("12", cell(3, 0));
        menu(0);
        // The chart of the five values is up: every key but the right soft key waits.
        assertTrue(canvas.fitReady);
        assertEquals(5, canvas.valueCount);
        keys("B");
        assertFalse(canvas.fitReady);
        assertFalse(canvas.statisticsShown);
        // Logistic is refused: the activation check's Result screen.
        menu(1);
        assertTrue(canvas.busy);
        keys("B");
        // One value is too few: no chart, the grid stays.
        open(0);
        keys("4D");
        menu(0);
        assertFalse(canvas.fitReady);
    }

    @Test
    public void regressionFitsTheOpenedFileAndRefusesOnePoint() throws Exception {
        // Four points on y=1+2x, one per CRLF line with a space between x and y; the browser
        // reaches the file as root/, then data/.
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/root/data");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "line"));
        out.write("1 3\r\n2 5\r\n3 7\r\n4 9\r\n".getBytes());
        out.close();
        open(1);
        menu(0);
        choose("root/");
        choose("data/");
        choose("line");
        TestDevice.waitFor(midlet, canvas);
        assertEquals("4", cell(3, 0));
        assertEquals("9", cell(3, 1));
        // Proceed draws the straight line; the left soft key shows its equation.
        menu(5);
        assertTrue(canvas.fitResultShown);
        keys("M");
        assertTrue(canvas.equationShown);
        assertEquals("y=+1.0+2.0*x", text());
        // Right moves the equation's caret, not the periodic table's selection.
        keys("R");
        // Slots run in rows of 18, so 0 means the selection is still on the first slot.
        assertEquals(0, canvas.rowIndex * 18 + canvas.tableColumn);
        keys("B");
        // Polynomial fitting is refused: the activation check's Result screen.
        menu(3);
        assertTrue(canvas.busy);
        open(1);
        rows(new String[][] {{"1", "3"}});
        menu(5);
        // One row of cells is a single point.
        assertTrue(canvas.hadError);
        assertEquals("At least 2 points", canvas.cellText);
    }

    @Test
    public void rightDownAndUpLeaveTheCaretInTheSelectedCell() throws Exception {
        open(1);
        keys("12FR");
        assertTrue(canvas.cursorX > canvas.cellLeft);
        keys("5FD");
        assertTrue(canvas.cursorX > canvas.cellLeft);
        // Back up on the 5: the caret stands after it, as Left puts it after the 12.
        keys("U");
        assertTrue(canvas.cursorX > canvas.cellLeft + canvas.font.charWidth('5'));
    }

    @Test
    public void proceedTakesTheYRangeFromTheFilledSeriesOnly() throws Exception {
        open(1);
        rows(new String[][] {{"1", "3"}, {"2", "5"}, {"3", "7"}, {"4", "9"}});
        menu(5);
        assertTrue(canvas.fitResultShown);
        // The empty series y2 to y4 add nothing to the range.
        assertEquals(3.0, canvas.yMin, 0.0);
        assertEquals(9.0, canvas.yMax, 0.0);
    }

    @Test
    public void matrixSumProductTransposeAndANonSquareA() throws Exception {
        open(3);
        menu(0);
        rows(new String[][] {{"1", "2"}, {"3", "4"}});
        keys("M");
        menu(1);
        rows(new String[][] {{"5", "6"}, {"7", "8"}});
        keys("M");
        menu(2);
        // A+B element by element: 1+5, 2+6, 3+7, 4+8.
        assertEquals("6.0 8.0 10.0 12.0", cell(0, 0) + " " + cell(0, 1) + " " + cell(1, 0) + " " + cell(1, 1));
        keys("B");
        menu(4);
        // A*B: 1*5+2*7=19, 1*6+2*8=22, 3*5+4*7=43, 3*6+4*8=50.
        assertEquals("19.0 22.0 43.0 50.0", cell(0, 0) + " " + cell(0, 1) + " " + cell(1, 0) + " " + cell(1, 1));
        // A 3x3 A, its third column reached by scrolling right.
        open(3);
        menu(0);
        rows(new String[][] {{"2", "0", "1"}, {"1", "3", "2"}, {"1", "1", "2"}});
        keys("M");
        menu(6);
        // Item 6 transposes: A's first column 2, 1, 1 becomes the first row, and its third column
        // 1, 2, 2 the third row.
        assertEquals("2.0 1.0 1.0", cell(0, 0) + " " + cell(0, 1) + " " + cell(0, 2));
        assertEquals("1.0 2.0 2.0", cell(2, 0) + " " + cell(2, 1) + " " + cell(2, 2));
        keys("B");
        // Inverse is refused: the activation check's Result screen.
        menu(5);
        assertTrue(canvas.busy);
        keys("B");
        open(3);
        menu(0);
        // Two rows of three: not square.
        rows(new String[][] {{"1", "2", "3"}, {"4", "5", "6"}});
        keys("M");
        menu(6);
        assertEquals("Matrix A is not square!", canvas.errorMessage);
    }
}
