package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Graph 2D: draws the samples y(x) that Layout computed, with both axes, their ticks and the
 * ranges at the axis ends. The right soft key goes back to Layout.
 */
public final class PlotWindow extends Canvas
{
	public TextInputMIDlet midlet;
	public double[] xValues, yValues;

	/**
	 * xs are the positions on the x axis and ys the sample values, one for one.
	 */
	public static void plot(TextInputMIDlet _midlet, double[] xs, double[] ys)
	{
		PlotWindow window = new PlotWindow();
		window.midlet = _midlet;
		window.xValues = xs;
		window.yValues = ys;
		window.setFullScreenMode(true);
		Display.getDisplay(_midlet).setCurrent(window);
	}

	public final void paint(final Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int fh = g.getFont().getHeight();
		// The top margin leaves one font line for the upper y label; the bottom margin leaves two
		// lines and 2 pixels for the x labels below the plot.
		int left = 2, right = width - 3, top = fh, bottom = height - 2 * fh - 2;
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, width, height);

		// The ranges cover the finite samples; a range of zero width is widened to one unit
		// below its maximum, as PlotData does.
		double[] range = {0, 1, 0, 1};
		// The first finite sample seeds all four bounds; with no finite sample both axes keep the
		// range 0 to 1.
		boolean found = false;
		for (int i = 0; i < xValues.length; i++)
		{
			if (finite(xValues[i]) && finite(yValues[i]))
			{
				if (!found || xValues[i] < range[0]) range[0] = xValues[i];
				if (!found || xValues[i] > range[1]) range[1] = xValues[i];
				if (!found || yValues[i] < range[2]) range[2] = yValues[i];
				if (!found || yValues[i] > range[3]) range[3] = yValues[i];
				found = true;
			}
		}
		for (int i = 0; i < 4; i += 2)
		{
			if (range[i] == range[i + 1])
			{
				// Widening keeps sx and sy from dividing by zero: all y equal to 3 gives a y range
				// of 2 to 3.
				range[i] = range[i + 1] - 1;
			}
		}
		double sx = (right - left) / (range[1] - range[0]);
		double sy = (bottom - top) / (range[3] - range[2]);

		// Each axis lies on the other's zero when zero is in range, else on the plot's edge.
		int axisY = range[2] <= 0 && range[3] >= 0 ? bottom - (int) (-range[2] * sy) : bottom;
		int axisX = range[0] <= 0 && range[1] >= 0 ? left + (int) (-range[0] * sx) : left;
		g.setColor(0);
		g.drawLine(left, axisY, right, axisY);
		g.drawLine(axisX, top, axisX, bottom);
		double step = tickStep(range[1] - range[0]);
		// Ticks start at the first multiple of step not below the minimum: -3.7 to 33 has step 10
		// and ticks at 0, 10, 20 and 30.
		for (double t = step * Math.ceil(range[0] / step); t <= range[1]; t += step)
		{
			int x = left + (int) ((t - range[0]) * sx);
			g.drawLine(x, axisY - 2, x, axisY + 2);
		}
		int xDecimals = tickDecimals(step);
		step = tickStep(range[3] - range[2]);
		for (double t = step * Math.ceil(range[2] / step); t <= range[3]; t += step)
		{
			int y = bottom - (int) ((t - range[2]) * sy);
			g.drawLine(axisX - 2, y, axisX + 2, y);
		}
		int yDecimals = tickDecimals(step);
		// The y maximum goes top left and the y minimum just above bottom; the x minimum and
		// maximum go below the plot at its two ends.
		g.drawString(TickLabel.format(range[3], yDecimals), left, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString(TickLabel.format(range[2], yDecimals), left, bottom, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(TickLabel.format(range[0], xDecimals), left, bottom + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(TickLabel.format(range[1], xDecimals), right, bottom + 1, Graphics.TOP | Graphics.RIGHT);

		g.setColor(0x00FF0000);
		for (int i = 1; i < xValues.length; i++)
		{
			// A segment is drawn only when both of its ends are finite, so the curve breaks at a
			// NaN or an infinity.
			if (finite(xValues[i - 1]) && finite(yValues[i - 1]) && finite(xValues[i]) && finite(yValues[i]))
			{
				g.drawLine(left + (int) ((xValues[i - 1] - range[0]) * sx), bottom - (int) ((yValues[i - 1] - range[2]) * sy),
						left + (int) ((xValues[i] - range[0]) * sx), bottom - (int) ((yValues[i] - range[2]) * sy));
			}
		}
		// An exception from drawing the Back image is ignored; the plot is fully painted by then.
		try
		{
			g.drawImage(TextInputMIDlet.BackToScreen,
						width - TextInputMIDlet.BackToScreen.getWidth(),
						height - TextInputMIDlet.BackToScreen.getHeight(),
						Graphics.LEFT | Graphics.TOP);
		}
		catch (Exception e)
		{
		}
	}

	private static boolean finite(double v)
	{
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}

	/**
	 * Largest power of ten not above the span, as PlotData's tick spacing: a span of 37 gives 10.
	 */
	static double tickStep(double span)
	{
		// The 1e-9 keeps an exact power of ten, whose log may come out just under a whole number,
		// from dropping a step: 100 gives 100, not 10.
		return MathUtil.power(10, Math.floor(MathUtil.log(span) + 1e-9));
	}

	/**
	 * Decimals of the labels, as AxisBuilder derives them from the spacing: 1 gives 2, 100 gives 0.
	 */
	static int tickDecimals(double step)
	{
		// Adding 0.5 rounds the log to the nearest whole number: a step of 0.1 gives 3 decimals.
		return 2 - (int) Math.floor(MathUtil.log(step) + 0.5);
	}

	public final void keyPressed(int keyCode)
	{
		// -7 is the right soft key, which returns to Layout.
		if (keyCode == -7)
		{
			midlet.canvas.activate();
		}
	}
}
