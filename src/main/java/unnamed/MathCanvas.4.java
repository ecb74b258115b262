package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas class — handles drawing and fitting.
 */
public final class MathCanvas extends Canvas {

    public TextInputMIDlet midlet;
    public Timer cursorTimer;
    public Timer blinkTimer;
    public boolean paused = false;
    public boolean inPieChart = false;
    public boolean keepEntry = false;
    public int valueCount;
    public boolean hasPieContent = false;
    public double resultValue;
    private boolean cursorOn = false;
    public boolean firstPaint = true;
    public int writeIndex;
    public int tailIndex;
    public int srcIndex;
    public int charIndex;
    public int savedIndex;
    public int lineStart;
    public int insertPos;
    public int drawX;
    public int drawY;
    public int nextX;
    public Font font;
    public int lineScrollStep;
    public int savedX;
    public int savedY;
    public char mappedKey;
    public int keyCharIndex;
    public int entryStart;
    public int digitResult;
    public int scrollOffset = 0;
    public int entryEnd;
    public boolean fullRedraw = false;
    public int currentKey;
    public int lineIndex;
    public String textBuffer;
    public int cursorPixelX;
    public int cursorPixelY;
    public int fontFaceIdx = 0;
    public int fontStyleIdx = 1;
    public int fontSizeIdx = 1;
    public int rowCount;
    public int colCount;
    public int activeRow;
    public int leftMargin = 2;
    public int headerY;
    public int areaWidth = Layout.screenWidth;
    public boolean charCommitted = false;
    public boolean wasPasted = false;
    public int activeCol;
    public boolean renderPending = false;
    public boolean canGoBack = false;
    public boolean forceRedraw = false;
    public boolean entryBlocked = false;
    public boolean allSelected = false;
    public int menuIndex;
    public int menuCount;
    public char separatorChar = ' ';
    public String promptText;
    public boolean fieldFull = false;
    public boolean curveFitMode = false;
    public boolean inCurveEntry = false;
    public boolean locked = false;
    public int selectionLeft;
    public int entryCol;
    public int selectionRight;
    public int scrollLimit;
    public int entryRow;
    public double zoomFactor;
    public boolean calcing = false;
    public boolean tableLoading = false;
    /**
     * Horizontal start of each line in pixels, indexed by lineIndex. It is reduced by
     * lineScrollStep when typing runs past the right edge and increased when deleting runs past
     * the left margin.
     */
    public int[] lineOffsets = new int[200];
    public boolean fitReady = false;
    public boolean equationMode = false;
    public boolean inCurveEditor = false;
    /**
     * The equation-mode highlight fills use this same value as a literal.
     */
    public int backgroundColor = 15790080;
    public boolean scrolledUp = false;
    public int keyRepeatCount = 0;
    public int selectionRow;

    // Parses the text of every cell (up to the '\f' terminator) into the value list; empty cells become NaN.
    private void parseData() {
        valueCount = 0;
        for (int i = 0; i < 498; i++) {
            int m = 1;
            textBuffer = "";
            // Starts at character 1, so the first character of every label is never read. Each
            // label must contain a '\f', or charAt throws StringIndexOutOfBoundsException.
            for (; AppConstants.labelList[i].charAt(m) != '\f'; m++) {
                textBuffer = textBuffer + AppConstants.labelList[i].charAt(m);
            }
            if (textBuffer.equals("")) {
                AppConstants.valueList[i] = Double.NaN;
            } else {
                valueCount++;
                // Non-numeric text makes Double.parseDouble throw NumberFormatException, which
                // this method does not catch.
                AppConstants.valueList[i] = Double.parseDouble(textBuffer);
            }
        }
    }

    private void computeFit(Graphics graphics, int type) {
        parseData();

        // With fewer than two values no series is drawn, only the grid, and fitReady stays false.
        if (valueCount < 2) {
            drawGrid(graphics);
            return;
        }

        double[] list = new double[valueCount];

        // Set before drawing, so keyPressed then accepts only -7 until the fit view is left.
        fitReady = true;

        srcIndex = 0;
        // Compacts the non-NaN cells, in order, into a list sized by valueCount.
        for (int i = 0; i < 498; i++) {
            if (!Double.isNaN(AppConstants.valueList[i])) {
                list[srcIndex] = AppConstants.valueList[i];
                srcIndex++;
            }
        }

        StatsMath.drawSeries(graphics, type, list);
    }

