package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void convertsElectronVoltsToWavelengthAndCaloriesToJoules() {
        // lambda = h*c/E: 6.6260687652e-34 * 299792458 / 1.60217646263e-19 m = 1239.84 nm for 1 eV
        assertEquals("electron volts (ev):", UnitConverter.getSourceLabel(0));
        assertEquals("to wavelength (nm):", UnitConverter.getTargetLabel(0));
        assertEquals(1239.84, UnitConverter.convert(1.0, 0), 0.01);
        assertEquals(619.92, UnitConverter.convert(2.0, 0), 0.01);
        // 1 cal = 4.1868 J, so 2.5 cal = 10.467 J
        assertEquals("Calories:", UnitConverter.getSourceLabel(4));
        assertEquals("Joules:", UnitConverter.getTargetLabel(4));
        assertEquals(10.467, UnitConverter.convert(2.5, 4), 1e-9);
    }
}
