package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws fitted curves and text pages. Most working state sits in public fields and static AppConstants
 * buffers, and the helpers pass data through them, so calling them in another order feeds a step
 * stale text.
 */
public final class MathCanvas extends Canvas {

  public TextInputMIDlet midlet;
  public Timer timer;
  public Hashtable cache;
  public boolean enabled = false;
  public boolean dirty = false;
  public boolean dragging = false;
  public int elementCount;
  public int counter;
  public boolean clearPending = false;
  public double xMin;
  public double xMax;
  public int columnCount;
  public int columnIndex;
  public int colCount;
  public int charIndex;
  public int endIndex;
  public int charIndex2;
  public int drawX;
  public int drawY;
  public Font font;
  public double result;
  /**
   * Text of the x value being put into a formula, ended by '\r' rather than '\n'.
   */
  public char[] charBuffer = new char[50];
  public char commandChar;
  public int cellHeight;

  public int visibleRows = 6;

  public int scrollOffset = 0;

  public int textLength;
  public int editColumn = 0;
  public int keyCode;
  public int lineIndex;
  public int cellPadding;
  public boolean waitingInput = false;
  public String cellText;
  public int gridBottom;
  public int fontFace = Font.FACE_SYSTEM;
  public int fontStyle = Font.STYLE_BOLD;
  public int fontSize = 1;
  public int bottomLimit;
  public int leftMargin = 2;
  public int headerHeight;

  public boolean editing = false;

  public int clipTop;

  public double currentValue;

  public char separator = ' ';
  public String headerText;
  public double yMin;
  public double yMax;
  /**
   * Highest term index; the curve builders loop over 0..degree inclusive, so degree 1 gives two
   * passes.
   */
  public int degree = 1;
  public int cellsPerRow;
  public int cellLeft;
  public int boxTop;
  public int cellRight;
  public int prevPixelX;
  public int curX;
  /**
   * In the curve plots this holds the previous point's y pixel, paired with prevPixelX.
   */
  public int cellsVisible;
  public int curY;
  public int[] caretPositions = new int[10];
  public double currentValue2;
  public int functionIndex;
  public int fieldPadding;
  /**
   * Start x of each text line, indexed by fieldPadding; a value below leftMargin scrolls the
   * line's head off the left edge.
   */
  public int[] cellCache = new int[200];
  public int lastX;
  public int lineGap = 4;
  public int backgroundColor2 = 0xf0f000;
  public int cellIndex2;

