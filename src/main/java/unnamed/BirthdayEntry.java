package unnamed;

/**
 * One pair of the key map: first is the action, as the key code Layout acts on (a row of the
 * "Keys Mapping" list), second is the key code that now triggers it.
 */
public final class BirthdayEntry {
    public int first;
    public int second;

    public BirthdayEntry(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
