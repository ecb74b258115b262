package unnamed;

/**
 * One pair of the key map: action is the key code Layout acts on (a row of the "Keys Mapping"
 * list), keyCode is the key code that now triggers it.
 */
public final class BirthdayEntry {
    public int action;
    /**
     * Equals action for a key that is not remapped; KeyTable.translate then skips the entry.
     */
    public int keyCode;

    public BirthdayEntry(int action, int keyCode) {
        this.action = action;
        this.keyCode = keyCode;
    }
}
