package unnamed;

import ValdaLin.TextInputMIDlet;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that lays out and edits a grid of equations held in AppConstants.charBufA. Index 0 holds
 * '\t', every row ends in '\r' and the text ends in '\f'. Backward scans stop at '\t' or '\r' and
 * forward scans at '\r' or '\f', so these markers must stay in place. alphaIndex is the character
 * just left of the cursor; a marker there means the cursor is at the start of the next row.
 * charBufC is scratch for every insert and delete and is copied whole, so it needs charBufA's
 * capacity.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {
    public Display display;
    public boolean dirty4 = false;
    public boolean enabled = true;
    public int rectWidth;
    public boolean useAltLabels = false;
    public boolean dirty22 = false;
    public boolean axisShown = false;

    public boolean gridShown = false;
    public char quoteChar = '"';
    public String delimiter = "''";
    public int lineEnd2;
    public Font font2;
    /**
     * Must hold the longest operator label plus one slot for the '\n' sentinel that loadLine
     * appends.
     */
    public static char[] lineBuffer2;
    public int length;
    public int lastKey;
    public int charIndex;
    public int charIndex2;
    public int columnOffset;
    public int rowCount;

    public int columnWidth2;
    public int maxRows;

    public int drawMode;
    public static char spaceChar;
    public char separatorChar;
    public int fontStyleIndex;
    private boolean repaintNeeded;

    public static int screenHeight;

    /**
     * Rebuilds the buffer with pageCols rows. Each row has pageCols terms 'x' plus digitChars[n];
     * all but the last are followed by two spaceChar and '+', and the last by '='. With pageCols 2
     * a row is x,d1,s,s,+,x,d2,=,\r, so the buffer needs 1 + 2 * 9 = 19 chars. digitChars must
     * reach index pageCols.
     */
    private void buildLayout(Graphics graphics) {
        if (repaintNeeded)
            drawCursor(graphics);

        lineGap = 10;
        pos = 0;
        AppConstants.charBufA[pos++] = '\t';

        for (charIdx = 1; charIdx <= pageCols; ++charIdx) {
            for (lineY = 1; lineY < pageCols; ++lineY) {
                AppConstants.charBufA[pos++] = 'x';
                AppConstants.charBufA[pos++] = AppConstants.digitChars[lineY];

                for (wordStart = 0; wordStart < 2; ++wordStart)
                    AppConstants.charBufA[pos++] = spaceChar;

                AppConstants.charBufA[pos++] = '+';
            }

            AppConstants.charBufA[pos++] = 'x';
            AppConstants.charBufA[pos++] = AppConstants.digitChars[lineY];
            AppConstants.charBufA[pos++] = '=';
            AppConstants.charBufA[pos++] = '\r';
        }

        // The last row's '\r' becomes the end marker, so no empty row follows it.
        AppConstants.charBufA[pos - 1] = '\f';
        AppConstants.itemCount = AppConstants.cursorX;
        AppConstants.pageIndex = AppConstants.selectedIndex;
        AppConstants.alphaIndex = 0;
        AppConstants.indexCount = AppConstants.cursorX;
        lineTop = AppConstants.selectedIndex;
        // Rows are drawn only while their top stays above the bottom two font heights. Rows below
        // that stay in the buffer but are not drawn.
        AppConstants.cursorY = this.getHeight() - 2 * font2.getHeight();
        // Index 0 is the '\t' marker, so drawing starts at 1.
        wordStart = 1;

        while (lineTop <= AppConstants.cursorY && AppConstants.charBufA[wordStart] != '\f') {
            penX = AppConstants.indexCount;

            for (; AppConstants.charBufA[wordStart] != '\r' && AppConstants.charBufA[wordStart] != '\f'; ++wordStart) {
                graphics.setColor(0);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, used for all text and images here.
                graphics.drawChar(AppConstants.charBufA[wordStart], penX, lineTop, 20);
                penX += font2.charWidth(AppConstants.charBufA[wordStart]);
            }

            // On '\f' wordStart stays put, so the outer condition ends the loop.
            if (AppConstants.charBufA[wordStart] != '\f') {
                ++wordStart;
                lineTop += font2.getHeight() + lineGap;
            }
        }

        // A second pass over the same rows paints the yellow slots (15790080 is 0xF0F000): 10
        // pixels left of each 'x' and 10 pixels right of each '='.
        lineTop = AppConstants.selectedIndex;
        AppConstants.cursorY = this.getHeight() - 2 * font2.getHeight();
        wordStart = 1;

        while (lineTop <= AppConstants.cursorY && AppConstants.charBufA[wordStart] != '\f') {
            penX = AppConstants.indexCount;

            for (; AppConstants.charBufA[wordStart] != '\r' && AppConstants.charBufA[wordStart] != '\f'; ++wordStart) {
                if (AppConstants.charBufA[wordStart] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX - 10, lineTop, 10, font2.getHeight());
                    // The slot before an 'x' covers the preceding '+', so the '+' is drawn again
                    // on top.
                    if (AppConstants.charBufA[wordStart - 1] == '+') {
                        graphics.setColor(0);
                        graphics.drawChar(AppConstants.charBufA[wordStart - 1], penX - font2.charWidth(AppConstants.charBufA[wordStart - 1]), lineTop, 20);
                    }
                } else if (AppConstants.charBufA[wordStart] == '=') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX + font2.charWidth(AppConstants.charBufA[wordStart]), lineTop, 10, font2.getHeight());
                }

                penX += font2.charWidth(AppConstants.charBufA[wordStart]);
            }

            if (AppConstants.charBufA[wordStart] != '\f') {
                ++wordStart;
                lineTop += font2.getHeight() + lineGap;
            }
        }

        inverseMode = true;

        // rowX and cols need at least pageCols + 1 entries; every row starts unscrolled at
        // cursorX.
        for (pos = 0; pos < pageCols + 1; ++pos) {
            rowX[pos] = AppConstants.cursorX;
            cols[pos] = 0;
        }

        lineIndex = 0;
    }

    /**
     * Inserts the label for minOffset after alphaIndex and moves the cursor to the label's last
     * char. Example: alphaIndex 5 and a 3-char label fill 6..8, the old text from 6 moves to 9,
     * and alphaIndex becomes 8. itemCount grows by the label's pixel width.
     */
    private void loadLine(Graphics graphics) {
        String label = useAltLabels ? new String(AppConstants.operatorLabelsAlt[minOffset]) : new String(AppConstants.operatorLabels[minOffset]);
        length = label.length();
        label.getChars(0, length, lineBuffer2, 0);
        // The sentinel ends the copy below, so a label must not contain '\n'.
        lineBuffer2[length] = '\n';
        charIdx = 0;
        pos = 0;
        int newIndex = AppConstants.alphaIndex;

        while (lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[charIdx] = lineBuffer2[pos];
            ++newIndex;
            AppConstants.itemCount += font2.charWidth(lineBuffer2[pos]);
            ++charIdx;
            ++pos;
        }

        pos = AppConstants.alphaIndex;

        // The tail from alphaIndex + 1 through '\f' follows the label in charBufC; lineY keeps
        // that start for the copy back.
        for (lineY = ++pos; AppConstants.charBufA[pos] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[pos];
            ++pos;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[pos];

        for (pos = 0; AppConstants.charBufC[pos] != '\f'; ++lineY) {
            AppConstants.charBufA[lineY] = AppConstants.charBufC[pos];
            ++pos;
        }

        AppConstants.charBufA[lineY] = AppConstants.charBufC[pos];
        AppConstants.alphaIndex = newIndex;
        // Once the cursor x passes the right edge, the row scrolls left by lineShift and its band
        // is cleared before redrawing.
        if (AppConstants.itemCount > this.getWidth()) {
            rowX[lineIndex] -= lineShift;
            graphics.setColor(bgColor);
            graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());
        }

        drawCurrentLine(graphics);
    }

    /**
     * Moves the menu highlight up one entry; count is the highlighted index and lastBreak its y.
     * The down arrow is always shown active.
     */
    public final void drawScrollIndicators(Graphics graphics) {
        lastBreak -= font2.getHeight();
        graphics.drawImage(TextInputMIDlet.down_active, this.getWidth() / 2, this.getHeight() - 7, 20);
        // If the entry above would lie above lineEnd, the list is redrawn one entry earlier and
        // lastBreak stays put.
        if (lastBreak < lineEnd) {
            lastBreak += font2.getHeight();
            if (count > 0) {
                --count;
                Graphics target;
                Image arrow;
                if (count == 0) {
                    target = graphics;
                    arrow = TextInputMIDlet.up_inactive;
                } else {
                    target = graphics;
                    arrow = TextInputMIDlet.up_active;
                }

                target.drawImage(arrow, this.getWidth() / 2, this.getHeight() - 14, 20);
                endCount = count;
                drawMenuItems(graphics, endCount, count, lineEnd, lastBreak);
            }

        } else {
            lastBreak += font2.getHeight();
            // Already on the first entry, so nothing changes.
            if (count == 0)
                return;

            // The current entry gets a pale band with blue text, then the one above gets a green
            // band with white text. The band width is the same for every entry.
            graphics.setColor(0xD3DCFF);
            graphics.fillRect(lineEndPos, lastBreak, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            graphics.setColor(0x00FF);
            graphics.drawString(AppConstants.softKeyLabels[count][lookupIndex], lineEndPos, lastBreak, 20);
            --count;
            Graphics target;
            Image arrow;
            // The up arrow is greyed once the first entry is reached.
            if (count <= 0) {
                target = graphics;
                arrow = TextInputMIDlet.up_inactive;
            } else {
                target = graphics;
                arrow = TextInputMIDlet.up_active;
            }

            target.drawImage(arrow, this.getWidth() / 2, this.getHeight() - 14, 20);
            lastBreak -= font2.getHeight();
            graphics.setColor(0xFF00);
            graphics.fillRect(lineEndPos, lastBreak, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            graphics.setColor(0xFFFFFF);
            graphics.drawString(AppConstants.softKeyLabels[count][lookupIndex], lineEndPos, lastBreak, 20);
        }
    }

    /**
     * Redraws the cursor's row at y pageIndex from rowX[lineIndex], clipped to the row band so
     * scrolled text cannot spill over. itemCount becomes the x right of the cursor char; it is
     * left as is when the cursor sits on a marker.
     */
    private void drawCurrentLine(Graphics graphics) {
        graphics.setColor(bgColor);
        graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());

        charIdx = AppConstants.alphaIndex;
        while (AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t')
            --charIdx;

        ++charIdx;
        graphics.setColor(0);
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());

        for (penX = rowX[lineIndex]; AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\f'; ++charIdx) {
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.pageIndex, 20);
            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            if (charIdx == AppConstants.alphaIndex)
                AppConstants.itemCount = penX;
        }

        // Restores the full-canvas clip.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns the first index of the row holding index; the '\t' at 0 stops the scan. For an index
     * on a '\r' it returns the start of the next row.
     */
    private static int findLineStart(int index) {
        while (AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t')
            --index;

        ++index;
        return index;
    }

    /**
     * Keeps 0..lineEnd and drops the rest of that row, but keeps its '\r' or '\f'. Example: "ab
     * 'cd\r" with lineEnd on 'b' becomes "ab\r".
     */
    private static void deleteLine(int lineEnd) {
        int in = 0;

        int out;
        for (out = 0; in <= lineEnd; ++out) {
            AppConstants.charBufC[out] = AppConstants.charBufA[in];
            ++in;
        }

        while (AppConstants.charBufA[in] != '\r' && AppConstants.charBufA[in] != '\f')
            ++in;

        while (AppConstants.charBufA[in] != '\f') {
            AppConstants.charBufC[out] = AppConstants.charBufA[in];
            ++in;
            ++out;
        }

        AppConstants.charBufC[out] = '\f';
        int target = 0;

        for (int source = 0; AppConstants.charBufC[source] != '\f'; ++target) {
            AppConstants.charBufA[target] = AppConstants.charBufC[source];
            ++source;
        }

        AppConstants.charBufA[target] = '\f';
    }

    /**
     * Backspace. If the cursor's row reaches lineEnd2, it is first cut after lineEnd2. A cursor
     * beyond lineEnd2 is then clamped to it with itemCount recomputed; otherwise the char at
     * alphaIndex is removed.
     */
    private void adjustCursor() {
        int index = 0;
        int scan = findLineStart(AppConstants.alphaIndex);

        while (scan <= lineEnd2 && AppConstants.charBufA[scan] != '\r' && AppConstants.charBufA[scan] != '\f')
            ++scan;

        // scan equals lineEnd2 only when the row extends at least that far.
        --scan;
        if (scan == lineEnd2) {
            deleteLine(lineEnd2);
            scan = lineEnd2;

            while (AppConstants.charBufA[scan] != '\r' && AppConstants.charBufA[scan] != '\t')
                --scan;

            index = scan + 1;
        }

        int k;
        if (AppConstants.alphaIndex > lineEnd2) {
            AppConstants.alphaIndex = lineEnd2;
            AppConstants.itemCount = AppConstants.cursorX;

            for (k = index; k <= lineEnd2; ++k)
                AppConstants.itemCount += font2.charWidth(AppConstants.charBufA[k]);
        } else {
            // gridShown swallows one backspace and is cleared.
            if (gridShown) {
                gridShown = false;
                return;
            }

            // Example: alphaIndex 7 keeps 0..6, drops 7 and shifts 8 onward down; alphaIndex
            // becomes 6. Removing a '\r' joins two rows.
            --AppConstants.alphaIndex;

            for (index = 0; index <= AppConstants.alphaIndex; ++index)
                AppConstants.charBufC[index] = AppConstants.charBufA[index];

            for (scan = index + 1; AppConstants.charBufA[scan] != '\f'; ++scan) {
                AppConstants.charBufC[index] = AppConstants.charBufA[scan];
                ++index;
            }

            AppConstants.charBufC[index] = '\f';

            for (k = 0; AppConstants.charBufC[k] != '\f'; ++k)
                AppConstants.charBufA[k] = AppConstants.charBufC[k];

            AppConstants.charBufA[k] = '\f';
        }

    }

    /**
     * Searches the cursor's row for delimiter.charAt(0), so delimiter must be non-empty. If found,
     * lineEnd2 is the last non-spaceChar before it and true is returned. If not, lineEnd2 is
     * unchanged. Example: "ab  'c" gives the index of 'b'.
     */
    private boolean findDelimiter() {
        int index = AppConstants.alphaIndex;

        while (AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t')
            --index;

        do
            ++index;
        while (AppConstants.charBufA[index] != delimiter.charAt(0) && AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\f');

        if (AppConstants.charBufA[index] == delimiter.charAt(0)) {
            lineEnd2 = index;

            do
                --index;
            while (AppConstants.charBufA[index] == spaceChar);

            lineEnd2 = index;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the colour for the char at position and clobbers charIdx. A backward scan stops at
     * quoteChar, ':', separatorChar or the row start. A quote gives green; ':' then '=' after
     * spaces gives blue. Otherwise the char is red if its row holds the delimiter char anywhere,
     * else black. Both red calls give 0xFF0000.
     */
    public final void setColorForPosition(Graphics graphics, int position) {
        charIdx = position;

        while (AppConstants.charBufA[charIdx] != quoteChar && AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t'
                && AppConstants.charBufA[charIdx] != separatorChar && AppConstants.charBufA[charIdx] != ':')
            --charIdx;

        if (AppConstants.charBufA[charIdx] == quoteChar) {
            graphics.setColor(0xFF00);
        } else if (AppConstants.charBufA[charIdx] == ':') {
            do
                ++charIdx;
            while (AppConstants.charBufA[charIdx] == spaceChar);

            if (AppConstants.charBufA[charIdx] == '=') {
                graphics.setColor(0x00FF);
                return;
            }

            charIdx = position;

            while (true) {
                // Scans back from position to the delimiter or the row start.
                while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\t') {
                    if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                        graphics.setColor(0xFF, 0, 0);
                        return;
                    }

                    charIdx = position;

                    while (true) {
                        // If nothing is found behind, scans forward to the delimiter or the row
                        // end.
                        while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\f') {
                            if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                                graphics.setColor(0xFF0000);
                                return;
                            }

                            graphics.setColor(0);
                            return;
                        }

                        ++charIdx;
                    }
                }

                --charIdx;
            }
        } else {
            charIdx = position;

            while (true) {
                while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\t') {
                    if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                        graphics.setColor(0xFF, 0, 0);
                        return;
                    }

                    charIdx = position;

                    while (true) {
                        while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\f') {
                            if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                                graphics.setColor(0xFF0000);
                                return;
                            }

                            graphics.setColor(0);
                            return;
                        }

                        ++charIdx;
                    }
                }

                --charIdx;
            }
        }
    }

    /**
     * Deletes the char at alphaIndex and redraws only the rest of the row from the cursor x. A
     * '\r' has no width on the row, and removing it pulls the next row up. Example: alphaIndex 7
     * moves 8 onward to 7, and alphaIndex becomes 6.
     */
    private void splitLine(Graphics graphics) {
        if (AppConstants.charBufA[AppConstants.alphaIndex] != '\r')
            AppConstants.itemCount -= font2.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);

        --AppConstants.alphaIndex;
        lineStart = AppConstants.alphaIndex + 1;
        lastKey = AppConstants.itemCount;
        charIndex = AppConstants.pageIndex;
        // Clears from the cursor x to the edge so a shorter tail leaves nothing behind.
        clearLineArea(graphics);
        lineY = lineStart + 1;
        charIdx = 0;

        for (penX = lastKey; AppConstants.charBufA[lineY] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
            ++lineY;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
        penX = lastKey;
        bufIdx = lineStart - 1;

        for (charIdx = 0; AppConstants.charBufC[charIdx] != '\f'; ++charIdx) {
            ++bufIdx;
            AppConstants.charBufA[bufIdx] = AppConstants.charBufC[charIdx];
        }

        ++bufIdx;
        AppConstants.charBufA[bufIdx] = '\f';
        drawLineFrom(graphics, lineStart);
    }

    /**
     * Same deletion as splitLine for a row scrolled left. rowX moves back right by lineShift and
     * the whole row is redrawn with slot highlights. itemCount ends at the cursor char's right
     * edge, and the clip stays on this row.
     */
    private void mergeLine(Graphics graphics) {
        --AppConstants.alphaIndex;
        lineStart = AppConstants.alphaIndex + 1;
        lastKey = AppConstants.itemCount;
        charIndex = AppConstants.pageIndex;
        lineY = lineStart + 1;

        for (charIdx = 0; AppConstants.charBufA[lineY] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
            ++lineY;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
        penX = lastKey;
        bufIdx = lineStart - 1;

        for (charIdx = 0; AppConstants.charBufC[charIdx] != '\f'; ++charIdx) {
            ++bufIdx;
            AppConstants.charBufA[bufIdx] = AppConstants.charBufC[charIdx];
        }

        ++bufIdx;
        AppConstants.charBufA[bufIdx] = '\f';
        wordStart = AppConstants.alphaIndex;
        lineTop = AppConstants.pageIndex;
        rowX[lineIndex] += lineShift;
        Graphics target;
        int color;
        if (inverseMode) {
            target = graphics;
            color = 0xFFFFFF;
        } else {
            target = graphics;
            color = bgColor;
        }

        target.setColor(color);
        graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());
        penX = rowX[lineIndex];
        charIdx = AppConstants.alphaIndex;

        while (AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t')
            --charIdx;

        ++charIdx;
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());

        while (AppConstants.charBufA[charIdx] != '\f' && AppConstants.charBufA[charIdx] != '\r') {
            // Yellow goes behind characters other than 'x', '=', spaceChar or the char after an
            // 'x'. charIdx - 1 is at least 0 because a row never starts before index 1.
            if (inverseMode && AppConstants.charBufA[charIdx] != 'x' && AppConstants.charBufA[charIdx] != '=' && AppConstants.charBufA[charIdx] != spaceChar
                    && AppConstants.charBufA[charIdx - 1] != 'x') {
                graphics.setColor(0xF0F000);
                graphics.fillRect(penX, AppConstants.pageIndex, font2.charWidth(AppConstants.charBufA[charIdx]), font2.getHeight());
            }

            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.pageIndex, 20);
            if (charIdx == AppConstants.alphaIndex) {
                AppConstants.itemCount = penX;
                AppConstants.itemCount += font2.charWidth(AppConstants.charBufA[charIdx]);
            }

            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            ++charIdx;
        }

    }

    /**
     * The band from lastKey is white in inverseMode, otherwise bgColor.
     */
    private void clearLineArea(Graphics graphics) {
        penX = lastKey;
        charIdx = lineStart;
        Graphics target;
        int color;
        if (inverseMode) {
            target = graphics;
            color = 0xFFFFFF;
        } else {
            target = graphics;
            color = bgColor;
        }

        target.setColor(color);
        graphics.fillRect(penX, AppConstants.pageIndex, this.getWidth(), font2.getHeight());
    }

    /**
     * Draws from index start at x itemCount to the row end. In inverseMode it also paints
     * two-space slots after each '=' and before each 'x' that follows a space.
     */
    private void drawLineFrom(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);
        lineTop = charIndex;
        penX = lastKey;
        charIdx = start;
        penX = AppConstants.itemCount;
        lineTop = AppConstants.pageIndex;
        // A tail that starts at '\r' right after '=' draws nothing in the loop, so the slot after
        // '=' is painted here.
        if (inverseMode && AppConstants.charBufA[charIdx] == '\r' && AppConstants.charBufA[charIdx - 1] == '=') {
            graphics.setColor(0xF0F000);
            graphics.fillRect(penX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
        }

        while (AppConstants.charBufA[charIdx] != '\f' && AppConstants.charBufA[charIdx] != '\r') {
            if (inverseMode) {
                Graphics target;
                int fillX;
                if (AppConstants.charBufA[charIdx] == '=') {
                    graphics.setColor(0xF0F000);
                    target = graphics;
                    fillX = penX + font2.charWidth(AppConstants.charBufA[charIdx]);
                    target.fillRect(fillX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
                } else if (AppConstants.charBufA[charIdx] == 'x' && AppConstants.charBufA[charIdx - 1] == ' ') {
                    graphics.setColor(0xF0F000);
                    target = graphics;
                    fillX = penX - 2 * font2.charWidth(' ');
                    target.fillRect(fillX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
                }

                if (AppConstants.charBufA[charIdx] != 'x' && AppConstants.charBufA[charIdx] != '=' && AppConstants.charBufA[charIdx] != spaceChar
                        && AppConstants.charBufA[charIdx - 1] != 'x') {
                    graphics.setColor(0xF0F000);
                    graphics.fillRect(penX, lineTop, font2.charWidth(AppConstants.charBufA[charIdx]), font2.getHeight());
                }
            }

            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, lineTop, 20);
            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            ++charIdx;
        }

    }

    private void drawSoftKeys2(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, this.getHeight() - font2.getHeight(), this.getWidth(), font2.getHeight());

        // Exceptions from the two images are dropped; the white band is drawn before the try, so
        // it shows either way.
        try {
            graphics.drawImage(TextInputMIDlet.Menu, 0, this.getHeight() - TextInputMIDlet.Menu.getHeight(), 20);
            graphics.drawImage(TextInputMIDlet.BackToScreen, this.getWidth() - TextInputMIDlet.BackToScreen.getWidth(), this.getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
        } catch (Exception ignored) {
        }

    }
}
