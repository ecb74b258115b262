package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the calculation screens: curve fitting, interpolation, statistics, matrices and the
 * table. All screen, cursor and grid state lives in these fields and is changed by handleKey.
 */
public final class MathCanvas extends Canvas {
    public TextInputMIDlet midlet;
    public Timer timer;
    public Timer cursorTimer;
    public Hashtable cache;
    public boolean statisticsMode = false;
    private int polyDegree = 1;
    public boolean busy = false;
    public boolean active = false;
    public boolean dragging = false;
    public int savedCursorX;
    public int savedCursorY;
    public boolean statisticsShown = false;
    private boolean cursorVisible = false;
    public String minPointsMessage = "At least 3 points";
    public boolean firstRun = true;
    public int originX;
    public int originY;
    public int areaWidth;
    public int areaHeight;
    public int lineIndex;
    public int scrollOffset;
    public int pageSize;
    public int margin;
    public int rowOffset;
    public int cellX;
    public int colOffset;
    public Font font;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int menuId;
    public int stepX;
    public int lastKey;
    public int stepY;
    public int itemIndex;
    public int visibleMenuItems = 6;
    public int scrollPos = 0;
    public int textLength;
    public int[] menuItemCounts = new int[10];
    public int selectedItem = 0;
    public boolean scrolled = false;
    public int keyCode;
    public int[] inputChars = new int[200];
    public int inputLength;
    public boolean menuOpen = false;
    public String textBuffer;
    public int gridOriginY;
    public int itemCount;
    public int cursorX;
    public int cursorY;
    public int fontFaceIndex = 0;
    public int fontStyleIndex = 1;
    public int fontSizeIndex = 1;
    public int matrixRows;
    public int matrixCols;
    public int textX = 2;
    public int textY;
    public boolean editPending = false;
    public boolean resultShown = false;
    public int inputIndex;
    public String resultText;
    public boolean notEnoughPointsShown = false;
    public String statusText;
    public int labelWidth;
    public boolean calculating = false;
    public static boolean tooFewPoints = false;
    public boolean tableMode = false;
    public boolean hadError = false;
    public boolean interpolationMode = false;
    public boolean solveMode = false;
    public boolean inverseMode = false;
    public boolean transposeMode = false;
    public boolean matrixInputMode = false;
    public int maxRowIndex = 18;
    public boolean showingResult = false;
    public String screenTitle;
    public boolean matrixEntryActive = false;
    public boolean editActive = false;
    public int smallLineHeight;
    public boolean matrixMode = false;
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
    public boolean calcMode = false;
    public boolean gridDrawn = false;
    public boolean equationShown = false;
    public int viewRow = 1;
    public int viewCol = 0;
    public int viewCols = 2;
    public int viewRows = 10;
    public int messageY;
    public int cellLeft;
    public int column;
    public int cellRight;
    public int scrollRow;
    public int row;
    public int columnCount;
    public boolean combinedMode = false;
    public int plotLeft;
    public int plotTop;
    public int plotWidth;
    public boolean inputActive = false;
    public int[] charXPositions = new int[200];
    public int plotHeight;
    public int lineSpacing = 4;
    public boolean valueInputActive = false;
    public int plotStep;
    public int highlightColor = 15790080;
    public boolean messageShown = false;
    public int selectedFont = 0;
    public int cellWidth;
    public int cellHeight;
    public int gridOriginX;
    public int cellIndex;

