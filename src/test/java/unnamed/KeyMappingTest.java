package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * The Key Mapping screen of the popup: keys choose a row and the key for it, and the key then acts
 * as that row's action.
 */
public class KeyMappingTest {

    @Test
    public void keyChosenOnTheScreenActsAsTheRowsAction() throws Exception {
        TextInputMIDlet midlet = TestDevice.startMidlet();
        Layout canvas = midlet.canvas;
        StartTest.key(midlet, -4);
        // Popup, its second entry (Key Mapping), then the list's second row (Down).
        StartTest.key(midlet, -6);
        StartTest.key(midlet, -2);
        StartTest.key(midlet, -5);
        assertTrue(canvas.active);
        assertTrue(canvas.converterMode);
        StartTest.key(midlet, -2);
        StartTest.key(midlet, -5);
        assertTrue(canvas.pendingEdit);
        // A digit is not taken as the key; '#' is.
        StartTest.key(midlet, '7');
        assertTrue(canvas.pendingEdit);
        // 35 is '#'; before it is mapped it translates to itself.
        assertEquals(35, KeyTable.translate(35));
        StartTest.key(midlet, '#');
        assertFalse(canvas.pendingEdit);
        // Once mapped, '#' gives -2, the Down row's key, and -2 still translates to itself.
        assertEquals(-2, KeyTable.translate(35));
        assertEquals(-2, KeyTable.translate(-2));
        // The left soft key leaves the list for a menu page, where '#' now moves down a row.
        StartTest.key(midlet, -6);
        assertFalse(canvas.converterMode);
        assertTrue(canvas.menuPage3Shown);
        assertFalse(canvas.menuPage1Shown);
        assertEquals(0, canvas.selectedCell);
        StartTest.key(midlet, '#');
        // '#' acting as Down moves the selection from cell 0 to cell 2.
        assertEquals(2, canvas.selectedCell);
    }

    @Test
    public void mappedKeyWinsOverItsOwnRowWhateverOrderTheStoreKeeps() {
        TestDevice.setUp();
        // Every row is reset to its default key, so no mapping is left over from an earlier test.
        BirthdayStore.loadKeyRecords();
        for (int i = 0; i < LineStore.rowActions.length; i++) {
            LineStore.setValue(LineStore.rowActions[i], BirthdayData.defaultKeys[i]);
        }
        // Key_Pound's own key given to Up, and Up's key given to Key_Pound, the entries written
        // last row first.
        LineStore.setValue(LineStore.rowActions[0], 35);
        // Row 9 is Key_Pound; -1 is Up's own key.
        LineStore.setValue(LineStore.rowActions[9], -1);
        // Reversing the entries makes the store write them in the opposite order; the translation
        // must come out the same.
        Vector reversed = new Vector();
        for (int i = BirthdayData.entries.size() - 1; i >= 0; i--) {
            reversed.addElement(BirthdayData.entries.elementAt(i));
        }
        BirthdayData.entries = reversed;
        BirthdayStore.resetKeyStore();
        // The entries are cleared before reloading, so the keys come only from the store.
        BirthdayData.entries = new Vector();
        BirthdayStore.loadKeyRecords();
        // '#' now acts as Up and Up's key as '#'; a key no one remapped keeps its own code.
        assertEquals(-1, KeyTable.translate(35));
        assertEquals(35, KeyTable.translate(-1));
        assertEquals(-2, KeyTable.translate(-2));
    }

    // The bitmap font that writes the key-mapping splash draws nothing for an empty text.
    @Test
    public void bitmapFontDrawsNothingForAnEmptyText() throws Exception {
        TestDevice.setUp();
        BitmapFont.load("/Images/mediumeight.bin");
        BitmapFont.getInstance().drawText(Image.createImage(20, 20).getGraphics(), "", 0, 0);
        assertTrue(BitmapFont.renderFailed);
    }
}
