package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the editor, its three six-entry menu pages, a popup menu, and the 20- and 30-slot
 * grids. All keys are handled in processKey.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {

    public Display display;
    public boolean active = false;
    public boolean active2 = true;
    public boolean dirty4 = false;
    public boolean enabled = true;
    public static int bufferCount;
    public int graphWidth;
    public boolean useAltLabels = false;
    public static boolean debugMode = false;
    public boolean dataLoaded = false;
    public boolean errorShown = false;
    public boolean dirty22 = false;
    public boolean firstRun = true;
    public boolean editing = false;
    public boolean locked = false;
    // Which menu entries are available when the saved name does not match
    private boolean[] tokenFlags = {
        true, true, false, false, false, true, true, true, true, false,
        false, true, false, true, false, false, false, false, false, false,
        false, false, true, false, true, true, true, true, false, false
    };
    // Which menu entries are available when the saved name matches
    private boolean[] fullTokenFlags = {
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true
    };
    public boolean atTop = false;
    public boolean axisShown = false;
    public boolean gridShown = false;
    public int charPos;
    public boolean editing2 = false;
    public boolean dirty3;
    public boolean aborted2 = false;
    public boolean exprValid;
    public boolean ctrlHeld;
    public boolean scanning = false;
    public boolean aborted = false;
    public boolean dragging = false;
    public boolean backRequested = false;
    public boolean hasError3;
    private TextInputMIDlet midlet;
    public Font font2;
    public String resultText;
    public int fieldIndex;
    public int lastStatus;
    public int itemCount;
    public int length;
    public int columnWidth;
    public int lastKey;
    public int charIndex2;
    public int columnOffset;
    public int rowOffset;
    public int columnWidth2;
    public int maxRows;
    public int drawMode;
    public static char spaceChar2;
    public int fontStyleIndex;
    public int fontSizeIndex;
    public int fontFaceIndex;
    private boolean repaintNeeded;
    public static int width;
    public static int height;
    public int gridTop;
    public int areaHeight;

    /**
     * Keeps the cursor on screen by shifting the line left in steps of scrollStep, then redraws
     * either the whole text or only the current line. Does nothing when findDelimiter fails.
     */
    public final void drawWrappedText(Graphics g, boolean handleSeparators) {
        gridShown = handleSeparators;
        if (!findDelimiter()) {
            return;
        }
        adjustCursor();
        int lineStart;
        // Walks back to the '\r' or '\t' that opens the line. One must exist at or before
        // alphaIndex or the index drops below zero; an emptied buffer keeps '\t' at index 0.
        for (lineStart = AppConstants.alphaIndex; AppConstants.charBufA[lineStart] != '\r' && AppConstants.charBufA[lineStart] != '\t'; lineStart--) {
        }
        lineStart++;

        // Shift the line to the left until the text up to the cursor fits on the screen
        int startX = AppConstants.indexCount;
        boolean overflow;
        do {
            overflow = false;
            penX = startX;
            for (int index = lineStart; index <= AppConstants.alphaIndex; index++) {
                penX += font2.charWidth(AppConstants.charBufA[index]);
                // scrollStep must be positive or this loop never ends. Example: startX 5, step 20,
                // screen 100 wide, text up to the cursor 130 wide. startX goes 5, -15, -35, where
                // the pen ends at 95 and fits.
                if (penX > getWidth()) {
                    startX -= scrollStep;
                    overflow = true;
                    break;
                }
            }
        } while (overflow);
        // penX now sits just right of the cursor character; drawCurrentChar2 subtracts that
        // character's width to find its left edge.
        AppConstants.cursorX = penX;

        // A changed horizontal offset moves every character, so the whole text is redrawn rather
        // than just this line.
        if (AppConstants.lineStartX != startX) {
            AppConstants.lineStartX = startX;
            drawIndex = AppConstants.alphaIndex;
            lineTop = AppConstants.pageIndex;
            drawText(g);
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, AppConstants.pageIndex, getWidth(), font2.getHeight());
        penX = AppConstants.lineStartX;
        // The redraw runs to the line's '\r' or to the '\f' that ends the text, so one of them
        // must follow the cursor.
        for (drawIndex = lineStart; AppConstants.charBufA[drawIndex] != '\r' && AppConstants.charBufA[drawIndex] != '\f'; drawIndex++) {
            setColorForPosition(g, drawIndex);
            // 0x14 anchors the character by its top-left corner.
            g.drawChar(AppConstants.charBufA[drawIndex], penX, AppConstants.pageIndex, 0x14);
            penX += font2.charWidth(AppConstants.charBufA[drawIndex]);
        }
    }

    /**
     * Acts on the cursor character for key -8. It does nothing on the line or buffer marks, nor in
     * inverseMode on spaceChar2 or '='. The branch taken depends on whether the character's left
     * edge lies at or right of the margin indexCount.
     */
    private void drawCurrentChar2(Graphics g) {
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\t') {
            return;
        }
        if (AppConstants.charBufA[AppConstants.alphaIndex] == '\r') {
            return;
        }
        if (inverseMode) {
            if (AppConstants.charBufA[AppConstants.alphaIndex] == spaceChar2) {
                return;
            }
            if (AppConstants.charBufA[AppConstants.alphaIndex] == '=') {
                return;
            }
        }
        if (repaintNeeded) {
            drawCursor(g);
        }
        clearBuffer();
        penX = AppConstants.cursorX - font2.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
        if (penX >= AppConstants.indexCount) {
            splitLine(g);
            return;
        } else {
            mergeLine(g);
            return;
        }
    }

    /**
     * Handles one key held in drawMode. Positive codes are characters: digits are drawn, and '#'
     * and '*' become operators. Negative codes, once translated, pick an action by mode flag; the
     * flags are tested in the order written, so the first match wins.
     */
    private void processKey(Graphics g) {
        if (firstRun || editing || locked) {
            handleKeyInput(g);
            if (isLocked) {
                return;
            }
        }
        if (drawMode > 0) {
            char temp;
            // temp keeps the untranslated key, so appendOperator still gets it after drawMode is
            // replaced below.
            if ((temp = (char) drawMode) >= '0' && temp <= '9') {
                drawCurrentChar(g);
                return;
            }
            drawMode = KeyTable.translate(drawMode);
            // 35 and 42 are the char codes of '#' and '*'.
            if (drawMode == 35 || drawMode == 42) {
                appendOperator(g, temp);
                return;
            }
        }
        if (drawMode < 0) {
            drawMode = KeyTable.translate(drawMode);
            switch (drawMode) {
                case -5: {
                    // The static width, height and font height are refreshed here, before any
                    // branch below uses them.
                    width = getWidth();
                    height = getHeight();
                    bufferCount = font2.getHeight();
                    if (converterMode) {
                        drawInputState(g);
                        return;
                    }
                    if (settingsMode) {
                        if (hasSelection) {
                            applySettings(g);
                            return;
                        } else {
                            renderFrame(g);
                            return;
                        }
                    }
                    if (isEnd) {
                        drawContent2(g);
                        return;
                    }
                    if (inverseMode) {
                        rewriteFormula();
                        assembleSource(g);
                        return;
                    }
                    // Reaches activateSelection only when one of the three menu pages is shown and
                    // the popup is open; every other case goes through the checks below.
                    if (!firstRun && !editing && !locked || !dirty) {
                        if (backRequested) {
                            loaded = true;
                            backRequested = false;
                            repaint();
                            return;
                        }
                        if (firstRun) {
                            firstRun = false;
                            dirty22 = false;
                            maxOffset = minOffset;
                            bgColor = 0xf0f000;
                            if (minOffset == 0) {
                                resetState();
                                isDragging = true;
                            } else
                            if (minOffset == 1) {
                                resetState();
                                isHighlight = true;
                            } else
                            if (minOffset == 2) {
                                resetState();
                                lineGap = 2;
                                pageRows = 1;
                                isLoaded = true;
                            } else
                            if (minOffset == 3) {
                                resetState();
                                lineGap = 2;
                                pageRows = 1;
                                isModified = true;
                            } else
                            if (minOffset == 4) {
                                resetState();
                                showCursor = true;
                            } else
                            if (minOffset == 5) {
                                minOffset = 0;
                                dirty22 = false;
                                firstRun = false;
                                editing = true;
                                lineSpacingMul = 2;
                            }
                            repaint();
                            return;
                        }
                        if (editing) {
                            maxOffset = minOffset;
                            if (minOffset == 0) {
                                new MathCanvas(midlet).requestRedraw(false, false, false, false, true);
                            } else
                            if (minOffset == 1) {
                                new MathCanvas(midlet).requestRedraw(true, false, false, false, false);
                            } else
                            if (minOffset == 2) {
                                new MathCanvas(midlet).requestRedraw(false, false, true, false, false);
                            } else
                            if (minOffset == 3) {
                                new MathCanvas(midlet).requestRedraw(false, true, false, false, false);
                            } else
                            if (minOffset == 4) {
                                // Entry 4 returns to the firstRun page.
                                resetState();
                                errorShown = false;
                                editing = false;
                                firstRun = true;
                                lineSpacingMul = 1;
                                minOffset = 0;
                                repaint();
                                return;
                            } else
                            if (minOffset == 5) {
                                resetState();
                                errorShown = false;
                                editing = false;
                                locked = true;
                                lineSpacingMul = 3;
                                minOffset = 0;
                                repaint();
                                return;
                            }
                            drawHourglass(g);
                            return;
                        }
                        if (locked) {
                            lineSpacingMul = 3;
                            firstRun = false;
                            editing = false;
                            dirty22 = false;
                            errorShown = false;
                            maxOffset = minOffset;
                            bgColor = 0xf0f000;
                            if (minOffset == 0) {
                                new MathCanvas(midlet).requestRedraw(false, false, false, true, false);
                            } else
                            if (minOffset == 1) {
                                // Entries 0 and 1 build the same canvas; entry 1 sets the static
                                // debugMode first.
                                debugMode = true;
                                new MathCanvas(midlet).requestRedraw(false, false, false, true, false);
                            } else
                            if (minOffset == 2) {
                                resetState();
                                lineGap = 2;
                                locked = false;
                                pageRows = 1;
                                aborted = true;
                                repaint();
                                return;
                            } else
                            if (minOffset == 3) {
                                resetState();
                                lineGap = 2;
                                pageRows = 1;
                                aborted = true;
                                useAltLabels = true;
                                locked = false;
                                repaint();
                                return;
                            } else
                            if (minOffset == 4) {
                                resetState();
                                locked = false;
                                showKeyMapping(g);
                                return;
                            } else
                            if (minOffset == 5) {
                                minOffset = 0;
                                dataLoaded = false;
                                locked = false;
                                editing = true;
                                lineSpacingMul = 2;
                                repaint();
                                return;
                            }
                            drawHourglass(g);
                        }
                        if (hasFooter) {
                            pageRows = 1;
                            selectSystemSize(g);
                            return;
                        }
                        if (isRendered) {
                            lineGap = 2;
                            pageRows = 1;
                            selectSizeAndSolve(g);
                            return;
                        }
                        if (isSwiped) {
                            if (isBusy) {
                                isBusy = false;
                                isStart = true;
                                // Both flag tables have 30 entries, one per slot of the grid
                                // navigated while isBusy (rows of five, indices 0 to 29). With a
                                // matching saved name every slot is available.
                                scanning = !AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? tokenFlags[minOffset] : fullTokenFlags[minOffset];
                                if (scanning) {
                                    drawInputLine(g);
                                }
                                repaint();
                                return;
                            } else {
                                drawCurrentLine(g);
                            }
                            return;
                        } else {
                            break;
                        }
                    } else {
                        activateSelection(g);
                    }
                    return;
                }
                case -7: {
                    // In these cases this key is handled exactly like -8 by re-entering
                    // processKey.
                    if (backRequested) {
                        drawMode = -8;
                        processKey(g);
                        return;
                    }
                    if (isSwiped || inverseMode || isEnd || settingsMode || converterMode) {
                        drawMode = -8;
                        processKey(g);
                        return;
                    }
                    if (firstRun || editing || locked) {
                        // With the popup open this key closes it; otherwise it ends the
                        // application.
                        if (dirty) {
                            resetStateAndRepaint();
                            return;
                        } else {
                            midlet.exitApp();
                        }
                    }
                    // An empty buffer is '\t' at index 0 followed by '\f' at index 1, so this key
                    // has nothing to act on.
                    if (AppConstants.charBufA[1] == '\f') {
                        return;
                    } else
                    if (hasFooter || isRendered) {
                        drawMode = -8;
                        processKey(g);
                        return;
                    } else {
                        break;
                    }
                }
                case -8: {
                    if (converterMode && !valueEntry) {
                        return;
                    }
                    if (inputLocked) {
                        return;
                    }
                    if (isBusy || hasError) {
                        return;
                    }
                    // Any non-zero status clears the status, charIndex2 and fieldIndex together.
                    if (lastStatus != 0) {
                        charIndex2 = 0;
                        fieldIndex = 0;
                        lastStatus = charIndex2;
                    }
                    if (isHighlight && AppConstants.charBufA[AppConstants.alphaIndex] == '\r') {
                        return;
                    }
                    drawCurrentChar2(g);
                    return;
                }
                case -1: {
                    if (backRequested) {
                        return;
                    }
                    if (styleMode) {
                        redrawLine(g, font2);
                        return;
                    }
                    if (isRendered) {
                        return;
                    }
                    if (dirty) {
                        drawScrollIndicators(g);
                        return;
                    }
                    if (hasError && drawMode == -1) {
                        // Up moves one row of five; from the top row it leaves the grid and sets
                        // atTop.
                        if (minOffset - 5 >= 0) {
                            focusIndex = minOffset - 5;
                        } else
                        {
                            hasError = false;
                            atTop = true;
                        }
                        repaint();
                    } else
                    if (isBusy && drawMode == -1) {
                        // The same for the 30-slot grid; leaving it sets isStart.
                        if (minOffset - 5 >= 0) {
                            focusIndex = minOffset - 5;
                        } else
                        {
                            isBusy = false;
                            isStart = true;
                        }
                        repaint();
                    } else
                    if (firstRun || editing || locked) {
                        if (drawMode == -1) {
                            // Menu pages are three rows of two, so up moves by two and stays put
                            // on the top row.
                            if (minOffset - 2 >= 0) {
                                focusIndex = minOffset - 2;
                            }
                            repaint();
                            return;
                        } else {
                            retreatLine(g, font2);
                        }
                    } else {
                        retreatLine(g, font2);
                    }
                    return;
                }
                case -2: {
                    if (backRequested) {
                        return;
                    }
                    if (styleMode) {
                        drawTextLine(g, font2);
                        return;
                    }
                    if (dirty) {
                        scrollMenuDown(g);
                        return;
                    }
                    if (hasError && drawMode == -2) {
                        // The error grid holds 20 entries; down stops on the last row.
                        if (minOffset + 5 < 20) {
                            focusIndex = minOffset + 5;
                        }
                        repaint();
                        return;
                    }
                    if (isBusy && drawMode == -2) {
                        // This grid holds 30 entries, matching the length of the flag tables.
                        if (minOffset + 5 < 30) {
                            focusIndex = minOffset + 5;
                        }
                        repaint();
                        return;
                    }
                    if (firstRun || editing || locked) {
                        if (drawMode == -2) {
                            // Six menu entries; down stops on the bottom row.
                            if (minOffset + 2 < 6) {
                                focusIndex = minOffset + 2;
                            }
                            repaint();
                            return;
                        }
                    }
                    if (isSwiped) {
                        minOffset = 3;
                        focusIndex = 0;
                        isBusy = true;
                        return;
                    }
                    if (settingsMode) {
                        // Restores the default font indices before checking whether two more lines
                        // fit above gridTop. If they do not, the 20-entry error grid is shown.
                        fontStyleIndex = 0;
                        fontSizeIndex = 1;
                        fontFaceIndex = 1;
                        font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
                        g.setFont(font2);
                        lineTop = AppConstants.pageIndex + 2 * font2.getHeight();
                        if (lineTop > gridTop) {
                            minOffset = 3;
                            focusIndex = 0;
                            hasError = true;
                            repaint();
                            return;
                        }
                    }
                    advanceLine(g, font2);
                    return;
                }
                case -3: {
                    if (active) {
                        return;
                    }
                    if (backRequested) {
                        moveLeft(g);
                        return;
                    }
                    if (!isBusy && !hasError || drawMode != -3) {
                        if ((firstRun || editing || locked) && drawMode == -3) {
                            // Java division truncates toward zero, so (0 - 1) / 2 equals 0 / 2,
                            // and the minOffset > 0 test stops a move to entry -1. Otherwise left
                            // stays within a row of two: 3 may go to 2, but 2 may not go to 1.
                            if (minOffset / 2 == (minOffset - 1) / 2 && minOffset > 0) {
                                focusIndex = minOffset - 1;
                            }
                            repaint();
                            return;
                        }
                        moveLeft(g);
                        return;
                    }
                    // The same rule for rows of five: 6 may move to 5, but 5 cannot move to 4,
                    // since 4 / 5 is 0 and 5 / 5 is 1.
                    if (minOffset / 5 == (minOffset - 1) / 5 && minOffset > 0) {
                        focusIndex = minOffset - 1;
                    }
                    repaint();
                    return;
                }
                case -4: {
                    if (active) {
                        return;
                    }
                    if (backRequested) {
                        moveRight(g);
                        return;
                    }
                    if (!isBusy && !hasError || drawMode != -4) {
                        if ((firstRun || editing || locked) && drawMode == -4) {
                            // Right stays within the row of two: 2 may go to 3, but 3 cannot go to
                            // 4, since 4 / 2 is 2.
                            if (minOffset / 2 == (minOffset + 1) / 2) {
                                focusIndex = minOffset + 1;
                            }
                            repaint();
                            return;
                        }
                        moveRight(g);
                        return;
                    }
                    // Right stays within the row of five: 8 may go to 9, but 9 cannot go to 10.
                    if (minOffset / 5 == (minOffset + 1) / 5) {
                        focusIndex = minOffset + 1;
                    }
                    repaint();
                    return;
                }
                case -6: {
                    if (backRequested) {
                        resetStateAndRepaint();
                        return;
                    }
                    if (converterMode) {
                        if (converterBusy) {
                            return;
                        }
                        // During value entry this key shows the key mapping and ends value entry;
                        // otherwise it returns to the locked menu page.
                        if (valueEntry) {
                            showKeyMapping(g);
                            valueEntry = false;
                            return;
                        }
                        resetState();
                        locked = true;
                        repaint();
                        return;
                    }
                    if (settingsMode || isEnd || isSwiped || inverseMode || isRendered || hasFooter) {
                        // viewChanged is cleared whenever any of these views returns to the menus.
                        viewChanged = false;
                        resetStateAndRepaint();
                        return;
                    }
                    if (firstRun || editing || locked) {
                        openPopupMenu(g);
                        return;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Opens the popup over the current menu page. The entry is kept in maxOffset, and dirty is set
     * so the next -5 key acts on the popup.
     */
    private void openPopupMenu(Graphics g) {
        maxOffset = minOffset;
        dirty = true;
        // A matching saved name selects label column 5, which has 3 entries, all visible.
        // Otherwise column 4 is used, with 4 entries. indices[column] holds the entry count read
        // by drawMenuItems and scrollMenuDown.
        if (AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
            bufferCursor = 5;
            marginLines = 3;
            indices[bufferCursor] = 3;
        } else {
            bufferCursor = 4;
            marginLines = 4;
            indices[bufferCursor] = 4;
        }
        drawMenu(g);
        g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, 0x14);
        g.drawImage(TextInputMIDlet.up_inactive, getWidth() / 2, getHeight() - 14, 0x14);
    }

    private void activateSelection(Graphics g) {
        dirty = false;
        // Column 4 has an extra first entry; the other three actions are shared, with count
        // shifted by one.
        if (indices[bufferCursor] == 4) {
            switch (count) {
                case 0:
                    dirty4 = true;
                    repaint();
                    return;

                case 1:
                    active = true;
                    showKeyMapping(g);
                    return;

                case 2:
                    resetBuffer();
                    return;

                case 3:
                    new HelpCanvas(midlet);
                    drawHourglass(g);
                    return;

                default:
                    return;
            }
        }
        switch (count) {
            case 0:
                active = true;
                showKeyMapping(g);
                return;

            case 1:
                resetBuffer();
                return;

            case 2:
                new HelpCanvas(midlet);
                drawHourglass(g);
                return;

            default:
                return;
        }
    }

    /**
     * Converter handling for key -5. In order of priority, it converts the entered value, shows
     * the key prompt, or opens conversion lineIndex.
     */
    private void drawInputState(Graphics g) {
        if (converterBusy) {
            return;
        }
        if (valueEntry) {
            PageCanvas.header = "";
            for (pos = 1; AppConstants.charBufA[pos] != '\f'; pos++) {
                PageCanvas.header += AppConstants.charBufA[pos];
            }

            try {
                // The text between the leading '\t' and the closing '\f' is parsed. An empty or
                // unparseable entry leaves the screen unchanged.
                ratio = Double.parseDouble(PageCanvas.header);
            } catch (NumberFormatException e) {
                return;
            }
            new UnitConverter();
            ratio = UnitConverter.convert(ratio, lastPageIndex);
            drawResultValue(g);
            return;
        }
        if (active) {
            valueEntry = true;
            AppConstants.indexCount = 5;
            setupFont(g);
            g.setColor(0xff);
            PageCanvas.header = "Press Key For:";
            pos = getWidth() - font2.stringWidth(PageCanvas.header);
            // Centres the text: screen 240 and text 100 give x 70. Text wider than the screen
            // starts at x 0.
            pos = pos > 0 ? pos / 2 : 0;
            g.drawString(PageCanvas.header, pos, getHeight() / 2, 0x14);
            PageCanvas.header = KeyTable.labels[lineIndex];
            pos = getWidth() - font2.stringWidth(PageCanvas.header);
            pos = pos > 0 ? pos / 2 : 0;
            g.drawString(PageCanvas.header, pos, getHeight() / 2 + font2.getHeight(), 0x14);
            return;
        }
        // Without a matching saved name, only conversion 0 can be opened.
        if (lineIndex > 0 && !AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
            return;
        }
        // Empties the buffer and keeps lineIndex, so the value entered is converted with this
        // choice.
        AppConstants.charBufA[0] = '\t';
        AppConstants.charBufA[1] = '\f';
        AppConstants.alphaIndex = 0;
        lastPageIndex = lineIndex;
        valueEntry = true;
        new UnitConverter();
        drawTwoLines(g, UnitConverter.getSourceLabel(lineIndex), UnitConverter.getTargetLabel(lineIndex));
    }

    public final void drawMenu(Graphics g) {
        // Top of the popup list: one line at the bottom is left for the soft keys, then come
        // marginLines rows. Example: height 320, font 20, 3 rows gives 320 - 20 - 60 = 240.
        lineEnd = getHeight() - font2.getHeight() - marginLines * font2.getHeight();
        // lastBreak is the y of the highlighted row; it starts on the first row, with count 0.
        lastBreak = lineEnd;
        lineEndPos = 0;
        pageEnd = 0;
        count = 0;
        drawSoftKeys2(g);
        drawMenuItems(g, pageEnd, count, lineEnd, lastBreak);
    }

    /**
     * Draws the popup box with marginLines labels starting at firstItem, then highlights
     * selectedItem at selectedY.
     */
    private void drawMenuItems(Graphics g, int firstItem, int selectedItem, int top, int selectedY) {
        g.setColor(0xd3dcff);
        // The highlight and erase strips use this width less 2, so they stay inside this outline.
        g.fillRect(0, top - 1, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W'), marginLines * font2.getHeight() + 1);
        g.setColor(0xff);
        g.drawRect(0, top - 1, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W'), marginLines * font2.getHeight() + 1);
        g.setColor(0xff);
        int itemY;
        itemY = top;
        // Shows no more rows than the column has entries, so the loop reads only existing labels.
        if (marginLines > indices[bufferCursor]) {
            marginLines = indices[bufferCursor];
        }
        pos = firstItem;
        for (lineY = 1; lineY <= marginLines; lineY++) {
            g.drawString(AppConstants.softKeyLabels[pos][bufferCursor], 0, itemY, 0x14);
            itemY += font2.getHeight();
            pos++;
        }

        // Highlight the selected entry
        g.setColor(0xff00);
        g.fillRect(0, selectedY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
        g.setColor(0xffffff);
        g.drawString(AppConstants.softKeyLabels[selectedItem][bufferCursor], 0, selectedY, 0x14);
    }

    /**
     * Moves the popup highlight down one entry, scrolling the list when the highlight is on its
     * last visible row.
     */
    public final void scrollMenuDown(Graphics g) {
        lastBreak += font2.getHeight();
        // After moving down there is always an entry above, so the up arrow turns active.
        g.drawImage(TextInputMIDlet.up_active, getWidth() / 2, getHeight() - 14, 0x14);
        // The next row would fall below the last visible row, so the highlight stays at the bottom
        // and the list scrolls instead.
        if (lastBreak >= lineEnd + marginLines * font2.getHeight()) {
            // Selection is at the bottom of the visible list: scroll the whole list
            lastBreak -= font2.getHeight();
            // Scrolls only while another entry exists; the down arrow stays active only if one
            // more follows.
            if (count + 1 < indices[bufferCursor]) {
                count++;
                if (count + 1 < indices[bufferCursor]) {
                    g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, 0x14);
                } else {
                    g.drawImage(TextInputMIDlet.down_inactive, getWidth() / 2, getHeight() - 7, 0x14);
                }
                // First visible entry, keeping the selection on the bottom row; with 3 rows and
                // count 4, entries 2 to 4 are shown.
                pageEnd = count - marginLines + 1;
                drawMenuItems(g, pageEnd, count, lineEnd, lastBreak);
            }
        } else {
            lastBreak -= font2.getHeight();
            // Repaints the old row in the list colour, then highlights the next one.
            g.setColor(0xd3dcff);
            g.fillRect(0, lastBreak, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            g.setColor(0xff);
            g.drawString(AppConstants.softKeyLabels[count][bufferCursor], lineEndPos, lastBreak, 0x14);
            count++;
            if (count + 1 < indices[bufferCursor]) {
                g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, 0x14);
            } else {
                g.drawImage(TextInputMIDlet.down_inactive, getWidth() / 2, getHeight() - 7, 0x14);
            }
            lastBreak += font2.getHeight();
            g.setColor(0xff00);
            g.fillRect(0, lastBreak, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            g.setColor(0xffffff);
            g.drawString(AppConstants.softKeyLabels[count][bufferCursor], lineEndPos, lastBreak, 0x14);
        }
    }
}
