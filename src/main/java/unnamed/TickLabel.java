package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A simple storage class for a grid label for the grid control to draw. Also can draw itself, which explains the few
 * reference parameters that have to be passed around.
 */
public class TickLabel
{
    public String label; // what we're going to say
    /**
     * Passed unchanged to the plot's drawLabel along with the text.
     */
    public double[] values;
    public double fillRatio = 0.5, strokeRatio = 0.5;

    public TickLabel(String l, int lvl, double[] vals)
    {
        label = l;
        values = vals;
    }

    /**
     * The color is set on g before the plot draws the label, so the label is drawn with it.
     */
    public final void draw(PlotData plot, Graphics g, int color)
    {
        g.setColor(color);

        plot.drawLabel(g, label, values);
    }

    public static double roundToDigits(double x, int digits)
    {
        if (digits < 0)
        {
            final double l = MathUtil.power(10, -digits);
            return Math.floor(x/l + 0.5)*l;
        }
        else
        {
            final double l = MathUtil.power(10, digits);
            return Math.floor(x*l + 0.5)/l;
        }
    }

    /**
     * value rounded to decimals digits after the point. A negative count rounds to tens, hundreds
     * and so on and prints no point: 1234 with -2 gives "1200", 0.456 with 2 gives "0.46".
     */
    public static String format(double value, int decimals)
    {
        long unit = 1;
        for (int i = 0; i < Math.abs(decimals); i++)
        {
            unit *= 10;
        }
        double scaled = decimals < 0 ? Math.abs(value) / unit : Math.abs(value) * unit;
        long n = (long) Math.floor(scaled + 0.5);
        String sign = (value < 0 && n != 0) ? "-" : "";
        if (decimals <= 0)
        {
            return sign + n * unit;
        }
        return sign + (n / unit) + "." + Long.toString(n % unit + unit).substring(1);
    }
}
