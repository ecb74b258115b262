package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws rows of text from AppConstants.charBufA. In this buffer '\r' separates rows
 * and '\f' ends the text, and backward scans also stop at '\t'. Every scan relies on these markers
 * being present, because no loop checks the array bounds.
 */
public final class Layout extends PageCanvas
        implements CommandListener, Runnable {
    public Display display;
    public boolean active2 = true;
    public boolean dirty4 = false;
    public static int bufferCount;
    public int currentIndex;
    public boolean dirty22 = false;
    public boolean locked = false;
    public Timer timer;
    public boolean gridShown = false;
    public boolean busy2 = false;
    public boolean editing2 = false;
    public int caretOffset;
    public boolean scanning = false;
    public int lineStart2;
    public Font font2;
    public int columnWidth;
    public static char spaceChar;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int fontFaceIndex;
    public boolean atLineBreak;
    /**
     * True while the caret line is on screen, since drawCursor erases it when this is set and
     * draws it when not.
     */
    private boolean repaintNeeded;
    public static int screenWidth;
    public static int screenHeight;
    public int headerHeight2;
    public int gridTop;
    public int areaHeight;
    public int cursorLineStart;

    private void drawButtonBar(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, getHeight() - this.font2.getHeight(), getWidth(), this.font2.getHeight());
        try {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so each image is placed by its top-left
            // corner.
            graphics.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(),
                    20);
            graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(),
                    getHeight() - TextInputMIDlet.Clear.getHeight(), 20);
        } catch (Exception exception) {
        }
    }

    private void advanceLine(Graphics graphics, Font font) {
        // Save the caret's column in this row in cols, so that returning to the row restores it.
        this.caretOffset = lineLengthAt(AppConstants.alphaIndex);
        this.columnWidth = super.rowX[super.lineIndex];
        super.cols[super.lineIndex] = this.caretOffset;
        // Erase the caret before moving. drawCursor toggles, so calling it only while the caret is
        // shown leaves it hidden.
        if (this.repaintNeeded)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.alphaIndex;
        // If the caret sits on a row break, step over it so the scan below finds the next break.
        // atLineBreak records the step so it can be undone.
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\r') {
            AppConstants.alphaIndex++;
            this.atLineBreak = true;
        }
        int i;
        for (i = AppConstants.alphaIndex; AppConstants.charBufA[i] != '\f' && AppConstants.charBufA[i] != '\r'; i++)
            ;
        // '\f' means there is no next row. The caret stays where it was, and a step over '\r' is
        // taken back.
        if (AppConstants.charBufA[i] == '\f') {
            if (this.atLineBreak)
                AppConstants.alphaIndex--;
            return;
        }
        this.atLineBreak = false;
        AppConstants.alphaIndex = i;
        AppConstants.alphaIndex++;
        this.lineStart2 = AppConstants.alphaIndex;
        // Move down one row pitch. For example, font height 14 plus lineGap 2 moves 16 pixels.
        AppConstants.pageIndex += font.getHeight() + super.lineGap;
        super.lineIndex++;
        this.columnWidth = super.rowX[super.lineIndex];
        // The caret index becomes the row's start offset plus the column saved for that row.
        AppConstants.alphaIndex = lineOffset(super.lineIndex) + super.cols[super.lineIndex];
        int j;
        // Below the bottom edge: scroll, then pull the caret back onto the last visible row.
        if (AppConstants.pageIndex > AppConstants.cursorY) {
            paintWrapped(graphics);
            AppConstants.pageIndex -= font.getHeight() + super.lineGap;
        }
        // Caret x is the row origin plus the widths of the characters from the caret back to the
        // separator. For example, origin 30 and three 6-pixel characters give 48.
        for (j = AppConstants.alphaIndex; AppConstants.charBufA[j] != '\r' && AppConstants.charBufA[j] != '\t'; j--)
            this.columnWidth += font.charWidth(AppConstants.charBufA[j]);

        AppConstants.itemCount = this.columnWidth;
    }

    private void highlightRow(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, AppConstants.selectedIndex, getWidth(), this.font2.getHeight());
        graphics.setColor(0xf0f000);
        // Marker box two spaces wide at the left edge of the row.
        graphics.fillRect(0, AppConstants.selectedIndex, 2 * this.font2.charWidth(' '), this.font2.getHeight());
        super.pos = 1;
        super.lineY = 0;
        // Only one row is drawn. lineY stays 0, and the loop starts at index 1 and ends at the
        // first '\r' or '\f'.
        for (super.penX = super.rowX[super.lineY]; AppConstants.charBufA[super.pos] != '\r'
                && AppConstants.charBufA[super.pos] != '\f'; super.pos++) {
            // 'x', '=', spaceChar and the character right after an 'x' get no box of their own. A
            // marker box goes before a following 'x', or after the last character of the row.
            if (AppConstants.charBufA[super.pos] == 'x' || AppConstants.charBufA[super.pos] == '='
                    || AppConstants.charBufA[super.pos] == spaceChar || AppConstants.charBufA[super.pos - 1] == 'x') {
                if (AppConstants.charBufA[super.pos + 1] == 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(super.penX - this.font2.charWidth(' '),
                            AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap),
                            2 * this.font2.charWidth(' '), this.font2.getHeight());
                } else if (AppConstants.charBufA[super.pos + 1] == '\r' || AppConstants.charBufA[super.pos + 1] == '\f') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(super.penX + this.font2.charWidth('='),
                            AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap),
                            2 * this.font2.charWidth(' '), this.font2.getHeight());
                }
            } else {
                // Every other character gets a yellow box exactly as wide as itself.
                graphics.setColor(0xf0f000);
                graphics.fillRect(super.penX,
                        AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap),
                        this.font2.charWidth(AppConstants.charBufA[super.pos]), this.font2.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                    AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap), 20);
            super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
        }

    }

    private void retreatLine(Graphics graphics, Font font) {
        this.caretOffset = lineLengthAt(AppConstants.alphaIndex);
        this.columnWidth = super.rowX[super.lineIndex];
        super.cols[super.lineIndex] = this.caretOffset;
        if (this.repaintNeeded)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.alphaIndex;
        int i;
        // Walk back to the row's separator. Finding '\t' means this is the first row and there is
        // none above.
        for (i = AppConstants.alphaIndex; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r'; i--)
            ;
        AppConstants.alphaIndex = i;
        int j;
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\t') {
            // On the first row the caret goes to the left edge. If the row is scrolled sideways,
            // its origin is reset and the row is redrawn.
            AppConstants.itemCount = AppConstants.cursorX;
            if (super.rowX[super.lineIndex] != AppConstants.cursorX) {
                super.rowX[super.lineIndex] = AppConstants.cursorX;
                super.wordStart = AppConstants.alphaIndex;
                super.lineTop = AppConstants.pageIndex;
                if (super.inverseMode)
                    highlightRow(graphics);
                else
                    drawLineFromStart(graphics);
            }
            return;
        }
        AppConstants.pageIndex -= font.getHeight() + super.lineGap;
        // Above the top of the text area: scroll, then clamp the caret to the top row.
        if (AppConstants.pageIndex < AppConstants.selectedIndex) {
            paintText(graphics);
            AppConstants.pageIndex = AppConstants.selectedIndex;
        }
        super.lineIndex--;
        this.columnWidth = super.rowX[super.lineIndex];
        AppConstants.alphaIndex = lineOffset(super.lineIndex) + super.cols[super.lineIndex];
        for (j = AppConstants.alphaIndex; AppConstants.charBufA[j] != '\r' && AppConstants.charBufA[j] != '\t'; j--)
            this.columnWidth += font.charWidth(AppConstants.charBufA[j]);

        AppConstants.itemCount = this.columnWidth;
    }

    /**
     * Moves the caret up one row like retreatLine. First it repaints the row being left, and when
     * no scroll is needed it also repaints the row above. Each is clipped to the area right of
     * cursorX.
     */
    private void redrawLine(Graphics graphics, Font font) {
        this.caretOffset = lineLengthAt(AppConstants.alphaIndex);
        this.columnWidth = super.rowX[super.lineIndex];
        super.cols[super.lineIndex] = this.caretOffset;
        if (this.repaintNeeded)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.alphaIndex;
        int i;
        for (i = AppConstants.alphaIndex; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r'; i--)
            ;
        AppConstants.alphaIndex = i;
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\t') {
            AppConstants.itemCount = AppConstants.cursorX;
            if (super.rowX[super.lineIndex] != AppConstants.cursorX) {
                super.rowX[super.lineIndex] = AppConstants.cursorX;
                super.wordStart = AppConstants.alphaIndex;
                super.lineTop = AppConstants.pageIndex;
                if (super.inverseMode)
                    highlightRow(graphics);
                else
                    drawLineFromStart(graphics);
            }
            return;
        }
        graphics.setColor(0xffffff);
        // The fill starts one pixel left of cursorX, so a caret drawn at itemCount - 1 on the left
        // edge is erased too.
        graphics.fillRect(AppConstants.cursorX - 1, AppConstants.pageIndex, getWidth(), font.getHeight());
        graphics.setColor(0);
        for (AppConstants.alphaIndex = this.cursorLineStart; (AppConstants.charBufA[AppConstants.alphaIndex] != '\t')
                & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r'); AppConstants.alphaIndex--)
            ;
        AppConstants.alphaIndex++;
        super.pos = super.rowX[super.lineIndex];
        // The clip keeps characters scrolled left of cursorX from drawing over the labels.
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\f')
                & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            graphics.drawChar(AppConstants.charBufA[AppConstants.alphaIndex], super.pos, AppConstants.pageIndex, 20);
            super.pos += font.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
            AppConstants.alphaIndex++;
        }
        AppConstants.pageIndex -= font.getHeight() + super.lineGap;
        if (AppConstants.pageIndex < AppConstants.selectedIndex) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            // The scroll path repaints from the original caret index, so alphaIndex is restored
            // before the call.
            AppConstants.alphaIndex = this.cursorLineStart;
            paintHighlightedUp(graphics);
            AppConstants.pageIndex = AppConstants.selectedIndex;
            super.lineIndex--;
            AppConstants.alphaIndex = lineOffset(super.lineIndex) + super.cols[super.lineIndex];
            this.columnWidth = super.rowX[super.lineIndex];
            for (int k = AppConstants.alphaIndex; AppConstants.charBufA[k] != '\r' && AppConstants.charBufA[k] != '\t'; k--)
                this.columnWidth += font.charWidth(AppConstants.charBufA[k]);

            AppConstants.itemCount = this.columnWidth;
            return;
        }
        super.lineIndex--;
        this.columnWidth = super.rowX[super.lineIndex];
        AppConstants.alphaIndex = lineOffset(super.lineIndex) + super.cols[super.lineIndex];
        for (int l = AppConstants.alphaIndex; AppConstants.charBufA[l] != '\r' && AppConstants.charBufA[l] != '\t'; l--)
            this.columnWidth += font.charWidth(AppConstants.charBufA[l]);

        AppConstants.itemCount = this.columnWidth;
        // lineY is used here as a buffer index, walking back to the start of the upper row.
        for (super.lineY = AppConstants.alphaIndex; (AppConstants.charBufA[super.lineY] != '\t')
                & (AppConstants.charBufA[super.lineY] != '\r'); super.lineY--)
            ;
        super.lineY++;
        super.pos = super.rowX[super.lineIndex];
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        graphics.setColor(0);
        while ((AppConstants.charBufA[super.lineY] != '\f') & (AppConstants.charBufA[super.lineY] != '\r')) {
            graphics.drawChar(AppConstants.charBufA[super.lineY], super.pos, AppConstants.pageIndex, 20);
            super.pos += font.charWidth(AppConstants.charBufA[super.lineY]);
            super.lineY++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Redraws the first row from index 1 at its origin, then parks the caret at index 0 with x at
     * the row origin.
     */
    private void drawLineFromStart(Graphics graphics) {
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), this.font2.getHeight());
        graphics.setColor(0);
        super.penX = super.rowX[super.lineIndex];
        super.charIdx = 1;
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), this.font2.getHeight());
        for (; AppConstants.charBufA[super.charIdx] != '\f' && AppConstants.charBufA[super.charIdx] != '\r'; super.charIdx++) {
            graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.pageIndex, 20);
            super.penX += this.font2.charWidth(AppConstants.charBufA[super.charIdx]);
        }

        AppConstants.itemCount = super.rowX[super.lineIndex];
        AppConstants.alphaIndex = 0;
    }

    /**
     * Timer.cancel is final. A cancelled Timer cannot take new tasks, so restarting needs a new
     * Timer.
     */
    public final void stop() {
        if (this.timer != null)
            this.timer.cancel();
        resetStateAndRepaint();
    }

    // Toggles the caret line between visible and erased unless an overlay state is active.
    private void drawCursor(Graphics graphics) {
        // While any of these states is set, the call does nothing and repaintNeeded keeps its
        // value.
        if (super.isBusy)
            return;
        if (super.hasError)
            return;
        if (super.overlayOpen)
            return;
        if (super.isEditing)
            return;
        if (super.popupOpen)
            return;
        if (super.promptOpen)
            return;
        if (super.dirty)
            return;
        if (this.repaintNeeded) {
            graphics.setColor(super.bgColor);
            // The caret is a vertical line one pixel left of itemCount, inset one pixel at the top
            // and two at the bottom. With font height 14 it spans y+1 to y+12.
            graphics.drawLine(AppConstants.itemCount - 1, AppConstants.pageIndex + 1, AppConstants.itemCount - 1,
                    AppConstants.pageIndex + this.font2.getHeight() - 2);
            this.repaintNeeded = !this.repaintNeeded;
        } else {
            graphics.setColor(0);
            graphics.drawLine(AppConstants.itemCount - 1, AppConstants.pageIndex + 1, AppConstants.itemCount - 1,
                    AppConstants.pageIndex + this.font2.getHeight() - 2);
            this.repaintNeeded = !this.repaintNeeded;
        }
    }

    // Counts the line separators up to the row that starts at pageRows.
    private void scanToRowStart() {
        this.scanning = true;
        // Starts at -1 so that the first separator counts as row 0.
        super.selectionStart = -1;
        int i = 0;
        while (this.scanning) {
            for (; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++)
                ;
            // '\f' reached: the count then covers every separator in the text.
            if ((AppConstants.charBufA[i] != '\t') && (AppConstants.charBufA[i] != '\r')) {
                this.scanning = false;
                continue;
            }
            i++;
            super.selectionStart++;
            // Matches whether pageRows points at the separator itself or at the character after
            // it.
            if ((super.pageRows == i) | (super.pageRows == i - 1))
                this.scanning = false;
        }
    }

    // Counts the line separators up to the row holding the cursor.
    private void scanToCursorLine() {
        this.scanning = true;
        super.selectionStart = -1;
        int i = 0;
        while (this.scanning) {
            for (; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++)
                ;
            if ((AppConstants.charBufA[i] != '\t') && (AppConstants.charBufA[i] != '\r')) {
                this.scanning = false;
                continue;
            }
            i++;
            super.selectionStart++;
            if ((AppConstants.alphaIndex == i) | (AppConstants.alphaIndex == i - 1))
                this.scanning = false;
        }
    }

    /**
     * Draws rows from pageRows downward until the next row would start below cursorY or the text
     * ends. Characters scrolled left of cursorX still advance the pen but are not drawn. Only the
     * first row's background is cleared first.
     */
    private void drawVisibleLines(Graphics graphics) {
        boolean flag = false;
        super.selectionStart = super.lineIndex - 1;
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppConstants.cursorX, AppConstants.selectedIndex, getWidth(), this.font2.getHeight());
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.bitShifts[this.fontStyleIndex], AppConstants.modeIndices[this.fontSizeIndex],
                AppConstants.shiftMasks[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.pageRows;
        // If the page starts on a '\r', the first break does not advance lineY, so the first row
        // still lands on screen row 0.
        if (AppConstants.charBufA[super.pos] == '\r')
            flag = true;
        super.lineY = 0;
label0:
        while (true) {
            // Each row starts at its own horizontal origin, and selectionStart is the index into
            // rowX.
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.cursorX)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap), 20);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    if (flag)
                        flag = false;
                    else
                        super.lineY++;
                    if (AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.cursorY)
                        this.scanning = false;
                    super.selectionStart++;
                    continue label0;
                }
            } while (true);
            break;
        }
    }

    /**
     * Same drawing as drawVisibleLines, but the starting row index comes from scanning to the
     * caret.
     */
    private void drawFromCursor(Graphics graphics) {
        boolean flag = false;
        scanToCursorLine();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.bitShifts[this.fontStyleIndex], AppConstants.modeIndices[this.fontSizeIndex],
                AppConstants.shiftMasks[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.pageRows;
        if (AppConstants.charBufA[super.pos] == '\r')
            flag = true;
        super.lineY = 0;
label0:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.cursorX)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap), 20);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    if (flag)
                        flag = false;
                    else
                        super.lineY++;
                    if (AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.cursorY)
                        this.scanning = false;
                    super.selectionStart++;
                    continue label0;
                }
            } while (true);
            break;
        }
    }

    private void initFontMetrics(Graphics graphics) {
        // Must match drawHeader: the bar is font height + 2, and text starts 4 pixels below it.
        // Font.getFont(0, 1, 8) is system face, bold style, small size.
        graphics.setFont(Font.getFont(0, 1, 8));
        super.lineTop = graphics.getFont().getHeight() + 2 + 4;
        AppConstants.selectedIndex = super.lineTop;
    }

    private void drawHeader(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(0, 1, 8));
        // Header bar height. For example, font height 12 gives a 14-pixel bar and a text top of
        // 18.
        int i = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), i);
        super.lineTop = i + 4;
        // White is left selected for any header text drawn next.
        graphics.setColor(0xffffff);
        AppConstants.selectedIndex = super.lineTop;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        // The same three table entries are used in every drawing routine, so font2 is always the
        // same font here.
        this.font2 = Font.getFont(AppConstants.bitShifts[this.fontStyleIndex], AppConstants.modeIndices[this.fontSizeIndex],
                AppConstants.shiftMasks[this.fontFaceIndex]);
        graphics.setFont(this.font2);
    }

    private void drawCancelButton(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, getHeight() - this.font2.getHeight(), getWidth(), this.font2.getHeight());
        // An exception while drawing the image is ignored, and the bar is left blank.
        try {
            graphics.drawImage(TextInputMIDlet.cancel, getWidth() - TextInputMIDlet.cancel.getWidth(),
                    getHeight() - TextInputMIDlet.cancel.getHeight(), 20);
        } catch (Exception exception) {
        }
    }

    private void drawRowLabels(Graphics graphics) {
        // Labels rows "a0= ", "a1= " and so on up to lineTotal inclusive. It stops at the first
        // row whose top reaches cursorY.
        for (super.pos = 0; super.pos <= super.lineTotal; super.pos++) {
            if (AppConstants.selectedIndex + super.pos * (this.font2.getHeight() + super.lineGap) >= AppConstants.cursorY)
                return;
            graphics.setColor(0);
            graphics.drawString((new StringBuffer()).append("a").append(Integer.toString(super.pos)).append("= ").toString(),
                    0, AppConstants.selectedIndex + super.pos * (this.font2.getHeight() + super.lineGap), 20);
            graphics.setColor(super.bgColor);
            // Clears the value area right of cursorX on each labelled row.
            graphics.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + super.pos * (this.font2.getHeight() + super.lineGap),
                    getWidth(), this.font2.getHeight());
        }

    }

    private void drawPolynomial(Graphics graphics) {
        // Writes the whole equation on one row without wrapping. For lineTotal 2 it draws
        // "a0x^2+a1x+a2=0", and for lineTotal 0 only "a0=0".
        super.charIdx = super.lineTotal;
        super.penX = 0;
        super.lineTop = AppConstants.selectedIndex;
        graphics.setColor(0);
        while (super.charIdx > 0) {
            super.pos = super.lineTotal - super.charIdx;
            String s = (new StringBuffer()).append("a").append(Integer.toString(super.pos)).toString();
            graphics.drawString(s, super.penX, super.lineTop, 20);
            super.penX += this.font2.stringWidth(s);
            // Exponent 1 is written as plain "x+".
            s = super.charIdx != 1 ? (new StringBuffer()).append("x^").append(Integer.toString(super.charIdx)).append('+').toString() : "x+";
            graphics.drawString(s, super.penX, super.lineTop, 20);
            super.penX += this.font2.stringWidth(s);
            super.charIdx--;
        }
        String s1 = (new StringBuffer()).append("a").append(Integer.toString(super.lineTotal)).toString();
        graphics.drawString(s1, super.penX, super.lineTop, 20);
        super.penX += this.font2.stringWidth(s1);
        graphics.drawString("=0", super.penX, super.lineTop, 20);
    }

    private void drawLinesDown(Graphics graphics) {
        findStartRow();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.bitShifts[this.fontStyleIndex], AppConstants.modeIndices[this.fontSizeIndex],
                AppConstants.shiftMasks[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.pageRows;
        super.lineY = 0;
label0:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.cursorX)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap), 20);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    // Unlike drawVisibleLines, every break advances one screen row.
                    super.lineY++;
                    if (AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.cursorY)
                        this.scanning = false;
                    super.selectionStart++;
                    continue label0;
                }
            } while (true);
            break;
        }
    }

    private void drawLinesDownMarked(Graphics graphics) {
        findStartRow();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.bitShifts[this.fontStyleIndex], AppConstants.modeIndices[this.fontSizeIndex],
                AppConstants.shiftMasks[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.pageRows;
        super.lineY = 0;
label0:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.cursorX)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap), 20);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    super.lineY++;
                    if (AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.cursorY)
                        this.scanning = false;
                    else if (AppConstants.selectedIndex + (super.lineY + 1) * (this.font2.getHeight() + super.lineGap) > AppConstants.cursorY) {
                        // Clear the last row that only partly fits on screen.
                        graphics.setColor(super.bgColor);
                        graphics.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + super.lineY * (this.font2.getHeight() + super.lineGap),
                                getWidth(), this.font2.getHeight());
                    }
                    super.selectionStart++;
                    continue label0;
                }
            } while (true);
            break;
        }
    }

    private void drawAll(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        // Layout position and counters are reset so that computeLayout always starts from the
        // top-left corner.
        super.layoutX = 0;
        super.layoutY = 0;
        super.layoutRow = 0;
        super.layoutColumn = 0;
        super.layoutCount = super.initialLayoutCount;
        computeLayout(graphics);
        drawKeyGrid(graphics);
    }
}
