package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title of one plot axis. values are axis fractions (0 = min corner, 1 = max corner), so the
 * title is drawn through PlotData.drawAlignedLabel, centred on that point.
 */
public final class Axis extends TickLabel
{
    /**
     * Each Axis gets its own Alignment, so changing one title's alignment leaves the other titles
     * as they are.
     */
    public Alignment alignment = new Alignment(0.5, -0.5);

    public Axis(String l, int lvl, double[] vals)
    {
        super(l, lvl, vals);
    }

    public final void draw(PlotData p, Graphics g)
    {
        p.drawAlignedLabel(alignment, g, label, values);
    }
}
