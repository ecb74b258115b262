package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Entries whose source and target labels must name the units that convert gives: each label pair
 * against the value of its conversion, worked out by hand.
 */
public class UnitConverterLabelsTest {

    @Test
    public void energyAndPressureEntries() {
        // 1 BTU = 1055.06 J and 1 J = 1/1.602177e-19 eV = 6.24151e18 eV, so 6.5852e21 eV
        assertEquals("BTU:", UnitConverter.getSourceLabel(5));
        assertEquals("to electron volts (ev):", UnitConverter.getTargetLabel(5));
        // 1055.06 times 6.24151e18 is 6.5852e21; the tolerance is 1e17.
        assertEquals(6.5852e21, UnitConverter.convert(1.0, 5), 0.0001e21);
        // 1 Torr = 101325/760 Pa = 133.3224 Pa, so 2 bar = 200000/133.3224 = 1500.12 Torr
        assertEquals("Bar:", UnitConverter.getSourceLabel(16));
        assertEquals("to Torr:", UnitConverter.getTargetLabel(16));
        // Within 0.01 of the hand-worked 1500.12.
        assertEquals(1500.12, UnitConverter.convert(2.0, 16), 0.01);
        // 760 Torr = 1 atm = 1.01325 bar
        assertEquals("Torr:", UnitConverter.getSourceLabel(17));
        assertEquals("to Bar:", UnitConverter.getTargetLabel(17));
        // 760 Torr is one atmosphere, which is 1.01325 bar.
        assertEquals(1.01325, UnitConverter.convert(760.0, 17), 0.0001);
    }

    @Test
    public void forceEntries() {
        // 1 dyne = 1e-5 N: 250000 dyne = 2.5 N, and 3 N = 300000 dyne
        assertEquals("Dyne:", UnitConverter.getSourceLabel(22));
        assertEquals("to Newton(N):", UnitConverter.getTargetLabel(22));
        assertEquals(2.5, UnitConverter.convert(250000.0, 22), 1e-9);
        assertEquals("Newton:", UnitConverter.getSourceLabel(23));
        assertEquals("to Dyne(N):", UnitConverter.getTargetLabel(23));
        // 3 times 1e5 is 300000.
        assertEquals(300000.0, UnitConverter.convert(3.0, 23), 1e-6);
    }
}
