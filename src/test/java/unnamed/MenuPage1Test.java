package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * Menu page 1 through its keys: each entry's input screen, the program that Layout's interpreter
 * runs for it, and the values that the result screen reads from the interpreter's stores. While
 * not activated the grids refuse '*' and '^', so the functions here use '+' and '-'.
 */
public class MenuPage1Test {
    /**
     * Shared by the helpers; open() replaces it with a newly started MIDlet for each test.
     */
    private static TextInputMIDlet midlet;

    // A key, then the 500 ms repaint of UpdateTask, which moves a grid's highlight.
    private static void key(int keyCode) {
        TestDevice.press(midlet, keyCode);
        midlet.canvas.update();
        midlet.canvas.serviceRepaints();
    }

    // Digits and '#' as typed; D, L, R are the arrows, F is fire and C the right soft key.
    private static void keys(String text) {
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            // Any other character is sent as its own key code, so '#' is 35 and the digits are 48
            // to 57.
            key(c == 'D' ? -2 : c == 'L' ? -3 : c == 'R' ? -4 : c == 'F' ? -5 : c == 'C' ? -7 : c);
        }
    }

    // Starts the MIDlet and opens entry 0..4 of page 1 (rows of two).
    private static Layout open(int entry) throws Exception {
        midlet = TestDevice.startMidlet();
        key(-5);
        // Entries sit in rows of two: entry/2 Downs pick the row and an odd entry adds one Right,
        // so entry 3 is Down, Right.
        for (int i = 0; i < entry / 2; i++) {
            key(-2);
        }
        if (entry % 2 == 1) {
            key(-4);
        }
        key(-5);
        return midlet.canvas;
    }

    // Waits for the interpreter's worker, then for the paint of the result screen.
    private static void run(String keys) throws Exception {
        keys(keys);
        // At most 1500 waits of 20 ms, about 30 s; after that the test goes on and its asserts
        // decide.
        for (int i = 0; i < 1500 && (midlet.canvas.computing || midlet.canvas.worker != null); i++) {
            Thread.sleep(20);
        }
        midlet.canvas.update();
        midlet.canvas.serviceRepaints();
    }

    // The value of name in a store of "name=value" lines.
    private static String value(char[] store, String name) {
        int end = 0;
        // The store runs to the first '\f' and its text starts at index 1.
        while (store[end] != '\f') {
            end++;
        }
        // The leading "\r" lets the first line match the same "\r"+name+"=" pattern as the others,
        // and keeps "x" from matching the end of a longer name.
        String text = "\r" + new String(store, 1, end - 1);
        int at = text.indexOf("\r" + name + "=");
        assertTrue(name + " in " + text, at >= 0);
        // Skips the '\r' and the '='. For "r" found at 0 in "\rr=9.0\r", the value starts at 3.
        at += name.length() + 2;
        return text.substring(at, text.indexOf('\r', at));
    }

    @Test
    public void calculatorEvaluatesTheLineWithFire() throws Exception {
        Layout canvas = open(0);
        // 2, '+' (grid slot 0), 3, fire: "ans" shows 5.0.
        run("2DF3F");
        assertEquals("5.0", canvas.resultText);
        // cs (slot 26) empties the line; ln() (slot 11), 8 inside its parentheses.
        keys("DDDDDDRF");
        // An emptied line has its '\f' right after the marker at index 0.
        assertEquals('\f', AppConstants.charBufA[1]);
        run("DDDRFL8F");
        assertEquals(Math.log(8), Double.parseDouble(canvas.resultText), 1e-12);
        // sin (slot 13) is typed, but the parser refuses it while not activated.
        keys("DDDDDDRF");
        run("DDDRRRFL1F");
        assertTrue(canvas.errorMessage3, canvas.errorMessage3.indexOf("'sin not activated") >= 0);
        // R/D (slot 27) switches degree mode.
        assertFalse(canvas.useDegrees);
        keys("DDDDDDRRF");
        assertTrue(canvas.useDegrees);
    }

    @Test
    public void equationFindsTheRootsOfOrderTwoOnly() throws Exception {
        Layout canvas = open(1);
        // Order 3 is refused while not activated: the order field stays.
        keys("3F");
        assertFalse(canvas.isEnd);
        // x^2-2x+1: a0=1, a1=-2, a2=1; the double root 1 needs no sqrt.
        run("C2F1D#2D1F");
        assertEquals("1.0", value(canvas.macroBuffer, "x[1.0]"));
        assertEquals("1.0", value(canvas.macroBuffer, "x[2.0]"));
    }

    @Test
    public void equationWithAnEmptyFieldShowsInputValuesError() throws Exception {
        Layout canvas = open(1);
        run("2F1D#2F");
        assertTrue(canvas.isEditing);
        assertFalse(canvas.computing);
    }

    @Test
    public void integralOfTwoXFromZeroToThreeIsNine() throws Exception {
        Layout canvas = open(2);
        // x (grid slot 5), '+' (slot 0), x: f(x)=x+x, Simpson's rule.
        run("0D3DDDFDFDDFF");
        assertEquals(9.0, Double.parseDouble(value(canvas.elseBuffer, "r")), 1e-9);
        // The result screen takes no typing: the fields keep their values under it.
        keys("5");
        // The nine chars are the leading '\t', the fields 0, 3 and x+x split by '\r', and the
        // closing '\f'.
        assertEquals("\t0\r3\rx+x\f", new String(AppConstants.charBufA, 0, 9));
    }

    @Test
    public void functionRootByBisection() throws Exception {
        Layout canvas = open(3);
        // f(x)=x+x-3 between 0 and 2: the root is 1.5.
        run("0D2DDDFDFDDF#3F");
        assertEquals(1.5, Double.parseDouble(value(canvas.elseBuffer, "x")), 1e-9);
    }

    @Test
    public void systemOfTwoEquations() throws Exception {
        Layout canvas = open(4);
        // x1+x2=3 and x1-x2=1: the right soft key clears the second row's '+' for '-'.
        run("2F1RR1R3D1RRC#1R1F");
        assertEquals(2.0, Double.parseDouble(value(canvas.macroBuffer, "x[1.0]")), 1e-9);
        assertEquals(1.0, Double.parseDouble(value(canvas.macroBuffer, "x[2.0]")), 1e-9);
    }
}
