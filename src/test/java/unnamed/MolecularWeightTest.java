package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * MolecularWeightCanvas's rules on the formula in charBufA: symbols, counts, bracket groups with
 * their multiplier, water of crystallization after '*', and the formulas it refuses.
 */
public class MolecularWeightTest {

    /** The lines drawn, the last one kept: the weight, or the error's second line. */
    static String weight(String formula) {
        ("\t" + formula + "\f").getChars(0, formula.length() + 2, AppConstants.charBufA, 0);
        // A one-element array so the anonymous Graphics can write to it; it stays null when
        // nothing is drawn.
        final String[] last = new String[1];
        // Only setColor and drawString are overridden; any other call goes to Graphics itself.
        MolecularWeightCanvas.drawMolecularWeight(new Graphics() {
            public void setColor(int rgb) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                last[0] = s;
            }
        });
        // Each drawString overwrites the one before, so only the last line drawn is returned.
        return last[0];
    }

    static double value(String formula) {
        return Double.parseDouble(weight(formula));
    }

    @Test
    public void weightsAddTheAtomsTheirCountsAndTheGroups() {
        assertEquals(2 * 1.00797 + 15.9994, value("H2O"), 1e-9);
        assertEquals(40.08 + 2 * (15.9994 + 1.00797), value("Ca(OH)2"), 1e-9);
        // Two letters first: Co is cobalt, CO carbon and oxygen.
        assertEquals(58.9332, value("Co"), 1e-9);
        assertEquals(12.01115 + 15.9994, value("CO"), 1e-9);
        assertEquals(12 * 12.01115, value("C12"), 1e-9);
    }

    @Test
    public void waterAfterAStarIsAdded() {
        // Five waters after '*': 5*(2*1.00797+15.9994) on top of CuSO4.
        assertEquals(63.54 + 32.064 + 4 * 15.9994 + 5 * (2 * 1.00797 + 15.9994), value("CuSO4*5H2O"), 1e-9);
        assertEquals(2 * 22.9898 + 32.064 + 4 * 15.9994 + 2 * 1.00797 + 15.9994, value("Na2SO4*H2O"), 1e-9);
    }

    @Test
    public void emptyAndMalformedFormulasAreRefused() {
        // With an empty formula, the last line drawn is the message itself.
        assertEquals("Empty formula", weight(""));
        // nothing is drawn for an unknown symbol, nested brackets, a count of 100 or a sign
        assertNull(weight("Xq"));
        assertNull(weight("(Ca(OH)2)"));
        assertNull(weight("C100"));
        assertNull(weight("H-O"));
    }

    @Test
    public void aGroupWithoutMultiplierBeforeASymbolWithACountCountsOnce() {
        // (OH) counts once, then C2 adds 2*12.01115.
        assertEquals(15.9994 + 1.00797 + 2 * 12.01115, value("(OH)C2"), 1e-9);
    }

    @Test
    public void anUnmatchedBracketOrAStarWithoutWaterIsRefused() {
        assertNull(weight("Ca(OH"));
        assertNull(weight("Ca(OH)2)"));
        assertNull(weight("CuSO4*"));
        assertNull(weight("CuSO4*5"));
        assertNull(weight("CuSO4*5NaCl"));
    }
}
