package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable {

    public Display display;
    public Thread worker;

    public boolean active = false;
    public boolean active2 = true;
    public boolean dirty4 = false;

    public boolean enabled = true;
    public static int bufferCount;
    public int graphWidth;

    public double stepSize;
    public boolean useAltLabels = false;
    public boolean dataLoaded = false;
    public boolean errorShown = false;

    public boolean dirty22 = false;
    public boolean firstRun = true;
    public boolean editing = false;
    public boolean locked = false;
    private boolean[] activeFlags = {true, true, true, true, true, true};
    private boolean[] enabledItemsA = {true, true, false, false, false, true, true, true, true, false, false, true, false, true, false, false, false, false, false, false};
    private boolean[] charFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private boolean[] tokenFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true, false, false, false, false, false, false, 
            false, false, true, false, true, true, true, true, false, false};
    private boolean[] altKeyFlagsAlt = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, 
            true, true, true, true, true, true, true, true, true, true};
    public Timer timer;

    public boolean initialized = false;
    public double[] xValues;
    public double[] yValues;

    public boolean atTop = false;
    public boolean busy2 = false;
    public int charPos;

    public boolean editing2 = false;
    public int lastIndex2;

    public boolean aborted2 = false;
    public int caretOffset;
    public boolean exprValid;

    public boolean ctrlHeld;
    public char decimalSeparator;
    public boolean scanning = false;
    public double rightValue;

    public double lastResult;
    public double currValue;

    public boolean evaluating = false;
    public boolean aborted = false;
    public boolean dragging = false;
    public boolean backRequested = false;
    private TextInputMIDlet midlet;
    private short fontSizeCode;

    public Font font2;

    public int columnWidth;
    public boolean computing;
    public int drawMode;
    public int fontStyleIndex;

    public int fontSizeIndex;
    public int fontFaceIndex;
    private boolean repaintNeeded;
    public boolean needsRedraw;

    public static int screenHeight;
    public int headerHeight2;
    public int gridTop;
    public int areaHeight;
    public int cursorLineStart;

    private void drawKeypadPage1(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Number of whole text lines that fit. Example: height 320 and font height 16 give 20
        // lines, so cursorY is 18 * 16 = 288 (top of the second-to-last line) and headerHeight2 is
        // 320 - 32 = 288.
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppConstants.cursorY = ((fontSizeCode - 2) * font2.getHeight());
        headerHeight2 = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        drawAll(graphics);
        // Makes the next firstRun paint take moveSelectionGrid instead of a full redraw.
        dirty22 = true;
        return;
    }

    private void drawKeypadPage2(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppConstants.cursorY = ((fontSizeCode - 2) * font2.getHeight());
        headerHeight2 = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        paintSecondaryPage(graphics);
        // Makes the next locked paint take paintAltHighlightedCells instead of a full redraw.
        dataLoaded = true;
        return;
    }

    private void drawKeypadPage3(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppConstants.cursorY = ((fontSizeCode - 2) * font2.getHeight());
        headerHeight2 = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        paintSolverPage(graphics);
        // Makes the next editing paint take paintHighlightedCells instead of a full redraw.
        errorShown = true;
        return;
    }

    /**
     * isLocked ends true only when the key was consumed here. decimalSeparator holds the key
     * character being tested.
     */
    private void handleKeyInput(Graphics graphics) {
        isLocked = false;
        if (active) {
            // While an edit is pending, digit keys are swallowed. Any other key stores the value,
            // clears the pending edit and redraws the mapping.
            if (pendingEdit) {
                if (decimalSeparator >= '0' && decimalSeparator <= '9') {
                    isLocked = true;
                    return;
                }
                LineStore.setValue(LineStore.lineValues[lineIndex], drawMode);
                pendingEdit = false;
                showKeyMapping(graphics);
                BirthdayStore.resetKeyStore();
                isLocked = true;
                return;
            }
            // Only 2, 8 and 5 change drawMode (to -1, -2 and -5). Other digits fall through
            // unconsumed.
            if (decimalSeparator >= '0' && decimalSeparator <= '9') {
                if (decimalSeparator == '2') {
                    drawMode = -1;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
                if (decimalSeparator == '8') {
                    drawMode = -2;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
                if (decimalSeparator == '5') {
                    drawMode = -5;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
            }
        } else {
            if (decimalSeparator == '4') {
                openPopupMenu(graphics);
                isLocked = true;
                return;
            }
            // Keys 8 and 2 scroll only while dirty is set. Otherwise they are left unconsumed.
            if (decimalSeparator == '8' && dirty) {
                scrollMenuDown(graphics);
                isLocked = true;
                return;
            }
            if (decimalSeparator == '2' && dirty) {
                drawScrollIndicators(graphics);
                isLocked = true;
                return;
            }
            if (decimalSeparator == '5') {
                activateSelection(graphics);
                isLocked = true;
                return;
            }
        }
        isLocked = false;
    }

    /**
     * Only the first set flag in this chain is handled on a given repaint, and most branches clear
     * their own flag, so the next repaint falls through to the following case. Reordering the
     * checks changes which screen wins when several flags are set at once.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(font2);
        if (enabled) {
            PlotData.drawSplash(graphics);
            return;
        }
        if (dirty4) {
            fullRedraw = false;
            resetActivationState(graphics);
            return;
        }
        if (loaded) {
            mode = 2;
            pageCount = 0;
            pageIndex = 0;
            maxPages = 3;
            styleIdx = 2;
            // Either message is drawn once; loaded is then cleared and a refresh is scheduled.
            if(verifyActivation(graphics)){
                BirthdayStore.saveName(AppConstants.menuName);
                drawMessageBox(graphics, PageCanvas.buildTitle());
            }else{
                drawMessageBox(graphics, PageCanvas.buildKeyString());
            }

            scheduleRefresh();
            loaded = false;
            return;
        }
        if (computing) {
            if (hasSelection) {
                stepAndRecord(graphics);
                return;
            }
            runSolverStep(graphics);
            return;
        }
        if (drawEnabled) {
            evaluating = false;
            drawEnabled = false;
            isEditing = true;
            fullRedraw = false;
            // Keep only the samples that are not NaN, together with their positions on the axis
            int count = 0;
            yValues = new double[graphWidth];
            // Compaction works in place because count never exceeds pos, so no sample is
            // overwritten before it is read. xValues must hold at least graphWidth entries.
            // Example: lastResult -2, stepSize 0.5, xValues {1, NaN, 3, 4} gives xValues {1, 3, 4}
            // and yValues {-2, -1, -0.5}.
            for (pos = 0; pos < graphWidth; pos++) {
                if (!Double.isNaN(xValues[pos])) {
                    xValues[count] = xValues[pos];
                    yValues[count] = lastResult + stepSize * pos;
                    count++;
                }
            }
            // Trims both arrays to exactly count entries. If every sample is NaN, both arrays end
            // up empty and are still plotted.
            double[] temp = new double[count];
            for (pos = 0; pos < count; pos++) {
                temp[pos] = xValues[pos];
            }
            xValues = new double[count];
            for (pos = 0; pos < count; pos++) {
                xValues[pos] = temp[pos];
            }
            for (pos = 0; pos < count; pos++) {
                temp[pos] = yValues[pos];
            }
            yValues = new double[count];
            for (pos = 0; pos < count; pos++) {
                yValues[pos] = temp[pos];
            }
            new PlotWindow();
            // Axis positions (yValues) are passed before the sample values (xValues).
            PlotWindow.plot(midlet, yValues, xValues);
            return;
        }      
        if (isPaused) {
            evaluating = false;
            isPaused = false;
            wrapEnabled = false;
            fullRedraw = false;
            paintScreen(graphics);

            return;
        }
        if (needsRedraw) {
            processKey(graphics);
            needsRedraw = false;
            drawCursor(graphics);
            return;
        }
        if (isSelecting) {
            // Drops the reference to the worker thread before switching to the result screen.
            worker = null;
            isSelecting = false;
            menuActive = true;
            paintResultScreen(graphics);
            renderPage(graphics);
            return;
        }
        if (initialized) {
            paintPlotScreen(graphics);
            drawBottomButtons(graphics);
            // Copies charBufB into charBufA up to and including the '\f' terminator. charBufB must
            // contain '\f' within the length of charBufA, or the copy runs off the end.
            for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) {
                AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
            }
            AppConstants.charBufA[pos] = '\f';
            drawFromCursor(graphics);
            initialized = false;
            return;
        }
        if (aborted) {
            paintPlotScreen(graphics);
            drawBottomButtons(graphics);
            aborted = false;
            hasSelection = true;
            hasError = false;
            needsLayout = true;
            editing = false;
            return;
        }
        if (showCursor) {
            paintLinearSystemScreen(graphics);
            drawBottomButtons(graphics);
            showCursor = false;
            hasFooter = true;
            return;
        }
        if (isLoaded) {
            paintIntegralScreen(graphics);
            drawBottomButtons(graphics);
            isLoaded = false;
            needsLayout = true;
            isFocused = true;
            hasError = false;
            return;
        }
        if (isModified) {
            paintFunctionSolverScreen(graphics);
            drawBottomButtons(graphics);
            isModified = false;
            needsLayout = true;
            isFinished = true;
            hasError = false;
            return;
        }
        if (isHighlight) {
            header = "Equation Solver";
            word = "Polynomial order: ";
            paintTitledScreen(graphics);
            drawBottomButtons(graphics);
            isHighlight = false;
            isRendered = true;
            return;
        }
        // The first paint draws the whole page and sets dirty22. Later paints only move the
        // highlight, until dirty22 is cleared.
        if (firstRun) {
            fullRedraw = true;
            if (dirty22) {
                moveSelectionGrid(graphics);
                return;
            }
            if (active2) {
                active2 = false;
                BirthdayStore.getSavedName();
            }
            drawKeypadPage1(graphics);
            return;
        }
        if (editing) {
            fullRedraw = true;
            if (errorShown) {
                paintHighlightedCells(graphics);
                return;
            }
            drawKeypadPage3(graphics);
            return;
        }
        if (locked) {
            fullRedraw = true;
            if (dataLoaded) {
                paintAltHighlightedCells(graphics);
                return;
            }
            drawKeypadPage2(graphics);
            return;
        }
        // atTop and isStart do not return, so their redraw is combined with whatever later
        // branches also apply in the same paint.
        if (atTop) {
            drawKeyPad(graphics);
            atTop = false;
        }
        if (isStart) {
            drawKeyPadAlt(graphics);
            isStart = false;
        }
        if (isDragging) {
            paintHeader(graphics);
            drawBottomButtons(graphics);
            isBusy = false;
            paintCellGrid(graphics);
            paintAngleMode(graphics);
            isDragging = false;
            isSwiped = true;
            return;
        }    
        if (hasError) {
            // Paints over a one-pixel vertical line at x = itemCount - 1, from pageIndex down font
            // height minus 2 pixels, in the background colour. This happens once per
            // repaintNeeded.
            if (repaintNeeded) {
                graphics.setColor(bgColor);
                graphics.drawLine(AppConstants.itemCount - 1, AppConstants.pageIndex, AppConstants.itemCount - 1, AppConstants.pageIndex + font2.getHeight() - 2);
                repaintNeeded = false;
            }
            moveSelection(graphics);
        }
        if (isBusy) {
            if (repaintNeeded) {
                graphics.setColor(bgColor);
                graphics.drawLine(AppConstants.itemCount - 1, AppConstants.pageIndex, AppConstants.itemCount - 1, AppConstants.pageIndex + font2.getHeight() - 2);
                repaintNeeded = false;
            }
            moveSelectionAlt(graphics);
        }
        // Skips the cursor drawing for exactly one repaint.
        if (evaluating) {
            evaluating = false;
            return;
        }
        if (!dragging && !backRequested) {
            if (needsRedraw) {
                processKey(graphics);
                needsRedraw = false;
            }
            drawCursor(graphics);
        } else {
            if (needsRedraw) {
                processKey(graphics);
                needsRedraw = false;
            }
            if (dragging) {
                drawCursor(graphics);
            }
            if (backRequested) {
                drawCursor(graphics);
            }
        }
        if (aborted2) {
            aborted2 = false;
            drawBottomButtons(graphics);
            showEvaluateFirst(graphics);
            return;
        }
    }

    /**
     * Each call creates a new Timer and schedules a single run of UpdaterTask after 1500 ms.
     */
    private void scheduleRefresh() {
        timer = new Timer();
        // Create update timer
        timer.schedule(
            new UpdaterTask(this), 1500);
    }

    /**
     * Cell i sits in a 5-column grid at column i % 5 and row i / 5. Example: i = 7, headerHeight
     * 40, footerHeight 20 gives x = pageWidthLimit + 81 and y = gridTop + 21, inside a 39 x 19
     * fill. focusIndex and minOffset must be below 20, the length of the flag arrays used here.
     */
    private void drawKeyPad(Graphics graphics) {
        // Small plain system font for the key labels. font2 is rebuilt at the end because later
        // drawing depends on it.
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(0xffffff);
        graphics.fillRect(pageWidthLimit + minOffset % 5 * headerHeight + 1, gridTop + (minOffset / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
        graphics.setColor(0xff00);
        // When the names match, charFlags is all true, so every label takes the highlight colour.
        // Otherwise, entries that are false in enabledItemsA stay green.
        scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[focusIndex] : enabledItemsA[focusIndex];
        if (scanning) {
            graphics.setColor(0xffffff);
        }
        String s = useAltLabels ? new String(AppConstants.operatorLabelsAlt[focusIndex]) : new String(AppConstants.operatorLabels[focusIndex]);
        // Cuts the label at its last '(' so, for example, "sin(" shows as "sin". A '(' at index 0
        // is kept, so "(" alone is not emptied.
        if (s.lastIndexOf('(') > 0) {
            s = s.substring(0, s.lastIndexOf('('));
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, which centres the text over the cell, 3
        // pixels below the row top.
        graphics.drawString(s, pageWidthLimit + focusIndex % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (focusIndex / 5) * footerHeight + 1 + 2, 17);
        graphics.setColor(0xff00);
        scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[minOffset] : enabledItemsA[minOffset];
        if (scanning) {
            graphics.setColor(0);
        }
        String s1 = useAltLabels ? new String(AppConstants.operatorLabelsAlt[minOffset]) : new String(AppConstants.operatorLabels[minOffset]);
        if (s1.lastIndexOf('(') > 0) {
            s1 = s1.substring(0, s1.lastIndexOf('('));
        }
        graphics.drawString(s1, pageWidthLimit + minOffset % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (minOffset / 5) * footerHeight + 1 + 2, 17);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
        graphics.setFont(font2);
    }

    /**
     * Same layout as drawKeyPad, but for function labels. Indices here can go up to 29, matching
     * the length of tokenFlags and altKeyFlagsAlt.
     */
    private void drawKeyPadAlt(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(0xffffff);
        graphics.fillRect(pageWidthLimit + minOffset % 5 * headerHeight + 1, gridTop + (minOffset / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
        graphics.setColor(0xff00);
        scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[focusIndex] : tokenFlags[focusIndex];
        if (scanning) {
            graphics.setColor(0xffffff);
        }
        String s = new String(AppConstants.functionLabels[focusIndex]);
        if (s.lastIndexOf('(') > 0) {
            s = s.substring(0, s.lastIndexOf('('));
        }
        graphics.drawString(s, pageWidthLimit + focusIndex % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (focusIndex / 5) * footerHeight + 1 + 2, 17);
        graphics.setColor(0xff00);
        scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[minOffset] : tokenFlags[minOffset];
        if (scanning) {
            graphics.setColor(0);
        }
        String s1 = new String(AppConstants.functionLabels[minOffset]);
        if (s1.lastIndexOf('(') > 0) {
            s1 = s1.substring(0, s1.lastIndexOf('('));
        }
        graphics.drawString(s1, pageWidthLimit + minOffset % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (minOffset / 5) * footerHeight + 1 + 2, 17);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex], AppConstants.modeIndices[fontSizeIndex], AppConstants.shiftMasks[fontFaceIndex]);
        graphics.setFont(font2);
    }

    /**
     * Redraws only the two cells that change: the new focus cell filled magenta and the previous
     * cell filled white. Storing focusIndex in minOffset makes the next call treat it as the
     * previous cell. Does nothing when the focus has not moved.
     */
    private void moveSelection(Graphics graphics) {
        if (focusIndex != minOffset) {
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.setColor(0xff00ff);
            graphics.fillRect(pageWidthLimit + focusIndex % 5 * headerHeight + 1, gridTop + (focusIndex / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(pageWidthLimit + minOffset % 5 * headerHeight + 1, gridTop + (minOffset / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xff00);
            scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[focusIndex] : enabledItemsA[focusIndex];
            // Focused text turns white when its flag is set and stays green otherwise. The
            // previous cell's text turns black when its flag is set.
            if (scanning) {
                graphics.setColor(0xffffff);
            }
            String s = useAltLabels ? new String(AppConstants.operatorLabelsAlt[focusIndex]) : new String(AppConstants.operatorLabels[focusIndex]);
            if (s.lastIndexOf('(') > 0) {
                s = s.substring(0, s.lastIndexOf('('));
            }
            graphics.drawString(s, pageWidthLimit + focusIndex % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (focusIndex / 5) * footerHeight + 1 + 2, 17);
            graphics.setColor(0xff00);
            scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[minOffset] : tokenFlags[minOffset];
            if (scanning) {
                graphics.setColor(0);
            }
            String s1 = useAltLabels ? new String(AppConstants.operatorLabelsAlt[minOffset]) : new String(AppConstants.operatorLabels[minOffset]);
            if (s1.lastIndexOf('(') > 0) {
                s1 = s1.substring(0, s1.lastIndexOf('('));
            }
            graphics.drawString(s1, pageWidthLimit + minOffset % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (minOffset / 5) * footerHeight + 1 + 2, 17);
            minOffset = focusIndex;
        }
    }

    private void moveSelectionAlt(Graphics graphics) {
        if (focusIndex != minOffset) {
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.setColor(0xff00ff);
            graphics.fillRect(pageWidthLimit + focusIndex % 5 * headerHeight + 1, gridTop + (focusIndex / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(pageWidthLimit + minOffset % 5 * headerHeight + 1, gridTop + (minOffset / 5) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xff00);
            scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[focusIndex] : tokenFlags[focusIndex];
            if (scanning) {
                graphics.setColor(0xffffff);
            }
            String s = new String(AppConstants.functionLabels[focusIndex]);
            if (s.lastIndexOf('(') > 0) {
                s = s.substring(0, s.lastIndexOf('('));
            }
            graphics.drawString(s, pageWidthLimit + focusIndex % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (focusIndex / 5) * footerHeight + 1 + 2, 17);
            graphics.setColor(0xff00);
            scanning = AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[minOffset] : tokenFlags[minOffset];
            if (scanning) {
                graphics.setColor(0);
            }
            String s1 = new String(AppConstants.functionLabels[minOffset]);
            if (s1.lastIndexOf('(') > 0) {
                s1 = s1.substring(0, s1.lastIndexOf('('));
            }
            graphics.drawString(s1, pageWidthLimit + minOffset % 5 * headerHeight + headerHeight / 2 + 1, gridTop + (minOffset / 5) * footerHeight + 1 + 2, 17);
            minOffset = focusIndex;
        }
    }

    /**
     * Two-column grid: cell i is at column i % 2 and row i / 2. activeFlags has 6 entries, so
     * indices run from 0 to 5, which is three rows.
     */
    private void moveSelectionGrid(Graphics graphics) {
        if (focusIndex != minOffset) {
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.setColor(0xff00ff);
            graphics.fillRect(pageWidthLimit + focusIndex % 2 * headerHeight + 1, gridTop + (focusIndex / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(pageWidthLimit + minOffset % 2 * headerHeight + 1, gridTop + (minOffset / 2) * footerHeight + 1, headerHeight - 1, footerHeight - 1);
            graphics.setColor(0xff00);
            if (activeFlags[focusIndex]) {
                graphics.setColor(0xffffff);
            }
            String s = new String(AppConstants.displayCharsA[focusIndex]);
            graphics.setFont(Font.getFont(0, 0, 8));
            drawMainMenuIcon(graphics, focusIndex);
            graphics.drawString(s, pageWidthLimit + focusIndex % 2 * headerHeight + headerHeight / 2 + 1, gridTop + (focusIndex / 2) * footerHeight + 1 + 2, 17);
            graphics.setColor(0xff00);
            if (activeFlags[minOffset]) {
                graphics.setColor(0);
            }
            String s1 = new String(AppConstants.displayCharsA[minOffset]);
            graphics.setFont(Font.getFont(0, 0, 8));
            drawMainMenuIcon(graphics, minOffset);
            graphics.drawString(s1, pageWidthLimit + minOffset % 2 * headerHeight + headerHeight / 2 + 1, gridTop + (minOffset / 2) * footerHeight + 1 + 2, 17);
            minOffset = focusIndex;
        }
    }

    // The buffer is terminated by '\f'
    public static int countPendingChars() {
        int count;
        for (count = 0; AppConstants.charBufA[count] != '\f'; count++) {
        }
        return count;
    }
}
