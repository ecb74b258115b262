package unnamed;

/**
 * The key map as Layout reads it: the labels of the "Keys Mapping" rows, and the translation of a
 * pressed key into the action mapped to it.
 */
public final class KeyTable {
    public static final String[] labels = {"Up", "Down", "Left (<-)", "Right (->)", "Enter", "Delete (C)", "SoftLeft", "SoftRight", "Key_Star (*)", "Key_Pound (#)"};

    /**
     * Returns the action mapped to keyCode from another row, whatever order the entries have; a
     * key that only its own row names, or that no entry names, is returned as it is.
     */
    public static int translate(int keyCode) {
        for (int i = 0; i < BirthdayData.entries.size(); i++) {
            BirthdayEntry entry = (BirthdayEntry) BirthdayData.entries.elementAt(i);
            // An entry whose key is its own action is skipped, so a row that moved an action onto
            // this key wins; of two such rows, the earlier entry wins.
            if (entry.keyCode == keyCode && entry.action != keyCode) {
                return entry.action;
            }
        }
        return keyCode;
    }
}
