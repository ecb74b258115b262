package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Hashtable;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the data grid, matrix and curve-fitting screens. Cell state lives in AppConstants
 * arrays indexed by row * rowStride + column + 1, so slot 0 is never used; with rowStride 5, row 2
 * and column 3 map to slot 14.
 */
/**
 * Canvas for the calculation screens: curve fitting, interpolation, statistics, matrices and the
 * table. All screen, cursor and grid state lives in these fields and is changed by handleKey.
 */
/**
 * Main canvas class — handles drawing and fitting.
 */
/**
 * Canvas that draws the text buffer, the numbered rows, the axes and the fitted curve. State lives
 * in public fields and in AppConstants buffers, where '\r' ends a line and '\f' ends the text.
 */
/**
 * Draws fitted curves and text pages. Most working state sits in public fields and static AppConstants
 * buffers, and the helpers pass data through them, so calling them in another order feeds a step
 * stale text.
 */
/**
 * Draws a grid of text cells from AppConstants.cellTexts, plus the result screens. Which screen is
 * drawn depends on public mode flags that other code sets.
 */
public final class MathCanvas extends Canvas {

    /** The MIDlet hosting this canvas. */
    public TextInputMIDlet midlet;
    public Timer auxTimer;
    /*** timing variables ***/
    public Timer timer;
    public Hashtable cache;
    public boolean statisticsMode = false;
    private int degreesOfFreedom = 0;
    private int pointCount = 0;
    private int polyDegree = 1;
    private int termCount = 0;
    public boolean keyHeld = false;
    public boolean editing = false;
    public boolean pickingElement = false;
    public int savedCursorX;
    public int formulaCursorY;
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
    /**
     * Saved cursor column for each line, indexed by lineIndex. Together with lineX this limits
     * the text to 200 lines.
     */
    public int[] lineCaretOffset = new int[200];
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
    public int screenRows;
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
    public int contentHeight;
    public static boolean errorShown = false;
    public double chiSquare;
    public boolean fileLoaded = false;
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
  /**
   * Highest term index; the curve builders loop over 0..degree inclusive, so degree 1 gives two
   * passes.
   */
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
    public int tableColumn;
    public int cellRight;
    public int cellBottom;
    public int visibleCols;
    public int firstVisibleCol;
    public int firstVisibleRow;
    public int[] columnWidths = new int[10];
    /*** Generic counters ***/
    public int rowIndex;
    public int rowStride;
    public boolean interpolating = false;
    public double slope;
    public double intercept;
    public int matrixRows;
    public int matrixCols;
    public double[] fitParams = new double[5];
    public double[] fitErrors = new double[5];
    public boolean fitDone = false;
    public int fitStep;
    public boolean plotReady = false;
    public boolean editMode;
    public boolean inMatrixMode = false;
    /**
     * For each line, the x where its first character is drawn. It drops below leftMargin when the
     * line is scrolled left by clipTop.
     */
  /**
   * Start x of each text line, indexed by textLine; a value below leftMargin scrolls the
   * line's head off the left edge.
   */
    public int[] lineX = new int[200];
    public boolean matrixSelected = false;
    public int topLineStart;
    public int lastY;
    public boolean inverseDone = false;
    public boolean transposeDone = false;
    public boolean determinantDone = false;
    public int precision = 4;
    public boolean drawingCurve = false;
    public int curveIndex;
    /**
     * 0xF0F000 in RGB, used to fill the line that holds the cursor.
     */
    public int textBackgroundColor = 15790080;
    public boolean colorChanged = false;
    public int selectedColor = 0;
    public int cellWidth;
    public int rowHeight;
    public int textOffsetX;
    public int textOffsetY;
    public int gridX;
    public int firstCell = 0;
    public int firstRow = 0;
    public int cellIndex2;

    public MathCanvas(TextInputMIDlet midlet) {
        cache = new Hashtable();
        this.midlet = midlet;

        // Full-screen mode is switched on before the canvas is shown, so getWidth and getHeight
        // cover the whole screen.
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);

        // The face, style and size come from AppConstants tables indexed by fontFace, fontStyle and
        // fontSize. drawScreen uses the same indices 0, 1 and 1.
        font = Font.getFont(AppData.fontFaces[fontFace],
                AppData.fontStyles[fontStyle],
                AppData.fontSizes[fontSize]);
        halfBaseSize = Settings.baseSize / 2;

        AppData.ready = true;

        // ---- Menu labels ----
        AppData.menuLabels[0][0] = "Open file";
        // The second index selects the menu: 0 is fitting, 1 is matrix operations, 2 is
        // interpolation and 3 is the nonlinear models.
        AppData.menuLabels[1][0] = "Straight line";
        AppData.menuLabels[2][0] = "MultiLinear fitting";
        AppData.menuLabels[3][0] = "Polynomial fitting";
        AppData.menuLabels[4][0] = "NonLinear fitting";
        AppData.menuLabels[5][0] = "Proceed";
        AppData.menuLabels[6][0] = "Back to menu";
        // ---- Matrix operations menu ----
        AppData.menuLabels[0][1] = "Input Matrix A";
        AppData.menuLabels[1][1] = "Input Vect/Matr,B";
        AppData.menuLabels[2][1] = "Addition,A+B";
        AppData.menuLabels[3][1] = "Substraction,A-B";
        AppData.menuLabels[4][1] = "Multiplication,A*B";
        AppData.menuLabels[5][1] = "Inverse of A";
        AppData.menuLabels[6][1] = "Transpose of A";
        AppData.menuLabels[7][1] = "Determinant of A";
        AppData.menuLabels[8][1] = "(Inverse of A)*B";
        AppData.menuLabels[9][1] = "Back to menu";
        AppData.menuLabels[0][2] = "Open file";
        AppData.menuLabels[1][2] = "Interpolate at";
        AppData.menuLabels[2][2] = "Back to menu";
        AppData.menuLabels[0][3] = "Gaussian";
        AppData.menuLabels[1][3] = "Logistic";
        AppData.menuLabels[2][3] = "Lorentzian";
        AppData.menuLabels[3][3] = "Back to menu";
        AppData.menuLabels[3][3] = "Back to menu";
        AppData.menuLabels[4][3] = "Back to menu";
        AppData.menuLabels[5][3] = "Back to menu";

