package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a grid of text cells from AppConstants.labelList, plus the result screens. Which screen is
 * drawn depends on public mode flags that other code sets.
 */
public final class MatrixCanvas extends Canvas {
    public TextInputMIDlet midlet;

    public Timer timer;

    public Hashtable cache;

    public boolean statisticsMode = false;

    private int pointCount = 0;
    public boolean busy2 = false;

    public boolean dirty = false;
    private boolean cursorVisible = false;

    public String minPointsMessage = "At least 3 points";

    public boolean running = true;

    public int columnCount;

    public int charIndex;

    public int endIndex;

    public int charIndex2;

    public int endX;

    public int drawX;

    public int drawY;

    public Font font;

    public int scrollLimit;

    public int activeRow;

    public int activeCol;

    public int baseY;

    public int cellHeight;

    public int visibleRows = 6;

    public int scrollOffset = 0;

    public int textLength;

    public int editColumn = 0;

    public boolean dirty2 = false;

    public int keyCode;

    public int lineIndex;

    public int cellPadding;

    public boolean waitingInput = false;

    public String cellText;

    public int columnSpan = 1;

    public int gridTop;

    public int gridBottom;

    public int cursorX;

    public int cursorY;

    public int leftMargin = 2;

    public int headerHeight;

    /**
     * '\n' is 10, so this holds ten coefficients.
     */
    public double[] coefficients = new double['\n'];

    public boolean editing = false;

    public int maxWidth;

    public String errorMessage;

    public String outputText = "";

    public double currentX;

    public static boolean errorShown = false;

    public boolean hasResults = false;

    public double currentValue;

    public boolean labelMode = false;

    public boolean detailMode = false;

    public boolean resultReady = false;

    public int leftMargin2;

    public boolean curveFitMode = false;

    public boolean calcMode = false;

    public boolean fitMode = false;

    public int cellRow = 1;

    public int cellCol = 0;

    public int gridCols = 2;

    public int gridRows = 10;

    public int cellsPerRow;

    public int boxTop;

    public int rowIndex;

    public int rowStride;

    public double currentValue2;

    public boolean hasError = false;

    public boolean busy = false;

    public boolean hasBackup;

    public boolean inMatrixMode = false;

    public boolean flagged = false;

    public boolean confirmed2 = false;

    public boolean exitRequested = false;

    public boolean drawingCurve = false;

    public int backgroundColor2 = 0xF0F000;

    public int cellWidth;

    public int cellIndex2;

    private double parseCellValue(int column, int row) {
        // The column argument is ignored, so this always reads the first data column of the row.
        // Cells are stored row by row with rowStride entries per row, shifted by one; for example,
        // rowStride 3 and row 2 give index 7.
        cellIndex2 = row * rowStride + 0 + 1;
        int pos = 1;
        cellText = "";
        // cell text starts at index 1 and ends at a form-feed terminator
        for(; AppConstants.labelList[cellIndex2].charAt(pos) != '\f'; pos++) {
            cellText += AppConstants.labelList[cellIndex2].charAt(pos);
        }
        // Empty text yields NaN to mark an empty cell. Non-numeric text throws
        // NumberFormatException, which is not caught here. The value is also kept in
        // currentValue2.
        return currentValue2 = cellText.equals("") ? Double.NaN : Double.parseDouble(cellText);
    }

    private int countValidCells() {
        // Scans rows 0 to 98, so labelList needs at least 98 * rowStride + 2 entries. Only
        // first-column cells that hold a number are counted.
        pointCount = 0;
        for(int row = 0; row < 99; row++) {
            double value = parseCellValue(0, row);
            if (!Double.isNaN(value)) pointCount++;
        }
        return pointCount;
    }

