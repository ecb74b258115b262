package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the data grid, matrix and curve-fitting screens. Cell state lives in AppConstants
 * arrays indexed by row * rowStride + column + 1, so slot 0 is never used; with rowStride 5, row 2
 * and column 3 map to slot 14.
 */
public final class MathCanvas extends Canvas {
    public TextInputMIDlet midlet;
    public Timer timer;
    public Timer cursorTimer;
    public Hashtable cache;
    public boolean statisticsMode = false;
    public boolean inputActive = false;
    public double xMin;
    public double xMax;
    private boolean cursorVisible = false;
    public int mode;
    public int keyState;
    public int lastKey;
    public int itemIndex;
    public int itemCount;
    public int menuIndex;
    public int menuCount;
    public int pressCount;
    public int drawX;
    public int drawY;
    public int messageOffset;
    public Font font;
    public int charIndex;
    public char[] charBuffer = new char[50];
    public int textStart;
    public int textEnd;
    public int lineStart;
    public int lineEnd;
    public int lineLength;
    public int caretColumn;
    public int scrollPos = 0;
    public int scrollMax;
    public int scrollLine = 0;
    public int[] lineShift = new int[200];
    public int lineIndex;
    public int cellPadding;
    public boolean waitingInput = false;
    public String cellText;
    public int gridTop;
    public int gridBottom;
    public int cursorX;
    public int cursorY;
    public int fontFace = 0;
    public int fontStyle = 1;
    public int fontSize = 1;
    public int rowCount;
    public int colCount;
    public int bottomLimit;
    public int leftMargin = 2;
    public int headerHeight;
    /**
     * Holds one value per series whose x range contains currentX; drawInterpolation adds at most
     * four.
     */
    public double[] interpolatedValues = new double[10];
    public int interpolatedCount;
    public String errorMessage;
    public String outputText = "";
    public double currentX;
    /**
     * Static, so the result of the last tooFewPoints call is shared by every instance.
     */
    public static boolean notEnoughPoints = false;
    public double determinant;
    public boolean hideLineNumbers = false;
    public boolean dataOnly = false;
    public boolean determinantMode = false;
    public boolean inverseMode = false;
    public boolean transposeMode = false;
    public boolean matrixInputMode = false;
    public boolean autoScroll = false;
    public String screenTitle;
    public boolean showDone = false;
    public boolean blocked = false;
    public boolean matrixMode = false;
    public int messageTop;
    public int messageBottom;
    public boolean multiLinearMode = false;
    public int gridLeft;
    public int nonLinearOrder;
    public int softKeyHeight;
    public double yMin;
    public double yMax;
    public boolean confirmed = false;
    public boolean nonLinearMode = false;
    public int polyOrder = 1;
    public int defaultLeftMargin;
    public int defaultHeaderHeight;
    public boolean layoutReady = false;
    public int rowNumber = 1;
    public int selectedColumn = 0;
    public int visibleColumns = 2;
    public int visibleRows = 10;
    public int messageY;
    public int cellLeft;
    public int column;
    public int cellRight;
    public int[] pointCounts = new int[10];
    public int row;
    public int rowStride;
    public boolean divideMode = false;
    public double xValue;
    public double yValue;
    public int dataRow;
    public int dataColumn;
    public double[][] matrix = new double[50][50];
    public boolean inMatrixMode = false;
    public int[] lineCursorX = new int[200];
    public int lineGap = 4;
    public boolean drawingCurve = false;
    public int lineCount;
    public int highlightColor = 0xF0F000;
    public boolean fitReady = false;
    public int cellWidth;
    public int cellHeight;
    public int clipWidth;
    public int gridHeight;
    public int gridX;
    public int firstCell = 0;
    public int cellIndex;