        // ---- Periodic refresh every 500 ms ----
        timer = new Timer();
        // The first refresh comes after 500 ms and repeats every 500 ms on the Timer's own thread,
        // not the UI thread.
        timer.scheduleAtFixedRate(new BlinkTask(this), 500L, 500L);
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
            matrixMode = true;
        }
        if (results) {
            interpolationMode = true;
        }
        if (back) {
            tableMode = true;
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
        if (matrixMode) {
            inMatrixMode = true;
            // ---- Clear the cell labels ----
            for (int i = 0; i < 498; ++i) {
                AppData.cellTexts[i] = "";
                AppData.cellTexts[i] = new StringBuffer().append(AppData.cellTexts[i]).append('\t').toString();
                AppData.cellTexts[i] = new StringBuffer().append(AppData.cellTexts[i]).append('\f').toString();
            }
            drawMatrixScreen(g);
            // This runs after drawMatrixScreen on purpose. That call sets rowStride to 20, so A, B
            // and the result are cleared over the full 20 by 20 grid and not the smaller fitting
            // layout.
            clearAllResults();

            return;

        }

        // ---- Interpolation ----
        if (interpolationMode) {
            interpolationMode = true;
            screenTitle = "Interpolation";
            beginView(g);
            return;
        }

        if (tableMode) {
            inMatrixMode = true;
            // Page 3's Molecular Weight flag, which the keys read as editable and the bars as
            // overlay.
            Layout.editable = ScreenState.overlay = Layout.debugMode;
            // In debug mode the cursor position is saved into savedCursorX and formulaCursorY here and
            // put back at the end of paintMain.
            if (Layout.debugMode) {
                pickingElement = false;
                prepareMatrixView(g);
                inMatrixMode = false;
                savedCursorX = cursorX;
                formulaCursorY = cursorY;

            }
            rowIndex = 0;
            tableColumn = 0;
            cellCol = 0;
            cellRow = 1;

            lineHeight = font.getHeight();
            drawButtons(g);
            layoutTable(g);
            drawTableCursor(g);
            outlineCursorCell(g);

        }

        if (Layout.debugMode) {
            cursorX = savedCursorX;
            cursorY = formulaCursorY;
        }

    }

    private void outlineCursorCell(Graphics g) {

        // This index has no +1 offset, unlike the cell loops, and it indexes AppData.cellColors
        // directly.
        cellIndex2 = rowIndex * rowStride + tableColumn;
        drawX = cellCol * cellWidth + leftMargin2;
        if (Layout.debugMode) {
            // outline the cursor cell in the cell's color
            g.setColor(AppData.cellColors[cellIndex2]);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
        }

    }

    /**
     * Resets the formula header and the per-line cursor caches.
     */
    private void prepareMatrixView(Graphics g) {

        textBackgroundColor = 15790080;
        headerText = "Formula: ";
        leftMargin = 0;
        clipTop = 0;

        drawInputHeader(g);
        resetInput();

        // The left margin is 0 while the header is drawn. After resetInput it becomes the cursor's
        // x, and every line cache starts from that value.
        leftMargin = cursorX;

        for (int i = 0; i < 199; i++) {

            lineX[i] = leftMargin;
            lineCaretOffset[i] = 0;
        }
        lineIndex = 0;
        drawingCurve = true;

    }

    // -----------------------------------------------------------------------
    // Resets the view state and clears the cell labels before drawing.
    // -----------------------------------------------------------------------
    private void beginView(Graphics g) {
        topLineStart = 1;
        textBackgroundColor = 0xFFFFFF;
        calcMode = true;
        layoutReady = false;
        // ---- Columns per row depend on the mode ----
        rowStride = statisticsMode ? 2 : 5;
        columnCount = rowStride;
        resultReady = false;
        nonlinearMode = false;
        degree = 1;
        for (int i = 0; i < 498; ++i) {
            // Clear the cell labels
            AppData.cellTexts[i] = "";
            AppData.cellTexts[i] = new StringBuffer().append(AppData.cellTexts[i]).append('\t').toString();
            AppData.cellTexts[i] = new StringBuffer().append(AppData.cellTexts[i]).append('\f').toString();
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
                // so bottomLimit is 16*18 = 288 and contentHeight is 320-32 = 288.
                screenRows = getHeight() / font.getHeight();
                bottomLimit = font.getHeight() * (screenRows - 2);
                contentHeight = getHeight() - 2 * font.getHeight();

                drawGridTitle(g);
                drawGridSoftKeys(g);
                cellIndex2 = 0;
                firstRow = 0;
                firstCell = firstRow;
                initScreen(g);

                layoutReady = true;

            }

            outlineSelectedCell(g);

            // Statistics shows no row and column label, so it stops after the outline.
            if (statisticsMode) {
                return;
            }

            drawCellPosition(g);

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
                if (Double.isNaN(val = readCellValue(j, i))) {
                    continue;
                }
                matrix[j][i] = val;
            }
        }
        // Every weight is 1.0, so dividing by its square leaves each product unchanged and the fit
        // is unweighted.
        for (int i = 0; i < 99; i++) {
            AppData.fitWeights[i] = 1.0;
        }
        solveNormalEquations(matrix);

    }

    private void solveNormalEquations(double b[][]) {
        double[][] a;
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
        AppData.fitCoefficients = new double[termCount];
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
                sum += zval * xval / (AppData.fitWeights[j] * AppData.fitWeights[j]);
            }
            newb[i] = sum;
        }

        for (int i = 0; i < termCount; ++i) {

            for (int j = 0; j < termCount; ++j) {
                double sum = 0.0;
                int beyond = 0;

                for (int k = 0; k < 99; ++k) {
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
                    sum += xval * temp / (AppData.fitWeights[j] * AppData.fitWeights[j]);
                }
                // The sum uses b[i][k]*b[j][k], which gives the same value with i and j swapped,
                // so storing it at a[j][i] gives the same matrix as a[i][j].
                a[j][i] = sum;
            }
        }

        LinearSolver solver = new LinearSolver(a);
        // The solution has termCount entries, and index 0 is the constant term because row 0 of
        // the design matrix is the ones row.
        AppData.fitCoefficients = solver.solve(newb);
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
                AppData.matrixResult[cellIndex2] = Double.NaN;
            }
        }

    }

    private void clearAllResults() {
        int i, j;

        for (i = 0; i < 20; ++i) {
            for (j = 0; j < rowStride; ++j) {
                cellIndex2 = i * rowStride + j + 1;
                AppData.matrixResult[cellIndex2] = Double.NaN;
                AppData.cellValues[cellIndex2] = Double.NaN;
                AppData.matrixB[cellIndex2] = Double.NaN;
            }
        }
    }

    private void drawMatrixScreen(Graphics g) {

        rowStride = 20;
        columnCount = rowStride;

        tableColumn = 0;
        // The layout fields are reset before initScreen so it starts from the first cell.
        rowIndex = 0;
        cellCol = 0;
        cellRow = 1;
        matrixMode = true;
        calcMode = true;
        cellIndex2 = 0;
        firstRow = 0;
        firstCell = firstRow;
        initScreen(g);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        screenRows = getHeight() / font.getHeight();
        bottomLimit = font.getHeight() * (screenRows - 2);
        contentHeight = getHeight() - 2 * font.getHeight();

        screenTitle = "Matrix operations";
        drawGridTitle(g);
        drawGridSoftKeys(g);
    }

    private void formatResults() {
        // Write A into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.cellTexts[cellIndex] = "";
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\t').toString();

                if (!Double.isNaN(AppData.cellValues[cellIndex])) {
                    // Each label is built as a tab, then the value text, then a form feed. An
                    // empty cell becomes just the tab and the form feed, the same form the
                    // clearing loops write.
                    AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append(Double.toString(AppData.cellValues[cellIndex])).toString();

                    // Copy the value into matrix A
                    if (dimA < rowCount && dimB < colCount) {
                        matrix[dimA][dimB] = AppConstants.cellValues[cellIndex];
                    }

                }
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\f').toString();
            }
        }

        return;
    }

    private void prepareMatrixB() {
        // Write B into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.cellTexts[cellIndex] = "";
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\t').toString();
                if (!Double.isNaN(AppData.matrixB[cellIndex])) {
                    AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append(Double.toString(AppData.matrixB[cellIndex])).toString();

                }
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\f').toString();

            }
        }
        return;
    }

    private void multiplyMatrices() {
        // matrixResult = cellValues * matrixB

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                int offset = dimA * rowStride + dimB + 1;
                AppData.matrixResult[offset] = 0;

                boolean hasDefined = false;
                // dimC runs over rowStride values, so both operands are treated as square
                // rowStride by rowStride matrices.
                for (int dimC = 0; dimC < rowStride; ++dimC) {
                    int offsetA = dimA * rowStride + dimC + 1;
                    int offsetB = dimC * rowStride + dimB + 1;

                    // A NaN cell counts as absent, not as zero. Only pairs where both entries are
                    // defined add to the sum.
                    if (!Double.isNaN(AppData.cellValues[offsetA]) && !Double.isNaN(AppData.matrixB[offsetB])) {
                        hasDefined = true;
                        AppData.matrixResult[offset] = AppData.matrixResult[offset] + AppData.cellValues[offsetA] * AppData.matrixB[offsetB];
                    }
                }

                // The product cell is NaN only when no pair along the row and column was defined.
                // Otherwise it keeps the partial sum.
                if (!hasDefined) {
                    AppData.matrixResult[offset] = Double.NaN;
                }
            }
        }
        return;
    }

    private void addMatrices() {
        // matrixResult = cellValues + matrixB

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                boolean hasDefined = false;
                cellIndex = (dimA * rowStride + dimB) + 1;
                // Element-wise: the result cell is defined only when both A and B are defined at
                // that cell.
                if (!Double.isNaN(AppData.cellValues[cellIndex]) && !Double.isNaN(AppData.matrixB[cellIndex])) {
                    hasDefined = true;
                    AppData.matrixResult[cellIndex] = AppData.cellValues[cellIndex] + AppData.matrixB[cellIndex];
                }
                if (!hasDefined) {
                    AppData.matrixResult[cellIndex] = Double.NaN;
                }
            }
        }
        return;
    }

    private void subtractMatrices() {
        // matrixResult = cellValues - matrixB

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                boolean hasDefined = false;
                cellIndex = (dimA * rowStride + dimB) + 1;
                if (!Double.isNaN(AppData.cellValues[cellIndex]) && !Double.isNaN(AppData.matrixB[cellIndex])) {
                    hasDefined = true;
                    AppData.matrixResult[cellIndex] = AppData.cellValues[cellIndex] - AppData.matrixB[cellIndex];
                }
                if (!hasDefined) {
                    AppData.matrixResult[cellIndex] = Double.NaN;
                }
            }
        }
        return;
    }

    private void storeResult() {
        // Write matrixResult into the displayed list

        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.cellTexts[cellIndex] = "";
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\t').toString();
                if (!Double.isNaN(AppData.matrixResult[cellIndex])) {
                    AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append(Double.toString(AppData.matrixResult[cellIndex])).toString();
                }
                AppData.cellTexts[cellIndex] = new StringBuffer().append(AppData.cellTexts[cellIndex]).append('\f').toString();

            }
        }
        return;
    }

    /*--- backupMatrix() --------------

     cellValues --> backupValues ----*/
    private void backupMatrix() {
        // Pairs with restoreMatrix. Both walk the same 20*rowStride cells, so rowStride must match
        // between the save and the restore.
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.backupValues[cellIndex] = AppConstants.cellValues[cellIndex];
            }
        }
        return;
    }

    /*--- saveText() ------------------

     cellTexts --> backupTexts ----*/
    private void saveText() {

        // Pairs with restoreText and covers the same cells, so rowStride must be unchanged between
        // the two calls.
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.backupTexts[cellIndex] = AppData.cellTexts[cellIndex];
            }
        }
        return;
    }

    /*---restoreText() ---------------------

     backupTexts --> cellTexts ---*/
    private void restoreText() {
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.cellTexts[cellIndex] = AppData.backupTexts[cellIndex];
            }
        }
        return;
    }

    /*--- restoreMatrix() -------------------

     backupValues --> cellValues ----*/
    private void restoreMatrix() {
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppConstants.cellValues[cellIndex] = AppConstants.backupValues[cellIndex];
            }
        }
        return;
    }

    /**
     * Copies the last result into A, so a following operation works on that result.
     */
    private void copyResultToA() {
        // cellValues = matrixResult
        for (int dimA = 0; dimA < 20; ++dimA) {
            for (int dimB = 0; dimB < rowStride; ++dimB) {
                cellIndex = (dimA * rowStride + dimB) + 1;
                AppData.cellValues[cellIndex] = AppData.matrixResult[cellIndex];
            }
        }
        return;
    }

    private void drawScreen(Graphics g) {

        fontWasReset = true;
        // The view is painted with the current font before the font is reset. Only the grid that
        // follows uses face 0, style 1 and size 1.
        paintView(g);

        fontFace = 0;
        fontStyle = 1;
        fontSize = 1;
        font = Font.getFont(AppData.fontFaces[fontFace],
                AppData.fontStyles[fontStyle],
                AppData.fontSizes[fontSize]);
        g.setFont(font);

        drawGrid(g);
        drawScreenTitle(g);

    }

    // -----------------------------------------------------------------------
    // Redraws the table grid, the cell contents and the cursor
    // -----------------------------------------------------------------------
    private void drawGrid(Graphics g) {
        int visibleRows;
        joinGrid();

        visibleRows = (getHeight() - clipTop - font.getHeight());

        // Redraw background only in the table area
        g.setClip(0, clipTop, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, clipTop, getWidth(), visibleRows);
        g.setColor(0xD3DCFF);

        for (int i = 0; i <= gridCols; ++i) {
            // Vertical column separators
            g.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + gridRows * rowHeight);

        }

        for (int i = 0; i < gridRows + 1; ++i) {
            // Horizontal row separators
            g.drawLine(gridX, gridTop + rowHeight * i, gridX + 2 * cellWidth, gridTop + i * rowHeight);
        }

        // Draw the cells shifted by the column offset, then restore it
        int savedColumn = tableColumn;
        if (cellCol != 0) {
            tableColumn -= cellCol;
        }
        drawGridCells(g);
        tableColumn = savedColumn;

        g.setClip(0, clipTop, getWidth(), getHeight()); // reset
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;
        // Outline the current cell
        if (!AppData.ready) {

            g.setColor(0);
            g.drawRect(cellLeft, cursorY, (cellRight - cellLeft), font.getHeight());

        }
        showCellValue(g);
        drawGridSoftKeys(g);
        outlineSelectedCell(g);
        drawCellPosition(g);
    }

    private void drawGridTitle(Graphics g) {
        int line_height;

        // ---- White fill of the content area ----
        g.setGrayScale(0xff);
        // This fill uses the clipTop from before the title bar is measured, because clipTop is
        // updated only at the end of this method.
        g.fillRect(0, clipTop, getWidth(), contentHeight);

        // ---- Title bar: dark gray background ----
        g.setColor(0x525252);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The title bar is the small bold font height plus 2 px, e.g. 14 → 16. The grid and the
        // clip region then start just below it.
        line_height = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, getWidth(), line_height);

        // ---- Title text (white, centered) ----
        g.setColor(0xFFFFFF);
        g.drawString(screenTitle, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);

        clipTop = line_height;
        gridTop = clipTop;
        headerHeight = clipTop;

        // One font row at the bottom is kept out of the grid.
        gridBottom = getHeight() - font.getHeight();

        return;
    }

    public Timer cursorTimer;

    private boolean cursorVisible = false;
    public int mode;
    public int keyState;

    public int itemIndex;
    public int itemCount;

    public int pressCount;

    public int drawY;
    public int messageOffset;

  /**
   * Text of the x value being put into a formula, ended by '\r' rather than '\n'.
   */
    public char[] charBuffer = new char[50];
    public int textStart;
    public int textEnd;
    public int lineStart;
    public int lineEnd;
    public int lineLength;
    public int caretColumn;

    public int scrollLine = 0;

    public int cellPadding;
    public boolean waitingInput = false;
    public String cellText;

    public int rowCount;
    public int colCount;

    public int headerHeight;
    /**
     * Holds one value per series whose x range contains currentX; drawValueList adds at most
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
    public int defaultLeftMargin;
    public int defaultHeaderHeight;

    public int rowNumber = 1;
    public int selectedColumn = 0;
    public int visibleColumns = 2;

    public int messageY;

    public int column;

    public int[] pointCounts = new int[10];
    public int row;

    public boolean divideMode = false;

    public double yValue;
    public int dataRow;
    public int dataColumn;
    public double[][] matrix = new double[50][50];

    /**
     * Pixels between text lines; one line step is font.getHeight() + lineGap.
     */
    public int lineGap = 4;

    public int lineCount;
    public int highlightColor = 0xF0F000;
    public boolean fitReady = false;

    public int cellHeight;
    public int clipWidth;
    public int gridHeight;

    private void drawStatusBar(Graphics graphics) {
        fontFace = 0;
        fontStyle = 1;
        fontSize = 1;
        font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle],
                AppConstants.fontSizes[fontSize]);
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, getHeight() - font.getHeight(), getWidth(),
                font.getHeight());
    }

    private void drawGridSoftKeys(Graphics graphics) {
        drawStatusBar(graphics);
        try {
            // Left soft key shows Done while editing, Menu otherwise
            graphics.drawImage(showDone ? TextInputMIDlet.Done : TextInputMIDlet.Menu, 0,
                    getHeight()
                    - (showDone ? TextInputMIDlet.Done : TextInputMIDlet.Menu).getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(TextInputMIDlet.Clear,
                    getWidth() - TextInputMIDlet.Clear.getWidth(),
                    getHeight() - TextInputMIDlet.Clear.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
        softKeyHeight = font.getHeight();
    }

    private void initScreen(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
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
        cellWidth = (getWidth() - gridLeft) / visibleColumns;
        // Resets per-cell edit state for whole rows below slot 500. With rowStride 20 that is 24
        // rows (slots 1 to 480); with rowStride 5 it is 99 rows (slots 1 to 495). Slot 0 is never
        // touched.
        for (int i = 0; i < 499 / rowStride; i++) {
            for (int j = 0; j < rowStride; j++) {
                int index = i * rowStride + j + 1;
                AppConstants.cellTextX[index] = 2;
                AppConstants.cellCaretX[index] = 2;
                AppConstants.cellCaretIndex[index] = 0;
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
                labelX = (getWidth() - font.stringWidth("Input Data")) / 2;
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
        visibleRows = (getHeight() - headerHeight - 2 * font.getHeight()) / font.getHeight();
        drawX = getHeight() - softKeyHeight;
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
        cursorX = AppConstants.cellCaretX[cellIndex];
        cellLeft = selectedColumn * cellWidth + gridLeft;
        cellRight = cellLeft + cellWidth;
        graphics.setColor(0);
        graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
        AppConstants.textEditing = false;
        clearBelowGrid(graphics);
    }

    private void clearBelowGrid(Graphics graphics) {
        graphics.setColor(0xF0F000);
        graphics.fillRect(0, messageTop + 1, getWidth(), messageBottom - messageTop - 1);
    }

    /**
     * Each call flips AppConstants.textEditing, so successive calls alternate between drawing the edit
     * text with a dark frame and drawing a light frame that moves cursorX to the cell's stored
     * caret.
     */
    private void startCellEdit(Graphics graphics) {
        joinGrid();
        cellLeft = selectedColumn * cellWidth + gridLeft;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * rowStride + column + 1;
        if (AppConstants.textEditing) {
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
            AppConstants.textEditing = false;
        } else {
            graphics.setColor(0xD3DCFF);
            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
            cursorX = AppConstants.cellCaretX[cellIndex] + cellLeft;
            AppConstants.textEditing = true;
        }
    }

    private void computeGeometry(Graphics graphics) {
        // The drawing font is the small plain system font, but cellHeight still
        // comes from the font field, so the two heights can differ.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The width depends on the clip set by the caller; initScreen sets the full screen
        // clip first.
        clipWidth = graphics.getClipWidth();
        gridHeight = gridBottom - gridTop;
        cellHeight = font.getHeight();
        cellWidth = (clipWidth - gridLeft) / visibleColumns;
        cellIndex = firstCell;
    }

    private void drawGridLines(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
                AppConstants.matrixResult[cellIndex] = Double.NaN;
                if (i < rowCount && j < colCount) {
                    AppConstants.matrixResult[cellIndex] = matrix[i][j];
                }
            }
        }
    }

    private void processMatrix(Graphics graphics) {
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
        // Divide mode returns before storeResult and drawScreen, and it leaves inverseMode
        // and transposeMode as they are.
        if (divideMode) {
            screenTitle = "Result of B/A";
            copyResultToA();
            return;
        }
        storeResult();
        drawScreen(graphics);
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
        // After a B/A solve this keeps the title set by processMatrix and clears divideMode,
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
        storeResult();
        drawScreen(graphics);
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
            for (int ci = 1; AppConstants.cellTexts[cellIndex].charAt(ci) != '\f'; ci++) {
                cellText += AppConstants.cellTexts[cellIndex].charAt(ci);
            }
            if (cellText.equals("")) {
                continue;
            }
            xValue = Double.parseDouble(cellText);
            // Columns 1 to 4 hold the y values of up to four series
            for (dataColumn = 1; dataColumn < 5; dataColumn++) {
                cellIndex = dataRow * rowStride + dataColumn + 1;
                cellText = "";
                for (int ci = 1; AppConstants.cellTexts[cellIndex].charAt(ci) != '\f'; ci++) {
                    cellText += AppConstants.cellTexts[cellIndex].charAt(ci);
                }
                if (cellText.equals("")) {
                    continue;
                }
                yValue = Double.parseDouble(cellText);
                // Points are stored per series at matrixData[n][1][series] for x and
                // matrixData[n][0][series] for y, and pointCounts[series] is the next free n.
                AppConstants.matrixData[pointCounts[dataColumn]][1][dataColumn] = xValue;
                AppConstants.matrixData[pointCounts[dataColumn]][0][dataColumn] = yValue;
                pointCounts[dataColumn]++;
                if (!dataOnly) {
                    // xMin to xMax maps onto pixels 1 to width, and yMin to yMax onto height - 19
                    // up to 19. With width 176, x range 0 to 10 and x = 5, this gives 1 + 5 * 175
                    // / 10 = 88.
                    int pointX = (int) (1.0 + (xValue - xMin) * (getWidth() - 1) / (xMax - xMin));
                    int pointY = (int) (getHeight() - 19
                            - (yValue - yMin) * (getHeight() - 38) / (yMax - yMin));
                    graphics.setColor(AppConstants.colorPalette[dataColumn]);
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

    private void drawValueList(Graphics graphics) {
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
                    xValues[0] = AppConstants.matrixData[0][1][dataColumn];
                    yValues[0] = AppConstants.matrixData[0][0][dataColumn];
                    min = xValues[0];
                    max = xValues[0];
                }
                xValues[i] = AppConstants.matrixData[i][1][dataColumn];
                yValues[i] = AppConstants.matrixData[i][0][dataColumn];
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
                interpolatedValues[interpolatedCount] = new Interpolator(xValues, yValues).evaluate(currentX);
                interpolatedCount++;
            }
        }
    }

    private void updateStatus(Graphics graphics) {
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
                getHeight() - font.getHeight(),
                getWidth() - TextInputMIDlet.Menu.getWidth() - 2
                - TextInputMIDlet.Clear.getWidth(), font.getHeight());
        // Centres the label between the Menu and Clear images. With width 176, both images 40 wide
        // and text 60 wide: 40 + (176 - 40 - 40 - 60) / 2 = 58.
        drawX = TextInputMIDlet.Menu.getWidth()
            + (getWidth()
            - TextInputMIDlet.Menu.getWidth()
            - TextInputMIDlet.Clear.getWidth()
            - font.stringWidth(cellText)) / 2;
        graphics.setColor(0x0000FF);
        graphics.drawString(cellText, drawX, getHeight() - font.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawScreenTitle(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(),
            getHeight());
        // The mode label takes priority in this order: non-linear, then multi-linear, then
        // polynomial order. It is blank in data-only mode.
        cellText = nonlinearMode ? "NonLin:" + Integer.toString(nonLinearOrder) :
            multiLinearMode ? "MultiLin:" + Integer.toString(rowStride) :
           (dataOnly ? "" : "PolyOrd:" + Integer.toString(degree));
        if (matrixMode || statisticsMode) {
            cellText = "";
        }
        // Widths are measured with the font field, but the text is drawn in the bold system font
        // set below, so the centring is approximate.
        drawX = (getWidth()
            - font.stringWidth(cellText)
            - font.stringWidth(screenTitle)) / 2;
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.fillRect(0, 0, getWidth(), graphics.getFont().getHeight() + 2);
        graphics.setColor(0xFFFFFF);
        // Clamped so that a title wider than the screen starts at the left edge instead of off
        // screen.
        graphics.drawString(screenTitle, drawX < 0 ? 0 : drawX, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(cellText, getWidth() - font.stringWidth(cellText), 0,
            Graphics.TOP | Graphics.LEFT);
    }

    private void drawFunctionList(Graphics graphics) {
        // Count the lines of the text; '\r' separates lines, '\f' ends the text
        lineCount = 1;
        for (int i = 1; AppConstants.charBufA[i] != '\f'; i++) {
            if (AppConstants.charBufA[i] == '\r') {
                lineCount++;
            }
        }
        highlightColor = 0xF0F000;
        // Drawing stops two font heights above the bottom, leaving the message line and the
        // soft-key bar clear. The line pitch is font height plus lineGap, e.g. 16 + 4 = 20.
        bottomLimit = getHeight() - 2 * font.getHeight();
        int line = 0;
        drawY = headerHeight;
        AppConstants.caretIndex = 1;
        if (!hideLineNumbers) {
            graphics.setColor(0);
            graphics.drawString(Integer.toString(1) + ". ", 0,
                    headerHeight + line * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        // The first line is highlighted
        graphics.setColor(highlightColor);
        graphics.fillRect(leftMargin, headerHeight + line * (font.getHeight() + lineGap),
                getWidth(), font.getHeight());
        graphics.setColor(0);
        drawX = leftMargin;
        // Like the counting loop above, this assumes the text array holds a '\f'. Without one the
        // index runs past the array and throws ArrayIndexOutOfBoundsException.
        while (AppConstants.charBufA[AppConstants.caretIndex] != '\r'
                && AppConstants.charBufA[AppConstants.caretIndex] != '\f') {
            graphics.drawChar(AppConstants.charBufA[AppConstants.caretIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            AppData.caretIndex++;
        }
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
            AppData.caretIndex++;
            line++;
            drawY = headerHeight + line * (font.getHeight() + lineGap);
            dataColumn++;
        }
        // Lines after the first get a white background, so only the first line stays highlighted.
        while (AppConstants.charBufA[AppConstants.caretIndex] != '\f' && drawY < bottomLimit) {
            if (!hideLineNumbers) {
                graphics.setColor(0);
                graphics.drawString(Integer.toString(line + 1) + ". ", 0,
                        headerHeight + line * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(leftMargin, headerHeight + line * (font.getHeight() + lineGap),
                    getWidth(), font.getHeight());
            graphics.setColor(0);
            drawX = leftMargin;
            while (AppConstants.charBufA[AppConstants.caretIndex] != '\r'
                    && AppConstants.charBufA[AppConstants.caretIndex] != '\f') {
                graphics.drawChar(AppConstants.charBufA[AppConstants.caretIndex], drawX, drawY,
                        Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
                AppData.caretIndex++;
            }
            if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
                AppData.caretIndex++;
            }
            line++;
            drawY = headerHeight + line * (font.getHeight() + lineGap);
            dataColumn++;
        }
        cursorX = leftMargin;
        cursorY = headerHeight;
        AppConstants.caretIndex = 0;
        cellPadding = leftMargin;
        AppConstants.caretIndex = 0;
        fitReady = true;
        // Only the first 199 of the 200 entries are reset.
        for (int i = 0; i < 199; i++) {
            lineX[i] = leftMargin;
            lineCaretOffset[i] = 0;
        }
        lineIndex = 0;
    }

    private void selectFunction(Graphics graphics) {
        nonlinearMode = true;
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
        // Restores the header height, which initScreen increases on each call.
        headerHeight = defaultHeaderHeight;
        cursorY = headerHeight;
        AppConstants.textEditing = false;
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
        for (int ci = 1; AppConstants.cellTexts[cellIndex].charAt(ci) != '\f'; ci++) {
            cellText += AppConstants.cellTexts[cellIndex].charAt(ci);
        }
        xValue = cellText.equals("") ? Double.NaN : Double.parseDouble(cellText);
        return xValue;
    }

    public boolean busy = false;
    public boolean active = false;

    public int savedCursorY;
    public boolean statisticsShown = false;

    public boolean firstRun = true;

    public int areaWidth;
    public int areaHeight;

    public int scrollOffset;
    public int pageSize;
    public int margin;
    public int rowOffset;
    public int cellX;
    public int colOffset;

    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int menuId;
    public int stepX;

    public int stepY;


    public int textLength;
    public int[] menuItemCounts = new int[10];

    public boolean scrolled = false;
    /*** input keystroke variables ***/
    public int keyCode;
    public int[] inputChars = new int[200];

    public boolean menuOpen = false;
    public String textBuffer;
    public int gridOriginY;

    public int fontFaceIndex = 0;
    public int fontStyleIndex = 1;
    public int fontSizeIndex = 1;

    public int textX = 2;

    public boolean editPending = false;
    public boolean resultShown = false;
    public int inputIndex;
    public String resultText;
    public boolean notEnoughPointsShown = false;

    public int labelWidth;
    public boolean calculating = false;
    public static boolean tooFewPoints = false;
    public boolean tableMode = false;
    public boolean hadError = false;
    public boolean interpolationMode = false;

    public int maxRowIndex = 18;
    public boolean showingResult = false;

    public boolean matrixEntryActive = false;
    public boolean editActive = false;
    public int smallLineHeight;

    public boolean paramCountInput = false;
    public int markerX;
    public boolean generalFit = false;
    public int markerY;
    public int boxWidth;
    public int boxHeight;
    public int resultX;
    public int cellOriginX;
    public String inputLabel;
    public int resultY;
    public int resultWidth;
    public boolean fitResultShown = false;
    public boolean functionListShown = false;
    public boolean nonlinearMode = false;
    public int paramCount = 1;
    public int resultHeight;
    public int savedTextX;
    public int savedTextY;
    public int savedX;
    public int savedY;

    public boolean equationShown = false;
    public int viewRow = 1;
    public int viewCol = 0;
    public int viewCols = 2;
    public int viewRows = 10;

    public int scrollRow;

    public int columnCount;
    public int plotLeft;
    public int plotTop;
    public int plotWidth;

    public int[] charXPositions = new int[200];
    public int plotHeight;
    public int lineSpacing = 4;
    public boolean valueInputActive = false;
    public int plotStep;

    public boolean messageShown = false;
    public int selectedFont = 0;

    public int gridOriginX;

    /**
     * Dispatches keyCode. Positive codes are characters: digits, '#' and '*'. Negative codes are
     * the soft and navigation keys from -1 to -8. Zero, other positive codes and negative codes
     * outside -8..-1 do nothing. Within each key, busy is checked first, then the mode flags, in a
     * fixed priority.
     */
    private void handleKey(Graphics graphics) {
        joinGrid();
        if (tableMode) {
            joinTable();
        }
        if (keyCode > 0) {
            char keyChar = (char) keyCode;
            // lastKey is updated only for positive codes.
            lastKey = keyCode;
            if (keyChar >= '0' && keyChar <= '9') {
                handleDigitKey(graphics);
                if (tableMode && !this.pickingElement) {
                    cursorX = cursorPixelX;
                }
                return;
            }
            // '#' and '*'
            if (keyCode == KEY_POUND || keyCode == KEY_STAR) {
                runAction(graphics, keyChar);
                return;
            }
        }
        if (keyCode < 0) {
            switch (keyCode) {
                // The clear key does nothing while busy, while an interpolation result is shown,
                // or while input is locked.
                case -8:
                    // clear key
                    if (busy) {
                        return;
                    }
                    if (interpolationMode && resultShown) {
                        return;
                    }
                    if (inputActive) {
                        return;
                    }
                    // In an editable table, a character is deleted only when pickingElement is not set.
                    if (Layout.editable) {
                        if (!this.pickingElement) {
                            deleteCharacter(graphics);
                            cursorX = cursorPixelX;
                        }
                        return;
                    }
                    // On the grid, clear deletes from the typed value, from the cell text being
                    // edited, or otherwise empties the whole cell, in that order. Nothing happens
                    // while an equation or a fit result is shown.
                    if (calcMode) {
                        if (!equationShown && !fitResultShown) {
                            if (valueInputActive) {
                                deleteCharacter(graphics);
                                return;
                            }
                            if (AppConstants.textEditing) {
                                deleteCellChar(graphics, row, column);
                                return;
                            }
                            clearCell(graphics, row, column);
                            return;
                        }
                        return;
                    }
                    break;
                case -7:
                    // right soft key
                    if (busy) {
                        busy = false;
                        if (!matrixMode) {
                            inputActive = false;
                            drawScreen(graphics);
                            return;
                        }
                        if (showingResult) {
                            inputActive = false;
                            drawScreen(graphics);
                            return;
                        }
                        inputActive = false;
                        drawMatrixScreen(graphics);
                    }
                    if (tableMode) {
                        if (Layout.editable) {
                            if (!this.pickingElement) {
                                deleteCharacter(graphics);
                                cursorX = cursorPixelX;
                            }
                            return;
                        }
                        // There is no return after returnToMainMenu, so the calculating check and
                        // the later mode checks still run for this key press.
                        returnToMainMenu();
                    }
                    if (calculating) {
                        drawTableScreen(graphics);
                        return;
                    }
                    if (matrixMode) {
                        // Leaving a matrix result or the matrix menu undoes the saveState taken
                        // when the menu opened. resultShown is cleared only after the redraw, so
                        // the redraw still sees it set.
                        if (resultShown || menuOpen) {
                            menuOpen = false;
                            inputActive = false;
                            restoreState();
                            if (!showingResult) {
                                drawMatrixScreen(graphics);
                            } else {
                                drawScreen(graphics);
                            }
                            resultShown = false;
                            return;
                        }
                        if (menuOpen) {
                            if (!showingResult) {
                                drawMatrixScreen(graphics);
                            } else {
                                drawScreen(graphics);
                            }
                            menuOpen = false;
                            return;
                        }
                        // In matrix mode with neither editing nor entry active, the right soft key
                        // has no effect.
                        if (!editActive && !matrixEntryActive) {
                            return;
                        }
                    }
                    if (calcMode) {
                        // Leaving the statistics output repaints the full screen white, because
                        // drawScreen is not relied on to cover it.
                        if (statisticsShown) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
                            statisticsShown = false;
                            screenTitle = "Statistics";
                            drawScreen(graphics);
                            return;
                        }
                        // Leaving an interpolation result restores the cursor state that was saved
                        // when the value prompt opened.
                        if (interpolationMode && resultShown) {
                            resultShown = false;
                            inputActive = false;
                            screenTitle = "Interpolation";
                            restoreState();
                            drawScreen(graphics);
                            return;
                        }
                        if (functionListShown) {
                            return;
                        }
                        if (equationShown) {
                            inputActive = false;
                            messageShown = false;
                            notEnoughPointsShown = false;
                            equationShown = false;
                            curveFitMode = false;
                            restoreState();
                            screenTitle = "Curve fitting";
                            drawScreen(graphics);
                            return;
                        }
                        if (menuOpen) {
                            if (interpolationMode) {
                                screenTitle = "Interpolation";
                            } else if (statisticsMode) {
                                screenTitle = "Statistics";
                            } else {
                                screenTitle = "Curve fitting";
                            }
                            menuOpen = false;
                            drawScreen(graphics);
                            return;
                        }
                        // Leaving a fit result also clears hadError, which lets the left soft key
                        // draw an equation again.
                        if (fitResultShown) {
                            hadError = false;
                            fitResultShown = false;
                            curveFitMode = false;
                            screenTitle = "Curve fitting";
                            drawScreen(graphics);
                            return;
                        }
                        // otherwise behave like the clear key
                        keyCode = -8;
                        handleKey(graphics);
                        return;
                    }
                    break;
                case -6:
                    // left soft key
                    if (busy) {
                        return;
                    }
                    if (tableMode) {
                        if (Layout.editable) {
                            returnToMainMenu();
                        }
                        return;
                    }
                    if (matrixMode && resultShown) {
                        return;
                    }
                    if (calcMode) {
                        if (interpolationMode && resultShown) {
                            return;
                        }
                        if (interpolationMode && valueInputActive) {
                            valueInputActive = false;
                            inputActive = false;
                            screenTitle = "Interpolation";
                            restoreState();
                            drawScreen(graphics);
                            return;
                        }
                        if (functionListShown) {
                            messageShown = false;
                            valueInputActive = false;
                            functionListShown = false;
                            restoreState();
                            screenTitle = "Curve fitting";
                            drawScreen(graphics);
                            return;
                        }
                        if (equationShown) {
                            return;
                        }
                        if (fitResultShown) {
                            // After a failed fit, the left soft key does not open the equation.
                            if (hadError) {
                                return;
                            }
                            // The cursor and text origin go into the saved* fields before
                            // drawEquation. After this, equationShown replaces fitResultShown, so
                            // the right soft key's equation branch handles the exit.
                            savedY = cursorY;
                            savedX = cursorX;
                            savedTextY = textY;
                            savedTextX = textX;
                            drawEquation(graphics);
                            fitResultShown = false;
                            equationShown = true;
                            return;
                        }
                        if (!fitResultShown && !valueInputActive) {
                            if (cursorVisible) {
                                drawCursor(graphics);
                            }
                            menuOpen = true;
                            if (matrixMode) {
                                // While a matrix is being entered, the left soft key finishes
                                // entry instead of opening the menu. menuOpen, set just above, is
                                // cleared again, and the cell texts become numbers before the
                                // matrix screen is drawn.
                                if (matrixEntryActive) {
                                    menuOpen = false;
                                    inputActive = true;
                                    matrixEntryActive = false;
                                    if (matrixInputMode) {
                                        // matrixInputMode is true only after "Input of matrix A"
                                        // was chosen, so A is parsed by parseData. Otherwise
                                        // every cell is converted inline.
                                        parseData();
                                    } else {
                                        // convert the '\f'-terminated cell texts into numbers
                                        for (int i = 0; i < 498; i++) {
                                            int j = 1;
                                            textBuffer = "";
                                            for (; AppConstants.cellTexts[i].charAt(j) != '\f'; j++) {
                                                textBuffer += AppConstants.cellTexts[i].charAt(j);
                                            }
                                            // A cell with no characters between the lead and the
                                            // '\f' is stored as NaN, which marks it as empty. Any
                                            // other text goes to Double.parseDouble, which throws
                                            // NumberFormatException on non-numeric text.
                                            AppConstants.matrixB[i] = textBuffer.equals("") ? Double.NaN : Double.parseDouble(textBuffer);
                                        }
                                    }
                                    showingResult = false;
                                    drawMatrixScreen(graphics);
                                    matrixInputMode = false;
                                    return;
                                }
                                // The cursor state is saved before the matrix menu is drawn. The
                                // right soft key brings it back with restoreState.
                                saveState();
                                // menuId indexes menuItemCounts, which has 10 entries, so menuId
                                // must stay below 10. Each mode sets its own menu id, the visible
                                // row count and the item count: matrix 1/6/10, interpolation
                                // 2/3/3, statistics 3/4/4, curve fitting 0/7/7.
                                this.menuId = 1;
                                visibleRows = 6;
                                this.menuItemCounts[this.menuId] = 10;
                            } else if (interpolationMode) {
                                this.menuId = 2;
                                visibleRows = 3;
                                this.menuItemCounts[this.menuId] = 3;
                            } else if (statisticsMode) {
                                this.menuId = 3;
                                visibleRows = 4;
                                this.menuItemCounts[this.menuId] = 4;
                            } else {
                                this.menuId = 0;
                                visibleRows = 7;
                                this.menuItemCounts[this.menuId] = 7;
                            }
                            drawMenu(graphics);
                            // The scroll arrows are anchored TOP|LEFT (20) at the horizontal
                            // centre, 7 and 14 pixels above the bottom edge. The down arrow is
                            // active and the up arrow inactive because a new menu starts at its
                            // first item.
                            graphics.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(TextInputMIDlet.up_inactive, getWidth() / 2, getHeight() - 14, Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        if (valueInputActive) {
                            valueInputActive = false;
                            paramCountInput = false;
                            restoreState();
                            screenTitle = "Curve fitting";
                            drawScreen(graphics);
                        }
                        return;
                    }
                    break;
                case -5:
                    // fire / select
                    if (busy) {
                        return;
                    }
                    if (tableMode) {
                        if (Layout.editable) {
                            if (!this.pickingElement) {
                                calculating = true;
                                tableMode = false;
                                inputActive = true;
                                // If checkTooFewPoints reports true, the calculation is abandoned
                                // and busy is cleared. tableMode is already false and calculating
                                // is already true at this point.
                                if (checkTooFewPoints(graphics)) {
                                    busy = false;
                                    return;
                                }
                                drawCalculationScreen(graphics);
                                // The molecular-weight drawing runs after the calculation screen,
                                // on the same Graphics.
                                MolecularWeightCanvas.drawMolecularWeight(graphics);
                                return;
                            }
                            // This branch runs when the value field was opened by the down key,
                            // which set pickingElement. Fire closes the field, redraws the cell frame in
                            // that cell's own colour to remove the black selection box, restores
                            // the cursor saved when the field opened, and commits the edit.
                            this.pickingElement = false;
                            savedY = cursorY;
                            // The table cell index is row-major with no offset. For example, row 2
                            // and column 1 with 5 columns give 11.
                            cellIndex = row * columnCount + column;
                            cellX = viewCol * cellWidth + cellOriginX;
                            graphics.setColor(AppConstants.cellColors[cellIndex]);
                            graphics.drawRect(cellX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                            textX = font.stringWidth(inputLabel);
                            textY = 0;
                            inputActive = false;
                            cursorX = savedCursorX;
                            cursorY = savedCursorY;
                            commitCellEdit(graphics);
                            return;
                        }
                        tableSelect(graphics);
                        return;
                    }
                    // In matrix mode, fire is ignored unless editing, entry or the menu is active.
                    if (matrixMode && !editActive && !matrixEntryActive && !menuOpen) {
                        return;
                    }
                    if (calcMode) {
                        if (interpolationMode && resultShown) {
                            return;
                        }
                        if (functionListShown) {
                            selectFunction(graphics);
                            return;
                        }
                        if (!fitResultShown && !equationShown) {
                            if (valueInputActive) {
                                if (interpolationMode) {
                                    drawResult(graphics);
                                    return;
                                }
                                // parseInput leaves valueInputActive set when the text is not
                                // accepted, and the field then stays open for correction.
                                if (paramCountInput) {
                                    parseInput();
                                    if (valueInputActive) {
                                        return;
                                    }
                                    // A parameter count of 1 or less is refused. The input field
                                    // stays active and no fit is computed.
                                    if (paramCount <= 1) {
                                        valueInputActive = true;
                                        return;
                                    }
                                    // computeFit runs before columnCount is set to paramCount and
                                    // before generalFit becomes true.
                                    computeFit();
                                    columnCount = paramCount;
                                    generalFit = true;
                                    paramCountInput = false;
                                } else {
                                    parseInput();
                                    if (valueInputActive) {
                                        return;
                                    }
                                    // For a polynomial order, columnCount is fixed at 5 and the
                                    // general and non-linear flags are cleared before computeFit
                                    // runs.
                                    columnCount = 5;
                                    generalFit = false;
                                    nonlinearMode = false;
                                    computeFit();
                                }
                                screenTitle = "Curve fitting";
                                drawScreen(graphics);
                                return;
                            }
                            if (menuOpen) {
                                if (interpolationMode) {
                                    switch (selectedItem) {
                                        case 0:
                                            menuOpen = false;
                                            // The data entry screen is created and shown first.
                                            // Its static flags are set afterwards, which selects
                                            // point input for a new data set rather than editing
                                            // an existing one or entering a matrix.
                                            new License(this, midlet);
                                            showDataEntry(graphics);
                                            License.showingText = false;
                                            License.needsInit = true;
                                            License.saveDialogOpen = false;
                                            return;
                                        case 1:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            menuOpen = false;
                                            inputIndex = 0;
                                            selectedItem = 0;
                                            menuOpen = false;
                                            saveState();
                                            AppConstants.textEditing = true;
                                            highlightColor = 15790080;
                                            inputLabel = "Value of x: ";
                                            textBuffer = "Interpolation";
                                            drawTitle(graphics);
                                            drawInputLabel(graphics);
                                            resetInput();
                                            textX = cursorX;
                                            // Only the first 199 of the 200 slots are reset. Every
                                            // position starts at the input field's left edge and
                                            // every character slot is 0.
                                            for (int i = 0; i < 199; i++) {
                                                charXPositions[i] = textX;
                                                inputChars[i] = 0;
                                            }
                                            inputLength = 0;
                                            drawInputField(graphics);
                                            valueInputActive = true;
                                            return;
                                        case 2:
                                            menuOpen = false;
                                            selectedItem = 0;
                                            returnToMainMenu();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                if (matrixMode) {
                                    // Items 7, 9 and 10 keep the current view position. Every
                                    // other matrix action returns the view to the first column and
                                    // row 1. viewRow is 1-based.
                                    if (selectedItem != 7 && selectedItem != 9 && selectedItem != 10) {
                                        viewCol = 0;
                                        viewRow = 1;
                                    }
                                    switch (selectedItem) {
                                        case 0:
                                            // The matrix grids use 20 columns per row in the
                                            // row-major cell index.
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            // The dimensions of A are zeroed before
                                            // formatResults, so entry of A starts with an empty
                                            // size.
                                            matrixRows = 0;
                                            matrixCols = 0;
                                            formatResults();
                                            layoutReady = false;
                                            matrixInputMode = true;
                                            matrixEntryActive = true;
                                            screenTitle = "Input of matrix A";
                                            inputActive = false;
                                            editActive = false;
                                            menuOpen = false;
                                            drawScreen(graphics);
                                            editActive = false;
                                            return;
                                        case 1:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            prepareMatrixB();
                                            layoutReady = false;
                                            matrixEntryActive = true;
                                            screenTitle = "Input of vector/matrix B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            drawScreen(graphics);
                                            editActive = false;
                                            return;
                                        case 2:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            clearResults();
                                            layoutReady = false;
                                            matrixInputMode = false;
                                            matrixEntryActive = false;
                                            screenTitle = "Result of A+B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            showingResult = true;
                                            inputActive = false;
                                            // The result is computed, then stored, and only then
                                            // drawn, so drawScreen shows the stored result.
                                            addMatrices();
                                            storeResult();
                                            drawScreen(graphics);
                                            menuOpen = false;
                                            return;
                                        case 3:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            layoutReady = false;
                                            matrixInputMode = false;
                                            matrixEntryActive = false;
                                            screenTitle = "Result of A-B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            clearResults();
                                            showingResult = true;
                                            inputActive = false;
                                            subtractMatrices();
                                            storeResult();
                                            drawScreen(graphics);
                                            menuOpen = false;
                                            return;
                                        case 4:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            // The product screen is handled entirely by
                                            // showProduct, which draws the result and updates its
                                            // own flags.
                                            showProduct(graphics);
                                            return;
                                        case 5:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            saveState();
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            // inverseMode tells processMatrix which operation to
                                            // perform. The transpose and solve items set their own
                                            // flag the same way.
                                            inverseMode = true;
                                            processMatrix(graphics);
                                            return;
                                        case 6:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            transposeMode = true;
                                            processMatrix(graphics);
                                            return;
                                        case 7:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            determinantMode = true;
                                            saveState();
                                            processMatrix(graphics);
                                            // For the solve item, evaluate runs right after
                                            // processMatrix, on the state that processMatrix left.
                                            drawResult(graphics);
                                            return;
                                        case 8:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            // The matrix is backed up before inversion so the
                                            // product can use the inverse. It is restored
                                            // afterwards, and both flags are cleared only after
                                            // the restore.
                                            divideMode = true;
                                            inverseMode = true;
                                            backupMatrix();
                                            processMatrix(graphics);
                                            showProduct(graphics);
                                            restoreMatrix();
                                            inverseMode = false;
                                            divideMode = false;
                                            return;
                                        case 9:
                                            menuOpen = false;
                                            selectedItem = 0;
                                            returnToMainMenu();
                                            return;
                                        case 10:
                                            menuOpen = false;
                                            selectedItem = 0;
                                            returnToMainMenu();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                if (statisticsMode) {
                                    menuOpen = false;
                                    // statisticsShown is set before the action runs. This lets the
                                    // right soft key later clear the screen and return to the
                                    // statistics title.
                                    statisticsShown = true;
                                    switch (selectedItem) {
                                        case 0:
                                            // The int arguments 1 to 3 pick the chart in runAction(Graphics, int),
                                            // not the char overload that handles the '#' and '*'
                                            // keys.
                                            runAction(graphics, 1);
                                            return;
                                        case 1:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            runAction(graphics, 2);
                                            return;
                                        case 2:
                                            if (checkTooFewPoints(graphics)) {
                                                return;
                                            }
                                            runAction(graphics, 3);
                                            return;
                                        case 3:
                                            menuOpen = false;
                                            selectedItem = 0;
                                            returnToMainMenu();
                                            return;
                                        case 4:
                                            menuOpen = false;
                                            selectedItem = 0;
                                            returnToMainMenu();
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                // curve fitting menu
                                switch (selectedItem) {
                                    case 0:
                                        menuOpen = false;
                                        new License(this, midlet);
                                        showDataEntry(graphics);
                                        License.showingText = false;
                                        License.needsInit = true;
                                        License.saveDialogOpen = false;
                                        return;
                                    case 1:
                                        columnCount = 5;
                                        generalFit = false;
                                        nonlinearMode = false;
                                        viewCol = 0;
                                        viewRow = 1;
                                        column = 0;
                                        row = 0;
                                        cursorX = cellOriginX;
                                        cursorY = textY;
                                        AppConstants.textEditing = false;
                                        menuOpen = false;
                                        // Choosing item 1 resets the grid to 5 columns and the
                                        // first cell, and it leaves text editing mode.
                                        paramCount = 1;
                                        screenTitle = "Curve fitting";
                                        drawScreen(graphics);
                                        return;
                                    case 2:
                                        if (checkTooFewPoints(graphics)) {
                                            return;
                                        }
                                        // paramCountInput makes the next accepted input set the
                                        // parameter count instead of the polynomial order.
                                        paramCountInput = true;
                                        functionListShown = false;
                                        nonlinearMode = false;
                                        selectedItem = 0;
                                        menuOpen = false;
                                        saveState();
                                        AppConstants.textEditing = true;
                                        highlightColor = 15790080;
                                        inputLabel = "Num. of param.: ";
                                        textBuffer = "Curve fitting";
                                        drawTitle(graphics);
                                        drawInputLabel(graphics);
                                        resetInput();
                                        drawInputField(graphics);
                                        valueInputActive = true;
                                        return;
                                    case 3:
                                        if (checkTooFewPoints(graphics)) {
                                            return;
                                        }
                                        selectedItem = 0;
                                        menuOpen = false;
                                        saveState();
                                        AppConstants.textEditing = true;
                                        highlightColor = 15790080;
                                        textBuffer = "Curve fitting";
                                        inputLabel = "Polynomial order: ";
                                        drawTitle(graphics);
                                        drawInputLabel(graphics);
                                        resetInput();
                                        drawInputField(graphics);
                                        valueInputActive = true;
                                        return;
                                    case 4:
                                        if (checkTooFewPoints(graphics)) {
                                            return;
                                        }
                                        // list of the non-linear model functions, '\r'-separated and '\f'-terminated
                                        textBuffer = "";
                                        textBuffer += '\t';
                                        textBuffer += "y=ax/(1+bx)";
                                        textBuffer += '\r';
                                        textBuffer += "y=a/x+b";
                                        textBuffer += '\r';
                                        textBuffer += "y=ax^b";
                                        textLength = textBuffer.length();
                                        textBuffer.getChars(0, textLength, AppConstants.charBufA, 0);
                                        // The terminator goes one past the copied text, so
                                        // textLength is the index of '\f', not the count including
                                        // it.
                                        AppConstants.charBufA[textLength] = '\f';
                                        // After its characters have been copied, textBuffer is
                                        // reused to hold the screen title.
                                        textBuffer = "Curve fitting";
                                        selectedItem = 0;
                                        menuOpen = false;
                                        saveState();
                                        functionListShown = true;
                                        AppConstants.textEditing = true;
                                        // List entries start after the width of "1. ", which
                                        // leaves room for the item numbers.
                                        textX = font.stringWidth("1. ");
                                        drawFunctionList(graphics);
                                        // The cursor is drawn one text line plus lineSpacing lower
                                        // than the list start.
                                        textY += font.getHeight() + lineSpacing;
                                        drawFunctionCursor(graphics);
                                        return;
                                    case 5:
                                        saveState();
                                        menuOpen = false;
                                        selectedItem = 0;
                                        // smallLineHeight comes from the system face, bold style,
                                        // small size font plus 2 pixels. The working font is then
                                        // reset to table indices 0/1/1.
                                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                                        smallLineHeight = graphics.getFont().getHeight() + 2;
                                        fontFaceIndex = 0;
                                        fontStyleIndex = 1;
                                        fontSizeIndex = 1;
                                        font = Font.getFont(AppConstants.fontFaces[fontFaceIndex], AppConstants.fontStyles[fontStyleIndex], AppConstants.fontSizes[fontSizeIndex]);
                                        graphics.setFont(font);
                                        if (generalFit) {
                                            // For a general fit, columnCount was set to paramCount
                                            // when the parameter count was accepted, so the degree
                                            // is one less. For example, 3 parameters give
                                            // polyDegree 2.
                                            polyDegree = columnCount - 1;
                                            checkPoints();
                                            // tooFewPoints is static and is set by checkPoints for
                                            // the degree just computed.
                                            if (tooFewPoints) {
                                                inputActive = true;
                                                textBuffer = "Points not enough";
                                                savedY = cursorY;
                                                savedX = cursorX;
                                                savedTextY = textY;
                                                savedTextX = textX;
                                                drawMessage(graphics);
                                                messageShown = true;
                                                // Setting equationShown together with
                                                // notEnoughPointsShown makes the up key do nothing
                                                // (see the up case) and the left soft key return
                                                // early. The right soft key clears all three flags.
                                                equationShown = true;
                                                notEnoughPointsShown = true;
                                                return;
                                            }
                                            // build the fitted equation as a0+a1*x1+a2*x2...
                                            AppConstants.charBufA[0] = '\t';
                                            AppConstants.caretIndex = 1;
                                            drawFitHeader(graphics);
                                            int i = 0;
                                            appendCoefficient(0);
                                            while (true) {
                                                i++;
                                                if (i >= columnCount) {
                                                    break;
                                                }
                                                // '+' is written for a zero or positive
                                                // coefficient. A negative one brings its own '-'
                                                // from appendCoefficient.
                                                if (!(AppConstants.fitCoefficients[i] < 0.0)) {
                                                    AppConstants.charBufA[AppConstants.caretIndex] = '+';
                                                    AppConstants.caretIndex++;
                                                }
                                                appendCoefficient(i);
                                                AppConstants.charBufA[AppConstants.caretIndex] = '*';
                                                AppConstants.caretIndex++;
                                                AppConstants.charBufA[AppConstants.caretIndex] = 'x';
                                                AppConstants.caretIndex++;
                                                AppConstants.charBufA[AppConstants.caretIndex] = AppConstants.digitChars[i];
                                                AppConstants.caretIndex++;
                                            }
                                            // This writes the terminator at caretIndex without
                                            // advancing it, so caretIndex stays equal to the
                                            // number of characters before '\f'.
                                            AppConstants.charBufA[AppConstants.caretIndex] = '\f';
                                            savedY = cursorY;
                                            savedX = cursorX;
                                            savedTextY = textY;
                                            savedTextX = textX;
                                            drawEquation(graphics);
                                            return;
                                        }
                                        AppConstants.charBufA[0] = '\t';
                                        AppConstants.caretIndex = 1;
                                        drawFunctionFit(graphics);
                                        fitResultShown = curveFitMode;
                                        // On this path the terminator overwrites the last
                                        // character written instead of following it, unlike the
                                        // general-fit path above.
                                        AppConstants.charBufA[AppConstants.caretIndex - 1] = '\f';
                                        return;
                                    case 6:
                                        menuOpen = false;
                                        selectedItem = 0;
                                        returnToMainMenu();
                                        return;
                                    default:
                                        break;
                                }
                            }
                            // Fire with no menu, result or value field open starts editing the
                            // current cell.
                            startCellEdit(graphics);
                            return;
                        }
                        return;
                    }
                    break;
                case -4:
                    // right
                    if (busy) {
                        return;
                    }
                    // In table mode, the arrow is passed to the table handler when pickingElement is set
                    // or the table is not editable.
                    if (tableMode && (this.pickingElement || !Layout.editable)) {
                        moveRight(graphics);
                        return;
                    }
                    if (matrixMode && !editActive && !matrixEntryActive && !menuOpen) {
                        return;
                    }
                    if (calcMode) {
                        if (interpolationMode) {
                            if (resultShown) {
                                return;
                            }
                            if (valueInputActive) {
                                moveCursorRight(graphics);
                                return;
                            }
                        }
                        if (!equationShown && !functionListShown) {
                            if (!menuOpen && !fitResultShown) {
                                if (AppConstants.textEditing) {
                                    moveTextCursorRight(graphics);
                                    return;
                                }
                                // column is the absolute grid column and viewCol the column within
                                // the visible window. Both move together.
                                column++;
                                viewCol++;
                                if (viewCol >= viewCols) {
                                    // Past the last column, both counters are undone and nothing
                                    // is redrawn.
                                    if (column >= columnCount) {
                                        column--;
                                        viewCol--;
                                        return;
                                    }
                                    // column is stepped back before scrollGridRight, so the scroll
                                    // starts from the column that was current.
                                    column--;
                                    graphics.setClip(0, textY, getWidth(), getHeight());
                                    graphics.setColor(16777215);
                                    // The fill stops one font height above the bottom, which
                                    // leaves the soft key line unchanged.
                                    graphics.fillRect(0, textY, getWidth(), getHeight() - textY - font.getHeight());
                                    graphics.setColor(13884671);
                                    for (int i = 0; i <= viewCols; i++) {
                                        graphics.drawLine(gridOriginX + i * cellWidth, gridOriginY, gridOriginX + i * cellWidth, gridOriginY + viewRows * cellHeight);
                                    }
                                    for (int i = 0; i < viewRows + 1; i++) {
                                        // Horizontal lines span exactly two cells, which matches
                                        // the default viewCols of 2.
                                        graphics.drawLine(gridOriginX, gridOriginY + cellHeight * i, gridOriginX + 2 * cellWidth, gridOriginY + i * cellHeight);
                                    }
                                    scrollGridRight(graphics);
                                    graphics.setClip(0, textY, getWidth(), getHeight());
                                    // After a right scroll the selection lands on the first
                                    // visible column.
                                    viewCol = 0;
                                    cellLeft = viewCol * cellWidth + cellOriginX;
                                    cellRight = cellLeft + cellWidth;
                                    graphics.setColor(0);
                                    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                    showCellValue(graphics);
                                    AppConstants.textEditing = false;
                                    updateStatus(graphics);
                                    return;
                                }
                                // The old cell frame is redrawn in the grid colour, then the new
                                // cell is framed in black.
                                graphics.setColor(13884671);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                // This is the row-major index with a one-slot offset. For example,
                                // row 0 and column 1 with 5 columns give 2.
                                cellIndex = row * columnCount + column + 1;
                                cellLeft = viewCol * cellWidth + cellOriginX;
                                cellRight = cellLeft + cellWidth;
                                cursorX = AppConstants.cellCaretX[cellIndex] + cellLeft;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                updateStatus(graphics);
                                showCellValue(graphics);
                                return;
                            }
                            return;
                        }
                        moveCursorRight(graphics);
                        return;
                    }
                    moveCursorRight(graphics);
                    return;
                case -3:
                    // left
                    if (busy) {
                        return;
                    }
                    if (tableMode && (this.pickingElement || !Layout.editable)) {
                        moveLeft(graphics);
                        return;
                    }
                    if (matrixMode && !editActive && !matrixEntryActive && !menuOpen) {
                        return;
                    }
                    if (calcMode) {
                        if (interpolationMode) {
                            if (resultShown) {
                                return;
                            }
                            if (valueInputActive) {
                                moveCursorLeft(graphics);
                                return;
                            }
                        }
                        if (!equationShown && !functionListShown) {
                            if (!menuOpen && !fitResultShown) {
                                if (AppConstants.textEditing) {
                                    moveTextCursorLeft(graphics);
                                    return;
                                }
                                column--;
                                viewCol--;
                                if (viewCol < 0) {
                                    if (column < 0) {
                                        column++;
                                        viewCol++;
                                        return;
                                    }
                                    graphics.setClip(0, textY, getWidth(), getHeight());
                                    graphics.setColor(16777215);
                                    graphics.fillRect(0, textY, getWidth(), getHeight() - textY - font.getHeight());
                                    graphics.setColor(13884671);
                                    for (int i = 0; i <= viewCols; i++) {
                                        graphics.drawLine(gridOriginX + i * cellWidth, gridOriginY, gridOriginX + i * cellWidth, gridOriginY + viewRows * cellHeight);
                                    }
                                    for (int i = 0; i < viewRows + 1; i++) {
                                        graphics.drawLine(gridOriginX, gridOriginY + cellHeight * i, gridOriginX + 2 * cellWidth, gridOriginY + i * cellHeight);
                                    }
                                    // column is restored before scrollGridLeft, so the scroll
                                    // starts from the column that was current.
                                    column++;
                                    scrollGridLeft(graphics);
                                    graphics.setClip(0, textY, getWidth(), getHeight());
                                    // After a left scroll the selection lands on the last visible
                                    // column.
                                    viewCol = viewCols - 1;
                                    cellLeft = viewCol * cellWidth + cellOriginX;
                                    cellRight = cellLeft + cellWidth;
                                    graphics.setColor(0);
                                    graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                    showCellValue(graphics);
                                    AppConstants.textEditing = false;
                                    updateStatus(graphics);
                                    return;
                                }
                                graphics.setColor(13884671);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                cellIndex = row * columnCount + column + 1;
                                cellLeft = viewCol * cellWidth + cellOriginX;
                                cellRight = cellLeft + cellWidth;
                                cursorX = AppConstants.cellCaretX[cellIndex] + cellLeft;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                updateStatus(graphics);
                                showCellValue(graphics);
                                return;
                            }
                            return;
                        }
                        moveCursorLeft(graphics);
                        return;
                    }
                    moveCursorLeft(graphics);
                    return;
                case -2:
                    // down
                    if (busy) {
                        return;
                    }
                    if (functionListShown) {
                        listDown(graphics, font);
                        return;
                    }
                    if (tableMode) {
                        // If the table is editable and no value field is open, the down key opens
                        // one. The cell cursor is saved in savedCursorX/Y, pickingElement is set, and
                        // the cursor moves to the input line after the label. Fire later restores
                        // the cursor from these fields.
                        if (!this.pickingElement && Layout.editable) {
                            if (cursorVisible) {
                                drawCursor(graphics);
                            }
                            inputActive = true;
                            savedCursorX = cursorX;
                            savedCursorY = cursorY;
                            this.pickingElement = true;
                            textY = font.getHeight();
                            cursorY = savedY;
                            cursorX = textX + font.stringWidth(inputLabel);
                            cellIndex = row * columnCount + column;
                            cellX = viewCol * cellWidth + cellOriginX;
                            if (Layout.editable) {
                                graphics.setColor(0);
                                graphics.drawRect(cellX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                            }
                            return;
                        }
                        tableDown(graphics);
                        return;
                    }
                    if (matrixMode) {
                        if (!editActive && !matrixEntryActive && !menuOpen) {
                            return;
                        }
                        // Matrix rows stop at maxRowIndex. Once row is beyond it, the down key is
                        // ignored.
                        if (row > maxRowIndex) {
                            return;
                        }
                    }
                    if (calcMode) {
                        if (interpolationMode && resultShown) {
                            return;
                        }
                        if (functionListShown) {
                            listDown(graphics, font);
                            return;
                        }
                        if (equationShown) {
                            // While an equation is shown, up and down scroll it. The up key is
                            // blocked when the too-few-points message is shown.
                            scrollDown(graphics, font);
                            return;
                        }
                        if (!valueInputActive && !fitResultShown) {
                            if (menuOpen) {
                                menuDown(graphics);
                                return;
                            }
                            cellLeft = viewCol * cellWidth + cellOriginX;
                            cellRight = cellLeft + cellWidth;
                            cellIndex = row * columnCount + column + 1;
                            if (AppConstants.textEditing) {
                                // Leaving a cell that is being edited first stores its text. If
                                // storeCellText reports failure, the cell is redrawn, an error is
                                // shown, and the cursor does not move.
                                if (!storeCellText()) {
                                    redrawCell(graphics);
                                    drawInputError(graphics);
                                    return;
                                }
                                redrawCell(graphics);
                                // The stored text is echoed in colour 255 at messageY, anchored
                                // TOP|LEFT.
                                graphics.setColor(255);
                                graphics.drawString(textBuffer, 0, messageY, Graphics.TOP | Graphics.LEFT);
                            }
                            if (cursorVisible) {
                                drawCursor(graphics);
                            }
                            // Moving down stops once row is past 95.
                            if (row > 95) {
                                return;
                            }
                            viewRow++;
                            // When the window overflows, the grid scrolls by one row. viewRow is
                            // then stepped back so the selection stays on the last visible row,
                            // and cursorY is not changed.
                            if (viewRow > viewRows) {
                                graphics.setClip(0, textY, getWidth(), getHeight());
                                graphics.setColor(16777215);
                                graphics.fillRect(0, textY, getWidth(), getHeight() - textY - font.getHeight());
                                graphics.setColor(13884671);
                                for (int i = 0; i <= viewCols; i++) {
                                    graphics.drawLine(gridOriginX + i * cellWidth, gridOriginY, gridOriginX + i * cellWidth, gridOriginY + viewRows * cellHeight);
                                }
                                for (int i = 0; i < viewRows + 1; i++) {
                                    graphics.drawLine(gridOriginX, gridOriginY + cellHeight * i, gridOriginX + 2 * cellWidth, gridOriginY + i * cellHeight);
                                }
                                row++;
                                scrollGridDown(graphics);
                                graphics.setClip(0, textY, getWidth(), getHeight());
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                showCellValue(graphics);
                                AppConstants.textEditing = false;
                                viewRow--;
                                updateStatus(graphics);
                                return;
                            }
                            row++;
                            graphics.setColor(13884671);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            cellIndex = row * columnCount + column + 1;
                            cursorX = AppConstants.cellCaretX[cellIndex] + cellLeft;
                            // Without scrolling, the selection moves down by one font height,
                            // which equals one grid row.
                            cursorY += font.getHeight();
                            AppConstants.textEditing = false;
                            graphics.setColor(0);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            updateStatus(graphics);
                            showCellValue(graphics);
                            return;
                        }
                        return;
                    }
                    scrollDown(graphics, font);
                    return;
                case -1:
                    // up
                    if (busy) {
                        return;
                    }
                    if (functionListShown) {
                        listUp(graphics, font);
                        return;
                    }
                    if (tableMode) {
                        tableUp(graphics);
                        return;
                    }
                    if (matrixMode && !editActive && !matrixEntryActive && !menuOpen) {
                        return;
                    }
                    if (calcMode) {
                        if (interpolationMode && resultShown) {
                            return;
                        }
                        if (functionListShown) {
                            listUp(graphics, font);
                            return;
                        }
                        if (equationShown) {
                            if (notEnoughPointsShown) {
                                return;
                            }
                            scrollUp(graphics, font);
                            return;
                        }
                        if (!valueInputActive && !fitResultShown) {
                            if (menuOpen) {
                                menuUp(graphics);
                                return;
                            }
                            cellLeft = viewCol * cellWidth + cellOriginX;
                            cellRight = cellLeft + cellWidth;
                            cellIndex = row * columnCount + column + 1;
                            if (AppConstants.textEditing) {
                                if (!storeCellText()) {
                                    redrawCell(graphics);
                                    drawInputError(graphics);
                                    return;
                                }
                                redrawCell(graphics);
                                graphics.setColor(255);
                                graphics.drawString(textBuffer, 0, messageY, Graphics.TOP | Graphics.LEFT);
                            }
                            if (cursorVisible) {
                                drawCursor(graphics);
                            }
                            viewRow--;
                            row--;
                            // Above row 0, both counters are undone. Otherwise the grid scrolls
                            // up, and viewRow is raised back to 1 so the selection stays on the
                            // first visible row.
                            if (viewRow < 1) {
                                if (row < 0) {
                                    row++;
                                    viewRow++;
                                    return;
                                }
                                graphics.setClip(0, textY, getWidth(), getHeight());
                                graphics.setColor(16777215);
                                graphics.fillRect(0, textY, getWidth(), getHeight() - textY - font.getHeight());
                                graphics.setColor(13884671);
                                for (int i = 0; i <= viewCols; i++) {
                                    graphics.drawLine(gridOriginX + i * cellWidth, gridOriginY, gridOriginX + i * cellWidth, gridOriginY + viewRows * cellHeight);
                                }
                                for (int i = 0; i < viewRows + 1; i++) {
                                    graphics.drawLine(gridOriginX, gridOriginY + cellHeight * i, gridOriginX + 2 * cellWidth, gridOriginY + i * cellHeight);
                                }
                                scrollGridUp(graphics);
                                graphics.setClip(0, textY, getWidth(), getHeight());
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                showCellValue(graphics);
                                AppConstants.textEditing = false;
                                viewRow++;
                                updateStatus(graphics);
                                return;
                            }
                            graphics.setColor(13884671);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            cellIndex = row * columnCount + column + 1;
                            cursorX = AppConstants.cellCaretX[cellIndex] + cellLeft;
                            // Without scrolling, the selection moves up by one font height.
                            cursorY -= font.getHeight();
                            AppConstants.textEditing = false;
                            graphics.setColor(0);
                            graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                            updateStatus(graphics);
                            showCellValue(graphics);
                            return;
                        }
                        return;
                    }
                    // Outside the calculation screens, the up key is ignored while a value is
                    // being typed. The down key has no such check.
                    if (valueInputActive) {
                        return;
                    }
                    scrollUp(graphics, font);
                    return;
                default:
                    break;
            }
        }
    }

    public Timer blinkTimer;
    public boolean paused = false;
    public boolean inPieChart = false;
    public boolean keepEntry = false;
    public int valueCount;
    public boolean chartDrawn = false;

    public boolean firstPaint = true;
    public int writeIndex;
    public int tailIndex;
    public int srcIndex;

    public int savedIndex;

    public int insertPos;

    public int nextX;

    public int lineScrollStep;

    public char mappedKey;
    public int keyCharIndex;
    public int entryStart;
    public int digitResult;

    public int entryEnd;
    public boolean fullRedraw = false;

    public int cursorPixelX;
    public int cursorPixelY;
    public int fontFaceIdx = 0;
    public int fontStyleIdx = 1;
    public int fontSizeIdx = 1;

    public int activeRow;

    public boolean charCommitted = false;
    public boolean wasPasted = false;
    public int activeCol;
    public boolean renderPending = false;

    public boolean forceRedraw = false;
    public boolean entryBlocked = false;
    public boolean allSelected = false;

    public char separatorChar = ' ';
    public String promptText;
    public boolean fieldFull = false;
    public boolean curveFitMode = false;
    public boolean inCurveEntry = false;
    public boolean locked = false;
    public int selectionLeft;
    public int entryCol;
    public int selectionRight;
    public int menuListTop;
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
            for (; AppConstants.cellTexts[i].charAt(m) != '\f'; m++) {
                textBuffer = textBuffer + AppConstants.cellTexts[i].charAt(m);
            }
            if (textBuffer.equals("")) {
                AppConstants.cellValues[i] = Double.NaN;
            } else {
                valueCount++;
                // Non-numeric text makes Double.parseDouble throw NumberFormatException, which
                // this method does not catch.
                AppConstants.cellValues[i] = Double.parseDouble(textBuffer);
            }
        }
    }

    private void runAction(Graphics graphics, int type) {
        parseData();

        // With fewer than two values no series is drawn, only the grid, and fitReady stays false.
        if (valueCount < 2) {
            drawGrid(graphics);
            return;
        }

        double[] list = new double[valueCount];

        // Set before drawing, so keyPressed then accepts only -7 until the fit view is left.
        fitReady = true;
        chartDrawn = true;

        srcIndex = 0;
        // Compacts the non-NaN cells, in order, into a list sized by valueCount.
        for (int i = 0; i < 498; i++) {
            if (!Double.isNaN(AppConstants.cellValues[i])) {
                list[srcIndex] = AppConstants.cellValues[i];
                srcIndex++;
            }
        }

        StatsMath.drawSeries(graphics, type, list);
    }

    private void drawTableScreen(Graphics graphics) {
        tableMode = true;
        allSelected = false;
        curveFitMode = false;
        inCurveEditor = false;
        scrolledUp = false;
        cellText = "Periodic Table";
        drawTitleBar(graphics);
        // Outside debug mode the saved state is restored. In debug mode the prompt and current
        // line are drawn directly instead.
        if (!Layout.debugMode) {
            restoreState();
        }

        drawTableCursor(graphics);

        if (Layout.debugMode) {
            graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, getWidth(), font.getHeight());

            graphics.setColor(0x000000);
            graphics.drawString(promptText, 0, 0, Graphics.TOP | Graphics.LEFT);

            graphics.setColor(backgroundColor);
            graphics.fillRect(font.stringWidth(promptText), 0, getWidth(), font.getHeight());
            graphics.setColor(0x000000);

            charIndex = 1;
            drawX = lineOffsets[lineIndex];
            graphics.setClip(leftMargin, cursorPixelY, getWidth(), font.getHeight());
            while (AppConstants.charBufA[charIndex] != '\f' && AppConstants.charBufA[charIndex] != '\r') {
                graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(AppConstants.charBufA[charIndex]);
                charIndex++;
            }
            tableLoading = false;
        }

        drawButtons(graphics);
        // Cleared last, because drawCurrentEntry ignores input while this flag is set.
        renderPending = false;
        // Back on the table: the details or the result are closed, and the next scroll draws
        // from the leftmost column that tableColumn holds again.
        calculating = false;
    }

    // Removes the character before the cursor and redraws the line.
    private void deleteCharacter(Graphics graphics) {
        // '\t' and '\r' act as line delimiters for the backward scans, so they are never deleted.
        // In equation mode '=' and the separator are kept as well.
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
            return;
        }
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
            return;
        }
        if (equationMode && (AppConstants.charBufA[AppConstants.caretIndex] == separatorChar
                || AppConstants.charBufA[AppConstants.caretIndex] == '=')) {
            return;
        }

        if (cursorVisible) {
            drawCursor(graphics);
        }
        clearBuffer();
        drawX = cursorPixelX - font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
        // If the shifted cursor would fall left of the margin, the line is scrolled right and
        // redrawn in full instead of being shifted in place.
        if (drawX < leftMargin) {
            wrapAndScroll(graphics);
            return;
        }
        wrapLine(graphics);
    }

    private void wrapLine(Graphics graphics) {
        if (AppConstants.charBufA[AppConstants.caretIndex] != '\r') {
            cursorPixelX -= font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
        }
        AppData.caretIndex--;

        insertPos = AppConstants.caretIndex + 1;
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

    private void drawTitle(Graphics graphics) {
        leftMargin = 0;

        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(5395026);
        // Small bold system font (face 0, style BOLD=1, size SMALL=8).
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int headerHeight = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), headerHeight);

        graphics.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER, so the title is centered on the bar.
        graphics.drawString(textBuffer, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);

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
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.charBufA[charIndex]);
            charIndex++;
        }
    }

    private void wrapAndScroll(Graphics graphics) {
        AppData.caretIndex--;
        insertPos = AppConstants.caretIndex + 1;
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
        savedIndex = AppConstants.caretIndex;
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
        charIndex = AppData.caretIndex;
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
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
            // Recomputes the cursor X as the right edge of the character now at caretIndex.
            if (charIndex == AppConstants.caretIndex) {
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
        keyCode = key;

        // While a calculation or fit is shown, every key except -7 is ignored. -7 leaves the
        // result view and needs a full redraw only if a chart was drawn.
        if (calcing || fitReady) {
            switch (keyCode) {
                case -7:
                    calcing = false;
                    fitReady = false;
                    tableLoading = false;
                    if (chartDrawn) {
                        fullRedraw = true;
                    }
                    this.repaint();
                    break;
                default:
                    break;
            }
            return;
        }

        switch (keyCode) {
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
        digitResult = keyCode - KEY_NUM0;
        keyCharIndex = 0;
        mappedKey = AppConstants.keypadLabels[digitResult].charAt(keyCharIndex);
        commandChar = mappedKey;
        if (cursorVisible) {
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
                // The selection box is drawn once, until AppConstants.textEditing is cleared
                // elsewhere.
                if (!AppConstants.textEditing) {
                    graphics.setColor(13884671);
                    graphics.drawRect(selectionLeft, cursorPixelY, selectionRight - selectionLeft, font.getHeight());
                    cursorX = AppConstants.cellCaretX[selectionRow] + selectionLeft;
                    AppConstants.textEditing = true;
                }
                insertCellChar(graphics, entryRow, entryCol);
                return;
            }
        }

        // In the curve editor only an empty entry accepts input.
        if (inCurveEditor && !allSelected && !forceRedraw && !tableMode) {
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
        tailIndex = AppConstants.caretIndex;
        tailIndex++;
        insertPos = tailIndex;
        AppConstants.charBufC[0] = mappedKey;
        charIndex = 1;
        // Places the typed character at charBufC[0], then copies the tail and its '\f' after it.
        // copyLineToBuffer writes this back at insertPos, shifting the tail right by one. For
        // example, [?,'a','c','\f'] with caretIndex 1 and key 'b' becomes [?,'a','b','c','\f'].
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
        // A newline key is written ahead of the tail, and the cursor moves onto it. AppConstants.charIndex
        // then points at the newline itself rather than at the first tail character.
        if (AppConstants.charBufC[0] == '\r') {
            drawX = 0;
            charIndex = 1;
            AppConstants.charBufA[writeIndex] = '\r';
            writeIndex++;
            AppConstants.insertedIndex = insertPos;
        }
        while (AppConstants.charBufC[charIndex] != '\f') {
            if (AppConstants.charBufC[charIndex] == '\r') {
                AppConstants.charBufA[writeIndex] = '\r';
                drawX = 0;
            } else {
                AppConstants.charBufA[writeIndex] = AppConstants.charBufC[charIndex];
            }
            if (charIndex == 0) {
                AppConstants.insertedIndex = writeIndex;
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
        font = Font.getFont(AppConstants.fontFaces[fontFaceIdx], AppConstants.fontStyles[fontStyleIdx],
                AppConstants.fontSizes[fontSizeIdx]);
        graphics.setFont(font);

        drawY = savedY;
        drawX = savedX;
        charIndex = AppConstants.insertedIndex;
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
        // Same backward walk as in wrapAndScroll. A '\r' or '\t' must precede charIndex.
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
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
            // When the redraw reaches the inserted character, the cursor is advanced and placed
            // just after it.
            if (charIndex == AppConstants.insertedIndex) {
                charCommitted = true;
                keyRepeatCount = 0;
                keyCharIndex = 0;
                AppConstants.caretIndex++;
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
            graphics.drawChar(AppConstants.charBufA[charIndex], drawX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
        } while (true);
    }

    private void drawCursorChar(Graphics graphics) {
        // A committed character is drawn normally and the cursor moves past it. A pending
        // multi-tap character is drawn inverted and leaves caretIndex unchanged.
        if (charCommitted) {
            if (equationMode) {
                graphics.setColor(15790080);
                graphics.fillRect(cursorPixelX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]),
                        font.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIndex], cursorPixelX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
            keyRepeatCount = 0;
            keyCharIndex = 0;
            AppConstants.caretIndex++;
            cursorPixelX += font.charWidth(AppConstants.charBufA[charIndex]);
            return;
        }
        // Suppresses the inverted draw exactly once, then resets the flag.
        if (AppConstants.dirty) {
            AppConstants.dirty = false;
            return;
        }
        // Draw the pending character inverted.
        graphics.setGrayScale(0);
        graphics.fillRect(cursorPixelX, cursorPixelY, font.charWidth(AppConstants.charBufA[charIndex]), font.getHeight());
        graphics.setColor(0xFFFFFF);
        graphics.drawChar(AppConstants.charBufA[charIndex], cursorPixelX, cursorPixelY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
    }

    public int statsX;

    public TextInputMIDlet display;

    public int menuHighlightY;
    public int firstVisibleItem;

    public boolean running = true;
    public char commandChar;


    public int charIndex2;
    public int scanIndex;

    public int blinkCount = 0;

    /*** screen variables ***/
    public int scrollX;

    public int lineBegin;

    public int insertCount = 1;

    public boolean graphMode = false;
    public boolean inRedraw = false;

    public int redrawStart;
    public int redrawY;

    public int lineOffset;
    public int targetX;

    public int rightMargin = Layout.screenWidth;
    public double lastResult;
    public int cellLength;
    public int statsY;

    public int[] tabStops = new int[10];

    /**
     * Inserts commandChar into the cell at index r * rowStride + c + 1, right after the cursor,
     * then repaints the cell. Each cell string ends in '\f', and its character 0 is never drawn.
     * cellCaretIndex holds the cursor index, meaning the character the cursor sits after. cellCaretX
     * holds the cursor's pixel offset from cellLeft, and cellTextX the cell's horizontal scroll
     * offset. The string must already contain '\f', or the scans below run past its end.
     */
    private void insertCellChar(Graphics g, int r, int c) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = r * rowStride + c + 1;
        // Copies characters 0..cellCaretIndex into charBufA, stopping early at '\f'. The new character
        // lands in the next slot, and charIndex2 keeps the index of the first original character
        // after the cursor.
        charIndex = 0;

        // rebuild the cell text with the new character inserted after the cursor
        while ((charIndex <= AppData.cellCaretIndex[cellIndex]) && (AppData.cellTexts[cellIndex].charAt(charIndex) != '\f')) {
            AppData.charBufA[charIndex] = AppData.cellTexts[cellIndex].charAt(charIndex);
            charIndex++;
        }

        AppData.charBufA[charIndex] = commandChar;
        charIndex2 = charIndex;
        insertCount++;

        // If only the terminator follows the cursor, just the index moves past the new character;
        // otherwise the tail from charIndex2 is shifted one place right. For c0 a b with cellCaretIndex
        // 1 and 'x', charBufA becomes c0 a x b '\f'.
        if (AppData.cellTexts[cellIndex].charAt(charIndex) == '\f') {
            charIndex++;
        } else {
            charIndex++;

            while (AppData.cellTexts[cellIndex].charAt(charIndex2) != '\f') {
                AppData.charBufA[charIndex] = AppData.cellTexts[cellIndex].charAt(charIndex2);
                charIndex++;
                charIndex2++;
            }
        }

        AppData.charBufA[charIndex] = '\f';
        charIndex = 0;

        // The string is rebuilt from charBufA up to its '\f' and given a fresh '\f', so the cell
        // keeps exactly one terminator.
        AppData.cellTexts[cellIndex] = "";
        while (AppData.charBufA[charIndex] != '\f') {
            AppData.cellTexts[cellIndex] = AppData.cellTexts[cellIndex] + AppData.charBufA[charIndex];
            charIndex++;
        }
        AppData.cellTexts[cellIndex] = AppData.cellTexts[cellIndex] + '\f';

        g.setColor(0x00FFFFFF);
        // If the new character would push the cursor past cellRight, the text scrolls left by half
        // the cell width (30 pixels for cellWidth 60) and the whole visible cell is redrawn inside
        // a clip.
        if (((AppData.cellCaretX[cellIndex]) + cellLeft + font.charWidth(commandChar)) > cellRight) {
            AppData.cellTextX[cellIndex] = ((AppData.cellTextX[cellIndex] - ((cellRight - cellLeft) / 2)));
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = AppData.cellTextX[cellIndex] + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; AppData.cellTexts[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar(AppData.cellTexts[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);

                // cellCaretIndex is not yet incremented, so cellCaretIndex == charIndex - 1 picks out the
                // inserted character, and the cursor goes just after it.
                if ((AppData.cellCaretIndex[cellIndex]) == (charIndex - 1)) {
                    cursorX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
                    (AppData.cellCaretX[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
            }
        } else {
            // Without scrolling, only the area from the cursor to cellRight is cleared. The tail
            // is redrawn from the inserted character (cellCaretIndex + 1), starting at the old cursor
            // offset.
            g.fillRect(cursorX, (cursorY + 1),
                    (cellRight - cursorX), (font.getHeight() - 1));

            charIndex = (AppData.cellCaretIndex[cellIndex]) + 1;

            drawX = (AppData.cellCaretX[cellIndex]) + cellLeft;

            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            g.setColor(0x00000000);
            while (AppData.cellTexts[cellIndex].charAt(charIndex) != '\f') {
                g.drawChar(AppData.cellTexts[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);
                drawX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
                charIndex++;
            }

            (AppData.cellCaretX[cellIndex]) =
                    AppData.cellCaretX[cellIndex] + font.charWidth(commandChar);

            cursorX = (AppData.cellCaretX[cellIndex]) + cellLeft;
        }
        // Incremented last because both drawing branches above compare against the old value.
        AppData.cellCaretIndex[cellIndex] = ((AppData.cellCaretIndex[cellIndex]) + 1);
    }

    /**
     * Key code 35 is Canvas.KEY_POUND. With debugMode on outside graphMode, the pound key gives
     * ')' and any other key '('; otherwise they give '-' and '.'. The chosen character is stored
     * in commandChar around a redraw of the current entry.
     */
    private void runAction(Graphics g, char ch) {
        char codeToUse;

        if (keyCode == KEY_POUND) {
            if ((!graphMode) && (Layout.debugMode)) {
                codeToUse = 0x0029;
            } else {
                codeToUse = 0x002D;
            }
        } else if ((!graphMode) && (Layout.debugMode)) {
            codeToUse = 0x0028;
        } else {
            codeToUse = 0x002E;
        }

        activeRow = 0;
        mappedKey = codeToUse;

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

    public boolean debugMode = false;

    /**
     * Moves the text cursor one character left within its line. '\t' marks the start of the buffer
     * and '\r' separates lines; the cursor never crosses either.
     */
    private void moveCursorLeft(Graphics g) {
        if ((AppData.charBufA[AppData.caretIndex] == '\t')) {
            return;
        }

        // drawCursor runs while caretIndex and cursorX still hold the old position.
        if (cursorVisible) {
            drawCursor(g);
        }

        AppData.caretIndex--;

        // The step is undone when the character just passed is a line separator, leaving the
        // cursor at the start of its line.
        if ((AppData.charBufA[(AppData.caretIndex + 1)] == '\r')) {
            AppConstants.caretIndex++;
            return;
        } else {
            wrapCursorLeft(g);
            return;
        }
    }

    /**
     * Pulls cursorX back by the width of the character just passed. If that goes left of
     * leftMargin, the line scrolls right by clipTop pixels: its start x in lineX grows. The
     * line is then repainted from the character after the preceding '\t' or '\r' up to the next
     * '\r' or '\f', and cursorX is found again just after the character at caretIndex.
     */
    private void wrapCursorLeft(Graphics g) {
        cursorX = cursorX - font.charWidth(AppData.charBufA[(AppData.caretIndex + 1)]);

        if (cursorX < leftMargin) {
            g.setColor(textBackgroundColor);
            g.fillRect(leftMargin, cursorY, getWidth(),
                    font.getHeight());

            drawX = lineX[lineIndex];

            drawX = drawX + clipTop;
            (lineX[lineIndex]) = drawX;
            // At the line start caretIndex is the separator, which the loop below never reaches.
            cursorX = drawX;

            scanIndex = AppData.caretIndex;
            while ((AppData.charBufA[scanIndex] != '\r') && (AppData.charBufA[scanIndex] != '\t')) {
                scanIndex--;
            }

            scanIndex++;

            g.setClip(leftMargin, cursorY, getWidth(),
                    font.getHeight());

            while ((AppData.charBufA[scanIndex] != '\f') && (AppData.charBufA[scanIndex] != '\r')) {
                g.setColor(0x00000000);
                g.drawChar(AppData.charBufA[scanIndex], drawX, cursorY,
                        Graphics.TOP | Graphics.LEFT);

                if ((scanIndex) == (AppData.caretIndex)) {
                    cursorX = drawX;
                    cursorX = cursorX + font.charWidth(AppData.charBufA[scanIndex]);
                }

                drawX = drawX + font.charWidth(AppData.charBufA[scanIndex]);

                scanIndex++;
            }
        }
    }

    /**
     * Cell version of moveCursorLeft, for the cell at rowIndex * rowStride + tableColumn + 1. A '\t' at
     * the cursor index marks the cell start and blocks the move. If the new cursor offset reaches
     * cellLeft, the text scrolls right by half the cell width and is redrawn.
     */
    private void moveTextCursorLeft(Graphics g) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = rowIndex * rowStride + tableColumn + 1;

        charIndex = AppData.cellCaretIndex[cellIndex];
        if (AppData.cellTexts[cellIndex].charAt(charIndex) == '\t') {
            return;
        }

        AppData.cellCaretX[cellIndex] =
                AppData.cellCaretX[cellIndex] - font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
        drawX = cellLeft + AppData.cellCaretX[cellIndex];

        if (cursorVisible) {
            drawCursor(g);
        }

        if (drawX <= cellLeft) {
            AppData.cellCaretIndex[cellIndex] = ((AppData.cellCaretIndex[cellIndex]) - 1);
            AppData.cellTextX[cellIndex] =
                    (AppData.cellTextX[cellIndex] + ((cellRight - cellLeft) / 2));
            g.setColor(0x00FFFFFF);
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = (AppData.cellTextX[cellIndex]) + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; AppData.cellTexts[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar(AppData.cellTexts[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);

                // cellCaretIndex is already decremented here, so the cursor goes after the character at
                // that index.
                if ((AppData.cellCaretIndex[cellIndex]) == charIndex) {
                    cursorX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
                    (AppData.cellCaretX[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
            }
        } else {
            (AppData.cellCaretIndex[cellIndex]) = ((AppData.cellCaretIndex[cellIndex]) - 1);
            cursorX = (AppData.cellCaretX[cellIndex]) + cellLeft;
        }
    }

    /**
     * Moves the cell cursor one character right unless the next character is the '\f' terminator.
     * If the cursor reaches cellRight, the text scrolls left by half the cell width, as in
     * insertCellChar.
     */
    private void moveTextCursorRight(Graphics g) {
        cellLeft = cellCol * cellWidth + leftMargin2;
        cellRight = cellLeft + cellWidth;

        cellIndex = rowIndex * rowStride + tableColumn + 1;

        charIndex = AppData.cellCaretIndex[cellIndex];

        if (AppData.cellTexts[cellIndex].charAt(charIndex+1) == '\f') {
            return;
        }

        (AppData.cellCaretIndex[cellIndex]) = ((AppData.cellCaretIndex[cellIndex]) + 1);

        AppData.cellCaretX[cellIndex] =
                AppData.cellCaretX[cellIndex] + font.charWidth(AppData.cellTexts[cellIndex].charAt((AppData.cellCaretIndex[cellIndex])));

        drawX = cellLeft + AppData.cellCaretX[cellIndex];

        if (cursorVisible) {
            drawCursor(g);
        }

        if (drawX >= cellRight) {
            AppData.cellTextX[cellIndex] =
                    (AppData.cellTextX[cellIndex] - ((cellRight - cellLeft) / 2));

            g.setColor(0x00FFFFFF);
            g.fillRect((cellLeft + 1), (cursorY + 1),
                    (cellRight - cellLeft - 1), (font.getHeight() - 1));
            g.setClip((cellLeft + 1), cursorY, (cellRight - cellLeft - 1), font.getHeight());

            drawX = (AppData.cellTextX[cellIndex]) + cellLeft;

            g.setColor(0x00000000);
            for (charIndex = 1; AppData.cellTexts[cellIndex].charAt(charIndex) != '\f'; charIndex++) {
                g.drawChar(AppData.cellTexts[cellIndex].charAt(charIndex), drawX, (cursorY + 1),
                        Graphics.TOP | Graphics.LEFT);

                if ((AppData.cellCaretIndex[cellIndex]) == charIndex) {
                    cursorX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
                    (AppData.cellCaretX[cellIndex]) = cursorX - cellLeft;
                }
                drawX = drawX + font.charWidth(AppData.cellTexts[cellIndex].charAt(charIndex));
            }
        } else {cursorX = (AppData.cellCaretX[cellIndex]) + cellLeft;}
    }

    /**
     * A '\r' after the cursor ends the line, so that step is undone. If the new x would pass
     * rightMargin, wrapLineBack scrolls the line instead of moving cursorX.
     */
    private void moveCursorRight(Graphics g) {
        //no moving right past the end of the expression
        if ((AppData.charBufA[(AppData.caretIndex + 1)] == '\f')) {
            return;
        }

        if (cursorVisible) {
            drawCursor(g);
        }
        AppConstants.caretIndex++;

        if ((AppData.charBufA[AppData.caretIndex] == '\r')) {
            AppData.caretIndex--;
            return;
        }

        drawX = cursorX + font.charWidth(AppData.charBufA[AppData.caretIndex]);

        if (drawX > rightMargin) {
            wrapLineBack(g);
        } else {
            cursorX = cursorX +
                    font.charWidth(AppData.charBufA[AppData.caretIndex]);
        }
    }

    /**
     * Scrolls the current line left by clipTop pixels, stores the new start x in
     * lineX[lineIndex], repaints the line on the highlight colour and finds cursorX again
     * after the character at caretIndex.
     */
    private void wrapLineBack(Graphics g) {
        g.setColor(textBackgroundColor);
        g.fillRect(leftMargin, cursorY, getWidth(),
                font.getHeight());

        drawX = (lineX[lineIndex]);
        drawX = drawX - clipTop;
        (lineX[lineIndex]) = drawX;

        scanIndex = (AppData.caretIndex);
        while ((AppData.charBufA[scanIndex] != '\r') && (AppData.charBufA[scanIndex] != '\t')) {
            scanIndex--;
        }

        scanIndex++;

        g.setClip(leftMargin, cursorY, getWidth(),
                font.getHeight());

        while ((AppData.charBufA[scanIndex] != '\f') && (AppData.charBufA[scanIndex] != '\r')) {
            g.setColor(0x00000000);
            g.drawChar(AppData.charBufA[scanIndex], drawX, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            if ((scanIndex) == (AppData.caretIndex)) {
                cursorX = drawX;
                cursorX = cursorX + font.charWidth(AppData.charBufA[scanIndex]);
            }

            drawX = drawX + font.charWidth(AppData.charBufA[scanIndex]);
            scanIndex++;
        }
    }

    /**
     * Moves to the line above. offsetInLine gives the column within the current line, which is
     * saved in lineCaretOffset[lineIndex]. The target line's own saved column is then restored, so
     * returning to a line puts the cursor where it was.
     */
    private void listUp(Graphics g, Font f) {
        lineOffset = offsetInLine(AppData.caretIndex);

        targetX = (lineX[lineIndex]);

        (lineCaretOffset[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppData.caretIndex);

        AppData.caretIndex = lineBegin;

        while ((AppData.charBufA[AppData.caretIndex] != '\t') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            AppData.caretIndex--;
        }

        // Reaching '\t' means this is already the first line. The cursor goes to leftMargin, and
        // the line is redrawn only if it was scrolled, which resets its start x.
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
            cursorX = leftMargin;
            if ((lineX[lineIndex]) != leftMargin) {
                (lineX[lineIndex]) = leftMargin;
                redrawStart = AppData.caretIndex;
                redrawY = cursorY;
                drawLastRow(g);
            }
            return;
        }

        // The line being left is repainted on white and the line entered is repainted on
        // textBackgroundColor, so only the current line is highlighted.
        g.setColor(0x00FFFFFF);
        g.fillRect((leftMargin - 1), cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);
        AppData.caretIndex = lineBegin;

        while ((AppData.charBufA[AppData.caretIndex] != '\t') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            AppData.caretIndex--;
        }

        AppConstants.caretIndex++;

        charIndex = (lineX[lineIndex]);

        g.setClip(leftMargin, cursorY, getWidth(),
                f.getHeight());

        while ((AppData.charBufA[AppData.caretIndex] != '\f') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            g.drawChar(AppData.charBufA[AppData.caretIndex], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppData.charBufA[AppData.caretIndex]);
            AppConstants.caretIndex++;
        }

        // One line step is font height plus lineGap, e.g. 14 + 4 = 18 pixels. Above headerHeight
        // the view scrolls up and cursorY stays at headerHeight.
        cursorY = cursorY - (f.getHeight() + lineGap);

        if (cursorY < headerHeight) {
            g.setClip(0, 0, getWidth(), getHeight());
            AppData.caretIndex = lineBegin;
            drawLastRow(g);

            cursorY = headerHeight;
            (lineIndex)--;

            AppData.caretIndex = (startOfLine(lineIndex) + (lineCaretOffset[lineIndex]));

            targetX = (lineX[lineIndex]);

            // cursorX is the line's start x plus the widths of every character from the line start
            // through caretIndex, since the cursor sits after that character. Start x 2 with
            // characters of widths 5 and 6 gives 13.
            for (int pos = AppData.caretIndex; (AppData.charBufA[pos] != '\r') && (AppData.charBufA[pos] != '\t'); pos--) {
                targetX = targetX + f.charWidth(AppData.charBufA[pos]);
            }

            cursorX = targetX;
        } else {
            (lineIndex)--;

            targetX = (lineX[lineIndex]);

            AppData.caretIndex = (startOfLine(lineIndex) + (lineCaretOffset[lineIndex]));

            for (int pos = AppData.caretIndex; (AppData.charBufA[pos] != '\r') && (AppData.charBufA[pos] != '\t'); pos--) {
                targetX = targetX + f.charWidth(AppData.charBufA[pos]);
            }

            cursorX = targetX;

            charIndex2 = AppData.caretIndex;

            while ((AppData.charBufA[charIndex2] != '\t') & (AppData.charBufA[charIndex2] != '\r')) {
                charIndex2--;
            }

            charIndex2++;

            charIndex = (lineX[lineIndex]);

            g.setClip(leftMargin, cursorY, getWidth(),
                    f.getHeight());

            g.setColor(textBackgroundColor);
            g.fillRect(leftMargin, cursorY, getWidth(),
                    f.getHeight());

            g.setColor(0x00000000);

            while ((AppData.charBufA[charIndex2] != '\f') & (AppData.charBufA[charIndex2] != '\r')) {
                g.drawChar(AppData.charBufA[charIndex2], charIndex, cursorY,
                        Graphics.TOP | Graphics.LEFT);

                charIndex = charIndex + f.charWidth(AppData.charBufA[charIndex2]);

                charIndex2++;
            }

            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Like listUp but without repainting the two lines. Moving above the header runs
     * drawLastRow, which scrolls the text page back one line.
     */
    private void scrollUp(Graphics g, Font f) {
        lineOffset = offsetInLine(AppData.caretIndex);

        targetX = (lineX[lineIndex]);

        (lineCaretOffset[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppData.caretIndex);

        AppData.caretIndex = lineBegin;

        while ((AppData.charBufA[AppData.caretIndex] != '\t') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            AppConstants.caretIndex--;
        }

        if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
            cursorX = leftMargin;
            if ((lineX[lineIndex]) != leftMargin) {
                (lineX[lineIndex]) = leftMargin;
                redrawStart = AppData.caretIndex;
                redrawY = cursorY;
                drawLastRow(g);
            }
            return;
        }

        cursorY = cursorY - (f.getHeight() + lineGap);

        if (cursorY < headerHeight) {
            drawLastRow(g);
            cursorY = headerHeight;
        } 
        (lineIndex)--;

        targetX = (lineX[lineIndex]);

        AppData.caretIndex = (startOfLine(lineIndex) + (lineCaretOffset[lineIndex]));

        for (int pos = AppData.caretIndex; (AppData.charBufA[pos] != '\r') && (AppData.charBufA[pos] != '\t'); pos--) {
            targetX += f.charWidth(AppData.charBufA[pos]);
        }

        cursorX = targetX;
    }

    public int columnSpan = 1;

    /**
     * Moves the menu highlight up one item. menuHighlightY is the y of the highlighted item and
     * menuListTop the top of the list area.
     */
    private void menuUp(Graphics g) {
        menuHighlightY = menuHighlightY - font.getHeight();

        g.drawImage(TextInputMIDlet.down_active, (getWidth() / 2), (getHeight() - 7),
                Graphics.TOP | Graphics.LEFT);

        // If the item above would lie over menuListTop, the highlight stays put. If selectedItem is
        // above 0, the page is instead redrawn starting one item earlier, and the up arrow turns
        // inactive once selectedItem reaches 0.
        if (menuHighlightY < (menuListTop)) {
            menuHighlightY = menuHighlightY + font.getHeight();

            if (selectedItem > 0) {
                (selectedItem)--;
                if (selectedItem==0) {
                    g.drawImage(TextInputMIDlet.up_inactive, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(TextInputMIDlet.up_active, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                }

                firstVisibleItem = selectedItem;
                drawMenuList(g, firstVisibleItem, (selectedItem), (menuListTop), (menuHighlightY));
            }
        } else {
            menuHighlightY = menuHighlightY + font.getHeight();

            if ((selectedItem) != 0) {

                // unhighlight the current item
                g.setColor(0x00D3DCFF);
                // The bar width is the width of "Polynomial fitting" plus two 'W' widths minus 2.
                // The same width is used to clear and to highlight, so the bars cover each other
                // exactly.
                g.fillRect(scrollX, menuHighlightY,
                        ((font.stringWidth("Polynomial fitting")) + (font.charWidth('W') * 2) - 2),
                        font.getHeight());

                g.setColor(0x000000FF);

                g.drawString(AppConstants.menuLabels[selectedItem][menuId],
                        scrollX, menuHighlightY, Graphics.TOP | Graphics.LEFT);

                ((selectedItem))--;

                if ((selectedItem) <= 0) {
                    g.drawImage(TextInputMIDlet.up_inactive, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(TextInputMIDlet.up_active, (getWidth() / 2), (getHeight() - 14),
                            Graphics.TOP | Graphics.LEFT);
                }

                menuHighlightY = menuHighlightY - font.getHeight();

                // highlight the item above it
                g.setColor(0x0000FF00);
                g.fillRect(scrollX, menuHighlightY,
                        ((font.stringWidth("Polynomial fitting")) + (font.charWidth('W') * 2) - 2),
                        font.getHeight());

                g.setColor(0x00FFFFFF);
                g.drawString(AppConstants.menuLabels[selectedItem][menuId], scrollX,
                        menuHighlightY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Moves to the line below. If the cursor sits just after '\r', it is stepped past that
     * separator so the scan does not stop at once on the current line's own start.
     */
    private void listDown(Graphics g, Font f) {
        lineOffset = offsetInLine(AppData.caretIndex);

        targetX = (lineX[lineIndex]);

        lineCaretOffset[lineIndex] = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        lineBegin = (AppData.caretIndex);

        boolean foundCR = false;
        if (AppData.charBufA[lineBegin] == '\r') {
            AppConstants.caretIndex++;
            foundCR = true;
        }

        int lineEnd;
        for (lineEnd = AppData.caretIndex; (AppData.charBufA[lineEnd] != '\f') && (AppData.charBufA[lineEnd] != '\r'); lineEnd++) {
        }

        // Reaching '\f' means no line follows. The step past '\r' is undone and nothing else
        // changes.
        if (AppData.charBufA[lineEnd] == '\f') {
            if (foundCR) {
                AppConstants.caretIndex--;
            }
            return;
        }

        g.setColor(0x00FFFFFF);
        g.fillRect((leftMargin - 1), cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);
        AppData.caretIndex = lineBegin;

        while ((AppData.charBufA[AppData.caretIndex] != '\t') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            AppConstants.caretIndex--;
        }

        AppConstants.caretIndex++;

        charIndex = (lineX[lineIndex]);

        g.setClip(leftMargin, cursorY, getWidth(),
                f.getHeight());

        while ((AppData.charBufA[AppData.caretIndex] != '\f') & (AppData.charBufA[AppData.caretIndex] != '\r')) {
            g.drawChar(AppData.charBufA[AppData.caretIndex], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppData.charBufA[AppData.caretIndex]);
            AppConstants.caretIndex++;
        }

        // caretIndex and cellLength become the index just past the line's '\r', the start of the
        // next line. caretIndex is then replaced by that line's saved column.
        AppData.caretIndex = lineEnd;
        AppConstants.caretIndex++;
        cellLength = AppData.caretIndex;

        cursorY += (f.getHeight() + lineGap);

        (lineIndex)++;

        targetX = (lineX[lineIndex]);

        AppData.caretIndex = (startOfLine(lineIndex) + (lineCaretOffset[lineIndex]));

        // Past bottomLimit the text is redrawn from the bottom and cursorY moves back one line
        // step, keeping the cursor on the last visible row.
        if (cursorY > bottomLimit) {
            g.setClip(0, 0, getWidth(), getHeight());
            drawTextFromBottom(g);
            cursorY = cursorY - (f.getHeight() + lineGap);
        }

        for (int pos = AppData.caretIndex; (AppData.charBufA[pos] != '\r') && (AppData.charBufA[pos] != '\t'); pos--) {
            targetX = targetX + f.charWidth(AppData.charBufA[pos]);
        }
        cursorX = targetX;

        charIndex2 = AppData.caretIndex;

        while ((AppData.charBufA[charIndex2] != '\t') & (AppData.charBufA[charIndex2] != '\r')) {
            charIndex2--;
        }

        charIndex2++;

        charIndex = (lineX[lineIndex]);

        g.setClip(leftMargin, cursorY,
                getWidth(), f.getHeight());

        g.setColor(textBackgroundColor);
        g.fillRect(leftMargin, cursorY, getWidth(),
                f.getHeight());

        g.setColor(0x00000000);

        while ((AppData.charBufA[charIndex2] != '\f') & (AppData.charBufA[charIndex2] != '\r')) {
            g.drawChar(AppData.charBufA[charIndex2], charIndex, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            charIndex = charIndex + f.charWidth(AppData.charBufA[charIndex2]);
            charIndex2++;
        }

        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Same as listDown without repainting the lines. If the cursor passes bottomLimit, only
     * highlightLine runs, which scrolls the text page one line.
     */
    private void scrollDown(Graphics g, Font f) {
        lineOffset = offsetInLine(AppData.caretIndex);

        targetX = (lineX[lineIndex]);

        (lineCaretOffset[lineIndex]) = lineOffset;

        if (cursorVisible) {
            drawCursor(g);
        }

        (lineBegin) = (AppData.caretIndex);

        boolean foundCR = false;
        if ((AppData.charBufA[(lineBegin)] == '\r')) {
            (AppData.caretIndex)++;
            foundCR = true;
        }

        int lineEnd;
        for (lineEnd = AppData.caretIndex; (AppData.charBufA[lineEnd] != '\f') && (AppData.charBufA[lineEnd] != '\r'); lineEnd++) {
        }

        if (AppData.charBufA[lineEnd] == '\f') {
            if (foundCR) {
                (AppData.caretIndex)--;
            }

            return;
        }

        (AppData.caretIndex) = lineEnd;
        (AppData.caretIndex)++;
        cellLength = AppData.caretIndex;

        cursorY += (f.getHeight() + lineGap);
        (lineIndex)++;

        targetX = (lineX[lineIndex]);

        (AppData.caretIndex) = (startOfLine(lineIndex) + (lineCaretOffset[lineIndex]));

        if (cursorY > bottomLimit) {
            highlightLine(g);
            cursorY = cursorY - (f.getHeight() + lineGap);
        }

        for (int pos = AppData.caretIndex; (AppData.charBufA[pos] != '\r') && (AppData.charBufA[pos] != '\t'); pos--) {
            targetX = targetX + f.charWidth(AppData.charBufA[pos]);
        }
        cursorX = targetX;
    }

  public boolean showMesh = false;
  public boolean dirty = false;

  public int activeMenu;

  private boolean showCursor = false;

  public int cursorX2, endIndex;

  public int markerPos;
  public int visibleRows = 6;



  public int lineStartX;

  public int topMargin;
  public String savedHint;

  public boolean savedEditing;
  public static boolean pendingError = false;

  public boolean savedAutoScroll = false;
  public boolean savedBlocked = false;
  public boolean savedAltMode = false;

  public String hint;
  public boolean altMode = false;

  public int savedCursorRow, savedCursorCol, savedCellCol, savedCellRow;


  public int savedAlphaIndex, savedLeftMargin, savedTopMargin, savedTextBackgroundColor;
  public boolean hasResult;

  public boolean equationEditing = false;

  public int editLineY, cursorRow;

  public int cursorCol;

  public double sampleX, sampleY;

  public int functionIndex;
  public double[] seriesMinY = new double[5];
  public double[] seriesMaxY = new double[5];
  public boolean editingTable = false;

  public int parsedDegree;

  public int equationCount;

  public boolean equationsShown = false;

  /**
   * Moves the selection one row down, scrolling the list when the selection is already on its last
   * visible row.
   */
  private void menuDown(Graphics g)
  {
    menuHighlightY += font.getHeight();
    g.drawImage(TextInputMIDlet.up_active, getWidth()/2, getHeight()-14, Graphics.TOP | Graphics.LEFT);
    // The line height is added only to test whether the next row would fall below the window. Both
    // branches take it back off before drawing.
    if(menuHighlightY >= menuListTop+visibleRows*font.getHeight())
    {
      menuHighlightY -= font.getHeight();
      if(selectedItem+1 < menuItemCounts[menuId])
      {
        selectedItem++;
        if(selectedItem+1 < menuItemCounts[menuId])
        {
          g.drawImage(TextInputMIDlet.down_active, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          g.drawImage(TextInputMIDlet.down_inactive, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
        }
        // Scrolls so the new selection sits on the last visible row. With visibleRows 6 and
        // selectedItem 7, the window starts at entry 2.
        cursorPos = selectedItem-visibleRows+1;
        drawMenuList(g, cursorPos, selectedItem, menuListTop, menuHighlightY);
      }
    }
    else
    {
      // Repaints the old row without the highlight, then the next row with it. Both bars share one
      // fixed width, taken from "Polynomial fitting" plus two 'W' widths.
      menuHighlightY -= font.getHeight();
      g.setColor(0x00d3dcff);
      g.fillRect(0, menuHighlightY, font.stringWidth("Polynomial fitting")+2*font.charWidth('W')-2, font.getHeight());
      g.setColor(0x000000ff);
      g.drawString(AppConstants.menuLabels[selectedItem][menuId], scrollX, menuHighlightY, Graphics.TOP | Graphics.LEFT);
      selectedItem++;
      if(selectedItem+1 < menuItemCounts[menuId])
      {
        g.drawImage(TextInputMIDlet.down_active, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(TextInputMIDlet.down_inactive, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
      }
      menuHighlightY += font.getHeight();
      g.setColor(0x0000ff00);
      g.fillRect(0, menuHighlightY, font.stringWidth("Polynomial fitting")+2*font.charWidth('W')-2, font.getHeight());
      g.setColor(0x00ffffff);
      g.drawString(AppConstants.menuLabels[selectedItem][menuId], scrollX, menuHighlightY, Graphics.TOP | Graphics.LEFT);
    }
  }

  private void parseDegree()
  {
    // Only the single character after the '\t' start marker is read, so at most one digit counts.
    cellText = new StringBuffer().append("").append(AppConstants.charBufA[1]).toString();
    try{charIndex = Integer.parseInt(cellText);}
    catch(NumberFormatException e) {return;}
    parsedDegree = charIndex;

    // Digits 0 and 1 are read but leave degree unchanged. A non-digit such as the '\f' end marker
    // makes parseInt throw, and the method returns.
    if (parsedDegree >= 2 && parsedDegree <= 9)
    {
      degree = parsedDegree;
      inMatrixMode = false;
      textBackgroundColor = 0x00ffffff;
    }
  }

  /**
   * This snapshot is restored field by field by restoreState, so a field added to one must be
   * added to the other.
   */
  private void saveState()
  {
    savedLeftMargin = leftMargin;
    savedTopMargin = topMargin;
    savedCursorX = cursorX;
    savedCursorY = cursorY;
    savedTextBackgroundColor = textBackgroundColor;
    savedAlphaIndex = AppConstants.caretIndex;
    // hasResult carries AppConstants.ready across.
    hasResult = AppConstants.ready;
    savedAutoScroll = autoScroll;
    savedBlocked = blocked;
    savedAltMode = altMode;
    savedEditing = editingTable;
    savedCursorRow = cursorRow;
    savedCursorCol = cursorCol;
    savedCellCol = cellCol;
    savedCellRow = cellRow;
    savedHint = hint;
  }

  private void drawInputHeader(Graphics g)
  {
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
    g.setFont(font);
    g.setColor(0x00000000);
    g.drawString(headerText, leftMargin, topMargin, Graphics.TOP | Graphics.LEFT);
    g.setColor(textBackgroundColor);
    // Leaves the cursor right after the header text, where the filled input area begins.
    cursorY = topMargin;
    cursorX = leftMargin + font.stringWidth(headerText);
    g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
  }

  private void resetInput()
  {
    inMatrixMode = true;
    // An empty buffer is the '\t' start marker followed by the '\f' end marker. The scans in this
    // class stop on these characters.
    AppConstants.charBufA[0] = '\t';
    AppConstants.charBufA[1] = '\f';
    AppConstants.caretIndex = 0;
  }

  private void drawButtons(Graphics g)
  {
    drawStatusBar(g);
    // A failed image draw is ignored so painting goes on.
    try
    {
      if(tableMode && !ScreenState.overlay)
      {
        g.drawImage(TextInputMIDlet.BackToScreen, getWidth()-TextInputMIDlet.BackToScreen.getWidth(), getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        if(!confirmed)
        {
          g.drawImage(TextInputMIDlet.Clear, getWidth()-TextInputMIDlet.Clear.getWidth(), getHeight()-TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    catch(Exception e){}
  }

  private void returnToMainMenu()
  {
    // The check allows leaving when no cursor timer exists.
    if(cursorTimer != null)
    {
      cursorTimer.cancel();
    }
    midlet.canvas.showAndReset();
  }

  private void drawTitleBar(Graphics g)
  {
    textBackgroundColor = 0x00f0f000;

    // In overlay mode only the bottom line is blanked and content starts one line down. The rest
    // of the screen and the font stay as they are.
    if(ScreenState.overlay)
    {
      g.setColor(0x00ffffff);
      g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
      topMargin = font.getHeight();
      // The table and the text page below the bar start at headerHeight.
      headerHeight = topMargin;
      return;
    }
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x00525252);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    int titleBarHeight = g.getFont().getHeight()+2;
    g.fillRect(0, 0, getWidth(), titleBarHeight);
    g.setColor(0x00ffffff);
    g.drawString(cellText, getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);
    topMargin = titleBarHeight;
    headerHeight = topMargin;
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
    g.setFont(font);
  }

  private void redrawButtons(Graphics g)
  {
    drawSecondaryHeader(g);
    drawButtons(g);
    inMatrixMode = true;
    editingTable = false;
  }

  /**
   * Draws the text page in charBufA (the element's properties) below the title bar, from line
   * topLineStart on: every line starts at leftMargin, and the page stops above the bottom bar.
   */
  private void drawSecondaryHeader(Graphics g)
  {
    for (int i = 0; i < lineX.length; i++)
    {
      lineX[i] = leftMargin;
      lineCaretOffset[i] = 0;
    }
    lineIndex = 0;
    AppConstants.caretIndex = 0;
    bottomLimit = getHeight() - 2 * font.getHeight();
    drawTextPageHighlight(g);
  }

  private void drawRegressionError(Graphics g)
  {
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x00525252);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    int titleBarHeight = g.getFont().getHeight()+2;
    g.fillRect(0, 0, getWidth(), titleBarHeight);

    drawY = titleBarHeight+4;
    g.setColor(0x00ffffff);
    g.setColor(0x00ffffff);
    g.drawString("Regression Error", getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);

    drawBackButton(g);

    // The message is cellText, set by the caller, drawn in red with "!!" appended.
    pendingError = false;
    g.setColor(0x00ff0000);
    g.drawString(new StringBuffer().append(cellText).append("!!").toString(), 0, drawY, Graphics.TOP | Graphics.LEFT);
  }

  private void drawEquationsScreen(Graphics g)
  {
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    drawStatusBar(g);
    g.setColor(0x00d3dcff);
    g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
    try
    {
      g.drawImage(TextInputMIDlet.BackToScreen, getWidth()-TextInputMIDlet.BackToScreen.getWidth(), getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
      g.drawImage(TextInputMIDlet.Eqs, 0, getHeight()-TextInputMIDlet.Eqs.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    catch(Exception e){}
    g.setColor(0x00525252);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
  }

  // Appends the text of a stored value to the input buffer.
  private void appendCoefficient(int i)
  {
    String text = Double.toString(AppConstants.fitCoefficients[i]);
    textLength = text.length();
    text.getChars(0, textLength, AppConstants.inputChars, 0);
    // The '\n' ends the copy loop below, so inputChars needs room for textLength+1 characters.
    AppConstants.inputChars[textLength] = '\n';
    trimToThreeDecimals();
    // Copying starts at caretIndex, which ends just past the copied text.
    scanIndex = 0;
    while(AppConstants.inputChars[scanIndex] != '\n')
    {
      AppConstants.charBufA[AppConstants.caretIndex] = AppConstants.inputChars[scanIndex];
      AppConstants.caretIndex++;
      scanIndex++;
    }
  }

  private void drawEquation(Graphics g)
  {
    if(showCursor)
    {
      drawCursor(g);
    }

    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
    g.setFont(font);

    equationCount = 1;
    textBackgroundColor = 0x00f0f000;
    // charIndex briefly keeps the old topMargin, so bottomLimit is measured from it.
    charIndex = topMargin;
    // topMargin is advanced in place. The first row sits one line plus lineGap below its value on
    // entry.
    topMargin += font.getHeight()+lineGap;
    leftMargin = font.stringWidth("eq=  ");
    bottomLimit = getHeight()-font.getHeight()-charIndex;
    functionIndex = 1;
    charIndex = 0;
    drawY = topMargin;
    AppConstants.caretIndex = 1;
    while(AppConstants.charBufA[AppConstants.caretIndex] != '\f' && drawY < bottomLimit)
    {
      g.setColor(AppConstants.colorPalette[functionIndex]);
      g.drawString(new StringBuffer().append("eq").append(Integer.toString(charIndex+1)).append(": ").toString(), 0, (topMargin+charIndex*(font.getHeight()+lineGap)), Graphics.TOP | Graphics.LEFT);
      g.setColor(textBackgroundColor);
      g.fillRect(leftMargin, topMargin+charIndex*(font.getHeight()+lineGap), getWidth(), font.getHeight());
      g.setColor(0x00000000);
      drawX = leftMargin;
      while(AppConstants.charBufA[AppConstants.caretIndex] != '\r' && AppConstants.charBufA[AppConstants.caretIndex] != '\f')
      {
        g.drawChar(AppConstants.charBufA[AppConstants.caretIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawX += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
        AppConstants.caretIndex++;
      }
      // Skips the '\r' separator so the next row starts at its first character. The '\f' is left
      // in place to end the outer loop.
      if(AppConstants.charBufA[AppConstants.caretIndex] == '\r')
      {
        AppConstants.caretIndex++;
      }
      charIndex++;
      // Rows are one line plus lineGap apart. With a 14-pixel font, a gap of 4 and topMargin 30,
      // they start at 30, 48 and 66.
      drawY = topMargin+charIndex*(font.getHeight()+lineGap);
      equationCount++;
      functionIndex++;
    }

    cursorX = leftMargin;
    cursorY = topMargin;
    AppConstants.caretIndex = 0;
    lineStartX = leftMargin;
    AppConstants.caretIndex = 0;
    equationsShown = true;
    equationEditing = true;
    charIndex = 0;
    // equationCount starts at 1, so after two rows it is 3, and three lineX and lineCaretOffset
    // entries are reset.
    while(charIndex < equationCount)
    {
      lineX[charIndex] = leftMargin;
      lineCaretOffset[charIndex] = 0;
      charIndex++;
    }
    lineIndex = 0;
  }

  private void drawFunctionFit(Graphics g)
  {
    drawEquationsScreen(g);

    // Scan the table for the x range and the per-column y ranges.
    // Each range is seeded by its first filled cell: NaN marks a range not seeded yet.
    xMin = Double.NaN;
    xMax = Double.NaN;
    for (int i = 1; i < 5; i++)
    {
      seriesMinY[i] = Double.NaN;
      seriesMaxY[i] = Double.NaN;
    }
    pointIndex = 0;
    while(pointIndex < 100)
    {
      functionIndex = 0;
      cellIndex2 = pointIndex*rowStride+functionIndex+1;
      scanIndex = 1;
      cellText = "";
      // Cell text starts at index 1, after the '\t' marker, and ends at the '\f' marker.
      while(AppConstants.cellTexts[cellIndex2].charAt(scanIndex) != '\f')
      {
        cellText = new StringBuffer().append(cellText).append(AppConstants.cellTexts[cellIndex2].charAt(scanIndex)).toString();
        scanIndex++;
      }
      // A row with an empty first cell is skipped entirely, including its y cells.
      if(!cellText.equals(""))
      {
        sampleX = Double.parseDouble(cellText);
        // The first filled row seeds the range, and later rows only widen it.
        if(Double.isNaN(xMin))
        {
          xMin = sampleX;
          xMax = sampleX;
        }
        else if(sampleX > xMax)
        {
          xMax = sampleX;
        }
        else if(sampleX < xMin)
        {
          xMin = sampleX;
        }
        functionIndex = 1;
        while(functionIndex < 5)
        {
          cellIndex2 = pointIndex*rowStride+functionIndex+1;
          scanIndex = 1;
          cellText = "";
          while(AppConstants.cellTexts[cellIndex2].charAt(scanIndex) != '\f')
          {
            cellText = new StringBuffer().append(cellText).append(AppConstants.cellTexts[cellIndex2].charAt(scanIndex)).toString();
            scanIndex++;
          }
          if(!cellText.equals(""))
          {
            sampleY = Double.parseDouble(cellText);
            if(Double.isNaN(seriesMinY[functionIndex]))
            {
              seriesMinY[functionIndex] = sampleY;
              seriesMaxY[functionIndex] = sampleY;
            }
            else if(sampleY > seriesMaxY[functionIndex])
            {
              seriesMaxY[functionIndex] = sampleY;
            }
            else if(sampleY < seriesMinY[functionIndex])
            {
              seriesMinY[functionIndex] = sampleY;
            }
          }
          functionIndex++;
        }
      }
      pointIndex++;
    }

    // The y range spans series 1 to 4. Entry 0 of seriesMinY and seriesMaxY is not used.
    yMin = seriesMinY[1];
    yMax = seriesMaxY[1];
    functionIndex = 2;
    while(functionIndex < 5)
    {
      if(seriesMinY[functionIndex] < yMin || Double.isNaN(yMin))
      {
        yMin = seriesMinY[functionIndex];
      }
      if(seriesMaxY[functionIndex] > yMax || Double.isNaN(yMax))
      {
        yMax = seriesMaxY[functionIndex];
      }
      functionIndex++;
    }
    // A range with no filled cell is zero, as on a new screen.
    if(Double.isNaN(xMin))
    {
      xMin = 0;
      xMax = 0;
    }
    if(Double.isNaN(yMin))
    {
      yMin = 0;
      yMax = 0;
    }

    g.setColor(0x00d3dcff);
    g.fillRect(0, 0, getWidth(), g.getFont().getHeight()+2);
    g.setColor(0x00000000);
    g.drawString("Resulted Graph", getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
    g.setFont(font);
    g.setColor(0x000000ff);

    functionIndex = 1;
    drawAxes(g);
    g.setColor(0x00ff0000);
    parseDataPoints(g);

    if(nonlinearMode)
    {
      // A true result from tooFewPoints is treated as too few points and ends on the error screen.
      if(tooFewPoints(3))
      {
        cellText = "At least 3 points";
        drawRegressionError(g);
        hadError = true;
        curveFitMode = true;
        return;
      }
      // Transformed fits are always linear. The equation buffer is emptied before they run.
      degree = 1;
      AppConstants.charBufA[0] = '\t';
      AppConstants.charBufA[1] = '\f';

      functionIndex = 1;
      // nonLinearOrder selects the transform. Any value other than 1, 2 or 3 leaves the axes without a
      // curve.
      if(nonLinearOrder == 1)
      {
        while(functionIndex < 5)
        {
          if(pointCounts[functionIndex] > 2)
          {
            fitReciprocalX(g, degree);
            drawFitCurve(g);
          }
          functionIndex++;
        }
      }
      if(nonLinearOrder == 2)
      {
        while(functionIndex < 5)
        {
          if(pointCounts[functionIndex] > 2)
          {
            fitReciprocalY(g, degree);
            drawInverseCurve(g);
          }
          functionIndex++;
        }
      }
      if(nonLinearOrder == 3)
      {
        while(functionIndex < 5)
        {
          if(pointCounts[functionIndex] > 2)
          {
            fitLogTransformed(g, degree);
            drawPowerCurve(g);
          }
          functionIndex++;
        }
      }
      curveFitMode = true;
      return;
    }

    if(degree > 1)
    {
      if(tooFewPoints(3))
      {
        cellText = "At least 3 points";
        drawRegressionError(g);
        hadError = true;
        curveFitMode = true;
        return;
      }
    }
    else if(tooFewPoints(2))
    {
      cellText = "At least 2 points";
      drawRegressionError(g);
      hadError = true;
      curveFitMode = true;
      return;
    }

    AppConstants.charBufA[0] = '\t';
    AppConstants.charBufA[1] = '\f';
    functionIndex = 1;
    while(functionIndex < 5)
    {
      // A series is fitted only when its pointCounts entry exceeds 2, or 1 for a straight line.
      // This matches the 3- and 2-point messages.
      if(degree > 1)
      {
        if(pointCounts[functionIndex] > 2)
        {
          computeFit(g, degree);
          drawPolynomialCurve(g);
        }
      }
      else if(pointCounts[functionIndex] > 1)
      {
        computeFit(g, degree);
        drawPolynomialCurve(g);
      }
      functionIndex++;
    }
    curveFitMode = true;
  }

  // Removes the character before the caret in a table cell and redraws the cell text.
  private void deleteCellChar(Graphics g, int r, int c)
  {
    cellLeft = cellCol*cellWidth+leftMargin2;
    cellRight = cellLeft+cellWidth;
    cellIndex2 = r*rowStride+c+1;
    // cellTexts holds '\t', then the text, then '\f'. cellCaretIndex is the index of the character
    // before the caret. cellCaretX is the caret's x offset in the cell and cellTextX is the text's x
    // offset.
    if(AppConstants.cellTexts[cellIndex2].charAt(AppConstants.cellCaretIndex[cellIndex2]) == '\t')
    {
      return;
    }
    // If the caret would move left of the cell, the text shifts right by half a cell width (20
    // pixels for a 40-pixel cell) and the whole cell is redrawn.
    if(cellLeft+AppConstants.cellCaretX[cellIndex2]-font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(AppConstants.cellCaretIndex[cellIndex2])) < cellLeft)
    {
      prepareCellRedraw();
      AppConstants.cellTextX[cellIndex2] = AppConstants.cellTextX[cellIndex2]+((cellRight-cellLeft)/2);
      g.setColor(0x00ffffff);
      g.fillRect(cellLeft+1, cursorY+1, (cellRight-cellLeft)-1, font.getHeight()-1);
      // The clip keeps characters from spilling into the neighbouring cell.
      g.setClip(cellLeft+1, cursorY, (cellRight-cellLeft)-1, font.getHeight());
      drawX = AppConstants.cellTextX[cellIndex2]+cellLeft;
      g.setColor(0x00000000);
      charIndex = 1;
      while(AppConstants.cellTexts[cellIndex2].charAt(charIndex) != '\f')
      {
        g.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charIndex), drawX, cursorY+1, Graphics.TOP | Graphics.LEFT);
        // cellCaretIndex still holds the old caret index here, so the caret is placed after the
        // character at cellCaretIndex-1.
        if(AppConstants.cellCaretIndex[cellIndex2] == charIndex+1)
        {
          cursorX = drawX+font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charIndex));
          AppConstants.cellCaretX[cellIndex2] = cursorX-cellLeft;
        }
        drawX += font.charWidth(AppData.cellTexts[cellIndex2].charAt(charIndex));
        charIndex++;
      }
    }
    else
    {
      // Otherwise only the part from the new caret to the cell's right edge is blanked and
      // redrawn.
      AppConstants.cellCaretX[cellIndex2] -= font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(AppConstants.cellCaretIndex[cellIndex2]));
      cursorX = AppConstants.cellCaretX[cellIndex2]+cellLeft;
      g.setColor(0x00ffffff);
      g.fillRect(cellLeft+AppConstants.cellCaretX[cellIndex2], cursorY+1, (cellRight-cellLeft)-AppConstants.cellCaretX[cellIndex2], font.getHeight()-1);
      prepareCellRedraw();
      charIndex = AppConstants.cellCaretIndex[cellIndex2];
      drawX = AppConstants.cellCaretX[cellIndex2]+cellLeft;
      g.setColor(0x00000000);
      g.setClip(cellLeft+1, cursorY, (cellRight-cellLeft)-1, font.getHeight());
      while(AppConstants.cellTexts[cellIndex2].charAt(charIndex) != '\f')
      {
        g.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charIndex), drawX, cursorY+1, Graphics.TOP | Graphics.LEFT);
        drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charIndex));
        charIndex++;
      }
    }
    AppConstants.cellCaretIndex[cellIndex2]--;
  }

  private void clearCell(Graphics g, int r, int c)
  {
    cellLeft = cellCol*cellWidth+leftMargin2;
    cellRight = cellLeft+cellWidth;
    cellIndex2 = r*rowStride+c+1;
    // An empty cell is '\t' then '\f', with caret index 0 and both offsets at 2 pixels.
    // deleteCellChar treats this state as having nothing to delete.
    AppConstants.cellCaretIndex[cellIndex2] = 0;
    AppConstants.cellTextX[cellIndex2] = 2;
    AppConstants.cellCaretX[cellIndex2] = 2;
    g.setColor(0x00ffffff);
    g.fillRect(cellLeft+1, cursorY+1, (cellRight-cellLeft)-1, font.getHeight()-1);
    AppData.cellTexts[cellIndex2] = "";
    AppConstants.cellTexts[cellIndex2] = new StringBuffer().append(AppConstants.cellTexts[cellIndex2]).append('\t').toString();
    AppConstants.cellTexts[cellIndex2] = new StringBuffer().append(AppConstants.cellTexts[cellIndex2]).append('\f').toString();
  }

  private void restoreState()
  {
    leftMargin = savedLeftMargin;
    topMargin = savedTopMargin;
    cursorX = savedCursorX;
    cursorY = savedCursorY;
    textBackgroundColor = savedTextBackgroundColor;
    AppConstants.caretIndex = savedAlphaIndex;
    AppConstants.ready = hasResult;
    autoScroll = savedAutoScroll;
    blocked = savedBlocked;
    altMode = savedAltMode;
    hint = savedHint;
    cursorRow = savedCursorRow;
    cursorCol = savedCursorCol;
    cellCol = savedCellCol;
    cellRow = savedCellRow;
    editingTable = savedEditing;
  }

  private void drawMenu(Graphics g)
  {
    // The list ends one line above the bottom of the screen. With height 160, a 14-pixel font and
    // 6 rows, it starts at 160-14-84 = 62.
    menuListTop = getHeight()-font.getHeight()-visibleRows*font.getHeight();
    menuHighlightY = menuListTop;
    scrollX = 0;
    cursorPos = 0;
    selectedItem = 0;
    drawInputError(g);
    drawMenuList(g, cursorPos, selectedItem, menuListTop, menuHighlightY);
  }

  public final void onTick()
  {
    scrollOffset++;
    // After the tenth tick the counter is held at 9. Every later tick brings it back to 10 and
    // repaints again, and fullRedraw stays true.
    if(scrollOffset == 10)
    {
      fullRedraw = true;
      scrollOffset--;
      repaint();
    }
  }

  // Counts the characters between position i and the start of its line.
  private static int offsetInLine(int i)
  {
    int pos = 0;
    // This loop leaves pos at i+1 for any i of 0 or more, and the decrement below brings it back to
    // i.
    while(pos <= i) {pos++;}

    pos--;
    int length = 0;
    // The character at i is counted unless it is itself a separator, and the '\t' at index 0 ends
    // the walk. For a buffer holding '\t','a','b','\r','c','d' and i = 5, 'd' and 'c' are counted
    // and the '\r' at 3 stops it, so the result is 2.
    while(AppConstants.charBufA[pos] != '\r' && AppConstants.charBufA[pos] != '\t')
    {
      pos--;
      length++;
    }
    return length;
  }

  private void drawCurrentRow(Graphics g)
  {
    g.setColor(textBackgroundColor);
    g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
    g.setColor(0x00000000);
    // Only the first line is drawn, from index 1 up to '\r' or '\f', starting at that line's
    // cached x. The clip cuts off text past the row.
    drawX = lineX[lineIndex];
    charIndex2 = 1;
    g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
    while(AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
    {
      g.drawChar(AppConstants.charBufA[charIndex2], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
      drawX += font.charWidth(AppConstants.charBufA[charIndex2]);
      charIndex2++;
    }
    cursorX = lineX[lineIndex];
    AppConstants.caretIndex = 0;
  }

  // Finds the start of the line above the caret and redraws the text from there.
  private void drawLastRow(Graphics g)
  {
    if(equationsShown || detailMode)
    {
      g.setColor(0x00ffffff);
      g.fillRect(0, topMargin, getWidth(), (getHeight()-font.getHeight())-topMargin);
      charIndex = AppConstants.caretIndex;
      while(AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t')
      {
        charIndex--;
      }
      // A '\t' means the caret is on the first line, so there is no line above. The text area has
      // already been blanked at this point.
      if(AppConstants.charBufA[charIndex] == '\t')
      {
        return;
      }
      // Steps past that separator to the one before it, and the increment then lands on the first
      // character of the line above. With the buffer '\t','a','b','\r','c','d' and the caret at 5,
      // the first scan stops at 3 and this one at 0, so topLineStart becomes 1.
      do
      {
        charIndex--;
      }
      while(AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t');
      charIndex++;
      topLineStart = charIndex;

      drawLineNumbersAbove(g);
      drawTextPage(g);
    }
  }

   public int curX, curY;
  /**
   * In the curve plots this holds the previous point's y pixel, paired with prevPixelX.
   */
   public int prevPixelY;

public int pageStart;

public int lineScan;

public int textLine;

public int prevPixelX;

public int drawStart, prevLineEnd;

private void highlightLine(final Graphics graphics) {

    if (!this.detailMode)
    {
      return;
    }
    
    charIndex = topLineStart;

    // Finds the end of the line that starts at topLineStart. A '\f' means this is the last line, and
    // nothing is redrawn.
    while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\f')
    {
    	charIndex += 1;
    }

    if (AppConstants.charBufA[charIndex] == '\f')
    {
      return;
    }

    graphics.setColor(0xffffff);
    graphics.fillRect(0, headerHeight, getWidth(), getHeight() - 
              (font.getHeight() + headerHeight));
    // topLineStart moves past the '\r' to the start of the next line.
    charIndex += 1;
    topLineStart = charIndex;
    
    drawLineNumbers(graphics);
    drawTextPageHighlight(graphics);
}

private void drawLineNumbersAbove(final Graphics graphics)
{

  if(calculating) return;

  // Same numbering as drawLineNumbers, but it starts at lineIndex and skips rebuilding the index.
  charIndex = lineIndex - 1;
  int i = 0;

  do
  {
    endIndex = i;
    drawY = (headerHeight + (endIndex * (font.getHeight() + lineGap)));

    if (((charIndex <= equationCount + 1 ? 1 : 0) & ( drawY < bottomLimit ? 1 : 0)) == 0) break;
      graphics.setColor(0);
      graphics.drawString(new StringBuffer().append(Integer.toString(charIndex + 1)).append(".").toString(), 0, headerHeight + (endIndex * (font.getHeight() + lineGap)), Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0xffffff);
      graphics.fillRect(leftMargin, headerHeight + (endIndex * (font.getHeight() + lineGap)), getWidth(), font.getHeight());
      charIndex += 1;
      i = endIndex + 1;
  }
  while (true);
}

private void drawLineNumbers(final Graphics graphics)
{
  // Runs before the calculating check, so the index is rebuilt even while a calculation is busy.
  rebuildLineIndex();

  if(calculating) return;

  charIndex = textLine;
  int i = 0;

  do
  {
    endIndex = i;
    drawY = headerHeight + (endIndex * (font.getHeight() + lineGap));

    // Numbers run from textLine+1. They stop after equationCount+2 or once a row would start
    // at bottomLimit. Rows are font height plus lineGap apart: header 20, font 12 and gap 4 put
    // row 2 at 52.
    if (((charIndex <= equationCount + 1 ? 1 : 0) & ( drawY < bottomLimit ? 1 : 0)) == 0) break;
      graphics.setColor(0);
      graphics.drawString(new StringBuffer().append(Integer.toString(charIndex + 1)).append(".").toString(), 0, headerHeight + (endIndex * (font.getHeight() + lineGap)), Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0xffffff);
      graphics.fillRect(leftMargin, headerHeight + (endIndex * (font.getHeight() + lineGap)), getWidth(), font.getHeight());
      charIndex += 1;
      i = endIndex + 1;
  }
  while (true);
}

/**
 * Returns the index of the lineNumber-th '\r' in charBufA, or 0 when lineNumber is 0. The buffer
 * must hold at least that many '\r' characters.
 */
private static int startOfLine(final int lineNumber)
{

  int i = 0;
  int j = 0;

  while (j < lineNumber)
  {

    if (AppConstants.charBufA[i]== '\r')
    {
      j++;
    }

    i++;
  }

  i--;

  if (i < 0)
  {
    i = 0;
  }

  return i;
}

private void drawText(Graphics graphics)
{
  

  drawY = headerHeight;
  drawX = cellPadding;
  charIndex2 = drawStart;
  graphics.setColor(0);
  
  // Each '\r' starts a new row at cellPadding. Drawing stops at '\f' or once drawY passes
  // bottomLimit.
  while ((AppConstants.charBufA[charIndex2] !='\f') & (drawY <= bottomLimit))
  {
    while ((AppConstants.charBufA[charIndex2] !='\f') && (AppConstants.charBufA[charIndex2]!='\r'))
    {
      graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, drawY, Graphics.TOP | Graphics.LEFT);
      drawX = drawX + font.charWidth(AppConstants.charBufA[charIndex2]);
      charIndex2 += 1;
    }

    if (AppConstants.charBufA[charIndex2]=='\f')
    {
      return;
    }

    drawX = cellPadding;
    charIndex2 += 1;
    drawY += font.getHeight();
  }
}
private void drawMenuList(Graphics g, int startIndex, int selectedLabel, int top, int bottom)
{

    charIndex = startIndex;
    int k = top;
    g.setColor(13884671);
    g.fillRect(0, k - 1, font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W'), visibleRows * font.getHeight() + 1);
    g.setColor(255);    
    g.drawRect(0, k - 1, font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W'), visibleRows * font.getHeight() + 1);
    g.setColor(255);
    // The clamp writes visibleRows itself, so a smaller count stays in effect for later calls.
    if (visibleRows > menuItemCounts[menuId])
    {
      visibleRows = menuItemCounts[menuId];
    }

    endIndex = 1;

    while (endIndex <= visibleRows)
    {
      g.drawString(AppConstants.menuLabels[charIndex][menuId], 0, k, Graphics.TOP | Graphics.LEFT);
      k += font.getHeight();
      charIndex += 1;
      endIndex += 1;
    }

    g.setColor(65280);

    final int leftPadding = 0;
    final int width = font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W') - 2;
    final int highlightY = bottom; 	
    final int height = font.getHeight();
    // The highlighted row is drawn at bottom with the label selectedLabel, over the listed rows.
    g.fillRect(leftPadding,highlightY,width,height);    

    g.setColor(0xffffff);

    g.drawString(AppConstants.menuLabels[selectedLabel][menuId], 0, highlightY, Graphics.TOP | Graphics.LEFT);
    
}
private void drawTextFromBottom(final Graphics graphics)
{
  // Starts with the line at drawStart, drawn at bottomLimit, then walks back one line per row up to
  // the header.
  prevLineEnd = drawStart;
  drawY = cursorY - font.getHeight();
  drawX = cellPadding;
  graphics.setColor(0);
  charIndex2 = prevLineEnd;

  while (AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
  {
    graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, bottomLimit, Graphics.TOP | Graphics.LEFT);
    drawX += font.charWidth(AppConstants.charBufA[charIndex2]);
    charIndex2 += 1;
  }

  drawY -= font.getHeight();
  // drawStart-1 is the '\r' ending the previous line, so drawStart-2 is that line's last character.
  // An empty previous line still works, because the walk stops at once and draws nothing.
  prevLineEnd -= 2;

  while (drawY >= headerHeight)
  {
    drawX = cellPadding;
    lineScan = prevLineEnd;
    
    // walk back to the start of the previous line
    while (AppConstants.charBufA[lineScan] != '\t' && AppConstants.charBufA[lineScan] != '\r')
    {
      lineScan -= 1;
    }

    prevLineEnd = lineScan - 1;
    lineScan++;
    charIndex2 = lineScan;

    while (AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
    {
      graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, drawY, Graphics.TOP | Graphics.LEFT);
      drawX += font.charWidth(AppConstants.charBufA[charIndex2]) ;
      charIndex2 += 1;
    }

    drawY -= font.getHeight();
    lineScan = prevLineEnd;
  }
}
/* Cuts the number text in inputChars to three decimals, keeping any exponent. */
private void trimToThreeDecimals()
{
  charIndex = 0;

  while (AppConstants.inputChars[charIndex] != '.' & AppConstants.inputChars[charIndex] != '\n')
  {    
    charIndex += 1;
  }

  if (AppConstants.inputChars[charIndex]=='.')
  {
    charIndex += 1;
    endIndex = charIndex;
    int k = 3;

    // Keeps at most three digits after the '.'. If the fraction is shorter, the text is left as it
    // is. Text with no '.' is never changed. The text must end in '\n' or the scans run past it.
    while (AppConstants.inputChars[endIndex] != 'E' & AppConstants.inputChars[endIndex] != '\n' & k >= 1)
    {
      endIndex += 1;
      k -= 1;
    }

    if (k >= 1)
    {
      return;
    }
    else
    {
        charIndex = endIndex;

        while (AppConstants.inputChars[charIndex]!='E' & AppConstants.inputChars[charIndex]!= '\n')
        {
          charIndex += 1;
        }

        if (AppConstants.inputChars[charIndex] == 'E')
        {

          while (AppConstants.inputChars[charIndex] !='\n')
          {
            // Moves the exponent left over the cut digits: "1.23456E-5" becomes "1.234E-5" and
            // "1.2345" becomes "1.234".
            AppConstants.inputChars[endIndex] = AppConstants.inputChars[charIndex];
            charIndex += 1;
            endIndex += 1;
          }          
        }
        AppConstants.inputChars[endIndex] = '\n';
      }

    }
  
}
private void drawAxes(final Graphics graphics)
{
  // The determinant field is reused here as x units per pixel. For x in -5..5 and width 101 it is
  // 0.1, which puts the y axis at pixel 50.
  determinant = (xMax - xMin) / (getWidth() - 1);
  double axisY;

  if (yMin == yMax)
  {
    if (yMin > 0)
    {
      axisY = getHeight() - 19;
    }
    else
    {
      axisY = getHeight() / 2 - 19;
    }

    drawY = (int)axisY;
  }
  else
  {
    if (yMin > 0)
    {
      axisY = getHeight() - 19;
    }
    else
    {
      // With negative yMin the x axis moves up from the bottom margin. Height 138 with y in -2..8
      // gives 119 - 2*100/10 = 99.
      axisY = getHeight() - 19 + yMin * (getHeight() - 38) / (yMax - yMin);
    }

    drawY = (int)axisY;
  }

  double axisX = xMin;

  if (xMin > 0 || xMin < 0 && xMax < 0)
  {
    axisX = 1;
  }

  if (xMin < 0 && xMax < 0)
  {
    drawY = getHeight() - 19;
  }

  graphics.drawLine((int)axisX, drawY, getWidth() - 1, drawY);

  // Arrowhead reaches 4 pixels back and 3 pixels to each side of the axis end.
  graphics.drawLine(getWidth() - 1 - 4, drawY - 3, getWidth() - 1, drawY);
  graphics.drawLine(getWidth() - 1 - 4, drawY + 3, getWidth() - 1, drawY);
  graphics.drawLine(getWidth() - 1 - 4, drawY - 3, getWidth() - 1 - 4, drawY + 3);

  // When the axis sits too close to the header, only the xMax label is drawn, and it goes at the
  // top.
  if (drawY - font.getHeight() < headerHeight)
  {
    graphics.drawString(Double.toString(xMax), getWidth() - 1 - font.stringWidth(Double.toString(xMax)), headerHeight, Graphics.TOP | Graphics.LEFT);
  }
  else
  {
    graphics.drawString(Double.toString(xMin), 0, drawY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.drawString(Double.toString(xMax), getWidth() - 1 - font.stringWidth(Double.toString(xMax)), drawY - font.getHeight(), Graphics.TOP | Graphics.LEFT);
  }

  axisX = 1;

  if (xMin < 0 && xMax > 0)
  {
    axisX = (int)(-xMin / determinant);
  }

  graphics.drawLine((int)axisX, 19, (int)axisX, getHeight() - 19);
  graphics.drawLine((int)axisX - 4, 22, (int)axisX, 19);
  graphics.drawLine((int)axisX + 4, 22, (int)axisX, 19);
  graphics.drawLine((int)axisX - 4, 22, (int)axisX + 4, 22);

  if (yMin == yMax)
  {
    return;
  }

  // The yMax label is cut to one digit after the '.', so "12.345" is drawn as "12.3".
  String s = Double.toString(yMax);
  charIndex = s.length();
  endIndex = 0;

  while (endIndex < charIndex && s.charAt(endIndex)!='.')
  {
    endIndex += 1;
  }

  if (s.charAt(endIndex)=='.')
  {
    s = s.substring(0, endIndex + 2);
  }

  graphics.drawString(s, (int)axisX, 19, Graphics.TOP | Graphics.LEFT);
}
/* Least-squares polynomial fit of the current function's points. */
private double[][] computeFit(final Graphics graphics, final int degree)
{
// Builds the normal equations for y = c0 + c1*x + ... + cn*x^n. Here [i][1] is x and [i][0] is y.
// For points (1,2) and (2,3) at degree 1, the matrix is [[2,3],[3,5]] and the right side is [5,8],
// giving c0=1 and c1=1.
  double[][] normalMatrix = new double[degree + 1][degree + 1];
  double[] rightSide = new double[degree + 1];
  double[] powers = new double[degree + 1];

  // Row 0 gets the plain powers, including the point count at [0][0]. Rows 1..n get the products
  // of powers. Only the first pointCounts[functionIndex] points are read.
  for (int i = 0; i < pointCounts[functionIndex]; i++)
  {
    rightSide[0] += AppConstants.matrixData[i][0][functionIndex];
    double pow = 1;

    for (int j = 0; j < degree + 1; j++)
    {
      powers[j] = pow;
      normalMatrix[0][j] += pow;
      pow *= AppConstants.matrixData[i][1][functionIndex];
    }

    for (int j = 1; j < degree + 1; j++)
    {
      rightSide[j] += AppConstants.matrixData[i][0][functionIndex] * powers[j];

      for (int k = 0; k < rightSide.length; k++)
      {
        normalMatrix[j][k] += powers[j] * powers[k];
      }
    }
  }

  // Stored in the shared vectorData, which drawFitCurve reads to build its formula.
  AppConstants.vectorData = solveGaussian(normalMatrix, rightSide);
  return AppConstants.vectorData;
}

private boolean checkTooFewPoints(final Graphics graphics)
{	
  // Drawing starts only when menuName differs from the saved name, and only then does the method
  // return true.
  if (AppConstants.menuName.equals(BirthdayStore.getSavedName()))
  {
    return false;
  }

  startDrawing(graphics);

  return true;
}
/**
 * Copies both inputs first, so the caller's normal equations are not changed. The answer goes in
 * column functionIndex of a 20x10 array, with row i holding the coefficient of x^i. So length must
 * be at most 20 and functionIndex below 10. Rows past length stay 0.
 */
private double[][] solveGaussian(final double[][] coefficients, final double[] constants)
{
  final double[][] matrix = new double[coefficients.length][coefficients[0].length];
  final double[] vector = new double[constants.length];
  final int length = vector.length;
  final double[][] result = new double[20][10];  

  for (int i = 0; i < coefficients.length; i++)
  {
    for (int j = 0; j < coefficients[i].length; j++)
    {
      matrix[i][j] = coefficients[i][j];
    }

    vector[i] = constants[i];
  }

  
  // Forward elimination runs with no row swaps. A zero on the diagonal divides by zero and makes
  // the coefficients infinite or NaN. Entries below the diagonal are never cleared, because
  // back-substitution only reads j > i.
  for (int i = 0; i < length - 1; i++)
  {
    final double pivot = matrix[i][i];
    for (int j = i + 1; j < length; j++)
    {    	
      final double factor = matrix[j][i] / pivot;
      for (int l = i + 1; l < length; l++)
      {
        matrix[j][l] = matrix[j][l] - factor * matrix[i][l];
      }
      vector[j] -= factor * vector[i];
    }	
  }
  // Back-substitution phase
  result[length-1][functionIndex] = vector[length-1] / matrix[length-1][length-1];
  // Walks upward from the last row, so each result[j] is solved before row i reads it.
  for (int i = length-2; i >= 0; --i)
  {
    double sum = vector[i];
    for (int j = i + 1; j < length; ++j)
    {
      sum -= matrix[i][j] * result[j][functionIndex];
    }
    result[i][functionIndex] = (sum / matrix[i][i]);
  }

  return result;
}

/**
 * Same least-squares fit, but 1/y is fitted against powers of 1/x.
 */
private double[][] fitReciprocalX(final Graphics graphics, final int degree)
{
  final double[][] normalMatrix = new double[degree + 1][degree + 1];
  final double[] rightSide = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < pointCounts[functionIndex]; i++)
  {
    final double fitY = 1.0D / AppConstants.matrixData[i][0][functionIndex];
    double fitX;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(fitX = 1.0D / AppConstants.matrixData[i][1][functionIndex]) && !Double.isInfinite(fitX)
        && !Double.isNaN(fitY) && !Double.isInfinite(fitY))
    {
      rightSide[0] += fitY;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double xFactor = 1.0D / AppConstants.matrixData[i][1][functionIndex];
        powers[j] = pow;
        normalMatrix[0][j] += pow;
        pow *= xFactor;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double yFactor = 1.0D / AppConstants.matrixData[i][0][functionIndex];
        rightSide[j] += yFactor * powers[j];

        for (int k = 0; k < rightSide.length; k++)
        {
          normalMatrix[j][k] += powers[j] * powers[k];
        }
      }
    }
  }

  AppConstants.vectorData = solveGaussian(normalMatrix, rightSide);
  return AppConstants.vectorData;
}

/**
 * Same least-squares fit, but the plain y is fitted against powers of 1/x.
 */
private double[][] fitReciprocalY(final Graphics graphics, final int degree)
{
  final double[][] normalMatrix = new double[degree + 1][degree + 1];
  final double[] rightSide = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < pointCounts[functionIndex]; i++)
  {
    final double fitY = AppConstants.matrixData[i][0][functionIndex];
    double fitX;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(fitX = 1.0D / AppConstants.matrixData[i][1][functionIndex]) && !Double.isInfinite(fitX)
        && !Double.isNaN(fitY) && !Double.isInfinite(fitY))
    {
      rightSide[0] += fitY;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double xFactor = 1.0D / AppConstants.matrixData[i][1][functionIndex];
        powers[j] = pow;
        normalMatrix[0][j] += pow;
        pow *= xFactor;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double yFactor = AppConstants.matrixData[i][0][functionIndex];
        rightSide[j] += yFactor * powers[j];

        for (int k = 0; k < rightSide.length; k++)
        {
          normalMatrix[j][k] += powers[j] * powers[k];
        }
      }
    }
  }

  
  AppConstants.vectorData = solveGaussian(normalMatrix, rightSide);
  return AppConstants.vectorData;
}

/**
 * Same least-squares fit, with both x and y passed through MathUtil.lnApprox first.
 */
private double[][] fitLogTransformed(final Graphics graphics, final int degree)
{
  final double[][] normalMatrix = new double[degree + 1][degree + 1];
  final double[] rightSide = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < pointCounts[functionIndex]; i++)
  {
    double fitY = 
      MathUtil.lnApprox(AppConstants.matrixData[i][0][functionIndex]);
    double fitX;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(fitX = 
          MathUtil.lnApprox(AppConstants.matrixData[i][1][functionIndex])) && !Double.isInfinite(fitX)
        && !Double.isNaN(fitY) && !Double.isInfinite(fitY))
    {
      rightSide[0] += fitY;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double xFactor = 
          MathUtil.lnApprox(AppConstants.matrixData[i][1][functionIndex]);
        powers[j] = pow;
        normalMatrix[0][j] += pow;
        pow *= xFactor;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double yFactor = 
          MathUtil.lnApprox(AppConstants.matrixData[i][0][functionIndex]);
        rightSide[j] += yFactor * powers[j];

        for (int k = 0; k < rightSide.length; k++)
        {
          normalMatrix[j][k] += powers[j] * powers[k];
        }
      }
    }
  }


  AppConstants.vectorData = solveGaussian(normalMatrix, rightSide);
  return AppConstants.vectorData;
}

private void drawFitCurve(final Graphics graphics)
{
  // 1/c is NaN only when c itself is NaN, since 1/0 gives Infinity. So only a NaN constant term
  // stops the drawing.
  if (Double.isNaN(1.0D / AppConstants.vectorData[0][functionIndex]))
  {
    return;
  }
  

  cellText = "f(x)=";
  AppConstants.charBufA[AppConstants.caretIndex] = 'y';
  AppConstants.caretIndex += 1;
  AppConstants.charBufA[AppConstants.caretIndex] = '=';
  AppConstants.caretIndex += 1;

  // Writes the formula twice: as "y=..." into charBufA, ending with '\r', and as "f(x)=..." into
  // cellText. With c0=2 and c1=4 the charBufA text is y=0.25*x/(1+0.5*x).
  for (int term = 0; term <= degree; term++)
  {
    if (term == 0)
    {
      String  s = Double.toString(1.0D / AppConstants.vectorData[1][functionIndex]);
      textLength = s.length();
      s.getChars(0, textLength, AppConstants.inputChars, 0);
      AppConstants.inputChars[textLength] = '\n';
      // charBufA receives the number cut to three decimals, but cellText keeps the full
      // Double.toString text.
      trimToThreeDecimals();
      charIndex = 0;

      while (AppConstants.inputChars[charIndex] != '\n')
      {
        AppConstants.charBufA[AppConstants.caretIndex]=AppConstants.inputChars[charIndex] ;
        AppConstants.caretIndex += 1;
        charIndex += 1;
      }

      cellText = new StringBuffer().append(cellText).append(Double.toString(1.0D / AppConstants.vectorData[1][functionIndex])).toString();
      cellText = new StringBuffer().append(cellText).append('*').toString();
      AppConstants.charBufA[AppConstants.caretIndex] = '*';
      AppConstants.caretIndex += 1;
      cellText = new StringBuffer().append(cellText).append("x").toString();
      AppConstants.charBufA[AppConstants.caretIndex] = 'x';
      AppConstants.caretIndex += 1;
      cellText = new StringBuffer().append(cellText).append("/(").toString();
      AppConstants.charBufA[AppConstants.caretIndex] = '/';
      AppConstants.caretIndex += 1;
      AppConstants.charBufA[AppConstants.caretIndex] = '(';
      AppConstants.caretIndex += 1;
    }
    else
    {
      String  s = Double.toString(AppConstants.vectorData[0][functionIndex] / 
            AppConstants.vectorData[1][functionIndex]);
      textLength = s.length();
      s.getChars(0, textLength, AppConstants.inputChars, 0);
      AppConstants.inputChars[textLength] = '\n';
      trimToThreeDecimals();
      cellText = new StringBuffer().append(cellText).append("1").toString();
      AppConstants.charBufA[AppConstants.caretIndex] = '1';
      AppConstants.caretIndex += 1;

      // A '+' is added unless the term's text brings its own '-' sign, so a zero term gets it too.
      if (AppConstants.inputChars[0] != '-')
      {
        cellText = new StringBuffer().append(cellText).append("+").toString();
        AppConstants.charBufA[AppConstants.caretIndex] = '+';
        AppConstants.caretIndex += 1;
      }

      charIndex = 0;

      while (AppConstants.inputChars[charIndex] != '\n')
      {
        AppConstants.charBufA[AppConstants.caretIndex]=AppConstants.inputChars[charIndex] ;
        AppConstants.caretIndex += 1;
        charIndex += 1;
      }

      cellText = new StringBuffer().append(cellText).append(Double.toString(AppConstants.vectorData[0][functionIndex] / 
              AppConstants.vectorData[1][functionIndex])).toString();
      cellText = new StringBuffer().append(cellText).append('*').toString();
      AppConstants.charBufA[AppConstants.caretIndex] = '*';
      AppConstants.caretIndex += 1;
      cellText = new StringBuffer().append(cellText).append("x)").toString();
      AppConstants.charBufA[AppConstants.caretIndex] = 'x';
      AppConstants.caretIndex += 1;
      AppConstants.charBufA[AppConstants.caretIndex] = ')';
      AppConstants.caretIndex += 1;
    }
  }

  AppConstants.charBufA[AppConstants.caretIndex] = '\r';  
  AppConstants.caretIndex += 1;
  textLength = cellText.length();
  // Overwrites the number text left in inputChars with the whole cellText line.
  cellText.getChars(0, textLength, AppConstants.inputChars, 0);
  AppConstants.inputChars[textLength] = '\n';
  // The step is one pixel's width of x, so each column of the screen gets about one sample.
  double dInc = (xMax - xMin) / getWidth();
  sampleX = xMin;
  // x maps to pixels 1..width-1 and y maps between 19-pixel top and bottom margins. With width 101
  // and x in 0..10, x=5 lands on pixel 51.
  prevPixelX = (int)(1.0D + 
          (sampleX - xMin) * (getWidth() - 1) / (xMax - xMin));
  prevPixelY = (int)(getHeight() - 19 - (evaluate(sampleX) - yMin) * 
          (getHeight() - 38) / (yMax - yMin));
  graphics.setColor  (AppConstants.colorPalette[functionIndex]);
  // Limits the curve to the area below clipTop and above the bottom font-height strip. The clip is
  // reset to the full canvas afterward so later drawing is not cut.
  graphics.setClip(0, this.clipTop, getWidth(), getHeight() - this.clipTop - font.getHeight());

  while (sampleX < xMax)
  {
    curX = 
      (int)(1.0D + (sampleX - xMin) * (getWidth() - 1) / (xMax - xMin));
    curY = ((int)(getHeight() - 19 - 
            (evaluate(sampleX) - yMin) * (getHeight() - 38) / (yMax - yMin)));
    graphics.drawLine(prevPixelX, prevPixelY, curX, curY);
    sampleX += dInc;
    prevPixelY = curY;
    prevPixelX = curX;
  }

  graphics.setClip(0, 0, getWidth(), getHeight());
}

  public boolean enabled = false;

  public int elementCount;
  public int counter;
  public boolean clearPending = false;

  public int columnIndex;

  public double result;

  public double currentValue;

  /**
   * Builds "y=..." display text in charBufA and a matching "f(x)=..." formula for a polynomial,
   * then plots it. Nothing is drawn when the constant term is NaN.
   */
  private void drawPolynomialCurve(Graphics graphics) {

    if (Double.isNaN(AppData.vectorData[0][functionIndex])) {
      return;
    }

    this.cellText = "f(x)=";
    AppData.charBufA[AppData.caretIndex++] = 'y';
    AppData.charBufA[AppData.caretIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      // Zero and positive coefficients get an explicit '+'; negative ones bring their own '-' from
      // Double.toString.
      if (!(AppData.vectorData[idx][functionIndex] < 0.0)) {

        this.cellText += '+';
        AppData.charBufA[AppData.caretIndex++] = '+';
      }

      // Each term passes through inputChars as scratch, so the formula may only be copied there
      // after this loop.
      String result1 = Double.toString(AppData.vectorData[idx][functionIndex]);
      this.textLength = result1.length();
      result1.getChars(0, this.textLength, AppData.inputChars, 0);
      AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

      trimToThreeDecimals();  //normalize exponential value format

      for (this.charIndex = 0; AppData.inputChars[this.charIndex] != '\n'; this.charIndex++) {

        AppData.charBufA[AppData.caretIndex++] = AppData.inputChars[this.charIndex];  //copy numeric field to the display buffer
      }

      //create the displayed formula elements for this term
      this.cellText += Double.toString(AppData.vectorData[idx][functionIndex]);
      // The parsed formula always spells a term as c*x^i, e.g. "+2.0*x^1"; only the display text
      // is shortened.
      this.cellText += '*';
      this.cellText += "x^";
      this.cellText += Integer.toString(idx);

      //copy the displayed formula elements for this term to the display buffer
      if (idx != 0) {
        // The display drops "*x" for the constant term and "^1" for the linear one; the exponent
        // is one char from digitChars.
        AppData.charBufA[AppData.caretIndex++] = '*';
        AppData.charBufA[AppData.caretIndex++] = 'x';
        if (idx != 1) {
          AppData.charBufA[AppData.caretIndex++] = '^';
          AppData.charBufA[AppData.caretIndex++] = AppData.digitChars[idx];
        }
      }
      idx++;
    }
    // '\r' ends this formula's line for the text pager.
    AppData.charBufA[AppData.caretIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    // splitFormula reads the variable between '(' and ')' and the formula after '=' from here on
    // every evaluate call.
    this.cellText.getChars(0, this.textLength, AppData.inputChars, 0);
    AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    // dx gives one sample per pixel column. x maps to 1..width; with width 240, xMin -5 and xMax
    // 5, x=0 gives (int)(1 + 5*239/10) = 120.
    sampleX = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    // yMin lands at height-19 and yMax at 19. With height 320, yMin -10, yMax 10 and f(x)=0: 301 -
    // 10*282/20 = 160.
    prevPixelY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppData.colorPalette[functionIndex]);
    // Keeps the curve out of the top clipTop rows and the bottom font-height strip; the full clip
    // is restored after the loop.
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (sampleX < xMax) {
      curX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, prevPixelY, curX, curY);
      sampleX += dx;
      prevPixelY = curY;
      prevPixelX = curX;
    }

    graphics.setClip(0, 0, this.getWidth(), this.getHeight());

    return;
  }

  /**
   * Plots c/x + k, with c from vectorData[1] and k from vectorData[0]; the reciprocal term is
   * always written first.
   */
  private void drawInverseCurve(Graphics graphics) {

    if (Double.isNaN(AppData.vectorData[0][functionIndex])) {
      return;
    }

    this.cellText = "f(x)=";
    AppData.charBufA[AppData.caretIndex++] = 'y';
    AppData.charBufA[AppData.caretIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      if (idx == 0) {
        //create inverse quotient term for display and evaluation
        double coefficient = AppData.vectorData[1][functionIndex];
        String result1 = Double.toString(coefficient);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppData.inputChars, 0);
        AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        trimToThreeDecimals();  //normalize exponential value format

        for (this.charIndex = 0; AppData.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppData.charBufA[AppData.caretIndex++] = AppData.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //create the displayed formula elements for this term
        this.cellText += Double.toString(coefficient);
        this.cellText += '/';
        AppData.charBufA[AppData.caretIndex++] = '/';
        this.cellText += "x";
        AppData.charBufA[AppData.caretIndex++] = 'x';
      }
      else {
        //create the displayed formula elements for this term
        double coefficient = AppData.vectorData[0][functionIndex];
        String result1 = Double.toString(coefficient);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppData.inputChars, 0);
        AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        trimToThreeDecimals();  //normalize exponential value format
        // The constant gets '+' unless its text brings its own '-', so a zero one gets it too.
        if (AppData.inputChars[0] != '-') {
          this.cellText += "+";
          AppData.charBufA[AppData.caretIndex++] = '+';
        }

        for (this.charIndex = 0; AppData.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppData.charBufA[AppData.caretIndex++] = AppData.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //add this term to the expression under construction
        this.cellText += Double.toString(coefficient);
      }
      idx++;
    }
    AppData.charBufA[AppData.caretIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    this.cellText.getChars(0, this.textLength, AppData.inputChars, 0);
    AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    sampleX = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    prevPixelY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppData.colorPalette[functionIndex]);
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (sampleX < xMax) {
      curX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, prevPixelY, curX, curY);
      sampleX += dx;
      prevPixelY = curY;
      prevPixelX = curX;
    }

    graphics.setClip(0, 0, this.getWidth(), this.getHeight());

    return;
  }

  /**
   * Plots scale*x^exponent. The idx 0 pass adds nothing; the whole term comes from the later pass.
   */
  private void drawPowerCurve(Graphics graphics) {

    if (Double.isNaN(MathUtil.lnApprox(AppData.vectorData[0][functionIndex]))) {
      return;
    }

    this.cellText = "f(x)=";
    AppData.charBufA[AppData.caretIndex++] = 'y';
    AppData.charBufA[AppData.caretIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      if (idx != 0) {
        //create the displayed formula elements for this term
        double scale = MathUtil.exp(AppData.vectorData[0][functionIndex]);
        String result1 = Double.toString(scale);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppData.inputChars, 0);
        AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        trimToThreeDecimals();  //normalize exponential value format

        for (this.charIndex = 0; AppData.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppData.charBufA[AppData.caretIndex++] = AppData.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //create the displayed formula elements for this term
        this.cellText += Double.toString(scale);
        this.cellText += '*';
        AppData.charBufA[AppData.caretIndex++] = '*';
        this.cellText += "x";
        AppData.charBufA[AppData.caretIndex++] = 'x';
        this.cellText += '^';
        AppData.charBufA[AppData.caretIndex++] = '^';
        //create the displayed formula elements for this term
        double exponent = AppData.vectorData[1][functionIndex];
        String result2 = Double.toString(exponent);
        this.textLength = result2.length();
        result2.getChars(0, this.textLength, AppData.inputChars, 0);
        AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        trimToThreeDecimals();  //normalize exponential value format

        for (this.charIndex = 0; AppData.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppData.charBufA[AppData.caretIndex++] = AppData.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //add this term to the expression under construction
        this.cellText += Double.toString(exponent);
      }
      idx++;
    }
    AppData.charBufA[AppData.caretIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    this.cellText.getChars(0, this.textLength, AppData.inputChars, 0);
    AppData.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    sampleX = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    prevPixelY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppData.colorPalette[functionIndex]);
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (sampleX < xMax) {
      curX = (int) (1 + ((sampleX - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(sampleX) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, prevPixelY, curX, curY);
      sampleX += dx;
      prevPixelY = curY;
      prevPixelX = curX;
    }

    graphics.setClip(0, 0, this.getWidth(), this.getHeight());

    return;
  }

  /**
   * Rebuilds cellTexts[cellIndex2] without the char at index cellCaretIndex[cellIndex2], keeping the
   * '\f' end. With "ab=cd\f" and order 2 the entry becomes "abcd\f". A '\f' must follow that index
   * or charAt throws.
   */
  private void prepareCellRedraw() {

    for (this.charIndex = 0; this.charIndex <= AppData.cellCaretIndex[cellIndex2] - 1; this.charIndex++) {

      // An early '\f' ends the head copy, but the tail copy still starts after the order index.
      if (AppData.cellTexts[cellIndex2].charAt(this.charIndex) == '\f') {
        break;
      }
      else {
        AppData.charBufA[this.charIndex] = AppData.cellTexts[cellIndex2].charAt(this.charIndex);  //load function name
      }
    }
    for (this.endIndex = AppData.cellCaretIndex[cellIndex2] + 1; ; this.endIndex++) {
      if (AppData.cellTexts[cellIndex2].charAt(this.endIndex) == '\f') {
        break;
      }
      AppData.charBufA[this.charIndex] = AppData.cellTexts[cellIndex2].charAt(this.endIndex);  //load formula
      this.charIndex++;
    }
    AppData.charBufA[this.charIndex] = '\f';
    this.charIndex = 0;
    AppConstants.cellTexts[cellIndex2] = "";
    // The rebuilt entry is also left in charBufA.
    while (AppData.charBufA[this.charIndex] != '\f') {
      AppData.cellTexts[cellIndex2] += AppData.charBufA[this.charIndex];
      this.charIndex++;
    }

    AppData.cellTexts[cellIndex2] += '\f';

  }

  /**
   * Draws charBufA from topLineStart, one '\r'-ended line per row, until '\f' or the page bottom. It
   * finds its start line itself and hides a row that would be cut off.
   */
  private void drawTextPageHighlight(Graphics graphics) {

    boolean tokenValid = true;
    indexLines(); //index text screen line by line

    fontFace = Font.FACE_SYSTEM;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppData.fontFaces[fontFace], AppData.fontStyles[fontStyle], AppData.fontSizes[fontSize]);  //font to use for the text on this page
    graphics.setFont(font);
    graphics.setColor(0);

    //draw the text
    charIndex = topLineStart;
    this.endIndex = 0;
    while (true) {
      //set start of this text line
      drawX = lineX[textLine];
      if (!tokenValid) {
        break;  //end of page
      }
      while (AppData.charBufA[charIndex] != '\r' && AppData.charBufA[charIndex] != '\f') {
        // Chars left of leftMargin are skipped but still advance drawX, so a scrolled line keeps
        // its char positions.
        if (drawX >= leftMargin) {
          // Row top is headerHeight + row*(fontHeight+lineGap); with header 20, font 14 and gap 4,
          // row 2 starts at 56.
          graphics.drawChar(AppData.charBufA[charIndex], drawX, headerHeight + this.endIndex * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        drawX += font.charWidth(AppData.charBufA[charIndex]);  //now look at next char
        charIndex++;
      }   //end of line

      if (AppData.charBufA[charIndex] == '\f') {
        break;  //end of text
      }

      charIndex++;  //bypass previous delimiter and start new line

      this.endIndex++;  //increment for next line

      //next line lies in blank space below text
      if (headerHeight + this.endIndex * (font.getHeight() + lineGap) > bottomLimit) {
        // Only read at the top of the next pass, so the row already past bottomLimit is never
        // drawn.
        tokenValid = false;  //stop after this line
      }
      else if (headerHeight + (this.endIndex + 1) * (font.getHeight() + lineGap) > bottomLimit) {
        //next line is partial
        graphics.setColor(textBackgroundColor);  //blank out the partial line
        // The color stays textBackgroundColor, so the partial row's text that follows is drawn in
        // background color and stays hidden.
        graphics.fillRect(leftMargin, headerHeight + (this.endIndex) * (font.getHeight() + lineGap), this.getWidth(), font.getHeight());
      }

      // Keeps textLine on the current screen line so each row picks its own lineX start.
      textLine++;  //count screen lines
    }

  }

  /**
   * Same paging as drawTextPageHighlight, but starts from line lineIndex - 1 and draws a row cut
   * off by the bottom in full.
   */
  private void drawTextPage(Graphics graphics) {

    int fillFlag = 0; //indicates by-pass of expression field during display

    textLine = lineIndex - 1;
    graphics.setColor(textBackgroundColor);  //clear the first text line
    graphics.fillRect(leftMargin, headerHeight, this.getWidth(), font.getHeight());

    boolean tokenValid = true;

    fontFace = Font.FACE_SYSTEM;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppData.fontFaces[fontFace], AppData.fontStyles[fontStyle], AppData.fontSizes[fontSize]);  //font to use for the text on this page
    graphics.setFont(font);
    graphics.setColor(0);

    //draw the text
    charIndex = topLineStart;
    // When the page starts on a '\r', that delimiter does not advance the row, so the next line
    // draws on the first row, cleared above.
    if (AppData.charBufA[charIndex] == '\r') {
      fillFlag = 1;
    }
    this.endIndex = 0;
    while (true) {
      //set start of this text line
      drawX = lineX[textLine];
      if (!tokenValid) {
        break;  //end of page
      }
      while (AppData.charBufA[charIndex] != '\r' && AppData.charBufA[charIndex] != '\f') {
        if (drawX >= leftMargin) {
          graphics.drawChar(AppData.charBufA[charIndex], drawX, headerHeight + this.endIndex * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        drawX += font.charWidth(AppData.charBufA[charIndex]);  //now look at next char
        charIndex++;
      }   //end of line

      if (AppData.charBufA[charIndex] == '\f') {
        break;  //end of text
      }

      charIndex++;  //bypass previous delimiter and start new line

      if (fillFlag != 0) {
        fillFlag = 0;  //no-increment after expression field
      }
      else {
        this.endIndex++;  //increment for next line
      }

      //next line lies in blank space below text
      if (headerHeight + this.endIndex * (font.getHeight() + lineGap) > bottomLimit) {
        tokenValid = false;  //stop after this line
      }

      textLine++;  //count screen lines
    }
  }

  /**
   * Sets textLine to the count of '\t' or '\r' delimiters passed, minus one, stopping when
   * topLineStart sits on a delimiter or just after one. Any other topLineStart is never met and the scan runs to
   * '\f'.
   */
  private void indexLines() {

    textLine = -1;

    boolean tokenValid = true;
    int idx = 0;
    while (tokenValid) {
      while (AppData.charBufA[idx] != '\t' && AppData.charBufA[idx] != '\r' && AppData.charBufA[idx] != '\f') {
        idx++;
      }

      if (AppData.charBufA[idx] == '\t' || AppData.charBufA[idx] == '\r') {
        idx++;  //bypass previous delimiter and start new line
        textLine++;  //also increment for next line
      }
      else {
        break;
      }  //end of text
      //stop at the line containing topLineStart
      if (topLineStart == idx || topLineStart == idx - 1) {
        tokenValid = false;
      }
    }

  }

  /**
   * dirty is set before repaint so the queued paint sees it.
   */
  public final void showCanvas() {
    Display.getDisplay(midlet).setCurrent(this);
    dirty = true;
    this.repaint();
  }

  /**
   * Same scan as indexLines.
   */
  private void rebuildLineIndex() {

    textLine = -1;

    boolean tokenValid = true;
    int idx = 0;
    while (tokenValid) {
      while (AppData.charBufA[idx] != '\t' && AppData.charBufA[idx] != '\r' && AppData.charBufA[idx] != '\f') {
        idx++;
      }

      if (AppData.charBufA[idx] == '\t' || AppData.charBufA[idx] == '\r') {
        idx++;  //bypass previous delimiter and start new line
        textLine++;  //also increment for next line
      }
      else {
        break;
      }  //end of text
      //stop at the line containing topLineStart
      if (topLineStart == idx || topLineStart == idx - 1) {
        tokenValid = false;
      }
    }

  }

  /**
   * Evaluates the formula in inputChars at x = value. If parsing or evaluation throws, result
   * keeps its previous value.
   */
  private double evaluate(double value) {

    AppData.evalValueText = Double.toString(value);
    textLength = AppData.evalValueText.length();
    AppData.evalValueText.getChars(0, textLength, charBuffer, 0);
    // '\r' because substituteVariable copies the value text up to '\r'.
    charBuffer[textLength] = '\r';  //CReturn used instead of LFeed as end delimiter

    buildFormula();
    evaluateFormula();

    return result;

  }

  /**
   * Puts the value text in place of every occurrence of the variable, then builds
   * "name=formula\t". With x, "+2.0*x^1" and 0.5 this gives "x=+2.0*0.5^1\t".
   */
  private void buildFormula() {

    // Each later search resumes where the last variable was replaced, not at the formula head.
    columnCount = 0;

    splitFormula();

    while (findNextVariable(columnCount)) {
      substituteVariable();
    }

    // Allocated anew at bufferSize on each call; the '\t' end marker must fit inside it.
    AppData.funcAssignChars = new char[AppData.bufferSize];

    int idx = 0;
    int dest = 0;
    while (AppData.funcVarText.charAt(idx) != '\n') {  //load function name
      AppData.funcAssignChars[dest] = AppData.funcVarText.charAt(idx);
      idx++;
      dest++;
    }

    AppData.funcAssignChars[dest++] = '=';  //load delimiter character

    idx = 0;
    while (AppData.funcBodyText.charAt(idx) != '\n') {
      AppData.funcAssignChars[dest] = AppData.funcBodyText.charAt(idx);  //add the formula
      dest++;
      idx++;
    }
    AppData.funcAssignChars[dest] = '\t';

    AppData.funcAssignText = new String(AppData.funcAssignChars);

    return;

  }

  /**
   * Parses funcAssignText up to its '\t' and puts the value in result and its text in statusChars,
   * ended by '\n'. A NaN result leaves statusChars untouched. An EvalException message goes to
   * evalErrorText, then loadTextBuffer runs.
   */
  private void evaluateFormula() {

    try {

      for (this.charIndex = 0; AppData.funcAssignText.charAt(this.charIndex) != '\t'; this.charIndex++) {
      }

      final Parser parser = new Parser(AppData.funcAssignText, this.charIndex, 0);
      Expression expression = parser.parse(midlet);
      try {
        this.result = expression.evaluate(this.cache);
        if (!Double.isNaN(this.result)) {

          // A NaN lastNaN overrides a numeric result: result becomes NaN and the text reads 'not
          // a number'.
          if (Double.isNaN(parser.lastNaN)) {
            this.result = parser.lastNaN;
            AppData.evalValueText = "'not a number'";
            this.textLength = AppData.evalValueText.length();
            AppData.evalValueText.getChars(0, this.textLength, AppData.statusChars, 0);
            AppData.statusChars[this.textLength] = '\n';  //LFeed used as end delimiter
            return;
          }

          AppData.evalValueText = Double.toString(this.result);
          this.textLength = AppData.evalValueText.length();
          AppData.evalValueText.getChars(0, this.textLength, AppData.statusChars, 0);
          AppData.statusChars[this.textLength] = '\n';  //LFeed used as end delimiter

        }
      }
      catch (final EvalException ex) {
        AppData.evalErrorText = ex.getMessage();  //keep the error message
        loadTextBuffer();
      }
    }
    catch (final EvalException ex) {
      AppData.evalErrorText = ex.getMessage();  //keep the error message
      loadTextBuffer();
    }

    return;

  }

  /**
   * Splits "f(x)=formula\n": the variable without separator chars into funcVarChars and the
   * formula into funcBodyChars, each ended by '\n'. For "f(x)=+2.0*x^1" this gives "x", "+2.0*x^1"
   * and columnIndex 1.
   */
  private void splitFormula() {

    int pos;
    for (pos = 0; AppData.inputChars[pos] != '('; pos++) {
    }
    pos++;
    this.columnIndex = 0;
    int idx = 0;
    while (AppData.inputChars[pos] != ')') {
      if (AppData.inputChars[pos] != separator) {  //skip separator character
        AppData.funcVarChars[idx] = AppData.inputChars[pos];
        this.columnIndex++;  //count name characters
        idx++;
      }  //else separator character
      pos++;
    }
    AppData.funcVarChars[idx] = '\n';  //add a line feed after name data
    AppData.funcVarText = new String(AppData.funcVarChars);

    for (pos = 0; AppData.inputChars[pos] != '='; pos++) {  //find the start of the formula
    }
    pos++;
    idx = 0;
    while (AppData.inputChars[pos] != '\n') {
      AppData.funcBodyChars[idx] = AppData.inputChars[pos];  //load formula to display buffer
      pos++;
      idx++;
    }
    AppData.funcBodyChars[idx] = '\n';  //add a line feed after formula data
    AppData.funcBodyText = new String(AppData.funcBodyChars);

    return;

  }

  /**
   * A token is letters mixed with digits 1-9; '0' ends it, so "x0" reads as "x". On a match
   * colCount and columnCount get the token start and true is returned; reaching '\n' returns
   * false.
   */
  private boolean findNextVariable(int idx) {

    String varName = "";
    boolean nameFound = false;

    //load variable name  
    this.charIndex = 0;
    while (AppData.funcVarChars[this.charIndex] != '\n') {
      varName += AppData.funcVarChars[this.charIndex];
      this.charIndex++;
    }

    boolean inList = true;
    while (inList) {
      if (AppData.funcBodyText.charAt(idx) >= 'a' && AppData.funcBodyText.charAt(idx) <= 'z') {
        //get the operative variable name
        String token = "";
        while (AppData.funcBodyText.charAt(idx) >= 'a' && AppData.funcBodyText.charAt(idx) <= 'z' || AppData.funcBodyText.charAt(idx) >= '1' && AppData.funcBodyText.charAt(idx) <= '9') {

          while (AppData.funcBodyText.charAt(idx) >= 'a' && AppData.funcBodyText.charAt(idx) <= 'z') {  //allow alpha chars inside variable name
            token += AppData.funcBodyText.charAt(idx);
            idx++;
          }
          while (AppData.funcBodyText.charAt(idx) >= '1' && AppData.funcBodyText.charAt(idx) <= '9') {  //allow inner digits inside variable name
            token += AppData.funcBodyText.charAt(idx);
            idx++;
          }
        }

        //See if we have a variable match 
        if (token.equals(varName)) {
          colCount = columnCount = idx - varName.length();
          nameFound = true;
          break;
        }
      }
      if (AppData.funcBodyText.charAt(idx) != '\n') {
        inList = true;
      }
      else {
        inList = false;
      }
      idx++;
    }

    return nameFound;

  }

  /**
   * Writes head, value text and the tail after the variable into charBufC, then back to
   * funcBodyChars. "+2.0*x^1" with colCount 5, columnIndex 1 and value "0.5" becomes "+2.0*0.5^1".
   */
  private void substituteVariable() {

    //copy the formula head up to the found variable
    for (this.charIndex = 0; this.charIndex < colCount; this.charIndex++) {
      AppData.charBufC[this.charIndex] = AppData.funcBodyText.charAt(this.charIndex);
    }

    //insert the value text in place of the variable
    for (this.endIndex = 0; charBuffer[this.endIndex] != '\r'; this.endIndex++) {
      AppData.charBufC[this.charIndex] = charBuffer[this.endIndex];
      this.charIndex++;
    }

    //add the rest of the formula after the variable
    for (this.endIndex = colCount + columnIndex; AppData.funcBodyText.charAt(this.endIndex) != '\n'; this.endIndex++) {
      AppData.charBufC[this.charIndex] = AppData.funcBodyText.charAt(this.endIndex);
      this.charIndex++;
    }

    AppData.charBufC[this.charIndex] = '\r';  //end of string

    for (this.charIndex = 0; AppData.charBufC[this.charIndex] != '\r'; this.charIndex++) {
      AppData.funcBodyChars[this.charIndex] = AppData.charBufC[this.charIndex];
    }
    AppData.funcBodyChars[this.charIndex] = '\n';  //end of string

    AppData.funcBodyText = new String(AppData.funcBodyChars);

    return;

  }

  /**
   * Any exception from the soft-key images is dropped, leaving just the background.
   */
  private void drawSoftKeys(Graphics graphics) {

    this.drawStatusBar(graphics);

    try {
      graphics.drawImage(TextInputMIDlet.Menu, 0, this.getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(TextInputMIDlet.BackToScreen, this.getWidth() - TextInputMIDlet.BackToScreen.getWidth(), this.getHeight() - TextInputMIDlet.BackToScreen.getHeight(),
              Graphics.TOP | Graphics.LEFT);
    } catch (final Exception ex) {
    }

  }


    public boolean inputMode = false;

    public boolean ready = false;

    public int index;
    public int position;
    public int tableRow;

    public int cellY;

    public int scrollStep;

    public int bottomRowY;


    public boolean detailMode = false;
    public int startIndex;

    public int selection;

    public int savedRow;
    public int savedCol;

    public int pageIndex;

    public int selectedIndex = 0;

    public final synchronized void keyReleased(int key) {
        keyCode = key;
        scrollOffset = 0x14;
        // cursorTimer may be null here; cancelling stops further scheduled repeats after release.
        if (cursorTimer != null) {
            cursorTimer.cancel();
        }
        fullRedraw = false;
    }

    /**
     * The table's selected cell as the arrows keep it (rowIndex, tableColumn, cellCol, and the row's y
     * in lineHeight while the formula line has the caret), the formula's prompt, line starts and
     * y, under the names that the Molecular Weight keys and drawTableScreen read.
     */
    private void joinTable() {
        row = rowIndex;
        column = tableColumn;
        columnCount = rowStride;
        viewCol = cellCol;
        cellOriginX = leftMargin2;
        promptText = inputLabel = headerText;
        lineOffsets = lineX;
        if (pickingElement) {
            lineHeight = cursorY;
        } else {
            cursorPixelX = cursorX;
            cursorPixelY = cursorY;
        }
        savedY = lineHeight;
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

            pickingElement = false;
            cellIndex2 = rowIndex * rowStride + tableColumn;
            drawX = cellCol * cellWidth + leftMargin2;
            g.setColor(AppData.cellColors[cellIndex2]);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            leftMargin = font.stringWidth(headerText);
            headerHeight = 0;
            inMatrixMode = false;
            cursorX = savedCursorX;
            cursorY = savedCursorY;
            return;
        }
    }

    private void tableSelect(Graphics gg) {
        cellIndex2 = rowIndex * rowStride + tableColumn;

        if (cellIndex2 > 0 && checkTooFewPoints(gg)) {
            busy = false;
            saveState();
            tableMode = false;
            calculating = true;
            detailMode = true;
            confirmed = true;
            return;
        }

        buildElementDetails(cellIndex2);
        topLineStart = 1;

        // keep the element details in the text buffer
        textLength = cellText.length();
        // charBufA must hold the page plus one; this 0x0C follows the '\f' cellText already ends
        // with.
        cellText.getChars(0, textLength, AppData.charBufA, 0);
        AppData.charBufA[textLength] = 0x0C;

        cellText = "Element Properties";
        saveState();
        lineGap = 0;
        leftMargin = 2;
        drawTitleBar(gg);
        redrawButtons(gg);

        tableMode = false;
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
        rowHeight = gridHeight / 5;
        // E.g. width 240 gives cells 40 wide, six per screen.
        cellWidth = getWidth() / 6;
        gridX = 0;
        rowStride = 18;
        gridCols = 6;
        // Capped at 9 because the table has 9
        // rows.
        gridRows = gridHeight / font.getHeight();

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
            AppData.cellTexts[charIndex] = "";
            AppData.cellTexts[charIndex] = AppData.cellTexts[charIndex] + '\t';
            AppData.cellTexts[charIndex] = AppData.cellTexts[charIndex] + ElementInfo.symbol[charIndex];
            AppData.cellTexts[charIndex] = AppData.cellTexts[charIndex] + '\f';
        }
    }

    private void fillCellColors() {
        for (charIndex = 0; charIndex < 162; charIndex++) {
            // Every slot first gets the default color; the groups below overwrite only their own
            // slots and do not overlap.
            AppData.cellColors[charIndex] = 0xFF0000;
        }

        // first two columns
        for (int row = 0; row <= 6; row++) {
            int start = row * 18;
            AppData.cellColors[start] = 0xFFCCFF;
            AppData.cellColors[start + 1] = 0xFFCCFF;
        }

        // columns 12 to 16
        for (int row = 1; row <= 5; row++) {
            int start = row * 18 + 12;
            AppData.cellColors[start] = 0xF0F0F0;
            AppData.cellColors[start + 1] = 0xF0F0F0;
            AppData.cellColors[start + 2] = 0xF0F0F0;
            AppData.cellColors[start + 3] = 0xF0F0F0;
            AppData.cellColors[start + 4] = 0xF0F0F0;
        }

        // last column
        for (int row = 0; row <= 5; row++) {
            AppData.cellColors[row * 18 + 17] = 0x00FF00;
        }

        // columns 2 to 11
        for (int row = 3; row <= 6; row++) {
            int start = row * 18 + 2;
            AppData.cellColors[start] = 0xF0F000;
            AppData.cellColors[start + 1] = 0xF0F000;
            AppData.cellColors[start + 2] = 0xF0F000;
            AppData.cellColors[start + 3] = 0xF0F000;
            AppData.cellColors[start + 4] = 0xF0F000;
            AppData.cellColors[start + 5] = 0xF0F000;
            AppData.cellColors[start + 6] = 0xF0F000;
            AppData.cellColors[start + 7] = 0xF0F000;
            AppData.cellColors[start + 8] = 0xF0F000;
            AppData.cellColors[start + 9] = 0xF0F000;
        }

        // rows 7 and 8, columns 3 to 16
        for (int row = 7; row <= 8; row++) {
            int start = row * 18 + 3;
            AppData.cellColors[start] = 0xD3DCFF;
            AppData.cellColors[start + 1] = 0xD3DCFF;
            AppData.cellColors[start + 2] = 0xD3DCFF;
            AppData.cellColors[start + 3] = 0xD3DCFF;
            AppData.cellColors[start + 4] = 0xD3DCFF;
            AppData.cellColors[start + 5] = 0xD3DCFF;
            AppData.cellColors[start + 6] = 0xD3DCFF;
            AppData.cellColors[start + 7] = 0xD3DCFF;
            AppData.cellColors[start + 8] = 0xD3DCFF;
            AppData.cellColors[start + 9] = 0xD3DCFF;
            AppData.cellColors[start + 10] = 0xD3DCFF;
            AppData.cellColors[start + 11] = 0xD3DCFF;
            AppData.cellColors[start + 12] = 0xD3DCFF;
            AppData.cellColors[start + 13] = 0xD3DCFF;
        }
    }

    /**
     * Inserts the selected symbol into charBufA right after caretIndex and moves caretIndex to its
     * last character: with caretIndex 5 and "Na", the letters go to 6 and 7 and caretIndex becomes
     * 7. A 0x0C must follow caretIndex.
     */
    private void commitCellEdit(Graphics g) {
        String statText = "";

        cellIndex2 = rowIndex * rowStride + tableColumn;

        for (charIndex = 1; AppData.cellTexts[cellIndex2].charAt(charIndex) != 0x0C; charIndex++) {
            statText = statText + AppData.cellTexts[cellIndex2].charAt(charIndex);
        }

        textLength = statText.length();
        statText.getChars(0, textLength, Layout.lineBuffer2, 0);
        Layout.lineBuffer2[textLength] = '\n';

        // copy the symbol into the scratch buffer
        position = 0;
        charIndex = 0;
        int insertAt = AppData.caretIndex;
        while (Layout.lineBuffer2[charIndex] != '\n') {
            AppData.charBufC[position] = Layout.lineBuffer2[charIndex];
            insertAt++;
            cursorX += font.charWidth(Layout.lineBuffer2[charIndex]);
            position++;
            charIndex++;
        }

        // append the text after the cursor
        charIndex = AppConstants.caretIndex;
        charIndex++;
        index = charIndex;

        // The tail, with its 0x0C, goes to charBufC after the symbol, since shifting it in place
        // would overwrite it.
        for (; AppData.charBufA[charIndex] != 0x0C; charIndex++) {
            AppData.charBufC[position] = AppData.charBufA[charIndex];
            position++;
        }
        AppData.charBufC[position] = AppData.charBufA[charIndex];

        // write the scratch buffer back after the cursor
        for (charIndex = 0; AppData.charBufC[charIndex] != 0x0C; charIndex++) {
            AppData.charBufA[index] = AppData.charBufC[charIndex];
            index++;
        }
        AppData.charBufA[index] = AppData.charBufC[charIndex];

        AppData.caretIndex = insertAt;
        // Past the right edge, the line's x origin in lineX moves left by scrollStep and the
        // line is cleared before redrawing.
        if (cursorX > getWidth()) {
            lineX[lineIndex] = lineX[lineIndex] - scrollStep;
            g.setColor(textBackgroundColor);
            g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
        }
        drawTextLine(g);

    }

    private void drawTextLine(Graphics g) {
        g.setColor(textBackgroundColor);
        g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());

        // find the start of the current line
        for (position = AppData.caretIndex; AppData.charBufA[position] != '\r' && AppData.charBufA[position] != '\t'; position--) {
        }
        position++;

        g.setColor(0);
        g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
        drawX = lineX[lineIndex];
        while (AppData.charBufA[position] != '\r' && AppData.charBufA[position] != 0x0C) {
            g.drawChar(AppData.charBufA[position], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppData.charBufA[position]);
            // cursorX ends at the right edge of the character at caretIndex.
            if (position == AppData.caretIndex) {
                cursorX = drawX;
            }
            position++;
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void tableDown(Graphics g) {

        cellIndex2 = rowIndex * rowStride + tableColumn;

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

                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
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
                    cellRow--;
                    tableColumn = tableColumn - cellCol;

                    rowIndex++;
                    drawTableCursor(g);
                    tableColumn = tableColumn + cellCol;

                    break drawBounds;
                }
                rowIndex++;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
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
                cellRow--;
                tableColumn = tableColumn - cellCol;
                rowIndex++;
                drawTableCursor(g);
                tableColumn = tableColumn + cellCol;
            } else {
                rowIndex++;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY += font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cellIndex2 = rowIndex * rowStride + tableColumn;
            }
        }
    }

    private void moveLeft(Graphics g) {

        cellIndex2 = rowIndex * rowStride + tableColumn;

        // The reverse jumps of moveRight: 17 back to 0, and 30 and 48 back to column 1 of their
        // row with the view starting at column 0.
        if (cellIndex2 == 17) {
            cellIndex2 = 0;
            tableColumn = 0;
            cellCol = 0;
            drawTableCursor(g);

        } else if (cellIndex2 == 30) {
            cellIndex2 = 19;
            tableColumn = 0;
            cellCol = 1;
            drawTableCursor(g);
            tableColumn = 1;

        } else if (cellIndex2 == 48) {
            cellIndex2 = 37;
            tableColumn = 0;
            cellCol = 1;
            drawTableCursor(g);
            tableColumn = 1;

        } else if (cellIndex2 == 129 || cellIndex2 == 147) {
            if (cellCol == 0) {
                tableColumn = 0;
                cellCol = 3;

                drawTableCursor(g);
                tableColumn = 3;

            }
        } else {
            tableColumn--;
            cellCol--;
            // Before screen column 0: at table column 0 the step is undone, otherwise the view
            // scrolls left and the cursor stays on screen column 0.
            if (cellCol < 0) {
                if (tableColumn < 0) {
                    tableColumn++;
                    cellCol++;
                } else {
                    cellCol = 0;
                    drawTableCursor(g);
                }
            } else {
                drawX = (cellCol + 1) * cellWidth + leftMargin2;
                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    private void moveRight(Graphics g) {

        // A slot index is rowIndex * 18 + tableColumn over a 9 x 18 table of 162 slots; here tableColumn is
        // the selected table column, cellCol its screen column, and the leftmost visible column is
        // tableColumn - cellCol.
        cellIndex2 = rowIndex * rowStride + tableColumn;

        // From column 0 of row 0 the cursor jumps the gap to column 17: the view is drawn starting
        // at column 12, then tableColumn becomes 17 with the cursor on the last screen column. This
        // lines up only while gridCols is 6, as layoutTable sets it.
        if (cellIndex2 == 0) {
            cellIndex2 = 17;
            tableColumn = 12;
            cellCol = gridCols - 1;

            drawTableCursor(g);
            tableColumn = 17;

        } else if (cellIndex2 == 19) {
            cellIndex2 = 30;
            tableColumn = 12;
            cellCol = 0;

            drawTableCursor(g);

        } else if (cellIndex2 == 37) {
            cellIndex2 = 48;
            tableColumn = 12;
            cellCol = 0;

            drawTableCursor(g);

        } else if (cellIndex2 == 116) {
            if (cellCol == gridCols - 1) {
                cellCol--;
                tableColumn = tableColumn - gridCols + 2;

                drawTableCursor(g);

                tableColumn = tableColumn + gridCols - 2;

            }
        } else if (cellIndex2 == 142 || cellIndex2 == 160) {
            if (cellCol == gridCols - 1) {
                cellCol--;
                tableColumn = tableColumn - gridCols + 2;

                drawTableCursor(g);
                tableColumn = tableColumn + gridCols - 2;

            }
        } else {
            tableColumn++;
            cellCol++;

            // Past the last screen column the view scrolls; at column 18 there is no table column,
            // so both steps are undone.
            if (cellCol >= gridCols) {
                if (tableColumn >= rowStride) {
                    tableColumn--;
                    cellCol--;
                } else {

                    // tableColumn briefly holds the leftmost visible column for drawTableCursor and is
                    // restored after.
                    tableColumn = tableColumn - gridCols + 1;
                    cellCol = gridCols - 1;

                    drawTableCursor(g);

                    tableColumn = tableColumn + gridCols - 1;

                    cellIndex2 = rowIndex * rowStride + tableColumn;
                    // Column 17 of rows 7 and 8 is blank, so the cursor steps back to column 16
                    // after the view has scrolled.
                    if (cellIndex2 == 143 || cellIndex2 == 161) {
                        cellCol--;
                        tableColumn--;
                    }
                }
            } else {
                drawX = (cellCol - 1) * cellWidth + leftMargin2;
                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    /**
     * Moves the selection up a row, skipping blank slots; from cells with nothing above, control
     * passes to enterEditMode.
     */
    private void tableUp(Graphics g) {
        // In debug mode this acts only while pickingElement is set; enterEditMode clears it.
        if (Layout.debugMode && !pickingElement) {
            return;
        }
        cellIndex2 = rowIndex * rowStride + tableColumn;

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
            g.setColor(AppData.cellColors[cellIndex2]);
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
            g.setColor(0);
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
                    cellRow++;
                    tableColumn = tableColumn - cellCol;
                    drawTableCursor(g);
                    tableColumn = tableColumn + cellCol;

                }
            } else {
                cellIndex2 = rowIndex * rowStride + tableColumn;
                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(AppData.cellColors[cellIndex2]);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
                cursorY -= font.getHeight();

                drawX = cellCol * cellWidth + leftMargin2;
                g.setColor(0);
                g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
            }
        }
    }

    /**
     * Redraws the visible grid and outlines the selected cell in black; a black outline marks the
     * selection, and redrawing it in the cell's color removes it.
     */
    private void drawTableCursor(Graphics g) {
        g.setColor(0);
        paintBackground(g);
        drawButtons(g);

        cellIndex2 = rowIndex * rowStride + tableColumn;

        drawX = cellCol * cellWidth + leftMargin2;
        g.setColor(0);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, font.getHeight() - 3);
    }

    private void paintBackground(Graphics g) {
        g.setClip(0, headerHeight, getWidth(), getHeight());
        g.setColor(16777215);
        g.fillRect(0, headerHeight, getWidth(), getHeight());
        g.setColor(13884671);
        int savedColumn = tableColumn;
        // While calculating, tableColumn is the selected column, so the leftmost one is tableColumn -
        // cellCol.
        if (calculating) {
            tableColumn = tableColumn - cellCol;
        }
        paintCells(g);

        tableColumn = savedColumn;
    }

    private void paintCells(Graphics g) {
        // paintCells expects tableColumn to be the leftmost visible table column, not the selected one;
        // callers that keep the selected column in tableColumn lower it before the call and restore it
        // afterwards.
        position = tableColumn;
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
                    g.setColor(AppData.cellColors[cellIndex2]);
                    g.fillRect(drawX, cellY + 1, cellWidth - 2, font.getHeight() - 2);

                    g.setColor(0);
                    drawX++;
                    for (charIndex = 1; AppData.cellTexts[cellIndex2].charAt(charIndex) != 0x0C; charIndex++) {
                        g.drawChar(AppData.cellTexts[cellIndex2].charAt(charIndex), drawX, cellY + 1,
                                Graphics.LEFT | Graphics.TOP);
                        drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charIndex));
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

    private void drawCalculationScreen(Graphics g) {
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
        int length = AppData.evalErrorText.length();
        AppData.evalErrorText.getChars(0, length, AppData.evalErrorChars, 0);
        // evalErrorChars needs room for the text plus the '\n' terminator.
        AppData.evalErrorChars[length] = '\n';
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

    public int baseY;

    /**
     * '\n' is 10, so this holds ten values.
     */
    public double[] shownValues = new double['\n'];

    public int shownValueCount;

    public boolean fitMode = false;

    public boolean hasError = false;

    public boolean hasBackup;

    public boolean flagged = false;

    public boolean confirmed2 = false;

    public boolean exitRequested = false;

    private double parseCellValue(int column, int row) {
        // The column argument is ignored, so this always reads the first data column of the row.
        // Cells are stored row by row with rowStride entries per row, shifted by one; for example,
        // rowStride 3 and row 2 give index 7.
        cellIndex2 = row * rowStride + 0 + 1;
        int pos = 1;
        cellText = "";
        // cell text starts at index 1 and ends at a form-feed terminator
        for(; AppConstants.cellTexts[cellIndex2].charAt(pos) != '\f'; pos++) {
            cellText += AppConstants.cellTexts[cellIndex2].charAt(pos);
        }
        // Empty text yields NaN to mark an empty cell. Non-numeric text throws
        // NumberFormatException, which is not caught here. The value is also kept in
        // sampleX.
        return sampleX = cellText.equals("") ? Double.NaN : Double.parseDouble(cellText);
    }

    private int countValidCells() {
        // Scans rows 0 to 98, so cellTexts needs at least 98 * rowStride + 2 entries. Only
        // first-column cells that hold a number are counted.
        pointCount = 0;
        for(int row = 0; row < 99; row++) {
            if (!Double.isNaN(parseCellValue(0, row))) pointCount++;
        }
        return pointCount;
    }

    private void drawGridCells(Graphics graphics) {
        int colIndex = 0;
        int firstRow = tableColumn;
        baseY = headerHeight - font.getHeight();
        graphics.setClip(0, baseY, getWidth(), font.getHeight());
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, baseY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelIndex = 0;
        int rowStart = firstRow;
        // When the first column is in view, its header is the key label (y, Col1 or x) and the
        // numbered headers start one column later.
        if (tableColumn == 0) {
            labelIndex++;
            rowStart++;
            int leftEdge = leftMargin2;
            int rightEdge = leftEdge + cellWidth;
            if (resultReady)
                graphics.drawString("y", leftEdge + (rightEdge - leftEdge) / 2, baseY, Graphics.TOP | Graphics.LEFT);
            else if (matrixMode)
                graphics.drawString("Col1", leftEdge + (rightEdge - leftEdge) / 2, baseY, Graphics.TOP | Graphics.LEFT);
            else if (!statisticsMode)
                graphics.drawString("x", leftEdge + (rightEdge - leftEdge) / 2, baseY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0);
        if (statisticsMode) {
            String header = "Input Data";
            graphics.drawString(header, (Layout.screenWidth - font.stringWidth(header)) / 2, baseY, Graphics.TOP | Graphics.LEFT);
        }
        for(int rowNum = rowStart; rowNum < rowStride; rowNum++) {
            int cellLeft = labelIndex * cellWidth + leftMargin2;
            int cellRight = cellLeft + cellWidth;
            if (resultReady)
                graphics.drawString("x" + Integer.toString(rowNum), cellLeft + (cellRight - cellLeft) / 2, baseY, Graphics.TOP | Graphics.LEFT);
            else if (matrixMode)
                graphics.drawString("Col" + Integer.toString(rowNum + 1), cellLeft + (cellRight - cellLeft) / 2, baseY, Graphics.TOP | Graphics.LEFT);
            else if (!statisticsMode)
                graphics.drawString("y" + Integer.toString(rowNum), cellLeft + (cellRight - cellLeft) / 2, baseY, Graphics.TOP | Graphics.LEFT);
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
                // cellTextX supplies a per-cell x offset that is added to the column's left edge.
                drawX = AppConstants.cellTextX[cellIndex2] + blockRow * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.cellTexts[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charPos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            blockRow++;
        }
    }

    private void scrollGridLeft(Graphics graphics) {
        column--;
        joinGrid();
        int colIndex = 0;
        // Scrolls so that the selected column tableColumn is the rightmost one visible. For example,
        // tableColumn 4 with gridCols 2 shows columns 3 and 4.
        int firstRow = tableColumn - gridCols + 1;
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
            } else if (matrixMode) {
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
            graphics.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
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
                drawX = AppConstants.cellTextX[cellIndex2] + blockRow * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.cellTexts[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charPos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            blockRow++;
        }
    }

    private void scrollGridDown(Graphics graphics) {
        joinGrid();
        int counter = 0;
        // cellCol is the selected column's position on screen, so the view starts that many
        // columns left of tableColumn. For example, tableColumn 5 with cellCol 1 shows columns 4 and 5.
        int colBase = tableColumn - cellCol;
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
                drawX = AppConstants.cellTextX[cellIndex2] + counter * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.cellTexts[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charPos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charPos));
                }
                drawY -= font.getHeight();
            }
            counter++;
        }
    }

    private void scrollGridUp(Graphics graphics) {
        joinGrid();
        int counter = 0;
        int colBase = tableColumn - cellCol;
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
                drawX = AppConstants.cellTextX[cellIndex2] + col * cellWidth + leftMargin2;
                graphics.setColor(0);
                for(int charPos = 1; AppConstants.cellTexts[cellIndex2].charAt(charPos) != '\f'; charPos++) {
                    graphics.drawChar(AppConstants.cellTexts[cellIndex2].charAt(charPos), drawX, drawY + 1, Graphics.TOP | Graphics.LEFT);
                    drawX += font.charWidth(AppConstants.cellTexts[cellIndex2].charAt(charPos));
                }
                drawY += font.getHeight();
            }
            colBase++;
        }
    }

    private void showCellValue(Graphics graphics) {
        joinGrid();
        clearBelowGrid(graphics);
        cellIndex2 = rowIndex * rowStride + tableColumn + 1;
        cellText = "";
        int pos = 1;
        for(; AppConstants.cellTexts[cellIndex2].charAt(pos) != '\f'; pos++)
            cellText += AppConstants.cellTexts[cellIndex2].charAt(pos);
        graphics.setColor(255);
        // editLineY serves as the y coordinate of the edit line. Colour 255 is blue.
        graphics.drawString(cellText, 0, editLineY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Checks the cell at the current cellIndex2, which the caller must set first. An empty cell
     * counts as valid, but text that parses to NaN, such as "NaN", does not.
     */
    private boolean isInputValid() {
        cellText = "";
        int pos = 1;
        for(; AppConstants.cellTexts[cellIndex2].charAt(pos) != '\f'; pos++)
            cellText += AppConstants.cellTexts[cellIndex2].charAt(pos);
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
        graphics.drawString("Input error", 0, editLineY, Graphics.TOP | Graphics.LEFT);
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
            g.setColor(textBackgroundColor);
            g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight() - 2);
            cursorVisible = !cursorVisible;
            return;
        }
        g.setColor(0);
        g.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, cursorY + font.getHeight() - 2);
        cursorVisible = !cursorVisible;
    }

    private void drawResult(Graphics g) {
        // busy shows only the Result frame and its buttons. Unlike drawHeaderBar, this path
        // leaves headerHeight unchanged.
        if (busy) {
            inMatrixMode = true;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x525252);
            // The font is the system face, bold and small. Anchor TOP | HCENTER below means top and
            // horizontally centred.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int headerH = g.getFont().getHeight() + 2;
            g.fillRect(0, 0, getWidth(), headerH);
            drawY = headerH + 4;
            g.setColor(0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.drawString("Result", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
            ButtonBar.draw(g, drawY, font.getHeight());
            drawStatusBar(g);
            try {
                g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
            } catch(Exception e) {
            }
            return;
        }
        if (matrixMode) {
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
        shownValueCount = 0;
        drawingCurve = false;
        inMatrixMode = true;
        editing = true;
        drawScreenHeader(g);
        drawValueList(g);
        shownValueCount = interpolatedCount;
        shownValues = interpolatedValues;
        errorShown = notEnoughPoints;
        // The flag is consumed so the message shows once, in place of the usual output.
        if (errorShown) {
            errorShown = false;
            g.setColor(0xFF0000);
            g.drawString(minPointsMessage, 0, headerHeight, Graphics.TOP | Graphics.LEFT);
            return;
        }
        drawOutput(g);
    }

    private void drawHeaderBar(Graphics graphics) {
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int headerH = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), headerH);
        drawY = headerH + 4;
        // Content starts 4 pixels below the bar, and the row drawing code positions rows from
        // headerHeight.
        headerHeight = drawY;
        graphics.setColor(0xFFFFFF);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("Result", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawScreenHeader(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        drawHeaderBar(g);
        drawBackButton(g);
    }

    private void drawBackButton(Graphics g) {
        drawStatusBar(g);
        try {
            g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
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
        if (interpolationMode || matrixMode) return;
        int pos = 0;
        // The terminator is copied too, so charBufA must hold everything in charBufB up to and
        // including the '\f'.
        for(; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
        AppConstants.charBufA[pos] = '\f';
        return;
    }

    /**
     * Expression buffers end in '\n', unlike the cell and result buffers, which end in '\f'. The
     * terminator is copied so that drawStatusText can find the end of statusChars.
     */
    private static void copyInputBuffer() {
        int readPos = 0;
        int writePos = 0;
        for(; AppConstants.evalErrorChars[readPos] != '\n'; writePos++) {
            AppConstants.statusChars[writePos] = AppConstants.evalErrorChars[readPos];
            readPos++;
        }
        AppConstants.statusChars[writePos] = '\n';
    }

    private void drawStatusText(Graphics graphics) {
        if (errorShown) {
            errorShown = false;
            graphics.setColor(0xFF0000);
        } else graphics.setColor(255);
        if (hasError && exitRequested) {
            graphics.drawString("no zero function", 2, headerHeight, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (interpolationMode) {
            int idx = 0;
            // shownValues has 10 slots, so shownValueCount must stay at or below 10.
            for(drawY = headerHeight; idx < shownValueCount; idx++) {
                currentValue = shownValues[idx];
                graphics.drawString("y" + Integer.toString(idx + 1) + "=" + Double.toString(currentValue), 5, drawY, Graphics.TOP | Graphics.LEFT);
                drawY += font.getHeight();
            }
            return;
        }
        if (matrixMode) {
            graphics.drawString(errorMessage, 5, drawY, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(outputText, 5, drawY + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            // outputText is cleared after drawing, so the output line appears on one repaint only.
            outputText = "";
            return;
        }
        int i = 0;
        for(drawX = 2; AppConstants.statusChars[i] != '\n'; i++) {
            graphics.drawChar(AppConstants.statusChars[i], drawX, headerHeight, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.statusChars[i]);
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
            drawScreenTitle(g);
            return;
        }
        if (fullRedraw) {
            handleKey(g);
            // fullRedraw is cleared after handleKey returns, so a repaint request raised while the key
            // is being handled is dropped.
            fullRedraw = false;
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

    /**
     * Redraws the text of the cell at cellIndex inside its frame, from the cell's scroll offset in
     * cellTextX.
     */
    private void redrawCell(Graphics g) {
        g.setClip(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1, font.getHeight() - 1);
        g.setColor(0xFFFFFF);
        g.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1, font.getHeight() - 1);
        g.setColor(0);
        drawX = AppConstants.cellTextX[cellIndex] + cellLeft;
        for (int pos = 1; AppConstants.cellTexts[cellIndex].charAt(pos) != '\f'; pos++) {
            g.drawChar(AppConstants.cellTexts[cellIndex].charAt(pos), drawX, cursorY + 1, Graphics.TOP | Graphics.LEFT);
            drawX += font.charWidth(AppConstants.cellTexts[cellIndex].charAt(pos));
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Takes the edited text of the cell at cellIndex into textBuffer. Returns false when the text
     * is not a number; an empty cell is accepted.
     */
    private boolean storeCellText() {
        cellIndex2 = cellIndex;
        if (!isInputValid()) {
            return false;
        }
        textBuffer = cellText;
        return true;
    }

    /**
     * Shows a message on the Result screen: errorMessage and outputText for the matrix
     * operations, textBuffer otherwise.
     */
    private void drawMessage(Graphics g) {
        drawScreenHeader(g);
        g.setFont(font);
        g.setColor(0xFF0000);
        if (matrixMode) {
            g.drawString(errorMessage, 5, headerHeight, Graphics.TOP | Graphics.LEFT);
            g.drawString(outputText, 5, headerHeight + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawString(textBuffer, 5, headerHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws inputLabel below the title that drawTitle drew and puts the cursor right after it.
     */
    private void drawInputLabel(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.drawString(inputLabel, 0, headerY, Graphics.TOP | Graphics.LEFT);
        cursorY = headerY;
        cursorX = font.stringWidth(inputLabel);
    }

    /**
     * Fills the empty input field from the cursor to the right edge.
     */
    private void drawInputField(Graphics g) {
        g.setColor(highlightColor);
        g.fillRect(cursorX, cursorY, getWidth() - cursorX, font.getHeight());
    }

    /**
     * Reads the number typed after the label: the parameter count while paramCountInput is set,
     * otherwise the polynomial order. Text that is not a whole number leaves valueInputActive set,
     * so the field stays open.
     */
    private void parseInput() {
        textBuffer = "";
        for (int i = 1; AppConstants.charBufA[i] != '\f'; i++) {
            textBuffer += AppConstants.charBufA[i];
        }
        try {
            inputIndex = Integer.parseInt(textBuffer);
        } catch (NumberFormatException e) {
            return;
        }
        valueInputActive = false;
        if (paramCountInput) {
            paramCount = inputIndex;
            polyDegree = paramCount - 1;
        } else {
            degree = inputIndex;
        }
    }

    /**
     * The file screen shows itself; the key repeat of this canvas stops while it is away.
     */
    private void showDataEntry(Graphics g) {
        if (cursorTimer != null) {
            cursorTimer.cancel();
        }
    }

    /**
     * Sets tooFewPoints when the filled rows are not more than the terms of a fit of degree
     * polyDegree, the same test that computeFit makes.
     */
    private void checkPoints() {
        termCount = polyDegree + 1;
        pointCount = countValidCells();
        degreesOfFreedom = pointCount - termCount;
        tooFewPoints = degreesOfFreedom < 1;
    }

    /**
     * Clears the screen for the fitted equation and draws the title bar; the equation rows start
     * below it at topMargin.
     */
    private void drawFitHeader(Graphics g) {
        drawEquationsScreen(g);
        topMargin = g.getFont().getHeight() + 2;
        g.fillRect(0, 0, getWidth(), topMargin);
        g.setColor(0xFFFFFF);
        g.drawString(screenTitle, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        g.setFont(font);
    }

    /**
     * Frames the highlighted row of the function list, at the cursor's row.
     */
    private void drawFunctionCursor(Graphics g) {
        g.setColor(0);
        g.drawRect(leftMargin, cursorY, getWidth() - leftMargin - 1, font.getHeight());
    }

    /**
     * The data grid's cell and position, as the keys keep them (row, column, viewCol, viewRow),
     * under the names that the cell drawing, scrolling and editing helpers read.
     */
    private void joinGrid() {
        if (!calcMode) {
            return;
        }
        rowIndex = row;
        tableColumn = column;
        cellCol = viewCol;
        selectedColumn = viewCol;
        cellRow = viewRow;
        leftMargin2 = gridLeft;
        cellOriginX = gridLeft;
        gridOriginX = gridX;
        gridOriginY = gridTop;
        rowHeight = cellHeight;
        editLineY = messageY;
        entryRow = row;
        entryCol = column;
        selectionLeft = cellLeft;
        selectionRight = cellRight;
        selectionRow = cellIndex;
        cursorPixelY = cursorY;
        textY = gridTop;
        inCurveEntry = !valueInputActive;
    }

    /**
     * Scrolls the grid one column right: the next column becomes the first one visible.
     */
    private void scrollGridRight(Graphics graphics) {
        column++;
        joinGrid();
        drawGridCells(graphics);
    }

    /**
     * Frames the selected cell of the data grid.
     */
    private void outlineSelectedCell(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
    }

    /**
     * Shows the row and column of the selected cell in the bottom bar.
     */
    private void drawCellPosition(Graphics g) {
        updateStatus(g);
    }
}
