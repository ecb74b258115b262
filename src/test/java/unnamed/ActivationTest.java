package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import ValdaLin.TextInputMIDlet;

/**
 * The Activate screen's check, run by Layout's paint on the display's thread as after the select
 * key: a wrong password is refused and the program stays not activated.
 */
public class ActivationTest {

    @BeforeClass
    public static void device() {
        TestDevice.setUp();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The saved name and the serial are read before the MIDlet's own paints use the store.
        assertFalse(AppConstants.menuName.equals(BirthdayStore.getSavedName()));
        String serial = AppConstants.lastInput;
        TextInputMIDlet midlet = new TextInputMIDlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        midlet.refreshTimer.cancel();
        Layout canvas = midlet.canvas;
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != canvas; i++) {
            Thread.sleep(20);
        }
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        canvas.enabled = false;
        // The check compares the typed text with a number, so a password of letters is wrong.
        String typed = "\twrong\f";
        typed.getChars(0, typed.length(), AppConstants.charBufA, 0);
        canvas.loaded = true;
        canvas.repaint();
        canvas.serviceRepaints();
        assertFalse(canvas.loaded);
        assertFalse(AppConstants.menuName.equals(BirthdayStore.getSavedName()));
        assertTrue(License.expired);
        assertTrue(Parser.isLocked());
        assertEquals(serial, AppConstants.lastInput);
    }
}
