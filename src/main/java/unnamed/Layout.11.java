package unnamed;
import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the AppConstants buffers uses '\r' to end a line and '\f' to end the text. Scratch buffers
 * such as lineBuffer2 and labelChars end in '\n'. Most methods share pos and lineY as cursors, so
 * calls must not be interleaved.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {
    public boolean active = false;
    public boolean active2 = true;
    public boolean dirty4 = false;
    public static int bufferCount;
    public double stepSize;
    public boolean useAltLabels = false;
    public static String currentInput;
    public int currentIndex;
    public boolean dirty22 = false;
    public boolean locked = false;
    private boolean[] altLightCells = {true, true, true, true, true, true};
    private boolean[] charFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true};
    public Timer timer;
    public boolean axisShown = false;
    public boolean keyPressed = false;
    public char quoteChar = '"';
    public boolean editing2 = false;
    public String errorMessage;
    public boolean aborted2 = false;
    public String delimiter = "''";
    public boolean parenSkipped;
    public boolean negSkipped;
    public boolean hasDecimal;
    public boolean scanning = false;
    public int lineEnd2;
    public int scanPos;
    public boolean hasError3;
    public boolean branchTaken;
    public int bodyStart;
    public Font font2;
    public static int bufferSize2;
    public static char[] assignBuffer;
    public boolean busy;
    public static String assignSource;
    public static char[] labelChars;
    public char[] errorBuf;
    public static char[] lineBuffer2;
    public String resultText;
    public int scanStart;
    public int valueStart;
    public int currentDegree;
    public int iconIndex;
    public int length;
    public static boolean hasError2;
    public boolean computing;
    public static char spaceChar;
    public char separatorChar;
    public int modeIndex;
    public char[] rowChars;
    public static char[] exprBuffer;
    public char[] macroBuffer;

    /**
     * Builds "v=f(<expr>)\t" in assignBuffer from the '\r'-terminated exprBuffer, then evaluates
     * it. bufferSize2 must cover the 6 extra characters plus the expression.
     */
    private void drawExpression(Graphics graphics) {
        pos = 0;
        graphics.setColor(0x000000ff);
        assignBuffer = new char[bufferSize2];
        assignBuffer[0] = 'v';
        assignBuffer[1] = '=';
        assignBuffer[2] = 'f';
        assignBuffer[3] = '(';
        lineY = 4;
        pos = 0;
        while(exprBuffer[pos] != '\r') {
            assignBuffer[lineY] = exprBuffer[pos];
            pos++;
            lineY++;
        }
        assignBuffer[lineY] = ')';
        lineY++;
        assignBuffer[lineY] = '\t';
        assignSource = new String(assignBuffer);
        evaluateFormula(graphics);
        // The "x<n>=" text and the expression are drawn only while |scale| is below 0.01.
        if(Math.abs(scale) < 0.01) {
            penX = 0;
            String digitString = new StringBuffer().append("x").append(totalPages).append('=').toString();
            graphics.drawString(digitString, penX, lineTop, 20);
            penX = penX + font2.stringWidth(digitString);
            pos = 0;
            while(exprBuffer[pos] != '\r') {
                graphics.drawChar(exprBuffer[pos], penX, lineTop, 20);
                penX = penX + font2.charWidth(exprBuffer[pos]);
                pos++;
            }
        }
    }

    /**
     * Copies the text after the first '=' at or after scanStart, up to '\r' or '\f', into
     * exprBuffer and ends it with '\r'. For example, "x[1.0]=3.5\r" gives "3.5\r".
     */
    private void extractValue() {
        pos = scanStart;
        while(macroBuffer[pos] != '=') {
            pos++;
        }
        pos++;
        valueStart = pos;
        pos = 0;
        lineY = valueStart;
        while(true) {
            if(macroBuffer[lineY] != '\r' && macroBuffer[lineY] != '\f') {
                exprBuffer[pos] = macroBuffer[lineY];
                pos++;
                lineY++;
                continue;
            }
            break;
        }
        exprBuffer[pos] = '\r';
    }

    // Finds the "x:" result label and copies its value into lineBuffer2.
    private void findZeroLine() {
        pos = 0;
        noZero = false;
        scanning = true;
        while(scanning) {
            while(AppConstants.charBufA[pos] != ':') {
                pos++;
            }
            if(AppConstants.charBufA[pos - 1] == 'x') {
                // "x:" followed by one character and then '\r' means an empty value.
                // drawStatusLine then prints "no zero function".
                if(AppConstants.charBufA[pos + 2] == '\r') {
                    noZero = true;
                }
                scanning = false;
            } else {
                pos++;
            }
        }
        pos++;
        lineY = 0;
        lineBuffer2[lineY] = 'x';
        while(true) {
            lineY++;
            if(AppConstants.charBufA[pos] == '\r') {
                break;
            }
            lineBuffer2[lineY] = AppConstants.charBufA[pos];
            pos++;
        }
        lineBuffer2[lineY] = '\n';
    }

    private void drawValueLine(Graphics graphics) {
        pos = 0;
        graphics.setColor(0x000000ff);
        penX = 0;
        String digitString = new StringBuffer().append("x").append(totalPages).append('=').toString();
        graphics.drawString(digitString, penX, lineTop, 20);
        penX = penX + font2.stringWidth(digitString);
        pos = 0;
        while(exprBuffer[pos] != '\r') {
            graphics.drawChar(exprBuffer[pos], penX, lineTop, 20);
            penX = penX + font2.charWidth(exprBuffer[pos]);
            pos++;
        }
        lineTop = lineTop + font2.getHeight();
    }

    private void drawSolution(Graphics graphics) {
        flagOff = false;
        pos = 0;
        while(AppConstants.charBufA[pos] != '\f') {
            pos++;
        }
        while(AppConstants.charBufA[pos] != ':') {
            pos--;
        }
        // Steps back past the last ':' to the one before it. The two increments below then skip
        // that ':' and the character after it. A '\r' there means the result line is empty, and
        // only then are the values drawn.
        pos--;
        while(AppConstants.charBufA[pos] != ':') {
            pos--;
        }
        pos++;
        pos++;
        penX = AppConstants.cursorX;
        lineTop = AppConstants.selectedIndex;
        if(AppConstants.charBufA[pos] != '\r') {
            resultText = "no unique solution";
            length = resultText.length();
            resultText.getChars(0, length, lineBuffer2, 0);
            lineBuffer2[length] = '\n';
            // flagOff stays false, so renderPage goes on to drawStatusLine, which prints this
            // message from lineBuffer2.
            return;
        } else {
            lineTop = AppConstants.selectedIndex;
            totalPages = 1;
            while(totalPages <= pageCols) {
                lineY = 0;
                labelChars[lineY] = 'x';
                lineY++;
                labelChars[lineY] = '[';
                lineY++;
                // digitChars is indexed by the page number, so pageCols must stay within its
                // length.
                labelChars[lineY] = AppConstants.digitChars[totalPages];
                lineY++;
                labelChars[lineY] = '.';
                lineY++;
                labelChars[lineY] = AppConstants.digitChars[0];
                lineY++;
                labelChars[lineY] = ']';
                lineY++;
                labelChars[lineY] = '\n';
                if(searchMacros() == true) {
                    extractValue();
                    drawValueLine(graphics);
                }
                totalPages++;
            }
            pos = 0;
            while(AppConstants.charBufB[pos] != '\f') {
                AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                pos++;
            }
            AppConstants.charBufA[pos] = '\f';
            flagOff = true;
        }
    }

    private void readInputLine(Graphics graphics) {
        pos = 0;
        lineY = 0;
        while(errorBuf[pos] != '\n') {
            lineBuffer2[lineY] = errorBuf[pos];
            pos++;
            lineY++;
        }
        lineBuffer2[lineY] = '\n';
        if(isFocused == true) {
            errorMessage = "";
            lineY = 0;
            while(lineBuffer2[lineY] != '\n') {
                errorMessage = new StringBuffer().append(errorMessage).append(lineBuffer2[lineY]).toString();
                lineY++;
            }
            if(errorMessage.equals("not a number") == true && awaitingNumber == true) {
                pad = false;
                buildSimpsonInput();
                hasError2 = false;
                initBuffers(graphics);
                // Returning before awaitingNumber is cleared lets renderPage see it and leave
                // before its charBufB-to-charBufA copy, which would otherwise overwrite the
                // program just built.
                return;
            }
            awaitingNumber = false;
        }
    }

    /**
     * Rewrites charBufA as the program "\tx0=<a>\rx1=<b>\rf(x)=<body>" followed by the integration
     * lines. <a> and <b> are the first two '\r'-terminated lines of charBufB, and <body> runs up
     * to its '\f'.
     */
    private void buildSimpsonInput() {
        String head = "\tx0=";
        length = head.length();
        head.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        pos = 0;
        lineY = 0;
        while(lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
            pos++;
        }
        charIdx = 1;
        // Starts at index 1, so the first character of charBufB is never copied.
        while(AppConstants.charBufB[charIdx] != '\r') {
            AppConstants.charBufC[lineY] = AppConstants.charBufB[charIdx];
            lineY++;
            charIdx++;
        }
        charIdx++;
        String mid = "\rx1=";
        length = mid.length();
        mid.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        pos = 0;
        while(lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
            pos++;
        }
        while(AppConstants.charBufB[charIdx] != '\r') {
            AppConstants.charBufC[lineY] = AppConstants.charBufB[charIdx];
            lineY++;
            charIdx++;
        }
        charIdx++;
        String tail = "\rf(x)=";
        length = tail.length();
        tail.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        pos = 0;
        while(lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
            pos++;
        }
        while(AppConstants.charBufB[charIdx] != '\f') {
            AppConstants.charBufC[lineY] = AppConstants.charBufB[charIdx];
            lineY++;
            charIdx++;
        }
        new FormulaText();
        // The weights 1,3,3,2,…,2,3,3,1 over 12 steps of h are the composite Simpson 3/8 rule,
        // which needs a step count divisible by 3. Its factor 3h/8 equals 3(x1-x0)/(12*8) =
        // (x1-x0)/32, which is why the last line divides by 32 instead of using h.
        String retreat = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
        length = retreat.length();
        retreat.getChars(0, length, rowChars, 0);
        rowChars[length] = '\n';
        pos = 0;
        while(rowChars[pos] != '\n') {
            AppConstants.charBufC[lineY] = rowChars[pos];
            lineY++;
            pos++;
        }
        // The '\n' only stops the copy below and is not copied itself. charBufA still ends in '\f'
        // because the literal above ends with "\r\f".
        AppConstants.charBufC[lineY] = '\n';
        pos = 0;
        while(AppConstants.charBufC[pos] != '\n') {
            AppConstants.charBufA[pos] = AppConstants.charBufC[pos];
            pos++;
        }
    }

    private void buildIntegralLine() {
        pos = 0;
        while(AppConstants.charBufA[pos] != ':') {
            pos++;
        }
        pos++;
        lineY = 0;
        lineBuffer2[lineY] = 'I';
        do{lineY++;
            if(AppConstants.charBufA[pos] == '\f') {
                lineBuffer2[lineY] = '\n';
                return;
            }
            lineBuffer2[lineY] = AppConstants.charBufA[pos];
            pos++;}
        while(true);
    }

    private void drawEvaluation(Graphics graphics) {
        // When weights[lineTotal] is zero, the exclusive loop stops before index lineTotal, and
        // that entry is printed as "x<n>=0" instead.
        if(weights[lineTotal] == 0.0D) {
            drawSeriesExclusive(graphics);
            // lineTop has been advanced once per index in the loop, so this line lands below the
            // last row.
            graphics.drawString(new StringBuffer().append("x").append(Integer.toString(lineTotal)).append("=0")
                    .toString(), 0, lineTop, 20);
        } else
            drawSeriesInclusive(graphics);
    }

    private void drawSeriesExclusive(Graphics graphics) {
        buildPolynomialText();
        evaluateFormula(graphics);
        lineTop = AppConstants.selectedIndex;
        totalPages = 1;
        do{if(totalPages >= lineTotal) {
            pos = 0;
            while(AppConstants.charBufB[pos] != '\f') {
                AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                pos++;
            }
            AppConstants.charBufA[pos] = '\f';
            return;
        }
            lineY = 0;
            labelChars[0] = 'x';
            lineY = 1;
            labelChars[1] = '[';
            lineY = 2;
            labelChars[2] = AppConstants.digitChars[totalPages];
            lineY = 3;
            labelChars[3] = '.';
            lineY = 4;
            labelChars[4] = AppConstants.digitChars[0];
            lineY = 5;
            labelChars[5] = ']';
            lineY = 6;
            labelChars[6] = '\n';
            if(searchMacros() == true) {
                extractValue();
                drawExpression(graphics);
            }
            lineY = 0;
            labelChars[0] = 'y';
            lineY = 1;
            labelChars[1] = '[';
            lineY = 2;
            labelChars[2] = AppConstants.digitChars[totalPages];
            lineY = 3;
            labelChars[3] = '.';
            lineY = 4;
            labelChars[4] = AppConstants.digitChars[0];
            lineY = 5;
            labelChars[5] = ']';
            lineY = 6;
            labelChars[6] = '\n';
            // Advances for every index, even when searchMacros finds nothing, so each row keeps
            // its fixed slot.
            lineTop = lineTop + font2.getHeight();
            totalPages++;}
        while(true);
    }

    private void drawSeriesInclusive(Graphics graphics) {
        buildPolynomialText();
        evaluateFormula(graphics);
        lineTop = AppConstants.selectedIndex;
        totalPages = 1;
        do{if(totalPages > lineTotal) {
            pos = 0;
            while(AppConstants.charBufB[pos] != '\f') {
                AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                pos++;
            }
            AppConstants.charBufA[pos] = '\f';
            return;
        }
            lineY = 0;
            labelChars[0] = 'x';
            lineY = 1;
            labelChars[1] = '[';
            lineY = 2;
            labelChars[2] = AppConstants.digitChars[totalPages];
            lineY = 3;
            labelChars[3] = '.';
            lineY = 4;
            labelChars[4] = AppConstants.digitChars[0];
            lineY = 5;
            labelChars[5] = ']';
            lineY = 6;
            labelChars[6] = '\n';
            if(searchMacros() == true) {
                extractValue();
                drawExpression(graphics);
            }
            lineY = 0;
            labelChars[0] = 'y';
            lineY = 1;
            labelChars[1] = '[';
            lineY = 2;
            labelChars[2] = AppConstants.digitChars[totalPages];
            lineY = 3;
            labelChars[3] = '.';
            lineY = 4;
            labelChars[4] = AppConstants.digitChars[0];
            lineY = 5;
            labelChars[5] = ']';
            lineY = 6;
            labelChars[6] = '\n';
            lineTop = lineTop + font2.getHeight();
            totalPages++;}
        while(true);
    }

    private void drawPendingError(Graphics graphics) {
        if(hasError2) {
            readInputLine(graphics);
            drawStatusLine(graphics);
        }
        pos = 0;
        while(AppConstants.charBufB[pos] != '\f') {
            AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
            pos++;
        }
        AppConstants.charBufA[pos] = '\f';
    }

    private void renderPage(Graphics graphics) {
        viewWidth = 0;
        viewHeight = 150;
        AppConstants.cursorX = 2;
        if(keyPressed) {
            drawPendingError(graphics);
            keyPressed = false;
            return;
        }
        // axisShown suppresses one status pass; only the restore from charBufB runs.
        if(axisShown) {
            axisShown = false;
        } else {
            if(hasError2) {
                readInputLine(graphics);
                // Leaving here skips the final restore from charBufB, so a program rebuilt by
                // readInputLine stays in charBufA.
                if(awaitingNumber && isFocused) {
                    awaitingNumber = false;
                    return;
                }
            } else if(isFinished) {
                findZeroLine();
            } else {
                if(isEnd) {
                    drawEvaluation(graphics);
                    return;
                }
                if(inverseMode) {
                    drawSolution(graphics);
                    if(flagOff)
                        return;
                } else if(isFocused) {
                    buildIntegralLine();
                }
            }
            drawStatusLine(graphics);
        }
        pos = 0;
        while(AppConstants.charBufB[pos] != '\f') {
            AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
            pos++;
        }
        AppConstants.charBufA[pos] = '\f';
    }

    private void drawStatusLine(Graphics graphics) {
        // Clearing the flag here means an error is drawn in red only once.
        int log = hasError2 ? 1 : 0;
        if(log == 1) {
            hasError2 = false;
            graphics.setColor(0x00ff0000);
        } else
            graphics.setColor(0x000000ff);

        if(noZero)
            if(isFinished) {
                String syntax = "no zero function";
                graphics.drawString(syntax, 2, AppConstants.selectedIndex, 20);
                return;
            }
        pos = 0;
        penX = 2;
        do {
            if(lineBuffer2[pos] == '\n')
                return;
            graphics.drawChar(lineBuffer2[pos], penX, AppConstants.selectedIndex, 20);
            penX = penX + font2.charWidth(lineBuffer2[pos]);
            pos++;}
        while(true);
    }

    // Counts the characters before index back to the line's leading '\r' or '\t'.
    public static int lineLengthAt(int index) {
        int start = 0;
        // Leaves start equal to index. A negative index gives -1 and fails on the array access.
        for(; start <= index; start++) {}
        start--;
        int len = 0;
        // Needs a '\r' or '\t' at or before index. The character at index itself is counted, so
        // "\tab" with index 2 gives 2.
        while(AppConstants.charBufA[start] != '\r' && AppConstants.charBufA[start] != '\t') {
            start--;
            len++;
        }
        return len;
    }

    /**
     * Counts '\r' in positions 0 through endIndex inclusive.
     */
    public static int lineCountTo(int endIndex) {
        int count = 0;
        for(int i = 0; i <= endIndex; i++)
            if(AppConstants.charBufA[i] == '\r')
                count++;
        return count;
    }

    // Returns the index of the lineNo-th '\r' in the text, or 0 when lineNo is 0.
    public static int lineOffset(int lineNo) {
        int num = 0;
        int offset = 0;
        while(true) {
            if(num >= lineNo) {
                offset--;
                if(offset < 0)
                    offset = 0;
                return offset;
            }
            if(AppConstants.charBufA[offset] == '\r')
                num++;
            offset++;

        }
    }


    public final boolean findDelimiter(int i) {
        do{if(AppConstants.charBufA[i] == delimiter.charAt(0))
            break;
            if(AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f')
                return false;
            i++;}
        while(true);
        lineEnd2 = i;
        // Walks back over spaceChar so that lineEnd2 becomes the last non-space before the
        // delimiter. This needs a non-space character earlier in the buffer. Only the first
        // character of delimiter is matched.
        do{i--;
            if(AppConstants.charBufA[i] != spaceChar) {
                lineEnd2 = i;
                return true;
            }}
        while(true);
    }


    public final void trimMatch(int startMatch) {
        // The line is deleted only when the scan reaches lineEnd2+1 without meeting '\r' or '\f',
        // meaning the match runs exactly to lineEnd2.
        do{if(startMatch > lineEnd2 || AppConstants.charBufA[startMatch] == '\r' || AppConstants.charBufA[startMatch] == '\f') {
            startMatch--;
            if(startMatch == lineEnd2) {
                deleteLine(lineEnd2);
                return;
            }
            break;
        }
            startMatch++;}
        while(true);
    }

    public final void paintAt(Graphics graphics, int i) {
        hasDecimal = false;
        hasError3 = false;
        branchTaken = false;
        iconIndex = i;
        parseStatement(graphics, iconIndex);
        // When computing, an error or taken branch is reported by setting currentDegree to
        // bodyStart and raising hasDecimal, with the other two flags cleared.
        if(computing && (hasError3 || branchTaken)) {
            currentDegree = bodyStart;
            branchTaken = false;
            hasError3 = false;
            hasDecimal = true;
            return;
        }
        if(busy) {
            busy = false;
            return;
        }
        if(hasError2)
            return;
        do{i = scanPos;
            // Resumes at scanPos and stops at the next statement boundary. A separator continues
            // the line, so parseStatement is then called at the separator's own index.
            do{if(AppConstants.charBufA[i] == quoteChar || AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == separatorChar || AppConstants.charBufA[i] == '\f' || AppConstants.charBufA[i] == '{' || AppConstants.charBufA[i] == '}')
                break;
                i++;}
            while(true);
            // A brace is stepped over so that the next statement starts after it.
            if(AppConstants.charBufA[i] == '{' || AppConstants.charBufA[i] == '}')
                i++;
            iconIndex = i;
            if(AppConstants.charBufA[i] == quoteChar || AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f')
                break;
            parseStatement(graphics, iconIndex);
            if(computing && (hasError3 || branchTaken)) {
                currentDegree = bodyStart;
                branchTaken = false;
                hasError3 = false;
                hasDecimal = true;
                break;
            }
            if(hasError2)
                break;
            if(busy) {
                busy = false;
                return;
            }
        }while(true);
    }


    /**
     * Removes the value after the first '=' at or after i, up to '\r', '\f' or separator, keeping
     * the rest of the text. For example, "a=5\rb=2\f" with i=0 becomes "a=\rb=2\f".
     */
    private void splitAssignment(int i) {
        for(; AppConstants.charBufA[i] != '='; i++);
        int j;
        for(j = 0; j <= i; j++)
            AppConstants.charBufC[j] = AppConstants.charBufA[j];

        // charIdx holds the length of the kept prefix, including the '='.
        charIdx = j;
        for(; AppConstants.charBufA[i] != '\r'; i++)
            if(AppConstants.charBufA[i] == '\f' || AppConstants.charBufA[i] == separatorChar)
                break;

        while(AppConstants.charBufA[i] != '\f') {
            AppConstants.charBufC[j] = AppConstants.charBufA[i];
            j++;
            i++;
        }
        AppConstants.charBufC[j] = '\f';

        int k;
        for(k = 0; AppConstants.charBufC[k] != '\f'; k++)
            AppConstants.charBufA[k] = AppConstants.charBufC[k];

        AppConstants.charBufA[k] = '\f';
    }

    /**
     * Returns true at the first ':' for which matchLabel holds, scanning up to '\f'. The scan
     * starts at index 1, so index 0 is never tested.
     */
    private boolean isAnyMarked(Graphics graphics) {
        boolean found = false;
        int l = 1;
        boolean searching = true;
        while(searching) {
            for(; AppConstants.charBufA[l] != ':' && AppConstants.charBufA[l] != '\f'; l++);
            if(AppConstants.charBufA[l] == '\f') {
                searching = false;
            } else if(matchLabel(l)) {
                searching = false;
                found = true;
            }
            l++;
        }
        return found;
    }
}