    /**
     * Dispatches keyCode. Positive codes are characters: digits, '#' and '*'. Negative codes are
     * the soft and navigation keys from -1 to -8. Zero, other positive codes and negative codes
     * outside -8..-1 do nothing. Within each key, busy is checked first, then the mode flags, in a
     * fixed priority.
     */
    private void handleKey(Graphics graphics) {
        if (keyCode > 0) {
            char keyChar = (char) keyCode;
            // lastKey is updated only for positive codes.
            lastKey = keyCode;
            if (keyChar >= '0' && keyChar <= '9') {
                handleDigitKey(graphics);
                return;
            }
            // '#' and '*'
            if (keyCode == 35 || keyCode == 42) {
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
                    // In an editable table, a character is deleted only when dragging is not set.
                    if (Layout.editable) {
                        if (!this.dragging) {
                            deleteCharacter(graphics);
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
                            if (!this.dragging) {
                                deleteCharacter(graphics);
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
                                        // was chosen, so A is parsed by parseMatrixA. Otherwise
                                        // every cell is converted inline.
                                        parseMatrixA();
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
                                            AppConstants.matrixValues[i] = textBuffer.equals("") ? Double.NaN : Double.parseDouble(textBuffer);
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
                                visibleMenuItems = 6;
                                this.menuItemCounts[this.menuId] = 10;
                            } else if (interpolationMode) {
                                this.menuId = 2;
                                visibleMenuItems = 3;
                                this.menuItemCounts[this.menuId] = 3;
                            } else if (statisticsMode) {
                                this.menuId = 3;
                                visibleMenuItems = 4;
                                this.menuItemCounts[this.menuId] = 4;
                            } else {
                                this.menuId = 0;
                                visibleMenuItems = 7;
                                this.menuItemCounts[this.menuId] = 7;
                            }
                            drawMenu(graphics);
                            // The scroll arrows are anchored TOP|LEFT (20) at the horizontal
                            // centre, 7 and 14 pixels above the bottom edge. The down arrow is
                            // active and the up arrow inactive because a new menu starts at its
                            // first item.
                            graphics.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, 20);
                            graphics.drawImage(TextInputMIDlet.up_inactive, getWidth() / 2, getHeight() - 14, 20);
                            return;
                        }
                        if (valueInputActive) {
                            valueInputActive = false;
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
                            if (!this.dragging) {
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
                            // which set dragging. Fire closes the field, redraws the cell frame in
                            // that cell's own colour to remove the black selection box, restores
                            // the cursor saved when the field opened, and commits the edit.
                            this.dragging = false;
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
                                    evaluate(graphics);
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
                                            new DataEntryScreen(this, midlet);
                                            showDataEntry(graphics);
                                            DataEntryScreen.editExisting = false;
                                            DataEntryScreen.pointInput = true;
                                            DataEntryScreen.matrixInput = false;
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
                                            // prepareMatrixA, so entry of A starts with an empty
                                            // size.
                                            matrixRows = 0;
                                            matrixCols = 0;
                                            prepareMatrixA();
                                            gridDrawn = false;
                                            matrixInputMode = true;
                                            matrixEntryActive = true;
                                            screenTitle = "Input of matrix A";
                                            inputActive = false;
                                            editActive = false;
                                            menuOpen = false;
                                            drawMatrixInput(graphics);
                                            editActive = false;
                                            return;
                                        case 1:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            prepareMatrixB();
                                            gridDrawn = false;
                                            matrixEntryActive = true;
                                            screenTitle = "Input of vector/matrix B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            drawMatrixInput(graphics);
                                            editActive = false;
                                            return;
                                        case 2:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            initResultMatrix();
                                            gridDrawn = false;
                                            matrixInputMode = false;
                                            matrixEntryActive = false;
                                            screenTitle = "Result of A+B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            showingResult = true;
                                            inputActive = false;
                                            // The result is computed, then stored, and only then
                                            // drawn, so drawMatrixInput shows the stored result.
                                            addMatrices();
                                            storeResult();
                                            drawMatrixInput(graphics);
                                            menuOpen = false;
                                            return;
                                        case 3:
                                            columnCount = 20;
                                            column = 0;
                                            row = 0;
                                            gridDrawn = false;
                                            matrixInputMode = false;
                                            matrixEntryActive = false;
                                            screenTitle = "Result of A-B";
                                            inputActive = false;
                                            menuOpen = false;
                                            editActive = false;
                                            initResultMatrix();
                                            showingResult = true;
                                            inputActive = false;
                                            subtractMatrices();
                                            storeResult();
                                            drawMatrixInput(graphics);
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
                                            solveMode = true;
                                            saveState();
                                            processMatrix(graphics);
                                            // For the solve item, evaluate runs right after
                                            // processMatrix, on the state that processMatrix left.
                                            evaluate(graphics);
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
                                            combinedMode = true;
                                            inverseMode = true;
                                            backupMatrix();
                                            processMatrix(graphics);
                                            showProduct(graphics);
                                            restoreMatrix();
                                            inverseMode = false;
                                            combinedMode = false;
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
                                            // The int arguments 1 to 3 are passed as char codes to
                                            // the same runAction that handles the '#' and '*'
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
                                        new DataEntryScreen(this, midlet);
                                        showDataEntry(graphics);
                                        DataEntryScreen.editExisting = false;
                                        DataEntryScreen.pointInput = true;
                                        DataEntryScreen.matrixInput = false;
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
                                        textBuffer.getChars(0, textLength, AppConstants.equationChars, 0);
                                        // The terminator goes one past the copied text, so
                                        // textLength is the index of '\f', not the count including
                                        // it.
                                        AppConstants.equationChars[textLength] = '\f';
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
                                        graphics.setFont(Font.getFont(0, 1, 8));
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
                                            AppConstants.equationChars[0] = '\t';
                                            AppConstants.equationLength = 1;
                                            drawFitHeader(graphics);
                                            int i = 0;
                                            appendCoefficient(0);
                                            while (true) {
                                                i++;
                                                if (i >= columnCount) {
                                                    break;
                                                }
                                                // '+' is written only for a strictly positive
                                                // coefficient. A zero or negative coefficient gets
                                                // no '+' from this loop.
                                                if (AppConstants.coefficients[i] > 0.0) {
                                                    AppConstants.equationChars[AppConstants.equationLength] = '+';
                                                    AppConstants.equationLength++;
                                                }
                                                appendCoefficient(i);
                                                AppConstants.equationChars[AppConstants.equationLength] = '*';
                                                AppConstants.equationLength++;
                                                AppConstants.equationChars[AppConstants.equationLength] = 'x';
                                                AppConstants.equationLength++;
                                                AppConstants.equationChars[AppConstants.equationLength] = AppConstants.exponentChars[i];
                                                AppConstants.equationLength++;
                                            }
                                            // This writes the terminator at equationLength without
                                            // advancing it, so equationLength stays equal to the
                                            // number of characters before '\f'.
                                            AppConstants.equationChars[AppConstants.equationLength] = '\f';
                                            savedY = cursorY;
                                            savedX = cursorX;
                                            savedTextY = textY;
                                            savedTextX = textX;
                                            drawEquation(graphics);
                                            return;
                                        }
                                        AppConstants.equationChars[0] = '\t';
                                        AppConstants.equationLength = 1;
                                        drawFunctionFit(graphics);
                                        // On this path the terminator overwrites the last
                                        // character written instead of following it, unlike the
                                        // general-fit path above.
                                        AppConstants.equationChars[AppConstants.equationLength - 1] = '\f';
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
                    // In table mode, the arrow is passed to the table handler when dragging is set
                    // or the table is not editable.
                    if (tableMode && (this.dragging || !Layout.editable)) {
                        tableRight(graphics);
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
                                moveRight(graphics);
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
                                cursorX = AppConstants.cellCursorX[cellIndex];
                                cellLeft = viewCol * cellWidth + cellOriginX;
                                cellRight = cellLeft + cellWidth;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                updateStatus(graphics);
                                showCellValue(graphics);
                                return;
                            }
                            return;
                        }
                        moveRight(graphics);
                        return;
                    }
                    moveRight(graphics);
                    return;
                case -3:
                    // left
                    if (busy) {
                        return;
                    }
                    if (tableMode && (this.dragging || !Layout.editable)) {
                        tableLeft(graphics);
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
                                moveLeft(graphics);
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
                                cursorX = AppConstants.cellCursorX[cellIndex] + cellLeft;
                                graphics.setColor(0);
                                graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
                                updateStatus(graphics);
                                showCellValue(graphics);
                                return;
                            }
                            return;
                        }
                        moveLeft(graphics);
                        return;
                    }
                    moveLeft(graphics);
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
                        // one. The cell cursor is saved in savedCursorX/Y, dragging is set, and
                        // the cursor moves to the input line after the label. Fire later restores
                        // the cursor from these fields.
                        if (!this.dragging && Layout.editable) {
                            if (cursorVisible) {
                                drawCursor(graphics);
                            }
                            inputActive = true;
                            savedCursorX = cursorX;
                            savedCursorY = cursorY;
                            this.dragging = true;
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
                                    showInputError(graphics);
                                    return;
                                }
                                redrawCell(graphics);
                                // The stored text is echoed in colour 255 at messageY, anchored
                                // TOP|LEFT.
                                graphics.setColor(255);
                                graphics.drawString(textBuffer, 0, messageY, 20);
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
                            cursorX = AppConstants.cellCursorX[cellIndex];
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
                                    showInputError(graphics);
                                    return;
                                }
                                redrawCell(graphics);
                                graphics.setColor(255);
                                graphics.drawString(textBuffer, 0, messageY, 20);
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
                            cursorX = AppConstants.cellCursorX[cellIndex];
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
}
