package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One grid or baseline line of an axis, in data coordinates.
 */
public final class GridSegment
{
    public double[] start, end;

    /**
     * color is not kept; draw takes the colour on each call.
     */
    public GridSegment(int color, double[] s, double[] e)
    {
        start = s;
        end = e;
    }

    public final void draw(PlotData p, Graphics g, int color)
    {
        p.drawLine(g, start, end, color);
    }
}
