/*
 * Checks the ElementInfo tables, whose 162 slots are indexed as row * 18 + column. The first test
 * requires that only the slots the table code draws hold an element, and that every element from 1
 * to 109 appears exactly once. The second test reads MolecularWeightCanvas's source text, takes
 * its symbols and weights with regular expressions, and requires each element up to 103 to match
 * them exactly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ElementInfoTest {

    /** Slots where the table code puts elements: MathCanvas.isValidCell below 162. */
    private static boolean isElementSlot(int i) {
        // Each range excluded here is a gap in the grid, such as slots 1 to 16 between H and He on
        // row 0.
        return !(i > 0 && i < 17 || i > 19 && i < 30 || i > 37 && i < 48 || i > 116 && i <= 128 || i >= 143 && i <= 146
                || i == 161);
    }

    @Test
    public void slotsHoldElementsOneToOneHundredNineWhereTheTableDrawsThem() {
        boolean[] seen = new boolean[110];
        for (int i = 0; i < 162; i++) {
            int z = ElementInfo.atomicNumber[i];
            assertEquals("slot " + i, isElementSlot(i), z > 0);
            assertEquals("slot " + i, z > 0, ElementInfo.symbol[i].length() > 0);
            // Empty slots all hold 0, so only a nonzero atomic number may not repeat.
            assertTrue("slot " + i, !seen[z] || z == 0);
            seen[z] = true;
        }
        for (int z = 1; z <= 109; z++) {
            assertTrue("element " + z, seen[z]);
        }
        // row * 18 + column: H and He on row 0, O period 2 group 16, Fe period 4 group 8, La under Y, U in the
        // actinide row 8 at column 5, Mt last of row 6
        String[] at = {"H", "0", "He", "17", "O", "33", "Fe", "61", "La", "92", "Ce", "129", "U", "149", "Mt", "116"};
        for (int k = 0; k < at.length; k += 2) {
            assertEquals(at[k], ElementInfo.symbol[Integer.parseInt(at[k + 1])]);
        }
        assertEquals("Iron", ElementInfo.name[61]);
        assertEquals(92, ElementInfo.atomicNumber[149]);
    }

    @Test
    public void symbolsAndMassesAgreeWithTheMolecularWeightTable() throws Exception {
        // The path is relative, so the test must run with the project root as its working
        // directory.
        String src = new String(Files.readAllBytes(new File("src/main/java/unnamed/MolecularWeightCanvas.java").toPath()),
                "UTF-8");
        String[] sym = new String[104];
        double[] wt = new double[104];
        // Captures the index and the quoted symbol of each atm_nm assignment.
        Matcher m = Pattern.compile("atm_nm\\[\\s*(\\d+)\\]\\s*=\\s*\"(\\w+)\"").matcher(src);
        while (m.find()) {
            sym[Integer.parseInt(m.group(1))] = m.group(2);
        }
        m = Pattern.compile("atm_wt\\[\\s*(\\d+)\\]\\s*=\\s*([0-9.]+)").matcher(src);
        while (m.find()) {
            wt[Integer.parseInt(m.group(1))] = Double.parseDouble(m.group(2));
        }
        int checked = 0;
        for (int i = 0; i < 162; i++) {
            int z = ElementInfo.atomicNumber[i];
            if (z > 0 && z <= 103) {
                assertEquals("Z=" + z, sym[z], ElementInfo.symbol[i]);
                // Masses must be identical, so the tolerance is 0.
                assertEquals("Z=" + z, wt[z], ElementInfo.relativeMass[i], 0.0);
                checked++;
            }
        }
        // 103 matches means every element from 1 to 103 was compared. Elements above 103 have no
        // entry in these arrays.
        assertEquals(103, checked);
    }
}
