package unnamed;

import java.util.Vector;

/**
 * The key map that BirthdayStore keeps in the record store "KeysDataN": entries holds one
 * BirthdayEntry per row of the "Keys Mapping" list (Up, Down, Left, Right, Enter, Delete,
 * SoftLeft, SoftRight, '*', '#'). firstValues are the actions, as the key codes Layout acts on;
 * secondValues are the keys written when the store is empty, each action on its own key.
 */
public final class BirthdayData {
    public static Vector entries = new Vector();
    public static int[] firstValues = {-1, -2, -3, -4, -5, -8, -6, -7, 42, 35};
    public static int[] secondValues = {-1, -2, -3, -4, -5, -8, -6, -7, 42, 35};
}