  /**
   * Builds "y=..." display text in charBufA and a matching "f(x)=..." formula for a polynomial,
   * then plots it. Nothing is drawn when the constant term is NaN.
   */
  private void drawPolynomialCurve(Graphics graphics) {

    if (Double.isNaN(AppConstants.vectorData[0][functionIndex])) {
      return;
    }

    this.cellText = "f(x)=";
    AppConstants.charBufA[AppConstants.alphaIndex++] = 'y';
    AppConstants.charBufA[AppConstants.alphaIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      // Zero and positive coefficients get an explicit '+'; negative ones bring their own '-' from
      // Double.toString.
      if (!(AppConstants.vectorData[idx][functionIndex] < 0.0)) {

        this.cellText += '+';
        AppConstants.charBufA[AppConstants.alphaIndex++] = '+';
      }

      // Each term passes through inputChars as scratch, so the formula may only be copied there
      // after this loop.
      String result1 = Double.toString(AppConstants.vectorData[idx][functionIndex]);
      this.textLength = result1.length();
      result1.getChars(0, this.textLength, AppConstants.inputChars, 0);
      AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

      normalizeExponent();  //normalize exponential value format

      for (this.charIndex = 0; AppConstants.inputChars[this.charIndex] != '\n'; this.charIndex++) {

        AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.inputChars[this.charIndex];  //copy numeric field to the display buffer
      }

      //create the displayed formula elements for this term
      this.cellText += Double.toString(AppConstants.vectorData[idx][functionIndex]);
      // The parsed formula always spells a term as c*x^i, e.g. "+2.0*x^1"; only the display text
      // is shortened.
      this.cellText += '*';
      this.cellText += "x^";
      this.cellText += Integer.toString(idx);

      //copy the displayed formula elements for this term to the display buffer
      if (idx != 0) {
        // The display drops "*x" for the constant term and "^1" for the linear one; the exponent
        // is one char from digitChars.
        AppConstants.charBufA[AppConstants.alphaIndex++] = '*';
        AppConstants.charBufA[AppConstants.alphaIndex++] = 'x';
        if (idx != 1) {
          AppConstants.charBufA[AppConstants.alphaIndex++] = '^';
          AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.digitChars[idx];
        }
      }
      idx++;
    }
    // '\r' ends this formula's line for the text pager.
    AppConstants.charBufA[AppConstants.alphaIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    // splitFormula reads the variable between '(' and ')' and the formula after '=' from here on
    // every evaluate call.
    this.cellText.getChars(0, this.textLength, AppConstants.inputChars, 0);
    AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    // dx gives one sample per pixel column. x maps to 1..width; with width 240, xMin -5 and xMax
    // 5, x=0 gives (int)(1 + 5*239/10) = 120.
    currentValue2 = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    // yMin lands at height-19 and yMax at 19. With height 320, yMin -10, yMax 10 and f(x)=0: 301 -
    // 10*282/20 = 160.
    cellsVisible = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppConstants.colorPalette[functionIndex]);
    // Keeps the curve out of the top clipTop rows and the bottom font-height strip; the full clip
    // is restored after the loop.
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (currentValue2 < xMax) {
      curX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, cellsVisible, curX, curY);
      currentValue2 += dx;
      cellsVisible = curY;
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

    if (Double.isNaN(AppConstants.vectorData[0][functionIndex])) {
      return;
    }

    this.cellText = "f(x)=";
    AppConstants.charBufA[AppConstants.alphaIndex++] = 'y';
    AppConstants.charBufA[AppConstants.alphaIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      if (idx == 0) {
        //create inverse quotient term for display and evaluation
        double coefficient = AppConstants.vectorData[1][functionIndex];
        String result1 = Double.toString(coefficient);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppConstants.inputChars, 0);
        AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        normalizeExponent();  //normalize exponential value format

        for (this.charIndex = 0; AppConstants.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //create the displayed formula elements for this term
        this.cellText += Double.toString(coefficient);
        this.cellText += '/';
        AppConstants.charBufA[AppConstants.alphaIndex++] = '/';
        this.cellText += "x";
        AppConstants.charBufA[AppConstants.alphaIndex++] = 'x';
      }
      else {
        //create the displayed formula elements for this term
        double coefficient = AppConstants.vectorData[0][functionIndex];
        String result1 = Double.toString(coefficient);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppConstants.inputChars, 0);
        AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        normalizeExponent();  //normalize exponential value format
        // Only a strictly positive constant gets '+'; a negative one brings its own '-'.
        if (coefficient > 0.0) {
          this.cellText += "+";
          AppConstants.charBufA[AppConstants.alphaIndex++] = '+';
        }

        for (this.charIndex = 0; AppConstants.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //add this term to the expression under construction
        this.cellText += Double.toString(coefficient);
      }
      idx++;
    }
    AppConstants.charBufA[AppConstants.alphaIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    this.cellText.getChars(0, this.textLength, AppConstants.inputChars, 0);
    AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    currentValue2 = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    cellsVisible = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppConstants.colorPalette[functionIndex]);
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (currentValue2 < xMax) {
      curX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, cellsVisible, curX, curY);
      currentValue2 += dx;
      cellsVisible = curY;
      prevPixelX = curX;
    }

    graphics.setClip(0, 0, this.getWidth(), this.getHeight());

