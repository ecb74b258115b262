package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathCanvas extends Canvas {

    public TextInputMIDlet midlet;
    public Timer keyTimer;
    public Timer timer;
    public boolean inputMode = false;
    public boolean busy = false;
    public boolean ready = false;
    public boolean dragging = false;
    public int savedCursorX;
    public int savedCursorY;
    public int mode;
    public double resultValue;
    public String minPointsMessage = "At least 3 points";
    public boolean running = true;
    public int itemCount;
    public int charIndex;
    public int index;
    public int position;
    public int tableRow;
    public int drawX;
    public int cellY;
    public Font font;
    public int scrollStep;
    public int originX;
    public int bottomRowY;
    public int scrollOffset = 0;
    public int textLength;
    public int blinkCount = 0;
    public boolean dirty2 = false;
    public int keyCode;
    public int[] cellShift = new int[200];
    public int lineIndex;
    public boolean waitingInput = false;
    public String cellText;
    public int columnSpan = 1;
    public int gridTop;
    public int gridBottom;
    public int cursorX;
    public int cursorY;
    public int leftMargin = 2;
    public int headerHeight;
    public boolean calculating = false;
    public static boolean errorShown = false;
    public boolean canGoBack = false;
    public boolean detailMode = false;
    public int startIndex;
    public int endIndex;
    public int leftMargin2;
    public String headerText;
    public boolean confirmed = false;
    public int lineHeight;
    public int cellRow = 1;
    public int cellCol = 0;
    public int gridCols = 2;
    public int gridRows = 10;
    public int boxTop;
    public int rowOffset;
    public int colOffset;
    public int selection;
    public int rowIndex;
    public int rowStride;
    public int savedRow;
    public int savedCol;
    public int savedIndex;
    public boolean inMatrixMode = false;
    public int[] cellCache = new int[200];
    public int lastX;
    public int pageIndex;
    public int lineGap = 4;
    public int lineCount;
    public int backgroundColor2 = 15790080;
    public int selectedIndex = 0;
    public int cellWidth;
    public int cellHeight2;
    public int gridHeight;
    public int gridX;
    public int cellIndex2;

    public final synchronized void keyReleased(int key) {
        keyCode = key;
        scrollOffset = 0x14;
        // keyTimer may be null here; cancelling stops further scheduled repeats after release.
        if (keyTimer != null) {
            keyTimer.cancel();
        }
        dirty2 = false;
    }

    /**
     * Acts only in Layout.debugMode. Redraws the selected cell's outline in its own color to drop
     * the highlight, then restores the saved cursor; lineHeight keeps the table cursor row.
     */
    private void enterEditMode(Graphics g) {

        if (!Layout.debugMode) {
            return;
        } else {
            lineHeight = cursorY;

            dragging = false;
            cellIndex2 = rowIndex * rowStride + boxTop;
            drawX = cellCol * cellWidth + leftMargin2;
            g.setColor(AppConstants.pixelRow[cellIndex2]);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            leftMargin = font.stringWidth(headerText);
            headerHeight = 0;
            inMatrixMode = false;
            cursorX = savedCursorX;
            cursorY = savedCursorY;
            return;
        }
    }

    private void selectElement(Graphics gg) {
        cellIndex2 = rowIndex * rowStride + boxTop;

        if (cellIndex2 > 0 && drawIfInvalid(gg)) {
            busy = false;
            saveState();
            canGoBack = false;
            calculating = true;
            detailMode = true;
            confirmed = true;
            return;
        }

        buildElementDetails(cellIndex2);
        lastX = 1;

        // keep the element details in the text buffer
        textLength = cellText.length();
        // charBufA must hold the page plus one; this 0x0C follows the '\f' cellText already ends
        // with.
        cellText.getChars(0, textLength, AppConstants.charBufA, 0);
        AppConstants.charBufA[textLength] = 0x0C;

        cellText = "Element Properties";
        saveState();
        lineGap = 0;
        leftMargin = 2;
        drawTitleBar(gg);
        redrawButtons(gg);

        canGoBack = false;
        calculating = true;
        detailMode = true;
        confirmed = true;
    }

    private boolean isSelectableCell() {
        if (!isValidCell(cellIndex2)) {
            return false;
        } else {
            return true;
        }
    }

    // false for the empty slots of the table layout
    private static boolean isValidCell(int index) {
        // With 18 slots per row: 1..16 is row 0 columns 1..16, 20..29 and 38..47 are columns 2..11
        // of rows 1 and 2, 117..125 is row 6 columns 9..17, and 126..128, 143, 144..146 and 161
        // are the ends of rows 7 and 8. Index 0 and anything from 162 up count as valid.
        if (index > 0 && index < 17) {
            return false;
        } else if (index > 19 && index < 30) {
            return false;
        } else if (index > 37 && index < 48) {
            return false;
        } else if (index > 116 && index <= 125) {
            return false;
        } else if (index >= 144 && index <= 146) {
            return false;
        } else if (index >= 126 && index <= 128) {
            return false;
        } else if (index == 161) {
            return false;
        } else if (index == 143) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The page starts with '\t', ends each line with '\r' and ends in '\f'; drawTextLine treats
     * '\t' and '\r' as line starts and '\r' or 0x0C as line ends, so values must not contain
     * these.
     */
    private void buildElementDetails(int index) {

        cellText = "";

        cellText = cellText + '\t';

        cellText = cellText + "Name: " + ElementInfo.name[index] + '\r';
        cellText = cellText + "Atomic Number: " + java.lang.Integer.toString(ElementInfo.atomicNumber[index]) + '\r';
        cellText = cellText + "Symbol: " + ElementInfo.symbol[index] + '\r';

        cellText = cellText + "State: " + ElementInfo.state[index] + '\r';
        cellText = cellText + "Relative Mass(gr/mol): " + java.lang.Double.toString(ElementInfo.relativeMass[index]) + '\r';
        cellText = cellText + "Melts at (K): " + ElementInfo.meltingPoint[index] + '\r';
        cellText = cellText + "Boils at (K): " + ElementInfo.boilingPoint[index] + '\r';
        cellText = cellText + "Valency: " + ElementInfo.valency[index] + '\r';
        cellText = cellText + "Discoverer: " + ElementInfo.discoverer[index] + '\r';
        cellText = cellText + "Electron Config: " + ElementInfo.electronConfig[index] + '\r';
        cellText = cellText + "Electronegativity(Pauling): " + ElementInfo.electronegativity[index] + '\r';
        cellText = cellText + "Density(gr/cm^3): " + ElementInfo.density[index] + '\r';
        cellText = cellText + "First Ionization Energy(KJ/mol): " + ElementInfo.ionizationEnergy[index] + '\r';
        cellText = cellText + "Specific Heat(J/mol.K): " + ElementInfo.specificHeat[index] + '\r';
        cellText = cellText + "Atomic Volume(cm^3/mol): " + ElementInfo.atomicVolume[index] + '\r';
        cellText = cellText + "Heat Of Vaporization(kJ/mol): " + ElementInfo.vaporizationHeat[index] + '\r';
        cellText = cellText + "Thermal Conductivity(W/cm*K): " + ElementInfo.thermalConductivity[index] + '\r';
        cellText = cellText + "Heat Of Fusion(kJ/mol): " + ElementInfo.fusionHeat[index] + '\f';

    }

    private void layoutTable(Graphics g) {
        cellText = "Periodic Table";
        drawTitleBar(g);
        cursorY = headerHeight;

        gridTop = headerHeight;
        gridBottom = getHeight();
        gridHeight = gridBottom - gridTop;
        cellHeight2 = gridHeight / 5;
        // E.g. width 240 gives cells 40 wide, six per screen.
        cellWidth = getWidth() / 6;
        gridX = 0;
        rowStride = 18;
        gridCols = 6;
        // The cast applies to gridHeight before dividing. Capped at 9 because the table has 9
        // rows.
        gridRows = (short) gridHeight / font.getHeight();

        if (gridRows > 9) {
            gridRows = 9;
        }
        leftMargin2 = 2;

        fillCellLabels();
        fillCellColors();
    }

    private void fillCellLabels() {
        // Each label is '\t', the symbol, then 0x0C. Readers start at index 1 to skip the tab and
        // stop at 0x0C, so a symbol must not contain a form feed.
        for (charIndex = 0; charIndex < 162; charIndex++) {
            AppConstants.labelList[charIndex] = "";
            AppConstants.labelList[charIndex] = AppConstants.labelList[charIndex] + '\t';
            AppConstants.labelList[charIndex] = AppConstants.labelList[charIndex] + ElementInfo.symbol[charIndex];
            AppConstants.labelList[charIndex] = AppConstants.labelList[charIndex] + '\f';
        }
    }

    private void fillCellColors() {
        for (charIndex = 0; charIndex < 162; charIndex++) {
            // Every slot first gets the default color; the groups below overwrite only their own
            // slots and do not overlap.
            AppConstants.pixelRow[charIndex] = 0xFF0000;
        }

        // first two columns
        for (int row = 0; row <= 6; row++) {
            int start = row * 18;
            AppConstants.pixelRow[start] = 0xFFCCFF;
            AppConstants.pixelRow[start + 1] = 0xFFCCFF;
        }

        // columns 12 to 16
        for (int row = 1; row <= 5; row++) {
            int start = row * 18 + 12;
            AppConstants.pixelRow[start] = 0xF0F0F0;
            AppConstants.pixelRow[start + 1] = 0xF0F0F0;
            AppConstants.pixelRow[start + 2] = 0xF0F0F0;
            AppConstants.pixelRow[start + 3] = 0xF0F0F0;
            AppConstants.pixelRow[start + 4] = 0xF0F0F0;
        }

        // last column
        for (int row = 0; row <= 5; row++) {
            AppConstants.pixelRow[row * 18 + 17] = 0x00FF00;
        }

        // columns 2 to 11
        for (int row = 3; row <= 6; row++) {
            int start = row * 18 + 2;
            AppConstants.pixelRow[start] = 0xF0F000;
            AppConstants.pixelRow[start + 1] = 0xF0F000;
            AppConstants.pixelRow[start + 2] = 0xF0F000;
            AppConstants.pixelRow[start + 3] = 0xF0F000;
            AppConstants.pixelRow[start + 4] = 0xF0F000;
            AppConstants.pixelRow[start + 5] = 0xF0F000;
            AppConstants.pixelRow[start + 6] = 0xF0F000;
            AppConstants.pixelRow[start + 7] = 0xF0F000;
            AppConstants.pixelRow[start + 8] = 0xF0F000;
            AppConstants.pixelRow[start + 9] = 0xF0F000;
        }

        // rows 7 and 8, columns 3 to 16
        for (int row = 7; row <= 8; row++) {
            int start = row * 18 + 3;
            AppConstants.pixelRow[start] = 0xD3DCFF;
            AppConstants.pixelRow[start + 1] = 0xD3DCFF;
            AppConstants.pixelRow[start + 2] = 0xD3DCFF;
            AppConstants.pixelRow[start + 3] = 0xD3DCFF;
            AppConstants.pixelRow[start + 4] = 0xD3DCFF;
            AppConstants.pixelRow[start + 5] = 0xD3DCFF;
            AppConstants.pixelRow[start + 6] = 0xD3DCFF;
            AppConstants.pixelRow[start + 7] = 0xD3DCFF;
            AppConstants.pixelRow[start + 8] = 0xD3DCFF;
            AppConstants.pixelRow[start + 9] = 0xD3DCFF;
            AppConstants.pixelRow[start + 10] = 0xD3DCFF;
            AppConstants.pixelRow[start + 11] = 0xD3DCFF;
            AppConstants.pixelRow[start + 12] = 0xD3DCFF;
            AppConstants.pixelRow[start + 13] = 0xD3DCFF;
        }
    }

    /**
     * Inserts the selected symbol into charBufA right after alphaIndex and moves alphaIndex to its
     * last character: with alphaIndex 5 and "Na", the letters go to 6 and 7 and alphaIndex becomes
     * 7. A 0x0C must follow alphaIndex.
     */
    private void buildExpr(Graphics g) {
        String statText = "";

        cellIndex2 = rowIndex * rowStride + boxTop;

        for (charIndex = 1; AppConstants.labelList[cellIndex2].charAt(charIndex) != 0x0C; charIndex++) {
            statText = statText + AppConstants.labelList[cellIndex2].charAt(charIndex);
        }

        textLength = statText.length();
        statText.getChars(0, textLength, Layout.lineBuffer2, 0);
        Layout.lineBuffer2[textLength] = '\n';

        // copy the symbol into the scratch buffer
        position = 0;
        charIndex = 0;
        int insertAt = AppConstants.alphaIndex;
        while (Layout.lineBuffer2[charIndex] != '\n') {
            AppConstants.charBufC[position] = Layout.lineBuffer2[charIndex];
            insertAt++;
            cursorX += font.charWidth(Layout.lineBuffer2[charIndex]);
            position++;
            charIndex++;
        }

        // append the text after the cursor
        charIndex = AppConstants.alphaIndex;
        charIndex++;
        index = charIndex;

        // The tail, with its 0x0C, goes to charBufC after the symbol, since shifting it in place
        // would overwrite it.
        for (; AppConstants.charBufA[charIndex] != 0x0C; charIndex++) {
            AppConstants.charBufC[position] = AppConstants.charBufA[charIndex];
            position++;
        }
        AppConstants.charBufC[position] = AppConstants.charBufA[charIndex];

        // write the scratch buffer back after the cursor
        for (charIndex = 0; AppConstants.charBufC[charIndex] != 0x0C; charIndex++) {
            AppConstants.charBufA[index] = AppConstants.charBufC[charIndex];
            index++;
        }
        AppConstants.charBufA[index] = AppConstants.charBufC[charIndex];

        AppConstants.alphaIndex = insertAt;
        // Past the right edge, the line's x origin in cellCache moves left by scrollStep and the
        // line is cleared before redrawing.
        if (cursorX > getWidth()) {
            cellCache[lineIndex] = cellCache[lineIndex] - scrollStep;
            g.setColor(backgroundColor2);
            g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
        }
        drawTextLine(g);

    }

    private void drawTextLine(Graphics g) {
        g.setColor(backgroundColor2);
        g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());

        // find the start of the current line
        for (position = AppConstants.alphaIndex; AppConstants.charBufA[position] != '\r' && AppConstants.charBufA[position] != '\t'; position--) {
        }
        position++;

        g.setColor(0);
        g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
        drawX = cellCache[lineIndex];
        while (AppConstants.charBufA[position] != '\r' && AppConstants.charBufA[position] != 0x0C) {
            g.drawChar(AppConstants.charBufA[position], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.charBufA[position]);
            // cursorX ends at the right edge of the character at alphaIndex.
            if (position == AppConstants.alphaIndex) {
                cursorX = drawX;
            }
            position++;
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void moveDown(Graphics g) {

        cellIndex2 = rowIndex * rowStride + boxTop;

        // 107 is row 5 column 17 and slot 125 below it is blank, so moving down does nothing.
        if (cellIndex2 == 107) {
            return;
        }

        drawBounds:
        {
            // Row 5 columns 9..16 have blank slots below, so the cursor jumps two rows to row 7.
            if (cellIndex2 >= 99 && cellIndex2 <= 106) {
                drawX = cellCol * cellWidth + leftMargin2;

                cellRow++;
                cellRow++;
                rowIndex++;
                rowIndex++;

                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                break drawBounds;
            }
            // Below row 6 columns 0..2 are the blank slots 126..128, so the cursor stays.
            if (cellIndex2 >= 108 && cellIndex2 <= 110) {
                break drawBounds;
            }
            if (cellIndex2 >= 111 && cellIndex2 <= 116) {
                cellRow++;
                if (cellRow > gridRows) {
                    cellIndex2 = 148;
                    boxTop = 0;

                    rowIndex++;
                    drawCursor2(g);
                    boxTop = 3;

                    break drawBounds;
                }
                rowIndex++;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                break drawBounds;
            }
            // Row 8 is the last table row.
            if (!(rowIndex < 8)) {
                break drawBounds;
            }
            cellRow++;
            // Past the last screen row the view scrolls down one table row and cellRow is put
            // back, so the cursor stays on the bottom screen row.
            if (cellRow > gridRows) {

                rowIndex++;
                drawCursor2(g);
                cellRow--;
            } else {
                rowIndex++;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cellIndex2 = rowIndex * rowStride + boxTop;
            }
        }
    }

    private void moveLeft(Graphics g) {

        cellIndex2 = rowIndex * rowStride + boxTop;

        // The reverse jumps of moveRight: 17 back to 0, and 30 and 48 back to column 1 of their
        // row with the view starting at column 0.
        if (cellIndex2 == 17) {
            cellIndex2 = 0;
            boxTop = 0;
            cellCol = 0;
            drawCursor2(g);

        } else if (cellIndex2 == 30) {
            cellIndex2 = 19;
            boxTop = 0;
            cellCol = 1;
            drawCursor2(g);
            boxTop = 1;

        } else if (cellIndex2 == 48) {
            cellIndex2 = 37;
            boxTop = 0;
            cellCol = 1;
            drawCursor2(g);
            boxTop = 1;

        } else if (cellIndex2 == 129 || cellIndex2 == 147) {
            if (cellCol == 0) {
                boxTop = 0;
                cellCol = 3;

                drawCursor2(g);
                boxTop = 3;

            }
        } else {
            boxTop--;
            cellCol--;
            // Before screen column 0: at table column 0 the step is undone, otherwise the view
            // scrolls left and the cursor stays on screen column 0.
            if (cellCol < 0) {
                if (boxTop < 0) {
                    boxTop++;
                    cellCol++;
                } else {
                    cellCol = 0;
                    drawCursor2(g);
                }
            } else {
                drawX = (cellCol + 1) * cellWidth + leftMargin2;
                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    private void moveRight(Graphics g) {

        // A slot index is rowIndex * 18 + boxTop over a 9 x 18 table of 162 slots; here boxTop is
        // the selected table column, cellCol its screen column, and the leftmost visible column is
        // boxTop - cellCol.
        cellIndex2 = rowIndex * rowStride + boxTop;

        // From column 0 of row 0 the cursor jumps the gap to column 17: the view is drawn starting
        // at column 12, then boxTop becomes 17 with the cursor on the last screen column. This
        // lines up only while gridCols is 6, as layoutTable sets it.
        if (cellIndex2 == 0) {
            cellIndex2 = 17;
            boxTop = 12;
            cellCol = gridCols - 1;

            drawCursor2(g);
            boxTop = 17;

        } else if (cellIndex2 == 19) {
            cellIndex2 = 30;
            boxTop = 12;
            cellCol = 0;

            drawCursor2(g);

        } else if (cellIndex2 == 37) {
            cellIndex2 = 48;
            boxTop = 12;
            cellCol = 0;

            drawCursor2(g);

        } else if (cellIndex2 == 116) {
            if (cellCol == gridCols - 1) {
                cellCol--;
                boxTop = boxTop - gridCols + 2;

                drawCursor2(g);

                boxTop = boxTop + gridCols - 2;

            }
        } else if (cellIndex2 == 142 || cellIndex2 == 160) {
            if (cellCol == gridCols - 1) {
                cellCol--;
                boxTop = boxTop - gridCols + 2;

                drawCursor2(g);
                boxTop = boxTop + gridCols - 2;

            }
        } else {
            boxTop++;
            cellCol++;

            // Past the last screen column the view scrolls; at column 18 there is no table column,
            // so both steps are undone.
            if (cellCol >= gridCols) {
                if (boxTop >= rowStride) {
                    boxTop--;
                    cellCol--;
                } else {

                    // boxTop briefly holds the leftmost visible column for drawCursor2 and is
                    // restored after.
                    boxTop = boxTop - gridCols + 1;
                    cellCol = gridCols - 1;

                    drawCursor2(g);

                    boxTop = boxTop + gridCols - 1;

                    cellIndex2 = rowIndex * rowStride + boxTop;
                    // Column 17 of rows 7 and 8 is blank, so the cursor steps back to column 16
                    // after the view has scrolled.
                    if (cellIndex2 == 143 || cellIndex2 == 161) {
                        cellCol--;
                        boxTop--;
                    }
                }
            } else {
                drawX = (cellCol - 1) * cellWidth + leftMargin2;
                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    /**
     * Moves the selection up a row, skipping blank slots; from cells with nothing above, control
     * passes to enterEditMode.
     */
    private void deleteChar(Graphics g) {
        // In debug mode this acts only while dragging is set; enterEditMode clears it.
        if (Layout.debugMode && !dragging) {
            return;
        }
        cellIndex2 = rowIndex * rowStride + boxTop;

        // 19, 30..34 and 56..65 have only blank slots above them (1, 12..16, 38..47), so moving up
        // leaves the table.
        if (cellIndex2 == 19) {
            enterEditMode(g);
        } else if (cellIndex2 >= 30 && cellIndex2 <= 34) {
            enterEditMode(g);
        } else if (cellIndex2 >= 56 && cellIndex2 <= 65) {
            enterEditMode(g);

        } else if (cellIndex2 >= 129 && cellIndex2 <= 142) {
            drawX = cellCol * cellWidth + leftMargin2;
            g.setColor(AppConstants.pixelRow[cellIndex2]);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            if (cellIndex2 >= 129 && cellIndex2 <= 134) {
                rowIndex--;
                cellRow--;
                cursorY -= font.getHeight();
            } else {
                cellIndex2 = 108;
                rowIndex--;
                rowIndex--;
                cellRow--;
                cellRow--;
                cursorY -= font.getHeight();
                cursorY -= font.getHeight();
            }
            drawX = cellCol * cellWidth + leftMargin2;
            g.setColor((byte) 0);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);

        } else {
            cellRow--;
            rowIndex--;
            // Above the first screen row: at table row 0 the move is undone and enterEditMode
            // runs, otherwise the view scrolls up and cellRow returns to 1.
            if (cellRow < 1) {
                if (rowIndex < 0) {

                    rowIndex++;
                    cellRow++;
                    enterEditMode(g);
                } else {
                    drawCursor2(g);
                    cellRow++;

                }
            } else {
                cellIndex2 = rowIndex * rowStride + boxTop;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppConstants.pixelRow[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY -= font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor((byte) 0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    /**
     * Redraws the visible grid and outlines the selected cell in black; a black outline marks the
     * selection, and redrawing it in the cell's color removes it.
     */
    private void drawCursor2(Graphics g) {
        g.setColor((byte) 0);
        paintBackground(g);
        drawButtons(g);

        cellIndex2 = rowIndex * rowStride + boxTop;

        drawX = cellCol * cellWidth + leftMargin2;
        g.setColor((byte) 0);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private void paintBackground(Graphics g) {
        g.setClip(0, headerHeight, getWidth(), getHeight());
        g.setColor(16777215);
        g.fillRect(0, headerHeight, getWidth(), getHeight());
        g.setColor(13884671);
        int savedBoxTop = boxTop;
        // While calculating, boxTop is the selected column, so the leftmost one is boxTop -
        // cellCol.
        if (calculating) {
            boxTop = boxTop - cellCol;
        }
        paintCells(g);

        boxTop = savedBoxTop;
    }

    private void paintCells(Graphics g) {
        // paintCells expects boxTop to be the leftmost visible table column, not the selected one;
        // callers that keep the selected column in boxTop lower it before the call and restore it
        // afterwards.
        position = boxTop;
        index = position;
        int column = 0;
        g.setColor(0xFF0000);

        // y of the bottom visible row
        charIndex = 1;
        // Y of the last screen row is headerHeight plus (gridRows - 1) line heights, e.g. 20 + 8 *
        // 12 = 116; rows are drawn upward from there.
        bottomRowY = headerHeight;
        while (charIndex < gridRows) {
            bottomRowY += font.getHeight();
            charIndex++;
        }

        // Table row shown on the last screen row. cellRow is 1-based and at most gridRows, so this
        // is rowIndex + gridRows - cellRow: with rowIndex 4, cellRow 3 and gridRows 6, rows 7 down
        // to 2 are drawn and row 4 lands on screen row 3.
        int bottomRow = rowIndex + Math.abs(cellRow - gridRows);

        while (column < gridCols) {
            index = 0;
            tableRow = bottomRow;
            cellY = bottomRowY;
            while (index < gridRows) {

                cellIndex2 = tableRow * rowStride + position;

                if (isSelectableCell()) {
                    drawX = column * cellWidth + leftMargin2;
                    g.setColor(AppConstants.pixelRow[cellIndex2]);
                    g.fillRect(drawX, cellY + 1, cellWidth - 2, font.getHeight() - 2);

                    g.setColor(0);
                    drawX++;
                    for (charIndex = 1; AppConstants.labelList[cellIndex2].charAt(charIndex) != 0x0C; charIndex++) {
                        g.drawChar(AppConstants.labelList[cellIndex2].charAt(charIndex), drawX, cellY + 1,
                                Graphics.LEFT | Graphics.TOP);
                        drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charIndex));
                    }
                }
                cellY -= font.getHeight();

                tableRow--;
                index++;
            }
            column++;
            position++;
        }

    }

    private void paintResult(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.setColor(0x00FF0000);
        g.fillRect(0, 0, Layout.screenWidth, Layout.titleBarHeight);
        g.setColor(0);
        g.drawString("Result", 0, 0, Graphics.TOP | Graphics.LEFT);
        // If drawing the image throws, it is left out and the rest of the screen still paints.
        try {
            g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    private void startDrawing(Graphics g) {

        waitingInput = false;
        busy = true;
        drawResult(g);
    }

    private static void loadTextBuffer() {
        int length = AppConstants.exprTextA.length();
        AppConstants.exprTextA.getChars(0, length, AppConstants.exprCharsA, 0);
        // exprCharsA needs room for the text plus the '\n' terminator.
        AppConstants.exprCharsA[length] = '\n';
        errorShown = true;
    }

    private void drawHourglass(Graphics g) {
        try {
            g.drawImage(TextInputMIDlet.hourglass, (getWidth() - TextInputMIDlet.hourglass.getWidth()) / 2, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    public final void requestRepaint() {
        repaint();
    }

    public static String convert(String s) {
        return ButtonBar.translate(s);
    }

}
