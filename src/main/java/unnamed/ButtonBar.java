package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bar that MathCanvas draws under the title of its Result screen, and the text step that the
 * activation check reaches through MathCanvas.convert.
 */
public final class ButtonBar {

	/**
	 * Fills a bar of height h at y across the screen in the soft-key bar colour.
	 */
	public static void draw(Graphics g, int y, int h) {
		// Same colour as ChartPainter's title bar.
		g.setColor(0xD3DCFF);
		// Starts at x 0 and spans Layout.screenWidth; the current clip still limits it.
		g.fillRect(0, y, Layout.screenWidth, h);
	}

	/**
	 * Passes the text through TextCodec, the program's one text transform.
	 */
	public static String translate(String s) {
		return TextCodec.decode(s);
	}
}
