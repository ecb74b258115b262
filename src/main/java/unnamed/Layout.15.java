package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Works on the shared character buffers in AppConstants. '\f' ends the whole text and '\r' ends a line,
 * with '\t' also accepted as a line boundary. Name and formula buffers end with '\n', and
 * exprBuffer ends with '\r'.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable
{
    public Display  display;
    public Thread   worker;

    public boolean  active    = false;
    public boolean  active2   = true;
    public boolean  enabled   = true;
    public boolean  useAltLabels = false;

    public static String    currentInput;
    public static double[] parsedValues = new double[4];

    public boolean errorShown    = false;
    private boolean[] tokenFlags =
    { true,  true,  false, false, false, true,  true,  true,
        true,  false, false, true,  false, true,  false, false,
        false, false, false, false, false, false, true,  false,
        true,  true,  true,  true,  false, false };

    public boolean axisShown     = false;
    public boolean busy2         = false;

    public int      charPos;
    public boolean  dirty3;
    public int      caretPos;
    public int      caretOffset;
    /**
     * Only the first character is used, as the separator in buildExpression.
     */
    public String   delimiter    = "''";
    public boolean  scanning     = false;
    public double   lastResult;
    public int      scanEnd;
    public boolean  evaluating   = false;
    public boolean  dragging     = false;
    public boolean  backRequested = false;
    public boolean  hasError3;
    public boolean  branchTaken;
    public char[]   labelName    = new char[bufferSize];

    public boolean  ready;
    public Font     font2;
    public static int bufferSize2;
    public static char[] assignBuffer;
    public boolean  busy;
    public static String assignSource;
    public String   functionName;
    public static char[] functionNameChars;
    public static String formulaBody;
    public String   errorMessage2;
    public int      caretX;
    public static char[] labelChars;
    public static String formulaLine;
    public char[]   errorBuf;
    public String   errorMessage3;
    public String   resultText;
    public int      errorLen;
    public int[]    colors;
    public int      fieldIndex;
    public int      lastStatus;
    public int      scanStart;
    public int      valueStart;
    public int      exprPos;
    public int      length;
    public static int tokenCount;
    public static int elapsedTicks;
    public static boolean hasError2;
    public boolean  hasOperator;
    public boolean  computing;
    public int      charIndex2;
    public int      columnOffset;
    public char     assignOp;
    public static char spaceChar;
    public char     separatorChar;
    public int      fontStyleIndex;
    public int      fontSizeIndex;
    public int      fontFaceIndex;
    public char[]   keyChars;
    public static char[] exprBuffer;
    public char[]   altBuf;



    /**
     * The copied run of lowercase letters and digits is ended by '\n' like the other name buffers.
     */
    private void copyWord(Graphics g,int p)
    {
        int  k = 0;

        while ((AppConstants.charBufA[p] >= '0' && AppConstants.charBufA[p] <= '9')
            || (AppConstants.charBufA[p] >= 'a' && AppConstants.charBufA[p] <= 'z'))
        {
            labelName[k] = AppConstants.charBufA[p];
            p++;  k++;
        }
        labelName[k] = '\n';
        if (computing)
        {
            hasError3 = isAnyMarked(g);
        }
    }

    /**
     * Inserts exprBuffer, without its '\r', into charBufA in front of index charIdx, going through
     * charBufC. Example: "ab\f" with charIdx 1 and exprBuffer "12\r" becomes "a12b\f".
     */
    private void replaceValue()
    {
        int  k = 0;
        penX = 0;

        while (k <= charIdx - 1)
        {
            AppConstants.charBufC[k] = AppConstants.charBufA[k];  k++;
        }

        lineY = 0;
        while (exprBuffer[lineY] != '\r')
        {
            AppConstants.charBufC[k] = exprBuffer[lineY];  lineY++;  k++;
        }

        int  p = charIdx;
        while (AppConstants.charBufA[p] != '\f')
        {
            AppConstants.charBufC[k] = AppConstants.charBufA[p];  k++;  p++;
        }
        AppConstants.charBufC[k] = '\f';

        k = 0;
        while (AppConstants.charBufC[k] != '\f')
        {
            AppConstants.charBufA[k] = AppConstants.charBufC[k];  k++;
        }
        AppConstants.charBufA[k] = '\f';
    }

    /**
     * p must point inside a call such as "name(value)" in charBufA. The name starts after the
     * nearest '\t', '\r', '<', '>', '=' or separatorChar to the left and goes to labelChars
     * without spaces, with its length in tokenCount. Returns true and fills exprBuffer only when
     * the text after '(' starts with a digit, '+' or '-'. Example: "y=f( 3)" with p on '(' gives
     * labelChars "f", tokenCount 1 and exprBuffer "3\r".
     */
    private boolean parseAssignment(int p)
    {
        do
        {
            // The loop decrements before testing, so the character at p itself is never taken as
            // the boundary.
            p--;
        }
        while (AppConstants.charBufA[p] != '\t'
            && AppConstants.charBufA[p] != '\r'
            && AppConstants.charBufA[p] != '<'
            && AppConstants.charBufA[p] != '>'
            && AppConstants.charBufA[p] != '='
            && AppConstants.charBufA[p] != separatorChar);
        p++;

        int  k = 0;
        tokenCount = 0;

        while (AppConstants.charBufA[p] != '(')
        {
            if (AppConstants.charBufA[p] != spaceChar)
            {
                labelChars[k] = AppConstants.charBufA[p];
                tokenCount++;  k++;
            }
            p++;
        }
        labelChars[k] = '\n';

        k = 0;
        do
        {
            p++;
        }
        while (AppConstants.charBufA[p] == spaceChar);

        boolean  ok;
        if ((AppConstants.charBufA[p] >= '0' && AppConstants.charBufA[p] <= '9')
            || AppConstants.charBufA[p] == '+'
            || AppConstants.charBufA[p] == '-')
        {
            while (AppConstants.charBufA[p] != ')')
            {
                if (AppConstants.charBufA[p] != spaceChar)
                {
                    exprBuffer[k] = AppConstants.charBufA[p];  k++;
                }
                p++;
            }
            exprBuffer[k] = '\r';
            ok = true;
        }
        else ok = false;
        return ok;
    }

    /**
     * If p is already on a '\r', separatorChar or '\f', the result is p - 1.
     */
    private int findLineEnd(int p)
    {
        while (AppConstants.charBufA[p] != '\r'
            && AppConstants.charBufA[p] != separatorChar
            && AppConstants.charBufA[p] != '\f')
        {
            p++;
        }
        p--;
        return p;
    }

    /**
     * Reads the name at p up to '=' or the first '\r', '\f', space or separatorChar into
     * labelChars, then builds the message from it.
     */
    private void readName(Graphics g,int p)
    {
        int k = p;

        lineY = 0;
        while (AppConstants.charBufA[k] != '=')
        {
            if (AppConstants.charBufA[k] == '\r'
                || AppConstants.charBufA[k] == '\f'
                || AppConstants.charBufA[k] == spaceChar
                || AppConstants.charBufA[k] == separatorChar)
            {
                break;
            }
            labelChars[lineY] = AppConstants.charBufA[k];
            k++;  lineY++;
        }
        labelChars[lineY] = '\n';
        buildExpression();
    }

    /**
     * Joins functionName, the first character of delimiter, the label, that character again and
     * errorMessage2 into errorBuf, ended by '\n'. Example: "f", "x" and "bad" give "f'x'bad".
     */
    private void buildExpression()
    {
        pos = 0;
        lineY = 0;
        while (pos <= functionName.length() - 1)
        {
            errorBuf[lineY] = functionName.charAt(pos);
            pos++;  lineY++;
        }

        errorBuf[lineY] = delimiter.charAt(0);
        lineY++;

        pos = 0;
        while (labelChars[pos] != '\n')
        {
            errorBuf[lineY] = labelChars[pos];
            pos++;  lineY++;
        }

        errorBuf[lineY] = delimiter.charAt(0);
        caretX = errorMessage2.length();
        lineY++;

        pos = 0;
        while (pos != caretX)
        {
            errorBuf[lineY] = errorMessage2.charAt(pos);
            lineY++;  pos++;
        }
        errorBuf[lineY] = '\n';

        errorMessage3 = new String(errorBuf);
        hasError2     = true;
    }

    /**
     * Builds "formulaLine=formulaBody" ended by '\t' in assignBuffer and passes it to
     * evaluateFormula. Both strings must contain '\n'. Example: "y" and "2*x" give "y=2*x\t".
     */
    private void composeLine(Graphics g)
    {
        int  k = 0,  p = 0;
        while (formulaLine.charAt(k) != '\n')
        {
            assignBuffer[p] = formulaLine.charAt(k);
            k++;  p++;
        }

        assignBuffer[p] = '=';
        p++;  k = 0;
        while (formulaBody.charAt(k) != '\n')
        {
            assignBuffer[p] = formulaBody.charAt(k);
            p++;  k++;
        }
        assignBuffer[p] = '\t';
        assignSource = new String(assignBuffer);
        evaluateFormula(g);
    }

    private void composeLineAlt(Graphics g)
    {
        int  k = 0,  p = 0;
        while (formulaLine.charAt(k) != '\n')
        {
            assignBuffer[p] = formulaLine.charAt(k);
            k++;  p++;
        }

        assignBuffer[p] = '=';
        p++;  k = 0;
        while (formulaBody.charAt(k) != '\n')
        {
            assignBuffer[p] = formulaBody.charAt(k);
            p++;  k++;
        }
        assignBuffer[p] = '\t';
        assignSource = new String(assignBuffer);
        evaluateFormula(g);
    }

    /**
     * Takes the value after '=' on the keyChars line at scanStart into exprBuffer, then splices it
     * into charBufA after index columnOffset.
     */
    private void readValueText(Graphics g)
    {
        pos = scanStart;
        while (keyChars[pos] != '=')
        {
            pos++;
        }

        pos++;
        valueStart = pos;

        pos = 0;
        for (lineY = valueStart;
            keyChars[lineY] != '\r' && keyChars[lineY] != '\f';
            lineY++)
        {
            exprBuffer[pos] = keyChars[lineY];
            pos++;
        }
        exprBuffer[pos] = '\r';

        charIdx = columnOffset;
        copyLine(g);
    }

    /**
     * scanEnd is left on the first character that is not a lowercase letter or digit, or at p when
     * none match.
     */
    private String readIdentifier(int p)
    {
        String  s = "";

        while ((formulaBody.charAt(p) != '\n'
            && formulaBody.charAt(p) >= 'a'
            && formulaBody.charAt(p) <= 'z')
            || (formulaBody.charAt(p) != '\n'
            && formulaBody.charAt(p) >= '0'
            && formulaBody.charAt(p) <= '9'))
        {
            s = s + formulaBody.charAt(p);
            p++;
        }
        scanEnd = p;
        return s;
    }

    /**
     * Finds the first lowercase name in formulaBody that is not "pi" or "e" and is followed, after
     * spaces, by '+', '-', '*', '/', ')', ']' or the '\n' end. On success labelChars holds the
     * name ended by '\n', elapsedTicks holds its start and tokenCount its length. Example:
     * "2*pi+ab\n" skips "pi" and finds "ab" with elapsedTicks 5 and tokenCount 2.
     */
    private boolean findFunctionName(int p)
    {
        scanning = true;
        String  s = "";
        // the search always starts at the beginning of the formula
        p = 0;
        while (scanning)
        {
            if (formulaBody.charAt(p) == '\n')
            {
                scanning = false;
            }
            else if (formulaBody.charAt(p) >= 'a'
            && formulaBody.charAt(p) <= 'z')
            {
                scanning = false;
                elapsedTicks = p;
                s = s + formulaBody.charAt(p);
                p++;
                s = s + readIdentifier(p);
                p = scanEnd;
                while (formulaBody.charAt(p) == spaceChar)
                {
                    p++;
                }

                if (formulaBody.charAt(p) == '+'
                    || formulaBody.charAt(p) == '-'
                    || formulaBody.charAt(p) == '*'
                    || formulaBody.charAt(p) == '/'
                    || formulaBody.charAt(p) == ')'
                    || formulaBody.charAt(p) == ']'
                    || formulaBody.charAt(p) == '\n')
                {
                    if (s.equals("pi") || s.equals("e"))
                    {
                        s = "";
                        scanning = true;
                        // Steps back so the p++ below lands on the character after the constant.
                        // Without this, a '\n' straight after "pi" or "e" would be skipped and the
                        // scan would run past the end.
                        p--;
                    }
                }
                else
                {
                    // A name followed by anything else, such as '(', is dropped and the search
                    // goes on.
                    s = "";
                    scanning = true;
                }
            }
            else
            {
                scanning = true;
            }
            p++;
        }

        if (s.equals(""))
        {
            return false;
        }
        else
        {
            length = s.length();
            tokenCount = length;
            s.getChars(0, length, labelChars, 0);
            labelChars[length] = '\n';
            return true;
        }
    }

    /**
     * Computes the caret's character index and the horizontal start of its line, then redraws the
     * line and the status label. caretOffset is clamped to the line length first, so a caret
     * coming from a longer line lands at the end of a shorter one.
     */
    public final void paintLine(Graphics g)
    {
        int  k,  m,  p;
        k        = lineOffset(caretPos);
        // A '\r' or '\t' must precede every line in charBufA, because these backward walks have no
        // lower bound.
        while (AppConstants.charBufA[k] != '\r'
            && AppConstants.charBufA[k] != '\t')
        {
            k--;
        }

        k = k + 1;
        m = 0;
        while (AppConstants.charBufA[k] != '\r'
            && AppConstants.charBufA[k] != '\f')
        {
            k++;  m++;
        }

        if (caretOffset > m)
        {
            caretOffset = m;
        }

        AppConstants.alphaIndex = lineOffset(caretPos);
        AppConstants.alphaIndex = AppConstants.alphaIndex + caretOffset;

        p = AppConstants.alphaIndex;
        while (AppConstants.charBufA[p] != '\r'
            && AppConstants.charBufA[p] != '\t')
        {
            p--;
        }

        k        = p + 1;
        p        = k;
        AppConstants.indexCount = AppConstants.cursorX;

        // shift the line left until the text up to the caret fits the screen
        boolean  flag = false;
        while (!flag)
        {
            flag = true;
            k = p;
            penX = AppConstants.indexCount;
            for (; k <= AppConstants.alphaIndex && flag; k++)
            {
                penX = penX +
                    font2.charWidth(AppConstants.charBufA[k]);
                if (penX > getWidth())
                {
                    flag = false;
                    // Each pass measures again from the line start with the new origin, so
                    // lineShift must be positive for the loop to end.
                    AppConstants.indexCount = AppConstants.indexCount - lineShift;
                }
            }
        }

        AppConstants.itemCount  = penX;
        wordStart  = AppConstants.alphaIndex;
        lineTop    = AppConstants.pageIndex;
        drawCounter(g);
        drawText(g);

        // axisShown suppresses the status update for one repaint and is cleared here.
        if (axisShown)
        {
            axisShown = false;
            return;
        }

        // Status 2 in colour 0 is shown when dirty3 is clear, and status 1 in colour 1 otherwise.
        // lastStatus lets the second case skip a repaint when it is already shown.
        if (!dirty3)
        {
            charIndex2 = 2;
            fieldIndex = 0;
        }
        else if (lastStatus == 1)
        {
            return;
        }
        else
        {
            charIndex2 = 1;
            fieldIndex = 1;
        }
        drawStatus(g, charIndex2, fieldIndex);
        lastStatus = charIndex2;
    }

    /**
     * Draws AppConstants.evalStatusLabels[first] in colors[last] just after the width of "Status:", over
     * a filled background as wide as the label. The font is set before measuring because the
     * widths depend on it. On return g and font2 hold the font with face index 2 for later
     * drawing.
     */
    public final void drawStatus(Graphics g,int first,int last)
    {
        fontStyleIndex = 0;
        fontSizeIndex  = 1;
        fontFaceIndex  = 0;
        font2 = Font.getFont(
            AppConstants.bitShifts[fontStyleIndex],
            AppConstants.modeIndices[fontSizeIndex],
            AppConstants.shiftMasks[fontFaceIndex]);
        g.setFont(font2);

        g.setColor(0x00f0f000);
        g.fillRect(
            font2.stringWidth("Status:"),
            3,
            font2.stringWidth(AppConstants.evalStatusLabels[first]),
            font2.getHeight());

        g.setColor(colors[last]);
        g.drawString(
            AppConstants.evalStatusLabels[first],
            font2.stringWidth("Status:"),
            4, Graphics.TOP | Graphics.LEFT);

        fontStyleIndex = 0;
        fontSizeIndex  = 1;
        fontFaceIndex  = 2;
        font2 = Font.getFont(
            AppConstants.bitShifts[fontStyleIndex],
            AppConstants.modeIndices[fontSizeIndex],
            AppConstants.shiftMasks[fontFaceIndex]);
        g.setFont(font2);
    }

    /**
     * Searches formulaBody from p for a whole identifier equal to labelChars, so "x" is not found
     * inside "xy". On success elapsedTicks is the identifier's start. Returns false on reaching
     * '\n'.
     */
    private static boolean matchName(int p)
    {
        String  s = "";
        int  k = 0;
        while (labelChars[k] != '\n')
        {
            s = s + labelChars[k];
            k++;
        }

        boolean flag = true;
        while (flag)
        {
            if (formulaBody.charAt(p) >= 'a'
                && formulaBody.charAt(p) <= 'z')
            {
                String  s1 = "";
                while ((formulaBody.charAt(p) >= 'a'
                    && formulaBody.charAt(p) <= 'z')
                    || (formulaBody.charAt(p) >= '1'
                    && formulaBody.charAt(p) <= '9'))
                {
                    s1 = s1 + formulaBody.charAt(p);
                    p++;
                }

                if (s1.equals(s))
                {
                    elapsedTicks = p - s.length();
                    return true;
                }
            }
            if (formulaBody.charAt(p) == '\n')
            {
                flag = false;
            }
            p++;
        }
        return false;
    }

    /**
     * Looks for a keyChars line that starts with the name in labelChars and has assignOp right
     * after it. On a match, scanStart is set to the first character of that line. Index 0 is
     * skipped, so keyChars must begin with a '\r' or '\t', which the backward walk at the end also
     * relies on.
     */
    private boolean matchPattern()
    {
        boolean  flag = false;
        pos   = 1;
        matchIndex = 0;
        while (keyChars[pos] != '\f'
            && labelChars[matchIndex] != '\n')
        {
            if (keyChars[pos] == labelChars[matchIndex])
            {
                flag   = true;
                matchIndex++;
            }
            else
            {
                flag = false;
            }

            // On a mismatch the rest of the line is skipped, so a match can only begin at the
            // first character of a line.
            if (!flag)
            {
                while (keyChars[pos] != '\r'
                        && keyChars[pos] != '\f'
                        && pos <= bufferSize2)
                {
                    pos++;
                }
                if (keyChars[pos] == '\f')
                {
                    return false;
                }
                matchIndex = 0;
            }
            // The whole name matched, but it only counts if assignOp follows, so "x" does not
            // match a line "xy=3".
            if (flag && labelChars[matchIndex] == '\n')
            {
                if (keyChars[pos] != '\f'
                    && keyChars[pos + 1] != assignOp)
                {
                    while (keyChars[pos] != '\r'
                            && keyChars[pos] != '\f'
                            && pos <= bufferSize2)
                    {
                        pos++;
                    }
                    if (keyChars[pos] == '\f')
                    {
                        return false;
                    }
                    matchIndex = 0;
                    flag  = false;
                }
            }
            pos++;
        }
        // Undoes the last pos++ so pos sits on the final matched character.
        pos--;

        if (flag && labelChars[matchIndex] == '\n')
        {
            while (keyChars[pos] != '\t'
                    && keyChars[pos] != '\r')
            {
                pos--;
            }
            pos++;
            scanStart = pos;
            return true;
        }
        return false;
    }

    /**
     * Replaces the name at elapsedTicks, tokenCount characters long, in formulaBody with the value
     * text of the keyChars line at scanStart. Example: "2*ab+1" with tokenCount 2, elapsedTicks 2
     * and line "ab=5" becomes "2*5+1".
     */
    private void rebuildSource()
    {
        AppConstants.charBufC = new char[4000];
        pos = scanStart;

        while (keyChars[pos] != '=')
        {
            pos++;
        }

        pos++;
        valueStart = pos;

        pos = 0;
        for (lineY = valueStart;
            keyChars[lineY] != '\r' && keyChars[lineY] != '\f';
            lineY++)
        {
            exprBuffer[pos] = keyChars[lineY];
            pos++;
        }
        exprBuffer[pos] = '\r';

        for (pos = 0; pos < elapsedTicks; pos++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(pos);
        }

        for (lineY = 0; exprBuffer[lineY] != '\r'; lineY++)
        {
            AppConstants.charBufC[pos] = exprBuffer[lineY];
            pos++;
        }

        for (lineY = elapsedTicks + tokenCount;
            formulaBody.charAt(lineY) != '\n';
            lineY++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(lineY);
            pos++;
        }
        AppConstants.charBufC[pos] = '\r';

        pos = 0;
        while (AppConstants.charBufC[pos] != '\r')
        {
            functionNameChars[pos] = AppConstants.charBufC[pos];
            pos++;
        }
        functionNameChars[pos] = '\n';
        formulaBody = new String(functionNameChars);
    }

    /**
     * Same substitution as rebuildSource, but the value comes from altBuf and the existing
     * charBufC is written over instead of a new one.
     */
    private void rebuildSourceAlt()
    {
        pos = scanStart;
        while (altBuf[pos] != '=')
        {
            pos++;
        }

        pos++;
        valueStart = pos;

        pos = 0;
        for (lineY = valueStart;
            altBuf[lineY] != '\r' && altBuf[lineY] != '\f';
            lineY++)
        {
            exprBuffer[pos] = altBuf[lineY];
            pos++;
        }
        exprBuffer[pos] = '\r';

        for (pos = 0; pos < elapsedTicks; pos++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(pos);
        }

        for (lineY = 0; exprBuffer[lineY] != '\r'; lineY++)
        {
            AppConstants.charBufC[pos] = exprBuffer[lineY];
            pos++;
        }

        for (lineY = elapsedTicks + tokenCount;
            formulaBody.charAt(lineY) != '\n';
            lineY++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(lineY);
            pos++;
        }
        AppConstants.charBufC[pos] = '\r';

        pos = 0;
        while (AppConstants.charBufC[pos] != '\r')
        {
            functionNameChars[pos] = AppConstants.charBufC[pos];
            pos++;
        }
        functionNameChars[pos] = '\n';
        formulaBody = new String(functionNameChars);
    }

    /**
     * Splices exprBuffer into charBufA. Everything up to and including charIdx is kept, the new
     * value is inserted, the old value up to the next '\r', separatorChar or '\f' is dropped, and
     * the rest is kept. Example: "x=1\rq\f" with charIdx 1 and exprBuffer "42\r" becomes
     * "x=42\rq\f".
     */
    private void copyLine(Graphics g)
    {
        lineY = 0;
        pos   = charIdx;
        int  k  = 0;
        pos   = 0;
        while (AppConstants.charBufA[pos] != '\f')
        {
            if (pos > charIdx)
            {
                break;
            }
            // k counts characters written to the 4000-long charBufC; stopping at 3996 leaves room
            // for the '\f' terminator.
            if (k < 3996)
            {
                AppConstants.charBufC[lineY] = AppConstants.charBufA[pos];
                k++;
            }
            lineY++;  pos++;
        }

        wordStart = 0;
        while (exprBuffer[wordStart] != '\r')
        {
            if (k < 3996)
            {
                AppConstants.charBufC[lineY] = exprBuffer[wordStart];
                k++;
            }
            lineY++;
            wordStart++;
        }

        // skip the old value that is being replaced
        while (AppConstants.charBufA[pos] != '\f'
            && AppConstants.charBufA[pos] != '\r'
            && AppConstants.charBufA[pos] != separatorChar)
        {
            pos++;
        }

        for (; AppConstants.charBufA[pos] != '\f'; pos++)
        {
            if (k < 3996)
            {
                AppConstants.charBufC[lineY] = AppConstants.charBufA[pos];
                k++;  lineY++;
            }
            else
            {
                // Once the limit is reached, the tail is cut off and the buffer is ended with '\f'
                // and committed.
                AppConstants.charBufC[lineY] = '\f';
                commitBuffer();
                return;
            }
        }
        AppConstants.charBufC[lineY] = '\f';
        commitBuffer();
    }

    /**
     * Copies charBufC back over charBufA, including the '\f' end marker, so charBufC must already
     * contain one.
     */
    private void commitBuffer()
    {
        lineY = 0;
        pos   = 0;
        while (AppConstants.charBufC[lineY] != '\f')
        {
            AppConstants.charBufA[pos] = AppConstants.charBufC[lineY];
            pos++;  lineY++;
        }
        AppConstants.charBufA[pos] = '\f';
    }

    /**
     * errorBuf must be longer than errorMessage3 to hold the '\n' after it.
     */
    private void loadExpression()
    {
        errorLen = errorMessage3.length();
        errorMessage3.getChars(0, errorLen, errorBuf, 0);
        errorBuf[errorLen] = '\n';
        hasError2 = true;
    }

    /**
     * Copies charBufA from exprPos to the end of the field ('\r', '\f', separatorChar or '}') into
     * formulaBody without spaces, ended by '\n'. Returns true when any character other than a
     * digit, '.', '+', '-' or 'e' appears.
     */
    private boolean scanOperand()
    {
        pos    = exprPos;
        lineY  = 0;
        hasOperator = false;

        while (AppConstants.charBufA[pos] != '\r'
            && AppConstants.charBufA[pos] != '\f'
            && AppConstants.charBufA[pos] != separatorChar
            && AppConstants.charBufA[pos] != '}')
        {
            if (AppConstants.charBufA[pos] != spaceChar)
            {
                if ((AppConstants.charBufA[pos] >= '0' && AppConstants.charBufA[pos] <= '9')
                    || AppConstants.charBufA[pos] == '.'
                    || AppConstants.charBufA[pos] == '+'
                    || AppConstants.charBufA[pos] == '-'
                    || AppConstants.charBufA[pos] == 'e')
                {
                    // A sign not straight after '=' sets ready, as in "1e-3" or "1-2", while "=-5"
                    // does not. ready is not reset on entry and is cleared at the end when another
                    // character was seen.
                    if ((AppConstants.charBufA[pos] == '+'
                         || AppConstants.charBufA[pos] == '-')
                        && AppConstants.charBufA[pos - 1] != '=')
                    {
                        ready = true;
                    }
                }
                else
                {
                    hasOperator = true;
                }
                functionNameChars[lineY] = AppConstants.charBufA[pos];
                lineY++;
            }
            pos++;
        }
        functionNameChars[lineY] = '\n';
        formulaBody = new String(functionNameChars);

        if (ready && hasOperator)
        {
            ready = false;
        }
        return hasOperator;
    }
}
