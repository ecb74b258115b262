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
     * Passed unchanged to the grid's drawLabel along with the text.
     */
    public double[] values;
    public double fillRatio = 0.5, strokeRatio = 0.5;

    public TickLabel(String l, int lvl, double[] vals)
    {
        label = l;
        values = vals;
    }

    /**
     * The color is set on g before the grid draws the label, so the label is drawn with it.
     */
    public final void draw(PlotData grid, Graphics g, int color)
    {
        g.setColor(color);

        grid.drawLabel(g, label, values);
    }

    public static double roundToDigits(double x, int digits)
    {
        if (digits < 0)
        {
            final double l = MathUtil.power(10, -digits);
            return (x/l)*l;
        }
        else
        {
            final double l = MathUtil.power(10, digits);
            return (x*l)/l;
        }
    }
}
