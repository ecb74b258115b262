package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record stores of BirthdayStore: the key map ("KeysDataN") and record 1 of the main store
 * (the saved name and the serial).
 */
public class KeyMapStoreTest {

    @BeforeClass
    public static void device() {
        TestDevice.setUp();
    }

    @Test
    public void keyMappedToAnActionIsReadBackFromTheRecordStore() {
        BirthdayStore.loadKeyRecords();
        assertEquals(10, BirthdayData.entries.size());
        assertEquals(-6, KeyTable.translate(-6));
        assertEquals(-21, KeyTable.translate(-21));
        // Row 6 of the "Keys Mapping" list is SoftLeft; a phone whose left soft key sends -21
        // maps it there.
        assertEquals("SoftLeft", KeyTable.labels[6]);
        LineStore.setValue(LineStore.lineValues[6], -21);
        BirthdayStore.resetKeyStore();
        // As after a restart: the map comes from the store alone.
        BirthdayData.entries = new Vector();
        BirthdayStore.loadKeyRecords();
        assertEquals(10, BirthdayData.entries.size());
        assertEquals(-6, KeyTable.translate(-21));
        assertEquals(-1, KeyTable.translate(-1));
        assertEquals(35, KeyTable.translate(35));
        // The default mapping back, for the tests that follow.
        LineStore.setValue(LineStore.lineValues[6], -6);
        BirthdayStore.resetKeyStore();
        assertEquals(-21, KeyTable.translate(-21));
    }

    @Test
    public void serialIsKeptAndTheProgramStaysNotActivated() {
        String name = BirthdayStore.getSavedName();
        String serial = AppConstants.lastInput;
        assertEquals(8, serial.length());
        assertEquals(name, BirthdayStore.getSavedName());
        assertEquals(serial, AppConstants.lastInput);
        assertFalse(AppConstants.menuName.equals(name));
        assertTrue(License.expired);
    }
}