    private void drawStatusBar(Graphics graphics) {
        fontFace = 0;
        fontStyle = 1;
        fontSize = 1;
        font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle],
                AppConstants.fontSizes[fontSize]);
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, ((Displayable)this).getHeight() - font.getHeight(), ((Displayable)this).getWidth(),
                font.getHeight());
    }

    private void drawBottomKeys(Graphics graphics) {
        drawStatusBar(graphics);
        try {
            // Left soft key shows Done while editing, Menu otherwise
            graphics.drawImage(showDone ? TextInputMIDlet.Done : TextInputMIDlet.Menu, 0,
                    ((Displayable)this).getHeight()
                    - (showDone ? TextInputMIDlet.Done : TextInputMIDlet.Menu).getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(TextInputMIDlet.Clear,
                    ((Displayable)this).getWidth() - TextInputMIDlet.Clear.getWidth(),
                    ((Displayable)this).getHeight() - TextInputMIDlet.Clear.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
        softKeyHeight = font.getHeight();
    }

    private void drawTableHeader(Graphics graphics) {
        graphics.setClip(0, 0, ((Displayable)this).getWidth(), ((Displayable)this).getHeight());
        highlightColor = 0xFFFFFF;
        cellWidth = 0;
        cellHeight = 0;
        clipWidth = 0;
        gridHeight = 0;
        cellIndex = firstCell;
        row = 0;
        column = 0;
        gridLeft = 2;
        cursorX = gridLeft;
        cursorY = headerHeight;
        gridX = gridLeft;
        cellWidth = (((Displayable)this).getWidth() - gridLeft) / visibleColumns;
        // Resets per-cell edit state for whole rows below slot 500. With rowStride 20 that is 24
        // rows (slots 1 to 480); with rowStride 5 it is 99 rows (slots 1 to 495). Slot 0 is never
        // touched.
        for (int i = 0; i < 499 / rowStride; i++) {
            for (int j = 0; j < rowStride; j++) {
                int index = i * rowStride + j + 1;
                AppConstants.cellLengths[index] = 2;
                AppConstants.cellCursors[index] = 2;
                AppConstants.cellScrolls[index] = 0;
            }
        }
        graphics.setColor(0);
        for (int col = column; col < rowStride; col++) {
            int left = col * cellWidth + gridLeft;
            int right = left + cellWidth;
            String label;
            int labelX;
            if (multiLinearMode) {
                if (col == 0) {
                    label = "y";
                    labelX = (right - left) / 2;
                } else {
                    label = "x" + Integer.toString(col);
                    labelX = left + (right - left) / 2;
                }
            } else if (matrixMode) {
                label = "Col" + Integer.toString(col + 1);
                labelX = left + (right - left) / 2;
            } else if (statisticsMode) {
                label = "Input Data";
                labelX = (((Displayable)this).getWidth() - font.stringWidth("Input Data")) / 2;
            } else if (col == 0) {
                label = "x";
                labelX = (right - left) / 2;
            } else {
                label = "y" + Integer.toString(col);
                labelX = left + (right - left) / 2;
            }
            graphics.drawString(label, labelX, headerHeight, Graphics.TOP | Graphics.LEFT);
        }
        // This adds to headerHeight on every call, so resetCursor must restore it from
        // defaultHeaderHeight before the header is drawn again.
        headerHeight += font.getHeight();
        cursorY = headerHeight;
        // Two font heights are kept free below the rows, one for the message line and one for the
        // soft keys. With height 208, header 30 and font 16: (208 - 30 - 32) / 16 = 9 rows.
        visibleRows = (((Displayable)this).getHeight() - headerHeight - 2 * font.getHeight()) / font.getHeight();
        drawX = ((Displayable)this).getHeight() - softKeyHeight;
        drawY = headerHeight + visibleRows * font.getHeight();
        messageTop = drawY;
        messageBottom = drawX;
        // drawX and drawY are reused here as the bottom and top of the message band. The offset
        // centres one text line in it, and messageY is where messages are drawn.
        messageOffset = (drawX - drawY - font.getHeight()) / 2;
        messageY = drawY + messageOffset;
        computeGeometry(graphics);
        drawGridLines(graphics);
        gridTop = headerHeight;
        cellIndex = row * rowStride + column + 1;
        cursorX = AppConstants.cellCursors[cellIndex];
        cellLeft = selectedColumn * cellWidth + gridLeft;
        cellRight = cellLeft + cellWidth;
        graphics.setColor(0);
        graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
        AppConstants.editing = false;
        clearBelowGrid(graphics);
    }

    private void clearBelowGrid(Graphics graphics) {
        graphics.setColor(0xF0F000);
        graphics.fillRect(0, messageTop + 1, ((Displayable)this).getWidth(), messageBottom - messageTop - 1);
    }

    /**
     * Each call flips AppConstants.editing, so successive calls alternate between drawing the edit
     * text with a dark frame and drawing a light frame that moves cursorX to the cell's stored
     * caret.
     */
    private void updateCellHighlight(Graphics graphics) {
        cellLeft = selectedColumn * cellWidth + gridLeft;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * rowStride + column + 1;
        if (AppConstants.editing) {
            // Invalid input replaces the edit text with the error and leaves the editing flag set.
            if (!isInputValid()) {
                clearBelowGrid(graphics);
                drawInputError(graphics);
                return;
            }
            clearBelowGrid(graphics);
            graphics.setColor(0x0000FF);
            graphics.drawString(cellText, 0, messageY, Graphics.TOP | Graphics.LEFT);
            if (cursorVisible) {
                drawCursor(graphics);
            }
            graphics.setColor(0);
            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
            AppConstants.editing = false;
        } else {
            graphics.setColor(0xD3DCFF);
            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
            cursorX = AppConstants.cellCursors[cellIndex] + cellLeft;
            AppConstants.editing = true;
        }
    }

    private void computeGeometry(Graphics graphics) {
        // Font.getFont(0, 0, 8) is the system face, plain style, small size. cellHeight still
        // comes from the font field, so the two heights can differ.
        graphics.setFont(Font.getFont(0, 0, 8));
        // The width depends on the clip set by the caller; drawTableHeader sets the full screen
        // clip first.
        clipWidth = graphics.getClipWidth();
        gridHeight = gridBottom - gridTop;
        cellHeight = font.getHeight();
        cellWidth = (clipWidth - gridLeft) / visibleColumns;
        cellIndex = firstCell;
    }

    private void drawGridLines(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(0xD3DCFF);
        for (int i = 0; i <= visibleColumns; i++) {
            graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth,
                    gridTop + (visibleRows + 1) * cellHeight);
        }
        // visibleRows + 2 horizontal lines bound the header row plus visibleRows data rows.
        for (int i = 0; i <= visibleRows + 1; i++) {
            graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth, gridTop + i * cellHeight);
        }
    }

    private void applyMatrixOperation() {
        new LinearSolver(rowCount, colCount);
        LinearSolver result = new LinearSolver(matrix);
        if (inverseMode) {
            screenTitle = "Result of 1/A";
            result = LinearSolver.inverse(result);
        } else if (transposeMode) {
            screenTitle = "Result of transpose of A";
            result = LinearSolver.transpose(result);
        } else if (determinantMode) {
            // The determinant leaves the cells untouched, so the entered matrix stays on screen.
            determinant = LinearSolver.determinant(result);
            return;
        }
        matrix = result.toArray();
        // Copy the result back into the cells, blanking those outside it
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < rowStride; j++) {
                cellIndex = i * rowStride + j + 1;
                // Every cell of the first 20 rows is first set to NaN, so nothing from a larger
                // earlier matrix remains outside the result.
                AppConstants.cellValues[cellIndex] = Double.NaN;
                if (i < rowCount && j < colCount) {
                    AppConstants.cellValues[cellIndex] = matrix[i][j];
                }
            }
        }
    }

    private void solveMatrixScreen(Graphics graphics) {
        saveText();
        layoutReady = false;
        matrixInputMode = false;
        showDone = false;
        inMatrixMode = false;
        waitingInput = false;
        blocked = false;
        clearResults();
        boolean invalid = false;
        autoScroll = true;
        inMatrixMode = false;
        // Cell indices depend on rowStride, so it must be 20 before the rows and columns are
        // counted.
        rowStride = 20;
        rowCount = 0;
        colCount = 0;
        formatResults();
        rowCount = countRows(0);
        colCount = countColumns(0);
        // Only square matrices of size 2 or more are used. A 1x1 or empty grid takes the invalid
        // path.
        if (rowCount == colCount && rowCount > 1) {
            matrix = new double[rowCount][colCount];
            formatResults();
            applyMatrixOperation();
        } else {
            invalid = true;
        }
        // Determinant mode is checked before divide mode, so the determinant wins when both flags
        // are set.
        if (determinantMode) {
            if (invalid) {
                restoreText();
                determinantMode = false;
                errorMessage = "Matrix A is not square!";
                outputText = "or is null!!";
                drawMessage(graphics);
                return;
            }
            errorMessage = "det=" + Double.toString(determinant);
            outputText = "";
            restoreText();
            determinantMode = false;
            return;
        }
        // Divide mode returns before storeResults and drawResultTable, and it leaves inverseMode
        // and transposeMode as they are.
        if (divideMode) {
            screenTitle = "Result of B/A";
            divideMatrices();
            return;
        }
        storeResults();
        drawResultTable(graphics);
        waitingInput = false;
        if (invalid) {
            restoreText();
            errorMessage = "Matrix A is not square!";
            outputText = "or is null!!";
            drawMessage(graphics);
        }
        inverseMode = false;
        transposeMode = false;
    }

    private void showProduct(Graphics graphics) {
        layoutReady = false;
        matrixInputMode = false;
        showDone = false;
        // After a B/A solve this keeps the title set by solveMatrixScreen and clears divideMode,
        // so the next product shows as A*B.
        if (divideMode) {
            divideMode = false;
        } else {
            screenTitle = "Result of A*B";
        }
        inMatrixMode = false;
        waitingInput = false;
        blocked = false;
        clearResults();
        autoScroll = true;
        inMatrixMode = false;
        multiplyMatrices();
        storeResults();
        drawResultTable(graphics);
        waitingInput = false;
    }

    private void parseDataPoints(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            pointCounts[i] = 0;
        }
        // Scans 100 grid rows. A row with an empty x cell is skipped entirely, and a non-numeric
        // cell makes Double.parseDouble throw NumberFormatException.
        for (dataRow = 0; dataRow < 100; dataRow++) {
            dataColumn = 0;
            cellIndex = dataRow * rowStride + dataColumn + 1;
            cellText = "";
            // Cell strings start at index 1 and end at '\f'. A string with no '\f' runs past its
            // end and throws StringIndexOutOfBoundsException.
            for (int ci = 1; AppConstants.cellStrings[cellIndex].charAt(ci) != '\f'; ci++) {
                cellText += AppConstants.cellStrings[cellIndex].charAt(ci);
            }
            if (cellText.equals("")) {
                continue;
            }
            xValue = Double.parseDouble(cellText);
            // Columns 1 to 4 hold the y values of up to four series
            for (dataColumn = 1; dataColumn < 5; dataColumn++) {
                cellIndex = dataRow * rowStride + dataColumn + 1;
                cellText = "";
                for (int ci = 1; AppConstants.cellStrings[cellIndex].charAt(ci) != '\f'; ci++) {
                    cellText += AppConstants.cellStrings[cellIndex].charAt(ci);
                }
                if (cellText.equals("")) {
                    continue;
                }
                yValue = Double.parseDouble(cellText);
                // Points are stored per series at dataPoints[n][1][series] for x and
                // dataPoints[n][0][series] for y, and pointCounts[series] is the next free n.
                AppConstants.dataPoints[pointCounts[dataColumn]][1][dataColumn] = xValue;
                AppConstants.dataPoints[pointCounts[dataColumn]][0][dataColumn] = yValue;
                pointCounts[dataColumn]++;
                if (!dataOnly) {
                    // xMin to xMax maps onto pixels 1 to width, and yMin to yMax onto height - 19
                    // up to 19. With width 176, x range 0 to 10 and x = 5, this gives 1 + 5 * 175
                    // / 10 = 88.
                    int pointX = (int) (1.0 + (xValue - xMin) * (((Displayable)this).getWidth() - 1) / (xMax - xMin));
                    int pointY = (int) (((Displayable)this).getHeight() - 19
                            - (yValue - yMin) * (((Displayable)this).getHeight() - 38) / (yMax - yMin));
                    graphics.setColor(AppConstants.plotColors[dataColumn]);
                    graphics.fillRect(pointX - 2, pointY - 2, 4, 4);
                }
            }
        }
    }

    /**
     * Returns true only when every series 1 to 4 has fewer than minPoints points. It also leaves
     * dataColumn at 5.
     */
    private boolean tooFewPoints(int minPoints) {
        dataColumn = 1;
        notEnoughPoints = true;
        while (dataColumn < 5) {
            if (pointCounts[dataColumn] >= minPoints) {
                notEnoughPoints = false;
            }
            dataColumn++;
        }
        return notEnoughPoints;
    }

    private void drawInterpolation(Graphics graphics) {
        double min = 0.0;
        double max = 0.0;
        interpolatedCount = 0;
        parseDataPoints(graphics);
        // At least one series needs three points; series below three are skipped one by one
        // further down.
        if (tooFewPoints(3)) {
            return;
        }
        for (dataColumn = 1; dataColumn < 5; dataColumn++) {
            double[] xValues = new double[pointCounts[dataColumn]];
            double[] yValues = new double[pointCounts[dataColumn]];
            for (int i = 0; i < pointCounts[dataColumn]; i++) {
                if (i == 0) {
                    xValues[0] = AppConstants.dataPoints[0][1][dataColumn];
                    yValues[0] = AppConstants.dataPoints[0][0][dataColumn];
                    min = xValues[0];
                    max = xValues[0];
                }
                xValues[i] = AppConstants.dataPoints[i][1][dataColumn];
                yValues[i] = AppConstants.dataPoints[i][0][dataColumn];
                if (min > xValues[i]) {
                    min = xValues[i];
                }
                if (max < xValues[i]) {
                    max = xValues[i];
                }
            }
            // A value is produced only when currentX lies within the series' own x range, so there
            // is no extrapolation.
            if (pointCounts[dataColumn] > 2 && currentX >= min && currentX <= max) {
                Interpolator interpolator = new Interpolator(xValues, yValues);
                interpolatedValues[interpolatedCount] = interpolator.evaluate(currentX);
                interpolatedCount++;
            }
        }
    }

    private void drawRowColLabel(Graphics graphics) {
        fontFace = 0;
        fontStyle = 1;
        fontSize = 1;
        font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle],
                AppConstants.fontSizes[fontSize]);
        graphics.setFont(font);
        cellText = "";
        cellText += "Row";
        cellText += ':';
        cellText += Integer.toString(row + 1);
        cellText += ' ';
        cellText += "Col";
        cellText += ':';
        cellText += Integer.toString(column + 1);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(TextInputMIDlet.Menu.getWidth() + 1,
                ((Displayable)this).getHeight() - font.getHeight(),
                ((Displayable)this).getWidth() - TextInputMIDlet.Menu.getWidth() - 2
                - TextInputMIDlet.Clear.getWidth(), font.getHeight());
        // Centres the label between the Menu and Clear images. With width 176, both images 40 wide
        // and text 60 wide: 40 + (176 - 40 - 40 - 60) / 2 = 58.
        drawX = TextInputMIDlet.Menu.getWidth()
            + (((Displayable)this).getWidth()
            - TextInputMIDlet.Menu.getWidth()
            - TextInputMIDlet.Clear.getWidth()
            - font.stringWidth(cellText)) / 2;
        graphics.setColor(0x0000FF);
        graphics.drawString(cellText, drawX, ((Displayable)this).getHeight() - font.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawTitleBar(Graphics graphics) {
        graphics.setClip(0, 0, ((Displayable)this).getWidth(),
            ((Displayable)this).getHeight());
        // The mode label takes priority in this order: non-linear, then multi-linear, then
        // polynomial order. It is blank in data-only mode.
        cellText = nonLinearMode ? "NonLin:" + Integer.toString(nonLinearOrder) :
            multiLinearMode ? "MultiLin:" + Integer.toString(rowStride) :
           (dataOnly ? "" : "PolyOrd:" + Integer.toString(polyOrder));
        if (matrixMode || statisticsMode) {
            cellText = "";
        }
        // Widths are measured with the font field, but the text is drawn in the bold system font
        // set below, so the centring is approximate.
        drawX = (((Displayable)this).getWidth()
            - font.stringWidth(cellText)
            - font.stringWidth(screenTitle)) / 2;
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(0, 1, 8));
        int barHeight = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, ((Displayable)this).getWidth(), barHeight);
        graphics.setColor(0xFFFFFF);
        // Clamped so that a title wider than the screen starts at the left edge instead of off
        // screen.
        int titleX = drawX < 0 ? 0 : drawX;
        graphics.drawString(screenTitle, titleX, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(cellText, ((Displayable)this).getWidth() - font.stringWidth(cellText), 0,
            Graphics.TOP | Graphics.LEFT);
    }

    private void drawWrappedText(Graphics graphics) {
        // Count the lines of the text; '\r' separates lines, '\f' ends the text
        lineCount = 1;
        for (int i = 1; AppConstants.text[i] != '\f'; i++) {
            if (AppConstants.text[i] == '\r') {
                lineCount++;
            }
        }
        highlightColor = 0xF0F000;
        // Drawing stops two font heights above the bottom, leaving the message line and the
        // soft-key bar clear. The line pitch is font height plus lineGap, e.g. 16 + 4 = 20.
        bottomLimit = ((Displayable)this).getHeight() - 2 * font.getHeight();
        int line = 0;
        drawY = headerHeight;
        AppConstants.textIndex = 1;
        if (!hideLineNumbers) {
            graphics.setColor(0);
            graphics.drawString(Integer.toString(1) + ". ", 0,
                    headerHeight + line * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        // The first line is highlighted
        graphics.setColor(highlightColor);
        graphics.fillRect(leftMargin, headerHeight + line * (font.getHeight() + lineGap),
                ((Displayable)this).getWidth(), font.getHeight());
        graphics.setColor(0);
        drawX = leftMargin;
        // Like the counting loop above, this assumes the text array holds a '\f'. Without one the
        // index runs past the array and throws ArrayIndexOutOfBoundsException.
        while (AppConstants.text[AppConstants.textIndex] != '\r'
                && AppConstants.text[AppConstants.textIndex] != '\f') {
            graphics.drawChar(AppConstants.text[AppConstants.textIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.text[AppConstants.textIndex]);
            AppConstants.textIndex++;
        }
        if (AppConstants.text[AppConstants.textIndex] == '\r') {
            AppConstants.textIndex++;
            line++;
            drawY = headerHeight + line * (font.getHeight() + lineGap);
            dataColumn++;
        }
        // Lines after the first get a white background, so only the first line stays highlighted.
        while (AppConstants.text[AppConstants.textIndex] != '\f' && drawY < bottomLimit) {
            if (!hideLineNumbers) {
                graphics.setColor(0);
                graphics.drawString(Integer.toString(line + 1) + ". ", 0,
                        headerHeight + line * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(leftMargin, headerHeight + line * (font.getHeight() + lineGap),
                    ((Displayable)this).getWidth(), font.getHeight());
            graphics.setColor(0);
            drawX = leftMargin;
            while (AppConstants.text[AppConstants.textIndex] != '\r'
                    && AppConstants.text[AppConstants.textIndex] != '\f') {
                graphics.drawChar(AppConstants.text[AppConstants.textIndex], drawX, drawY,
                        Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(AppConstants.text[AppConstants.textIndex]);
                AppConstants.textIndex++;
            }
            if (AppConstants.text[AppConstants.textIndex] == '\r') {
                AppConstants.textIndex++;
            }
            line++;
            drawY = headerHeight + line * (font.getHeight() + lineGap);
            dataColumn++;
        }
        cursorX = leftMargin;
        cursorY = headerHeight;
        AppConstants.textIndex = 0;
        cellPadding = leftMargin;
        AppConstants.textIndex = 0;
        fitReady = true;
        // Only the first 199 of the 200 entries are reset.
        for (int i = 0; i < 199; i++) {
            lineCursorX[i] = leftMargin;
            lineShift[i] = 0;
        }
        lineIndex = 0;
    }

    private void startFitMode(Graphics graphics) {
        nonLinearMode = true;
        // Five columns: x in column 0 and y values for four series in columns 1 to 4, matching
        // what parseDataPoints reads.
        rowStride = 5;
        multiLinearMode = false;
        // List positions 0 to 2 select orders 1 to 3. Any other lineIndex keeps the previous
        // order.
        if (lineIndex == 0) {
            nonLinearOrder = 1;
        } else if (lineIndex == 1) {
            nonLinearOrder = 2;
        } else if (lineIndex == 2) {
            nonLinearOrder = 3;
        }
        fitReady = false;
        drawingCurve = false;
        confirmed = false;
        resetCursor();
        screenTitle = "Curve fitting";
        drawGrid(graphics);
        highlightColor = 0xFFFFFF;
    }

    private void resetCursor() {
        selectedColumn = 0;
        rowNumber = 1;
        column = 0;
        row = 0;
        cursorX = gridLeft;
        leftMargin = defaultLeftMargin;
        // Restores the header height, which drawTableHeader increases on each call.
        headerHeight = defaultHeaderHeight;
        cursorY = headerHeight;
        AppConstants.editing = false;
    }

    /**
     * Counts cells across one row up to the first empty one, with a maximum of 20. A gap ends the
     * count even if cells after it hold values.
     */
    private int countColumns(int rowIndex) {
        int count = 0;
        for (int i = 0; i < 20; i++) {
            if (Double.isNaN(readCellValue(i, rowIndex))) {
                return count;
            }
            count++;
        }
        return count;
    }

    private int countRows(int columnIndex) {
        // Also writes the rowCount field, which callers read as the matrix height.
        rowCount = 0;
        for (int i = 0; i < 20; i++) {
            if (Double.isNaN(readCellValue(columnIndex, i))) {
                return rowCount;
            }
            rowCount++;
        }
        return rowCount;
    }

    // Returns NaN for an empty cell
    private double readCellValue(int columnIndex, int rowIndex) {
        // Overwrites the cellIndex, cellText and xValue fields, so callers must not rely on their
        // earlier values after calling this.
        cellIndex = rowIndex * rowStride + columnIndex + 1;
        cellText = "";
        for (int ci = 1; AppConstants.cellStrings[cellIndex].charAt(ci) != '\f'; ci++) {
            cellText += AppConstants.cellStrings[cellIndex].charAt(ci);
        }
        xValue = cellText.equals("") ? Double.NaN : Double.parseDouble(cellText);
        return xValue;
    }
}
