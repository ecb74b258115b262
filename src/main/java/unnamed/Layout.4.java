package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Input screens keep their fields in AppConstants.charBufA as a '\t', then fields separated by '\r' and
 * ended by '\f'; the methods below rewrite those fields into program text in the same buffer.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {

    public Display display;
    public Thread worker;
    public boolean active = false;
    public boolean dirty4 = false;
    public static String currentInput;
    public int currentIndex;

    private boolean[] enabledItemsA = {true, true, false, false, false, true, true, true, true, false,
            false, true, false, true, false, false, false, false, false, false};

    private boolean[] charFlags = {true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true};

    public boolean initialized = false;
    public boolean atTop = false;

    public boolean keyPressed = false;
    public boolean scanning = false;
    public boolean aborted = false;
    public boolean ready;
    public Font font2;

    public static int bufferSize2;
    public static char[] assignBuffer;

    public boolean busy;
    private boolean repaintNeeded;

    public String errorMessage2;
    public static char[] lineBuffer2;

    public int charIndex;
    public int charCount;
    public int length;
    public static int tokenCount;
    public static int elapsedTicks;

    public int areaHeight;
    public int columnWidth;
    public int lastKey;
    public static boolean hasError2;
    public int charIndex2;
    public int columnOffset;
    public int fontSizeIndex;

    public char[] coefficientText;
    public char[] altBuffer;
    public char[] formulaBuffer;

    public static int stepCount;
    public int drawOffset;

    private void loadExpression(Graphics graphics) {
        currentIndex = 1;
        // Four fields are checked; the first failure stops the whole load and sets hasError2.
        for (int i = 0; i <= 3; i++) {
            if (!parseNumber(currentIndex, i)) {
                errorMessage2 = "Input values error";
                showError();
                hasError2 = true;
                return;
            }
        }
        header = "";
        for (int i = currentIndex; AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++) {
            header += AppConstants.charBufA[i];
        }
        currentInput = header;
        drawPoint(graphics, 1.0, 1.0);
    }


    private void buildProgram(Graphics graphics) {
        hasError2 = false;
        assignBuffer = new char[bufferSize2];
        int idx = 1;
        bufPos = 0;
        formulaBuffer[bufPos] = '\t';
        bufPos++;
        for (int rowIdx = 0; rowIdx < 3; rowIdx++) {
            if (rowIdx == 2) {
                formulaBuffer[bufPos] = 'f';
                bufPos++;
                formulaBuffer[bufPos] = '(';
                bufPos++;
                formulaBuffer[bufPos] = 'x';
                bufPos++;
                formulaBuffer[bufPos] = ')';
            } else {
                formulaBuffer[bufPos] = 'a';
                bufPos++;
                formulaBuffer[bufPos] = AppConstants.digitChars[rowIdx];
            }
            bufPos++;
            formulaBuffer[bufPos] = '=';
            bufPos++;
            while (AppConstants.charBufA[idx] != '\r' && AppConstants.charBufA[idx] != '\f') {
                formulaBuffer[bufPos] = AppConstants.charBufA[idx];
                bufPos++;
                idx++;
            }
            formulaBuffer[bufPos] = ';';
            bufPos++;
            // Left unadvanced like the '\f' in parseVector: each row overwrites it and the last
            // one ends formulaBuffer.
            formulaBuffer[bufPos] = '\f';
            idx++;
        }

        // Saves the raw fields in charBufB before charBufA is overwritten with the generated
        // program.
        for (pos = 0; AppConstants.charBufA[pos] != '\f'; pos++) {
            AppConstants.charBufB[pos] = AppConstants.charBufA[pos];
        }
        AppConstants.charBufB[pos] = '\f';

        for (pos = 0; formulaBuffer[pos] != '\f'; pos++) {
            AppConstants.charBufA[pos] = formulaBuffer[pos];
        }
        AppConstants.charBufA[pos] = '\f';
        keyPressed = true;
        hasError2 = false;
        initBuffers(graphics);
    }

    /**
     * Keeps a copy of the entered fields in charBufB before the result screen is painted over
     * them.
     */
    private void showInputError(Graphics graphics) {
        for (pos = 0; AppConstants.charBufA[pos] != '\f'; pos++) {
            AppConstants.charBufB[pos] = AppConstants.charBufA[pos];
        }
        AppConstants.charBufB[pos] = '\f';
        paintResultScreen(graphics);
        drawn = true;
        graphics.setColor(0xff0000);
        graphics.drawString("Input Values Error", 2, AppConstants.selectedIndex, Graphics.TOP | Graphics.LEFT);
    }

    private void renderFrame(Graphics graphics) {
        // fontIndex must stay below 20, the length of both flag tables; when the names match,
        // every entry of charFlags is true.
        scanning = (AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags : enabledItemsA)[fontIndex];
        if (hasError) {
            hasError = false;
            atTop = true;
            if (scanning) {
                loadLine(graphics);
            }
            repaint();
            return;
        }
        parseCoefficients();
        if (hasError2) {
            showInputError(graphics); //Input values error
            return;
        }
        loadMethodText(graphics);
    }

    private void parseCoefficients() {
        hasError2 = false;
        assignBuffer = new char[bufferSize2];
        int idx = 1;
        // Only the first two fields are checked; an empty or non-numeric one sets hasError2, and
        // ratio keeps the last value parsed.
        for (int j = 0; j < 2 && !hasError2; j++) {
            pos = 0;
            header = "";
            while (AppConstants.charBufA[idx] != '\r' && AppConstants.charBufA[idx] != '\f') {
                header += AppConstants.charBufA[idx];
                pos++;
                idx++;
            }
            try {
                ratio = Double.parseDouble(header);
            } catch (NumberFormatException e) {
                hasError2 = true;
                return;
            }
            idx++;
        }
    }

    private void parseVector(int count) {
        hasError2 = false;
        assignBuffer = new char[bufferSize2];
        int idx = 1;
        bufPos = 0;
        // Parses count + 1 fields into weights[0..count], so weights needs at least count + 1
        // slots.
        for (int j = 0; j <= count; j++) {
            pos = 0;
            assignBuffer[pos] = '\t';
            formulaBuffer[bufPos] = 'a';
            bufPos++;
            formulaBuffer[bufPos] = '[';
            bufPos++;
            formulaBuffer[bufPos] = AppConstants.digitChars[j];
            bufPos++;
            formulaBuffer[bufPos] = ']';
            bufPos++;
            formulaBuffer[bufPos] = '=';
            bufPos++;
            header = "";
            while (AppConstants.charBufA[idx] != '\r' && AppConstants.charBufA[idx] != '\f') {
                assignBuffer[pos] = AppConstants.charBufA[idx];
                header += assignBuffer[pos];
                formulaBuffer[bufPos] = AppConstants.charBufA[idx];
                pos++;
                idx++;
                bufPos++;
            }
            formulaBuffer[bufPos] = ';';
            bufPos++;
            try {
                ratio = Double.parseDouble(header);
            } catch (NumberFormatException e) {
                hasError2 = true;
                return;
            }
            weights[j] = ratio;
            // bufPos is not advanced past this '\f', so the next field overwrites it and only the
            // last one remains as the terminator.
            formulaBuffer[bufPos] = '\f';
            idx++;
        }
    }

    private void assembleSource(Graphics graphics) {
        AppConstants.charBufC[0] = '\t';
        AppConstants.charBufC[1] = 'n';
        AppConstants.charBufC[2] = '=';
        // pageCols becomes one character, so it must be a valid index into digitChars;
        // selectSystemSize only allows 2 to 9.
        AppConstants.charBufC[3] = AppConstants.digitChars[pageCols];

        AppConstants.charBufC[4] = '\r';
        pos = 5;
        for (bufPos = 0; coefficientText[bufPos] != '\f'; bufPos++) {
            AppConstants.charBufC[pos] = coefficientText[bufPos];
            pos++;
        }
        for (bufPos = 0; formulaBuffer[bufPos] != '\f'; bufPos++) {
            AppConstants.charBufC[pos] = formulaBuffer[bufPos];
            pos++;
        }
        for (bufPos = 0; altBuffer[bufPos] != '\f'; bufPos++) {
            AppConstants.charBufC[pos] = altBuffer[bufPos];
            pos++;
        }


        final FormulaText formulaText = new FormulaText();

        length = formulaText.programText.length();
        // charBufB is first used to stage programText, and is overwritten with the backup of
        // charBufA only after the text has been copied into charBufC.
        formulaText.programText.getChars(0, length, AppConstants.charBufB, 0);
        AppConstants.charBufB[length] = '\n';
        lineY = 0;
        while (AppConstants.charBufB[lineY] != '\n') {
            AppConstants.charBufC[pos] = AppConstants.charBufB[lineY];
            lineY++;
            pos++;
        }

        AppConstants.charBufC[pos] = '\n';
        for (pos = 0; AppConstants.charBufA[pos] != '\f'; pos++) {
            AppConstants.charBufB[pos] = AppConstants.charBufA[pos];
        }
        AppConstants.charBufB[pos] = '\f';
        for (pos = 0; AppConstants.charBufC[pos] != '\n'; pos++) {
            AppConstants.charBufA[pos] = AppConstants.charBufC[pos];
        }
        hasError2 = false;
        initBuffers(graphics);
    }


    /**
     * Expects three fields in charBufA, the first two ended by '\r' and the third by '\f'. With
     * fields 0, 1 and x*x the result starts "\tx0=0\rx1=1\rf(x)=x*x" and is followed by the method
     * text in charBufB.
     */
    private void combineTemplate() {
        String str = "\tx0=";
        length = str.length();
        str.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        pos = 0;
        lineY = 0;
        while (lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
            pos++;
        }

        for (bufPos = 1; AppConstants.charBufA[bufPos] != '\r'; bufPos++) {
            AppConstants.charBufC[lineY] = AppConstants.charBufA[bufPos];
            lineY++;
        }

        str = "\rx1=";
        length = str.length();
        str.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        bufPos++;
        for (pos = 0; lineBuffer2[pos] != '\n'; pos++) {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
        }

        for (; AppConstants.charBufA[bufPos] != '\r'; bufPos++) {
            AppConstants.charBufC[lineY] = AppConstants.charBufA[bufPos];
            lineY++;
        }

        str = "\rf(x)=";
        length = str.length();
        str.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        bufPos++;
        for (pos = 0; lineBuffer2[pos] != '\n'; pos++) {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
        }

        for (; AppConstants.charBufA[bufPos] != '\f'; bufPos++) {
            AppConstants.charBufC[lineY] = AppConstants.charBufA[bufPos];
            lineY++;
        }

        // Copies charBufB up to its '\n' sentinel, so the method text must bring its own '\f'; the
        // templates in loadMethodText end with "\r\f" for this reason.
        for (pos = 0; AppConstants.charBufB[pos] != '\n'; pos++) {
            AppConstants.charBufC[lineY] = AppConstants.charBufB[pos];
            lineY++;
        }

        AppConstants.charBufC[lineY] = '\n';
        for (pos = 0; AppConstants.charBufA[pos] != '\f'; pos++) {
            AppConstants.charBufB[pos] = AppConstants.charBufA[pos];
        }
        AppConstants.charBufB[pos] = '\f';
        for (pos = 0; AppConstants.charBufC[pos] != '\n'; pos++) {
            AppConstants.charBufA[pos] = AppConstants.charBufC[pos];
        }
    }


    /**
     * Skips the first two fields and checks each lowercase run in the third field. "2*sin(x)"
     * gives true, but "asin(x)" reads as the word "asin" and gives false.
     */
    private boolean detectTrigFunction() { // true when the third field uses sin or cos
        boolean found = false;
        for (pos = 1; AppConstants.charBufA[pos] != '\r'; pos++) {
        }

        pos++;
        for (; AppConstants.charBufA[pos] != '\r'; pos++) {
        }

        pos++;
        scanning = true;

        String token = "";
        while (scanning && AppConstants.charBufA[pos] != '\f') {

            while ('a' <= AppConstants.charBufA[pos] && AppConstants.charBufA[pos] < 'z') {
                token += AppConstants.charBufA[pos];
                pos++;
            }

            if (token != "") {
                // Steps back so the pos++ below lands on the character that ended the word,
                // keeping it from being skipped.
                pos--;
                if (token.equals("sin") || token.equals("cos")) {
                    scanning = false;
                    found = true;
                } else {
                    token = "";
                }
            }
            pos++;
        }
        return found;
    }


    private void loadMethodText(Graphics graphics) {
        final FormulaText formulaText = new FormulaText();
        if (isFinished) {
            length = formulaText.finalText.length();
            formulaText.finalText.getChars(0, length, AppConstants.charBufB, 0);
        } else {
            if (detectTrigFunction()) {
                useSimpson = false;
                // Twelve intervals with weights 1,3,3,2,...,3,3,1 add up to 32, and 3h/8 with
                // h=(x1-x0)/12 equals (x1-x0)/32. For f=1 this gives r = x1-x0. All sample points
                // stay within [x0, x1].
                String text = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
                length = text.length();
                text.getChars(0, length, AppConstants.charBufB, 0);
            } else {
                useSimpson = true;
                // This path also samples x0-2h, x0-h, x1+h and x1+2h, so f must be defined outside
                // [x0, x1]. For f=1 the corrections give (22-164+3044+2858)/1440 = 4, the ends add
                // 1, and i=3..12 adds 10. That totals 15 = n, and r*h = x1-x0.
                String text = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f";
                length = text.length();
                text.getChars(0, length, AppConstants.charBufB, 0);
            }
        }
        // Sentinel used by combineTemplate. It is written after the template's own '\f'.
        AppConstants.charBufB[length] = '\n';
        combineTemplate();

        hasError2 = false;
        initBuffers(graphics);
    }

    private void showTitleScreen(Graphics graphics) {
        AppConstants.cursorX = 10;
        AppConstants.itemCount = AppConstants.cursorX;
        drawHeader(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        graphics.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        drawBottomButtons(graphics);
        AppConstants.pageIndex = AppConstants.selectedIndex;
        isRendered = false;
    }

    private void selectSystemSize(Graphics graphics) {
        header = "";
        // Only the single character at index 1 is parsed, so the size is always one digit. A
        // non-digit returns with nothing drawn.
        header += AppConstants.charBufA[1];

        try {
            pos = Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return;
        }
        pageCols = pos;
        if (2 <= pageCols && pageCols <= 9) {
            // Unless the menu name matches the saved name, only size 2 is accepted.
            if (!AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
                if (pageCols > 2) {
                    return;
                }
            }
            showTitleScreen(graphics);
            isRendered = false;
            buildLayout(graphics);
        }
    }

    private void selectSizeAndSolve(Graphics graphics) {
        header = "" + AppConstants.charBufA[1];
        try {
            pos = Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return;
        }

        pageCols = pos;
        if (2 <= pageCols && pageCols <= 9) {
            if (!AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
                if (pageCols > 2) {
                    return;
                }
            }

            AppConstants.cursorX = 2;
            AppConstants.itemCount = AppConstants.cursorX;
            lineTotal = pageCols;
            layoutReady = false;
            drawRows(graphics);
        }
    }

    private void drawRows(Graphics g) {
        if (repaintNeeded) {
            drawCursor(g);
        }

        g.setColor(0xffffff);
        g.fillRect(0, AppConstants.selectedIndex, getWidth(), font2.getHeight());
        drawPolynomial(g);

        pos = AppConstants.selectedIndex;
        AppConstants.selectedIndex += font2.getHeight() + lineGap;

        AppConstants.cursorX = font2.stringWidth("a1= ");
        AppConstants.cursorY = getHeight() - font2.getHeight() - pos;

        // Draws the labels a0 through a{lineTotal}, which is lineTotal + 1 rows. It stops early
        // once a row would start at or below cursorY.
        for (pos = 0; ; pos++) {
            lineTop = AppConstants.selectedIndex + pos * (font2.getHeight() + lineGap);
            if (pos > lineTotal || lineTop >= AppConstants.cursorY) {
                break;
            }
            g.setColor(0);
            g.drawString("a" + Integer.toString(pos) + "= ", 0,
                    AppConstants.selectedIndex + pos * (font2.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);

            g.setColor(bgColor);
            g.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + pos * (font2.getHeight() + lineGap), getWidth(), font2.getHeight());
        }
        pos = 0;
        AppConstants.charBufA[pos] = '\t'; // Empty input template: one field per coefficient
        // For lineTotal = 2 the buffer becomes "\t\r\r\f", three empty fields, one for each
        // coefficient a0..a2.
        for (pos = 1; pos <= lineTotal; pos++) {
            AppConstants.charBufA[pos] = '\r';
        }
        AppConstants.charBufA[pos] = '\f';

        AppConstants.itemCount = AppConstants.cursorX;

        AppConstants.pageIndex = AppConstants.selectedIndex;
        AppConstants.caretIndex = 0;

        AppConstants.indexCount = AppConstants.cursorX;
        isEnd = true;

        // rowX and cols need lineTotal + 1 entries, which is at most 10 for sizes up to 9.
        for (pos = 0; pos < lineTotal + 1; pos++) {
            rowX[pos] = AppConstants.cursorX;
            cols[pos] = 0;
        }

        lineIndex = 0;
    }
}
