/*
 * Checks one UnitConverter entry, index 4, against a hand-computed joule value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void convertsCaloriesToJoules() {
        // 1 cal = 4.1868 J, so 2.5 cal = 10.467 J
        assertEquals(10.467, UnitConverter.convert(2.5, 4), 1e-9);
    }
}
