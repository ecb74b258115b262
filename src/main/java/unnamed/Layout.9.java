package unnamed;

import ValdaLin.TextInputMIDlet;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout
		extends PageCanvas
		implements CommandListener, Runnable
{
	public boolean active = false;
	public boolean active2 = true;
	public boolean enabled = true;
	public boolean useAltLabels = false;
	/**
	 * Six entries, one per grid cell (three rows of two). The array is final, but its elements can
	 * still be changed.
	 */
	public static final boolean[] defaultFlags = new boolean[]{true,true,true,true,true,true};
	private boolean[] altLightCells = new boolean[]{true,true,true,true,true,true};
	public boolean initialized = false;
	public boolean editing2 = false;
	public boolean dirty3;
	public boolean aborted2 = false;
	public Font font2;
	public char[] errorBuf;
	public int fontStyleIndex;
	public int fontSizeIndex;
	public int fontFaceIndex;
	private boolean repaintNeeded;
	public static int screenHeight;
	public int headerHeight2;
	public int gridTop;
	public int areaHeight;

	// Appends the text in errorBuf (terminated by '\n') to the end of the line containing offset,
	// stopping once the buffer holds 3996 characters.
	public final void insertLineAt(Graphics g, int offset)
	{
		int charsBeforeReplace = countPendingChars();
		int vh = offset;
		while(AppConstants.charBufA[vh] != '\r' && AppConstants.charBufA[vh] != '\f') {
			++vh;
		}
		char eolChar = AppConstants.charBufA[vh];
		int ix = vh - 1;
		int i = 0;
		lineY = 0;
		while(i <= ix)
		{
			AppConstants.charBufC[lineY] = AppConstants.charBufA[i];
			++lineY;
			++i;
		}
		int j = 0;
		while(errorBuf[j] != '\n')
		{
			if(charsBeforeReplace >= 3996) {
				return;
			}
			++charsBeforeReplace;
			AppConstants.charBufC[lineY] = errorBuf[j];
			++j;
			++lineY;
		}
		AppConstants.charBufC[lineY] = eolChar;
		// alphaIndex points at the rewritten line terminator, which puts the cursor just after the
		// appended text.
		AppConstants.alphaIndex = lineY;
		++lineY;
		int rh = offset;
		while(AppConstants.charBufA[rh] != '\r' && AppConstants.charBufA[rh] != '\f') {
			++rh;
		}
		// rh ends where vh did because charBufA has not changed since. A '\r' means more lines
		// follow, so copying resumes two past the last copied char, just beyond that '\r'. '\f'
		// means the line was the last one: ix then lands on the '\f', the copy loop below does
		// nothing, and the cursor state is reset.
		if(AppConstants.charBufA[rh] == '\r') {
			ix += 2;
		} else {
			++ix;
			AppConstants.alphaIndex = 0;
			AppConstants.itemCount = AppConstants.cursorX;
		}
		for(; AppConstants.charBufA[ix] != '\f'; ++ix)
		{
			AppConstants.charBufC[lineY] = AppConstants.charBufA[ix];
			++lineY;
		}
		AppConstants.charBufC[lineY] = '\f';
		// The result is built in charBufC first, so that the source is never overwritten while it
		// is still being read. It is then copied back up to and including its '\f'.
		int ix2 = 0;
		while(AppConstants.charBufC[ix2] != '\f')
		{
			AppConstants.charBufA[ix2] = AppConstants.charBufC[ix2];
			++ix2;
		}
		AppConstants.charBufA[ix2] = '\f';
		drawCounter(g);
	}

	/**
	 * Draws "used/3998" in blue on a yellow box five 'W' widths wide at the top right. Font face
	 * index 2 is left selected on return for the caller.
	 */
	public final void drawCounter(Graphics g)
	{
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 0;
		font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(15790080);
		g.fillRect(getWidth() - 5 * font2.charWidth('W') - 1, 3, 5 * font2.charWidth('W'),font2.getHeight() - 1);
		g.setColor(255);
		g.drawString(Integer.toString(countPendingChars()) + "/" + Integer.toString(3998),getWidth() - 5 * font2.charWidth('W'), 4, 20);
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 2;
		font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
		g.setFont(font2);
	}

	private void paintHighlightedCells(Graphics g)
	{
		// Drawing is clipped to the grid area and then restored to the whole canvas so later
		// paints are not cut off.
		g.setClip(0, gridTop, getWidth(), areaHeight);
		// Only the newly focused cell and the previously focused one are repainted. Setting
		// minOffset = focusIndex at the end makes later calls do nothing until focus moves. Both
		// indices must be below 6, the length of defaultFlags.
		if(focusIndex != minOffset)
		{
			g.setFont(Font.getFont(0, 0, 8));
			g.setColor(16711935);
			// Cells are laid out in two columns, with cell i at column i % 2 and row i / 2. For
			// example, cell 3 is at x = pageWidthLimit + headerHeight + 1 and y = gridTop +
			// footerHeight + 1, and the +1/-1 keeps the grid lines visible.
			g.fillRect(pageWidthLimit + (focusIndex % 2) * headerHeight + 1,gridTop + (focusIndex / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
			g.setColor(255, 255, 255);
			g.fillRect(pageWidthLimit + (minOffset % 2) * headerHeight + 1,gridTop + (minOffset / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
			g.setColor(65280);
			if(defaultFlags[focusIndex]) {
				g.setColor(255, 255, 255);
			}
			String s1 = new String(AppConstants.menuPage2[focusIndex]);
			g.setFont(Font.getFont(0, 0, 8));
			drawStatsMenuIcon(g, focusIndex);
			g.drawString(s1, pageWidthLimit + (focusIndex % 2) * headerHeight + headerHeight / 2 + 1,gridTop + (focusIndex / 2) * footerHeight + 1 + 2,Graphics.TOP | Graphics.HCENTER);
			g.setColor(65280);
			if(defaultFlags[minOffset]) {
				g.setColor(0, 0, 0);
			}
			String s2 = new String(AppConstants.menuPage2[minOffset]);
			g.setFont(Font.getFont(0, 0, 8));
			drawStatsMenuIcon(g, minOffset);
			g.drawString(s2, pageWidthLimit + (minOffset % 2) * headerHeight +headerHeight / 2 + 1, gridTop + (minOffset / 2) * footerHeight + 1 + 2 , Graphics.TOP | Graphics.HCENTER);
			minOffset = focusIndex;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void paintAltHighlightedCells(Graphics g)
	{
		g.setClip(0, gridTop, getWidth(), areaHeight);
		// Same incremental repaint as paintHighlightedCells, but using the menuPage3 labels and
		// the altLightCells colours.
		if(focusIndex != minOffset)
		{
			g.setFont(Font.getFont(0, 0, 8));
			g.setColor(16711935);
			g.fillRect(pageWidthLimit + (focusIndex % 2) * headerHeight + 1,gridTop + (focusIndex / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
			g.setColor(255, 255, 255);
			g.fillRect(pageWidthLimit + (minOffset % 2) * headerHeight + 1,gridTop + (minOffset / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
			g.setColor(65280);
			if(altLightCells[focusIndex]) {
				g.setColor(255, 255, 255);
			}
			String s1 = new String(AppConstants.menuPage3[focusIndex]);
			g.setFont(Font.getFont(0, 0, 8));
			drawToolsMenuIcon(g, focusIndex);
			g.drawString(s1, pageWidthLimit + (focusIndex % 2) * headerHeight + headerHeight / 2 + 1,gridTop + (focusIndex / 2) * footerHeight + 1 + 2,Graphics.TOP | Graphics.HCENTER);
			g.setColor(65280);
			if(altLightCells[minOffset]) {
				g.setColor(0, 0, 0);
			}
			String s2 = new String(AppConstants.menuPage3[minOffset]);
			g.setFont(Font.getFont(0, 0, 8));
			drawToolsMenuIcon(g, minOffset);
			g.drawString(s2, pageWidthLimit + (minOffset % 2) * headerHeight +headerHeight / 2 + 1, gridTop + (minOffset / 2) * footerHeight + 1 + 2 , Graphics.TOP | Graphics.HCENTER);
			minOffset = focusIndex;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}
	private void paintPlotScreen(Graphics g)
	{
		if(repaintNeeded) {
			drawCursor(g);
		}
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		int i1;
		// With useAltLabels no title bar is drawn and the rows start at y = 0.
		if(useAltLabels)
		{
			i1 = 0;
		}
		else
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(0, 1, 8));
			// Title bar height is the font height plus 2. Content starts 4 pixels below it.
			i1 = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), i1);
			g.setColor(255, 255, 255);
			g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			i1 += 4;
		}

		AppConstants.selectedIndex = i1;
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 1;
		font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(0);
		viewHeight = AppConstants.selectedIndex;
		viewWidth = 3;
		// Input fields start after the width of "maxX= ", the widest label, so every field lines
		// up to the right of all labels.
		AppConstants.cursorX = font2.stringWidth("maxX= ");
		g.setColor(0);
		g.drawString("minX=", 3, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(), font2.getHeight());
		g.setColor(0);
		g.drawString("maxX=",3,AppConstants.selectedIndex + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + font2.getHeight() + lineGap,getWidth(),font2.getHeight());
		pos = 2;
		if(useAltLabels)
		{
			g.setColor(0);
			g.drawString("minY=",3,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("maxY=",3,AppConstants.selectedIndex + 3 * font2.getHeight() + 3 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + 3 * font2.getHeight() + 3 * lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("f(x,y)=",3,AppConstants.selectedIndex + 4 * font2.getHeight() + 4 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + 4 * font2.getHeight() + 4 * lineGap,getWidth(),font2.getHeight());
			pos = 4;
		}
		else
		{
			g.setColor(0);
			g.drawString("f(x)=",3,AppConstants.selectedIndex + pos * font2.getHeight() + pos * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + pos * font2.getHeight() + pos * lineGap,getWidth(),font2.getHeight());
		}

		// pos is the index of the last input row, 2 or 4, so the grid starts one font height below
		// that row. pos is reused as a loop counter afterwards.
		gridTop = AppConstants.selectedIndex + pos * font2.getHeight() + pos * lineGap + font2.getHeight();
		areaHeight = getHeight() - font2.getHeight();
		viewHeight = areaHeight - font2.getHeight();
		// The edit buffer is built only on the first paint, so later repaints keep the entered
		// text. Index 0 holds '\t', each '\r' ends one input line and '\f' ends the buffer. That
		// gives 3 lines (minX, maxX, f(x)), or 5 when useAltLabels adds minY and maxY.
		if(!initialized)
		{
			lineY = 0;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\r';
			AppConstants.charBufA[2] = '\r';
			lineY = 2;
			if(useAltLabels)
			{
				AppConstants.charBufA[3] = '\r';
				AppConstants.charBufA[4] = '\r';
				lineY = 4;
			}
			// Pre-increment puts '\f' at index 3 or 5. lineY then equals the line count, which the
			// loop below uses to reset rowX and cols for each line.
			AppConstants.charBufA[++lineY] = '\f';
			AppConstants.itemCount = AppConstants.cursorX;
			AppConstants.yPos = AppConstants.selectedIndex;
			AppConstants.alphaIndex = 0;
			for(pos = 0; pos < lineY; pos++)
			{
				rowX[pos] = AppConstants.cursorX;
				cols[pos] = 0;
			}

			lineIndex = 0;
		}
		headerHeight = 0;
		footerHeight = 0;
		margin = 0;
		pageHeightLimit = 0;
		// minOffset and focusIndex are equal here, so the highlight routines redraw nothing until
		// focus moves.
		minOffset = 1;
		focusIndex = 1;
		computeGridLayout(g);
		drawMenuGridSmall(g);
	}

	private void paintFunctionSolverScreen(Graphics g)
	{
		if(repaintNeeded) {
			drawCursor(g);
		}
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(0, 1, 8));
			int i1 = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), i1);
			g.setColor(255, 255, 255);
			g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.selectedIndex = i1 + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			viewHeight = AppConstants.selectedIndex;
			g.drawString("f(x)=0", 3, viewHeight, Graphics.TOP | Graphics.LEFT);
			// The hint "f(x)=0, x1<x<x2, x=?" is drawn as one row. viewWidth advances past each
			// part, and then everything below is shifted down one font height.
			viewWidth = 3 + font2.stringWidth("f(x)=0, ");
			AppConstants.selectedIndex += font2.getHeight();
			g.drawString("x1<x<x2",viewWidth,viewHeight,Graphics.TOP | Graphics.LEFT);
			g.setColor(255);
			g.drawString("x=?",viewWidth + font2.stringWidth("x1<x<x2, "),viewHeight,Graphics.TOP | Graphics.LEFT);
			viewWidth = 3;
			viewHeight += font2.getHeight();
			// The labels "x1  =" and "x2  =" are padded to match "f(x)=", so all three fields
			// share this x.
			AppConstants.cursorX = 3 + font2.stringWidth("f(x)=");
			g.setColor(0);
			g.drawString("x1  =",3,AppConstants.selectedIndex,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("x2  =",3,AppConstants.selectedIndex + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + font2.getHeight() + lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("f(x)=",3,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap, getWidth(), font2.getHeight());
			gridTop = AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap + font2.getHeight();
			areaHeight = getHeight() - font2.getHeight();
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\r';
			AppConstants.charBufA[2] = '\r';
			AppConstants.charBufA[3] = '\f';
			AppConstants.itemCount = AppConstants.cursorX;
			AppConstants.yPos = AppConstants.selectedIndex;
			AppConstants.alphaIndex = 0;
			// The rows are reset for the three lines fixed in the buffer above. Unlike the plot
			// screen, this happens on every paint, so entered text is cleared.
			for(pos = 0; pos < 3; pos++)
			{
				rowX[pos] = AppConstants.cursorX;
				cols[pos] = 0;
			}

			lineIndex = 0;
			headerHeight = 0;
			footerHeight = 0;
			margin = 0;
			pageHeightLimit = 0;
			minOffset = 1;
			focusIndex = 1;
			computeGridLayout(g);
			drawMenuGridSmall(g);
		}
	}

	private void paintIntegralScreen(Graphics g)
	{
		if(repaintNeeded) {
			drawCursor(g);
		}
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(5395026);
		g.setFont(Font.getFont(0, 1, 8));
		int i1 = g.getFont().getHeight() + 2;
		g.fillRect(0, 0, getWidth(), i1);
		g.setColor(255, 255, 255);
		g.drawString("Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		AppConstants.selectedIndex = i1 + 4;
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 1;
		font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(0);
		// Centres the text vertically against the integral image. For example, image height 30 and
		// font height 14 give selectedIndex + 15 - 7.
		viewHeight = AppConstants.selectedIndex + TextInputMIDlet.integral.getHeight() / 2 - font2.getHeight() / 2;
		AppConstants.cursorX = 3 + font2.stringWidth("f(x)=");
		g.setColor(0);
		g.drawString("x1  =", 3, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(),font2.getHeight());
		g.setColor(0);
		g.drawString("x2  =",3,AppConstants.selectedIndex + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
		g.setColor(0);
		g.drawString("f(x)=",3,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.cursorX,AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap,getWidth(),font2.getHeight());
		gridTop = AppConstants.selectedIndex + 2 * font2.getHeight() + 2 * lineGap + font2.getHeight();
		areaHeight = getHeight() - font2.getHeight();
		AppConstants.charBufA[0] = '\t';
		AppConstants.charBufA[1] = '\r';
		AppConstants.charBufA[2] = '\r';
		AppConstants.charBufA[3] = '\f';
		AppConstants.itemCount = AppConstants.cursorX;
		AppConstants.yPos = AppConstants.selectedIndex;
		AppConstants.alphaIndex = 0;
		for(pos = 0; pos < 3; pos++)
		{
			rowX[pos] = AppConstants.cursorX;
			cols[pos] = 0;
		}

		lineIndex = 0;
		headerHeight = 0;
		footerHeight = 0;
		margin = 0;
		pageHeightLimit = 0;
		// This screen starts focus on cell 0, not 1.
		minOffset = 0;
		focusIndex = 0;
		computeGridLayout(g);
		drawMenuGridSmall(g);
	}

	private void paintCellGrid(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		headerHeight = 0;
		footerHeight = 0;
		margin = 0;
		pageHeightLimit = 0;
		minOffset = 1;
		focusIndex = 1;
		computeLargeGridLayout(g);
		drawMenuGridLarge(g);
	}

	private void paintSplashScreen(Graphics g)
	{
		g.setGrayScale(255);
		// The old selectedIndex is used for the fill before it is reset to the title bar height.
		// font2 must already be set, or the areaHeight line fails.
		g.fillRect(0, AppConstants.selectedIndex, getWidth(), headerHeight2);
		g.setColor(5395026);
		g.setFont(Font.getFont(0, 1, 8));
		int i1 = g.getFont().getHeight() + 2;
		g.fillRect(0, 0, getWidth(), i1);
		g.setColor(255, 255, 255);
		g.drawString("MobileMaths v1.5", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		AppConstants.selectedIndex = i1;
		gridTop = AppConstants.selectedIndex;
		areaHeight = getHeight() - font2.getHeight();
	}

	/**
	 * The soft-key strip is one font2 height tall, and font2 must be non-null. Anchor 20 is
	 * TOP|LEFT. Any exception, such as a missing image, ends drawing silently, and the Exit key is
	 * skipped if Menu fails.
	 */
	private void paintSoftKeys(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
		try
		{
			g.drawImage(TextInputMIDlet.Menu, 0, getHeight() - TextInputMIDlet.Menu.getHeight(), 20);
			g.drawImage(TextInputMIDlet.Exit, getWidth() - TextInputMIDlet.Exit.getWidth(), getHeight() - TextInputMIDlet.Exit.getHeight(), 20);
		}
		catch(Exception _ex) {
			return;
		}
	}

	private void paintLinearSystemScreen(Graphics g)
	{
		AppConstants.cursorX = 0;
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(0, 1, 8));
			int i1 = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), i1);
			g.setColor(255, 255, 255);
			g.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.selectedIndex = i1 + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			g.drawString("Numb. of Variables:", AppConstants.cursorX, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			AppConstants.yPos = AppConstants.selectedIndex;
			// Here the field starts right after the label, and cursorX is moved there as well. The
			// buffer holds a single line: '\t', then '\f'.
			AppConstants.itemCount = AppConstants.cursorX + font2.stringWidth("Numb. of Variables:");
			AppConstants.cursorX = AppConstants.itemCount;
			g.fillRect(AppConstants.itemCount, AppConstants.yPos, getWidth(), font2.getHeight());
			isTextCanvas = true;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\f';
			AppConstants.alphaIndex = 0;
		}
	}

	private void paintTitledScreen(Graphics g)
	{
		AppConstants.cursorX = 0;
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(0, 1, 8));
			int i1 = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), i1);
			g.setColor(255, 255, 255);
			g.drawString(header, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.selectedIndex = i1 + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],AppConstants.modeIndices[fontSizeIndex],AppConstants.shiftMasks[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			// Unlike paintLinearSystemScreen, cursorX stays 0 while the field starts after the
			// width of word.
			g.drawString(word, AppConstants.cursorX, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			AppConstants.yPos = AppConstants.selectedIndex;
			AppConstants.itemCount = AppConstants.cursorX + font2.stringWidth(word);
			g.fillRect(AppConstants.itemCount, AppConstants.yPos, getWidth(), font2.getHeight());
			isRendered = true;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\f';
			AppConstants.alphaIndex = 0;
		}
	}

}
