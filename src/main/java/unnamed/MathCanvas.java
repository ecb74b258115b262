package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathCanvas extends Canvas {

    /** The MIDlet hosting this canvas. */
    public TextInputMIDlet midlet;
    public Timer auxTimer;
    public Timer timer;
    public Hashtable cache;
    public boolean statisticsMode = false;
    private int degreesOfFreedom = 0;
    private int pointCount = 0;
    private int polyDegree = 1;
    private int termCount = 0;
    public boolean keyHeld = false;
    public boolean editing = false;
    public boolean dragging = false;
    public int savedCursorX;
    public int entryCount;
    public int selectedItem;
    public boolean inputActive = false;
    public double inputValue;
    public double resultValue;
    private boolean initialized = false;
    public String minPointsMessage = "At least 3 points";
    public boolean showGrid = true;
    public int menuIndex;
    public int menuCount;
    public int menuTop;
    public int menuLeft;
    public int menuWidth;
    public int menuHeight;
    public int itemHeight;
    public int scrollPos;
    public int scrollMax;
    public int textX;
    public int drawX;
    public int textY;
    public int textWidth;
    public Font font;
    public int halfBaseSize;
    public double tempValue;
    public char[] numberBuf = new char[50];
    public int bufferLength;
    public int cursorPos;
    public int caretX;
    public int caretY;
    public int inputLength;
    public int inputStart;
    public int inputEnd;
    public char lastChar;
    public int keyRepeat;
    public int lastKey;
    public int keyCount;
    public int charIndex;
    public int maxDigits = 6;
    public int decimalPlaces = 0;
    public int exponent;
    public int[] keyMap = new int[10];
    public int keyMapIndex = 0;
    public boolean shiftActive = false;
    public int selectionStart;
    public int[] cellShift = new int[200];
    public int lineIndex;
    public int lineTotal;
    public boolean negativeInput = false;
    public String inputText;
    public int pageNumber = 1;
    public int gridTop;
    public int gridBottom;
    public int cursorX;
    public int cursorY;
    public int fontFace = 0;
    public int fontStyle = 1;
    public int fontSize = 1;
    public int maxRow;
    public int colIndex;
    public int bottomLimit;
    public int leftMargin = 2;
    public int clipTop;
    public int baseSize = Settings.baseSize;
    public boolean scrolling = false;
    public int visibleRows2;
    public double[] parameters = new double[10];
    public boolean parametersSet = false;
    public int parameterCount;
    public String formula;
    public String statusText = "";
    public boolean formulaChanged = false;
    public String errorText;
    public double xValue;
    public int iterationCount;
    public boolean converged = false;
    public boolean diverged;
    public int gridHeight2;
    public static boolean errorShown = false;
    public double chiSquare;
    public boolean canGoBack = false;
    public boolean fileLoaded = false;
    public boolean hasResults = false;
    public boolean saving = false;
    public boolean loading = false;
    public boolean helpShown = false;
    public boolean menuShown = false;
    public boolean graphShown = false;
    public boolean tableShown = false;
    public boolean zoomed = false;
    public int maxIterations = 18;
    public boolean stopRequested = false;
    public int cellIndex;
    public String screenTitle;
    public boolean titleChanged = false;
    public boolean fontWasReset = false;
    public int fitType;
    public double tolerance;
    public boolean labelMode = false;
    public boolean matrixBLoaded = false;
    public boolean matrixALoaded = false;
    public int matrixARows;
    public int matrixACols;
    public boolean resultReady = false;
    public int matrixBRows;
    public int matrixBCols;
    public int resultRows;
    public int resultCols;
    public char separator = ' ';
    public int leftMargin2;
    public String headerText;
    public int headerX;
    public int headerY;
    public double xMin;
    public double xMax;
    public boolean axesDrawn = false;
    public boolean pointsDrawn = false;
    public boolean autoFit = false;
    public int degree = 1;
    public int graphLeft;
    public int graphTop;
    public int graphWidth;
    public int graphHeight;
    public int lineHeight;
    public int pointIndex;
    public boolean logScale;
    public int originX;
    public int originY;
    public double scale;
    public boolean calcMode = false;
    public boolean layoutReady = false;
    public boolean tableFull = false;
    public int cellRow = 1;
    public int cellCol = 0;
    public int gridCols = 2;
    public int gridRows = 10;
    public int cellTop;
    public int cellLeft;
    public int boxTop;
    public int cellRight;
    public int cellBottom;
    public int visibleCols;
    public int firstVisibleCol;
    public int firstVisibleRow;
    public int[] columnWidths = new int[10];
    public int rowIndex;
    public int rowStride;
    public boolean interpolating = false;
    public double slope;
    public double intercept;
    public int matrixRows;
    public int matrixCols;
    public double[][] matrixA = new double[50][50];
    public double[] fitParams = new double[5];
    public double[] fitErrors = new double[5];
    public boolean fitDone = false;
    public int fitStep;
    public boolean plotReady = false;
    public boolean editMode;
    public boolean inMatrixMode = false;
    public int[] cellCache = new int[200];
    public boolean matrixSelected = false;
    public int lastX;
    public int lastY;
    public boolean inverseDone = false;
    public boolean transposeDone = false;
    public boolean determinantDone = false;
    public int precision = 4;
    public boolean drawingCurve = false;
    public int curveIndex;
    public int backgroundColor2 = 15790080;
    public boolean colorChanged = false;
    public int selectedColor = 0;
    public int cellWidth;
    public int cellHeight2;
    public int textOffsetX;
    public int textOffsetY;
    public int gridX;
    public int firstCell = 0;
    public int firstRow = 0;
    public int cellIndex2;

    public MathCanvas(TextInputMIDlet midlet) {
        cache = new Hashtable<>();
        this.midlet = midlet;

        // Full-screen mode is switched on before the canvas is shown, so getWidth and getHeight
        // cover the whole screen.
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);

        // The face, style and size come from AppConstants tables indexed by fontFace, fontStyle and
        // fontSize. resetFont uses the same indices 0, 1 and 1.
        font = Font.getFont(AppConstants.bitShifts[fontFace],
                AppConstants.modeIndices[fontStyle],
                AppConstants.shiftMasks[fontSize]);
        halfBaseSize = Settings.baseSize / 2;

        AppConstants.ready = true;

        // ---- Menu labels ----
        AppConstants.softKeyLabels[0][0] = "Open file";
        // The second index selects the menu: 0 is fitting, 1 is matrix operations, 2 is
        // interpolation and 3 is the nonlinear models.
        AppConstants.softKeyLabels[1][0] = "Straight line";
        AppConstants.softKeyLabels[2][0] = "MultiLinear fitting";
        AppConstants.softKeyLabels[3][0] = "Polynomial fitting";
        AppConstants.softKeyLabels[4][0] = "NonLinear fitting";
        AppConstants.softKeyLabels[5][0] = "Proceed";
        AppConstants.softKeyLabels[6][0] = "Back to menu";
        // ---- Matrix operations menu ----
        AppConstants.softKeyLabels[0][1] = "Input Matrix A";
        AppConstants.softKeyLabels[1][1] = "Input Vect/Matr,B";
        AppConstants.softKeyLabels[2][1] = "Addition,A+B";
        AppConstants.softKeyLabels[3][1] = "Substraction,A-B";
        AppConstants.softKeyLabels[4][1] = "Multiplication,A*B";
        AppConstants.softKeyLabels[5][1] = "Inverse of A";
        AppConstants.softKeyLabels[6][1] = "Transpose of A";
        AppConstants.softKeyLabels[7][1] = "Determinant of A";
        AppConstants.softKeyLabels[8][1] = "(Inverse of A)*B";
        AppConstants.softKeyLabels[9][1] = "Back to menu";
        AppConstants.softKeyLabels[0][2] = "Open file";
        AppConstants.softKeyLabels[1][2] = "Interpolate at";
        AppConstants.softKeyLabels[2][2] = "Back to menu";
        AppConstants.softKeyLabels[0][3] = "Gaussian";
        AppConstants.softKeyLabels[1][3] = "Logistic";
        AppConstants.softKeyLabels[2][3] = "Lorentzian";
        AppConstants.softKeyLabels[3][3] = "Back to menu";
        AppConstants.softKeyLabels[3][3] = "Back to menu";
        AppConstants.softKeyLabels[4][3] = "Back to menu";
        AppConstants.softKeyLabels[5][3] = "Back to menu";

        // ---- Periodic refresh every 500 ms ----
        timer = new Timer();
        // The first refresh comes after 500 ms and repeats every 500 ms on the Timer's own thread,
        // not the UI thread.
        timer.scheduleAtFixedRate(new RefreshTask(this), 500L, 500L);
    }

    /**
     * Sets the requested mode flags and schedules a repaint.
     */
    public final void requestRedraw(boolean calc, boolean label, boolean results,
            boolean back, boolean stats) {
        // Flags are only set here, never cleared. Passing false leaves the current value in place.
        if (calc) {
            calcMode = true;
        }
        if (label) {
            labelMode = true;
        }
        if (results) {
            hasResults = true;
        }
        if (back) {
            canGoBack = true;
        }
        if (stats) {
            statisticsMode = true;
        }
        repaint();
    }

    /**
     * Selects the drawing routine that matches the current mode flags.
     *
     * @param g the Graphics context to draw into
     */
    private void paintMain(Graphics g) {

        // ---- Curve fitting / statistics view ----
        if (calcMode || statisticsMode) {
            screenTitle = statisticsMode ? "Statistics" : "Curve fitting";
            beginView(g);
            return;
        }

        // ---- Matrix operations ----
        if (labelMode) {
            inMatrixMode = true;
            // ---- Clear the cell labels ----
            for (int i = 0; i < 498; ++i) {
                AppConstants.labelList[i] = "";
                AppConstants.labelList[i] = new StringBuffer().append(AppConstants.labelList[i]).append('\t').toString();
                AppConstants.labelList[i] = new StringBuffer().append(AppConstants.labelList[i]).append('\f').toString();
            }
            initMatrixScreen(g);
            // This runs after initMatrixScreen on purpose. That call sets rowStride to 20, so A, B
            // and the result are cleared over the full 20 by 20 grid and not the smaller fitting
            // layout.
            clearAllResults();

            return;

        }

        // ---- Interpolation ----
        if (hasResults) {
            hasResults = true;
            screenTitle = "Interpolation";
            beginView(g);
            return;
        }

        if (canGoBack) {
            inMatrixMode = true;
            // In debug mode the cursor position is saved into savedCursorX and entryCount here and
            // put back at the end of paintMain.
            if (Settings.debugMode) {
                dragging = false;
                prepareMatrixView(g);
                inMatrixMode = false;
                savedCursorX = cursorX;
                entryCount = cursorY;

            }
            rowIndex = 0;
            boxTop = 0;
            cellCol = 0;
            cellRow = 1;

            lineHeight = font.getHeight();
            drawButtons(g);
            layoutTable(g);
            drawCursor2(g);
            drawCursor3(g);

        }

        if (Settings.debugMode) {
            cursorX = savedCursorX;
            cursorY = entryCount;
        }

    }

    private void drawCursor3(Graphics g) {

        // This index has no +1 offset, unlike the cell loops, and it indexes AppConstants.pixelRow
        // directly.
        cellIndex2 = rowIndex * rowStride + boxTop;
        drawX = cellCol * cellWidth + leftMargin2;
        if (Settings.debugMode) {
            // outline the cursor cell in the cell's color
            g.setColor(AppConstants.pixelRow[cellIndex2]);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        }

    }

    /**
     * Resets the formula header and the per-line cursor caches.
     */
    private void prepareMatrixView(Graphics g) {

        backgroundColor2 = 15790080;
        headerText = "Formula: ";
        leftMargin = 0;
        clipTop = 0;

        drawHeader2(g);
        resetInput();

        // The left margin is 0 while the header is drawn. After resetInput it becomes the cursor's
        // x, and every line cache starts from that value.
        leftMargin = cursorX;

        for (int i = 0; i < 199; i++) {

            cellCache[i] = leftMargin;
            cellShift[i] = 0;
        }
        lineIndex = 0;
        drawingCurve = true;

    }

    // -----------------------------------------------------------------------
    // Resets the view state and clears the cell labels before drawing.
    // -----------------------------------------------------------------------
    private void beginView(Graphics g) {
        lastX = 1;
        backgroundColor2 = 0xFFFFFF;
        calcMode = true;
        layoutReady = false;
        // ---- Columns per row depend on the mode ----
        rowStride = statisticsMode ? 2 : 5;
        resultReady = false;
        autoFit = false;
        degree = 1;
        for (int i = 0; i < 498; ++i) {
            // Clear the cell labels
            AppConstants.labelList[i] = "";
            AppConstants.labelList[i] = new StringBuffer().append(AppConstants.labelList[i]).append('\t').toString();
            AppConstants.labelList[i] = new StringBuffer().append(AppConstants.labelList[i]).append('\f').toString();
        }

        paintView(g);
    }

    private void paintView(Graphics g) {

        if (calcMode) {
            // ---- First pass: lay out the screen ----
            if (!layoutReady) {
                cellRow = 1;
                cellCol = 0;
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                // Whole text rows that fit on screen. At 320 px with a 16 px font that is 20 rows,
                // so bottomLimit is 16*18 = 288 and gridHeight2 is 320-32 = 288.
                visibleRows2 = (short) (getHeight() / font.getHeight());
                bottomLimit = font.getHeight() * (visibleRows2 - 2);
                gridHeight2 = getHeight() - 2 * font.getHeight();

                drawHeader3(g);
                drawHelp(g);
                cellIndex2 = 0;
                firstRow = 0;
                firstCell = firstRow;
                initScreen(g);

                layoutReady = true;

            }

            drawAxesFrame(g);

            // Statistics has no curve cells, so it stops after the frame.
            if (statisticsMode) {
                return;
            }

            drawCurveCells(g);

        }

    }

    private void computeFit() {
        // The term count is the polynomial degree plus one, e.g. degree 2 gives 3 terms and needs
        // at least 4 points.
        termCount = polyDegree + 1;
        pointCount = countValidCells();
        degreesOfFreedom = pointCount - termCount;

        // A fit needs more points than terms. With polyDegree 1 there are 2 terms, so 3 points
        // give one degree of freedom and 2 points stop here with errorShown set.
        if (degreesOfFreedom < 1) {
            errorShown = true;
            return;
        }

        double matrix[][] = new double[termCount][100];

        // Row 0 holds the constant term, so every column is 1.0. Rows 1 to termCount-1 take the
        // cell values, and a NaN cell leaves that entry at 0.0.
        for (int i = 0; i < 99; i++) {
            matrix[0][i] = 1.0;
        }

        for (int j = 1; j < termCount; ++j) {
            for (int i = 0; i < 99; i++) {
                double val;
                if (Double.isNaN(val = cellValue(j, i))) {
                    continue;
                }
                matrix[j][i] = val;
            }
        }
        // Every weight is 1.0, so dividing by its square leaves each product unchanged and the fit
        // is unweighted.
        for (int i = 0; i < 99; i++) {
            AppConstants.coefficients[i] = 1.0;
        }
        solveNormalEquations(matrix);

    }

    private void solveNormalEquations(double b[][]) {
        double[][] a;
        double[] l;
        double[] newb;
        double temp;
        // This repeats the degrees-of-freedom test from computeFit, so a direct call with too few
        // points also returns with no result.
        if (pointCount <= termCount) {
            return;
        }

        double xval;

        a = new double[termCount][termCount];
        newb = new double[termCount];
        // A zero-filled array of length termCount is in place during the solve. It is replaced by
        // the solver's result at the end.
        AppConstants.temporaryValues = new double[termCount];
        for (int i = 0; i < termCount; ++i) {
            double sum = 0.0;
            for (int j = 0; j < 99; ++j) {
                double zval;
                if (Double.isNaN(zval = parseCellValue(0, j))) {
                    continue;
                }
                if (Double.isNaN(xval = b[i][j])) {
                    continue;
                }
                // Right-hand side of the normal equations: the sum over points of y times term i,
                // with y read from column 0 by parseCellValue. Points where either value is NaN
                // add nothing.
                sum += zval * xval / (AppConstants.coefficients[j] * AppConstants.coefficients[j]);
            }
            newb[i] = sum;
        }

        for (int i = 0; i < termCount; ++i) {

            for (int j = 0; j < termCount; ++j) {
                double sum = 0.0;
                int beyond = 0;

                for (int k = 0; k < 98; ++k) {
                    // the constant term only counts the valid points
                    if (i == 0 && j == 0 && ++beyond > pointCount) {
                        continue;
                    }
                    if (Double.isNaN(xval = b[i][k])) {
                        continue;
                    }
                    if (Double.isNaN(temp = b[j][k])) {
                        continue;
                    }
                    sum += xval * temp / (AppConstants.coefficients[j] * AppConstants.coefficients[j]);
                }
                // The sum uses b[i][k]*b[j][k], which gives the same value with i and j swapped,
                // so storing it at a[j][i] gives the same matrix as a[i][j].
                a[j][i] = sum;
            }
        }

        LinearSolver solver = new LinearSolver(a);
        // The solution has termCount entries, and index 0 is the constant term because row 0 of
        // the design matrix is the ones row.
        l = solver.solve(newb);
        AppConstants.temporaryValues = l;
        return;

    }

    /**
     * Clears only the result cells. A and B stay as they are, unlike clearAllResults.
     */
    private void clearResults() {
        int i, j;
        for (i = 0; i < 20; ++i) {
            for (j = 0; j < rowStride; ++j) {
                // Cells are stored row-major with a +1 offset, so slot 0 is never touched here.
                // With rowStride 20, row 19 column 19 maps to 19*20+19+1 = 400.
                cellIndex2 = i * rowStride + j + 1;
                AppConstants.upperBounds[cellIndex2] = Double.NaN;
            }
        }

    }

    private void clearAllResults() {
        int i, j;

        for (i = 0; i < 20; ++i) {
            for (j = 0; j < rowStride; ++j) {
                cellIndex2 = i * rowStride + j + 1;
                AppConstants.upperBounds[cellIndex2] = Double.NaN;
                AppConstants.valueList[cellIndex2] = Double.NaN;
                AppConstants.lowerBounds[cellIndex2] = Double.NaN;
            }
        }
    }

    private void initMatrixScreen(Graphics g) {

        rowStride = 20;

        boxTop = 0;
        // The layout fields are reset before initScreen so it starts from the first cell.
        rowIndex = 0;
        cellCol = 0;
        cellRow = 1;
        labelMode = true;
        calcMode = true;
        cellIndex2 = 0;
        firstRow = 0;
        firstCell = firstRow;
        initScreen(g);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        visibleRows2 = (short) (getHeight() / font.getHeight());
        bottomLimit = font.getHeight() * (visibleRows2 - 2);
        gridHeight2 = getHeight() - 2 * font.getHeight();

        screenTitle = "Matrix operations";
        drawHeader3(g);
        drawHelp(g);
    }

    private void formatResults() {
        // Write A into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.labelList[cellIndex] = "";
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\t').toString();

                if (!Double.isNaN(AppConstants.valueList[cellIndex])) {
                    // Each label is built as a tab, then the value text, then a form feed. An
                    // empty cell becomes just the tab and the form feed, the same form the
                    // clearing loops write.
                    AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append(Double.toString(AppConstants.valueList[cellIndex])).toString();

                    // Copy the value into matrix A
                    if (dimA <= maxRow && dimB <= colIndex) {
                        matrixA[dimA][dimB] = AppConstants.valueList[cellIndex];
                    }

                }
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\f').toString();
            }
        }

        return;
    }

    private void formatCResults() {
        // Write B into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.labelList[cellIndex] = "";
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\t').toString();
                if (!Double.isNaN(AppConstants.lowerBounds[cellIndex])) {
                    AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append(Double.toString(AppConstants.lowerBounds[cellIndex])).toString();

                }
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\f').toString();

            }
        }
        return;
    }

    private void multiplyMatrices() {
        // upperBounds = valueList * lowerBounds

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                int offset = dimA * rowStride + dimB + 1;
                AppConstants.upperBounds[offset] = 0;

                boolean hasDefined = false;
                // dimC runs over rowStride values, so both operands are treated as square
                // rowStride by rowStride matrices.
                for (int dimC = 0; dimC < rowStride; ++dimC) {
                    int offsetA = dimA * rowStride + dimC + 1;
                    int offsetB = dimC * rowStride + dimB + 1;

                    // A NaN cell counts as absent, not as zero. Only pairs where both entries are
                    // defined add to the sum.
                    if (!Double.isNaN(AppConstants.valueList[offsetA]) && !Double.isNaN(AppConstants.lowerBounds[offsetB])) {
                        hasDefined = true;
                        AppConstants.upperBounds[offset] = AppConstants.upperBounds[offset] + AppConstants.valueList[offsetA] * AppConstants.lowerBounds[offsetB];
                    }
                }

                // The product cell is NaN only when no pair along the row and column was defined.
                // Otherwise it keeps the partial sum.
                if (!hasDefined) {
                    AppConstants.upperBounds[offset] = Double.NaN;
                }
            }
        }
        return;
    }

    private void addMatrices() {
        // upperBounds = valueList + lowerBounds

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                boolean hasDefined = false;
                cellIndex = (dimA * rowStride + dimB) + 1;
                // Element-wise: the result cell is defined only when both A and B are defined at
                // that cell.
                if (!Double.isNaN(AppConstants.valueList[cellIndex]) && !Double.isNaN(AppConstants.lowerBounds[cellIndex])) {
                    hasDefined = true;
                    AppConstants.upperBounds[cellIndex] = AppConstants.valueList[cellIndex] + AppConstants.lowerBounds[cellIndex];
                }
                if (!hasDefined) {
                    AppConstants.upperBounds[cellIndex] = Double.NaN;
                }
            }
        }
        return;
    }

    private void subtractMatrices() {
        // upperBounds = valueList - lowerBounds

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                boolean hasDefined = false;
                cellIndex = (dimA * rowStride + dimB) + 1;
                if (!Double.isNaN(AppConstants.valueList[cellIndex]) && !Double.isNaN(AppConstants.lowerBounds[cellIndex])) {
                    hasDefined = true;
                    AppConstants.upperBounds[cellIndex] = AppConstants.valueList[cellIndex] - AppConstants.lowerBounds[cellIndex];
                }
                if (!hasDefined) {
                    AppConstants.upperBounds[cellIndex] = Double.NaN;
                }
            }
        }
        return;
    }

    private void formatDResults() {
        // Write upperBounds into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.labelList[cellIndex] = "";
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\t').toString();
                if (!Double.isNaN(AppConstants.upperBounds[cellIndex])) {
                    AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append(Double.toString(AppConstants.upperBounds[cellIndex])).toString();
                }
                AppConstants.labelList[cellIndex] = new StringBuffer().append(AppConstants.labelList[cellIndex]).append('\f').toString();

            }
        }
        return;
    }

    /*--- backupA() --------------

     valueList --> backupValues ----*/
    private void backupA() {
        // Pairs with restoreA. Both walk the same 20*rowStride cells, so rowStride must match
        // between the save and the restore.
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.backupValues[cellIndex] = AppConstants.valueList[cellIndex];
            }
        }
        return;
    }

    /*--- saveText() ------------------

     labelList --> expressionList ----*/
    private void saveText() {

        // Pairs with restoreText and covers the same cells, so rowStride must be unchanged between
        // the two calls.
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.expressionList[cellIndex] = AppConstants.labelList[cellIndex];
            }
        }
        return;
    }

    /*---restoreText() ---------------------

     expressionList --> labelList ---*/
    private void restoreText() {
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.labelList[cellIndex] = AppConstants.expressionList[cellIndex];
            }
        }
        return;
    }

    /*--- restoreA() -------------------

     backupValues --> valueList ----*/
    private void restoreA() {
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.valueList[cellIndex] = AppConstants.backupValues[cellIndex];
            }
        }
        return;
    }

    /**
     * Copies the last result into A, so a following operation works on that result.
     */
    private void copyDToA() {
        // valueList = upperBounds
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.valueList[cellIndex] = AppConstants.upperBounds[cellIndex];
            }
        }
        return;
    }

    private void resetFont(Graphics g) {

        fontWasReset = true;
        // The view is painted with the current font before the font is reset. Only the grid that
        // follows uses face 0, style 1 and size 1.
        paintView(g);

        fontFace = 0;
        fontStyle = 1;
        fontSize = 1;
        font = Font.getFont(AppConstants.bitShifts[fontFace],
                AppConstants.modeIndices[fontStyle],
                AppConstants.shiftMasks[fontSize]);
        g.setFont(font);

        drawGrid(g);

    }

    // -----------------------------------------------------------------------
    // Redraws the table grid, the cell contents and the cursor
    // -----------------------------------------------------------------------
    private void drawGrid(Graphics g) {
        int visibleRows;

        visibleRows = (getHeight() - clipTop - font.getHeight());

        // Redraw background only in the table area
        g.setClip(0, clipTop, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, clipTop, getWidth(), visibleRows);
        g.setColor(0xD3DCFF);

        for (int i = 0; i <= gridCols; ++i) {
            // Vertical column separators
            g.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + gridRows * cellHeight2);

        }

        for (int i = 0; i < gridRows + 1; ++i) {
            // Horizontal row separators
            g.drawLine(gridX, gridTop + cellHeight2 * i, gridX + 2 * cellWidth, gridTop + i * cellHeight2);
        }

        // Draw the cells shifted by the column offset, then restore it
        int shift = boxTop;
        if (cellCol != 0) {
            boxTop -= cellCol;
        }
        drawOverlay(g);
        boxTop = shift;

        g.setClip(0, clipTop, getWidth(), getHeight()); // reset
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;
        // Outline the current cell
        if (!AppConstants.ready) {

            g.setColor(0);
            g.drawRect(cellLeft, cursorY, (cellRight - cellLeft), font.getHeight());

        }
        drawCurrentCell(g);
        drawHelp(g);
        drawAxesFrame(g);
        drawCurveCells(g);
    }

    private void drawHeader3(Graphics g) {
        int line_height;

        // ---- White fill of the content area ----
        g.setGrayScale(0xff);
        // This fill uses the clipTop from before the title bar is measured, because clipTop is
        // updated only at the end of this method.
        g.fillRect(0, clipTop, getWidth(), gridHeight2);

        // ---- Title bar: dark gray background ----
        g.setColor(0x525252);
        g.setFont(Font.getFont(/*Font.FACE_SYSTEM*/0, /*Font.STYLE_BOLD*/1, /*Font.SIZE_SMALL*/8));
        // The title bar is the small bold font height plus 2 px, e.g. 14 → 16. The grid and the
        // clip region then start just below it.
        line_height = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, getWidth(), line_height);

        // ---- Title text (white, centered) ----
        g.setColor(0xFFFFFF);
        g.drawString(screenTitle, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);

        clipTop = line_height;
        gridTop = clipTop;

        // One font row at the bottom is kept out of the grid.
        gridBottom = getHeight() - font.getHeight();

        return;
    }

}
