package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * Tick spacing and tick label text of the plots.
 */
public class TickSpacingTest {

    @Test
    public void spacingIsTheLargestPowerOfTenWithinTheSpan() {
        // 37 gives 10, 100 gives 100 itself, and 0.5 gives 0.1.
        assertEquals(10.0, PlotWindow.tickStep(37.0), 1e-12);
        assertEquals(100.0, PlotWindow.tickStep(100.0), 1e-12);
        assertEquals(0.1, PlotWindow.tickStep(0.5), 1e-12);
        // labels carry two decimals more than the spacing's power of ten: 1 gives 2, 10 gives 1
        assertEquals(2, PlotWindow.tickDecimals(1.0));
        assertEquals(1, PlotWindow.tickDecimals(10.0));
        assertEquals(-1, PlotWindow.tickDecimals(1000.0));
    }

    @Test
    public void labelsAreRoundedToTheirDecimals() {
        assertEquals("2.50", TickLabel.format(2.5, 2));
        assertEquals("0.46", TickLabel.format(0.456, 2));
        assertEquals("-3.1", TickLabel.format(-3.14159, 1));
        // Rounding -0.01 to one decimal prints "0.0" without a minus sign.
        assertEquals("0.0", TickLabel.format(-0.01, 1));
        // No decimals means no decimal point.
        assertEquals("17", TickLabel.format(16.7, 0));
        // a negative count rounds to tens, hundreds: 1234 to hundreds is 1200, 1000 stays
        assertEquals("1200", TickLabel.format(1234.0, -2));
        assertEquals("1000", TickLabel.format(1000.0, -3));
    }

    @Test
    public void graph3DAxesTickTheRoundedRangeInTenSteps() {
        TestDevice.setUp();
        TextInputMIDlet midlet = new TextInputMIDlet();
        // The MIDlet is never started; only its timer is stopped, so that nothing repaints behind
        // the test.
        midlet.refreshTimer.cancel();
        // Both ranges are -2..2, so x*y spans -4..4.
        Layout.plotBounds[0] = -2;
        Layout.plotBounds[1] = 2;
        Layout.plotBounds[2] = -2;
        Layout.plotBounds[3] = 2;
        Layout.currentInput = "x*y";
        PlotData plot = new PlotData(midlet);
        plot.paint(Image.createImage(176, 220).getGraphics());
        // At the first corner z is (-2)(-2) = 4.
        assertEquals(4.0, plot.zValues[0][0], 1e-9);
        // z = x*y spans -4..4: the spacing is 1 (largest power of ten within 8), so the bounds stay
        // -4..4, ten steps of 0.8, labels with -log10(1/100) = 2 decimals
        AxisBuilder z = plot.axes[2];
        assertEquals(11, z.gridValues.length);
        assertEquals(-4.0, z.gridValues[0], 1e-9);
        // The range 8 in ten steps gives 0.8.
        assertEquals(0.8, z.gridValues[1] - z.gridValues[0], 1e-9);
        assertEquals("4.00", z.tickLabels[10].label);
        // The x axis ends at 2, also with two decimals.
        assertEquals("2.00", plot.axes[0].tickLabels[10].label);
    }

    @Test
    public void roundToDigitsRoundsToTheGivenDecimals() {
        assertEquals(3.14, TickLabel.roundToDigits(3.14159, 2), 1e-12);
        assertEquals(1200.0, TickLabel.roundToDigits(1234.0, -2), 1e-9);
    }
}
