package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

import ValdaLin.TextInputMIDlet;

/**
 * The program editor (License) through its keys: Save to file, New, Open file brings the program
 * back, through JSR-75 under file:///root/; Back to menu returns to Layout.
 */
public class EditorFileTest {

    @BeforeClass
    public static void device() {
        TestDevice.setUp();
    }

    /**
     * Repaints are serviced between press and release, so each key's screen is drawn before the
     * next key.
     */
    private static void press(License editor, int keyCode) {
        editor.keyPressed(keyCode);
        editor.serviceRepaints();
        editor.keyReleased(keyCode);
    }

    // Opens the editor menu (-6) and selects its entry item (-2 moves down from the first).
    private static void menu(License editor, int item) {
        press(editor, -6);
        for (int i = 0; i < item; i++) {
            press(editor, -2);
        }
        press(editor, -5);
    }

    // Moves the browser's selection down to the entry called name, then presses key.
    private static void choose(License editor, String name, int key) {
        // Gives up after 20 moves down; the assertion that follows then names the entry actually
        // selected.
        for (int i = 0; i < 20 && !name.equals(((NamedImage) editor.entries.elementAt(editor.selectedIndex)).name); i++) {
            press(editor, -2);
        }
        assertEquals(name, ((NamedImage) editor.entries.elementAt(editor.selectedIndex)).name);
        // -5 opens the entry; save uses -6 on prog/ to write into that folder.
        press(editor, key);
    }

    // Save to file under a two-digit name typed with its keys, into the folder root/prog/.
    private static void save(License editor, String name) {
        // Editor menu entries: 1 is New, 3 Open file, 4 Save to file, 6 Back to menu.
        menu(editor, 4);
        press(editor, name.charAt(0));
        press(editor, name.charAt(1));
        press(editor, -5);
        choose(editor, "root/", -5);
        choose(editor, "prog/", -6);
    }

    // Open file: root/prog/ and the file called name.
    private static void openFile(License editor, String name) {
        menu(editor, 3);
        choose(editor, "root/", -5);
        choose(editor, "prog/", -5);
        choose(editor, name, -5);
    }

    private static String text() {
        int end = 0;
        // The text ends at the first '\f'; a buffer without one runs past its end.
        while (AppConstants.charBufA[end] != '\f') {
            end++;
        }
        return new String(AppConstants.charBufA, 0, end);
    }

    // Whether the device's screen shows blue (255, the colour of saveFile's error line) in the
    // band from y 100, where that line is drawn.
    private static boolean errorShown() {
        Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] band = new int[screen.getWidth() * 10];
        screen.getRGB(band, 0, screen.getWidth(), 0, 100, screen.getWidth(), 10);
        for (int i = 0; i < band.length; i++) {
            // 255 is pure blue as 0xRRGGBB once the alpha byte is masked off.
            if ((band[i] & 0xFFFFFF) == 255) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void programSavedToAFileIsOpenedAgain() throws Exception {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/root/prog");
        folder.mkdirs();
        // Removes a file left by a previous run, so the length checked below is this run's.
        new File(folder, "23").delete();
        TextInputMIDlet midlet = new TextInputMIDlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        midlet.refreshTimer.cancel();
        String program = "\ta=2\rb=a^3";
        (program + "\f").getChars(0, program.length() + 1, AppConstants.charBufA, 0);
        License editor = new License(midlet.canvas, midlet);
        // The editor becomes current asynchronously; waits up to 10 s.
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != editor; i++) {
            Thread.sleep(20);
        }
        assertSame(editor, Display.getDisplay(midlet).getCurrent());
        editor.repaint();
        editor.serviceRepaints();
        // Save to file: the name "23" typed with keys 2 and 3, then the folder root/prog/.
        save(editor, "23");
        assertEquals(program, text());
        // The file holds the text with its marks '\t' and '\f', as plain bytes.
        assertEquals(program.length() + 1, new File(folder, "23").length());
        // New empties the text; Open file brings the program back.
        menu(editor, 1);
        // New leaves only the opening '\t'.
        assertEquals("\t", text());
        openFile(editor, "23");
        assertEquals(program, text());
        // Saved as "45", the name of a folder in root/prog/, the file cannot be written: the
        // error stays on the screen, over the folder list, and Back returns to the editor.
        new File(folder, "45").mkdir();
        save(editor, "45");
        assertTrue(errorShown());
        press(editor, -7);
        assertEquals(program, text());
        // A program of 1200 characters, in a file as Save to file writes it, is opened whole.
        StringBuffer longProgram = new StringBuffer("\t");
        // 300 times "a=1\r" is 1200 characters after the leading '\t'.
        for (int i = 0; i < 300; i++) {
            longProgram.append("a=1\r");
        }
        FileOutputStream out = new FileOutputStream(new File(folder, "long"));
        // getBytes uses the platform's default charset; the text is plain ASCII, so it writes one
        // byte per character.
        out.write((longProgram + "\f").getBytes());
        out.close();
        openFile(editor, "long");
        assertEquals(longProgram.toString(), text());
        // Back to menu stops the editor's timers and shows Layout again.
        menu(editor, 6);
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != midlet.canvas; i++) {
            Thread.sleep(20);
        }
        assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
    }
}
