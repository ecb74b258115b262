package unnamed;

/**
 * The rows of the "Keys Mapping" list: rowActions[row] is the action of that row. setValue maps an
 * action to a key in BirthdayData.entries, which BirthdayStore.resetKeyStore then writes.
 */
public final class LineStore {
    /**
     * The same array as BirthdayData.actions, not a copy.
     */
    public static int[] rowActions = BirthdayData.actions;

    public static void setValue(int action, int keyCode) {
        for (int i = 0; i < BirthdayData.entries.size(); i++) {
            BirthdayEntry entry = (BirthdayEntry) BirthdayData.entries.elementAt(i);
            // Every entry with that action changes; an action with no entry changes nothing.
            if (entry.action == action) {
                entry.keyCode = keyCode;
            }
        }
    }
}
