/*
 * Shows a fixed help text on a full-screen canvas and scrolls it with key presses and held keys.
 * The constructor fills the tab-terminated line table, measures rows from one font and makes the
 * canvas the current screen. paint draws the frame once, then the header and the visible rows
 * starting at scrollPos. keyPressed moves scrollPos by one row and starts a 100 ms Timer whose
 * RepeatTask calls onRepeatTick, which keeps scrolling while the key is held; keyReleased or
 * another press cancels that timer.
 */
package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends Canvas implements CommandListener {
	public TextInputMIDlet midlet;

	public Timer timer;

	/**
	 * Set until the first paint has drawn the background, the top bar and the bottom bar with its
	 * label; later paints redraw only the header and the text.
	 */
	public boolean needsFullRepaint = true;

	private short visibleRows;

	private int row;

	private int textX;

	private int textY;

	/** How many ticks have passed with a key held */
	public int holdTicks = 0;

	/** True if repeating */
	public boolean repeating = false;

	/** Left offset of the text */
	public int marginX;

	public int lineHeight;

	/**
	 * Lowest y at which drawLines still starts a row.
	 */
	public int textBottom;

	/**
	 * Key code of the latest press or release; onRepeatTick scrolls only when it is -2 or -1.
	 */
	public int lastKey;

	/**
	 * Upper bound checked in paint; a scrollPos of maxScroll or more is stepped back by one.
	 */
	public int maxScroll;

	/**
	 * Index of the first row drawn; key presses and repeat ticks change it, and paint pulls it
	 * back into 0..maxScroll-1.
	 */
	public int scrollPos;

	/**
	 * Height of the text area that clearBody clears, between the top bar and the bottom bar.
	 */
	public int bodyHeight;
	
	/**
	 * Number of help rows; it sizes the lines array and sets maxScroll to lineCount - 3, which is
	 * 83 here.
	 */
	public int lineCount=86;
	/**
	 * Each entry must contain a tab, because drawLines prints characters until it finds one; an
	 * entry without a tab makes charAt run past its end and throw.
	 */
	public String[] lines=new String[lineCount];
	public Font font;

	// font styles
	public static final int[] fontStyles =
		{
			Font.STYLE_PLAIN,
			Font.STYLE_BOLD,
			Font.STYLE_ITALIC };

	// font sizes
	public static final int[] fontSizes =
		{ Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	// font faces
	public static final int[] fontFaces =
		{ Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };

	// indices; default to system, bold, medium
	public int faceIndex = 0, styleIndex = 1, sizeIndex = 1;

	public HelpCanvas(TextInputMIDlet midlet) {
		super();
		this.midlet = midlet;
		setFullScreenMode(true);
		lines[0]= "Full MobileMaths v1.6\t";
		lines[1] = "Made by Example Labs\t";
		lines[2] = "www.examplelabs.example\t";
		lines[3] = " \t";
		lines[4] = "examplelabs.example\t";
		lines[5] = "reserves all rights to\t";
		lines[6] = "this software.\t";
		lines[7] = "  \t";
		lines[8] = "This package contains:\t";
		lines[9] = "-Professional calculator\t";
		lines[10] = "-Equation solver\t";
		lines[11] = "-Definite Integration \t";
		lines[12] = "-Function solver\t";
		lines[13] = "-Linear system solver\t";
		lines[14] = "-Graph 2D\t";
		lines[15] = "-Curve fitting\t";
		lines[16] = "-Unit Conversion\t";
		lines[17] = "-Matrix operations\t";
		lines[18] = "-Interpolation\t";
		lines[19] = "-Statistics\t";
		lines[20] = "-Graph 3D\t";
		lines[21] = "-Periodic Table\t";
		lines[22] = "-Molecular Weight\t";
		lines[23] = "-MathPro Language\t";
		lines[24] = "  \t";
		lines[25] = "Equation solver:\t";
		lines[26] = "to solve any equation\t";
		lines[27] = "of degre n\t";
		lines[28] = "a0x^n+a1x^(n-1)+..+a0=0\t";
		lines[29] = "  \t";
		lines[30] = "Definite Integration:\t";
		lines[31] = "solve numerically\t";
		lines[32] = "the integral of f(x).\t";
		lines[33] = "The function f(x)\t";
		lines[34] = "must be continued\t";
		lines[35] = "and derivable within\t";
		lines[36] = "the interval [x1..x2].\t";
		lines[37] = "  \t";
		lines[38] = "Function solver:\t";
		lines[39] = "find numerically\t";
		lines[40] = "the solution of \t";
		lines[41] = "f(x)=0 within\t";
		lines[42] = "interval of [x1..x2].\t";
		lines[43] = "The function f(x)\t";
		lines[44] = "must be continued\t";
		lines[45] = "and derivable within\t";
		lines[46] = " [x1..x2].\t";
		lines[47] = "  \t";
		lines[48] = "Linear system solver:\t";
		lines[49] = "solve linear system \t";
		lines[50] = "of degree n\t";
		lines[51] = "numerically.\t";
		lines[52] = "  \t";
		lines[53] = "Curve fitting:\t";
		lines[54] = " -Polynomial fitting\t";
		lines[55] = " -Multilinear fitting\t";
		lines[56] = " -Non linear fitting\t";
		lines[57] = "  \t";
		lines[58] = "Matrix operations:\t";
		lines[59] = " -Addition\t";
		lines[60] = " -Substaraction\t";
		lines[61] = " -Multiplication\t";
		lines[62] = " -Inverse\t";
		lines[63] = " -Transpose\t";
		lines[64] = " -Determinant\t";
		lines[65] = " -Solution of Ax=B\t";
		lines[66] = "  \t";
		lines[67] = "Interpolation:\t";
		lines[68] = "performing an\t";
		lines[69] = "interpolation using\t";
		lines[70] = "a cubic spline\t";
		lines[71] = "  \t";
		lines[72] = "Unit Conversion:\t";
		lines[73] = "  \t";
		lines[74] = "If you have any\t";
		lines[75] = "comments or feedback \t";
		lines[76] = " or would like\t";
		lines[77] = " to report a bug,\t";
		lines[78] = "please send an  \t";
		lines[79] = "e-mail to us:\t";
		lines[80] = "contact@examplelabs.example\t";
		lines[81] = "  \t";
		lines[82] = "Thank you for\t";
		lines[83] = "using our products.\t";
		lines[84] = "Copyright 2007-2009\t";
		lines[85] = "Example Labs\t";
		
	
		scrollPos = 0;
		font =
			Font.getFont(
				fontFaces[faceIndex],
				fontStyles[styleIndex],
				fontSizes[sizeIndex]);
		// With 86 rows this gives 83, so the first drawn row can go up to 82.
		maxScroll = lineCount - 3;
		lineHeight = font.getHeight();

		int height = getHeight();
		visibleRows = (short) (height / font.getHeight());
		// Example: a 320-pixel-high screen with a 16-pixel font gives 20 rows, a textBottom of
		// 18*16 - 4 = 284 and a bodyHeight of 320 - 32 - 4 = 284, so drawLines fits 17 rows at y =
		// 16..272.
		textBottom = ((visibleRows - 2) * font.getHeight() - (font.getHeight() / 4));
		bodyHeight =
			(height - (2 * font.getHeight()) - (font.getHeight() / 4));

		// Constructing the canvas also makes it the screen on display.
		Display.getDisplay(midlet).setCurrent(this);
	}

	/* Paint */
	public final void paint(Graphics g) {
		if (needsFullRepaint) {
			g.setGrayScale(255);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0x525252);
			// This top bar is two pixels shorter than the one drawHeader later paints over it.
			g.fillRect(0, 0, getWidth(), lineHeight - 2);

			// draw command
			faceIndex = 0;
			styleIndex = 1;
			sizeIndex = 1;
			// The indices are forced back to system, bold and medium before every draw, so a
			// change made to them elsewhere lasts only until the next paint.
			font =
				Font.getFont(
					fontFaces[faceIndex],
					fontStyles[styleIndex],
					fontSizes[sizeIndex]);
			g.setFont(font);

			g.setColor(0xff0000);
			g.fillRect(
				0,
				getHeight() - font.getHeight(),
				getWidth(),
				font.getHeight());
			g.setColor(0x000000);

			// The label is right-aligned by subtracting its width from the canvas width.
			g.drawString("Back",getWidth() - font.stringWidth("Back"), getHeight() - font.getHeight(), Graphics.TOP | Graphics.LEFT);

			g.setColor(0xffffff);
			g.drawString ("MobileMaths",
					getWidth() / 2,
					1,
					Graphics.TOP | Graphics.HCENTER);

			needsFullRepaint = false;
		}

		g.setFont(font);

		// Back up
		if (scrollPos < 0) {
			// An out-of-range value is moved one step back and drawing is skipped, so the previous
			// frame stays on screen; for example, pressing up at 0 gives -1, which paint turns
			// back into 0.
			scrollPos++;
			return;
		}
		if (scrollPos >= maxScroll) {
			// In the same way, reaching 83 is undone to 82 without redrawing.
			scrollPos--;
			return;
		}
		// Only re-draw the lines if a key is being held
		if (repeating) {
			// When repeating is set, the body is drawn here and again below the header, and the
			// flag is cleared so that the next paint draws it once.
			drawLines(g);
			repeating = false;
		}
		drawHeader(g);
		drawLines(g);
	}

	private void drawHeader(Graphics g) {

		// Head
		g.setGrayScale(255);
		// Clears from below the top bar down to textBottom before the bar and the title are
		// redrawn.
		g.fillRect(0, lineHeight, getWidth(), textBottom);
		g.setColor(0x525252);
		g.fillRect(0, 0, getWidth(), lineHeight);

		faceIndex = 0;
		styleIndex = 1;
		sizeIndex = 1;
		font =
			Font.getFont(
				fontFaces[faceIndex],
				fontStyles[styleIndex],
				fontSizes[sizeIndex]);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString("MobileMaths", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
	}

	private void clearBody(Graphics g) {

		// Clear the text area
		g.setGrayScale(255);
		g.fillRect(0, lineHeight, getWidth(), bodyHeight);

	}

	private void drawLines(Graphics g) {
		clearBody(g);
		// Rows are laid out from scrollPos, one line height apart; the loop stops at textBottom,
		// after the last row, or at once for a negative start.
		row = scrollPos;
		textY = lineHeight;
		textX = marginX + 2;
		g.setColor(0, 0, 0);
		while ((textY <= textBottom)
			&& (row < this.lineCount)
			&& (row >= 0)) {
			textX = marginX + 2;
			font.charWidth('W');
			// each line is drawn up to its tab terminator
			for (int i = 0; lines[row].charAt(i) != '\t'; i++) {
				g.drawChar(lines[row].charAt(i), textX, textY,Graphics.TOP | Graphics.LEFT);
				// Each character moves x forward by its own width, since drawChar places one
				// character at a time.
				textX += font.charWidth(lines[row].charAt(i));
			}
			textY += font.getHeight();
			row++;
		}
	}

	// @see javax.microedition.lcdui.Displayable#hideNotify()
	public final void hideNotify() {
	}

	// @see
	// javax.microedition.lcdui.Canvas#keyPressed(int)
	public final synchronized void keyPressed(int keyCode) {

		lastKey = keyCode;
		// A press before the last one's release stops that one's repeat timer first.
		if (timer != null)
			timer.cancel();
		// Only -2 and -1 scroll and start the repeat timer; -7 leaves through
		// midlet.canvas.showAndReset, and any other key just stops a running repeat.
		switch (keyCode) {
			// down
			case -2 :
				// Each press starts a new 100 ms timer that keeps ticking until keyReleased, the
				// next press or the -7 key cancels it; only the latest is held in timer.
				timer = new Timer();
				timer.scheduleAtFixedRate(
					new RepeatTask(this),
					100L,
					100L);

				// Scrolls one row at once; the timer adds further steps only after the key has
				// been held.
				scrollPos++;
				repeating = true;
				holdTicks = 0;

				repaint();
				break;

			case -7 :
				if (timer != null)
					timer.cancel();
				midlet.canvas.showAndReset();
				break;
			// up
			case -1 :
				timer = new Timer();
				timer.scheduleAtFixedRate(
					new RepeatTask(this),
					100L,
					100L);

				scrollPos--;
				repeating = true;
				holdTicks = 0;

				repaint();
				break;
			default :
				break;
		}
	}

	// @see
	// javax.microedition.lcdui.CommandListener#commandAction(javax.
	// microedition
	// .lcdui.Command, javax.microedition.lcdui.Displayable)
	public final void commandAction(Command c, Displayable d) {
	}

	/**
	 * Called on each tick of the key repeat timer
	 * 
	 */
	public final void onRepeatTick() {
		// Runs on the Timer thread every 100 ms while a key is held.
		holdTicks++;

		// After the 8th tick (about 800 ms) holdTicks is lowered to 7, so every later tick reaches
		// 8 again and scrolls one more row each 100 ms.
		if (holdTicks == 8) {
			repeating = true;
			holdTicks--;

			switch (lastKey) {
				// down
				case -2 :
					scrollPos++;
					repaint();
					break;

				// up
				case -1 :
					scrollPos--;
					repaint();
					break;

				default :
					break;
			}
		}
	}

	// @see
	// javax.microedition.lcdui.Canvas#keyReleased(int)
	public final synchronized void keyReleased(int keyCode) {
		lastKey = keyCode;
		// Cancelling the timer stops further ticks, and the repaint then draws the body once with
		// the repeat flag cleared.
		if (timer != null)
			timer.cancel();
		repeating = false;
		repaint();
	}
}