    private void drawColumnLabels(Graphics graphics) {
        int colIndex = 0;
        int firstRow = boxTop;
        baseY = headerHeight - font.getHeight();
        graphics.setClip(0, baseY, getWidth(), font.getHeight());
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, baseY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelIndex = 0;
        int rowStart = firstRow;
        // When the first column is in view, its header is the key label (y, Col1 or x) and the
        // numbered headers start one column later.
        if (boxTop == 0) {
            labelIndex++;
            rowStart++;
            int leftEdge = leftMargin2;
            int rightEdge = leftEdge + cellWidth;
            if (resultReady)
                graphics.drawString("y", leftEdge + (rightEdge - leftEdge) / 2, baseY, 20);
            else if (labelMode)
                graphics.drawString("Col1", leftEdge + (rightEdge - leftEdge) / 2, baseY, 20);
            else if (!statisticsMode)
                graphics.drawString("x", leftEdge + (rightEdge - leftEdge) / 2, baseY, 20);
        }
        graphics.setColor(0);
        if (statisticsMode) {
            String header = "Input Data";
            int headerW = font.stringWidth(header);
            graphics.drawString(header, (Layout.screenWidth - headerW) / 2, baseY, 20);
        }
        for(int rowNum = rowStart; rowNum < rowStride; rowNum++) {
            int cellLeft = labelIndex * cellWidth + leftMargin2;
            int cellRight = cellLeft + cellWidth;
            if (resultReady)
                graphics.drawString("x" + Integer.toString(rowNum), cellLeft + (cellRight - cellLeft) / 2, baseY, 20);
            else if (labelMode)
                graphics.drawString("Col" + Integer.toString(rowNum + 1), cellLeft + (cellRight - cellLeft) / 2, baseY, 20);
            else if (!statisticsMode)
                graphics.drawString("y" + Integer.toString(rowNum), cellLeft + (cellRight - cellLeft) / 2, baseY, 20);
            labelIndex++;
        }
        int blockRow = 0;
        graphics.setColor(0xFF0000);
        int rowOffset = rowIndex + 1;
        for(; rowOffset > 0; rowOffset -= gridRows);
        int fillIndex = 1;
        // Moves baseY to the top of the last visible row. For example, headerHeight 20, font
        // height 12 and gridRows 10 give 20 + 9 * 12 = 128. Each column is then filled from the
        // bottom row upward.
        for(baseY = headerHeight; fillIndex < gridRows; fillIndex++) baseY += font.getHeight();
        if (rowOffset != 0) rowOffset = Math.abs(rowOffset);
        // With cellRow 1 and gridRows 10 the bottom row is rowIndex + 9, so rowIndex lands in the
        // top row.
        int baseRow = rowIndex + Math.abs(cellRow - gridRows);
        for(; blockRow < gridCols; firstRow++, colIndex++) {
            int lineIdx = 0;
            int rowPos = baseRow;
            for(drawY = baseY; lineIdx < gridRows; rowPos--) {
                lineIdx++;
                int cellLeft = colIndex * cellWidth + leftMargin2;
                int cellRight = cellLeft + cellWidth;
                cellIndex2 = rowPos * rowStride + firstRow + 1;
                // Clipping to the cell stops long text from spilling into the next cell. The +1
                // keeps the left grid line intact.
                graphics.setClip(cellLeft + 1, drawY, cellRight - cellLeft - 1, font.getHeight());
                // countList supplies a per-cell x offset that is added to the column's left edge.
                drawX = AppConstants.countList[cellIndex2] + blockRow * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.labelList[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.labelList[cellIndex2].charAt(charPos), drawX, drawY + 1, 20);
                    drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            blockRow++;
        }
    }

    private void drawScrolledTable(Graphics graphics) {
        int colIndex = 0;
        // Scrolls so that the selected column boxTop is the rightmost one visible. For example,
        // boxTop 4 with gridCols 2 shows columns 3 and 4.
        int firstRow = boxTop - gridCols + 1;
        baseY = headerHeight - font.getHeight();
        graphics.setClip(0, baseY, getWidth(), font.getHeight());
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, baseY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int col = 0;
        for(int rowNum = firstRow; rowNum < rowStride; rowNum++) {
            int cellLeft = col * cellWidth + leftMargin2;
            int cellRight = cellLeft + cellWidth;
            String label;
            int labelX;
            int labelY;
            if (resultReady) {
                if (rowNum == 0) {
                    label = "y";
                    labelX = (cellRight - cellLeft) / 2;
                } else {
                    label = "x" + Integer.toString(rowNum);
                    labelX = cellLeft + (cellRight - cellLeft) / 2;
                }
                labelY = baseY;
            } else if (labelMode) {
                label = "Col" + Integer.toString(rowNum + 1);
                labelX = cellLeft + (cellRight - cellLeft) / 2;
                labelY = baseY;
            } else if (statisticsMode) {
                label = "Input Data";
                labelX = (getWidth() - font.stringWidth("Input Data")) / 2;
                labelY = headerHeight;
            } else {
                if (rowNum == 0) {
                    label = "x";
                    labelX = (cellRight - cellLeft) / 2;
                } else {
                    label = "y" + Integer.toString(rowNum);
                    labelX = cellLeft + (cellRight - cellLeft) / 2;
                }
                labelY = baseY;
            }
            graphics.drawString(label, labelX, labelY, 20);
            col++;
        }
        int blockRow = 0;
        int rowOffset = rowIndex + 1;
        for(; rowOffset > 0; rowOffset -= gridRows);
        int fillIndex = 1;
        for(baseY = headerHeight; fillIndex < gridRows; fillIndex++) baseY += font.getHeight();
        if (rowOffset != 0) rowOffset = Math.abs(rowOffset);
        int baseRow = rowIndex + Math.abs(cellRow - gridRows);
        for(; blockRow < gridCols; firstRow++, colIndex++) {
            int lineIdx = 0;
            int rowPos = baseRow;
            for(drawY = baseY; lineIdx < gridRows; rowPos--) {
                lineIdx++;
                int cellLeft = colIndex * cellWidth + leftMargin2;
                int cellRight = cellLeft + cellWidth;
                cellIndex2 = rowPos * rowStride + firstRow + 1;
                graphics.setClip(cellLeft + 1, drawY, cellRight - cellLeft - 1, font.getHeight());
                drawX = AppConstants.countList[cellIndex2] + blockRow * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.labelList[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.labelList[cellIndex2].charAt(charPos), drawX, drawY + 1, 20);
                    drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            blockRow++;
        }
    }

    private void drawRowsUpward(Graphics graphics) {
        int counter = 0;
        // cellCol is the selected column's position on screen, so the view starts that many
        // columns left of boxTop. For example, boxTop 5 with cellCol 1 shows columns 4 and 5.
        int colBase = boxTop - cellCol;
        for(; counter < gridCols; colBase++) {
            int lineIdx = 0;
            int rowIdx = rowIndex;
            // Draws upward from cursorY, with rowIndex at the cursor and earlier rows above it.
            for(drawY = cursorY; lineIdx < gridRows; rowIdx--) {
                lineIdx++;
                int cellLeft = counter * cellWidth + leftMargin2;
                int cellRight = cellLeft + cellWidth;
                cellIndex2 = rowIdx * rowStride + colBase + 1;
                graphics.setClip(cellLeft + 1, drawY, cellRight - cellLeft - 1, font.getHeight());
                drawX = AppConstants.countList[cellIndex2] + counter * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.labelList[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.labelList[cellIndex2].charAt(charPos), drawX, drawY + 1, 20);
                    drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            counter++;
        }
    }

    private void drawRowsDownward(Graphics graphics) {
        int counter = 0;
        int colBase = boxTop - cellCol;
        for(int col = 0; col < gridCols; col++) {
            int lineIdx = 0;
            int rowIdx = rowIndex;
            // Draws downward from headerHeight, with rowIndex as the top row.
            for(drawY = headerHeight; lineIdx < gridRows; rowIdx++) {
                lineIdx++;
                int cellLeft = col * cellWidth + leftMargin2;
                int cellRight = cellLeft + cellWidth;
                cellIndex2 = rowIdx * rowStride + colBase + 1;
                graphics.setClip(cellLeft + 1, drawY, cellRight - cellLeft - 1, font.getHeight());
                drawX = AppConstants.countList[cellIndex2] + col * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.labelList[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.labelList[cellIndex2].charAt(charPos), drawX, drawY + 1, 20);
                    drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charPos));
                }
                drawY += font.getHeight();
            }
            colBase++;
        }
    }

