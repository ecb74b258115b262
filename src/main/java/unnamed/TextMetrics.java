/*
 * Measures a string as the sum, over its characters, of each character's index in
 * AppConstants.alphabetChars.
 */
package unnamed;

public final class TextMetrics {
    /**
     * Returns the index of the first match in AppConstants.alphabetChars, or -1.
     */
    public static int indexOfChar(char symbol) {
        int index = 0;
        while (index < AppConstants.alphabetChars.length) {
            if (AppConstants.alphabetChars[index] == symbol) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    
    public static int textWidth(String text) {
        int position = 0;
        int width = 0;
        while (position < text.length()){
            int index = TextMetrics.indexOfChar(text.charAt(position));
            // A character not found counts as 1, the same as the character at index 1; the
            // character at index 0 adds nothing, so two characters at indices 3 and 5 give 8.
            if (index == -1) {
                index = 1;
            }
            width += index;
            ++position;
        }
        return width;
    }
}