    return;
  }

  /**
   * Plots scale*x^exponent. The idx 0 pass adds nothing; the whole term comes from the later pass.
   */
  private void drawPowerCurve(Graphics graphics) {

    if (Double.isNaN(MathUtil.sqrtDepthMinusOne(AppConstants.vectorData[0][functionIndex]))) {
      return;
    }

    this.cellText = "f(x)=";
    AppConstants.charBufA[AppConstants.alphaIndex++] = 'y';
    AppConstants.charBufA[AppConstants.alphaIndex++] = '=';
    int idx = 0;
    while (idx <= degree) {

      if (idx != 0) {
        //create the displayed formula elements for this term
        double scale = MathUtil.exp(AppConstants.vectorData[0][functionIndex]);
        String result1 = Double.toString(scale);
        this.textLength = result1.length();
        result1.getChars(0, this.textLength, AppConstants.inputChars, 0);
        AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        normalizeExponent();  //normalize exponential value format

        for (this.charIndex = 0; AppConstants.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //create the displayed formula elements for this term
        this.cellText += Double.toString(scale);
        this.cellText += '*';
        AppConstants.charBufA[AppConstants.alphaIndex++] = '*';
        this.cellText += "x";
        AppConstants.charBufA[AppConstants.alphaIndex++] = 'x';
        this.cellText += '^';
        AppConstants.charBufA[AppConstants.alphaIndex++] = '^';
        //create the displayed formula elements for this term
        double exponent = AppConstants.vectorData[1][functionIndex];
        String result2 = Double.toString(exponent);
        this.textLength = result2.length();
        result2.getChars(0, this.textLength, AppConstants.inputChars, 0);
        AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

        normalizeExponent();  //normalize exponential value format

        for (this.charIndex = 0; AppConstants.inputChars[this.charIndex] != '\n'; this.charIndex++) {

          AppConstants.charBufA[AppConstants.alphaIndex++] = AppConstants.inputChars[this.charIndex];  //copy numeric field to the display buffer
        }

        //add this term to the expression under construction
        this.cellText += Double.toString(exponent);
      }
      idx++;
    }
    AppConstants.charBufA[AppConstants.alphaIndex++] = '\r';

    //get ready to parse the formula
    this.textLength = this.cellText.length();
    this.cellText.getChars(0, this.textLength, AppConstants.inputChars, 0);
    AppConstants.inputChars[this.textLength] = '\n';  //LFeed used as end delimiter

    //start the plotting loop
    double dx = (xMax - xMin) / this.getWidth();
    currentValue2 = xMin;
    //prev and current coordinates for the curve 
    prevPixelX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
    cellsVisible = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
    graphics.setColor(AppConstants.colorPalette[functionIndex]);
    graphics.setClip(0, clipTop, this.getWidth(), this.getHeight() - clipTop - font.getHeight());
    //loop thru all points successively, drawing the curve by connecting the 'dots'
    while (currentValue2 < xMax) {
      curX = (int) (1 + ((currentValue2 - xMin) * (this.getWidth() - 1)) / (xMax - xMin));
      curY = (int) ((this.getHeight() - 19) - ((evaluate(currentValue2) - yMin) * (this.getHeight() - 38)) / (yMax - yMin));
      graphics.drawLine(prevPixelX, cellsVisible, curX, curY);
      currentValue2 += dx;
      cellsVisible = curY;
      prevPixelX = curX;
    }

    graphics.setClip(0, 0, this.getWidth(), this.getHeight());

    return;
  }

  /**
   * Rebuilds labelList[cellIndex2] without the char at index orderList[cellIndex2], keeping the
   * '\f' end. With "ab=cd\f" and order 2 the entry becomes "abcd\f". A '\f' must follow that index
   * or charAt throws.
   */
  private void loadFormulaEntry() {

    for (this.charIndex = 0; this.charIndex <= AppConstants.orderList[cellIndex2] - 1; this.charIndex++) {

      // An early '\f' ends the head copy, but the tail copy still starts after the order index.
      if (AppConstants.labelList[cellIndex2].charAt(this.charIndex) == '\f') {
        break;
      }
      else {
        AppConstants.charBufA[this.charIndex] = AppConstants.labelList[cellIndex2].charAt(this.charIndex);  //load function name
      }
    }
    for (this.endIndex = AppConstants.orderList[cellIndex2] + 1; ; this.endIndex++) {
      if (AppConstants.labelList[cellIndex2].charAt(this.endIndex) == '\f') {
        break;
      }
      AppConstants.charBufA[this.charIndex] = AppConstants.labelList[cellIndex2].charAt(this.endIndex);  //load formula
      this.charIndex++;
    }
    AppConstants.charBufA[this.charIndex] = '\f';
    this.charIndex = 0;
    AppConstants.labelList[cellIndex2] = "";
    // The rebuilt entry is also left in charBufA.
    while (AppConstants.charBufA[this.charIndex] != '\f') {
      AppConstants.labelList[cellIndex2] += AppConstants.charBufA[this.charIndex];
      this.charIndex++;
    }

    AppConstants.labelList[cellIndex2] += '\f';

  }

  /**
   * Draws charBufA from lastX, one '\r'-ended line per row, until '\f' or the page bottom. It
   * finds its start line itself and hides a row that would be cut off.
   */
  private void drawTextPageHighlight(Graphics graphics) {

    boolean tokenValid = true;
    indexLines(); //index text screen line by line

    fontFace = Font.FACE_SYSTEM;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);  //font to use for the text on this page
    graphics.setFont(font);
    graphics.setColor(Graphics.BLACK);

    //draw the text
    charIndex = lastX;
    this.endIndex = 0;
    while (true) {
      //set start of this text line
      drawX = cellCache[fieldPadding];
      if (!tokenValid) {
        break;  //end of page
      }
      while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\f') {
        // Chars left of leftMargin are skipped but still advance drawX, so a scrolled line keeps
        // its char positions.
        if (drawX >= leftMargin) {
          // Row top is headerHeight + row*(fontHeight+lineGap); with header 20, font 14 and gap 4,
          // row 2 starts at 56.
          graphics.drawChar(AppConstants.charBufA[charIndex], drawX, headerHeight + this.endIndex * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        drawX += font.charWidth(AppConstants.charBufA[charIndex]);  //now look at next char
        charIndex++;
      }   //end of line

      if (AppConstants.charBufA[charIndex] == '\f') {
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
        graphics.setColor(backgroundColor2);  //blank out the partial line
        // The color stays backgroundColor2, so the partial row's text that follows is drawn in
        // background color and stays hidden.
        graphics.fillRect(leftMargin, headerHeight + (this.endIndex) * (font.getHeight() + lineGap), this.getWidth(), font.getHeight());
      }

      // Keeps fieldPadding on the current screen line so each row picks its own cellCache start.
      fieldPadding++;  //count screen lines
    }

  }

  /**
   * Same paging as drawTextPageHighlight, but starts from line lineIndex - 1 and draws a row cut
   * off by the bottom in full.
   */
  private void drawTextPage(Graphics graphics) {

    int fillFlag = 0; //indicates by-pass of expression field during display

    fieldPadding = lineIndex - 1;
    graphics.setColor(backgroundColor2);  //clear the first text line
    graphics.fillRect(leftMargin, headerHeight, this.getWidth(), font.getHeight());

    boolean tokenValid = true;

    fontFace = Font.FACE_SYSTEM;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);  //font to use for the text on this page
    graphics.setFont(font);
    graphics.setColor(Graphics.BLACK);

    //draw the text
    charIndex = lastX;
    // When the page starts on a '\r', that delimiter does not advance the row, so the next line
    // draws on the first row, cleared above.
    if (AppConstants.charBufA[charIndex] == '\r') {
      fillFlag = 1;
    }
    this.endIndex = 0;
    while (true) {
      //set start of this text line
      drawX = cellCache[fieldPadding];
      if (!tokenValid) {
        break;  //end of page
      }
      while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\f') {
        if (drawX >= leftMargin) {
          graphics.drawChar(AppConstants.charBufA[charIndex], drawX, headerHeight + this.endIndex * (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
        }
        drawX += font.charWidth(AppConstants.charBufA[charIndex]);  //now look at next char
        charIndex++;
      }   //end of line

      if (AppConstants.charBufA[charIndex] == '\f') {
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

      fieldPadding++;  //count screen lines
    }
  }

  /**
   * Sets fieldPadding to the count of '\t' or '\r' delimiters passed, minus one, stopping when
   * lastX sits on a delimiter or just after one. Any other lastX is never met and the scan runs to
   * '\f'.
   */
  private void indexLines() {

    fieldPadding = -1;

    boolean tokenValid = true;
    int idx = 0;
    while (tokenValid) {
      while (AppConstants.charBufA[idx] != '\t' && AppConstants.charBufA[idx] != '\r' && AppConstants.charBufA[idx] != '\f') {
        idx++;
      }

      if (AppConstants.charBufA[idx] == '\t' || AppConstants.charBufA[idx] == '\r') {
        idx++;  //bypass previous delimiter and start new line
        fieldPadding++;  //also increment for next line
      }
      else {
        break;
      }  //end of text
      //stop at the line containing lastX
      if (lastX == idx || lastX == idx - 1) {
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

    fieldPadding = -1;

    boolean tokenValid = true;
    int idx = 0;
    while (tokenValid) {
      while (AppConstants.charBufA[idx] != '\t' && AppConstants.charBufA[idx] != '\r' && AppConstants.charBufA[idx] != '\f') {
        idx++;
      }

      if (AppConstants.charBufA[idx] == '\t' || AppConstants.charBufA[idx] == '\r') {
        idx++;  //bypass previous delimiter and start new line
        fieldPadding++;  //also increment for next line
      }
      else {
        break;
      }  //end of text
      //stop at the line containing lastX
      if (lastX == idx || lastX == idx - 1) {
        tokenValid = false;
      }
    }

  }

  /**
   * Evaluates the formula in inputChars at x = value. If parsing or evaluation throws, result
   * keeps its previous value.
   */
  private double evaluate(double value) {

    AppConstants.exprTextB = Double.toString(value);
    textLength = AppConstants.exprTextB.length();
    AppConstants.exprTextB.getChars(0, textLength, charBuffer, 0);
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
    AppConstants.displayCharsA = new char[AppConstants.bufferSize];

    int idx = 0;
    int dest = 0;
    while (AppConstants.displayTextC.charAt(idx) != '\n') {  //load function name
      AppConstants.displayCharsA[dest] = AppConstants.displayTextC.charAt(idx);
      idx++;
      dest++;
    }

    AppConstants.displayCharsA[dest++] = '=';  //load delimiter character

    idx = 0;
    while (AppConstants.displayTextB.charAt(idx) != '\n') {
      AppConstants.displayCharsA[dest] = AppConstants.displayTextB.charAt(idx);  //add the formula
      dest++;
      idx++;
    }
    AppConstants.displayCharsA[dest] = '\t';

    AppConstants.displayTextA = new String(AppConstants.displayCharsA);

    return;

  }

  /**
   * Parses displayTextA up to its '\t' and puts the value in result and its text in exprCharsB,
   * ended by '\n'. A NaN result leaves exprCharsB untouched. An EvalException message goes to
   * exprTextA, then loadTextBuffer runs.
   */
  private void evaluateFormula() {

    try {

      for (this.charIndex = 0; AppConstants.displayTextA.charAt(this.charIndex) != '\t'; this.charIndex++) {
      }

      final Parser parser2 = new Parser(AppConstants.displayTextA, this.charIndex, 0);
      Expression expression = parser2.parse(midlet);
      try {
        this.result = expression.evaluate(this.cache);
        if (!Double.isNaN(this.result)) {

          // A NaN lastValue overrides a numeric result: result becomes NaN and the text reads 'not
          // a number'.
          if (Double.isNaN(parser2.lastValue)) {
            this.result = parser2.lastValue;
            AppConstants.exprTextB = "'not a number'";
            this.textLength = AppConstants.exprTextB.length();
            AppConstants.exprTextB.getChars(0, this.textLength, AppConstants.exprCharsB, 0);
            AppConstants.exprCharsB[this.textLength] = '\n';  //LFeed used as end delimiter
            return;
          }

          AppConstants.exprTextB = Double.toString(this.result);
          this.textLength = AppConstants.exprTextB.length();
          AppConstants.exprTextB.getChars(0, this.textLength, AppConstants.exprCharsB, 0);
          AppConstants.exprCharsB[this.textLength] = '\n';  //LFeed used as end delimiter

        }
      }
      catch (final EvalException ex) {
        AppConstants.exprTextA = ex.getMessage();  //keep the error message
        loadTextBuffer();
      }
    }
    catch (final EvalException ex) {
      AppConstants.exprTextA = ex.getMessage();  //keep the error message
      loadTextBuffer();
    }

    return;

  }

  /**
   * Splits "f(x)=formula\n": the variable without separator chars into displayCharsC and the
   * formula into displayCharsB, each ended by '\n'. For "f(x)=+2.0*x^1" this gives "x", "+2.0*x^1"
   * and columnIndex 1.
   */
  private void splitFormula() {

    int pos;
    for (pos = 0; AppConstants.inputChars[pos] != '('; pos++) {
    }
    pos++;
    this.columnIndex = 0;
    int idx = 0;
    while (AppConstants.inputChars[pos] != ')') {
      if (AppConstants.inputChars[pos] != separator) {  //skip separator character
        AppConstants.displayCharsC[idx] = AppConstants.inputChars[pos];
        this.columnIndex++;  //count name characters
        idx++;
      }  //else separator character
      pos++;
    }
    AppConstants.displayCharsC[idx] = '\n';  //add a line feed after name data
    AppConstants.displayTextC = new String(AppConstants.displayCharsC);

    for (pos = 0; AppConstants.inputChars[pos] != '='; pos++) {  //find the start of the formula
    }
    pos++;
    idx = 0;
    while (AppConstants.inputChars[pos] != '\n') {
      AppConstants.displayCharsB[idx] = AppConstants.inputChars[pos];  //load formula to display buffer
      pos++;
      idx++;
    }
    AppConstants.displayCharsB[idx] = '\n';  //add a line feed after formula data
    AppConstants.displayTextB = new String(AppConstants.displayCharsB);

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
    while (AppConstants.displayCharsC[this.charIndex] != '\n') {
      varName += AppConstants.displayCharsC[this.charIndex];
      this.charIndex++;
    }

    boolean inList = true;
    while (inList) {
      if (AppConstants.displayTextB.charAt(idx) >= 'a' && AppConstants.displayTextB.charAt(idx) <= 'z') {
        //get the operative variable name
        String token = "";
        while (AppConstants.displayTextB.charAt(idx) >= 'a' && AppConstants.displayTextB.charAt(idx) <= 'z' || AppConstants.displayTextB.charAt(idx) >= '1' && AppConstants.displayTextB.charAt(idx) <= '9') {

          while (AppConstants.displayTextB.charAt(idx) >= 'a' && AppConstants.displayTextB.charAt(idx) <= 'z') {  //allow alpha chars inside variable name
            token += AppConstants.displayTextB.charAt(idx);
            idx++;
          }
          while (AppConstants.displayTextB.charAt(idx) >= '1' && AppConstants.displayTextB.charAt(idx) <= '9') {  //allow inner digits inside variable name
            token += AppConstants.displayTextB.charAt(idx);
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
      if (AppConstants.displayTextB.charAt(idx) != '\n') {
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
   * displayCharsB. "+2.0*x^1" with colCount 5, columnIndex 1 and value "0.5" becomes "+2.0*0.5^1".
   */
  private void substituteVariable() {

    //copy the formula head up to the found variable
    for (this.charIndex = 0; this.charIndex < colCount; this.charIndex++) {
      AppConstants.charBufC[this.charIndex] = AppConstants.displayTextB.charAt(this.charIndex);
    }

    //insert the value text in place of the variable
    for (this.endIndex = 0; charBuffer[this.endIndex] != '\r'; this.endIndex++) {
      AppConstants.charBufC[this.charIndex] = charBuffer[this.endIndex];
      this.charIndex++;
    }

    //add the rest of the formula after the variable
    for (this.endIndex = colCount + columnIndex; AppConstants.displayTextB.charAt(this.endIndex) != '\n'; this.endIndex++) {
      AppConstants.charBufC[this.charIndex] = AppConstants.displayTextB.charAt(this.endIndex);
      this.charIndex++;
    }

    AppConstants.charBufC[this.charIndex] = '\r';  //end of string

    for (this.charIndex = 0; AppConstants.charBufC[this.charIndex] != '\r'; this.charIndex++) {
      AppConstants.displayCharsB[this.charIndex] = AppConstants.charBufC[this.charIndex];
    }
    AppConstants.displayCharsB[this.charIndex] = '\n';  //end of string

    AppConstants.displayTextB = new String(AppConstants.displayCharsB);

    return;

  }

  /**
   * Any exception from the soft-key images is dropped, leaving just the background.
   */
  private void drawSoftKeys(Graphics graphics) {

    this.drawBackground(graphics);

    try {
      graphics.drawImage(TextInputMIDlet.Menu, 0, this.getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(TextInputMIDlet.BackToScreen, this.getWidth() - TextInputMIDlet.BackToScreen.getWidth(), this.getHeight() - TextInputMIDlet.BackToScreen.getHeight(),
              Graphics.TOP | Graphics.LEFT);
    } catch (final Exception ex) {
    }

  }

}
