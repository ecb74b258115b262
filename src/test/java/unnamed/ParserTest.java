/*
 * Checks the expression parser through the values of the trees it builds. Each case wraps its text
 * with a closing '\t' and parses it against one shared MIDlet, whose canvas supplies the degree
 * mode. It then evaluates the tree against a Hashtable of variables. Because the MIDlet is shared,
 * a flag that one test sets stays set for later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * The parser's rules, checked through the values of the trees it builds.
 */
public class ParserTest {
    private static TextInputMIDlet midlet;

    @BeforeClass
    public static void startDevice() {
        TestDevice.setUp();
        midlet = new TextInputMIDlet();
        // Cancels the MIDlet's refresh timer so that it does not run during the tests.
        midlet.refreshTimer.cancel();
    }

    /** A parser over text ended by '\t', as the callers build it. */
    private static Parser parser(String text) {
        // The length passed in counts only the expression, not the trailing '\t'.
        return new Parser(text + "\t", text.length(), 0);
    }

    private static double value(String text, Hashtable vars) {
        return parser(text).parse(midlet).evaluate(vars);
    }

    private static double value(String text) {
        return value(text, new Hashtable());
    }

    @Test
    public void precedenceAndAssociativity() {
        // 2+3*16 = 50 shows the precedence ^ over * over +, and -2^2 = -4 shows that unary minus
        // is applied after the power.
        assertEquals(50.0, value("2+3*4^2"), 0.0);
        assertEquals(-4.0, value("-2^2"), 0.0);
        assertEquals(9.0, value("(1+2)*3"), 0.0);
        // 2^(3^2) = 2^9 = 512, so ^ groups to the right, while 10-4-3 = 3 and 8/4/2 = 1 group to
        // the left.
        assertEquals(512.0, value("2^3^2"), 0.0);
        assertEquals(3.0, value("10-4-3"), 0.0);
        assertEquals(1.0, value("8/4/2"), 0.0);
        assertEquals(0.5, value("2^-1"), 0.0);
        assertEquals(150.5, value(" 1.5e2 + .5 "), 0.0);
        assertEquals(-1.0, value("+1.0*2-3.0E0"), 0.0);
    }

    @Test
    public void functionsInDegreeAndRadianMode() {
        // With the flag set, trig functions take degrees and inverse trig functions return
        // degrees. The flag is cleared again below because later tests share this canvas.
        midlet.canvas.useDegrees = true;
        assertEquals(1.0, value("tan(45)"), 1e-12);
        assertEquals(90.0, value("asin(1)"), 1e-12);
        assertEquals(45.0, value("atan(1)"), 1e-6);
        midlet.canvas.useDegrees = false;
        assertEquals(1.0, value("tan(pi/4)"), 1e-12);
        assertEquals(Math.PI / 4, value("atan(1)"), 1e-7);
        assertEquals(2.0, value("ln(e^2)"), 1e-12);
        // floor rounds toward negative infinity: -2.5 becomes -3.
        assertEquals(-3.0, value("floor(-2.5)"), 0.0);
        assertEquals(-1.0, value("sign(2-5)"), 0.0);
        assertEquals(24.0, value("fact(4)"), 0.0);
    }

    @Test
    public void anAssignmentIsReadBackThroughItsName() {
        Hashtable vars = new Hashtable();
        // The assignment returns its value 7 and stores y in vars, and the next evaluation reads
        // it from that same table.
        assertEquals(7.0, value("y=2*3+1", vars), 0.0);
        assertEquals(14.0, value("y*2", vars), 0.0);
    }

    @Test
    public void plotGivesARange() {
        // The plot bounds are kept as trees and evaluated only when asked, so 2*5 gives 10 at that
        // point.
        Expression tree = parser("plot(1,2*5,f)").parse(midlet);
        assertTrue(tree instanceof RangeExpression);
        assertEquals(1.0, ((RangeExpression) tree).lower.evaluate(new Hashtable()), 0.0);
        assertEquals(10.0, ((RangeExpression) tree).upper.evaluate(new Hashtable()), 0.0);
    }

    @Test
    public void syntaxErrorsAndUndefinedNamesThrow() {
        // These fail at parse time: a missing operand, an unclosed bracket, two numbers in a row,
        // two decimal points and an unknown function. An undefined variable fails only at
        // evaluation.
        String[] bad = {"2+*3", "(1+2", "2 3", "1.2.3", "foo(2)"};
        for (int i = 0; i < bad.length; i++) {
            try {
                parser(bad[i]).parse(midlet);
                fail(bad[i]);
            } catch (EvalException expected) {
            }
        }
        try {
            value("q+1");
            fail();
        } catch (EvalException e) {
            assertEquals("q 'is not defined", e.getMessage());
        }
    }

    @Test
    public void aHiddenNaNIsFlaggedInLastValue() {
        Parser flagged = parser("int(0/0)+1");
        // 0/0 inside int(...) still gives a total of 1, but the parser records the NaN in lastNaN;
        // an expression without a NaN leaves lastNaN at 0.
        assertEquals(1.0, flagged.parse(midlet).evaluate(new Hashtable()), 0.0);
        assertTrue(Double.isNaN(flagged.lastNaN));
        Parser clean = parser("1/4");
        clean.parse(midlet).evaluate(new Hashtable());
        assertEquals(0.0, clean.lastNaN, 0.0);
    }
}
