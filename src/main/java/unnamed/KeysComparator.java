package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * The comparator of the key store "KeysDataN": records come back in the order of the rows of the
 * "Keys Mapping" list (BirthdayData.firstValues), the order in which they were written, whatever
 * order the store keeps them in. KeyTable.translate takes the first entry of a key, so a key
 * mapped to another action keeps its place ahead of the row that the key names.
 */
public final class KeysComparator implements RecordComparator {

    public int compare(byte[] rec1, byte[] rec2) {
        int row1 = row(rec1);
        int row2 = row(rec2);
        if (row1 < row2) {
            return PRECEDES;
        }
        if (row1 > row2) {
            return FOLLOWS;
        }
        return EQUIVALENT;
    }

    // The row of a record's action, the first of its two ints.
    private static int row(byte[] rec) {
        int action;
        try {
            action = new DataInputStream(new ByteArrayInputStream(rec)).readInt();
        } catch (IOException e) {
            return BirthdayData.firstValues.length;
        }
        int i;
        for (i = 0; i < BirthdayData.firstValues.length && BirthdayData.firstValues[i] != action; i++) {
        }
        return i;
    }
}
