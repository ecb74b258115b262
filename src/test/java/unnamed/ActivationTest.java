package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * The Activate screen through the keys: a wrong password is refused, the program stays not
 * activated, the serial stays, and the popup still offers Activate.
 */
public class ActivationTest {

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TextInputMIDlet midlet = TestDevice.startMidlet();
        Layout canvas = midlet.canvas;
        StartTest.key(midlet, -4);
        // Popup, its first entry: the Activate screen, its password field below the serial.
        StartTest.key(midlet, -6);
        StartTest.key(midlet, -5);
        assertTrue(canvas.backRequested);
        String serial = AppConstants.lastInput;
        assertEquals(8, serial.length());
        StartTest.key(midlet, '1');
        StartTest.key(midlet, '2');
        StartTest.key(midlet, '3');
        // The typed password sits in the buffer between the marks '\t' and '\f'.
        assertEquals("\t123\f", new String(AppConstants.charBufA, 0, 5));
        StartTest.key(midlet, -5);
        // After the refusal the program stays not activated and locked, and the serial is
        // unchanged.
        assertFalse(canvas.loaded);
        assertFalse(AppConstants.menuName.equals(BirthdayStore.getSavedName()));
        assertTrue(License.expired);
        assertTrue(Parser.isLocked());
        assertEquals(serial, AppConstants.lastInput);
        // The message stays 1.5 s, then the menu comes back and its popup still offers Activate.
        for (int i = 0; i < 500 && canvas.backRequested; i++) {
            Thread.sleep(20);
        }
        assertFalse(canvas.backRequested);
        StartTest.key(midlet, -6);
        // The popup still has four entries, Activate among them.
        assertEquals(4, canvas.menuEntryCounts[canvas.menuColumn]);
    }
}
