package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The statistics charts. The statistics menu offers Gaussian, Logistic and Lorentzian (types 1, 2
 * and 3); each chart shows the statistics of the values, their histogram scaled as a density, and
 * the density of that distribution fitted to them, over the whole clip area.
 */
public final class ChartPainter
{
    private static String[] titles = {"Gaussian", "Logistic", "Lorentzian"};

    /**
     * values holds at least two numbers, in entry order. The Gaussian and the Logistic take the
     * mean and the standard deviation, the Lorentzian the median and half the interquartile range.
     */
    public static void drawSeries(Graphics graphics, int type, double[] values)
    {
        // With one value the deviation below is sqrt(0/0), NaN; with none, sorted[0] is out of
        // range.
        int n = values.length;
        double[] sorted = new double[n];
        double sum = 0.0;
        // Insertion sort into a copy, so values keeps its entry order; the sum is taken in the
        // same pass.
        for (int i = 0; i < n; i++) {
            int j = i;
            while (j > 0 && sorted[j - 1] > values[i]) {
                sorted[j] = sorted[j - 1];
                j--;
            }
            sorted[j] = values[i];
            sum += values[i];
        }
        double mean = sum / n;
        double squares = 0.0;
        for (int i = 0; i < n; i++) {
            squares += MathUtil.square(values[i] - mean);
        }
        // Sample deviation, divided by n - 1: for 1, 2, 3 the squares add to 2, so it is sqrt(2 /
        // 2) = 1.
        double deviation = Math.sqrt(squares / (n - 1));
        double median = quantile(sorted, 0.5);

        double location = mean;
        double scale = deviation;
        String parameters = "mu=" + format(location) + "  sigma=" + format(scale);
        if (type == 2) {
            // A logistic with scale s has standard deviation s*pi/sqrt(3); inverting it, sd 1
            // gives s of about 0.551.
            scale = deviation * Math.sqrt(3.0) / Math.PI;
            parameters = "mu=" + format(location) + "  s=" + format(scale);
        } else if (type == 3) {
            location = median;
            // The Lorentzian's quartiles lie at x0 minus and plus gamma, so quartiles 2 and 6 give
            // gamma 2.
            scale = (quantile(sorted, 0.75) - quantile(sorted, 0.25)) / 2.0;
            parameters = "x0=" + format(location) + "  gamma=" + format(scale);
        }

        int left = graphics.getClipX();
        int top = graphics.getClipY();
        int width = graphics.getClipWidth();
        int height = graphics.getClipHeight();
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(left, top, width, height);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.setColor(0xD3DCFF);
        graphics.fillRect(left, top, width, font.getHeight() + 2);
        graphics.setColor(0x000000);
        // type must be 1, 2 or 3; any other value indexes outside titles.
        graphics.drawString(titles[type - 1], left + width / 2, top + 1, Graphics.TOP | Graphics.HCENTER);
        int textY = top + font.getHeight() + 3;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        graphics.drawString("n=" + n + "  mean=" + format(mean), left + 2, textY, Graphics.TOP | Graphics.LEFT);
        textY += font.getHeight();
        graphics.drawString("sd=" + format(deviation) + "  median=" + format(median), left + 2, textY, Graphics.TOP | Graphics.LEFT);
        textY += font.getHeight();
        graphics.drawString(parameters, left + 2, textY, Graphics.TOP | Graphics.LEFT);

        // Plot area: below the text, above a 19 pixel bottom margin that holds the x labels.
        int plotTop = textY + font.getHeight() + 4;
        int axisY = top + height - 19;
        int plotLeft = left + 2;
        int plotWidth = width - 4;
        double low = sorted[0];
        double high = sorted[n - 1];
        // Equal values would make binWidth zero; this gives them a range of 1 centred on that
        // value.
        if (low == high) {
            low -= 0.5;
            high += 0.5;
        }

        // About sqrt(n) bins over the range of the values; the maximum goes into the last bin.
        int bins = (int) Math.sqrt(n) + 1;
        // n = 9 gives 4 bins, each a quarter of the range.
        double binWidth = (high - low) / bins;
        double[] bars = new double[bins];
        for (int i = 0; i < n; i++) {
            // For the maximum this index equals bins, one past the last bin, which the clamp below
            // catches.
            int bin = (int) ((values[i] - low) / binWidth);
            if (bin >= bins) {
                bin = bins - 1;
            }
            // Each value adds 1/(n*binWidth), so the bar areas sum to 1, the same scale as the
            // density curve.
            bars[bin] += 1.0 / (n * binWidth);
        }
        double peak = MathUtil.max(bars);
        // All three densities peak at location, so taking the larger of that and the tallest bar
        // keeps both inside the plot; scale 0 is skipped to avoid dividing by it.
        if (scale > 0.0 && density(type, location, scale, location) > peak) {
            peak = density(type, location, scale, location);
        }
        // peak is positive, since every value adds to some bar.
        double pixelsPerUnit = (axisY - plotTop) / peak;

        graphics.setColor(0x8080FF);
        for (int b = 0; b < bins; b++) {
            // Edges come from the running product, so the bars tile plotWidth exactly; the - 1
            // below leaves a one pixel gap between them.
            int x1 = plotLeft + b * plotWidth / bins;
            int x2 = plotLeft + (b + 1) * plotWidth / bins;
            int barHeight = (int) (bars[b] * pixelsPerUnit);
            graphics.fillRect(x1, axisY - barHeight, x2 - x1 - 1, barHeight);
        }

        graphics.setColor(0x0000FF);
        graphics.drawLine(plotLeft, axisY, plotLeft + plotWidth - 1, axisY);
        graphics.drawLine(plotLeft, plotTop, plotLeft, axisY);
        graphics.drawString(format(low), plotLeft, axisY + 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(format(high), plotLeft + plotWidth - 1, axisY + 1, Graphics.TOP | Graphics.RIGHT);

        // A zero scale (all values equal, or no spread between the quartiles) has no curve.
        if (scale > 0.0) {
            graphics.setColor(0xFF0000);
            int lastY = 0;
            for (int px = 0; px < plotWidth; px++) {
                // px 0 maps to low and px plotWidth - 1 maps to high.
                double x = low + px * (high - low) / (plotWidth - 1);
                int y = axisY - (int) (density(type, location, scale, x) * pixelsPerUnit);
                // Each column joins the previous one, so column 0 only sets lastY.
                if (px > 0) {
                    graphics.drawLine(plotLeft + px - 1, lastY, plotLeft + px, y);
                }
                lastY = y;
            }
        }
    }

    /**
     * Density at x of the chosen distribution; scale must be positive.
     */
    private static double density(int type, double location, double scale, double x)
    {
        double z = (x - location) / scale;
        if (type == 2) {
            // e^-z / (s * (1 + e^-z)^2); at z = 0 it is 1/(4s).
            double e = MathUtil.exp(-z);
            return e / (scale * (1.0 + e) * (1.0 + e));
        } else if (type == 3) {
            return 1.0 / (Math.PI * scale * (1.0 + z * z));
        }
        // Any type other than 2 or 3 gets the Gaussian.
        return MathUtil.exp(-z * z / 2.0) / (scale * Math.sqrt(2.0 * Math.PI));
    }

    /**
     * The value at fraction p of the sorted values, interpolated between neighbours.
     */
    private static double quantile(double[] sorted, double p)
    {
        // For 5 values and p = 0.25 the position is 1.0, exactly sorted[1]; for 4 values it is
        // 0.75, three quarters of the way from sorted[0] to sorted[1].
        double position = p * (sorted.length - 1);
        int below = (int) position;
        // p = 1 lands on the last index, which has no right neighbour to interpolate with.
        if (below == sorted.length - 1) {
            return sorted[below];
        }
        return sorted[below] + (position - below) * (sorted[below + 1] - sorted[below]);
    }

    private static String format(double value)
    {
        return Double.toString(MathUtil.roundToPlaces(value, 3));
    }
}
