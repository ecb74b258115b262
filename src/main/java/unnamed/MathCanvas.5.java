package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathCanvas extends Canvas {

    /**
     * Pixels between text lines; one line step is font.getHeight() + lineGap.
     */
    public int lineGap = 4;

    public int statsX;

    public int lineHeight;

    public TextInputMIDlet display;

    /*** scroll variables ***/
    public int scrollLimit;
    public int columnsUsed;
    public int firstVisibleItem;

    public boolean running = true;
    public char commandChar;

    public int editColumn = 0;

    /*** Generic counters ***/
    public int rowIndex;
    public int charIndex = 0;
    public int charIndex2;
    public int scanIndex;

    /*** input keystroke variables ***/
    public int keyCode;
    public int activeRow;
    private boolean cursorVisible = false;

    /*** timing variables ***/
    public Timer timer;
    public int blinkCount = 0;


    /*** screen variables ***/
    public int scrollX;

    public int lineBegin;

    public int bottomLimit;

    public int insertCount = 1;
    public int cellCol = 0;
    public int column;

    public boolean graphMode = false;
    public boolean inRedraw = false;

    public Font font;

    public int redrawStart;
    public int redrawY;
    public int drawX;
    public int clipTop;
    public int lineOffset;
    public int targetX;
    /**
     * Saved cursor column for each line, indexed by lineIndex. Together with cellCache this limits
     * the text to 200 lines.
     */
    public int[] cellShift = new int[200];
    public int lineIndex;
    public String statusText;
    public int cursorX;
    public int cursorY;
    public int leftMargin = 2;
    public int headerHeight;
    public int rightMargin = AppConfig.textRight;
    public double lastResult;
    public int cellLength;
    public int statsY;
    public int menuWidth;
    public int menuHeight;
    public int leftMargin2;
    public int originX;
    public int originY;
    public int cellLeft;
    public int boxTop;
    public int cellRight;
    public int[] tabStops = new int[10];
    public int rowStride;
    /**
     * For each line, the x where its first character is drawn. It drops below leftMargin when the
     * line is scrolled left by clipTop.
     */
    public int[] cellCache = new int[200];
    /**
     * 0xF0F000 in RGB, used to fill the line that holds the cursor.
     */
    public int backgroundColor2 = 15790080;
    public int cellWidth;
    public int cellIndex;

    /**
     * Inserts commandChar into the cell at index x * rowStride + y + 1, right after the cursor,
     * then repaints the cell. Each cell string ends in '\f', and its character 0 is never drawn.
     * orderList holds the cursor index, meaning the character the cursor sits after. typeList
     * holds the cursor's pixel offset from cellLeft, and countList the cell's horizontal scroll
     * offset. The string must already contain '\f', or the scans below run past its end.
     */
    private void insertCharacter(Graphics g, int x, int y) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = x * rowStride + y + 1;
        // Copies characters 0..orderList into charBufA, stopping early at '\f'. The new character
        // lands in the next slot, and charIndex2 keeps the index of the first original character
        // after the cursor.
        charIndex = 0;

        // rebuild the cell text with the new character inserted after the cursor
        while ((charIndex <= AppConstants.orderList[cellIndex]) && (AppConstants.labelList[cellIndex].charAt(charIndex) != '\f')) {
            AppConstants.charBufA[charIndex] = AppConstants.labelList[cellIndex].charAt(charIndex);
            charIndex++;
        }

        AppConstants.charBufA[charIndex] = commandChar;
        charIndex2 = charIndex;
        insertCount++;

        // If only the terminator follows the cursor, just the index moves past the new character;
        // otherwise the tail from charIndex2 is shifted one place right. For c0 a b with orderList
        // 1 and 'x', charBufA becomes c0 a x b '\f'.
        if ((char)(AppConstants.labelList[cellIndex].charAt(charIndex)) == '\f') {
            charIndex++;
        } else {
            charIndex++;

            while ((char)(AppConstants.labelList[cellIndex].charAt(charIndex2)) != '\f') {
                AppConstants.charBufA[charIndex] = (char) (AppConstants.labelList[cellIndex].charAt(charIndex2));
                charIndex++;
                charIndex2++;
            }
        }

        AppConstants.charBufA[charIndex] = '\f';
        charIndex = 0;


        // The string is rebuilt from charBufA up to its '\f' and given a fresh '\f', so the cell
        // keeps exactly one terminator.
        AppConstants.labelList[cellIndex] = "";
        while ((char) AppConstants.charBufA[charIndex] != '\f') {
            AppConstants.labelList[cellIndex] = AppConstants.labelList[cellIndex] + (char) AppConstants.charBufA[charIndex];
            charIndex++;
        }
        AppConstants.labelList[cellIndex] = AppConstants.labelList[cellIndex] + '\f';

        g.setColor(0x00FFFFFF);
        // If the new character would push the cursor past cellRight, the text scrolls left by half
        // the cell width (30 pixels for cellWidth 60) and the whole visible cell is redrawn inside
        // a clip.
        if (((AppConstants.typeList[cellIndex]) + cellLeft + font.charWidth(commandChar)) > cellRight) {
            AppConstants.countList[cellIndex] = ((AppConstants.countList[cellIndex] - ((cellRight - cellLeft) / 2)));
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = AppConstants.countList[cellIndex] + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; (char) AppConstants.labelList[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar((char) AppConstants.labelList[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);

                // orderList is not yet incremented, so orderList == charIndex - 1 picks out the
                // inserted character, and the cursor goes just after it.
                if ((AppConstants.orderList[cellIndex]) == (charIndex - 1)) {
                    cursorX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
                    (AppConstants.typeList[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
            }
        } else {
            // Without scrolling, only the area from the cursor to cellRight is cleared. The tail
            // is redrawn from the inserted character (orderList + 1), starting at the old cursor
            // offset.
            g.fillRect(cursorX, (cursorY + 1),
                    (cellRight - cursorX), (font.getHeight() - 1));

            charIndex = (AppConstants.orderList[cellIndex]) + 1;

            drawX = (AppConstants.typeList[cellIndex]) + cellLeft;

            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            g.setColor(0x00000000);
            while ((char) AppConstants.labelList[cellIndex].charAt(charIndex) != '\f') {
                g.drawChar((char) AppConstants.labelList[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);
                drawX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
                charIndex++;
            }

            (AppConstants.typeList[cellIndex]) =
                    AppConstants.typeList[cellIndex] + font.charWidth(commandChar);

            cursorX = (AppConstants.typeList[cellIndex]) + cellLeft;
        }
        // Incremented last because both drawing branches above compare against the old value.
        AppConstants.orderList[cellIndex] = ((AppConstants.orderList[cellIndex]) + 1);
    }

    /**
     * Key code 35 is Canvas.KEY_POUND. With debugMode on outside graphMode, the pound key gives
     * ')' and any other key '('; otherwise they give '-' and '.'. The chosen character is stored
     * in commandChar around a redraw of the current entry.
     */
    private void toggleCursor(Graphics g, char ch) {
        char codeToUse;

        if (keyCode == 35) {
            if ((!graphMode) && (AppConfig.debugMode)) {
                codeToUse = 0x0029;
            } else {
                codeToUse = 0x002D;
            }
        } else if ((!graphMode) && (AppConfig.debugMode)) {
            codeToUse = 0x0028;
        } else {
            codeToUse = 0x002E;
        }

        activeRow = 0;

        if (blinkCount == 1) {
            inRedraw = true;
            drawCurrentEntry(g);

            commandChar = codeToUse;

            if (cursorVisible)
                drawCursor(g);

            drawCurrentEntry(g);
            inRedraw = false;
        } else {
            commandChar = codeToUse;

            if (cursorVisible)
                drawCursor(g);
            drawCurrentEntry(g);
            inRedraw = false;
        }
    }


    public boolean statisticsMode = false;
    public boolean debugMode = false;

    /**
     * Moves the text cursor one character left within its line. '\t' marks the start of the buffer
     * and '\r' separates lines; the cursor never crosses either.
     */
    private void moveCursorLeft(Graphics g) {
        if ((AppConstants.charBufA[AppConstants.alphaIndex] == '\t')) {
            return;
        }

        // drawCursor runs while alphaIndex and cursorX still hold the old position.
        if (cursorVisible) {
            drawCursor(g);
        }

        AppConstants.alphaIndex--;

        // The step is undone when the character just passed is a line separator, leaving the
        // cursor at the start of its line.
        if ((AppConstants.charBufA[(AppConstants.alphaIndex + 1)] == '\r')) {
            AppConstants.alphaIndex++;
            return;
        } else {
            wrapCursorLeft(g);
            return;
        }
    }

    /**
     * Pulls cursorX back by the width of the character just passed. If that goes left of
     * leftMargin, the line scrolls right by clipTop pixels: its start x in cellCache grows. The
     * line is then repainted from the character after the preceding '\t' or '\r' up to the next
     * '\r' or '\f', and cursorX is found again just after the character at alphaIndex.
     */
    private void wrapCursorLeft(Graphics g) {
        cursorX = cursorX - font.charWidth(AppConstants.charBufA[(AppConstants.alphaIndex + 1)]);

        if (cursorX < leftMargin) {
            g.setColor(backgroundColor2);
            g.fillRect(leftMargin, cursorY, getWidth(),
                    font.getHeight());

            drawX = cellCache[lineIndex];

            drawX = drawX + clipTop;
            (cellCache[lineIndex]) = drawX;

            scanIndex = AppConstants.alphaIndex;
            while ((AppConstants.charBufA[scanIndex] != '\r') && (AppConstants.charBufA[scanIndex] != '\t')) {
                scanIndex--;
            }

            scanIndex++;

            g.setClip(leftMargin, cursorY, getWidth(),
                    font.getHeight());

            while ((AppConstants.charBufA[scanIndex] != '\f') && (AppConstants.charBufA[scanIndex] != '\r')) {
                g.setColor(0x00000000);
                g.drawChar(AppConstants.charBufA[scanIndex], drawX, cursorY,
                        Graphics.TOP | Graphics.LEFT);

                if ((scanIndex) == (AppConstants.alphaIndex)) {
                    cursorX = drawX;
                    cursorX = cursorX + font.charWidth(AppConstants.charBufA[scanIndex]);
                }

                drawX = drawX + font.charWidth(AppConstants.charBufA[scanIndex]);

                scanIndex++;
            }
        }
    }

    /**
     * Cell version of moveCursorLeft, for the cell at rowIndex * rowStride + boxTop + 1. A '\t' at
     * the cursor index marks the cell start and blocks the move. If the new cursor offset reaches
     * cellLeft, the text scrolls right by half the cell width and is redrawn.
     */
    private void stepCursorLeft(Graphics g) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = rowIndex * rowStride + boxTop + 1;

        charIndex = AppConstants.orderList[cellIndex];
        if (AppConstants.labelList[cellIndex].charAt(charIndex) == '\t') {
            return;
        }

        AppConstants.typeList[cellIndex] =
                AppConstants.typeList[cellIndex] - font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
        drawX = cellLeft + AppConstants.typeList[cellIndex];

        if (cursorVisible) {
            drawCursor(g);
        }

        if (drawX <= cellLeft) {
            AppConstants.orderList[cellIndex] = ((AppConstants.orderList[cellIndex]) - 1);
            AppConstants.countList[cellIndex] =
                    (AppConstants.countList[cellIndex] + ((cellRight - cellLeft) / 2));
            g.setColor(0x00FFFFFF);
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = (AppConstants.countList[cellIndex]) + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; (char) AppConstants.labelList[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar((char) AppConstants.labelList[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);

                // orderList is already decremented here, so the cursor goes after the character at
                // that index.
                if ((AppConstants.orderList[cellIndex]) == charIndex) {
                    cursorX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
                    (AppConstants.typeList[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
            }
        } else {
            (AppConstants.orderList[cellIndex]) = ((AppConstants.orderList[cellIndex]) - 1);
            cursorX = (AppConstants.typeList[cellIndex]) + cellLeft;
        }
    }

    /**
     * Moves the cell cursor one character right unless the next character is the '\f' terminator.
     * If the cursor reaches cellRight, the text scrolls left by half the cell width, as in
     * insertCharacter.
     */
    private void stepCursorRight(Graphics g) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = rowIndex * rowStride + boxTop + 1;

        charIndex = AppConstants.orderList[cellIndex];

        if (AppConstants.labelList[cellIndex].charAt(charIndex+1) == '\f') {
            return;
        }

        (AppConstants.orderList[cellIndex]) = ((AppConstants.orderList[cellIndex]) + 1);

        AppConstants.typeList[cellIndex] =
                AppConstants.typeList[cellIndex] + font.charWidth((char) AppConstants.labelList[cellIndex].charAt((AppConstants.orderList[cellIndex])));

        drawX = cellLeft + AppConstants.typeList[cellIndex];

        if (cursorVisible) {
            drawCursor(g);
        }

        if (drawX >= cellRight) {
            AppConstants.countList[cellIndex] =
                    (AppConstants.countList[cellIndex] - ((cellRight - cellLeft) / 2));

            g.setColor(0x00FFFFFF);
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = (AppConstants.countList[cellIndex]) + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; (char) AppConstants.labelList[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar((char) AppConstants.labelList[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);


                if ((AppConstants.orderList[cellIndex]) == charIndex) {
                    cursorX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
                    (AppConstants.typeList[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth((char) AppConstants.labelList[cellIndex].charAt(charIndex));
            }
        } else {cursorX = (AppConstants.typeList[cellIndex]) + cellLeft;}
    }

    /**
     * A '\r' after the cursor ends the line, so that step is undone. If the new x would pass
     * rightMargin, wrapLineBack scrolls the line instead of moving cursorX.
     */
    private void moveCursorRight(Graphics g) {
        //no moving right past the end of the expression
        if ((AppConstants.charBufA[(AppConstants.alphaIndex + 1)] == '\f')) {
            return;
        }

        if (cursorVisible) {
            drawCursor(g);
        }
        AppConstants.alphaIndex++;

        if ((AppConstants.charBufA[AppConstants.alphaIndex] == '\r')) {
            AppConstants.alphaIndex--;
            return;
        }


        drawX = cursorX + font.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);

        if (drawX > rightMargin) {
            wrapLineBack(g);
        } else {
            cursorX = cursorX +
                    font.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
        }
    }

    /**
     * Scrolls the current line left by clipTop pixels, stores the new start x in
     * cellCache[lineIndex], repaints the line on the highlight colour and finds cursorX again
     * after the character at alphaIndex.
     */
    private void wrapLineBack(Graphics g) {
        g.setColor(backgroundColor2);
        g.fillRect(leftMargin, cursorY, getWidth(),
                font.getHeight());

        drawX = (cellCache[lineIndex]);
        drawX = drawX - clipTop;
        (cellCache[lineIndex]) = drawX;


        scanIndex = (AppConstants.alphaIndex);
        while ((AppConstants.charBufA[scanIndex] != '\r') && (AppConstants.charBufA[scanIndex] != '\t')) {
            scanIndex--;
        }

        scanIndex++;

        g.setClip(leftMargin, cursorY, getWidth(),
                font.getHeight());

        while ((AppConstants.charBufA[scanIndex] != '\f') && (AppConstants.charBufA[scanIndex] != '\r')) {
            g.setColor(0x00000000);
            g.drawChar(AppConstants.charBufA[scanIndex], drawX, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            if ((scanIndex) == (AppConstants.alphaIndex)) {
                cursorX = drawX;
                cursorX = cursorX + font.charWidth(AppConstants.charBufA[scanIndex]);
            }

            drawX = drawX + font.charWidth(AppConstants.charBufA[scanIndex]);
            scanIndex++;
        }
    }

    /**
     * Moves to the line above. findLineStart gives the column within the current line, which is
     * saved in cellShift[lineIndex]. The target line's own saved column is then restored, so
     * returning to a line puts the cursor where it was.
     */
    private void moveToPrevLine(Graphics g, Font f) {
        lineOffset = findLineStart(AppConstants.alphaIndex);

        targetX = (cellCache[lineIndex]);

        (cellShift[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppConstants.alphaIndex);

        AppConstants.alphaIndex = lineBegin;

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\t') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            AppConstants.alphaIndex--;
        }

        // Reaching '\t' means this is already the first line. The cursor goes to leftMargin, and
        // the line is redrawn only if it was scrolled, which resets its start x.
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\t') {
            cursorX = leftMargin;
            if ((cellCache[lineIndex]) != leftMargin) {
                (cellCache[lineIndex]) = leftMargin;
                redrawStart = AppConstants.alphaIndex;
                redrawY = cursorY;
                drawLastRow(g);
            }
            return;
        }

        // The line being left is repainted on white and the line entered is repainted on
        // backgroundColor2, so only the current line is highlighted.
        g.setColor(0x00FFFFFF);
        g.fillRect((leftMargin - 1), cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);
        AppConstants.alphaIndex = lineBegin;

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\t') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            AppConstants.alphaIndex--;
        }

        AppConstants.alphaIndex++;

        charIndex = (cellCache[lineIndex]);

        g.setClip(leftMargin, cursorY, getWidth(),
                f.getHeight());

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\f') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            g.drawChar(AppConstants.charBufA[AppConstants.alphaIndex], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
            AppConstants.alphaIndex++;
        }

        // One line step is font height plus lineGap, e.g. 14 + 4 = 18 pixels. Above headerHeight
        // the view scrolls up and cursorY stays at headerHeight.
        cursorY = cursorY - (f.getHeight() + lineGap);

        if (cursorY < headerHeight) {
            g.setClip(0, 0, getWidth(), getHeight());
            AppConstants.alphaIndex = lineBegin;
            redrawAfterScrollUp(g);

            cursorY = headerHeight;
            (lineIndex)--;

            AppConstants.alphaIndex = (startOfLine(lineIndex) + (cellShift[lineIndex]));

            targetX = (cellCache[lineIndex]);

            // cursorX is the line's start x plus the widths of every character from the line start
            // through alphaIndex, since the cursor sits after that character. Start x 2 with
            // characters of widths 5 and 6 gives 13.
            for (int pos = AppConstants.alphaIndex; (AppConstants.charBufA[pos] != '\r') && (AppConstants.charBufA[pos] != '\t'); pos--) {
                targetX = targetX + f.charWidth(AppConstants.charBufA[pos]);
            }

            cursorX = targetX;
        } else {
            (lineIndex)--;

            targetX = (cellCache[lineIndex]);

            AppConstants.alphaIndex = (startOfLine(lineIndex) + (cellShift[lineIndex]));

            for (int pos = AppConstants.alphaIndex; (AppConstants.charBufA[pos] != '\r') && (AppConstants.charBufA[pos] != '\t'); pos--) {
                targetX = targetX + f.charWidth(AppConstants.charBufA[pos]);
            }

            cursorX = targetX;

            charIndex2 = AppConstants.alphaIndex;

            while ((AppConstants.charBufA[charIndex2] != '\t') & (AppConstants.charBufA[charIndex2] != '\r')) {
                charIndex2--;
            }

            charIndex2++;

            charIndex = (cellCache[lineIndex]);

            g.setClip(leftMargin, cursorY, getWidth(),
                    f.getHeight());

            g.setColor(backgroundColor2);
            g.fillRect(leftMargin, cursorY, getWidth(),
                    f.getHeight());

            g.setColor(0x00000000);

            while ((AppConstants.charBufA[charIndex2] != '\f') & (AppConstants.charBufA[charIndex2] != '\r')) {
                g.drawChar(AppConstants.charBufA[charIndex2], charIndex, cursorY,
                        Graphics.TOP | Graphics.LEFT);

                charIndex = charIndex + f.charWidth(AppConstants.charBufA[charIndex2]);

                charIndex2++;
            }

            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Like moveToPrevLine but without repainting the two lines. Moving above the header redraws
     * all text through drawText.
     */
    private void moveUpLine(Graphics g, Font f) {
        lineOffset = findLineStart(AppConstants.alphaIndex);

        targetX = (cellCache[lineIndex]);

        (cellShift[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppConstants.alphaIndex);

        AppConstants.alphaIndex = lineBegin;

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\t') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            AppConstants.alphaIndex--;
        }

        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\t') {
            cursorX = leftMargin;
            if ((cellCache[lineIndex]) != leftMargin) {
                (cellCache[lineIndex]) = leftMargin;
                redrawStart = AppConstants.alphaIndex;
                redrawY = cursorY;
                drawLastRow(g);
            }
            return;
        }

        cursorY = cursorY - (f.getHeight() + lineGap);

        if (cursorY < headerHeight) {
            drawText(g);
            cursorY = headerHeight;
        } 
        (lineIndex)--;

        targetX = (cellCache[lineIndex]);

        AppConstants.alphaIndex = (startOfLine(lineIndex) + (cellShift[lineIndex]));

        for (int pos = AppConstants.alphaIndex; (AppConstants.charBufA[pos] != '\r') && (AppConstants.charBufA[pos] != '\t'); pos--) {
            targetX += f.charWidth(AppConstants.charBufA[pos]);
        }

        cursorX = targetX;
    }

    public int columnSpan = 1;

    /**
     * Moves the menu highlight up one item. columnsUsed is the y of the highlighted item and
     * scrollLimit the top of the list area.
     */
    private void drawScrollBar(Graphics g) {
        columnsUsed = columnsUsed - font.getHeight();

        g.drawImage(TextInputMIDlet.down_active, (getWidth() / 2), (getHeight() - 7),
                Graphics.TOP | Graphics.LEFT);

        // If the item above would lie over scrollLimit, the highlight stays put. If editColumn is
        // above 0, the page is instead redrawn starting one item earlier, and the up arrow turns
        // inactive once editColumn reaches 0.
        if (columnsUsed < (scrollLimit)) {
            columnsUsed = columnsUsed + font.getHeight();

            if (editColumn > 0) {
                (editColumn)--;
                if (editColumn==0) {
                    g.drawImage(TextInputMIDlet.up_inactive, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(TextInputMIDlet.up_active, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                }

                firstVisibleItem = editColumn;
                drawMenuPage(g, firstVisibleItem, (editColumn), (scrollLimit), (columnsUsed));
            }
        } else {
            columnsUsed = columnsUsed + font.getHeight();

            if ((editColumn) != 0) {

                // unhighlight the current item
                g.setColor(0x00D3DCFF);
                // The bar width is the width of "Polynomial fitting" plus two 'W' widths minus 2.
                // The same width is used to clear and to highlight, so the bars cover each other
                // exactly.
                g.fillRect(scrollX, columnsUsed,
                        ((font.stringWidth("Polynomial fitting")) + (font.charWidth('W') * 2) - 2),
                        font.getHeight());

                g.setColor(0x000000FF);

                g.drawString(AppConstants.softKeyLabels[editColumn][column],
                        scrollX, columnsUsed, Graphics.TOP | Graphics.LEFT);

                ((editColumn))--;

                if ((editColumn) <= 0) {
                    g.drawImage(TextInputMIDlet.up_inactive, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(TextInputMIDlet.up_active, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                }


                columnsUsed = columnsUsed - font.getHeight();

                // highlight the item above it
                g.setColor(0x0000FF00);
                g.fillRect(scrollX, columnsUsed,
                        ((font.stringWidth("Polynomial fitting")) + (font.charWidth('W') * 2) - 2),
                        font.getHeight());

                g.setColor(0x00FFFFFF);
                g.drawString(AppConstants.softKeyLabels[editColumn][column], scrollX,
                        columnsUsed, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Moves to the line below. If the cursor sits just after '\r', it is stepped past that
     * separator so the scan does not stop at once on the current line's own start.
     */
    private void moveDownLine(Graphics g, Font f) {
        lineOffset = findLineStart(AppConstants.alphaIndex);

        targetX = (cellCache[lineIndex]);

        cellShift[lineIndex] = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppConstants.alphaIndex);

        boolean foundCR = false;
        if (AppConstants.charBufA[lineBegin] == '\r') {
            AppConstants.alphaIndex++;
            foundCR = true;
        }

        int lineEnd;
        for (lineEnd = AppConstants.alphaIndex; (AppConstants.charBufA[lineEnd] != '\f') && (AppConstants.charBufA[lineEnd] != '\r'); lineEnd++) {
        }

        // Reaching '\f' means no line follows. The step past '\r' is undone and nothing else
        // changes.
        if (AppConstants.charBufA[lineEnd] == '\f') {
            if (foundCR) {
                AppConstants.alphaIndex--;
            }
            return;
        }

        g.setColor(0x00FFFFFF);
        g.fillRect((leftMargin - 1), cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);
        AppConstants.alphaIndex = lineBegin;

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\t') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            AppConstants.alphaIndex--;
        }

        AppConstants.alphaIndex++;

        charIndex = (cellCache[lineIndex]);

        g.setClip(leftMargin, cursorY, getWidth(),
                f.getHeight());

        while ((AppConstants.charBufA[AppConstants.alphaIndex] != '\f') & (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')) {
            g.drawChar(AppConstants.charBufA[AppConstants.alphaIndex], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
            AppConstants.alphaIndex++;
        }

        // alphaIndex and cellLength become the index just past the line's '\r', the start of the
        // next line. alphaIndex is then replaced by that line's saved column.
        AppConstants.alphaIndex = lineEnd;
        AppConstants.alphaIndex++;
        cellLength = AppConstants.alphaIndex;

        cursorY += (f.getHeight() + lineGap);

        (lineIndex)++;

        targetX = (cellCache[lineIndex]);

        AppConstants.alphaIndex = (startOfLine(lineIndex) + (cellShift[lineIndex]));


        // Past bottomLimit the text is redrawn from the bottom and cursorY moves back one line
        // step, keeping the cursor on the last visible row.
        if (cursorY > bottomLimit) {
            g.setClip(0, 0, getWidth(), getHeight());
            drawTextFromBottom(g);
            cursorY = cursorY - (f.getHeight() + lineGap);
        }

        for (int pos = AppConstants.alphaIndex; (AppConstants.charBufA[pos] != '\r') && (AppConstants.charBufA[pos] != '\t'); pos--) {
            targetX = targetX + f.charWidth(AppConstants.charBufA[pos]);
        }
        cursorX = targetX;

        charIndex2 = AppConstants.alphaIndex;

        while ((AppConstants.charBufA[charIndex2] != '\t') & (AppConstants.charBufA[charIndex2] != '\r')) {
            charIndex2--;
        }

        charIndex2++;

        charIndex = (cellCache[lineIndex]);

        g.setClip(leftMargin, cursorY,
                getWidth(), f.getHeight());

        g.setColor(backgroundColor2);
        g.fillRect(leftMargin, cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);

        while ((AppConstants.charBufA[charIndex2] != '\f') & (AppConstants.charBufA[charIndex2] != '\r')) {
            g.drawChar(AppConstants.charBufA[charIndex2], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppConstants.charBufA[charIndex2]);
            charIndex2++;
        }

        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Same as moveDownLine without repainting the lines. If the cursor passes bottomLimit, only
     * drawCurrentRow runs.
     */
    private void moveDownLineSimple(Graphics g, Font f) {
        lineOffset = findLineStart(AppConstants.alphaIndex);

        targetX = (cellCache[lineIndex]);

        (cellShift[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        (lineBegin) = (AppConstants.alphaIndex);

        boolean foundCR = false;
        if ((AppConstants.charBufA[(lineBegin)] == '\r')) {
            (AppConstants.alphaIndex)++;
            foundCR = true;
        }

        int lineEnd;
        for (lineEnd = AppConstants.alphaIndex; (AppConstants.charBufA[lineEnd] != '\f') && (AppConstants.charBufA[lineEnd] != '\r'); lineEnd++) {
        }

        if (AppConstants.charBufA[lineEnd] == '\f') {
            if (foundCR) {
                (AppConstants.alphaIndex)--;
            }

            return;
        }

        (AppConstants.alphaIndex) = lineEnd;
        (AppConstants.alphaIndex)++;
        cellLength = AppConstants.alphaIndex;

        cursorY += (f.getHeight() + lineGap);
        (lineIndex)++;

        targetX = (cellCache[lineIndex]);

        (AppConstants.alphaIndex) = (startOfLine(lineIndex) + (cellShift[lineIndex]));


        if (cursorY > bottomLimit) {
            drawCurrentRow(g);
            cursorY = cursorY - (f.getHeight() + lineGap);
        }

        for (int pos = AppConstants.alphaIndex; (AppConstants.charBufA[pos] != '\r') && (AppConstants.charBufA[pos] != '\t'); pos--) {
            targetX = targetX + f.charWidth(AppConstants.charBufA[pos]);
        }
        cursorX = targetX;
    }
}
