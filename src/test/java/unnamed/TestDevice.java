package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import ValdaLin.TextInputMIDlet;

/**
 * Sets MicroEmulator's device up once, without a window, so that tests can make Images, paint
 * canvases, send keys and use record stores.
 */
public final class TestDevice {
    /**
     * The emulator is set up once per JVM; setUp is synchronized so that two callers cannot both
     * run it.
     */
    private static boolean ready = false;

    public static synchronized void setUp() {
        if (ready) {
            return;
        }
        // No window: tests run without a screen.
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        final EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test classpath, such as the sand clock image.
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Every platformRequest is refused.
                return false;
            }
        };
        try {
            Common common = new Common(context);
            // Record stores are kept in memory, so tests leave no files behind.
            common.setRecordStoreManager(new MemoryRecordStoreManager());
            common.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        } catch (Exception e) {
            // Only the message is kept, not the cause.
            throw new RuntimeException(e.toString());
        }
        // Set only after success, so a failed setup is tried again on the next call.
        ready = true;
    }

    /**
     * Starts the MIDlet as the platform would, stops its 500 ms UpdateTask so that only the test's
     * keys move it, and waits until its Layout is the current screen and shown.
     */
    public static TextInputMIDlet startMidlet() throws Exception {
        setUp();
        TextInputMIDlet midlet = new TextInputMIDlet();
        // startApp is protected in MIDlet, so it is reached through MIDletBridge.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        midlet.refreshTimer.cancel();
        waitFor(midlet, midlet.canvas);
        // Keys sent before Layout is shown are lost.
        for (int i = 0; i < 500 && !midlet.canvas.isShown(); i++) {
            Thread.sleep(20);
        }
        midlet.canvas.serviceRepaints();
        return midlet;
    }

    /** Waits up to ten seconds for a setCurrent to take effect on the event thread. */
    public static Object waitFor(TextInputMIDlet midlet, Object screen) throws InterruptedException {
        // 500 times 20 ms; the current screen is returned either way, so callers compare it
        // themselves.
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != screen; i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * A key as a user presses it, through the display to the current screen: the press, the paint
     * that it asks for, then the release. The display queues key events on its own thread, so
     * each is waited for, with the paints queued before it, before the next goes in.
     */
    public static void press(TextInputMIDlet midlet, int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        // Settles before the release, so the release cannot be handled before the press.
        settle(midlet);
        display.keyReleased(keyCode);
        settle(midlet);
    }

    // Display.callSerially runs after the events and repaints queued before it.
    private static void settle(TextInputMIDlet midlet) {
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Up to 100 waits of 100 ms; the flag check also covers wake-ups without a notify. An
            // interrupt returns without servicing repaints.
            for (int i = 0; i < 100 && !done[0]; i++) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        // The callback has run, so the repaints that its events queued are serviced now.
        Object current = Display.getDisplay(midlet).getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).serviceRepaints();
        }
    }
}
