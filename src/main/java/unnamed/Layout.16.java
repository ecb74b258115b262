package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable
{
    public Display display;
    public Thread worker;
    public boolean showKeyMapping = false;
    public int graphWidth;
    public double stepSize;
    public boolean busy = false;
    public boolean aborted = false;
    /**
     * There is one flag per grid cell; each grid has 6 cells.
     */
    public final static boolean[] defaultFlags = {true, true, true,
                                                  true, true, true};
    private boolean[] altLightCells = {true, true, true,
                                       true, true, true};
    private boolean[] activeFlags = {true, true, true,
                                     true, true, true};
    private boolean[] keyFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private double xValues[];
    public double[] plotValues;
    public boolean axisShown = false;
    public boolean errorShown = false;
    public int scanEnd;
    public char quoteChar = '"';
    public boolean atTop = false;
    public boolean needsRedraw;
    public boolean redrawQueued = false;
    public int scanStart;
    public String emptyQuotes = "''";
    public double nanCheck;
    public double rangeStart;
    public double rangeEnd;
    public int stepIndex;
    public int plotColumn;
    public boolean plotting = false;
    public boolean silentErrors = false;
    public int nameLength;
    public char[] nameChars;
    public char[] lineChars;
    public static int matchEnd;
    private TextInputMIDlet midlet;
    public Font font;
    public static int bufferSize;
    public static char[] assignBuffer;
    public boolean fullRedraw;
    //Variables to hold our Symbol String and numeric value
    public static String assignSource;
    public static char[] formulaChars;
    public static String formulaBody;
    public static char[] labelChars;
    public static String labelText;
    public String errorMessage;
    public static char[] lineBuffer;
    public String resultText;
    public int lineStart;
    public int valueStart;
    public int caretPos;
    public int itemCount;
    public int length;
    public static int tokenCount;
    public static int matchStart;
    public static boolean hasError;
    public static char spaceChar;
    public char separatorChar;
    public char[] variableText;
    public static char[] replacement;
    public char[] historyText;
    public char[] backupText;
    public char[] undoText;
    public char[] clipboardText;
    public char[] tailBuffer;
    public static int screenWidth;
    public static int screenHeight;
    public int gridTop;
    public int gridBottom;
    public Hashtable keyMap;

    // Copies the text between start and end, without spaces, into labelChars
    private String copyRange(int start, int end) {
        outPos = 0;
        for (scanPos = start; scanPos <= end; scanPos++) {
            if (AppConstants.text[scanPos] != spaceChar) {
                labelChars[outPos] = AppConstants.text[scanPos];
                outPos++;
            }
        }
        labelChars[outPos] = '\n';
        labelText = new String(labelChars);
        return labelText;
    }

    // Stores "name=value" in the variable list, replacing the value of an existing entry
    private void storeVariable(Graphics graphics) {
        if (findVariable()) {
            // The scan starts at lineStart, so lineStart must point at the matched entry's line
            // before this runs. The new value goes right after that line's '='.
            for (pos = lineStart; variableText[pos] != '='; pos++) {}
            pos++;
            valueStart = pos;
            // The old value ends at its line's '\r', or at '\f' when the last entry has no '\r'.
            for (subPos = pos; variableText[subPos] != '\r' && variableText[subPos] != '\f'; subPos++) {}
            pos = subPos;
            // Keep the rest of the list after the old value
            subPos = 0;
            // The tail starts with the old value's '\r', so the line separator survives the
            // splice. For example, "\tx=5\ry=2\r\f" storing 12 for x becomes "\tx=12\ry=2\r\f".
            while (variableText[pos] != '\f') {
                tailBuffer[subPos] = variableText[pos];
                subPos++;
                pos++;
            }
            tailBuffer[subPos] = '\f';
            pos = valueStart;
            subPos = 0;
            while (lineBuffer[subPos] != '\n') {
                variableText[pos] = lineBuffer[subPos];
                subPos++;
                pos++;
            }
            subPos = 0;
            while (tailBuffer[subPos] != '\f') {
                variableText[pos] = tailBuffer[subPos];
                subPos++;
                pos++;
            }
        } else {
            // A new entry is appended where '\f' was, as labelChars, '=', lineBuffer and '\r', and
            // then '\f' is put back. Both labelChars and lineBuffer must end with '\n'.
            for (pos = 0; variableText[pos] != '\f'; pos++) {}
            for (subPos = 0; labelChars[subPos] != '\n'; subPos++) {
                variableText[pos] = labelChars[subPos];
                pos++;
            }
            variableText[pos] = '=';
            pos++;
            subPos = 0;
            while (lineBuffer[subPos] != '\n') {
                variableText[pos] = lineBuffer[subPos];
                subPos++;
                pos++;
            }
            variableText[pos] = '\r';
            pos++;
        }
        variableText[pos] = '\f';
    }

    private void clearStores(Graphics graphics) {
        // In an empty text, index 0 holds '\t' and index 1 holds '\f', so an empty text leaves
        // every store untouched.
        if (AppConstants.text[1] == '\f') {
            return;
        }
        // Each store restarts as the empty list "\t\f" with room for 4000 characters, both markers
        // included.
        variableText = new char[4000];
        variableText[0] = '\t';
        variableText[1] = '\f';
        backupText = new char[4000];
        backupText[0] = '\t';
        backupText[1] = '\f';
        undoText = new char[4000];
        undoText[0] = '\t';
        undoText[1] = '\f';
        clipboardText = new char[4000];
        clipboardText[0] = '\t';
        clipboardText[1] = '\f';
        historyText = new char[4000];
        historyText[0] = '\t';
        historyText[1] = '\f';
        resetView(graphics);
    }

    private void drawPage(Graphics graphics) {
        locateCaret(graphics);
        // Step back line by line to the first line that fits on the page
        while (drawY >= AppConstants.top && AppConstants.text[textPos] != '\t') {
            for (; AppConstants.text[textPos] != '\r' && AppConstants.text[textPos] != '\t'; textPos--) {}
            drawY -= font.getHeight();
            if (AppConstants.text[textPos] != '\t') {
                textPos--;
            }
        }
        // textPos now sits on the '\r' before a line or on '\t'. These two steps move it to the
        // first character of the first line that fits.
        if (AppConstants.text[textPos] != '\t') {
            textPos++;
        }
        textPos++;
        drawY = AppConstants.top;
        while (drawY <= AppConstants.bottom && AppConstants.text[textPos] != '\f') {
            drawX = AppConstants.left;
            for (; AppConstants.text[textPos] != '\r' && AppConstants.text[textPos] != '\f'; textPos++) {
                setCharColor(graphics, textPos);
                // Anchor 20 is TOP|LEFT.
                graphics.drawChar(AppConstants.text[textPos], drawX, drawY, 20);
                drawX += font.charWidth(AppConstants.text[textPos]);
            }
            // '\f' ends the text, so the last line has no '\r' after it.
            if (AppConstants.text[textPos] == '\f') {
                break;
            }
            textPos++;
            drawY += font.getHeight();
        }
    }

    public final void show() {
        display.setCurrent(this);
        repaint();
    }

    // Builds "plot(expression,lower,f)" from the two assignments in the text
    private void buildPlotCommand(Graphics graphics) {
        plotting = true;
        assignBuffer = new char[bufferSize];
        assignBuffer[0] = 'p';
        assignBuffer[1] = 'l';
        assignBuffer[2] = 'o';
        assignBuffer[3] = 't';
        assignBuffer[4] = '(';
        int dst = 5;
        int src;
        // Index 0 holds '\t', so the search for the first '=' starts at 1. Both assignments must
        // end with ';'. For example, "\ta=sin(x);b=0;" gives "plot(sin(x),0,f)\t".
        for (src = 1; AppConstants.text[src] != '='; src++) {}
        src++;
        while (AppConstants.text[src] != ';') {
            assignBuffer[dst] = AppConstants.text[src];
            src++;
            dst++;
        }
        do {
            src++;
        } while (AppConstants.text[src] != '=');
        src++;
        assignBuffer[dst] = ',';
        // dst moves on before each test, so on ';' it already points one past the last copied
        // character, which is where the ',' goes.
        while (true) {
            dst++;
            if (AppConstants.text[src] == ';') {
                break;
            }
            assignBuffer[dst] = AppConstants.text[src];
            src++;
        }
        assignBuffer[dst] = ',';
        dst++;
        assignBuffer[dst] = 'f';
        dst++;
        assignBuffer[dst] = ')';
        // The '\t' ends the source for evaluateSource, which finds its length by scanning for it.
        assignBuffer[dst + 1] = '\t';
        assignSource = new String(assignBuffer);
        evaluateSource(graphics);
    }

    private void startPlot(Graphics graphics, RangeExpression range) {
        this.rangeStart = range.lower.evaluate(keyMap);
        rangeEnd = range.upper.evaluate(keyMap);
        // The bounds are swapped so stepSize below is never negative.
        if (this.rangeStart > rangeEnd) {
            double temp = this.rangeStart;
            this.rangeStart = rangeEnd;
            rangeEnd = temp;
        }
        beginPlot(graphics);
    }

    private void beginPlot(Graphics graphics) {
        int i = 0;
        // The copied function text starts at the first 'f' in the text and runs to ';' or the end
        // marker.
        for (pos = 0; AppConstants.text[pos] != 'f'; pos++) {}
        while (AppConstants.text[pos] != '\f' && AppConstants.text[pos] != ';') {
            AppConstants.scratch[i] = AppConstants.text[pos];
            i++;
            pos++;
        }
        AppConstants.scratch[i] = '\n';
        plotColumn = 0;
        stepIndex = 0;
        graphics.setFont(Font.getFont(0, 0, 8));
        // The width of "0.00" plus 2 pixels stays free, and each remaining column gets one sample.
        // For example, a range of 0 to 10 over 200 columns gives stepSize 0.05.
        graphWidth = getWidth() - font.stringWidth("0.00") - 2;
        stepSize = (rangeEnd - rangeStart) / graphWidth;
        plotValues = new double[graphWidth];
        // plotReady is cleared before the worker thread starts, so a new plot never begins with a
        // true left over from an earlier one.
        plotReady = false;
        worker = new Thread(this);
        worker.start();
    }

    private boolean isOutsideQuotes(int t) {
        // This scans back from t itself to the line start ('\r' or '\t'). Any quoteChar on the way
        // makes t count as quoted, so only characters with no quote before them on their line are
        // outside.
        for (; AppConstants.text[t] != '\r' && AppConstants.text[t] != '\t' && AppConstants.text[t] != quoteChar; t--) {}
        if (AppConstants.text[t] == quoteChar) {
            return false;
        }
        return true;
    }

    // Searches the text for a call "name(" with the expected number of characters
    private boolean findCall(Graphics graphics) {
        int matched = 0;
        // count includes the '(' added to the name, so expected = tokenCount + 1 requires
        // tokenCount to equal the name length. For example, "abs" matches only when tokenCount is
        // 3 and count is 4.
        int expected = tokenCount + 1;
        char[] name = new char[bufferSize];
        int t;
        for (t = 0; labelChars[t] != '\n'; t++) {
            name[t] = labelChars[t];
        }
        name[t] = '(';
        t++;
        name[t] = '\n';
        int namePos = 0;
        int count = 0;
        int p;
        for (p = 1; AppConstants.text[p] != '\f' && name[namePos] != '\n'; p++) {
            // Spaces in the text are skipped, so "ab s(" also matches "abs(".
            for (; AppConstants.text[p] == spaceChar; p++) {}
            if (AppConstants.text[p] == name[namePos] && isOutsideQuotes(p)) {
                matched = 1;
                namePos++;
                count++;
                continue;
            }
            // Mismatch: restart the search after the first matched character
            matched = 0;
            namePos = 0;
            // Stepping back by count and letting the loop's p++ run resumes one character after
            // where the partial match began.
            p -= count;
            count = 0;
        }
        // The loop's last p++ ran after the final match, so this puts p back on the '('.
        p--;
        if (matched == 1 && name[namePos] == '\n' && count == expected) {
            matchStart = p - expected + 1;
            matchEnd = p;
            int x;
            for (x = matchStart; AppConstants.text[x] != '('; x++) {}
            // A match that skipCall rejects at its '(' counts as not found.
            if (skipCall(x)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean extractFormula(Graphics graphics) {
        int i = 0;
        if (findCall(graphics)) {
            int j = 0;
            drawX = 0;
            // matchStart is advanced in place, so afterwards it no longer marks the start of the
            // match. The copy stops at a line end, the text end or separatorChar.
            while (AppConstants.text[matchStart] != '\r' && AppConstants.text[matchStart] != '\f'
                    && AppConstants.text[matchStart] != separatorChar) {
                AppConstants.scratch[j] = AppConstants.text[matchStart];
                matchStart++;
                j++;
            }
            AppConstants.scratch[j] = '\n';
            return true;
        }
        return false;
    }

    // Splits "name(params)=body" from the scratch buffer into labelChars and formulaChars
    private static void splitFormula() {
        int i = 0;
        int src;
        // Parameters are read from the first '(' to the first ')' with spaces dropped. tokenCount
        // counts their characters, commas included. For example, "f(x, y)=x+y" gives labelChars
        // "x,y", tokenCount 3 and formulaBody "x+y".
        for (src = 0; AppConstants.scratch[src] != '('; src++) {}
        src++;
        tokenCount = 0;
        int dst = 0;
        for (; AppConstants.scratch[src] != ')'; src++) {
            if (AppConstants.scratch[src] != spaceChar) {
                labelChars[dst] = AppConstants.scratch[src];
                tokenCount++;
                dst++;
            }
        }
        labelChars[dst] = '\n';
        labelText = new String(labelChars);
        int eq;
        // The body is everything after the first '=' up to the scratch buffer's '\n'.
        for (eq = 0; AppConstants.scratch[eq] != '='; eq++) {}
        eq++;
        int out = 0;
        while (AppConstants.scratch[eq] != '\n') {
            formulaChars[out] = AppConstants.scratch[eq];
            eq++;
            out++;
        }
        formulaChars[out] = '\n';
        formulaBody = new String(formulaChars);
    }

    private static void drawHourglass(Graphics graphics) {
        try {
            // The image is centred horizontally with its top edge at mid-screen. Any exception
            // while drawing, such as a missing image, is ignored, so no hourglass appears.
            graphics.drawImage(TextInputMIDlet.hourglass, (screenWidth - TextInputMIDlet.hourglass.getWidth()) / 2,
                    screenHeight / 2, 20);
        } catch (Exception e) {
        }
    }

    // Replaces the matched call in formulaBody with the replacement text
    private static void substituteCall() {
        int i;
        // The result is formulaBody before matchStart, then replacement up to its '\r', then
        // formulaBody from matchStart + tokenCount. So tokenCount must hold the length of the
        // replaced span here. For example, "2*g(a)" with matchStart 2, tokenCount 4 and
        // replacement "(a+1)" gives "2*(a+1)".
        for (i = 0; i < matchStart; i++) {
            AppConstants.work[i] = formulaBody.charAt(i);
        }
        for (int r = 0; replacement[r] != '\r'; r++) {
            AppConstants.work[i] = replacement[r];
            i++;
        }
        for (int r = matchStart + tokenCount; formulaBody.charAt(r) != '\n'; r++) {
            AppConstants.work[i] = formulaBody.charAt(r);
            i++;
        }
        AppConstants.work[i] = '\r';
        int n;
        for (n = 0; AppConstants.work[n] != '\r'; n++) {
            formulaChars[n] = AppConstants.work[n];
        }
        formulaChars[n] = '\n';
        formulaBody = new String(formulaChars);
    }

    private void expandAndShow(Graphics graphics) {
        matchEnd = 0;
        splitFormula();
        // Each search resumes from matchEnd, which is reset to 0 for a fresh expansion.
        while (findNextCall(matchEnd)) {
            substituteCall();
        }
        showFormula(graphics);
        if (hasError) {
            return;
        }
    }

    // Expands the formula and builds "name=body" in assignSource
    private static void expandFormula() {
        matchEnd = 0;
        splitFormula();
        while (findNextCall(matchEnd)) {
            substituteCall();
        }
        assignBuffer = new char[bufferSize];
        int src = 0;
        int dst = 0;
        // labelText is whatever splitFormula last stored, so the result reads "labelText=body"
        // followed by '\t', which marks the end for evaluateSource.
        while (labelText.charAt(src) != '\n') {
            assignBuffer[dst] = labelText.charAt(src);
            src++;
            dst++;
        }
        assignBuffer[dst] = '=';
        dst++;
        for (int k = 0; formulaBody.charAt(k) != '\n'; k++) {
            assignBuffer[dst] = formulaBody.charAt(k);
            dst++;
        }
        assignBuffer[dst] = '\t';
        assignSource = new String(assignBuffer);
    }

    private void readName(int start) {
        int src = start;
        int dst = 0;
        // nameLength starts at 1, so it ends as the name's non-space length plus one. For example,
        // " ab (" gives nameChars "ab" and nameLength 3. A '(' must follow the name.
        nameLength = 1;
        for (; lineChars[src] != '('; src++) {
            if (lineChars[src] != spaceChar) {
                nameChars[dst] = lineChars[src];
                nameLength++;
                dst++;
            }
        }
        nameChars[dst] = '\n';
    }

    private void copyScratch() {
        int i;
        for (i = 0; AppConstants.scratch[i] != '\n'; i++) {
            lineChars[i] = AppConstants.scratch[i];
        }
        lineChars[i] = '\n';
    }

    private void evaluateSource(Graphics graphics) {
        try {
            int i;
            // assignSource must contain '\t'. itemCount is the number of characters before it.
            for (i = 0; assignSource.charAt(i) != '\t'; i++) {}
            itemCount = i;
            Parser parser = new Parser(assignSource, itemCount, 0);
            Expression expression = parser.parse(midlet);
            try {
                value = expression.evaluate(keyMap);
                // A range expression starts a plot instead of producing a result, and turns error
                // messages back on first.
                if (expression instanceof RangeExpression) {
                    silentErrors = false;
                    startPlot(graphics, (RangeExpression) expression);
                    return;
                }
                // A NaN result returns without touching lineBuffer, so lineBuffer keeps its
                // earlier content.
                if (Double.isNaN(value)) {
                    return;
                }
                nanCheck = parser.checkValue;
                // lineBuffer gets the result text ended by '\n', the form storeVariable copies
                // from.
                if (!Double.isNaN(nanCheck)) {
                    resultText = Double.toString(value);
                    length = resultText.length();
                    resultText.getChars(0, length, lineBuffer, 0);
                    lineBuffer[length] = '\n';
                    return;
                }
                // When checkValue is NaN, value becomes NaN and the text 'not a number' is stored
                // instead.
                value = nanCheck;
                resultText = "'not a number'";
                length = resultText.length();
                resultText.getChars(0, length, lineBuffer, 0);
                lineBuffer[length] = '\n';
            } catch (EvalException e) {
                // Parse and evaluation errors are handled alike. silentErrors only suppresses the
                // message; errorMessage is still set.
                errorMessage = e.getMessage();
                if (!silentErrors) {
                    showError();
                }
            }
        } catch (EvalException e) {
            errorMessage = e.getMessage();
            if (!silentErrors) {
                showError();
            }
        }
    }

    private void layoutPrimaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        gridWidth = graphics.getClipWidth();
        gridHeight = gridBottom - gridTop;
        // Integer division leaves the remainder unused. For example, a gridHeight of 100 gives
        // 33-pixel rows and 1 spare pixel at the bottom.
        cellHeight = gridHeight / 3;
        cellWidth = gridWidth / 2;
        gridLeft = 0;
        lastCell = selectedCell;
    }

    private void layoutSecondaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        gridWidth = graphics.getClipWidth();
        gridHeight = gridBottom - gridTop;
        cellHeight = gridHeight / 3;
        cellWidth = gridWidth / 2;
        gridLeft = 0;
        lastCell = selectedCell;
    }

    private void drawPrimaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(13884671);
        for (int i = 0; i <= 2; i++) {
            graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth, gridTop + 3 * cellHeight);
        }
        for (int i = 0; i <= 3; i++) {
            graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth, gridTop + i * cellHeight);
        }
        // Cell i sits in column i % 2 and row i / 2, so cells 0 to 5 fill two columns left to
        // right, top to bottom.
        for (int i = 0; i < 6; i++) {
            if (i == selectedCell) {
                graphics.setColor(16711935);
                graphics.fillRect(gridLeft + i % 2 * cellWidth + 1, gridTop + i / 2 * cellHeight + 1, cellWidth - 1,
                        cellHeight - 1);
            }
            graphics.setColor(13884671);
            // Inactive labels keep the grid-line colour. Active labels are black, or white on the
            // selected cell.
            if (activeFlags[i]) {
                graphics.setColor(0, 0, 0);
                if (i == selectedCell) {
                    graphics.setColor(255, 255, 255);
                }
            }
            String label = new String(AppConstants.primaryLabels[i]);
            graphics.setFont(Font.getFont(0, 0, 8));
            decoratePrimaryCell(graphics, i);
            // Anchor 17 is TOP|HCENTER, which centres the label in its cell just below the top
            // line.
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, 17);
        }
    }

    // Shows either the key mapping list or the unit conversion list
    private void showReference(Graphics graphics) {
        String content;
        if (showKeyMapping) {
            title = "";
            // The list uses the text format: '\t' at the start, '\r' between items, and '\f' after
            // the last item, which is set below.
            title = title + '\t';
            title = title + "Up\r";
            title = title + "Down\r";
            title = title + "Left (<-)\r";
            title = title + "Right (->)\r";
            title = title + "Enter\r";
            title = title + "Delete (C)\r";
            title = title + "SoftLeft\r";
            title = title + "SoftRight\r";
            title = title + "Key_Star (*)\r";
            content = title + "Key_Pound (#)";
        } else {
            new UnitTable();
            content = UnitTable.listUnits();
        }
        title = content;
        length = title.length();
        title.getChars(0, length, AppConstants.text, 0);
        AppConstants.text[length] = '\f';
        title = showKeyMapping ? "Keys Mapping" : "Unit Conversion";
        displayMode = 1;
        listView = true;
        scrollOffset = 0;
        editing = false;
        lineSpacing = 4;
        AppConstants.numberWidth = font.stringWidth("99. ");
        drawTitle(graphics);
        // The text area moves down one line plus lineSpacing so the list starts below the title.
        AppConstants.top += font.getHeight() + lineSpacing;
        drawText(graphics);
        textReady = true;
    }

    private void drawSecondaryGrid(Graphics graphics) {
        // Drawing is clipped to the grid, and the full canvas clip is restored afterwards so later
        // drawing is not cut off.
        graphics.setClip(0, gridTop, getWidth(), gridBottom);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(13884671);
        for (int i = 0; i <= 2; i++) {
            graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth, gridTop + 3 * cellHeight);
        }
        for (int i = 0; i <= 3; i++) {
            graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth, gridTop + i * cellHeight);
        }
        for (int i = 0; i < 6; i++) {
            if (i == selectedCell) {
                graphics.setColor(16711935);
                graphics.fillRect(gridLeft + i % 2 * cellWidth + 1, gridTop + i / 2 * cellHeight + 1, cellWidth - 1,
                        cellHeight - 1);
            }
            graphics.setColor(13884671);
            if (defaultFlags[i]) {
                graphics.setColor(0, 0, 0);
                if (i == selectedCell) {
                    graphics.setColor(255, 255, 255);
                }
            }
            String label = new String(AppConstants.secondaryLabels[i]);
            graphics.setFont(Font.getFont(0, 0, 8));
            decorateSecondaryCell(graphics, i);
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, 17);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    private void drawTertiaryGrid(Graphics graphics) {
        graphics.setClip(0, gridTop, getWidth(), gridBottom);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(13884671);
        for (int i = 0; i <= 2; i++) {
            graphics.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth, gridTop + 3 * cellHeight);
        }
        for (int i = 0; i <= 3; i++) {
            graphics.drawLine(gridLeft, gridTop + cellHeight * i, gridLeft + 2 * cellWidth, gridTop + i * cellHeight);
        }
        for (int i = 0; i < 6; i++) {
            if (i == selectedCell) {
                graphics.setColor(16711935);
                graphics.fillRect(gridLeft + i % 2 * cellWidth + 1, gridTop + i / 2 * cellHeight + 1, cellWidth - 1,
                        cellHeight - 1);
            }
            graphics.setColor(13884671);
            if (altLightCells[i]) {
                graphics.setColor(0, 0, 0);
                if (i == selectedCell) {
                    graphics.setColor(255, 255, 255);
                }
            }
            String label = new String(AppConstants.tertiaryLabels[i]);
            graphics.setFont(Font.getFont(0, 0, 8));
            decorateTertiaryCell(graphics, i);
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, 17);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    private void layoutWideGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(0, 0, 8));
        cellWidth = graphics.getFont().stringWidth("TEMP") + 5;
        gridHeight = gridBottom - gridTop;
        // This layout uses 5 columns by 4 rows.
        cellHeight = gridHeight / 4;
        gridWidth = graphics.getClipWidth();
        cellWidth = gridWidth / 5;
        gridLeft = 0;
        lastCell = selectedCell;
    }
}
