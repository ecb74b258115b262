package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that edits the program text in AppConstants.charBufA, inserts function-key labels into it
 * and turns entered equation lines into a solver program. Text rules used throughout: '\r' ends a
 * line, '\f' ends the text, and index 0 holds '\t', which stops backward scans.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {

    public boolean active = false;
    public boolean dirty4 = false;
    public boolean useAltLabels = false;
    public static boolean debugMode = false;
    /**
     * Filled by parseNumber, so the index passed there must stay below 4.
     */
    public static double[] parsedValues = new double[4];
    public int currentIndex;
    public boolean dataLoaded = false;
    public boolean errorShown = false;
    public boolean dirty22 = false;
    public boolean firstRun = true;
    public boolean editing = false;
    public boolean locked = false;
    private boolean[] enabledItemsA = {true, true, false, false, false, true, true, true, true, false, false, true,
            false, true, false, false, false, false, false, false};
    private boolean[] charFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true};
    public boolean initialized = false;
    public boolean atTop = false;
    public boolean keyPressed = false;
    public boolean scanning = false;
    public boolean evaluating = false;
    public Timer refreshTimer;
    public boolean aborted = false;
    public boolean dragging = false;
    public boolean backRequested = false;
    public boolean hasError3;
    public boolean branchTaken;
    public boolean ready;
    public boolean busy;
    public int lineCount;
    public int length;
    public static boolean hasError2;
    public int columnOffset;
    /**
     * Separator between terms on an equation line in rewriteFormula.
     */
    public static char spaceChar;
    public char[] coefficientText;
    public char[] altBuffer;
    public char[] formulaBuffer;
    public static char[] exprBuffer;
    public static int screenHeight;
    public static String formulaBody;
    public static char[] lineBuffer2;
    private TextInputMIDlet midlet;
    public Display display;
    public Font font2;

    // Turns each entered equation line into statements a[row,col]=..., w[row,col]=0 (formulaBuffer,
    // coefficientText) and b[row]=... (altBuffer).
    private void rewriteFormula() {
        // scanning is shared with paintFrame, which stores a menu flag in it, so it must be set
        // here before the loop relies on it. pos starts at 1 to skip the '\t' at index 0. Row and
        // column numbers are each written as the single character digitChars[index].
        scanning = true;
        this.pos = 1;
        this.charIdx = 0;
        this.wordStart = 0;
        this.penX = 0;
        this.lineTop = 1;

        nextLine:
        while (true) {
            int varIndex = 1;
            while (scanning) {
                // For the line 3x1 -2x2=5 in row r this emits "\ra[r,1]=3;a[r,2]=-2;" to
                // formulaBuffer, "\rw[r,1]=0;w[r,2]=0;" to coefficientText and "b[r]=5;" to
                // altBuffer, with r, 1 and 2 written through digitChars. Every term must contain
                // an 'x', because coefficient text is copied up to the next 'x'.
                while (AppConstants.charBufA[this.pos] != '\r' && AppConstants.charBufA[this.pos] != '\f') {
                    if (AppConstants.charBufA[this.pos] == 'x') {
                        while (AppConstants.charBufA[this.pos] != spaceChar
                                && AppConstants.charBufA[this.pos] != '=') {
                            ++this.pos;
                        }

                        // A space after the variable means another term follows. An '=' means the
                        // right-hand side comes next.
                        if (AppConstants.charBufA[this.pos] == spaceChar) {
                            while (AppConstants.charBufA[this.pos] == spaceChar) {
                                ++this.pos;
                            }

                            // The column comes from the order of the terms. The characters after
                            // 'x' are skipped, not read.
                            ++varIndex;
                            this.formulaBuffer[this.charIdx] = 97;
                            this.coefficientText[this.wordStart] = 'w';
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = 91;
                            this.coefficientText[this.wordStart] = '[';
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = AppConstants.digitChars[this.lineTop];
                            this.coefficientText[this.wordStart] = AppConstants.digitChars[this.lineTop];
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = 44;
                            this.coefficientText[this.wordStart] = ',';
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = AppConstants.digitChars[varIndex];
                            this.coefficientText[this.wordStart] = AppConstants.digitChars[varIndex];
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = 93;
                            this.coefficientText[this.wordStart] = ']';
                            ++this.charIdx;
                            ++this.wordStart;
                            this.formulaBuffer[this.charIdx] = 61;
                            this.coefficientText[this.wordStart] = '=';
                            ++this.charIdx;
                            ++this.wordStart;
                            this.coefficientText[this.wordStart] = 48;
                            ++this.wordStart;

                            while (AppConstants.charBufA[this.pos] != 'x') {
                                this.formulaBuffer[this.charIdx] = AppConstants.charBufA[this.pos];
                                ++this.charIdx;
                                ++this.pos;
                            }

                            this.formulaBuffer[this.charIdx] = 59;
                            ++this.charIdx;
                            this.coefficientText[this.wordStart] = ';';
                            ++this.wordStart;
                            continue;
                        }

                        // Skip '=' and copy the rest of the line as b[row].
                        ++this.pos;
                        this.altBuffer[this.penX] = 98;
                        ++this.penX;
                        this.altBuffer[this.penX] = 91;
                        ++this.penX;
                        this.altBuffer[this.penX] = AppConstants.digitChars[this.lineTop];
                        ++this.penX;
                        this.altBuffer[this.penX] = 93;
                        ++this.penX;
                        this.altBuffer[this.penX] = 61;
                        ++this.penX;

                        while (AppConstants.charBufA[this.pos] != '\r'
                                && AppConstants.charBufA[this.pos] != '\f') {
                            this.altBuffer[this.penX] = AppConstants.charBufA[this.pos];
                            ++this.penX;
                            ++this.pos;
                        }

                        this.altBuffer[this.penX] = 59;
                        ++this.penX;
                        varIndex = 1;
                        continue;
                    }

                    // Only the first term of a line gets a leading '\r', so each row's statements
                    // start on a new line.
                    this.formulaBuffer[this.charIdx] = 13;
                    this.coefficientText[this.wordStart] = 13;
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = 97;
                    this.coefficientText[this.wordStart] = 'w';
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = 91;
                    this.coefficientText[this.wordStart] = '[';
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = AppConstants.digitChars[this.lineTop];
                    this.coefficientText[this.wordStart] = AppConstants.digitChars[this.lineTop];
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = 44;
                    this.coefficientText[this.wordStart] = ',';
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = AppConstants.digitChars[varIndex];
                    this.coefficientText[this.wordStart] = AppConstants.digitChars[varIndex];
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = 93;
                    this.coefficientText[this.wordStart] = ']';
                    ++this.charIdx;
                    ++this.wordStart;
                    this.formulaBuffer[this.charIdx] = 61;
                    this.coefficientText[this.wordStart] = '=';
                    ++this.charIdx;
                    ++this.wordStart;
                    this.coefficientText[this.wordStart] = 48;
                    ++this.wordStart;

                    while (AppConstants.charBufA[this.pos] != 'x') {
                        this.formulaBuffer[this.charIdx] = AppConstants.charBufA[this.pos];
                        ++this.charIdx;
                        ++this.pos;
                    }

                    this.formulaBuffer[this.charIdx] = 59;
                    ++this.charIdx;
                    this.coefficientText[this.wordStart] = ';';
                    ++this.wordStart;
                }

                // All three buffers are closed with '\r' then '\f'. loadSolverScript stops copying
                // formulaBuffer at that '\f'.
                if (AppConstants.charBufA[this.pos] == '\f') {
                    this.altBuffer[this.penX] = 13;
                    ++this.penX;
                    this.altBuffer[this.penX] = 12;
                    this.formulaBuffer[this.charIdx] = 13;
                    ++this.charIdx;
                    this.formulaBuffer[this.charIdx] = 12;
                    this.coefficientText[this.wordStart] = 13;
                    ++this.wordStart;
                    this.coefficientText[this.wordStart] = 12;
                    scanning = false;
                }

                // The next row starts again at column 1.
                if (AppConstants.charBufA[this.pos] == '\r') {
                    ++this.lineTop;
                    ++this.pos;
                    continue nextLine;
                }
            }

            // Reached only after the '\f' has been handled.
            return;
        }
    }

    // Replaces the input with a program made of n, the coefficient statements and the root-finding
    // script; the previous input is kept in charBufB.
    private void loadSolverScript(Graphics graphics) {
        // charBufC starts with '\t', then "n=", the character digitChars[lineTotal] and '\r'. The
        // a[] statements follow without their closing '\f'.
        AppConstants.charBufC[0] = 9;
        AppConstants.charBufC[1] = 110;
        AppConstants.charBufC[2] = 61;
        AppConstants.charBufC[3] = AppConstants.digitChars[this.lineTotal];
        AppConstants.charBufC[4] = 13;
        this.pos = 5;

        for (this.charIdx = 0; this.formulaBuffer[this.charIdx] != 12; ++this.charIdx) {
            AppConstants.charBufC[this.pos] = this.formulaBuffer[this.charIdx];
            ++this.pos;
        }

        new FormulaText();

        // The two literals must stay identical, since the length of the first bounds the copy of
        // the second. The text must contain no '\n', which serves as the end marker below. It must
        // end in '\f' so the new charBufA keeps its terminator. The script treats a[] as
        // polynomial coefficients of degree n, splits off quadratic factors with the s,p iteration
        // (Bairstow's method) and stores the roots as x[k] + i*y[k]. Whenever niter exceeds 40,
        // eps1 (starting at 0.000001) is multiplied by 10 and niter restarts. Once eps1 exceeds
        // eps2=0.01 the script jumps to diverg.
        this.length = "\rmaxiter=40\rs0=0;p0=0;s=s0;p=p0\rif(a[n]=0){n=n-1}\rif(a[0]!=0){goto jmp}\rn=n-1\ri=1\rrepeat\ra[i-1]=a[i]\ri=i+1\runtil i>n\rjmp:\reps1=0.000001\reps2=0.01\rb[-2]=0;b[-1]=0\rc[-2]=0;c[-1]=0\rt1=eps1\rif(n=0){goto end}\rif(n=1){b[0]=a[1];b[1]=a[2];goto derzero}\rtest0:\ri=n\ret1:\rif(a[i]=0){if(i>1){x[i]=0;y[i]=0;n=n-1;goto et1}}\rdegtest:\rif(n>2){goto boucle}\rs2=-a[1]/a[0]\rp2=a[2]/a[0]\rgoto etiq2\rs=s0;p=p0\rboucle:\reps1=t1;niter=0\rif(a[n-2]=0){if(abs(s)+abs(p)=0){s=0.1;p=0.2}}\riter:\rniter=niter+1\rif(niter>maxiter){eps1=10*eps1;if(eps1>eps2){goto diverg};niter=1}\ri=0\rrepeat\rb[i]=a[i]+s*b[i-1]-p*b[i-2]\rc[i]=b[i]+s*c[i-1]-p*c[i-2]\ri=i+1\runtil i>n\rc[n-1]=c[n-1]-b[n-1]\rs1=b[n]*c[n-3]-b[n-1]*c[n-2]\rp1=b[n]*c[n-2]-b[n-1]*c[n-1]\rdelta=c[n-2]*c[n-2]-c[n-1]*c[n-3]\rs2=s+s1/delta\rp2=p+p1/delta\rif(abs(s2-s)<eps1){if(abs(p2-p)<eps1){goto etiq2}}\rs=s2;p=p2\rgoto iter\retiq2:\rdiscr=s2*s2/4-p2\rif(discr>0){goto solreel}\rif(discr=0){r=s2/2;x1=r;x2=r;y1=0;y2=0;goto sortie}\rcomplex:\rx1=s2/2;x2=s2/2\ry1=sqrt(-discr);y2=-y1\rgoto sortie\rsolreel:\rx1=s2/2+sign(s2)*sqrt(discr)\rx2=p2/x1\ry1=0;y2=0\rsortie:\rx[n]=x1;y[n]=y1\rx[n-1]=x2;y[n-1]=y2\rn=n-2\rif(n=1){goto derzero}\rif(n=0){goto end}\rsuite:\rk=0\rrepeat\ra[k]=b[k]\rk=k+1\runtil k>n\rgoto degtest\rderzero:\rif(b[0]=0){q=0}else{x1=-b[1]/b[0]}\rx[n]=x1;y[n]=0\rgoto end\rdiverg:\rno=<no solution>\rno:=\rend:\r\f".length();

        "\rmaxiter=40\rs0=0;p0=0;s=s0;p=p0\rif(a[n]=0){n=n-1}\rif(a[0]!=0){goto jmp}\rn=n-1\ri=1\rrepeat\ra[i-1]=a[i]\ri=i+1\runtil i>n\rjmp:\reps1=0.000001\reps2=0.01\rb[-2]=0;b[-1]=0\rc[-2]=0;c[-1]=0\rt1=eps1\rif(n=0){goto end}\rif(n=1){b[0]=a[1];b[1]=a[2];goto derzero}\rtest0:\ri=n\ret1:\rif(a[i]=0){if(i>1){x[i]=0;y[i]=0;n=n-1;goto et1}}\rdegtest:\rif(n>2){goto boucle}\rs2=-a[1]/a[0]\rp2=a[2]/a[0]\rgoto etiq2\rs=s0;p=p0\rboucle:\reps1=t1;niter=0\rif(a[n-2]=0){if(abs(s)+abs(p)=0){s=0.1;p=0.2}}\riter:\rniter=niter+1\rif(niter>maxiter){eps1=10*eps1;if(eps1>eps2){goto diverg};niter=1}\ri=0\rrepeat\rb[i]=a[i]+s*b[i-1]-p*b[i-2]\rc[i]=b[i]+s*c[i-1]-p*c[i-2]\ri=i+1\runtil i>n\rc[n-1]=c[n-1]-b[n-1]\rs1=b[n]*c[n-3]-b[n-1]*c[n-2]\rp1=b[n]*c[n-2]-b[n-1]*c[n-1]\rdelta=c[n-2]*c[n-2]-c[n-1]*c[n-3]\rs2=s+s1/delta\rp2=p+p1/delta\rif(abs(s2-s)<eps1){if(abs(p2-p)<eps1){goto etiq2}}\rs=s2;p=p2\rgoto iter\retiq2:\rdiscr=s2*s2/4-p2\rif(discr>0){goto solreel}\rif(discr=0){r=s2/2;x1=r;x2=r;y1=0;y2=0;goto sortie}\rcomplex:\rx1=s2/2;x2=s2/2\ry1=sqrt(-discr);y2=-y1\rgoto sortie\rsolreel:\rx1=s2/2+sign(s2)*sqrt(discr)\rx2=p2/x1\ry1=0;y2=0\rsortie:\rx[n]=x1;y[n]=y1\rx[n-1]=x2;y[n-1]=y2\rn=n-2\rif(n=1){goto derzero}\rif(n=0){goto end}\rsuite:\rk=0\rrepeat\ra[k]=b[k]\rk=k+1\runtil k>n\rgoto degtest\rderzero:\rif(b[0]=0){q=0}else{x1=-b[1]/b[0]}\rx[n]=x1;y[n]=0\rgoto end\rdiverg:\rno=<no solution>\rno:=\rend:\r\f".getChars(0, this.length, AppConstants.charBufB, 0);
        AppConstants.charBufB[this.length] = 10;
        this.lineY = 0;

        // charBufB is only scratch here. The script must be moved into charBufC before charBufB is
        // overwritten with the saved input below.
        while (AppConstants.charBufB[this.lineY] != 10) {
            AppConstants.charBufC[this.pos] = AppConstants.charBufB[this.lineY];
            ++this.lineY;
            ++this.pos;
        }

        AppConstants.charBufC[this.pos] = 10;

        // charBufA must contain a '\f', and the saved copy is given one as well.
        for (this.pos = 0; AppConstants.charBufA[this.pos] != '\f'; ++this.pos) {
            AppConstants.charBufB[this.pos] = AppConstants.charBufA[this.pos];
        }

        AppConstants.charBufB[this.pos] = 12;

        // The '\n' marker itself is not copied. The script's final '\f' ends the new text.
        for (this.pos = 0; AppConstants.charBufC[this.pos] != 10; ++this.pos) {
            AppConstants.charBufA[this.pos] = AppConstants.charBufC[this.pos];
        }

        hasError2 = false;
        this.initBuffers(graphics);
    }

    private void drawContent2(Graphics graphics) {
        // hasError2 is read right after parseVector. On error loadSolverScript is skipped, so
        // charBufA keeps the entered text.
        this.copyInputToBuffer(graphics);
        this.parseVector(this.lineTotal);
        if (hasError2) {
            this.showInputError(graphics);
        } else {
            this.loadSolverScript(graphics);
        }

    }

    /**
     * Unlike resetStateAndRepaint, this leaves useAltLabels, firstRun, editing, locked and
     * minOffset unchanged and does not repaint.
     */
    private void resetState() {
        this.hasPending = false;
        AppConstants.dirty = false;
        hasError2 = false;
        this.isCursorVisible = false;
        debugMode = false;
        this.isSelecting = false;
        this.isEditing = false;
        this.isRendering = false;
        this.dirty4 = false;
        this.backRequested = false;
        this.loaded = false;
        this.dirty = false;
        this.active = false;
        this.needsRedraw = false;
        this.isHighlight = false;
        this.isLoaded = false;
        this.isModified = false;
        this.dirty22 = false;
        this.errorShown = false;
        this.dataLoaded = false;
        this.atTop = false;
        this.isStart = false;
        this.isStart = false;
        this.isDragging = false;
        this.isSwiped = false;
        this.isBusy = false;
        this.hasError = false;
        this.isRendered = false;
        this.isMarked = false;
        this.isFinished = false;
        this.isFocused = false;
        this.isEnd = false;
        this.inverseMode = false;
        this.hasFooter = false;
        this.hasSelection = false;
        this.keyPressed = false;
        this.initialized = false;
        this.evaluating = false;
        this.isEnd = false;
        this.isChanged = false;
        this.isCompact = false;
        this.isWrapped = false;
    }

    private void resetStateAndRepaint() {
        this.hasPending = false;
        AppConstants.dirty = false;
        hasError2 = false;
        this.isCursorVisible = false;
        debugMode = false;
        this.isWrapped = false;
        this.isSelecting = false;
        this.isEditing = false;
        this.isRendering = false;
        this.dirty4 = false;
        this.backRequested = false;
        this.loaded = false;
        this.dirty = false;
        this.useAltLabels = false;
        this.active = false;
        this.needsRedraw = false;
        this.isHighlight = false;
        this.isLoaded = false;
        this.isModified = false;
        this.dirty22 = false;
        this.errorShown = false;
        this.dataLoaded = false;
        this.atTop = false;
        this.isStart = false;
        this.isStart = false;
        this.isDragging = false;
        this.isSwiped = false;
        this.isBusy = false;
        this.hasError = false;
        this.isRendered = false;
        this.isMarked = false;
        this.isFinished = false;
        this.isFocused = false;
        this.isEnd = false;
        this.inverseMode = false;
        this.hasFooter = false;
        this.hasSelection = false;
        this.keyPressed = false;
        this.initialized = false;
        this.evaluating = false;
        // Exactly one of firstRun, editing and locked ends up true: firstRun for lineSpacingMul 1,
        // editing for 2, locked for anything else.
        this.firstRun = false;
        this.editing = false;
        this.locked = false;
        this.isChanged = false;
        if (this.lineSpacingMul == 1) {
            this.firstRun = true;
        } else if (this.lineSpacingMul == 2) {
            this.editing = true;
        } else {
            this.locked = true;
        }

        this.minOffset = this.maxOffset;
        this.repaint();
    }

    /**
     * Keeps the editor state; showAndReset clears it.
     */
    public final void show() {
        this.display.setCurrent(this);
        this.isPaused = true;
        this.needsRedraw = false;
        this.repaint();
    }

    public final void showAndReset() {
        this.display.setCurrent(this);
        this.resetStateAndRepaint();
    }

    private void drawInputLine(Graphics graphics) {
        String displayLine;
        String versionText;
        // "R/D" toggles degree mode and draws only the mode name. "cs" empties the text. Any other
        // label is inserted after the cursor.
        if ((displayLine = new String(AppConstants.functionLabels[this.minOffset])).equals("R/D")) {
            this.degreeMode = !this.degreeMode;
            versionText = this.degreeMode ? "Deg" : "Rad";
            graphics.setColor(15790080);
            graphics.fillRect(this.getWidth() / 2 - this.font2.stringWidth(versionText) / 2,
                    this.getHeight() - this.font2.getHeight(), this.font2.stringWidth(versionText),
                    this.font2.getHeight());
            graphics.setColor(0);
            graphics.drawString(versionText, this.getWidth() / 2 - this.font2.stringWidth(versionText) / 2,
                    this.getHeight() - this.font2.getHeight(), 20);
            return;
        }

        if (displayLine.equals("cs")) {
            graphics.setColor(15790080);
            graphics.fillRect(0, AppConstants.pageIndex, this.getWidth(), this.font2.getHeight() * 2 + 2);
            this.rowX[this.lineIndex] = AppConstants.cursorX;
            // Empty text is '\t' followed by '\f', with the cursor on index 0.
            AppConstants.charBufA[0] = '\t';
            AppConstants.charBufA[1] = '\f';
            AppConstants.alphaIndex = 0;
            AppConstants.itemCount = AppConstants.cursorX;
            return;
        }

        this.length = displayLine.length();
        // lineBuffer2 must hold the label plus the '\n' end marker, so a label cannot contain
        // '\n'.
        displayLine.getChars(0, this.length, lineBuffer2, 0);
        lineBuffer2[this.length] = 10;
        this.charIdx = 0;
        this.pos = 0;
        int row = AppConstants.alphaIndex;

        while (lineBuffer2[this.pos] != 10) {
            AppConstants.charBufC[this.charIdx] = lineBuffer2[this.pos];
            ++row;
            AppConstants.itemCount += this.font2.charWidth(lineBuffer2[this.pos]);
            ++this.charIdx;
            ++this.pos;
        }

        // With text "\t2\f", alphaIndex 1 and label "sin(", charBufC becomes "sin(\f" and charBufA
        // becomes "\t2sin(\f". alphaIndex becomes 5, the last inserted character. The rest of the
        // text passes through charBufC, so a '\f' inside a label would cut it off.
        this.pos = AppConstants.alphaIndex;
        ++this.pos;
        this.lineY = this.pos;

        while (AppConstants.charBufA[this.pos] != '\f') {
            AppConstants.charBufC[this.charIdx] = AppConstants.charBufA[this.pos];
            ++this.charIdx;
            ++this.pos;
        }

        AppConstants.charBufC[this.charIdx] = AppConstants.charBufA[this.pos];

        for (this.pos = 0; AppConstants.charBufC[this.pos] != '\f'; ++this.pos) {
            AppConstants.charBufA[this.lineY] = AppConstants.charBufC[this.pos];
            ++this.lineY;
        }

        AppConstants.charBufA[this.lineY] = AppConstants.charBufC[this.pos];
        AppConstants.alphaIndex = row;
        // itemCount is the pixel x after the label. Past the screen width the row shifts left by
        // lineShift and is cleared.
        if (AppConstants.itemCount > this.getWidth()) {
            this.rowX[this.lineIndex] -= this.lineShift;
            graphics.setColor(this.bgColor);
            graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(),
                    this.font2.getHeight());
        }

        this.drawCursorLine(graphics);
    }

    private void drawCursorLine(Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), this.font2.getHeight());
        this.charIdx = AppConstants.alphaIndex;

        // Walks back to the start of the cursor's line. On the first line the '\t' at index 0
        // stops it.
        while (AppConstants.charBufA[this.charIdx] != 13 && AppConstants.charBufA[this.charIdx] != 9) {
            --this.charIdx;
        }

        ++this.charIdx;
        graphics.setColor(0);
        graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, this.getWidth(), this.font2.getHeight());
        this.penX = this.rowX[this.lineIndex];

        while (AppConstants.charBufA[this.charIdx] != 13 && AppConstants.charBufA[this.charIdx] != 12) {
            graphics.drawChar(AppConstants.charBufA[this.charIdx], this.penX, AppConstants.pageIndex, 20);
            this.penX += this.font2.charWidth(AppConstants.charBufA[this.charIdx]);
            // itemCount ends as the x just right of the cursor character. Drawing starts one past
            // the separator, so itemCount stays unchanged when the cursor is on the '\t' or a
            // '\r'.
            if (this.charIdx == AppConstants.alphaIndex) {
                AppConstants.itemCount = this.penX;
            }

            ++this.charIdx;
        }

        // The clip is reset so later drawing is not confined to this row.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    private void paintFrame(Graphics graphics) {
        // The table is chosen by comparing menuName with the saved name and indexed by minOffset,
        // which must stay below 20. The result goes into scanning, which rewriteFormula resets
        // before its own use.
        if (!AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
            this.scanning = this.enabledItemsA[this.minOffset];
        } else {
            this.scanning = this.charFlags[this.minOffset];
        }

        // A pending error is consumed: the line is reloaded only for an enabled item, then a
        // repaint follows.
        if (this.hasError) {
            this.hasError = false;
            this.atTop = true;
            if (this.scanning) {
                this.loadLine(graphics);
            }

            this.repaint();
        } else {
            if (this.useAltLabels) {
                this.loadExpression(graphics);
                if (hasError2) {
                    this.paintEditor(graphics);
                } else {
                    (new PlotData(this.midlet)).refresh();
                    drawHourglass(graphics);
                }
            } else {
                this.buildProgram(graphics);
                // hasError2 is read right after buildProgram. On error nothing more is drawn.
                if (hasError2) {
                    return;
                }

                this.needsRedraw = true;
                this.paintPleaseWait(graphics);
                this.buildPlotFormula(graphics);
                this.evaluating = false;
            }

        }
    }

    private void paintEditor(Graphics graphics) {
        this.isRendering = true;
        this.paintResultScreen(graphics);
        this.readInputLine(graphics);
        this.drawStatusLine(graphics);
    }

    private boolean parseNumber(int start, int i) {
        // Reads the text from start to the next '\r' or '\f' as a double into parsedValues[i]. An
        // empty or unparsable line returns false and leaves currentIndex and parsedValues
        // unchanged. On success currentIndex points to the next line, or to the '\f' itself on the
        // last line.
        header = "";

        while (AppConstants.charBufA[start] != '\r' && AppConstants.charBufA[start] != '\f') {
            header = header + AppConstants.charBufA[start];
            ++start;
        }

        try {
            this.ratio = Double.parseDouble(header);
        } catch (NumberFormatException e) {
            return false;
        }

        if (AppConstants.charBufA[start] == '\r') {
            ++start;
        }

        this.currentIndex = start;
        parsedValues[i] = this.ratio;
        return true;
    }

    private static void appendValueLabel(String value) {
        // header is both input and output. The old header is appended after value, and on return
        // header holds formulaBody up to its first '\n'. formulaBody must contain a '\n', or
        // charAt throws StringIndexOutOfBoundsException.
        int j = AppConstants.exprTextB.length();
        AppConstants.exprTextB.getChars(0, j, exprBuffer, 0);
        exprBuffer[j] = '\r';
        String menuText = "" + value;
        menuText = menuText + header;
        j = menuText.length();
        menuText.getChars(0, j, AppConstants.inputChars, 0);
        AppConstants.inputChars[j] = '\n';
        buildFormulaText();
        header = "";
        j = 0;

        while (formulaBody.charAt(j) != 10) {
            header += formulaBody.charAt(j);
            ++j;
        }

    }

    public static void setCoordinates(double x, double y) {
        // The header left by the x step feeds the y step, so the order of the two calls matters.
        String[] labels = new String[] { "f(x)=", "f(y)=" };
        hasError2 = false;
        AppConstants.exprTextB = Double.toString(x);
        appendValueLabel(labels[0]);
        AppConstants.exprTextB = Double.toString(y);
        appendValueLabel(labels[1]);
    }

    private double drawPoint(Graphics graphics, double x, double y) {
        // Same two steps as setCoordinates, then evaluateFormula. The result is always 0.0.
        String[] labels = new String[] { "f(x)=", "f(y)=" };
        hasError2 = false;
        AppConstants.exprTextB = Double.toString(x);
        appendValueLabel(labels[0]);
        AppConstants.exprTextB = Double.toString(y);
        appendValueLabel(labels[1]);
        this.evaluateFormula(graphics);
        return 0.0D;
    }
}