    private void drawCurrentCell(Graphics graphics) {
        drawTitleRow(graphics);
        cellIndex2 = rowIndex * rowStride + boxTop + 1;
        cellText = "";
        int pos = 1;
        for(; AppConstants.labelList[cellIndex2].charAt(pos) != '\f'; pos++)
            cellText += AppConstants.labelList[cellIndex2].charAt(pos);
        graphics.setColor(255);
        // cellsPerRow serves as the y coordinate of the edit line. Colour 255 is blue.
        graphics.drawString(cellText, 0, cellsPerRow, 20);
    }

    /**
     * Checks the cell at the current cellIndex2, which the caller must set first. An empty cell
     * counts as valid, but text that parses to NaN, such as "NaN", does not.
     */
    private boolean isValidCell() {
        cellText = "";
        int pos = 1;
        for(; AppConstants.labelList[cellIndex2].charAt(pos) != '\f'; pos++)
            cellText += AppConstants.labelList[cellIndex2].charAt(pos);
        if (cellText.equals("")) return true;
        double value;
        try {
            value = Double.parseDouble(cellText);
        } catch(NumberFormatException e) {
            return false;
        }
        return !Double.isNaN(value) || cellText.length() == 0;
    }

    private void drawInputError(Graphics graphics) {
        graphics.setColor(0xFF0000);
        graphics.drawString("Input error", 0, cellsPerRow, 20);
    }