    private void drawTableScreen(Graphics graphics) {
        canGoBack = true;
        allSelected = false;
        curveFitMode = false;
        inCurveEditor = false;
        scrolledUp = false;
        textBuffer = "Periodic Table";
        drawTitleBar(graphics);
        // Outside debug mode the saved state is restored. In debug mode the prompt and current
        // line are drawn directly instead.
        if (!Layout.debugMode) {
            restoreState();
        }

        drawCursor2(graphics);

        if (Layout.debugMode) {
            graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, getWidth(), font.getHeight());

            graphics.setColor(0x000000);
            graphics.drawString(promptText, 0, 0, 20);

            graphics.setColor(backgroundColor);
            graphics.fillRect(font.stringWidth(promptText), 0, getWidth(), font.getHeight());
            graphics.setColor(0x000000);

            charIndex = 1;
            drawX = lineOffsets[lineIndex];
            graphics.setClip(leftMargin, cursorPixelY, getWidth(), font.getHeight());
            while (AppConstants.charBufA[charIndex] != '\f' && AppConstants.charBufA[charIndex] != '\r') {
                graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, 20);
                drawX += font.charWidth(AppConstants.charBufA[charIndex]);
                charIndex++;
            }
            tableLoading = false;
        }

        drawButtons(graphics);
        // Cleared last, because drawCurrentEntry ignores input while this flag is set.
        renderPending = false;
    }

    // Removes the character before the cursor and redraws the line.
    private void drawCharAtCursor(Graphics graphics) {
        // '\t' and '\r' act as line delimiters for the backward scans, so they are never deleted.
        // In equation mode '=' and the separator are kept as well.
        if (AppConstants.charBufA[AppConstants.cursorIndex] == '\t') {
            return;
        }
        if (AppConstants.charBufA[AppConstants.cursorIndex] == '\r') {
            return;
        }
        if (equationMode && (AppConstants.charBufA[AppConstants.cursorIndex] == separatorChar
                || AppConstants.charBufA[AppConstants.cursorIndex] == '=')) {
            return;
        }

        if (cursorOn) {
            drawCursor(graphics);
        }
        clearBuffer();
        drawX = cursorPixelX - font.charWidth(AppConstants.charBufA[AppConstants.cursorIndex]);
        // If the shifted cursor would fall left of the margin, the line is scrolled right and
        // redrawn in full instead of being shifted in place.
        if (drawX < leftMargin) {
            wrapAndScroll(graphics);
            return;
        }
        wrapLine(graphics);
    }

    private void wrapLine(Graphics graphics) {
        if (AppConstants.charBufA[AppConstants.cursorIndex] != '\r') {
            cursorPixelX -= font.charWidth(AppConstants.charBufA[AppConstants.cursorIndex]);
        }
        AppConstants.cursorIndex--;

        insertPos = AppConstants.cursorIndex + 1;
        savedX = cursorPixelX;
        savedY = cursorPixelY;

        clearLine(graphics);

        // Copy the text after the removed character into the scratch buffer.
        srcIndex = insertPos + 1;
        charIndex = 0;
        drawX = savedX;
        while (AppConstants.charBufA[srcIndex] != '\f') {
            AppConstants.charBufC[charIndex] = AppConstants.charBufA[srcIndex];
            charIndex++;
            srcIndex++;
        }
        AppConstants.charBufC[charIndex] = AppConstants.charBufA[srcIndex];

        drawX = savedX;

        // Write it back one position earlier.
        writeIndex = insertPos - 1;
        charIndex = 0;
        while (AppConstants.charBufC[charIndex] != '\f') {
            writeIndex++;
            AppConstants.charBufA[writeIndex] = AppConstants.charBufC[charIndex];
            charIndex++;
        }
        writeIndex++;

        AppConstants.charBufA[writeIndex] = '\f';
        drawTextFrom(graphics, insertPos);
    }

    private void drawHeader(Graphics graphics) {
        leftMargin = 0;

        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(5395026);
        // Small bold system font (face 0, style BOLD=1, size SMALL=8).
        graphics.setFont(Font.getFont(0, 1, 8));
        int headerHeight = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), headerHeight);

        graphics.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER, so the title is centered on the bar.
        graphics.drawString(textBuffer, getWidth() / 2, 1, 17);

        // Content starts 4 pixels below the title bar.
        headerY = headerHeight + 4;
    }

    private void clearLine(Graphics graphics) {
        drawX = savedX;
        charIndex = insertPos;

        if (equationMode) {
            graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(backgroundColor);
        }

        // Clears from savedX to the right edge of the cursor row, in white in equation mode.
        graphics.fillRect(drawX, cursorPixelY, getWidth(), font.getHeight());
    }

    private void drawTextFrom(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);

        drawY = savedY;
        drawX = savedX;
        charIndex = start;
        drawX = cursorPixelX;
        drawY = cursorPixelY;
        // Reads charBufA[start - 1], so start must be at least 1.
        if (equationMode && AppConstants.charBufA[charIndex] == '\r' && AppConstants.charBufA[charIndex - 1] == '=') {
            graphics.setColor(15790080);
            graphics.fillRect(drawX, drawY, 2 * font.charWidth(' '), font.getHeight());
        }
        // Draws only to the end of the current line. In equation mode, fills use the highlight
        // colour behind coefficient characters, while 'x', '=', the separator and the character
        // after 'x' stay on white.
        while (AppConstants.charBufA[charIndex] != '\f' && AppConstants.charBufA[charIndex] != '\r') {
            if (equationMode) {
                if (AppConstants.charBufA[charIndex] == '=') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX + font.charWidth(AppConstants.charBufA[charIndex]), drawY,
                            2 * font.charWidth(' '), font.getHeight());
                } else if (AppConstants.charBufA[charIndex] == 'x' && AppConstants.charBufA[charIndex - 1] == ' ') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX - 2 * font.charWidth(' '), drawY,
                            2 * font.charWidth(' '), font.getHeight());
                }
                if (AppConstants.charBufA[charIndex] != 'x' && AppConstants.charBufA[charIndex] != '='
                        && AppConstants.charBufA[charIndex] != separatorChar && AppConstants.charBufA[charIndex - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX, drawY, font.charWidth(AppConstants.charBufA[charIndex]), font.getHeight());
                }
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, drawY, 20);
            drawX += font.charWidth(AppConstants.charBufA[charIndex]);
            charIndex++;
        }
    }

    private void wrapAndScroll(Graphics graphics) {
        AppConstants.cursorIndex--;
        insertPos = AppConstants.cursorIndex + 1;
        savedX = cursorPixelX;
        savedY = cursorPixelY;
        srcIndex = insertPos + 1;
        charIndex = 0;
        drawX = savedX;
        while (AppConstants.charBufA[srcIndex] != '\f') {
            AppConstants.charBufC[charIndex] = AppConstants.charBufA[srcIndex];
            charIndex++;
            srcIndex++;
        }
        AppConstants.charBufC[charIndex] = AppConstants.charBufA[srcIndex];
        drawX = savedX;
        writeIndex = insertPos - 1;
        charIndex = 0;
        while (AppConstants.charBufC[charIndex] != '\f') {
            writeIndex++;
            AppConstants.charBufA[writeIndex] = AppConstants.charBufC[charIndex];
            charIndex++;
        }
        writeIndex++;

        AppConstants.charBufA[writeIndex] = '\f';
        savedIndex = AppConstants.cursorIndex;
        drawY = cursorPixelY;
        // Scrolls the line right by one step. prepareLine scrolls it left by the same step on
        // overflow.
        lineOffsets[lineIndex] += lineScrollStep;
        if (equationMode) {
            graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(backgroundColor);
        }
        graphics.fillRect(leftMargin, cursorPixelY, getWidth(), font.getHeight());

        drawX = lineOffsets[lineIndex];
        // Walk back to the start of the current line.
        charIndex = AppConstants.cursorIndex;
        // Needs a '\r' or '\t' somewhere before the cursor. Otherwise the index runs below zero
        // and throws.
        while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t') {
            charIndex--;
        }
        charIndex++;

        // Clipped to the cursor row so characters at a negative offset, or past the right edge, do
        // not spill onto other rows.
        graphics.setClip(leftMargin, cursorPixelY, getWidth(), font.getHeight());
        while (AppConstants.charBufA[charIndex] != '\f' && AppConstants.charBufA[charIndex] != '\r') {
            if (equationMode && AppConstants.charBufA[charIndex] != 'x' && AppConstants.charBufA[charIndex] != '='
                    && AppConstants.charBufA[charIndex] != separatorChar && AppConstants.charBufA[charIndex - 1] != 'x') {
                graphics.setColor(15790080);
                graphics.fillRect(drawX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]), font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, 20);
            // Recomputes the cursor X as the right edge of the character now at cursorIndex.
            if (charIndex == AppConstants.cursorIndex) {
                cursorPixelX = drawX;
                cursorPixelX += font.charWidth(AppConstants.charBufA[charIndex]);
            }
            drawX += font.charWidth(AppConstants.charBufA[charIndex]);
            charIndex++;
        }
    }

    public final synchronized void keyPressed(int key) {
        scrollOffset = 0;
        // Cancels the previous repeat timer so at most one runs. The next key press always stops a
        // repeat started below.
        if (cursorTimer != null) {
            cursorTimer.cancel();
        }
        currentKey = key;

        // While a calculation or fit is shown, every key except -7 is ignored. -7 leaves the
        // result view and needs a full redraw only if pie content exists.
        if (calcing || fitReady) {
            switch (currentKey) {
                case -7:
                    calcing = false;
                    fitReady = false;
                    tableLoading = false;
                    if (hasPieContent) {
                        fullRedraw = true;
                    }
                    this.repaint();
                    break;
                default:
                    break;
            }
            return;
        }

        switch (currentKey) {
            case -4:
                // Repaints every 100 ms until the next key press cancels the timer, so holding
                // this key keeps the screen updating.
                cursorTimer = new Timer();
                cursorTimer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
                fullRedraw = true;
                repaint();
                break;
            case -3:
                cursorTimer = new Timer();
                cursorTimer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
                fullRedraw = true;
                repaint();
                break;
            case -2:
                cursorTimer = new Timer();
                cursorTimer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
                fullRedraw = true;
                repaint();
                break;
            case -1:
                cursorTimer = new Timer();
                cursorTimer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
                fullRedraw = true;
                repaint();
                break;
            default:
                fullRedraw = true;
                repaint();
                break;
        }
    }

    private void handleDigitKey(Graphics graphics) {
        // Canvas number keys use codes 48..57, so this yields 0..9. For example, KEY_NUM5 (53)
        // gives 5. Any other code indexes keypadLabels out of range.
        digitResult = currentKey - 48;
        keyCharIndex = 0;
        mappedKey = AppConstants.keypadLabels[digitResult].charAt(keyCharIndex);
        if (cursorOn) {
            drawCursor(graphics);
        }
        // Set before drawing so the character is drawn committed rather than as an inverted
        // pending character.
        charCommitted = true;
        keyRepeatCount = 0;
        drawCurrentEntry(graphics);
    }

    private void clearBuffer() {
        charIndex = 0;
        // Fills with the character '0', not '\f', so the copy loops that scan charBufC end only at
        // the terminator they copied in. charBufC must hold at least 4000 chars.
        while (charIndex < 4000) {
            AppConstants.charBufC[charIndex] = '0';
            charIndex++;
        }
    }

    private void drawCurrentEntry(Graphics graphics) {
        if (inPieChart) {
            return;
        }
        if (tableLoading) {
            return;
        }
        if (renderPending) {
            return;
        }
        if (inCurveEntry) {
            if (forceRedraw && wasPasted && (keepEntry || !Layout.debugMode)) {
                return;
            }
            if (locked || fieldFull || entryBlocked) {
                return;
            }
            if (!inCurveEditor) {
                // The selection box is drawn once, until AppConstants.selectionDrawn is cleared
                // elsewhere.
                if (!AppConstants.selectionDrawn) {
                    graphics.setColor(13884671);
                    graphics.drawRect(selectionLeft, cursorPixelY, selectionRight - selectionLeft, font.getHeight());
                    cursorPixelX = AppConstants.lineStartOffsets[selectionRow] + selectionLeft;
                    AppConstants.selectionDrawn = true;
                }
                intCountEntry(graphics, entryRow, entryCol);
                return;
            }
        }

        // In the curve editor only an empty entry accepts input.
        if (inCurveEditor && !allSelected && !forceRedraw && !canGoBack) {
            int count = 0;
            tailIndex = 1;
            while (AppConstants.charBufA[tailIndex] != '\f') {
                count++;
                tailIndex++;
            }
            if (count > 0) {
                return;
            }
        }

        keyRepeatCount = 0;
        charCommitted = true;
        savedX = cursorPixelX;
        savedY = cursorPixelY;
        clearBuffer();
        tailIndex = AppConstants.cursorIndex;
        tailIndex++;
        insertPos = tailIndex;
        AppConstants.charBufC[0] = mappedKey;
        charIndex = 1;
        // Places the typed character at charBufC[0], then copies the tail and its '\f' after it.
        // copyLineToBuffer writes this back at insertPos, shifting the tail right by one. For
        // example, [?,'a','c','\f'] with cursorIndex 1 and key 'b' becomes [?,'a','b','c','\f'].
        while (AppConstants.charBufA[tailIndex] != '\f') {
            AppConstants.charBufC[charIndex] = AppConstants.charBufA[tailIndex];
            charIndex++;
            tailIndex++;
        }
        AppConstants.charBufC[charIndex] = AppConstants.charBufA[tailIndex];
        copyLineToBuffer(graphics);
    }

    private void copyLineToBuffer(Graphics graphics) {
        drawX = savedX;
        writeIndex = insertPos;
        AppConstants.charBufC[0] = mappedKey;
        charIndex = 0;
        // A newline key is written ahead of the tail, and the cursor moves onto it. insertIndex
        // then points at the newline itself rather than at the first tail character.
        if (AppConstants.charBufC[0] == '\r') {
            AppConstants.cursorIndex++;
            drawX = 0;
            charIndex = 1;
            AppConstants.charBufA[writeIndex] = '\r';
            writeIndex++;
            AppConstants.insertIndex = insertPos;
        }
        while (AppConstants.charBufC[charIndex] != '\f') {
            if (AppConstants.charBufC[charIndex] == '\r') {
                AppConstants.charBufA[writeIndex] = '\r';
                drawX = 0;
            } else {
                AppConstants.charBufA[writeIndex] = AppConstants.charBufC[charIndex];
            }
            if (charIndex == 0) {
                AppConstants.insertIndex = writeIndex;
            }
            writeIndex++;
            charIndex++;
        }
        AppConstants.charBufA[writeIndex] = '\f';
        prepareLine(graphics);
    }

    private void prepareLine(Graphics graphics) {
        // Resets the font to fixed indices on every insertion, overriding any other font
        // selection.
        fontFaceIdx = 0;
        fontStyleIdx = 1;
        fontSizeIdx = 1;
        font = Font.getFont(AppConstants.bitShifts[fontFaceIdx], AppConstants.modeIndices[fontStyleIdx],
                AppConstants.shiftMasks[fontSizeIdx]);
        graphics.setFont(font);

        drawY = savedY;
        drawX = savedX;
        charIndex = AppConstants.insertIndex;
        savedIndex = charIndex;
        srcIndex = cursorPixelY;
        nextX = cursorPixelX + font.charWidth(AppConstants.charBufA[charIndex]);
        // If the new character would pass the right edge, the line is scrolled left one step and
        // redrawn from its start.
        if (nextX > getWidth()) {
            lineOffsets[lineIndex] -= lineScrollStep;
            if (equationMode) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(leftMargin, cursorPixelY, getWidth(), font.getHeight());
            } else {
                graphics.setColor(backgroundColor);
                graphics.fillRect(leftMargin, cursorPixelY, getWidth(), font.getHeight());
            }

            wrapOverflow(graphics);
            return;
        }
        drawRestOfLine(graphics);
    }

    private void wrapOverflow(Graphics graphics) {
        // Same backward walk as in wrapAndScroll. A '\r' or '\t' must precede insertIndex.
        while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t') {
            charIndex--;
        }
        charIndex++;
        drawX = lineOffsets[lineIndex];
        cursorPixelX = drawX;
        graphics.setClip(leftMargin, cursorPixelY, getWidth(), font.getHeight());
        while (AppConstants.charBufA[charIndex] != '\f' && AppConstants.charBufA[charIndex] != '\r') {
            if (equationMode) {
                if (AppConstants.charBufA[charIndex] != 'x' && AppConstants.charBufA[charIndex] != '='
                        && AppConstants.charBufA[charIndex] != separatorChar && AppConstants.charBufA[charIndex - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]),
                            font.getHeight());
                } else if (AppConstants.charBufA[charIndex + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX - font.charWidth(' '), cursorPixelY, 2 * font.charWidth(' '),
                            font.getHeight());
                } else if (AppConstants.charBufA[charIndex + 1] == '\r' || AppConstants.charBufA[charIndex + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX + font.charWidth('='), cursorPixelY, 2 * font.charWidth(' '),
                            font.getHeight());
                }
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, 20);
            // When the redraw reaches the inserted character, the cursor is advanced and placed
            // just after it.
            if (charIndex == AppConstants.insertIndex) {
                charCommitted = true;
                keyRepeatCount = 0;
                keyCharIndex = 0;
                AppConstants.cursorIndex++;
                cursorPixelX = drawX + font.charWidth(AppConstants.charBufA[charIndex]);
                savedY = cursorPixelY;
                savedX = cursorPixelX;
            }
            drawX += font.charWidth(AppConstants.charBufA[charIndex]);
            charIndex++;
        }
    }

    private void drawRestOfLine(Graphics graphics) {
        if (equationMode) {
            graphics.setColor(0xFFFFFF);
        } else {
            graphics.setColor(backgroundColor);
        }
        // Clears from the cursor to the right edge before redrawing the tail.
        graphics.fillRect(cursorPixelX, cursorPixelY, getWidth(), font.getHeight());
        drawCursorChar(graphics);
        graphics.setColor(0);
        // Increments before drawing, so the first character drawn is the one after the inserted
        // one. drawX starts at the old cursor X and is advanced by the inserted character's width
        // first.
        do {
            drawX += font.charWidth(AppConstants.charBufA[charIndex]);
            charIndex++;
            if (AppConstants.charBufA[charIndex] == '\r' || AppConstants.charBufA[charIndex] == '\f') {
                break;
            }
            if (equationMode) {
                if (AppConstants.charBufA[charIndex] != 'x' && AppConstants.charBufA[charIndex] != '='
                        && AppConstants.charBufA[charIndex] != separatorChar && AppConstants.charBufA[charIndex - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]),
                            font.getHeight());
                } else if (AppConstants.charBufA[charIndex + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX - font.charWidth(' '), cursorPixelY, 2 * font.charWidth(' '),
                            font.getHeight());
                } else if (AppConstants.charBufA[charIndex + 1] == '\r' || AppConstants.charBufA[charIndex + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(drawX + font.charWidth('='), cursorPixelY, 2 * font.charWidth(' '),
                            font.getHeight());
                }
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, 20);
        } while (true);
    }

    private void drawCursorChar(Graphics graphics) {
        // A committed character is drawn normally and the cursor moves past it. A pending
        // multi-tap character is drawn inverted and leaves cursorIndex unchanged.
        if (charCommitted) {
            if (equationMode) {
                graphics.setColor(15790080);
                graphics.fillRect(cursorPixelX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]),
                        font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], cursorPixelX, cursorPixelY, 20);
            keyRepeatCount = 0;
            keyCharIndex = 0;
            AppConstants.cursorIndex++;
            cursorPixelX += font.charWidth(AppConstants.charBufA[charIndex]);
            return;
        }
        // Suppresses the inverted draw exactly once, then resets the flag.
        if (AppConstants.skipInverse) {
            AppConstants.skipInverse = false;
            return;
        }
        // Draw the pending character inverted.
        graphics.setGrayScale(0);
        graphics.fillRect(cursorPixelX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]), font.getHeight());
        graphics.setColor(0xFFFFFF);
        graphics.drawChar(AppConstants.charBufA[charIndex], cursorPixelX, cursorPixelY, 20);
        graphics.setColor(0);
    }
}
