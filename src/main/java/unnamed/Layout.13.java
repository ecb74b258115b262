package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable {

    public boolean active2 = true;
    public boolean dataLoaded = false;
    public boolean errorShown = false;
    public boolean dirty22 = false;
    public boolean firstRun = true;
    public boolean editing = false;
    public boolean locked = false;

    public static final boolean[] defaultFlags = {true, true, true, true, true, true};

    private boolean[] charFlags = {
        true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true,
        true, true, true, true
    };

    private boolean[] tokenFlags = {
        true, true, false, false, false, true, true, true,
        true, false, false, true, false, true, false, false,
        false, false, false, false, false, false, true, false,
        true, true, true, true, false, false
    };

    public boolean busy2 = false;

    // Top index of digitBuffer, which holds the jump targets of open conditions
    public short precision;
    public int[] digitBuffer = new int[20];

    public int caretOffset;
    public boolean exprValid;
    public boolean ctrlHeld;
    public int columnIndex;
    public double leftValue;
    public double rightValue;
    public boolean evaluating = false;
    public boolean aborted = false;
    public boolean backRequested = false;
    public boolean hasError3;
    public boolean branchTaken;
    public int bodyStart;

    public int bufferSize = 500;
    public char[] lineBuffer = new char[bufferSize];
    public static int lineNo;
    public static int bufferSize2;
    public static char[] assignBuffer;
    public static String assignSource;
    public int lineIndex2;
    public static char[] functionNameChars;
    public static String formulaBody;  // current formula line text
    public String errorMessage2;
    public static char[] labelChars;
    public static String formulaLine;
    public static char[] lineBuffer2;

    public int scanStart;
    public int valueStart;
    public int iconIndex;
    public int buttonIndex;
    public static int elapsedTicks;
    public static boolean hasError2;

    public boolean hasOperator;
    public boolean computing;
    public char assignOp;
    public static char spaceChar;
    public char separatorChar;

    public static char[] exprBuffer;
    public char[] altBuf;
    public char[] elseBuffer;
    public char[] macroBuffer;
    public char[] spaceChars;

    // Evaluates the subscripts inside [...] of formulaBody and, unless ctrlHeld is set,
    // replaces the indexed name with its stored value.
    private void expandBrackets(Graphics graphics) {
        int bracket = 0;
        while (formulaBody.charAt(bracket) != '\n') {
            while (formulaBody.charAt(bracket) != '[' && formulaBody.charAt(bracket) != '\n') {
                bracket++;
            }
            if (formulaBody.charAt(bracket) == '[') {
                lineIndex2 = bracket;

                assignBuffer[0] = 'v';
                assignBuffer[1] = 'a';
                assignBuffer[2] = '=';
                int assignIdx = 3;
                bracket = bracket + 1;
                while (formulaBody.charAt(bracket) != ']' && formulaBody.charAt(bracket) != ','
                        && formulaBody.charAt(bracket) != '\n') {
                    assignBuffer[assignIdx] = formulaBody.charAt(bracket);
                    bracket++;
                    assignIdx++;
                }
                assignBuffer[assignIdx] = '\u0009';
                if (formulaBody.charAt(bracket) == '\n') {
                    errorMessage2 = "  ']' expected";
                    showError();
                    hasError2 = true;
                    return;
                }
                assignSource = new String(assignBuffer);
                evaluateFormula(graphics);
                if (hasError2) {
                    return;
                }
                splitLine(lineIndex2);
                if (hasError2) {
                    return;
                }
                int n;
                for (n = lineIndex2; formulaBody.charAt(n) != ']' && formulaBody.charAt(n) != ','; n++) {
                }
                if (formulaBody.charAt(n) == ',') {
                    int comma = n;
                    assignBuffer[0] = 'v';
                    assignBuffer[1] = 'a';
                    assignBuffer[2] = '=';
                    int si2 = 3;
                    n = n + 1;
                    while (formulaBody.charAt(n) != ']') {
                        assignBuffer[si2] = formulaBody.charAt(n);
                        n++;
                        si2++;
                    }
                    assignBuffer[si2] = '\u0009';
                    assignSource = new String(assignBuffer);
                    evaluateFormula(graphics);
                    if (hasError2) {
                        return;
                    }
                    replaceLine(comma);
                }
                if (!ctrlHeld) {
                    resolveVariable(graphics, lineIndex2);
                    if (hasError2) {
                        return;
                    }
                }
                bracket = lineIndex2;
            }
            if (formulaBody.charAt(bracket) != '\n') {
                bracket++;
            }
        }
    }

    private void replaceLine(int comma) {
        super.lineY = 0;
        super.pos = 0;
        while (super.lineY <= comma) {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.lineY);
            super.pos++;
            super.lineY++;
        }

        super.lineY = 0;
        while (lineBuffer2[super.lineY] != '\n') {
            AppConstants.charBufC[super.pos] = lineBuffer2[super.lineY];
            super.pos++;
            super.lineY++;
        }

        super.lineY = comma + 1;
        while (formulaBody.charAt(super.lineY) != ']' && formulaBody.charAt(super.lineY) != ',') {
            super.lineY++;
        }
        while (formulaBody.charAt(super.lineY) != '\n') {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.lineY);
            super.pos++;
            super.lineY++;
        }

        AppConstants.charBufC[super.pos] = '\r';
        super.pos = 0;
        lineBuffer = new char[bufferSize];
        while (AppConstants.charBufC[super.pos] != '\r') {
            lineBuffer[super.pos] = AppConstants.charBufC[super.pos];
            super.pos++;
        }
        lineBuffer[super.pos] = '\n';
        formulaBody = new String(lineBuffer);

        super.lineY = comma + 1;
        while (formulaBody.charAt(super.lineY) != ']') {
            super.lineY++;
        }
    }

    private void resolveVariable(Graphics graphics, int bracket) {
        int varStart = bracket;

        labelChars = new char[bufferSize];

        while (varStart >= 0 && formulaBody.charAt(varStart) != '='
                && formulaBody.charAt(varStart) != '+'
                && formulaBody.charAt(varStart) != '-'
                && formulaBody.charAt(varStart) != '/'
                && formulaBody.charAt(varStart) != '*'
                && formulaBody.charAt(varStart) != '('
                && formulaBody.charAt(varStart) != '{'
                && formulaBody.charAt(varStart) != separatorChar) {
            varStart--;
        }
        elapsedTicks = varStart + 1;

        super.pos = varStart + 1;
        super.lineY = 0;
        while (formulaBody.charAt(super.pos) != ']') {
            if (formulaBody.charAt(super.pos) != spaceChar) {
                labelChars[super.lineY] = formulaBody.charAt(super.pos);
                super.lineY++;
            }
            super.pos++;
        }
        columnIndex = super.pos + 1;
        lineIndex2 = elapsedTicks;
        labelChars[super.lineY] = ']';
        super.lineY++;
        labelChars[super.lineY] = '\n';

        if (searchMacros()) {
            assignValue();
        } else {
            errorMessage2 = " is not defined";
            readName(graphics, iconIndex);
            hasError2 = true;
        }
    }

    // Replaces the name found by searchMacros with the value stored after its '='.
    private void assignValue() {
        super.pos = scanStart;
        while (macroBuffer[super.pos] != '=') {
            super.pos++;
        }
        super.pos++;
        valueStart = super.pos;

        super.pos = 0;
        super.lineY = valueStart;
        while (macroBuffer[super.lineY] != '\r' && macroBuffer[super.lineY] != '\f') {
            exprBuffer[super.pos] = macroBuffer[super.lineY];
            super.pos++;
            super.lineY++;
        }
        exprBuffer[super.pos] = '\r';
        super.pos = 0;
        while (super.pos < elapsedTicks) {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.pos);
            super.pos++;
        }

        super.lineY = 0;
        while (exprBuffer[super.lineY] != '\r') {
            AppConstants.charBufC[super.pos] = exprBuffer[super.lineY];
            super.pos++;
            super.lineY++;
        }

        super.lineY = columnIndex;
        while (formulaBody.charAt(super.lineY) != '\n') {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.lineY);
            super.pos++;
            super.lineY++;
        }
        AppConstants.charBufC[super.pos] = '\r';

        functionNameChars = new char[bufferSize];
        super.pos = 0;
        while (AppConstants.charBufC[super.pos] != '\r') {
            functionNameChars[super.pos] = AppConstants.charBufC[super.pos];
            super.pos++;
        }
        functionNameChars[super.pos] = '\n';
        formulaBody = new String(functionNameChars);
    }

    // Looks up labelChars among the name=value entries of macroBuffer;
    // on a match scanStart is set to the start of the entry.
    private boolean searchMacros() {
        boolean sw = false;
        super.pos = 1;
        super.lineStart = 0;
        while (macroBuffer[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (macroBuffer[super.pos] == labelChars[super.lineStart]) {
                sw = true;
                super.lineStart++;
            } else {
                sw = false;
            }
            if (sw == false) {
                while (macroBuffer[super.pos] != '\r' && macroBuffer[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (macroBuffer[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (sw == true && labelChars[super.lineStart] == '\n') {
                if (macroBuffer[super.pos] != '\f' && macroBuffer[super.pos + 1] != assignOp) {
                    while (macroBuffer[super.pos] != '\r' && macroBuffer[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (macroBuffer[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    sw = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (sw == true && labelChars[super.lineStart] == '\n') {
            while (macroBuffer[super.pos] != '\t' && macroBuffer[super.pos] != '\r') {
                super.pos--;
            }
            super.pos++;
            scanStart = super.pos;
            return true;
        }
        return false;
    }

    private void splitLine(int lineIdx) {
        super.lineY = 0;
        super.pos = 0;
        while (super.lineY <= lineIdx) {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.lineY);
            super.pos++;
            super.lineY++;
        }
        super.lineY = 0;
        while (lineBuffer2[super.lineY] != '\n') {
            AppConstants.charBufC[super.pos] = lineBuffer2[super.lineY];
            super.pos++;
            super.lineY++;
        }
        super.lineY = lineIdx + 1;
        while (formulaBody.charAt(super.lineY) != ']' && formulaBody.charAt(super.lineY) != ',') {
            super.lineY++;
        }
        while (formulaBody.charAt(super.lineY) != '\n') {
            AppConstants.charBufC[super.pos] = formulaBody.charAt(super.lineY);
            super.pos++;
            super.lineY++;
        }
        AppConstants.charBufC[super.pos] = '\r';
        super.pos = 0;
        lineBuffer = new char[bufferSize];
        while (AppConstants.charBufC[super.pos] != '\r') {
            lineBuffer[super.pos] = AppConstants.charBufC[super.pos];
            super.pos++;
        }
        lineBuffer[super.pos] = '\n';
        formulaBody = new String(lineBuffer);
        super.lineY = lineIdx + 1;
        while (formulaBody.charAt(super.lineY) != ']'
                && formulaBody.charAt(super.lineY) != '['
                && formulaBody.charAt(super.lineY) != '\n') {
            super.lineY++;
        }
        if (formulaBody.charAt(super.lineY) == '\n' || formulaBody.charAt(super.lineY) == '[') {
            errorMessage2 = "  ']' expected";
            showError();
            hasError2 = true;
        }
    }

    private void dispatchStatement(Graphics graphics) {

        if (matchPattern()) {
            readValueText(graphics);
        } else if (searchIfBlock()) {
            applyPatchA(graphics);
        } else if (searchMacros()) {
            applyPatchC(graphics);
        } else if (searchElseBlock()) {
            applyPatchB(graphics);
        } else {
            errorMessage2 = " is not defined";
            readName(graphics, iconIndex);
            hasError2 = true;
        }
    }

    private void processLine(Graphics graphics, int startPos) {
        hasOperator = false;
        exprValid = false;
        if (AppConstants.charBufA[startPos + 1] == '\r'
                || AppConstants.charBufA[startPos + 1] == '\f') {
            dispatchStatement(graphics);
        } else if (scanOperand()) {
            lineNo = 0;
            while (findFunctionName(lineNo)) {
                if (matchPattern()) {
                    rebuildSource();
                } else if (searchIfBlock()) {
                    rebuildSourceAlt();
                } else {
                    errorMessage2 = " not defined";
                    buildExpression();
                    return;
                }
            }
            expandBrackets(graphics);
            if (hasError2) {
                return;
            }
            composeLine(graphics);
            formulaLine = extractSegment(iconIndex, buttonIndex);
        } else {
            hasOperator = false;
            if (matchPattern()) {
                if (computing) {
                    composeLineAlt(graphics);
                    if (hasError2) {
                        return;
                    }
                    hasOperator = true;
                }
            } else {
                composeLineAlt(graphics);
                if (hasError2) {
                    return;
                }
                exprValid = true;
            }
        }
    }

    // Same lookup as searchMacros, over the entries of altBuf.
    private boolean searchIfBlock() {
        boolean sw = false;
        super.pos = 1;
        super.lineStart = 0;
        while (altBuf[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (altBuf[super.pos] == labelChars[super.lineStart]) {
                sw = true;
                super.lineStart++;
            } else {
                sw = false;
            }
            if (sw == false) {
                while (altBuf[super.pos] != '\r' && altBuf[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (altBuf[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (sw == true && labelChars[super.lineStart] == '\n') {
                if (altBuf[super.pos] != '\f' && altBuf[super.pos + 1] != assignOp) {
                    while (altBuf[super.pos] != '\r' && altBuf[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (altBuf[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    sw = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (sw == true && labelChars[super.lineStart] == '\n') {
            while (altBuf[super.pos] != '\t' && altBuf[super.pos] != '\r') {
                super.pos--;
            }
            super.pos++;
            scanStart = super.pos;
            return true;
        }
        return false;
    }

    // Stores lineBuffer2 as the value of labelChars in altBuf, replacing an existing
    // entry or appending a new name=value entry.
    private void swapBlock(Graphics graphics) {
        if (searchIfBlock()) {
            super.pos = scanStart;
            while (altBuf[super.pos] != '=') {
                super.pos++;
            }
            super.pos++;
            valueStart = super.pos;
            while (altBuf[super.pos] != '\r' && altBuf[super.pos] != '\f') {
                super.pos++;
            }
            super.lineY = 0;
            while (altBuf[super.pos] != '\f') {
                spaceChars[super.lineY] = altBuf[super.pos];
                super.lineY++;
                super.pos++;
            }
            spaceChars[super.lineY] = '\f';
            super.pos = valueStart;
            super.lineY = 0;
            while (lineBuffer2[super.lineY] != '\n') {
                altBuf[super.pos] = lineBuffer2[super.lineY];
                super.lineY++;
                super.pos++;
            }
            super.lineY = 0;
            while (spaceChars[super.lineY] != '\f') {
                altBuf[super.pos] = spaceChars[super.lineY];
                super.lineY++;
                super.pos++;
            }
        } else {
            super.pos = 0;
            while (altBuf[super.pos] != '\f') {
                super.pos++;
            }
            super.lineY = 0;
            while (labelChars[super.lineY] != '\n') {
                altBuf[super.pos] = labelChars[super.lineY];
                super.pos++;
                super.lineY++;
            }
            altBuf[super.pos] = '=';
            super.pos++;
            super.lineY = 0;
            while (lineBuffer2[super.lineY] != '\n') {
                altBuf[super.pos] = lineBuffer2[super.lineY];
                super.lineY++;
                super.pos++;
            }
            altBuf[super.pos] = '\r';
            super.pos++;
        }
        altBuf[super.pos] = '\f';
    }

    private void skipParens(int pos) {
        int depth = 1;
        boolean searching = true;
        while (searching) {
            while (AppConstants.charBufA[pos] != ')' && AppConstants.charBufA[pos] != '('
                   && AppConstants.charBufA[pos] != '\r' && AppConstants.charBufA[pos] != '\f') {
                pos++;
            }
            if (AppConstants.charBufA[pos] == '\r' || AppConstants.charBufA[pos] == '\f') {
                errorMessage2 = "  ')' expected";
                showError();
                hasError2 = true;
                return;
            }
            if (AppConstants.charBufA[pos] == '(') {
                depth++;
            } else {
                depth--;
                if (depth == 0) {
                    searching = false;
                }
            }
            pos++;
        }
    }

    private void evaluateOperands(Graphics graphics, int operandStart, char operatorChar) {
        int copyIdx = 0;
        busy2 = false;
        if (AppConstants.charBufA[operandStart] == '(') {
            operandStart++;
            skipParens(operandStart);
            if (hasError2) {
                return;
            }
            busy2 = true;
        }
        while (AppConstants.charBufA[operandStart] != operatorChar) {
            functionNameChars[copyIdx] = AppConstants.charBufA[operandStart];
            operandStart++;
            copyIdx++;
        }
        operandStart++;
        if (AppConstants.charBufA[operandStart] == '=') {
            operandStart++;
        }
        functionNameChars[copyIdx] = '\n';
        formulaBody = new String(functionNameChars);
        executeBlock(graphics);
        if (hasError2) {
            return;
        }
        leftValue = super.evalResult;
        functionNameChars = new char[bufferSize2];
        copyExpression(operandStart);
        if (hasError2) {
            return;
        }
        executeBlock(graphics);
        if (hasError2) {
            return;
        }
        rightValue = super.evalResult;
    }

    private void copyExpression(int pos) {
        int si = 0;
        while (AppConstants.charBufA[pos] != separatorChar
               && AppConstants.charBufA[pos] != '\r' && AppConstants.charBufA[pos] != '\f') {
            functionNameChars[si] = AppConstants.charBufA[pos];
            pos++;
            si++;
        }
        if (busy2) {
            // drop the closing parenthesis and what follows it
            while (functionNameChars[si] != ')') {
                si--;
            }
            busy2 = false;
        }
        functionNameChars[si] = '\n';
        formulaBody = new String(functionNameChars);
    }

    // When the comparison holds the top jump target is popped; otherwise it is
    // taken as bodyStart and branchTaken is set.
    private void evaluateComparison(Graphics graphics, int pos) {
        int startPos = pos;
        while (AppConstants.charBufA[pos] != '>' && AppConstants.charBufA[pos] != '<'
               && AppConstants.charBufA[pos] != '!' && AppConstants.charBufA[pos] != '\r'
               && AppConstants.charBufA[pos] != '\f' && AppConstants.charBufA[pos] != '=') {
            pos++;
        }
        if (AppConstants.charBufA[pos] == '>') {
            if (AppConstants.charBufA[pos + 1] == '=') {
                evaluateOperands(graphics, startPos, '>');
                if (hasError2) {
                    return;
                }
                if (leftValue > rightValue || leftValue == rightValue) {
                    precision--;
                } else {
                    bodyStart = digitBuffer[precision];
                    branchTaken = true;
                }
            } else {
                evaluateOperands(graphics, startPos, '>');
                if (hasError2) {
                    return;
                }
                if (leftValue > rightValue) {
                    precision--;
                } else {
                    bodyStart = digitBuffer[precision];
                    branchTaken = true;
                }
            }
        } else if (AppConstants.charBufA[pos] == '<') {
            if (AppConstants.charBufA[pos + 1] == '=') {
                evaluateOperands(graphics, startPos, '<');
                if (hasError2) {
                    return;
                }
                if (leftValue < rightValue || leftValue == rightValue) {
                    precision--;
                } else {
                    bodyStart = digitBuffer[precision];
                    branchTaken = true;
                }
            } else {
                evaluateOperands(graphics, startPos, '<');
                if (hasError2) {
                    return;
                }
                if (leftValue < rightValue) {
                    precision--;
                } else {
                    bodyStart = digitBuffer[precision];
                    branchTaken = true;
                }
            }
        } else if (AppConstants.charBufA[pos] == '!') {
            if (AppConstants.charBufA[pos + 1] == '=') {
                evaluateOperands(graphics, startPos, '!');
                if (hasError2) {
                    return;
                }
                if (leftValue == rightValue) {
                    bodyStart = digitBuffer[precision];
                    branchTaken = true;
                } else {
                    precision--;
                }
            }
        } else if (AppConstants.charBufA[pos] == '=') {
            evaluateOperands(graphics, startPos, '=');
            if (hasError2) {
                return;
            }
            if (leftValue == rightValue) {
                precision--;
            } else {
                bodyStart = digitBuffer[precision];
                branchTaken = true;
            }
        }
    }

    // Same lookup as searchMacros, over the entries of elseBuffer.
    private boolean searchElseBlock() {
        boolean sw = false;
        super.pos = 1;
        super.lineStart = 0;
        while (elseBuffer[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (elseBuffer[super.pos] == labelChars[super.lineStart]) {
                sw = true;
                super.lineStart++;
            } else {
                sw = false;
            }
            if (sw == false) {
                while (elseBuffer[super.pos] != '\r' && elseBuffer[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (elseBuffer[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (sw == true && labelChars[super.lineStart] == '\n') {
                if (elseBuffer[super.pos] != '\f' && elseBuffer[super.pos + 1] != assignOp) {
                    while (elseBuffer[super.pos] != '\r' && elseBuffer[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (elseBuffer[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    sw = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (sw == true && labelChars[super.lineStart] == '\n') {
            while (elseBuffer[super.pos] != '\t' && elseBuffer[super.pos] != '\r') {
                super.pos--;
            }
            super.pos++;
            scanStart = super.pos;
            return true;
        }
        return false;
    }

}