    private void drawCursor(Graphics g) {
        if (busy) return;
        if (flagged) return;
        if (inMatrixMode) return;
        // Each early return leaves cursorVisible unchanged, so blinking resumes in the same phase
        // once these states end.
        if (calcMode && !fitMode && !detailMode && !AppConstants.ready) return;
        if (curveFitMode) return;
        if (waitingInput) return;
        /* draw cursor */
        if (cursorVisible) {
            g.setColor(backgroundColor2);
            g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight() - 2);
            cursorVisible = !cursorVisible;
            return;
        }
        g.setColor(0);
        g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight() - 2);
        cursorVisible = !cursorVisible;
    }

    private void drawResult(Graphics g) {
        // busy2 shows only the Result frame and its buttons. Unlike drawHeaderBar, this path
        // leaves headerHeight unchanged.
        if (busy2) {
            inMatrixMode = true;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x525252);
            // The font is the system face, bold and small. Anchor 17 below means top and
            // horizontally centred, and the anchor 20 used elsewhere means top-left.
            g.setFont(Font.getFont(0, 1, 8));
            int headerH = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, getWidth(), headerH);
            drawY = headerH + 4;
            g.setColor(0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.drawString("Result", getWidth() / 2, 1, 17);
            ButtonBar.draw(g, drawY, font.getHeight());
            drawBackIcon(g);
            try {
                g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
            } catch(Exception e) {
            }
            return;
        }
        if (labelMode) {
            inMatrixMode = true;
            editing = true;
            drawScreenHeader(g);
            drawOutput(g);
            return;
        }
        cellText = "";
        int pos = 1;
        // The result text begins at index 1 of charBufA and ends at '\f'. If it does not parse,
        // nothing is drawn and the previous screen stays.
        for(; AppConstants.charBufA[pos] != '\f'; pos++) cellText += AppConstants.charBufA[pos];
        try {
            currentValue = Double.parseDouble(cellText);
        } catch(NumberFormatException e) {
            return;
        }
        currentX = currentValue;
        maxWidth = 0;
        drawingCurve = false;
        inMatrixMode = true;
        editing = true;
        drawScreenHeader(g);
        drawValueList(g);
        // The flag is consumed so the message shows once, in place of the usual output.
        if (errorShown) {
            errorShown = false;
            g.setColor(0xFF0000);
            g.drawString(minPointsMessage, 0, headerHeight, 20);
            return;
        }
        drawOutput(g);
    }

    private void drawHeaderBar(Graphics graphics) {
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(0, 1, 8));
        int headerH = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), headerH);
        drawY = headerH + 4;
        // Content starts 4 pixels below the bar, and the row drawing code positions rows from
        // headerHeight.
        headerHeight = drawY;
        graphics.setColor(0xFFFFFF);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("Result", getWidth() / 2, 1, 17);
    }

    private void drawScreenHeader(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawHeaderBar(g);
        drawBackButton(g);
    }

    private void drawBackButton(Graphics g) {
        drawBackIcon(g);
        try {
            g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), 20);
        } catch(Exception e) {
        }
    }

    private void drawOutput(Graphics graphics) {
        leftMargin = 2;
        // This is tested before drawStatusText, which clears errorShown, so the buffer copy and
        // the early exit must come first.
        if (errorShown) {
            copyInputBuffer();
            // If a pending backup is already confirmed, the flag is consumed and nothing is drawn
            // on this pass.
            if (hasBackup && confirmed2) {
                hasBackup = false;
                return;
            }
        }
        drawStatusText(graphics);
        if (hasResults || labelMode) return;
        int pos = 0;
        // The terminator is copied too, so charBufA must hold everything in charBufB up to and
        // including the '\f'.
        for(; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
        AppConstants.charBufA[pos] = '\f';
        return;
    }

    /**
     * Expression buffers end in '\n', unlike the cell and result buffers, which end in '\f'. The
     * terminator is copied so that drawStatusText can find the end of exprCharsB.
     */
    private static void copyInputBuffer() {
        int readPos = 0;
        int writePos = 0;
        for(; AppConstants.exprCharsA[readPos] != '\n'; writePos++) {
            AppConstants.exprCharsB[writePos] = AppConstants.exprCharsA[readPos];
            readPos++;
        }
        AppConstants.exprCharsB[writePos] = '\n';
    }

    private void drawStatusText(Graphics graphics) {
        if (errorShown) {
            errorShown = false;
            graphics.setColor(0xFF0000);
        } else graphics.setColor(255);
        if (hasError && exitRequested) {
            graphics.drawString("no zero function", 2, headerHeight, 20);
            return;
        }
        if (hasResults) {
            int idx = 0;
            // coefficients has 10 slots, so maxWidth must stay at or below 10.
            for(drawY = headerHeight; idx < maxWidth; idx++) {
                currentValue = coefficients[idx];
                graphics.drawString("y" + Integer.toString(idx + 1) + "=" + Double.toString(currentValue), 5, drawY, 20);
                drawY += font.getHeight();
            }
            return;
        }
        if (labelMode) {
            graphics.drawString(errorMessage, 5, drawY, 20);
            graphics.drawString(outputText, 5, drawY + font.getHeight(), 20);
            // outputText is cleared after drawing, so the output line appears on one repaint only.
            outputText = "";
            return;
        }
        int i1 = 0;
        for(drawX = 2; AppConstants.exprCharsB[i1] != '\n'; i1++) {
            graphics.drawChar(AppConstants.exprCharsB[i1], drawX, headerHeight, 20);
            drawX += font.charWidth(AppConstants.exprCharsB[i1]);
        }
        return;
    }

    /**
     * Each call handles exactly one mode, checked in priority order: a pending full grid redraw,
     * then a key repaint, then the one-time main screen, and otherwise only the cursor blink.
     * Repeated repaints with no flag set therefore just toggle the cursor.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        if (dirty) {
            dirty = false;
            inMatrixMode = false;
            drawGrid(g);
            return;
        }
        if (dirty2) {
            handleKey(g);
            // dirty2 is cleared after handleKey returns, so a repaint request raised while the key
            // is being handled is dropped.
            dirty2 = false;
            drawCursor(g);
            return;
        }
        if (running) {
            paintMain(g);
            // running is cleared only after paintMain, so the main screen is drawn on the first
            // paint that reaches this branch and never again unless running is set back to true.
            running = false;
            return;
        }
        drawCursor(g);
    }

}
