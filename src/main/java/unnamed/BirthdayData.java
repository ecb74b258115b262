package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The key map that BirthdayStore keeps in the record store "KeysDataN": entries holds one
 * BirthdayEntry per row of the "Keys Mapping" list (Up, Down, Left, Right, Enter, Delete,
 * SoftLeft, SoftRight, '*', '#'). actions are the key codes Layout acts on;
 * defaultKeys are the keys written when the store is empty, each action on its own key.
 */
public final class BirthdayData {
    /**
     * Starts empty; while it is empty, KeyTable.translate returns every key unchanged and
     * LineStore.setValue changes nothing.
     */
    public static Vector entries = new Vector();
    /**
     * LineStore.rowActions is this same array.
     */
    public static int[] actions = {-1, -2, -3, -4, -5, -8, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND};
    public static int[] defaultKeys = {-1, -2, -3, -4, -5, -8, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND};
}
