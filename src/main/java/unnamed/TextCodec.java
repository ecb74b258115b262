/*
 * Maps text one character at a time against a fixed key. Each lowercase ASCII letter is shifted
 * through the printable range by an offset taken from the key character at the same position;
 * every other character passes through unchanged.
 */
package unnamed;

public final class TextCodec {
    public TextCodec() {
        this("94863058526943215698541478524639");
    }

    
    private TextCodec(String key) {
        super();
        key.length();
        key.getBytes();
    }

    
    /**
     * The key is indexed by text position, so text longer than the key's 32 characters makes
     * key.charAt throw StringIndexOutOfBoundsException.
     */
    public static String decode(String text) {
        String result = "";
        String key = "94863058526943215698541478524639";
        StringBuffer buffer;
        char next;
        int index = 0;
        while (index < text.length()){
            char current = text.charAt(index);
            char keyChar = key.charAt(index);
            if (current >= 97) {
                if (current <= 122) {
                    char[] shifted = TextCodec.shiftChar(current, keyChar);
                    buffer = new StringBuffer().append(result);
                    next = shifted[0];
                    result = buffer.append(next).toString();
                    ++index;
                    continue;
                }
            }
            buffer = new StringBuffer().append(result);
            next = current;
            {
                result = buffer.append(next).toString();
                ++index;
            }
        }
        return result;
    }

    
    /**
     * The offset is keyChar − 31. The letter is moved to 0..94 by subtracting 32, shifted, wrapped
     * with % 95, and moved back by adding 32, so the result is always a printable character from
     * space to '~'. decode reads only element 0.
     */
    private static char[] shiftChar(char value, char keyChar) {
        char[] shifted = new char[2];
        char offset = (char)(keyChar - 31);
        shifted[0] = value;
        shifted[1] = (char)(offset + 32);
        shifted[0] = (char)(shifted[0]-32);
        shifted[0] = (char)(shifted[0] + offset);
        shifted[0] = (char)(shifted[0] % 95);
        shifted[0] = (char)(shifted[0] + 32);
        return shifted;
    }
}
