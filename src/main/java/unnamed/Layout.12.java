package unnamed;

import java.util.Timer;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable {
    public Display display;

    public boolean useAltLabels = false;
    public static boolean debugMode = false;
    public boolean dataLoaded = false;
    public boolean errorShown = false;
    public boolean dirty22 = false;

    public static final boolean[] defaultFlags = {true, true, true, true, true, true};
    private boolean[] activeFlags = {true, true, true, true, true, true};

    private boolean[] enabledItemsA = {true, true, false, false, false, true, true,
            true, true, false, false, true, false, true, false, false, false, false,
            false, false};

    private boolean[] tokenFlags = {true, true, false, false, false, true, true,
            true, true, false, false, true, false, true, false, false, false, false,
            false, false, false, false, true, false, true, true, true, true, false,
            false};

    public Timer timer;
    public double[] yValues;
    public boolean atTop = false;

    public int charPos;
    public boolean editing2 = false;
    public int lastIndex2;
    public String errorMessage;
    public String delimiter = "''";
    public double leftValue;
    public double rightValue;
    public int scanPos;

    public double lastResult;
    public boolean aborted = false;
    public boolean dragging = false;
    public boolean backRequested = false;
    public boolean hasError3;
    public boolean branchTaken;
    public int bodyStart;
    public char[] labelName = new char[bufferSize];
    public char[] callName;
    public char[] resultChars;
    public static int lineNo;
    public static int bufferSize2;
    public static char[] assignBuffer;
    public static String assignSource;
    public char[] minXChars;
    public char[] maxXChars;
    public static char[] functionNameChars;
    public static String formulaBody;
    public String errorMessage2;
    public static char[] labelChars;
    public static String formulaLine;
    public static char[] lineBuffer2;
    public int scanStart;
    public int valueStart;
    public int lineCount;
    public int itemCount;
    public static int tokenCount;
    public static boolean hasError2;
    public boolean computing;
    public int columnOffset;
    public char assignOp;
    public static char spaceChar;
    public char separatorChar;
    public static char[] exprBuffer;
    public char[] markerChars;
    public char[] altBuf;
    public char[] elseBuffer;
    public char[] macroBuffer;
    public char[] spaceChars;

    private boolean matchLabel(int i) {
        int j = i;
        while (AppConstants.charBufA[j] != '\r'
                && AppConstants.charBufA[j] != '\t') {
            j--;
        }
        do {
            j++;
        } while (AppConstants.charBufA[j] == spaceChar);
        boolean flag = true;
        int k = j;
        int l;
        for (l = 0; labelName[l] != '\n'; l++) {
        }
        int i1 = l;
        l = 0;
        while (AppConstants.charBufA[j] != ':'
                && AppConstants.charBufA[j] != spaceChar) {
            l++;
            j++;
        }
        if (l != i1) {
            return false;
        }
        l = 0;
        j = k;
        while (AppConstants.charBufA[j] != ':' && flag
                && AppConstants.charBufA[j] != spaceChar) {
            if (labelName[l] == AppConstants.charBufA[j]) {
                j++;
                l++;
            } else {
                flag = false;
            }
        }
        if (i1 != l) {
            return false;
        } else {
            j++;
            bodyStart = j;
            return true;
        }
    }

    private void executeBlock(Graphics graphics) {
        // resolve every pending name before evaluating the expression
        while (hasPendingToken(lineNo)) {
            if (matchPattern()) {
                rebuildSource();
                continue;
            }
            if (!searchIfBlock()) {
                errorMessage2 = " not defined";
                buildExpression();
                return;
            }
            rebuildSourceAlt();
        }
        expandBrackets(graphics);
        if (hasError2) {
            return;
        }
        labelChars[0] = 'v';
        labelChars[1] = 'a';
        labelChars[2] = '\n';
        formulaLine = new String(labelChars);
        composeLine(graphics);
    }

    private void readFunctionHeader(int i) {
        int k = 1;
        int j = 0;
        while (true) {
            if (AppConstants.charBufA[i] != ')'
                    && AppConstants.charBufA[i] != '('
                    && AppConstants.charBufA[i] != '\r'
                    && AppConstants.charBufA[i] != '\f') {
                functionNameChars[j] = AppConstants.charBufA[i];
                i++;
                j++;
                continue;
            }
            if (AppConstants.charBufA[i] == '\r'
                    || AppConstants.charBufA[i] == '\f') {
                errorMessage2 = "  ')' expected";
                showError();
                hasError2 = true;
                return;
            }
            if (AppConstants.charBufA[i] == '(') {
                functionNameChars[j] = AppConstants.charBufA[i];
                j++;
                k++;
            } else {
                // closing bracket that balances the first one ends the operand
                if (--k == 0) {
                    do {
                        i++;
                    } while (AppConstants.charBufA[i] == spaceChar);
                    if (AppConstants.charBufA[i] == '{') {
                        functionNameChars[j] = '\n';
                        formulaBody = new String(functionNameChars);
                        return;
                    }
                    errorMessage2 = "  '{' expected";
                    showError();
                    hasError2 = true;
                    return;
                }
                functionNameChars[j] = AppConstants.charBufA[i];
                j++;
            }
            i++;
        }
    }

    private void evalOperands(Graphics graphics, int i, char c) {
        for (; AppConstants.charBufA[i] != '('; i++) {
        }
        i++;
        int j = 0;
        do {
            if (AppConstants.charBufA[i] == c) {
                break;
            }
            functionNameChars[j] = AppConstants.charBufA[i];
            i++;
            j++;
        } while (true);
        i++;
        if (AppConstants.charBufA[i] == '=') {
            i++;
        }
        functionNameChars[j] = '\n';
        formulaBody = new String(functionNameChars);
        executeBlock(graphics);
        if (hasError2) {
            return;
        }
        leftValue = super.scale;
        functionNameChars = new char[bufferSize2];
        readFunctionHeader(i);
        if (hasError2) {
            return;
        }
        executeBlock(graphics);
        if (hasError2) {
            return;
        } else {
            rightValue = super.scale;
            return;
        }
    }

    private void handleElse(int i) {
        if (editing2) {
            editing2 = false;
            return;
        } else {
            i++;
            findBlockEnd(i);
            return;
        }
    }

    private void parseIf(Graphics graphics, int i) {
        int j = i;
        do {
            if (AppConstants.charBufA[i] == '{'
                    || AppConstants.charBufA[i] == '\r'
                    || AppConstants.charBufA[i] == '\f') {
                break;
            }
            i++;
        } while (true);
        if (AppConstants.charBufA[i] != '{') {
            errorMessage2 = "  '{' expected";
            showError();
            hasError2 = true;
            return;
        }
        int k = i + 1;
        i = j;
        do {
            if (AppConstants.charBufA[i] == '>'
                    || AppConstants.charBufA[i] == '<'
                    || AppConstants.charBufA[i] == '!'
                    || AppConstants.charBufA[i] == '\r'
                    || AppConstants.charBufA[i] == '\f'
                    || AppConstants.charBufA[i] == '=') {
                break;
            }
            i++;
        } while (true);
        if (AppConstants.charBufA[i] == '>') {
            if (AppConstants.charBufA[i + 1] == '=') {
                evalOperands(graphics, j, '>');
                if (hasError2) {
                    return;
                }
                if (leftValue > rightValue || leftValue == rightValue) {
                    editing2 = false;
                    return;
                }
                findBlockEnd(k);
                editing2 = true;
                return;
            }
            evalOperands(graphics, j, '>');
            if (hasError2) {
                return;
            }
            if (leftValue > rightValue) {
                editing2 = false;
                return;
            }
            findBlockEnd(k);
            editing2 = true;
            return;
        }
        if (AppConstants.charBufA[i] == '<') {
            if (AppConstants.charBufA[i + 1] == '=') {
                evalOperands(graphics, j, '<');
                if (hasError2) {
                    return;
                }
                if (leftValue < rightValue || leftValue == rightValue) {
                    editing2 = false;
                    return;
                }
                findBlockEnd(k);
                editing2 = true;
                return;
            }
            evalOperands(graphics, j, '<');
            if (hasError2) {
                return;
            }
            if (leftValue < rightValue) {
                editing2 = false;
                return;
            }
            findBlockEnd(k);
            editing2 = true;
            return;
        }
        if (AppConstants.charBufA[i] == '!') {
            if (AppConstants.charBufA[i + 1] == '=') {
                evalOperands(graphics, j, '!');
                if (hasError2) {
                    return;
                }
                if (leftValue == rightValue) {
                    findBlockEnd(k);
                    editing2 = true;
                } else {
                    editing2 = false;
                }
            }
        } else if (AppConstants.charBufA[i] == '=') {
            evalOperands(graphics, j, '=');
            if (hasError2) {
                return;
            }
            if (leftValue == rightValue) {
                editing2 = false;
                return;
            }
            findBlockEnd(k);
            editing2 = true;
            return;
        }
    }

    private void findBlockEnd(int i) {
        // brace depth; the block ends where it drops back to zero
        int j = 1;
        while (true) {
            if (AppConstants.charBufA[i] != '}'
                    && AppConstants.charBufA[i] != '{'
                    && AppConstants.charBufA[i] != '\r'
                    && AppConstants.charBufA[i] != '\f') {
                i++;
                continue;
            }
            if (AppConstants.charBufA[i] == '\r'
                    || AppConstants.charBufA[i] == '\f') {
                errorMessage2 = "  '}' expected";
                showError();
                hasError2 = true;
                return;
            }
            if (AppConstants.charBufA[i] == '{') {
                j++;
            } else if (--j == 0) {
                scanPos = i;
                return;
            }
            i++;
        }
    }

    private void callFunction(Graphics graphics, int i) {
        if (parseAssignment(i)) {
            if (computing) {
                splitAssignment(i);
            }
        } else {
            runStatement(graphics, i);
            return;
        }
        if (extractPattern(graphics)) {
            solveFormula(graphics);
            if (hasError2) {
                return;
            }
            int j;
            for (j = 0; lineBuffer2[j] != '\n'; j++) {
                exprBuffer[j] = lineBuffer2[j];
            }

            exprBuffer[j] = '\r';
            if (computing) {
                replaceValue();
            }
        } else {
            errorMessage2 = "'Function does not exist";
            showError();
            hasError2 = true;
        }
    }

    private void loadAssignment(Graphics graphics, int i) {
        do {
            i--;
        } while (AppConstants.charBufA[i] != '\t'
                && AppConstants.charBufA[i] != '\r'
                && AppConstants.charBufA[i] != separatorChar);
        i++;
        formulaLine = extractSegment(i, findLineEnd(i));
        super.pos = 0;
        for (super.lineY = 0; formulaLine.charAt(super.pos) != '\n'; super.lineY++) {
            AppConstants.inputChars[super.lineY] = formulaLine.charAt(super.pos);
            super.pos++;
        }

        AppConstants.inputChars[super.lineY] = '\n';
        for (super.lineY = 0; AppConstants.inputChars[super.lineY] != '='; super.lineY++) {
        }
        super.lineY++;
        super.pos = 0;
        while (AppConstants.inputChars[super.lineY] != '\n') {
            minXChars[super.pos] = AppConstants.inputChars[super.lineY];
            super.pos++;
            super.lineY++;
        }
        minXChars[super.pos] = '\n';
        int j = errorMessage.length();
        errorMessage.getChars(0, j, maxXChars, 0);
        maxXChars[j] = '\n';
    }

    private void runStatement(Graphics graphics, int i) {
        exprBuffer[0] = '\u0001';
        exprBuffer[1] = '\r';
        loadAssignment(graphics, i);
        lineNo = 0;
        parseFormula();
        for (; matchName(lineNo); substituteFormula()) {
        }
        runPending(graphics);
        expandBrackets(graphics);
        if (hasError2) {
            return;
        }
        super.pos = 0;
        for (super.lineY = 0; AppConstants.inputChars[super.pos] != '\n'; super.lineY++) {
            assignBuffer[super.lineY] = AppConstants.inputChars[super.pos];
            super.pos++;
        }

        assignBuffer[super.lineY] = '\t';
        assignSource = new String(assignBuffer);
        evaluateAssignment(graphics);
        if (hasError2) {
            return;
        }
        checkDefined(graphics);
        if (hasError2) {
            return;
        } else {
            replaceLine(graphics);
            return;
        }
    }

    private void runPending(Graphics graphics) {
        do {
            if (!hasPendingToken(lineNo)) {
                return;
            }
            if (matchPattern()) {
                rebuildSource();
                continue;
            }
            if (searchIfBlock()) {
                rebuildSourceAlt();
                continue;
            }
            errorMessage2 = " not defined";
            buildExpression();
            return;
        } while (true);
    }

    private void replaceLine(Graphics graphics) {
        if (findMatch()) {
            for (super.pos = scanStart; markerChars[super.pos] != '='; super.pos++) {
            }
            super.pos++;
            valueStart = super.pos;
            super.lineY = super.pos;
            do {
                if (markerChars[super.lineY] == '\r'
                        || markerChars[super.lineY] == '\f') {
                    break;
                }
                super.lineY++;
            } while (true);
            super.pos = super.lineY;
            super.lineY = 0;
            for (; markerChars[super.pos] != '\f'; super.pos++) {
                spaceChars[super.lineY] = markerChars[super.pos];
                super.lineY++;
            }

            spaceChars[super.lineY] = '\f';
            super.pos = valueStart;
            for (super.lineY = 0; minXChars[super.lineY] != '\n'; super.pos++) {
                markerChars[super.pos] = minXChars[super.lineY];
                super.lineY++;
            }

            for (super.lineY = 0; spaceChars[super.lineY] != '\f'; super.pos++) {
                markerChars[super.pos] = spaceChars[super.lineY];
                super.lineY++;
            }

        } else {
            for (super.pos = 0; markerChars[super.pos] != '\f'; super.pos++) {
            }
            for (super.lineY = 0; maxXChars[super.lineY] != '\n'; super.pos++) {
                markerChars[super.pos] = maxXChars[super.lineY];
                super.lineY++;
            }

            markerChars[super.pos] = '=';
            super.pos++;
            for (super.lineY = 0; minXChars[super.lineY] != '\n'; super.pos++) {
                markerChars[super.pos] = minXChars[super.lineY];
                super.lineY++;
            }

            markerChars[super.pos] = '\r';
            super.pos++;
        }
        markerChars[super.pos] = '\f';
    }

    private boolean findMatch() {
        int i = 0;
        super.pos = 1;
        for (super.lineStart = 0; markerChars[super.pos] != '\f'
                && maxXChars[super.lineStart] != '\n'; super.pos++) {
            if (markerChars[super.pos] == maxXChars[super.lineStart]) {
                i = 1;
                super.lineStart++;
            } else {
                i = 0;
            }
            if (i == 0) {
                // skip to the end of this entry
                while (markerChars[super.pos] != '\r'
                        && markerChars[super.pos] != '\f'
                        && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (markerChars[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (i == 1 && maxXChars[super.lineStart] == '\n'
                    && markerChars[super.pos] != '\f'
                    && markerChars[super.pos + 1] != assignOp) {
                // only a prefix matched, skip to the end of this entry
                while (markerChars[super.pos] != '\r'
                        && markerChars[super.pos] != '\f'
                        && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (markerChars[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
                i = 0;
            }
        }

        super.pos--;
        if (i == 1 && maxXChars[super.lineStart] == '\n') {
            do {
                if (markerChars[super.pos] == '\t'
                        || markerChars[super.pos] == '\r') {
                    break;
                }
                super.pos--;
            } while (true);
            super.pos++;
            scanStart = super.pos;
            return true;
        } else {
            return false;
        }
    }

    private void checkDefined(Graphics graphics) {
        loadResultChars();
        for (lastIndex2 = 0; resultChars[lastIndex2] != '='; lastIndex2++) {
        }
        boolean flag = true;
label0:
        do {
            do {
                if (!hasUnknownName(lastIndex2) || !flag) {
                    return;
                }
                if (findMatchAlt()) {
                    continue label0;
                }
                errorMessage2 = "'";
                for (super.pos = 0; callName[super.pos] != '\n'; super.pos++) {
                    errorMessage2 = new StringBuffer().append(errorMessage2)
                            .append(callName[super.pos]).toString();
                }

                errorMessage2 = new StringBuffer().append(errorMessage2)
                        .append("'").toString();
                errorMessage2 = new StringBuffer().append(errorMessage2)
                        .append(" does not exist.").toString();
                showError();
                hasError2 = true;
                flag = false;
            } while (true);
        } while (true);
    }

    private boolean findMatchAlt() {
        int i = 0;
        super.pos = 1;
        for (super.lineStart = 0; markerChars[super.pos] != '\f'
                && callName[super.lineStart] != '\n'; super.pos++) {
            if (markerChars[super.pos] == callName[super.lineStart]) {
                i = 1;
                super.lineStart++;
            } else {
                i = 0;
            }
            if (i == 0) {
                // skip to the end of this entry
                while (markerChars[super.pos] != '\r'
                        && markerChars[super.pos] != '\f'
                        && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (markerChars[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (i == 1 && callName[super.lineStart] == '\n'
                    && markerChars[super.pos] != '\f'
                    && markerChars[super.pos + 1] != assignOp) {
                // only a prefix matched, skip to the end of this entry
                while (markerChars[super.pos] != '\r'
                        && markerChars[super.pos] != '\f'
                        && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (markerChars[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
                i = 0;
            }
        }

        super.pos--;
        if (i == 1 && callName[super.lineStart] == '\n') {
            do {
                if (markerChars[super.pos] == '\t'
                        || markerChars[super.pos] == '\r') {
                    break;
                }
                super.pos--;
            } while (true);
            super.pos++;
            scanStart = super.pos;
            return true;
        } else {
            return false;
        }
    }

    private boolean hasUnknownName(int i) {
        while (resultChars[i] != '\n') {
            for (; resultChars[i] != '(' && resultChars[i] != '\n'; i++) {
            }
            if (resultChars[i] == '(') {
                lastIndex2 = i + 1;
                int j = i;
                j--;
                if (resultChars[j] >= '0' && resultChars[j] <= '9'
                        || resultChars[j] >= 'a' && resultChars[j] <= 'z') {
                    // walk back to the start of the name in front of '('
                    for (; resultChars[j] >= '0' && resultChars[j] <= '9'
                            || resultChars[j] >= 'a' && resultChars[j] <= 'z'; j--) {
                    }
                    j++;
                    copyFormulaBody(j);
                    new String(callName);
                    String s = "";
                    for (int k = 0; callName[k] != '\n'; k++) {
                        s = new StringBuffer().append(s)
                                .append(callName[k]).toString();
                    }

                    Integer integer = (Integer) Parser.knownNames
                            .get(s);
                    if (integer == null) {
                        return true;
                    }
                }
                i++;
            }
        }
        return false;
    }

    private void applyPatchA(Graphics graphics) {
        for (super.pos = scanStart; elseBuffer[super.pos] != '='; super.pos++) {
        }
        super.pos++;
        valueStart = super.pos;
        super.pos = 0;
        for (super.lineY = valueStart; elseBuffer[super.lineY] != '\r'
                && elseBuffer[super.lineY] != '\f'; super.lineY++) {
            exprBuffer[super.pos] = elseBuffer[super.lineY];
            super.pos++;
        }

        exprBuffer[super.pos] = '\r';
        super.charIdx = columnOffset;
        copyLine(graphics);
    }

    private void applyPatchB(Graphics graphics) {
        for (super.pos = scanStart; altBuf[super.pos] != '='; super.pos++) {
        }
        super.pos++;
        valueStart = super.pos;
        super.pos = 0;
        for (super.lineY = valueStart; altBuf[super.lineY] != '\r'
                && altBuf[super.lineY] != '\f'; super.lineY++) {
            exprBuffer[super.pos] = altBuf[super.lineY];
            super.pos++;
        }

        exprBuffer[super.pos] = '\r';
        super.charIdx = columnOffset;
        copyLine(graphics);
    }

    private void applyPatchC(Graphics graphics) {
        for (super.pos = scanStart; macroBuffer[super.pos] != '='; super.pos++) {
        }
        super.pos++;
        valueStart = super.pos;
        super.pos = 0;
        for (super.lineY = valueStart; macroBuffer[super.lineY] != '\r'
                && macroBuffer[super.lineY] != '\f'; super.lineY++) {
            exprBuffer[super.pos] = macroBuffer[super.lineY];
            super.pos++;
        }

        exprBuffer[super.pos] = '\r';
        super.charIdx = columnOffset;
        copyLine(graphics);
    }
}
