package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable
{
    public Thread worker;

    public boolean running = false;

    public boolean firstPaint = true;

    public boolean redrawAll = false;

    public int graphWidth;

    public double stepSize;

    public boolean surfaceMode = false;

    public boolean plotDone = false;

    public boolean inputMode = false;

    /**
     * One stored result per plotted step, filled by stepAndRecord.
     */
    public double[] xValues;

    public int pointCount;

    public boolean solving = false;

    public boolean dirty3;

    public boolean hasDecimal;

    public boolean scanning = false;

    public double lastResult;

    public int stepIndex;

    public int progressPercent;

    public int bodyStart;

    public Font font2;

    public String resultText;

    public int currentDegree;

    public int length;

    public static boolean hasError2;

    public boolean dirty22;

    public int scrollRow;

    public static char spaceChar;

    public int fontStyleIndex;

    public int fontSizeIndex;

    public int fontFaceIndex;

    public static char[] exprBuffer;

    private boolean angleShown;

    public int cursorRow;

    public int cursorColumn;

    public int columnOffset;

private void paintFullBody(Graphics g)
{
    // Clip, layout offsets and currentTop are reset so drawFrame starts from a known full-screen
    // state.
    g.setClip(0, 0, getWidth(), getHeight());
    headerHeight = 0;
    footerHeight = 0;
    margin = 0;
    pageHeightLimit = 0;
    currentTop = initialTop;
    drawFrame(g);
    drawPageBody(g);
}

private void paintFullList(Graphics g)
{
    g.setClip(0, 0, getWidth(), getHeight());
    headerHeight = 0;
    footerHeight = 0;
    margin = 0;
    pageHeightLimit = 0;
    currentTop = initialTop;
    drawFrame(g);
    drawPageList(g);
}

/**
 * Counts separators ('\t' or '\r') into selectionStart, starting from -1. It stops when the index
 * just past a separator equals pageRows or pageRows + 1, or at '\f'. For "ab\rcd\f" with pageRows
 * 3 it stops at the first '\r' with selectionStart 0. charBufA must contain '\f' or the scan runs
 * off the array.
 */
private void advanceLine()
{
    scanning = true;
    selectionStart = -1;
    int scanPos = 0;
    while (scanning)
    {
        // scan to end of current line
        while (AppConstants.charBufA[scanPos] != '\t'
            && AppConstants.charBufA[scanPos] != '\r'
            && AppConstants.charBufA[scanPos] != '\f') scanPos++;
        // Keeps scanning unless this separator ends at pageRows or one before it.
        if (AppConstants.charBufA[scanPos] == '\t'
            || AppConstants.charBufA[scanPos] == '\r') { scanPos++; selectionStart++; if (pageRows != scanPos && pageRows != scanPos - 1) continue; scanning = false; }
        else scanning = false;
    }
}

private void paintScreen(Graphics g)
{
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (!surfaceMode)
    {
        drawHeader(g);
    }
    if (!isEnd)
    {
        if (inverseMode)
        {
            initFontMetrics(g);
            // Face 0, style 1, size 8 are the MIDP system, bold and small values used for titles.
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0x00FFFFFF);
            g.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
            fontStyleIndex = 0;
            fontSizeIndex = 1;
            fontFaceIndex = 1;
            font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
            g.setFont(font2);
            AppConstants.cursorX = 10;
            // Copies charBufB into charBufA up to the '\f' terminator. The '\f' is copied by the
            // next line because the loop stops before it. charBufB must contain '\f', and charBufA
            // must be at least as long.
            for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
            AppConstants.charBufA[pos] = '\f';
            paintExpressionLines(g);
        }
        else if (inSolverMode)
        {
            if (isFocused || hasSelection)
            {
                // In surfaceMode no header is drawn, and the fields start at the top of the
                // screen.
                if (surfaceMode)
                {
                    AppConstants.selectedIndex = 0;
                }
                else
                {
                    initFontMetrics(g);
                }
                g.setFont(Font.getFont(0, 1, 8));
                g.setColor(0x00FFFFFF); // white title text
                if (hasSelection)
                {
                    g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    g.drawString("Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                }
                fontStyleIndex = 0;
                fontSizeIndex = 1;
                fontFaceIndex = 1;
                font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
                g.setFont(font2);
                if (hasSelection)
                {
                    // Fields start after the widest label, "maxX= ", so every input box lines up.
                    AppConstants.cursorX = font2.stringWidth("maxX= ");
                    g.setColor(0x0000);
                    g.drawString("minX=", 3, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("maxX=", 3, AppConstants.selectedIndex + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                    if (surfaceMode)
                    {
                        g.setColor(0x0000);
                        g.drawString("minY=", 3, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                        g.setColor(0x0000);
                        g.drawString("maxY=", 3, AppConstants.selectedIndex + (3 * font2.getHeight()) + (3 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (3 * font2.getHeight()) + (3 * lineGap), getWidth(), font2.getHeight());
                        g.setColor(0x0000);
                        g.drawString("f(x,y)=", 3, AppConstants.selectedIndex + (4 * font2.getHeight()) + (4 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (4 * font2.getHeight()) + (4 * lineGap), getWidth(), font2.getHeight());
                    }
                    else
                    {
                        g.setColor(0x0000);
                        g.drawString("f(x)=", 3, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                    }
                }
                else
                {
                    // Labels are drawn at x 3, so fields start 3 px after "f(x)=".
                    AppConstants.cursorX = font2.stringWidth("f(x)=") + 3;
                    g.setColor(0x0000);
                    g.drawString("x1  =", 3, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("x2  =", 3, AppConstants.selectedIndex + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("f(x)=", 3, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                }
                drawInputLines(g);
                if (!surfaceMode)
                {
                    for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                    AppConstants.charBufA[pos] = '\f';
                }
                drawLinesDown(g);
            }
            else if (isFinished)
            {
                initFontMetrics(g);
                g.setFont(Font.getFont(0, 1, 8));
                g.setColor(0x00FFFFFF); // white title text
                g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                fontStyleIndex = 0;
                fontSizeIndex = 1;
                fontFaceIndex = 1;
                font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
                g.setFont(font2);
                AppConstants.cursorX = font2.stringWidth("f(x)=") + 3;
                g.setColor(0x0000);
                // viewHeight keeps the hint row's y. The fields then start one font height lower,
                // without lineGap.
                viewHeight = AppConstants.selectedIndex;
                g.drawString("f(x)=0", 3, viewHeight, Graphics.TOP | Graphics.LEFT);
                viewWidth = 3 + font2.stringWidth("f(x)=0, ");
                g.drawString("x1<x<x2", viewWidth, viewHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x00FF); // blue
                g.drawString("x=?", viewWidth + font2.stringWidth("x1<x<x2, "), viewHeight, Graphics.TOP | Graphics.LEFT);
                AppConstants.selectedIndex += font2.getHeight();
                g.setColor(0x0000);
                g.drawString("x1  =", 3, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(), font2.getHeight());
                g.setColor(0x0000);
                g.drawString("x2  =", 3, AppConstants.selectedIndex + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                g.setColor(0x0000);
                g.drawString("f(x)=", 3, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                drawInputLines(g);
                for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                AppConstants.charBufA[pos] = '\f';
                drawLinesDown(g);
            }
        }
    }
    else
    {
        initFontMetrics(g);
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(0x00FFFFFF); // white title text
        g.drawString("Equation Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
        g.setFont(font2);
        drawPolynomial(g);
        // Moves below the polynomial line before the coefficient rows are labelled.
        AppConstants.selectedIndex += font2.getHeight() + lineGap;
        AppConstants.cursorX = font2.stringWidth("a1= ");
        drawRowLabels(g);
        for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
        AppConstants.charBufA[pos] = '\f';
        drawLinesDown(g);
    }
    drawBottomButtons(g);
}

/**
 * Draws rows of charBufA from index pageRows onward, one screen row per buffer row. The scan below
 * counts separators ('\t' or '\r') up to pageRows, so pageRows should sit just after a separator.
 * The count, starting at -1, picks the entry of rowX that gives the first row's x.
 */
private void paintExpressionLines(Graphics g)
{
    scanning = true;
    pos = pageRows;
    int line = -1;
    int scanPos = 0;
    // count the rows in front of the cursor position
    while (scanning)
    {
        while (AppConstants.charBufA[scanPos] != '\t'
            && AppConstants.charBufA[scanPos] != '\r'
            && AppConstants.charBufA[scanPos] != '\f') scanPos++;
        if (AppConstants.charBufA[scanPos] == '\t'
            || AppConstants.charBufA[scanPos] == '\r') { scanPos++; line++; if (scanPos == pageRows) scanning = false; }
        else scanning = false;
    }
    scanning = true;
    penX = rowX[line];
    lineY = 0;
    rows:
    while (true)
    {
        g.setColor(0xF0F000);
        g.fillRect(0, AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
        // Inside a row only '\r' and '\f' end it; a '\t' here is drawn like any other character.
        // Reading charBufA[pos - 1] needs pos to be at least 1.
        while (scanning)
        {
            while (AppConstants.charBufA[pos] != '\r'
            && AppConstants.charBufA[pos] != '\f')
            {
                // 'x', '=', spaceChar and the character after an 'x' get no per-character yellow
                // fill. A two-space-wide block is painted left of the pen before a following 'x',
                // or just right of the pen at the row end.
                if ((AppConstants.charBufA[pos] == 'x'
                    || AppConstants.charBufA[pos] == '='
                    || AppConstants.charBufA[pos] == spaceChar
                    || AppConstants.charBufA[pos - 1] == 'x'))
                {
                    if (AppConstants.charBufA[pos + 1] == 'x')
                    {
                        g.setColor(0xF0F000);
                        g.fillRect(penX - font2.charWidth(' '), AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
                    }
                    else if (AppConstants.charBufA[pos + 1] == '\r' || AppConstants.charBufA[pos + 1] == '\f')
                    {
                        g.setColor(0xF0F000);
                        g.fillRect(penX + font2.charWidth('='), AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
                    }
                }
                else
                {
                    g.setColor(0xF0F000);
                    g.fillRect(penX, AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), font2.charWidth(AppConstants.charBufA[pos]), font2.getHeight());
                }
                g.setColor(0x0000);
                g.drawChar(AppConstants.charBufA[pos], penX, AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
                penX += font2.charWidth(AppConstants.charBufA[pos]);
                pos++;
            }
            g.setColor(0xF0F000);
            g.fillRect(0, AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
            if (AppConstants.charBufA[pos] == '\f')
            {
                scanning = false;
                continue;
            }
            pos++;
            lineY++;
            line++;
            // stop once the next row would reach the bottom bar
            if (AppConstants.selectedIndex + lineY * (font2.getHeight() + lineGap) <= getHeight() - (2 * font2.getHeight()))
            {
                penX = rowX[line];
                // Restarts the outer loop so the next row's left margin is filled before its
                // characters.
                continue rows;
            }
            scanning = false;
        }
        return;
    }
}

private void drawInputLines(Graphics g)
{
    headerHeight = 0;
    footerHeight = 0;
    margin = 0;
    pageHeightLimit = 0;
    recomputeLayout(g);
    drawMenuGridSmall(g);
}

private void paintCenteredMessage(Graphics g)
{
    // draw highlighted box
    g.setColor(0xF0F000);
    g.fillRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
    g.setColor(0x00FF); // blue border
    g.drawRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
    // draw message inside
    g.setColor(0x0000);
    // Centres the text in the middle third of the screen. For height 300 and font 15, the box
    // starts at 100 and the text top is 100 + (100 - 15) / 2 = 142. Text wider than the screen
    // gets a negative x and is clipped.
    lineTop = getHeight() / 3 + (getHeight() / 3 - font2.getHeight()) / 2;
    penX = (getWidth() - font2.stringWidth(PageCanvas.header)) / 2;
    g.drawString(PageCanvas.header, penX, lineTop, Graphics.TOP | Graphics.LEFT);
}

/**
 * Paints the row at cursorPage and then chooses where the cursor goes next. With hasDecimal, the
 * cursor goes back to bodyStart. Otherwise it is put back to its value from before paintAt, so any
 * change paintAt made to cursorPage is dropped.
 */
private void paintAndRestore(Graphics g)
{
    // paintAt and restore cursor
    currentDegree = cursorPage;
    int nextLine = cursorPage;
    paintAt(g, currentDegree);
    if (hasDecimal)
    {
        cursorPage = bodyStart;
        hasDecimal = false;
        currentDegree = cursorPage;
        // A non-empty row at bodyStart sets boolWake2, so the next advanceSolver call paints that
        // row again instead of moving on.
        if (AppConstants.charBufA[cursorPage] != '\r') boolWake2 = true;
    }
    else
    {
        cursorPage = nextLine;
    }
    // hasError2 is static and is not cleared here, so every later call also sets pendingRedraw,
    // which ends run.
    if (hasError2)
    {
        dirty3 = false;
        pendingRedraw = true;
    }
}

/**
 * Calls repaint with no pause until pendingRedraw or wrapEnabled is set. stepAndRecord and
 * advanceSolver set those flags. worker is cleared on exit.
 */
public final void run()
{
    // Keep repainting until the work is done or stopped.
    while (!pendingRedraw && !wrapEnabled)
        repaint();
    worker = null;
}

private void paintResultHeader(Graphics g)
{
    g.setColor(0x525252);
    g.setFont(Font.getFont(0, 1, 8));
    // The title bar is two pixels taller than the small bold font. Content starts 4 px below it,
    // which gives 19 for a 13 px font.
    int barHeight = g.getFont().getHeight() + 2;
    g.fillRect(0, 0, getWidth(), barHeight);
    lineTop = barHeight + 4;
    AppConstants.selectedIndex = lineTop;
    g.setColor(0x00FFFFFF); // white title text
    g.setColor(0x00FFFFFF);
    g.drawString("Result", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
}

private void paintBackButton(Graphics g)
{
    g.setColor(0x00FFFFFF);
    g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
    // If the image cannot be drawn, the bottom bar stays plain white.
    try
    {
        g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight()
                - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        return;
    }
    catch (Exception e)
    {
        return;
    }
}

private void paintResultScreen(Graphics g)
{
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    paintResultHeader(g);
    paintBackButton(g);
}

private void paintPleaseWait(Graphics g)
{
    //Show please wait screen
    g.setGrayScale(255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xD3DCFF);
    g.fillRect(0, 0, getWidth(), AppConstants.selectedIndex - 2);
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    fontFaceIndex = 1;
    font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
    g.setFont(font2);
    g.setColor(0x00FFFFFF);
    g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
    try
    {
        g.drawImage(TextInputMIDlet.cancel, getWidth() - TextInputMIDlet.cancel.getWidth(), getHeight()
                - TextInputMIDlet.cancel.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    catch (Exception e)
    {
    }
    g.setColor(255);
    g.drawString("   Please wait...", 0, getHeight() / 2 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
    g.setColor(0x525252);
    g.setFont(Font.getFont(0, 1, 8));
    int barHeight = g.getFont().getHeight() + 2;
    g.fillRect(0, 0, getWidth(), barHeight);
    g.setColor(0x00FFFFFF);
    g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    // Leaves font2 at face index 2, unlike the index 1 used by the other screens.
    fontFaceIndex = 2;
    font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
    g.setFont(font2);
}

private void paintProgressBar(Graphics g)
{
    // Integer percent; graphWidth must not be zero. stepIndex never exceeds graphWidth here, so
    // the value stays between 0 and 100. For example, 50 of 200 gives 25, and with width 240 the
    // fill is 25 * 202 / 100 = 50 px.
    progressPercent = (stepIndex * 100) / graphWidth;
    int barY = getHeight() / 2;
    // Draw progressbar
    g.setColor(0x00FFFFFF);
    g.fillRect(16, barY - 3, getWidth(), 25);
    g.setColor(0x00FF); // blue
    // The outline starts at x 18 and leaves a 20 px right margin. The fill sits one pixel inside
    // it.
    g.drawRect(18, barY - 1, getWidth() - 38, 20);
    g.setColor(0xD3DCFF); // light blue
    g.fillRect(19, barY, (progressPercent * (getWidth() - 38)) / 100, 19);
}

/**
 * Evaluates the formula at x = lastResult + stepSize * stepIndex. For example, -2 + 0.5 * 3 gives
 * "-0.5". The text is written into exprBuffer ending in '\r', so exprBuffer must hold length + 1
 * chars.
 */
private void stepAndRecord(Graphics g)
{
    // Step calculation
    resultText = Double.toString(lastResult + stepSize * stepIndex);
    length = resultText.length();
    resultText.getChars(0, length, exprBuffer, 0);
    exprBuffer[length] = '\r';
    buildFormulaText();
    evaluateFormula(g);
    // stepIndex runs from 0 to graphWidth, which is graphWidth + 1 evaluations. Only the first
    // graphWidth results are stored, so xValues needs graphWidth slots.
    if (stepIndex < graphWidth)
    {
        xValues[stepIndex] = scale;
    }
    if (!isFinished)
    {
        paintProgressBar(g);
    }
    stepIndex++;
    // The run ends after the evaluation at stepIndex == graphWidth.
    if (stepIndex > graphWidth)
    {
        pendingRedraw = true;
        dirty22 = false;
        drawEnabled = true;
    }
    // wrapEnabled cancels the run, and it wins even when the last step just finished.
    if (wrapEnabled)
    {
        dirty22 = false;
        isPaused = true;
    }
}

/**
 * boolWake2 comes first and repaints the current row. Otherwise the cursor moves past the row's
 * end. A '\r' means another row follows, while '\f' means none remain and pendingRedraw is set.
 */
private void advanceSolver(Graphics g)
{
    if (!(pendingRedraw) && !(wrapEnabled))
    {
        if (boolWake2)
        {
            boolWake2 = false;
            paintAndRestore(g);
            return;
        }
        else
        {
            //find the end of the current line
            for (; AppConstants.charBufA[cursorPage] != '\f' && AppConstants.charBufA[cursorPage] != '\r';
                    cursorPage++)
            ;
            //go to next line
            if (AppConstants.charBufA[cursorPage] == '\r')
            {
                cursorPage++;
                paintAndRestore(g);
                return;
            }
            //if no next - say pendingRedraw
            pendingRedraw = true;
            dirty22 = false;
            isSelecting = true;
        }
    }
    else
    {
        dirty22 = false;
        if (wrapEnabled)
        {
            isSelecting = false;
            worker = null;
        }
        else
        {
            isSelecting = true;
        }
    }
}

private void runSolverStep(Graphics g)
{
    advanceSolver(g);
    // wrapEnabled is checked again after the step, so the cancel cleanup runs whichever branch
    // advanceSolver took.
    if (wrapEnabled)
    {
        dirty22 = false;
        worker = null;
        isSelecting = false;
    }
}

private void paintAngleMode(Graphics g)
{
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    fontFaceIndex = 1;
    font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
    g.setFont(font2);
    // The Deg/Rad label is centred in the bottom bar on a yellow background.
    String text = (degreeMode) ? "Deg" : "Rad";
    g.setColor(0xF0F000);
    g.fillRect(getWidth() / 2 - font2.stringWidth(text) / 2, getHeight() - font2.getHeight(), font2.stringWidth(text),
        font2.getHeight());
    g.setColor(0x0000);
    g.drawString(text, getWidth() / 2 - font2.stringWidth(text) / 2, getHeight() - font2.getHeight(),
        Graphics.TOP | Graphics.LEFT);
}

}
