package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This is a full-screen editor canvas. The text in AppConstants.charBufA runs from a '\t' start
 * marker to a '\f' end marker, with '\r' between lines. Caret movement scrolls a line sideways
 * when the caret leaves the screen.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {
   public Display display;
   public Timer refreshTimer;
   public Thread worker;
   public boolean initialized = false;
   public boolean skipStatusOnce = false;
   public static int screenMode;
   public int lastIndex;
   public boolean plusSign = false;
   public static boolean debugMode = false;
   public static String currentInput;
    /**
     * Filled by parseNumber, so the index passed there must stay below 4.
     */
   public static double[] plotBounds = new double[4];
   public int charPos;
   public boolean keyPressed = false;
   public boolean ifBlockSkipped = false;
   public boolean menuPage1Shown = true;
   public boolean menuPage2Shown = false;
   public boolean menuPage3Shown = false;
	/**
	 * Six entries, one per grid cell (three rows of two). The array is final, but its elements can
	 * still be changed.
	 */
   public static final boolean[] defaultFlags = new boolean[]{true, true, true, true, true, true};
   private boolean[] activeFlags = new boolean[]{true, true, true, true, true, true};
   private boolean[] altLightCells = new boolean[]{true, true, true, true, true, true};
   private boolean[] enabledItemsA = new boolean[]{true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false};
   private boolean[] charFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, true};
    // Which menu entries are available when the saved name does not match
   private boolean[] tokenFlags = new boolean[]{true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
   private boolean[] altKeyFlagsAlt = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
   public Timer timer;
   public boolean paused = false;
    /**
     * One stored result per plotted step, filled by stepAndRecord.
     */
   public double[] xValues;
   public double[] yValues;
   public boolean plotScreenDue = false;
   public boolean dragging = false;
   public boolean backRequested = false;
   public boolean evaluating = false;
   public boolean scanning = false;
   public int stepIndex;
   public int scanEnd;
   public int scanPos;
   public char quoteChar = '"';
   public int errorPos;
   public String errorMessage;
	/**
	 * Nesting depth of open "repeat" blocks. "until" is rejected while it is 0.
	 */
   public short repeatDepth;
	/**
	 * Entry d holds the body start of the repeat at depth d, so index 0 stays unused.
	 */
   public int[] repeatStarts = new int[20];
   public boolean changed;
   public boolean waitCancelled = false;
   public int caretPos;
   public int caretOffset;
   public int degree;
    /**
     * Only the first character is used, as the separator in buildNameError.
     */
   public String delimiter = "''";
   public boolean exprValid;
   public boolean keepIndexedName;
   public double stepSize;
   public int columnIndex;
   public char keyChar;
   public boolean jumpPending;
   public boolean waiting = false;
   public double leftValue;
   public double rightValue;
   public int scanStart;
   public double lastResult;
   public double currentValue;
   public int stepCount;
   public int pointIndex;
   public boolean zoomed = false;
   public boolean panning = false;
   public boolean tracing = false;
   public boolean plotted = false;
   public int xPixelOffset;
   public int yPixelOffset;
   public boolean branchTaken;
   public boolean conditionMet;
   public int bodyStart;
   /**
    * bufferSize must stay declared above the arrays sized from it. Field initializers run in
    * textual order, so moving it below them would give zero-length arrays.
    */
   public static int bufferSize = 500;
   public char[] assignBuf = new char[bufferSize];
   public char[] lineBuffer = new char[bufferSize];
   public char[] nameBuffer = new char[bufferSize];
   public char[] callBuffer;
   public char[] resultBuffer;
   public static int lineNo;
   private TextInputMIDlet midlet;
   private short fontSizeCode;
   public static int staticBufferSize;
   public static char[] sourceChars;
   public boolean showResult;
   public static String sourceText;
   public int textLength;
   public String statusText;
   public char[] minXChars;
   public char[] maxXChars;
   public static char[] functionNameChars;
   public static String functionNameText;
   public String functionName;
   public int nameLength;
   public static char[] formulaChars;
   public static String formulaBody;
   public char[] resultChars;
   public String resultText;
   public static char[] labelChars;
   public int errorLen;
   public int[] colors;
   public int colorIndex;
   public int selectedItem;
   public int keyIndex;
   public int rowCount;
   public int columnCount;
   public int itemIndex;
   public int visibleRows;
   public int keyDigit;
   public int firstVisibleRow;
   public int lastRow;
   public static int tokenCount;
   public int menuIndex;
   public int menuCount;
   public static boolean fileLoaded;
   public boolean active;
   public boolean menuOpen;
   public int selectedIndex;
   public int keyRepeatCount;
   public int savedCaretX;
   public int cycleIndex;
   public int pressCount;
   public int lastKeyCode;
   public char assignOp;
    /**
     * Separator between terms on an equation line in rewriteFormula.
     */
   public static char spaceChar;
   public char separatorChar;
   public int fontFaceIndex;
   public int fontStyleIndex;
   public int fontSizeIndex;
   public char[] formulaBuffer;
   public char[] rowChars;
   public char[] copyBuffer;
   public char[] workBuffer;
   public char[] keyBuffer;
   public static char[] exprBuffer;
   public char[] markerChars;
   public char[] altBuffer;
   public char[] elseBuffer;
   public char[] macroBuffer;
   public char[] scratchBuffer;
   public boolean keyPending;
    /**
     * True while the caret line is on screen, since drawCursor erases it when this is set and
     * draws it when not.
     */
   private boolean caretShown;
   public boolean atLineBreak;
   public static int screenWidth;
   public static int screenHeight;
   public int styleIndex;
   public int lineCenterY;
   public int contentTop;
   public int contentBottom;
   public Hashtable keyMap;

   static {
      String[] fieldLabels = {"Function's Name: ", "Min X: ", "Max X: "};
      staticBufferSize = 500;
      sourceChars = new char[staticBufferSize];
      sourceText = new String(sourceChars);
      functionNameChars = new char[staticBufferSize];
      functionNameText = new String(functionNameChars);
      formulaChars = new char[staticBufferSize];
      formulaBody = new String(formulaChars);
      labelChars = new char[staticBufferSize];
      fileLoaded = false;
      spaceChar = ' ';
      exprBuffer = new char[50];
      lineBuffer2 = new char[staticBufferSize];
   }

   public Layout(TextInputMIDlet midlet) {
      new String(this.nameBuffer);
      this.callBuffer = new char[this.bufferSize];
      new String(this.callBuffer);
      this.resultBuffer = new char[this.bufferSize];
      // composeLine writes the statement it evaluates here without allocating it.
      assignBuffer = new char[bufferSize2];
      this.ready = false;
      this.showResult = false;
      this.statusText = "";
      this.minXChars = new char[staticBufferSize];
      this.maxXChars = new char[staticBufferSize];
      this.resultChars = new char[staticBufferSize];
      this.resultText = new String(this.resultChars);
      // The interpreter writes its error text into errorBuf, after the prefix functionName.
      this.errorBuf = new char[this.bufferSize];
      this.functionName = "";
      this.labelText = new String(labelChars);
      this.colors = new int[2];
      this.resultRowY = 0;
      this.menuOpen = false;
      this.savedCaretX = 0;
      this.cycleIndex = 0;
      this.pressCount = 0;
      this.assignOp = '=';
      this.separatorChar = ';';
      this.fontFaceIndex = 0;
      this.fontStyleIndex = 1;
      this.fontSizeIndex = 1;
      this.formulaBuffer = new char[4000];
      this.rowChars = new char[4000];
      this.copyBuffer = new char[4000];
      this.workBuffer = new char[4000];
      // rewriteFormula writes the System's w[r,c]=0 statements here; nothing else uses this one.
      this.coefficientText = this.workBuffer;
      this.keyBuffer = new char[4000];
      this.markerChars = new char[4000];
      this.altBuffer = new char[4000];
      this.elseBuffer = new char[4000];
      this.macroBuffer = new char[4000];
      this.scratchBuffer = new char[4000];
      // rewriteLine and its twins keep the tail of a store here while they splice a new value in.
      this.storeTail = this.scratchBuffer;
      this.keyPending = false;
      this.caretShown = false;
      this.atLineBreak = false;
      this.keyMap = new Hashtable();
      this.midlet = midlet;
      this.display = Display.getDisplay(midlet);
      this.setFullScreenMode(true);
      // each buffer starts with a tab and ends with a form feed
      this.markerChars[0] = '\t';
      this.markerChars[1] = '\f';
      this.keyBuffer[0] = '\t';
      this.keyBuffer[1] = '\f';
      this.altBuffer[0] = '\t';
      this.altBuffer[1] = '\f';
      this.elseBuffer[0] = '\t';
      this.elseBuffer[1] = '\f';
      // The Calculator's ans is stored in elseBuffer and looked up as keyChars, as in initBuffers.
      this.keyChars = this.elseBuffer;
      this.macroBuffer[0] = '\t';
      this.macroBuffer[1] = '\f';
      this.colors[0] = 16711680;
      this.colors[1] = 255;
      this.colorIndex = 0;
      this.selectedIndex = 0;
      this.selectedItem = 0;
      AppConstants.charBufA[0] = '\t';
      AppConstants.charBufA[1] = '\f';
      AppConstants.menuLabels[0][4] = "Activate";
      AppConstants.menuLabels[1][4] = "Key Mapping";
      AppConstants.menuLabels[2][4] = "Pro language";
      AppConstants.menuLabels[3][4] = "Help";
      AppConstants.menuLabels[0][5] = "Key Mapping";
      AppConstants.menuLabels[1][5] = "Pro language";
      AppConstants.menuLabels[2][5] = "Help";
      AppConstants.menuLabels[0][6] = "Evaluate";
      AppConstants.menuLabels[1][6] = "New";
      AppConstants.menuLabels[2][6] = "Demo";
      AppConstants.menuLabels[3][6] = "Open file";
      AppConstants.menuLabels[4][6] = "Save to file";
      AppConstants.menuLabels[5][6] = "Help";
      AppConstants.menuLabels[6][6] = "Back to menu";
      this.font = Font.getFont(AppConstants.fontFaces[this.fontFaceIndex], AppConstants.fontStyles[this.fontStyleIndex], AppConstants.fontSizes[this.fontSizeIndex]);
      AppData.leftMargin = 2;
      AppData.indentX = AppData.leftMargin;
      lineHeight = this.font.getHeight();
      AppConstants.rightEdge = this.getWidth();
      AppData.caretX = AppData.leftMargin;
      // The caret starts on the first text row, one line height down.
      AppConstants.caretY = lineHeight;
      this.gridCellWidth = lineHeight - 2;
      this.getWidth();
      this.font.charWidth('.');
      this.lineCenterY = AppConstants.topMargin + this.font.getHeight() / 2;
      // This is the horizontal scroll step, half the screen width. On a 240-pixel-wide screen a
      // line moves 120 pixels per scroll.
      super.lineShift = this.getWidth() / 2;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      this.menuPage1Shown = true;
      this.menuPage2Shown = false;
      this.menuPage3Shown = false;
      new BirthdayStore();
      BirthdayStore.loadKeyRecords();
   }

   // digit keys: start with the first character mapped to the pressed key
   private void drawCurrentChar(Graphics graphics) {
      // This assumes a digit key: key codes 48 to 57 map to keypadLabels[0..9], for example 53 maps to
      // keypadLabels[5]. Other codes give an index outside 0 to 9.
      this.keyDigit = this.lastKeyCode - KEY_NUM0;
      this.cycleIndex = 0;
      super.currentChar = AppConstants.keypadLabels[this.keyDigit].charAt(this.cycleIndex);
      if (this.caretShown) {
         this.drawCursor(graphics);
      }

      this.pressCount = 0;
      this.commitChar(graphics);
   }

   /**
    * This sets currentChar to a sign or a point. It then folds activationCode into checksum and
    * replaces activationCode with the resulting number.
    */
   private void appendSymbol(Graphics graphics, char key) {
      // The code has one spare slot, and codes[0] is never filled, so the character at index 0 of
      // activationCode never takes part in the checksum.
      int[] codes = new int[super.activationCode.length() + 1];
      int length = super.activationCode.length();
      int symbol;
      // '#' gives a sign, any other key a decimal point
      if (this.lastKeyCode == 35) {
         symbol = 45;
         if (this.plusSign) {
            symbol = 43;
         }
      } else {
         symbol = 46;
      }

      this.cycleIndex = 0;
      if (this.pressCount == 1) {
         super.currentChar = (char) symbol;
         if (this.caretShown) {
            this.drawCursor(graphics);
         }
      } else {
         super.currentChar = (char) symbol;
         if (this.caretShown) {
            this.drawCursor(graphics);
         }
      }

      // weights used to fold the typed code into a checksum
      for (super.loopIndex = 0; super.loopIndex < 4; ++super.loopIndex) {
         super.codeWeights[super.loopIndex] = super.loopIndex << 9;
         ++super.codeWeights[super.loopIndex];
      }

      for (super.loopIndex = 4; super.loopIndex < 8; ++super.loopIndex) {
         // counter carries over between calls, and the loop below leaves it at length (at least
         // 1). So on the next call, weights 4 to 7 start from that value. Starting from 0 they
         // would be 3, 4, 5, 6.
         super.counter <<= 1;
         super.rootValue = (int) Math.sqrt(super.counter);
         super.rootValue += 3;
         super.codeWeights[super.loopIndex] = super.rootValue;
         ++super.counter;
      }

      for (super.loopIndex = 8; super.loopIndex < 11; ++super.loopIndex) {
         // seedB is never reset here and gains three doublings per call. Once it overflows to a
         // negative value, Math.sqrt returns NaN, the int cast gives 0, and the weight becomes 2.
         super.seedB <<= 1;
         super.rootValue = (int) Math.sqrt(super.seedB);
         super.rootValue += 2;
         super.codeWeights[super.loopIndex] = super.rootValue;
         ++super.seedB;
      }

      for (int i = 1; i < length; ++i) {
         codes[i] = super.activationCode.charAt(i);
      }

      for (super.counter = 1; super.counter < length; ++super.counter) {
         for (super.loopIndex = 0; super.loopIndex < 11; ++super.loopIndex) {
            // This compares the decimal form of the character code (for '7' that is "55") with
            // each digitStrings entry. Every entry that differs adds its weight, the character
            // code and the position. checksum is not cleared in this method, so it accumulates
            // across calls.
            if (!Integer.toString(codes[super.counter]).equals(super.digitStrings[super.loopIndex])) {
               super.checksum += super.codeWeights[super.loopIndex] + super.activationCode.charAt(super.counter);
               super.checksum += super.counter;
            }
         }
      }

      // A code longer than 7 characters is cut down to its first 6 digits plus the following
      // digits. For example, "12345678" gives 123456 + 78 = 123534. A tail of exactly 7 characters
      // is used whole, and a longer one only by its first 6. Non-digits here throw
      // NumberFormatException outside the try below.
      if (super.activationCode.length() > 7) {
         String head = super.activationCode.substring(0, 6);
         String tail = super.activationCode.substring(6, super.activationCode.length());
         if (tail.length() > 7) {
            super.activationCode = Integer.toString(Integer.parseInt(head) + Integer.parseInt(tail.substring(0, 6)));
         } else {
            super.activationCode = Integer.toString(Integer.parseInt(head) + Integer.parseInt(tail));
         }
      }

      String result;
      // An empty or non-numeric code is left as it is. The int sum wraps silently on overflow.
      try {
         result = Integer.toString(Integer.parseInt(super.activationCode) + super.checksum);
      } catch (NumberFormatException e) {
         result = super.activationCode;
      }

      super.activationCode = result;
   }

   private void appendOperator(Graphics graphics, char key) {
      int symbol;
      if (this.lastKeyCode == KEY_POUND) {
         symbol = 45;
         if (this.plusSign) {
            symbol = 43;
         }
      } else {
         symbol = 46;
      }

      this.cycleIndex = 0;
      if (this.pressCount == 1) {
         // On this path commitChar runs twice, once before the symbol is set and once at the end.
         this.commitChar(graphics);
         super.currentChar = (char) symbol;
         if (this.caretShown) {
            this.drawCursor(graphics);
         }
      } else {
         super.currentChar = (char) symbol;
         if (this.caretShown) {
            this.drawCursor(graphics);
         }
      }

      this.commitChar(graphics);
   }

   private void scrollBackward(Graphics graphics) {
      if (super.inverseMode) {
         // In inverse mode, a caret stepping back onto '=' also skips the two characters before
         // it. A space makes it skip back past the preceding 'x'. Either way caretX loses each
         // skipped width.
         if (AppConstants.charBufA[AppConstants.caretIndex + 1] == '=') {
            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex + 1]);
            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            --AppConstants.caretIndex;
            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            --AppConstants.caretIndex;
         } else if (AppConstants.charBufA[AppConstants.caretIndex + 1] == spaceChar) {
            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex + 1]);

            // This path relies on an 'x' somewhere before the caret. The loop has no other stop,
            // and without one caretIndex would run below the '\t' start.
            while (AppConstants.charBufA[AppConstants.caretIndex] != 'x') {
               AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
               --AppConstants.caretIndex;
            }

            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            --AppConstants.caretIndex;
         } else {
            AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex + 1]);
         }
      } else {
         AppConstants.caretX -= this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex + 1]);
      }

      // When the caret leaves the left margin, the row shifts right by lineShift and the whole
      // line is redrawn. caretX is then recomputed from where the caret character lands.
      if (AppConstants.caretX < AppConstants.leftMargin) {
         if (super.inverseMode) {
            graphics.setColor(16777215);
         } else {
            graphics.setColor(super.bgColor);
         }

         graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font.getHeight());
         super.rowX[super.lineIndex] += super.lineShift;
         super.penX = super.rowX[super.lineIndex];
         super.charIdx = AppConstants.caretIndex;

         // back up to the start of the current line
         while (AppConstants.charBufA[super.charIdx] != '\r' && AppConstants.charBufA[super.charIdx] != '\t') {
            --super.charIdx;
         }

         // This steps past the '\r' or '\t' just found so that drawing starts at the line's first
         // character.
         ++super.charIdx;
         // The clip confines the redraw to the caret row. It is not restored afterwards, so later
         // drawing with this Graphics stays inside it.
         graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font.getHeight());

         while (AppConstants.charBufA[super.charIdx] != '\f' && AppConstants.charBufA[super.charIdx] != '\r') {
            if (super.inverseMode) {
               // Highlighting skips 'x', '=', spaces and the character right after an 'x'. Reading
               // charIdx - 1 stays in bounds because charIdx is at least one past the start
               // marker.
               if (AppConstants.charBufA[super.charIdx] != 'x' && AppConstants.charBufA[super.charIdx] != '=' && AppConstants.charBufA[super.charIdx] != spaceChar && AppConstants.charBufA[super.charIdx - 1] != 'x') {
                  graphics.setColor(15790080);
                  graphics.fillRect(super.penX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[super.charIdx]), this.font.getHeight());
               } else if (AppConstants.charBufA[super.charIdx + 1] == 'x') {
                  graphics.setColor(15790080);
                  graphics.fillRect(super.penX - this.font.charWidth(' '), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
               } else if (AppConstants.charBufA[super.charIdx + 1] == '\r' || AppConstants.charBufA[super.charIdx + 1] == '\f') {
                  graphics.setColor(15790080);
                  graphics.fillRect(super.penX + this.font.charWidth('='), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
               }
            }

            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            // Only the caret character resets caretX, putting it at that character's right edge on
            // the shifted row.
            if (super.charIdx == AppConstants.caretIndex) {
               AppConstants.caretX = super.penX;
               AppConstants.caretX += this.font.charWidth(AppConstants.charBufA[super.charIdx]);
            }

            super.penX += this.font.charWidth(AppConstants.charBufA[super.charIdx]);
            ++super.charIdx;
         }
      }

   }

   private void scrollForward(Graphics graphics) {
      if (super.inverseMode) {
         graphics.setColor(16777215);
      } else {
         graphics.setColor(super.bgColor);
      }

      graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font.getHeight());
      // This is called when the caret passes rightMargin. The row moves left by lineShift and the
      // line is redrawn the same way as in scrollBackward.
      super.rowX[super.lineIndex] -= super.lineShift;
      super.penX = super.rowX[super.lineIndex];
      super.charIdx = AppConstants.caretIndex;

      // back up to the start of the current line
      while (AppConstants.charBufA[super.charIdx] != '\r' && AppConstants.charBufA[super.charIdx] != '\t') {
         --super.charIdx;
      }

      ++super.charIdx;
      graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font.getHeight());

      while (AppConstants.charBufA[super.charIdx] != '\f' && AppConstants.charBufA[super.charIdx] != '\r') {
         if (super.inverseMode) {
            if (AppConstants.charBufA[super.charIdx] != 'x' && AppConstants.charBufA[super.charIdx] != '=' && AppConstants.charBufA[super.charIdx] != spaceChar && AppConstants.charBufA[super.charIdx - 1] != 'x') {
               graphics.setColor(15790080);
               graphics.fillRect(super.penX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[super.charIdx]), this.font.getHeight());
            } else if (AppConstants.charBufA[super.charIdx + 1] == 'x') {
               graphics.setColor(15790080);
               graphics.fillRect(super.penX - this.font.charWidth(' '), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            } else if (AppConstants.charBufA[super.charIdx + 1] == '\r' || AppConstants.charBufA[super.charIdx + 1] == '\f') {
               graphics.setColor(15790080);
               graphics.fillRect(super.penX + this.font.charWidth('='), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            }
         }

         graphics.setColor(0);
         graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
         if (super.charIdx == AppConstants.caretIndex) {
            AppConstants.caretX = super.penX;
            AppConstants.caretX += this.font.charWidth(AppConstants.charBufA[super.charIdx]);
         }

         super.penX += this.font.charWidth(AppConstants.charBufA[super.charIdx]);
         ++super.charIdx;
      }

   }

   private void moveLeft(Graphics graphics) {
      // '\t' marks the start of the buffer, so there is nothing further left.
      if (AppData.charBufA[AppData.caretIndex] == '\t') {
         return;
      }

      // drawCursor runs before caretIndex changes, so it acts on the old caret position.
      if (this.caretShown) {
         this.drawCursor(graphics);
      }

      // The caret may not cross a '\r' line break, so the step is undone when the character it
      // just left is '\r'.
      --AppConstants.caretIndex;
      if (AppConstants.charBufA[AppConstants.caretIndex + 1] == '\r') {
         ++AppConstants.caretIndex;
         return;
      }

      this.scrollBackward(graphics);
   }

   private void moveRight(Graphics graphics) {
      if (AppConstants.charBufA[AppConstants.caretIndex + 1] == '\f') {
         return;
      }

      if (this.caretShown) {
         this.drawCursor(graphics);
      }

      ++AppConstants.caretIndex;
      // The caret stops before a '\r' and the step is undone, so right-moves never cross into the
      // next line.
      if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
         --AppConstants.caretIndex;
         return;
      }

      if (super.inverseMode) {
         // In inverse mode, an 'x' starts a group. The caret skips the 'x', the next two
         // characters and any run of spaces, then steps back one so it rests on the group's last
         // character. penX collects the widths as it goes.
         if (AppConstants.charBufA[AppConstants.caretIndex] == 'x') {
            super.penX = AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            ++AppConstants.caretIndex;
            super.penX += this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            ++AppConstants.caretIndex;
            super.penX += this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
            ++AppConstants.caretIndex;
            if (AppConstants.charBufA[AppConstants.caretIndex] == spaceChar) {
               while (AppConstants.charBufA[AppConstants.caretIndex] == spaceChar) {
                  super.penX += this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
                  ++AppConstants.caretIndex;
               }

               --AppConstants.caretIndex;
            } else {
               --AppConstants.caretIndex;
            }
         } else {
            super.penX = AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
         }
      } else {
         super.penX = AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
      }

      // penX is the right edge of the character the caret now rests on. Past rightMargin, the row
      // scrolls instead of moving caretX.
      if (super.penX > AppConstants.rightEdge) {
         this.scrollForward(graphics);
         return;
      }

      // In inverse mode penX already holds the group's total width, so it is used directly.
      AppConstants.caretX = super.inverseMode ? super.penX : AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
   }

/**
 * Canvas for the editor, its three six-entry menu pages, a popup menu, and the 20- and 30-slot
 * grids. All keys are handled in processKey.
 */

    public boolean active2 = true;
    public boolean dirty4 = false;
    public boolean splashShown = true;
    public static int fontHeight;
    public int graphWidth;
    public boolean useAltLabels = false;
    public boolean menuPage3Drawn = false;
    public boolean menuPage2Drawn = false;
    public boolean menuPage1Drawn = false;
    // Which menu entries are available when the saved name matches
    private boolean[] fullTokenFlags = {
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true
    };
    public boolean atTop = false;
    public boolean swallowBackspace = false;
    public boolean evalOk;
    public boolean evaluateFirstDue = false;
    public boolean labelFound;
    public Font font2;
    public int statusColor;
    public int lastStatus;
    public int itemCount;
    public int length;
    public int newCaretX;
    public int statusIndex;
    public int columnOffset;
    public int rowOffset;
    public int columnWidth2;
    public int maxRows;
    public int currentKey;
    public static char spaceChar2;
    public static int width;
    public static int height;
    public int gridTop;
    public int areaHeight;

    /**
     * Keeps the cursor on screen by shifting the line left in steps of scrollStep, then redraws
     * either the whole text or only the current line. Does nothing when findDelimiter fails.
     */
    public final void drawWrappedText(Graphics g, boolean handleSeparators) {
        swallowBackspace = handleSeparators;
        if (!findDelimiter()) {
            return;
        }
        adjustCursor();
        int lineStart;
        // Walks back to the '\r' or '\t' that opens the line. One must exist at or before
        // caretIndex or the index drops below zero; an emptied buffer keeps '\t' at index 0.
        for (lineStart = AppConstants.caretIndex; AppConstants.charBufA[lineStart] != '\r' && AppConstants.charBufA[lineStart] != '\t'; lineStart--) {
        }
        lineStart++;

        // Shift the line to the left until the text up to the cursor fits on the screen
        int startX = AppConstants.indentX;
        boolean overflow;
        do {
            overflow = false;
            penX = startX;
            for (int index = lineStart; index <= AppConstants.caretIndex; index++) {
                penX += font2.charWidth(AppConstants.charBufA[index]);
                // scrollStep must be positive or this loop never ends. Example: startX 5, step 20,
                // screen 100 wide, text up to the cursor 130 wide. startX goes 5, -15, -35, where
                // the pen ends at 95 and fits.
                if (penX > getWidth()) {
                    startX -= lineShift;
                    overflow = true;
                    break;
                }
            }
        } while (overflow);
        // penX now sits just right of the cursor character.
        AppConstants.leftMargin = penX;

        // A changed horizontal offset moves every character, so the whole text is redrawn rather
        // than just this line.
        if (lineStartX != startX) {
            lineStartX = startX;
            wordStart = AppConstants.caretIndex;
            lineTop = AppConstants.caretY;
            drawText(g);
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, AppConstants.caretY, getWidth(), font2.getHeight());
        penX = lineStartX;
        // The redraw runs to the line's '\r' or to the '\f' that ends the text, so one of them
        // must follow the cursor.
        for (drawIndex = lineStart; AppConstants.charBufA[drawIndex] != '\r' && AppConstants.charBufA[drawIndex] != '\f'; drawIndex++) {
            setColorForPosition(g, drawIndex);
            // 0x14 anchors the character by its top-left corner.
            g.drawChar(AppConstants.charBufA[drawIndex], penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            penX += font2.charWidth(AppConstants.charBufA[drawIndex]);
        }
    }

    /**
     * Acts on the cursor character for key -8. It does nothing on the line or buffer marks, nor in
     * inverseMode on spaceChar2 or '='. The branch taken depends on whether the character's left
     * edge lies at or right of the margin indentX.
     */
    private void deleteCaretChar(Graphics g) {
        if (AppData.charBufA[AppData.caretIndex] == '\t') {
            return;
        }
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
            return;
        }
        if (inverseMode) {
            if (AppConstants.charBufA[AppConstants.caretIndex] == spaceChar2) {
                return;
            }
            if (AppConstants.charBufA[AppConstants.caretIndex] == '=') {
                return;
            }
        }
        if (caretShown) {
            drawCursor(g);
        }
        clearBuffer();
        penX = AppConstants.caretX - font2.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
        if (penX >= AppConstants.indentX) {
            deleteCharInRow(g);
            return;
        } else {
            deleteCharScrolledRow(g);
            return;
        }
    }

    /**
     * Handles one key held in currentKey. Positive codes are characters: digits are drawn, and '#'
     * and '*' become operators. Negative codes, once translated, pick an action by mode flag; the
     * flags are tested in the order written, so the first match wins.
     */
    private void processKey(Graphics g) {
        if (menuPage1Shown || menuPage2Shown || menuPage3Shown) {
            handleKeyInput(g);
            if (isLocked) {
                return;
            }
        }
        if (currentKey > 0) {
            char temp;
            // temp keeps the untranslated key, so appendOperator still gets it after currentKey is
            // replaced below.
            if ((temp = (char) currentKey) >= '0' && temp <= '9') {
                drawCurrentChar(g);
                return;
            }
            currentKey = KeyTable.translate(currentKey);
            if (currentKey == KEY_POUND || currentKey == KEY_STAR) {
                appendOperator(g, temp);
                return;
            }
        }
        if (currentKey < 0) {
            currentKey = KeyTable.translate(currentKey);
            switch (currentKey) {
                case -5: {
                    // The static width, height and font height are refreshed here, before any
                    // branch below uses them.
                    width = getWidth();
                    height = getHeight();
                    fontHeight = font2.getHeight();
                    if (converterMode) {
                        drawInputState(g);
                        return;
                    }
                    if (settingsMode) {
                        if (plotShown) {
                            submitPlotInput(g);
                            return;
                        } else {
                            submitSolverInput(g);
                            return;
                        }
                    }
                    if (isEnd) {
                        readVectorAndSolve(g);
                        return;
                    }
                    if (inverseMode) {
                        rewriteFormula();
                        assembleSource(g);
                        return;
                    }
                    // Reaches activateSelection only when one of the three menu pages is shown and
                    // the popup is open; every other case goes through the checks below.
                    if (!menuPage1Shown && !menuPage2Shown && !menuPage3Shown || !menuPopupOpen) {
                        if (backRequested) {
                            loaded = true;
                            backRequested = false;
                            repaint();
                            return;
                        }
                        if (menuPage1Shown) {
                            menuPage1Shown = false;
                            menuPage1Drawn = false;
                            savedCell = selectedCell;
                            bgColor = 0xf0f000;
                            if (selectedCell == 0) {
                                resetState();
                                openCalculator = true;
                            } else
                            if (selectedCell == 1) {
                                resetState();
                                openEquation = true;
                            } else
                            if (selectedCell == 2) {
                                resetState();
                                lineGap = 2;
                                topRowStart = 1;
                                openIntegral = true;
                            } else
                            if (selectedCell == 3) {
                                resetState();
                                lineGap = 2;
                                topRowStart = 1;
                                openFunction = true;
                            } else
                            if (selectedCell == 4) {
                                resetState();
                                openSystem = true;
                            } else
                            if (selectedCell == 5) {
                                selectedCell = 0;
                                menuPage1Drawn = false;
                                menuPage1Shown = false;
                                menuPage2Shown = true;
                                menuPage = 2;
                            }
                            repaint();
                            return;
                        }
                        if (menuPage2Shown) {
                            savedCell = selectedCell;
                            if (selectedCell == 0) {
                                new MathCanvas(midlet).requestRedraw(false, false, false, false, true);
                            } else
                            if (selectedCell == 1) {
                                new MathCanvas(midlet).requestRedraw(true, false, false, false, false);
                            } else
                            if (selectedCell == 2) {
                                new MathCanvas(midlet).requestRedraw(false, false, true, false, false);
                            } else
                            if (selectedCell == 3) {
                                new MathCanvas(midlet).requestRedraw(false, true, false, false, false);
                            } else
                            if (selectedCell == 4) {
                                // Entry 4 returns to menu page 1.
                                resetState();
                                menuPage2Drawn = false;
                                menuPage2Shown = false;
                                menuPage1Shown = true;
                                menuPage = 1;
                                selectedCell = 0;
                                repaint();
                                return;
                            } else
                            if (selectedCell == 5) {
                                resetState();
                                menuPage2Drawn = false;
                                menuPage2Shown = false;
                                menuPage3Shown = true;
                                menuPage = 3;
                                selectedCell = 0;
                                repaint();
                                return;
                            }
                            drawHourglass(g);
                            return;
                        }
                        if (menuPage3Shown) {
                            menuPage = 3;
                            menuPage1Shown = false;
                            menuPage2Shown = false;
                            menuPage1Drawn = false;
                            menuPage2Drawn = false;
                            savedCell = selectedCell;
                            bgColor = 0xf0f000;
                            if (selectedCell == 0) {
                                new MathCanvas(midlet).requestRedraw(false, false, false, true, false);
                            } else
                            if (selectedCell == 1) {
                                // Entries 0 and 1 build the same canvas; entry 1 sets the static
                                // debugMode first.
                                debugMode = true;
                                new MathCanvas(midlet).requestRedraw(false, false, false, true, false);
                            } else
                            if (selectedCell == 2) {
                                resetState();
                                lineGap = 2;
                                menuPage3Shown = false;
                                topRowStart = 1;
                                plotScreenDue = true;
                                repaint();
                                return;
                            } else
                            if (selectedCell == 3) {
                                resetState();
                                lineGap = 2;
                                topRowStart = 1;
                                plotScreenDue = true;
                                useAltLabels = true;
                                menuPage3Shown = false;
                                repaint();
                                return;
                            } else
                            if (selectedCell == 4) {
                                resetState();
                                menuPage3Shown = false;
                                showKeyMapping(g);
                                return;
                            } else
                            if (selectedCell == 5) {
                                selectedCell = 0;
                                menuPage3Drawn = false;
                                menuPage3Shown = false;
                                menuPage2Shown = true;
                                menuPage = 2;
                                repaint();
                                return;
                            }
                            drawHourglass(g);
                        }
                        if (systemShown) {
                            topRowStart = 1;
                            selectSystemSize(g);
                            return;
                        }
                        if (isRendered) {
                            lineGap = 2;
                            topRowStart = 1;
                            selectSizeAndSolve(g);
                            return;
                        }
                        if (calculatorShown) {
                            if (functionGridOpen) {
                                functionGridOpen = false;
                                isStart = true;
                                // Both flag tables have 30 entries, one per slot of the grid
                                // navigated while functionGridOpen (rows of five, indices 0 to 29). With a
                                // matching saved name every slot is available.
                                scanning = !AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? tokenFlags[selectedCell] : fullTokenFlags[selectedCell];
                                if (scanning) {
                                    drawInputLine(g);
                                }
                                repaint();
                                return;
                            } else {
                                // Fire outside the grid evaluates the line; the result is shown as ans.
                                displayResult(g);
                                drawCurrentLine(g);
                            }
                            return;
                        } else {
                            break;
                        }
                    } else {
                        activateSelection(g);
                    }
                    return;
                }
                case -7: {
                    // In these cases this key is handled exactly like -8 by re-entering
                    // processKey.
                    if (backRequested) {
                        currentKey = -8;
                        processKey(g);
                        return;
                    }
                    if (calculatorShown || inverseMode || isEnd || settingsMode || converterMode) {
                        currentKey = -8;
                        processKey(g);
                        return;
                    }
                    if (menuPage1Shown || menuPage2Shown || menuPage3Shown) {
                        // With the popup open this key closes it; otherwise it ends the
                        // application.
                        if (menuPopupOpen) {
                            resetStateAndRepaint();
                            return;
                        } else {
                            midlet.exitApp();
                        }
                    }
                    // An empty buffer is '\t' at index 0 followed by '\f' at index 1, so this key
                    // has nothing to act on.
                    if (AppConstants.charBufA[1] == '\f') {
                        return;
                    } else
                    if (systemShown || isRendered) {
                        currentKey = -8;
                        processKey(g);
                        return;
                    } else {
                        break;
                    }
                }
                case -8: {
                    if (converterMode && !valueEntry) {
                        return;
                    }
                    if (inputLocked) {
                        return;
                    }
                    if (functionGridOpen || operatorGridOpen) {
                        return;
                    }
                    // Any non-zero status clears the status, statusIndex and statusColor together.
                    if (lastStatus != 0) {
                        statusIndex = 0;
                        statusColor = 0;
                        lastStatus = statusIndex;
                    }
                    if (openEquation && AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
                        return;
                    }
                    deleteCaretChar(g);
                    return;
                }
                case -1: {
                    if (backRequested) {
                        return;
                    }
                    if (styleMode) {
                        redrawLine(g, font2);
                        return;
                    }
                    if (isRendered) {
                        return;
                    }
                    if (menuPopupOpen) {
                        drawScrollIndicators(g);
                        return;
                    }
                    if (operatorGridOpen && currentKey == -1) {
                        // Up moves one row of five; from the top row it leaves the grid and sets
                        // atTop.
                        if (selectedCell - 5 >= 0) {
                            focusIndex = selectedCell - 5;
                        } else
                        {
                            operatorGridOpen = false;
                            atTop = true;
                        }
                        repaint();
                    } else
                    if (functionGridOpen && currentKey == -1) {
                        // The same for the 30-slot grid; leaving it sets isStart.
                        if (selectedCell - 5 >= 0) {
                            focusIndex = selectedCell - 5;
                        } else
                        {
                            functionGridOpen = false;
                            isStart = true;
                        }
                        repaint();
                    } else
                    if (menuPage1Shown || menuPage2Shown || menuPage3Shown) {
                        if (currentKey == -1) {
                            // Menu pages are three rows of two, so up moves by two and stays put
                            // on the top row.
                            if (selectedCell - 2 >= 0) {
                                focusIndex = selectedCell - 2;
                            }
                            repaint();
                            return;
                        } else {
                            retreatLine(g, font2);
                        }
                    } else {
                        retreatLine(g, font2);
                    }
                    return;
                }
                case -2: {
                    if (backRequested) {
                        return;
                    }
                    if (styleMode) {
                        drawTextLine(g, font2);
                        return;
                    }
                    if (menuPopupOpen) {
                        scrollMenuDown(g);
                        return;
                    }
                    if (operatorGridOpen && currentKey == -2) {
                        // The error grid holds 20 entries; down stops on the last row.
                        if (selectedCell + 5 < 20) {
                            focusIndex = selectedCell + 5;
                        }
                        repaint();
                        return;
                    }
                    if (functionGridOpen && currentKey == -2) {
                        // This grid holds 30 entries, matching the length of the flag tables.
                        if (selectedCell + 5 < 30) {
                            focusIndex = selectedCell + 5;
                        }
                        repaint();
                        return;
                    }
                    if (menuPage1Shown || menuPage2Shown || menuPage3Shown) {
                        if (currentKey == -2) {
                            // Six menu entries; down stops on the bottom row.
                            if (selectedCell + 2 < 6) {
                                focusIndex = selectedCell + 2;
                            }
                            repaint();
                            return;
                        }
                    }
                    if (calculatorShown) {
                        selectedCell = 3;
                        focusIndex = 0;
                        functionGridOpen = true;
                        return;
                    }
                    if (settingsMode) {
                        // Restores the default font indices before checking whether two more lines
                        // fit above gridTop. If they do not, the 20-entry operator grid is shown.
                        fontStyleIndex = 0;
                        fontSizeIndex = 1;
                        fontFaceIndex = 1;
                        font2 = Font.getFont(AppData.fontFaces[fontStyleIndex], AppData.fontStyles[fontSizeIndex], AppData.fontSizes[fontFaceIndex]);
                        g.setFont(font2);
                        lineTop = AppConstants.caretY + 2 * font2.getHeight();
                        if (lineTop > gridTop) {
                            selectedCell = 3;
                            focusIndex = 0;
                            operatorGridOpen = true;
                            repaint();
                            return;
                        }
                    }
                    advanceLine(g, font2);
                    return;
                }
                case -3: {
                    if (active) {
                        return;
                    }
                    if (backRequested) {
                        moveLeft(g);
                        return;
                    }
                    if (!functionGridOpen && !operatorGridOpen || currentKey != -3) {
                        if ((menuPage1Shown || menuPage2Shown || menuPage3Shown) && currentKey == -3) {
                            // Java division truncates toward zero, so (0 - 1) / 2 equals 0 / 2,
                            // and the selectedCell > 0 test stops a move to entry -1. Otherwise left
                            // stays within a row of two: 3 may go to 2, but 2 may not go to 1.
                            if (selectedCell / 2 == (selectedCell - 1) / 2 && selectedCell > 0) {
                                focusIndex = selectedCell - 1;
                            }
                            repaint();
                            return;
                        }
                        moveLeft(g);
                        return;
                    }
                    // The same rule for rows of five: 6 may move to 5, but 5 cannot move to 4,
                    // since 4 / 5 is 0 and 5 / 5 is 1.
                    if (selectedCell / 5 == (selectedCell - 1) / 5 && selectedCell > 0) {
                        focusIndex = selectedCell - 1;
                    }
                    repaint();
                    return;
                }
                case -4: {
                    if (active) {
                        return;
                    }
                    if (backRequested) {
                        moveRight(g);
                        return;
                    }
                    if (!functionGridOpen && !operatorGridOpen || currentKey != -4) {
                        if ((menuPage1Shown || menuPage2Shown || menuPage3Shown) && currentKey == -4) {
                            // Right stays within the row of two: 2 may go to 3, but 3 cannot go to
                            // 4, since 4 / 2 is 2.
                            if (selectedCell / 2 == (selectedCell + 1) / 2) {
                                focusIndex = selectedCell + 1;
                            }
                            repaint();
                            return;
                        }
                        moveRight(g);
                        return;
                    }
                    // Right stays within the row of five: 8 may go to 9, but 9 cannot go to 10.
                    if (selectedCell / 5 == (selectedCell + 1) / 5) {
                        focusIndex = selectedCell + 1;
                    }
                    repaint();
                    return;
                }
                case -6: {
                    if (backRequested) {
                        resetStateAndRepaint();
                        return;
                    }
                    if (converterMode) {
                        if (converterBusy) {
                            return;
                        }
                        // During value entry this key shows the key mapping and ends value entry;
                        // otherwise it returns to menu page 3.
                        if (valueEntry) {
                            showKeyMapping(g);
                            valueEntry = false;
                            return;
                        }
                        resetState();
                        // Key Mapping kept the flag of the page it was opened from.
                        menuPage1Shown = menuPage2Shown = false;
                        menuPage3Shown = true;
                        repaint();
                        return;
                    }
                    if (settingsMode || isEnd || calculatorShown || inverseMode || isRendered || systemShown) {
                        // settingsMode is cleared whenever any of these views returns to the menus.
                        settingsMode = false;
                        resetStateAndRepaint();
                        return;
                    }
                    if (menuPage1Shown || menuPage2Shown || menuPage3Shown) {
                        openPopupMenu(g);
                        return;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Opens the popup over the current menu page. The entry is kept in savedCell, and menuPopupOpen is set
     * so the next -5 key acts on the popup.
     */
    private void openPopupMenu(Graphics g) {
        savedCell = selectedCell;
        menuPopupOpen = true;
        // A matching saved name selects label column 5, which has 3 entries, all visible.
        // Otherwise column 4 is used, with 4 entries. menuEntryCounts[column] holds the entry count read
        // by drawMenuItems and scrollMenuDown.
        if (AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
            menuColumn = 5;
            popupRows = 3;
            menuEntryCounts[menuColumn] = 3;
        } else {
            menuColumn = 4;
            popupRows = 4;
            menuEntryCounts[menuColumn] = 4;
        }
        drawMenu(g);
        g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        g.drawImage(TextInputMIDlet.up_inactive, getWidth() / 2, getHeight() - 14, Graphics.TOP | Graphics.LEFT);
    }

    private void activateSelection(Graphics g) {
        menuPopupOpen = false;
        // Column 4 has an extra first entry; the other three actions are shared, with count
        // shifted by one.
        if (menuEntryCounts[menuColumn] == 4) {
            switch (count) {
                case 0:
                    dirty4 = true;
                    repaint();
                    return;

                case 1:
                    active = true;
                    showKeyMapping(g);
                    return;

                case 2:
                    resetBuffer();
                    return;

                case 3:
                    new HelpCanvas(midlet);
                    drawHourglass(g);
                    return;

                default:
                    return;
            }
        }
        switch (count) {
            case 0:
                active = true;
                showKeyMapping(g);
                return;

            case 1:
                resetBuffer();
                return;

            case 2:
                new HelpCanvas(midlet);
                drawHourglass(g);
                return;

            default:
                return;
        }
    }

    /**
     * Converter handling for key -5. In order of priority, it converts the entered value, shows
     * the key prompt, or opens conversion lineIndex.
     */
    private void drawInputState(Graphics g) {
        if (converterBusy) {
            return;
        }
        if (valueEntry) {
            PageCanvas.header = "";
            for (pos = 1; AppConstants.charBufA[pos] != '\f'; pos++) {
                PageCanvas.header += AppConstants.charBufA[pos];
            }

            try {
                // The text between the leading '\t' and the closing '\f' is parsed. An empty or
                // unparseable entry leaves the screen unchanged.
                ratio = Double.parseDouble(PageCanvas.header);
            } catch (NumberFormatException e) {
                return;
            }
            new UnitConverter();
            ratio = UnitConverter.convert(ratio, conversionIndex);
            drawResultValue(g);
            return;
        }
        if (active) {
            pendingEdit = true;
            AppConstants.indentX = 5;
            drawTitleBar(g);
            g.setColor(0xff);
            PageCanvas.header = "Press Key For:";
            pos = getWidth() - font2.stringWidth(PageCanvas.header);
            // Centres the text: screen 240 and text 100 give x 70. Text wider than the screen
            // starts at x 0.
            pos = pos > 0 ? pos / 2 : 0;
            g.drawString(PageCanvas.header, pos, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            PageCanvas.header = KeyTable.labels[lineIndex];
            pos = getWidth() - font2.stringWidth(PageCanvas.header);
            pos = pos > 0 ? pos / 2 : 0;
            g.drawString(PageCanvas.header, pos, getHeight() / 2 + font2.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Without a matching saved name, only conversion 0 can be opened.
        if (lineIndex > 0 && !AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
            return;
        }
        // Empties the buffer and keeps lineIndex, so the value entered is converted with this
        // choice.
        AppConstants.charBufA[0] = '\t';
        AppConstants.charBufA[1] = '\f';
        AppData.caretIndex = 0;
        conversionIndex = lineIndex;
        valueEntry = true;
        new UnitConverter();
        drawTwoLines(g, UnitConverter.getSourceLabel(lineIndex), UnitConverter.getTargetLabel(lineIndex));
        // drawContent, under drawTwoLines, set the list's guard of insertTypedChar; the value takes
        // more than one character.
        isRendered = false;
    }

    public final void drawMenu(Graphics g) {
        // Top of the popup list: one line at the bottom is left for the soft keys, then come
        // popupRows rows. Example: height 320, font 20, 3 rows gives 320 - 20 - 60 = 240.
        menuTopY = getHeight() - font2.getHeight() - popupRows * font2.getHeight();
        // selectedRowY is the y of the highlighted row; it starts on the first row, with count 0.
        selectedRowY = menuTopY;
        menuTextX = 0;
        firstShownEntry = 0;
        count = 0;
        drawMenuBackKeys(g);
        drawMenuItems(g, firstShownEntry, count, menuTopY, selectedRowY);
    }

    /**
     * Draws the popup box with popupRows labels starting at firstItem, then highlights
     * selectedItem at selectedY.
     */
    private void drawMenuItems(Graphics g, int firstItem, int selectedItem, int top, int selectedY) {
        g.setColor(0xd3dcff);
        // The highlight and erase strips use this width less 2, so they stay inside this outline.
        g.fillRect(0, top - 1, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W'), popupRows * font2.getHeight() + 1);
        g.setColor(0xff);
        g.drawRect(0, top - 1, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W'), popupRows * font2.getHeight() + 1);
        g.setColor(0xff);
        int itemY;
        itemY = top;
        // Shows no more rows than the column has entries, so the loop reads only existing labels.
        if (popupRows > menuEntryCounts[menuColumn]) {
            popupRows = menuEntryCounts[menuColumn];
        }
        pos = firstItem;
        for (lineY = 1; lineY <= popupRows; lineY++) {
            g.drawString(AppConstants.menuLabels[pos][menuColumn], 0, itemY, Graphics.TOP | Graphics.LEFT);
            itemY += font2.getHeight();
            pos++;
        }

        // Highlight the selected entry
        g.setColor(0xff00);
        g.fillRect(0, selectedY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
        g.setColor(0xffffff);
        g.drawString(AppConstants.menuLabels[selectedItem][menuColumn], 0, selectedY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the popup highlight down one entry, scrolling the list when the highlight is on its
     * last visible row.
     */
    public final void scrollMenuDown(Graphics g) {
        selectedRowY += font2.getHeight();
        // After moving down there is always an entry above, so the up arrow turns active.
        g.drawImage(TextInputMIDlet.up_active, getWidth() / 2, getHeight() - 14, Graphics.TOP | Graphics.LEFT);
        // The next row would fall below the last visible row, so the highlight stays at the bottom
        // and the list scrolls instead.
        if (selectedRowY >= menuTopY + popupRows * font2.getHeight()) {
            // Selection is at the bottom of the visible list: scroll the whole list
            selectedRowY -= font2.getHeight();
            // Scrolls only while another entry exists; the down arrow stays active only if one
            // more follows.
            if (count + 1 < menuEntryCounts[menuColumn]) {
                count++;
                if (count + 1 < menuEntryCounts[menuColumn]) {
                    g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(TextInputMIDlet.down_inactive, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
                }
                // First visible entry, keeping the selection on the bottom row; with 3 rows and
                // count 4, entries 2 to 4 are shown.
                firstShownEntry = count - popupRows + 1;
                drawMenuItems(g, firstShownEntry, count, menuTopY, selectedRowY);
            }
        } else {
            selectedRowY -= font2.getHeight();
            // Repaints the old row in the list colour, then highlights the next one.
            g.setColor(0xd3dcff);
            g.fillRect(0, selectedRowY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            g.setColor(0xff);
            g.drawString(AppConstants.menuLabels[count][menuColumn], menuTextX, selectedRowY, Graphics.TOP | Graphics.LEFT);
            count++;
            if (count + 1 < menuEntryCounts[menuColumn]) {
                g.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(TextInputMIDlet.down_inactive, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            }
            selectedRowY += font2.getHeight();
            g.setColor(0xff00);
            g.fillRect(0, selectedRowY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            g.setColor(0xffffff);
            g.drawString(AppConstants.menuLabels[count][menuColumn], menuTextX, selectedRowY, Graphics.TOP | Graphics.LEFT);
        }
    }

/**
 * Canvas that edits the program text in AppConstants.charBufA, inserts function-key labels into it
 * and turns entered equation lines into a solver program. Text rules used throughout: '\r' ends a
 * line, '\f' ends the text, and index 0 holds '\t', which stops backward scans.
 */

    public int currentIndex;
    public boolean busy;
    public int lineCount;
    public static boolean hasError2;
    public char[] coefficientText;
    /**
     * Must hold the longest operator label plus one slot for the '\n' sentinel that loadLine
     * appends.
     */
    public static char[] lineBuffer2;

    // Turns each entered equation line into statements a[row,col]=..., w[row,col]=0 (formulaBuffer,
    // coefficientText) and b[row]=... (altBuffer).
    private void rewriteFormula() {
        // scanning is shared with submitPlotInput, which stores a menu flag in it, so it must be set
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

    private void readVectorAndSolve(Graphics graphics) {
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
     * Unlike resetStateAndRepaint, this leaves useAltLabels, menuPage1Shown, menuPage2Shown, menuPage3Shown and
     * selectedCell unchanged and does not repaint.
     */
    private void resetState() {
        this.hasPending = false;
        AppConstants.dirty = false;
        hasError2 = false;
        this.isCursorVisible = false;
        debugMode = false;
        this.resultPending = false;
        this.isEditing = false;
        this.isRendering = false;
        this.dirty4 = false;
        this.backRequested = false;
        this.loaded = false;
        this.menuPopupOpen = false;
        this.active = false;
        this.keyPending = false;
        this.openEquation = false;
        this.openIntegral = false;
        this.openFunction = false;
        this.menuPage1Drawn = false;
        this.menuPage2Drawn = false;
        this.menuPage3Drawn = false;
        this.atTop = false;
        this.isStart = false;
        this.isStart = false;
        this.openCalculator = false;
        this.calculatorShown = false;
        this.functionGridOpen = false;
        this.operatorGridOpen = false;
        this.isRendered = false;
        this.isMarked = false;
        this.functionShown = false;
        this.integralShown = false;
        this.isEnd = false;
        this.inverseMode = false;
        this.systemShown = false;
        this.plotShown = false;
        this.keyPressed = false;
        this.initialized = false;
        this.evaluating = false;
        this.isEnd = false;
        this.isChanged = false;
        this.isCompact = false;
        this.isWrapped = false;
        this.listView = converterMode = styleMode = false;
    }

    private void resetStateAndRepaint() {
        this.hasPending = false;
        AppConstants.dirty = false;
        hasError2 = false;
        this.isCursorVisible = false;
        debugMode = false;
        this.isWrapped = false;
        this.resultPending = false;
        this.isEditing = false;
        this.isRendering = false;
        this.dirty4 = false;
        this.backRequested = false;
        this.loaded = false;
        this.menuPopupOpen = false;
        this.useAltLabels = false;
        this.active = false;
        this.keyPending = false;
        this.openEquation = false;
        this.openIntegral = false;
        this.openFunction = false;
        this.menuPage1Drawn = false;
        this.menuPage2Drawn = false;
        this.menuPage3Drawn = false;
        this.atTop = false;
        this.isStart = false;
        this.isStart = false;
        this.openCalculator = false;
        this.calculatorShown = false;
        this.functionGridOpen = false;
        this.operatorGridOpen = false;
        this.isRendered = false;
        this.isMarked = false;
        this.functionShown = false;
        this.integralShown = false;
        this.isEnd = false;
        this.inverseMode = false;
        this.systemShown = false;
        this.plotShown = false;
        this.keyPressed = false;
        this.initialized = false;
        this.evaluating = false;
        // Exactly one of menuPage1Shown, menuPage2Shown and menuPage3Shown ends up true: menuPage1Shown for menuPage 1,
        // menuPage2Shown for 2, menuPage3Shown for anything else.
        this.menuPage1Shown = false;
        this.menuPage2Shown = false;
        this.menuPage3Shown = false;
        this.isChanged = false;
        if (this.menuPage == 1) {
            this.menuPage1Shown = true;
        } else if (this.menuPage == 2) {
            this.menuPage2Shown = true;
        } else {
            this.menuPage3Shown = true;
        }

        this.selectedCell = this.savedCell;
        this.repaint();
    }

    /**
     * The way back from the plots (PlotData, PlotWindow): exitToMenu shows this canvas again with
     * its keys free (Graph 2D left isEditing set) and repaints the input screen. Keeps the editor
     * state; showAndReset clears it.
     */
    public final void activate() {
        this.exitToMenu();
        this.keyPending = false;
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
        if ((displayLine = new String(AppConstants.functionLabels[this.selectedCell])).equals("R/D")) {
            this.useDegrees = !this.useDegrees;
            versionText = this.useDegrees ? "Deg" : "Rad";
            graphics.setColor(15790080);
            graphics.fillRect(this.getWidth() / 2 - this.font2.stringWidth(versionText) / 2,
                    this.getHeight() - this.font2.getHeight(), this.font2.stringWidth(versionText),
                    this.font2.getHeight());
            graphics.setColor(0);
            graphics.drawString(versionText, this.getWidth() / 2 - this.font2.stringWidth(versionText) / 2,
                    this.getHeight() - this.font2.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
        }

        if (displayLine.equals("cs")) {
            graphics.setColor(15790080);
            graphics.fillRect(0, AppConstants.caretY, this.getWidth(), this.font2.getHeight() * 2 + 2);
            this.rowX[this.lineIndex] = AppConstants.leftMargin;
            // Empty text is '\t' followed by '\f', with the cursor on index 0.
            AppConstants.charBufA[0] = '\t';
            AppConstants.charBufA[1] = '\f';
            AppConstants.caretIndex = 0;
            AppData.caretX = AppData.leftMargin;
            return;
        }

        this.length = displayLine.length();
        // lineBuffer2 must hold the label plus the '\n' end marker, so a label cannot contain
        // '\n'.
        displayLine.getChars(0, this.length, lineBuffer2, 0);
        lineBuffer2[this.length] = 10;
        this.charIdx = 0;
        this.pos = 0;
        int row = AppConstants.caretIndex;

        while (lineBuffer2[this.pos] != 10) {
            AppConstants.charBufC[this.charIdx] = lineBuffer2[this.pos];
            ++row;
            AppConstants.caretX += this.font2.charWidth(lineBuffer2[this.pos]);
            ++this.charIdx;
            ++this.pos;
        }

        // With text "\t2\f", caretIndex 1 and label "sin(", charBufC becomes "sin(\f" and charBufA
        // becomes "\t2sin(\f". caretIndex becomes 5, the last inserted character. The rest of the
        // text passes through charBufC, so a '\f' inside a label would cut it off.
        this.pos = AppConstants.caretIndex;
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
        AppConstants.caretIndex = row;
        // caretX is the pixel x after the label. Past the screen width the row shifts left by
        // lineShift and is cleared.
        if (AppConstants.caretX > this.getWidth()) {
            this.rowX[this.lineIndex] -= this.lineShift;
            graphics.setColor(this.bgColor);
            graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(),
                    this.font2.getHeight());
        }

        this.drawCursorLine(graphics);
    }

    private void drawCursorLine(Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font2.getHeight());
        this.charIdx = AppConstants.caretIndex;

        // Walks back to the start of the cursor's line. On the first line the '\t' at index 0
        // stops it.
        while (AppConstants.charBufA[this.charIdx] != 13 && AppConstants.charBufA[this.charIdx] != 9) {
            --this.charIdx;
        }

        ++this.charIdx;
        graphics.setColor(0);
        graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), this.font2.getHeight());
        this.penX = this.rowX[this.lineIndex];

        while (AppConstants.charBufA[this.charIdx] != 13 && AppConstants.charBufA[this.charIdx] != 12) {
            graphics.drawChar(AppConstants.charBufA[this.charIdx], this.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            this.penX += this.font2.charWidth(AppConstants.charBufA[this.charIdx]);
            // caretX ends as the x just right of the cursor character. Drawing starts one past
            // the separator, so caretX stays unchanged when the cursor is on the '\t' or a
            // '\r'.
            if (this.charIdx == AppConstants.caretIndex) {
                AppConstants.caretX = this.penX;
            }

            ++this.charIdx;
        }

        // The clip is reset so later drawing is not confined to this row.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    private void submitPlotInput(Graphics graphics) {
        // The table is chosen by comparing menuName with the saved name and indexed by selectedCell,
        // which must stay below 20. The result goes into scanning, which rewriteFormula resets
        // before its own use.
        if (!AppData.menuName.equals(BirthdayStore.getSavedName())) {
            this.scanning = this.enabledItemsA[this.selectedCell];
        } else {
            this.scanning = this.charFlags[this.selectedCell];
        }

        // A pending error is consumed: the line is reloaded only for an enabled item, then a
        // repaint follows.
        if (this.operatorGridOpen) {
            this.operatorGridOpen = false;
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

                this.keyPending = true;
                this.paintPleaseWait(graphics);
                this.buildPlotFormula(graphics);
                this.evaluating = false;
            }

        }
    }

    private void paintEditor(Graphics graphics) {
        this.isEditing = true;
        this.paintResultScreen(graphics);
        this.readInputLine(graphics);
        this.drawStatusLine(graphics);
    }

    private boolean parseNumber(int start, int i) {
        // Reads the text from start to the next '\r' or '\f' as a double into plotBounds[i]. An
        // empty or unparsable line returns false and leaves currentIndex and plotBounds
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
        plotBounds[i] = this.ratio;
        return true;
    }

    private static void appendValueLabel(String value) {
        // header is both input and output. The old header is appended after value, and on return
        // header holds formulaBody up to its first '\n'. formulaBody must contain a '\n', or
        // charAt throws StringIndexOutOfBoundsException.
        int j = AppConstants.evalValueText.length();
        AppConstants.evalValueText.getChars(0, j, exprBuffer, 0);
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
        AppConstants.evalValueText = Double.toString(x);
        appendValueLabel(labels[0]);
        AppConstants.evalValueText = Double.toString(y);
        appendValueLabel(labels[1]);
    }

    private double drawPoint(Graphics graphics, double x, double y) {
        // Same two steps as setCoordinates, then evaluateFormula. The result is always 0.0.
        String[] labels = new String[] { "f(x)=", "f(y)=" };
        hasError2 = false;
        AppConstants.evalValueText = Double.toString(x);
        appendValueLabel(labels[0]);
        AppConstants.evalValueText = Double.toString(y);
        appendValueLabel(labels[1]);
        this.evaluateFormula(graphics);
        return 0.0D;
    }

/**
 * Input screens keep their fields in AppData.charBufA as a '\t', then fields separated by '\r' and
 * ended by '\f'; the methods below rewrite those fields into program text in the same buffer.
 */






    public static int bufferSize2 = 500;
    public static char[] assignBuffer;


    public String errorMessage2;

    public int charIndex;
    public int charCount;
    public static int nameStart;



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
        for (int i = currentIndex; AppData.charBufA[i] != '\r' && AppData.charBufA[i] != '\f'; i++) {
            header += AppData.charBufA[i];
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
                formulaBuffer[bufPos] = AppData.digitChars[rowIdx];
            }
            bufPos++;
            formulaBuffer[bufPos] = '=';
            bufPos++;
            while (AppData.charBufA[idx] != '\r' && AppData.charBufA[idx] != '\f') {
                formulaBuffer[bufPos] = AppData.charBufA[idx];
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
        for (pos = 0; AppData.charBufA[pos] != '\f'; pos++) {
            AppData.charBufB[pos] = AppData.charBufA[pos];
        }
        AppData.charBufB[pos] = '\f';

        for (pos = 0; formulaBuffer[pos] != '\f'; pos++) {
            AppData.charBufA[pos] = formulaBuffer[pos];
        }
        AppData.charBufA[pos] = '\f';
        keyPressed = true;
        hasError2 = false;
        initBuffers(graphics);
    }

    /**
     * Keeps a copy of the entered fields in charBufB before the result screen is painted over
     * them.
     */
    private void showInputError(Graphics graphics) {
        for (pos = 0; AppData.charBufA[pos] != '\f'; pos++) {
            AppData.charBufB[pos] = AppData.charBufA[pos];
        }
        AppData.charBufB[pos] = '\f';
        paintResultScreen(graphics);
        isEditing = true;
        graphics.setColor(0xff0000);
        graphics.drawString("Input Values Error", 2, AppData.topMargin, Graphics.TOP | Graphics.LEFT);
    }

    private void submitSolverInput(Graphics graphics) {
        // selectedCell, the grid cell under the cursor, must stay below 20, the length of both flag
        // tables; when the names match, every entry of charFlags is true.
        scanning = (AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags : enabledItemsA)[selectedCell];
        if (operatorGridOpen) {
            operatorGridOpen = false;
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
            while (AppData.charBufA[idx] != '\r' && AppData.charBufA[idx] != '\f') {
                header += AppData.charBufA[idx];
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
        // Parses count + 1 fields into polyCoefficients[0..count], so polyCoefficients needs at least count + 1
        // slots.
        for (int j = 0; j <= count; j++) {
            pos = 0;
            assignBuffer[pos] = '\t';
            formulaBuffer[bufPos] = 'a';
            bufPos++;
            formulaBuffer[bufPos] = '[';
            bufPos++;
            formulaBuffer[bufPos] = AppData.digitChars[j];
            bufPos++;
            formulaBuffer[bufPos] = ']';
            bufPos++;
            formulaBuffer[bufPos] = '=';
            bufPos++;
            header = "";
            while (AppData.charBufA[idx] != '\r' && AppData.charBufA[idx] != '\f') {
                assignBuffer[pos] = AppData.charBufA[idx];
                header += assignBuffer[pos];
                formulaBuffer[bufPos] = AppData.charBufA[idx];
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
            polyCoefficients[j] = ratio;
            // bufPos is not advanced past this '\f', so the next field overwrites it and only the
            // last one remains as the terminator.
            formulaBuffer[bufPos] = '\f';
            idx++;
        }
    }

    private void assembleSource(Graphics graphics) {
        AppData.charBufC[0] = '\t';
        AppData.charBufC[1] = 'n';
        AppData.charBufC[2] = '=';
        // systemOrder becomes one character, so it must be a valid index into digitChars;
        // selectSystemSize only allows 2 to 9.
        AppData.charBufC[3] = AppData.digitChars[systemOrder];

        AppData.charBufC[4] = '\r';
        pos = 5;
        for (bufPos = 0; coefficientText[bufPos] != '\f'; bufPos++) {
            AppData.charBufC[pos] = coefficientText[bufPos];
            pos++;
        }
        for (bufPos = 0; formulaBuffer[bufPos] != '\f'; bufPos++) {
            AppData.charBufC[pos] = formulaBuffer[bufPos];
            pos++;
        }
        for (bufPos = 0; altBuffer[bufPos] != '\f'; bufPos++) {
            AppData.charBufC[pos] = altBuffer[bufPos];
            pos++;
        }


        final FormulaText formulaText = new FormulaText();

        length = formulaText.systemProgram.length();
        // charBufB is first used to stage systemProgram, and is overwritten with the backup of
        // charBufA only after the text has been copied into charBufC.
        formulaText.systemProgram.getChars(0, length, AppData.charBufB, 0);
        AppData.charBufB[length] = '\n';
        lineY = 0;
        while (AppData.charBufB[lineY] != '\n') {
            AppData.charBufC[pos] = AppData.charBufB[lineY];
            lineY++;
            pos++;
        }

        AppData.charBufC[pos] = '\n';
        for (pos = 0; AppData.charBufA[pos] != '\f'; pos++) {
            AppData.charBufB[pos] = AppData.charBufA[pos];
        }
        AppData.charBufB[pos] = '\f';
        for (pos = 0; AppData.charBufC[pos] != '\n'; pos++) {
            AppData.charBufA[pos] = AppData.charBufC[pos];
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
            AppData.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
            pos++;
        }

        for (bufPos = 1; AppData.charBufA[bufPos] != '\r'; bufPos++) {
            AppData.charBufC[lineY] = AppData.charBufA[bufPos];
            lineY++;
        }

        str = "\rx1=";
        length = str.length();
        str.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        bufPos++;
        for (pos = 0; lineBuffer2[pos] != '\n'; pos++) {
            AppData.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
        }

        for (; AppData.charBufA[bufPos] != '\r'; bufPos++) {
            AppData.charBufC[lineY] = AppData.charBufA[bufPos];
            lineY++;
        }

        str = "\rf(x)=";
        length = str.length();
        str.getChars(0, length, lineBuffer2, 0);
        lineBuffer2[length] = '\n';
        bufPos++;
        for (pos = 0; lineBuffer2[pos] != '\n'; pos++) {
            AppData.charBufC[lineY] = lineBuffer2[pos];
            lineY++;
        }

        for (; AppData.charBufA[bufPos] != '\f'; bufPos++) {
            AppData.charBufC[lineY] = AppData.charBufA[bufPos];
            lineY++;
        }

        // Copies charBufB up to its '\n' sentinel, so the method text must bring its own '\f'; the
        // templates in loadMethodText end with "\r\f" for this reason.
        for (pos = 0; AppData.charBufB[pos] != '\n'; pos++) {
            AppData.charBufC[lineY] = AppData.charBufB[pos];
            lineY++;
        }

        AppData.charBufC[lineY] = '\n';
        for (pos = 0; AppData.charBufA[pos] != '\f'; pos++) {
            AppData.charBufB[pos] = AppData.charBufA[pos];
        }
        AppData.charBufB[pos] = '\f';
        for (pos = 0; AppData.charBufC[pos] != '\n'; pos++) {
            AppData.charBufA[pos] = AppData.charBufC[pos];
        }
    }


    /**
     * Skips the first two fields and checks each lowercase run in the third field. "2*sin(x)"
     * gives true, but "asin(x)" reads as the word "asin" and gives false.
     */
    private boolean detectTrigFunction() { // true when the third field uses sin or cos
        boolean found = false;
        for (pos = 1; AppData.charBufA[pos] != '\r'; pos++) {
        }

        pos++;
        for (; AppData.charBufA[pos] != '\r'; pos++) {
        }

        pos++;
        scanning = true;

        String token = "";
        while (scanning && AppData.charBufA[pos] != '\f') {

            while ('a' <= AppData.charBufA[pos] && AppData.charBufA[pos] < 'z') {
                token += AppData.charBufA[pos];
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
        if (functionShown) {
            length = formulaText.functionProgram.length();
            formulaText.functionProgram.getChars(0, length, AppData.charBufB, 0);
        } else {
            if (detectTrigFunction()) {
                useSimpson = false;
                // Twelve intervals with weights 1,3,3,2,...,3,3,1 add up to 32, and 3h/8 with
                // h=(x1-x0)/12 equals (x1-x0)/32. For f=1 this gives r = x1-x0. All sample points
                // stay within [x0, x1].
                String text = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f";
                length = text.length();
                text.getChars(0, length, AppData.charBufB, 0);
            } else {
                useSimpson = true;
                // This path also samples x0-2h, x0-h, x1+h and x1+2h, so f must be defined outside
                // [x0, x1]. For f=1 the corrections give (22-164+3044+2858)/1440 = 4, the ends add
                // 1, and i=3..12 adds 10. That totals 15 = n, and r*h = x1-x0.
                String text = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f";
                length = text.length();
                text.getChars(0, length, AppData.charBufB, 0);
            }
        }
        // Sentinel used by combineTemplate. It is written after the template's own '\f'.
        AppData.charBufB[length] = '\n';
        combineTemplate();

        hasError2 = false;
        initBuffers(graphics);
    }

    private void showTitleScreen(Graphics graphics) {
        AppData.leftMargin = 10;
        AppData.caretX = AppData.leftMargin;
        drawHeader(graphics);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        graphics.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        drawBottomButtons(graphics);
        AppData.caretY = AppData.topMargin;
        isRendered = false;
    }

    private void selectSystemSize(Graphics graphics) {
        header = "";
        // Only the single character at index 1 is parsed, so the size is always one digit. A
        // non-digit returns with nothing drawn.
        header += AppData.charBufA[1];

        try {
            pos = Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return;
        }
        systemOrder = pos;
        if (2 <= systemOrder && systemOrder <= 9) {
            // Unless the menu name matches the saved name, only size 2 is accepted.
            if (!AppData.menuName.equals(BirthdayStore.getSavedName())) {
                if (systemOrder > 2) {
                    return;
                }
            }
            showTitleScreen(graphics);
            isRendered = false;
            // systemShown is this size screen's flag (paint sets it); its one-digit guard in
            // insertTypedChar ends here.
            systemShown = false;
            buildLayout(graphics);
        }
    }

    private void selectSizeAndSolve(Graphics graphics) {
        header = "" + AppData.charBufA[1];
        try {
            pos = Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return;
        }

        systemOrder = pos;
        if (2 <= systemOrder && systemOrder <= 9) {
            if (!AppConstants.menuName.equals(BirthdayStore.getSavedName())) {
                if (systemOrder > 2) {
                    return;
                }
            }

            AppData.leftMargin = 2;
            AppConstants.caretX = AppConstants.leftMargin;
            lineTotal = systemOrder;
            layoutReady = false;
            // As in selectSystemSize: the one-digit guard of insertTypedChar ends with the size screen.
            isRendered = false;
            drawRows(graphics);
        }
    }

    private void drawRows(Graphics g) {
        if (caretShown) {
            drawCursor(g);
        }

        g.setColor(0xffffff);
        g.fillRect(0, AppData.topMargin, getWidth(), font2.getHeight());
        drawPolynomial(g);

        pos = AppData.topMargin;
        AppData.topMargin += font2.getHeight() + lineGap;

        AppData.leftMargin = font2.stringWidth("a1= ");
        AppData.bottomEdge = getHeight() - font2.getHeight() - pos;

        // Draws the labels a0 through a{lineTotal}, which is lineTotal + 1 rows. It stops early
        // once a row would start at or below bottomEdge.
        for (pos = 0; ; pos++) {
            lineTop = AppData.topMargin + pos * (font2.getHeight() + lineGap);
            if (pos > lineTotal || lineTop >= AppData.bottomEdge) {
                break;
            }
            g.setColor(0);
            g.drawString("a" + Integer.toString(pos) + "= ", 0,
                    AppData.topMargin + pos * (font2.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);

            g.setColor(bgColor);
            g.fillRect(AppData.leftMargin, AppData.topMargin + pos * (font2.getHeight() + lineGap), getWidth(), font2.getHeight());
        }
        pos = 0;
        AppData.charBufA[pos] = '\t'; // Empty input template: one field per coefficient
        // For lineTotal = 2 the buffer becomes "\t\r\r\f", three empty fields, one for each
        // coefficient a0..a2.
        for (pos = 1; pos <= lineTotal; pos++) {
            AppData.charBufA[pos] = '\r';
        }
        AppData.charBufA[pos] = '\f';

        AppConstants.caretX = AppConstants.leftMargin;

        AppData.caretY = AppData.topMargin;
        AppConstants.caretIndex = 0;

        AppConstants.indentX = AppConstants.leftMargin;
        isEnd = true;

        // rowX and rowCaretOffset need lineTotal + 1 entries, which is at most 10 for sizes up to 9.
        for (pos = 0; pos < lineTotal + 1; pos++) {
            rowX[pos] = AppData.leftMargin;
            rowCaretOffset[pos] = 0;
        }

        lineIndex = 0;
    }

/**
 * Canvas that lays out and edits a grid of equations held in AppConstants.charBufA. Index 0 holds
 * '\t', every row ends in '\r' and the text ends in '\f'. Backward scans stop at '\t' or '\r' and
 * forward scans at '\r' or '\f', so these markers must stay in place. caretIndex is the character
 * just left of the cursor; a marker there means the cursor is at the start of the next row.
 * charBufC is scratch for every insert and delete and is copied whole, so it needs charBufA's
 * capacity.
 */
    public int rectWidth;

    public int endBeforeMark;




    /**
     * Rebuilds the buffer with systemOrder rows. Each row has systemOrder terms 'x' plus digitChars[n];
     * all but the last are followed by two spaceChar and '+', and the last by '='. With systemOrder 2
     * a row is x,d1,s,s,+,x,d2,=,\r, so the buffer needs 1 + 2 * 9 = 19 chars. digitChars must
     * reach index systemOrder.
     */
    private void buildLayout(Graphics graphics) {
        if (caretShown)
            drawCursor(graphics);

        lineGap = 10;
        pos = 0;
        AppConstants.charBufA[pos++] = '\t';

        for (charIdx = 1; charIdx <= systemOrder; ++charIdx) {
            for (lineY = 1; lineY < systemOrder; ++lineY) {
                AppConstants.charBufA[pos++] = 'x';
                AppConstants.charBufA[pos++] = AppConstants.digitChars[lineY];

                for (wordStart = 0; wordStart < 2; ++wordStart)
                    AppConstants.charBufA[pos++] = spaceChar;

                AppConstants.charBufA[pos++] = '+';
            }

            AppConstants.charBufA[pos++] = 'x';
            AppConstants.charBufA[pos++] = AppConstants.digitChars[lineY];
            AppConstants.charBufA[pos++] = '=';
            AppConstants.charBufA[pos++] = '\r';
        }

        // The last row's '\r' becomes the end marker, so no empty row follows it.
        AppConstants.charBufA[pos - 1] = '\f';
        AppConstants.caretX = AppConstants.leftMargin;
        AppConstants.caretY = AppConstants.topMargin;
        AppConstants.caretIndex = 0;
        AppConstants.indentX = AppConstants.leftMargin;
        lineTop = AppConstants.topMargin;
        // Rows are drawn only while their top stays above the bottom two font heights. Rows below
        // that stay in the buffer but are not drawn.
        AppConstants.bottomEdge = this.getHeight() - 2 * font2.getHeight();
        // Index 0 is the '\t' marker, so drawing starts at 1.
        wordStart = 1;

        while (lineTop <= AppConstants.bottomEdge && AppConstants.charBufA[wordStart] != '\f') {
            penX = AppConstants.indentX;

            for (; AppConstants.charBufA[wordStart] != '\r' && AppConstants.charBufA[wordStart] != '\f'; ++wordStart) {
                graphics.setColor(0);
                graphics.drawChar(AppConstants.charBufA[wordStart], penX, lineTop, Graphics.TOP | Graphics.LEFT);
                penX += font2.charWidth(AppConstants.charBufA[wordStart]);
            }

            // On '\f' wordStart stays put, so the outer condition ends the loop.
            if (AppConstants.charBufA[wordStart] != '\f') {
                ++wordStart;
                lineTop += font2.getHeight() + lineGap;
            }
        }

        // A second pass over the same rows paints the yellow slots (15790080 is 0xF0F000): 10
        // pixels left of each 'x' and 10 pixels right of each '='.
        lineTop = AppConstants.topMargin;
        AppConstants.bottomEdge = this.getHeight() - 2 * font2.getHeight();
        wordStart = 1;

        while (lineTop <= AppConstants.bottomEdge && AppConstants.charBufA[wordStart] != '\f') {
            penX = AppConstants.indentX;

            for (; AppConstants.charBufA[wordStart] != '\r' && AppConstants.charBufA[wordStart] != '\f'; ++wordStart) {
                if (AppConstants.charBufA[wordStart] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX - 10, lineTop, 10, font2.getHeight());
                    // The slot before an 'x' covers the preceding '+', so the '+' is drawn again
                    // on top.
                    if (AppConstants.charBufA[wordStart - 1] == '+') {
                        graphics.setColor(0);
                        graphics.drawChar(AppConstants.charBufA[wordStart - 1], penX - font2.charWidth(AppConstants.charBufA[wordStart - 1]), lineTop, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (AppConstants.charBufA[wordStart] == '=') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX + font2.charWidth(AppConstants.charBufA[wordStart]), lineTop, 10, font2.getHeight());
                }

                penX += font2.charWidth(AppConstants.charBufA[wordStart]);
            }

            if (AppConstants.charBufA[wordStart] != '\f') {
                ++wordStart;
                lineTop += font2.getHeight() + lineGap;
            }
        }

        inverseMode = true;

        // rowX and rowCaretOffset need at least systemOrder + 1 entries; every row starts unscrolled at
        // leftMargin.
        for (pos = 0; pos < systemOrder + 1; ++pos) {
            rowX[pos] = AppConstants.leftMargin;
            rowCaretOffset[pos] = 0;
        }

        lineIndex = 0;
    }

    /**
     * Inserts the label for selectedCell after caretIndex and moves the cursor to the label's last
     * char. Example: caretIndex 5 and a 3-char label fill 6..8, the old text from 6 moves to 9,
     * and caretIndex becomes 8. caretX grows by the label's pixel width.
     */
    private void loadLine(Graphics graphics) {
        String label = useAltLabels ? new String(AppConstants.operatorLabelsAlt[selectedCell]) : new String(AppConstants.operatorLabels[selectedCell]);
        length = label.length();
        label.getChars(0, length, lineBuffer2, 0);
        // The sentinel ends the copy below, so a label must not contain '\n'.
        lineBuffer2[length] = '\n';
        charIdx = 0;
        pos = 0;
        int newIndex = AppConstants.caretIndex;

        while (lineBuffer2[pos] != '\n') {
            AppConstants.charBufC[charIdx] = lineBuffer2[pos];
            ++newIndex;
            AppConstants.caretX += font2.charWidth(lineBuffer2[pos]);
            ++charIdx;
            ++pos;
        }

        pos = AppConstants.caretIndex;

        // The tail from caretIndex + 1 through '\f' follows the label in charBufC; lineY keeps
        // that start for the copy back.
        for (lineY = ++pos; AppConstants.charBufA[pos] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[pos];
            ++pos;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[pos];

        for (pos = 0; AppConstants.charBufC[pos] != '\f'; ++lineY) {
            AppConstants.charBufA[lineY] = AppConstants.charBufC[pos];
            ++pos;
        }

        AppConstants.charBufA[lineY] = AppConstants.charBufC[pos];
        AppConstants.caretIndex = newIndex;
        // Once the cursor x passes the right edge, the row scrolls left by lineShift and its band
        // is cleared before redrawing.
        if (AppConstants.caretX > this.getWidth()) {
            rowX[lineIndex] -= lineShift;
            graphics.setColor(bgColor);
            graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), font2.getHeight());
        }

        drawCurrentLine(graphics);
    }

    /**
     * Moves the menu highlight up one entry; count is the highlighted index and selectedRowY its y.
     * The down arrow is always shown active.
     */
    public final void drawScrollIndicators(Graphics graphics) {
        selectedRowY -= font2.getHeight();
        graphics.drawImage(TextInputMIDlet.down_active, this.getWidth() / 2, this.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
        // If the entry above would lie above menuTopY, the list is redrawn one entry earlier and
        // selectedRowY stays put.
        if (selectedRowY < menuTopY) {
            selectedRowY += font2.getHeight();
            if (count > 0) {
                --count;
                Graphics target;
                Image arrow;
                if (count == 0) {
                    target = graphics;
                    arrow = TextInputMIDlet.up_inactive;
                } else {
                    target = graphics;
                    arrow = TextInputMIDlet.up_active;
                }

                target.drawImage(arrow, this.getWidth() / 2, this.getHeight() - 14, Graphics.TOP | Graphics.LEFT);
                firstShownEntry = count;
                drawMenuItems(graphics, firstShownEntry, count, menuTopY, selectedRowY);
            }

        } else {
            selectedRowY += font2.getHeight();
            // Already on the first entry, so nothing changes.
            if (count == 0)
                return;

            // The current entry gets a pale band with blue text, then the one above gets a green
            // band with white text. The band width is the same for every entry.
            graphics.setColor(0xD3DCFF);
            graphics.fillRect(menuTextX, selectedRowY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            graphics.setColor(0x00FF);
            graphics.drawString(AppConstants.menuLabels[count][menuColumn], menuTextX, selectedRowY, Graphics.TOP | Graphics.LEFT);
            --count;
            Graphics target;
            Image arrow;
            // The up arrow is greyed once the first entry is reached.
            if (count <= 0) {
                target = graphics;
                arrow = TextInputMIDlet.up_inactive;
            } else {
                target = graphics;
                arrow = TextInputMIDlet.up_active;
            }

            target.drawImage(arrow, this.getWidth() / 2, this.getHeight() - 14, Graphics.TOP | Graphics.LEFT);
            selectedRowY -= font2.getHeight();
            graphics.setColor(0xFF00);
            graphics.fillRect(menuTextX, selectedRowY, font2.stringWidth("Polynomial fitting") + 2 * font2.charWidth('W') - 2, font2.getHeight());
            graphics.setColor(0xFFFFFF);
            graphics.drawString(AppConstants.menuLabels[count][menuColumn], menuTextX, selectedRowY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Redraws the cursor's row at y caretY from rowX[lineIndex], clipped to the row band so
     * scrolled text cannot spill over. caretX becomes the x right of the cursor char; it is
     * left as is when the cursor sits on a marker.
     */
    private void drawCurrentLine(Graphics graphics) {
        graphics.setColor(bgColor);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), font2.getHeight());

        charIdx = AppConstants.caretIndex;
        while (AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t')
            --charIdx;

        ++charIdx;
        graphics.setColor(0);
        graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), font2.getHeight());

        for (penX = rowX[lineIndex]; AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\f'; ++charIdx) {
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            if (charIdx == AppConstants.caretIndex)
                AppConstants.caretX = penX;
        }

        // Restores the full-canvas clip.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns the first index of the row holding index; the '\t' at 0 stops the scan. For an index
     * on a '\r' it returns the start of the next row.
     */
    private static int findLineStart(int index) {
        while (AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t')
            --index;

        ++index;
        return index;
    }

    /**
     * Keeps 0..lineEnd and drops the rest of that row, but keeps its '\r' or '\f'. Example: "ab
     * 'cd\r" with lineEnd on 'b' becomes "ab\r".
     */
    private static void deleteLine(int lineEnd) {
        int in = 0;

        int out;
        for (out = 0; in <= lineEnd; ++out) {
            AppConstants.charBufC[out] = AppConstants.charBufA[in];
            ++in;
        }

        while (AppConstants.charBufA[in] != '\r' && AppConstants.charBufA[in] != '\f')
            ++in;

        while (AppConstants.charBufA[in] != '\f') {
            AppConstants.charBufC[out] = AppConstants.charBufA[in];
            ++in;
            ++out;
        }

        AppConstants.charBufC[out] = '\f';
        int target = 0;

        for (int source = 0; AppConstants.charBufC[source] != '\f'; ++target) {
            AppConstants.charBufA[target] = AppConstants.charBufC[source];
            ++source;
        }

        AppConstants.charBufA[target] = '\f';
    }

    /**
     * Backspace. If the cursor's row reaches endBeforeMark, it is first cut after endBeforeMark. A cursor
     * beyond endBeforeMark is then clamped to it with caretX recomputed; otherwise the char at
     * caretIndex is removed.
     */
    private void adjustCursor() {
        int index = 0;
        int scan = findLineStart(AppConstants.caretIndex);

        while (scan <= endBeforeMark && AppConstants.charBufA[scan] != '\r' && AppConstants.charBufA[scan] != '\f')
            ++scan;

        // scan equals endBeforeMark only when the row extends at least that far.
        --scan;
        if (scan == endBeforeMark) {
            deleteLine(endBeforeMark);
            scan = endBeforeMark;

            while (AppConstants.charBufA[scan] != '\r' && AppConstants.charBufA[scan] != '\t')
                --scan;

            index = scan + 1;
        }

        int k;
        if (AppConstants.caretIndex > endBeforeMark) {
            AppConstants.caretIndex = endBeforeMark;
            AppConstants.caretX = AppConstants.leftMargin;

            for (k = index; k <= endBeforeMark; ++k)
                AppConstants.caretX += font2.charWidth(AppConstants.charBufA[k]);
        } else {
            // swallowBackspace swallows one backspace and is cleared.
            if (swallowBackspace) {
                swallowBackspace = false;
                return;
            }

            // Example: caretIndex 7 keeps 0..6, drops 7 and shifts 8 onward down; caretIndex
            // becomes 6. Removing a '\r' joins two rows.
            --AppConstants.caretIndex;

            for (index = 0; index <= AppConstants.caretIndex; ++index)
                AppConstants.charBufC[index] = AppConstants.charBufA[index];

            for (scan = index + 1; AppConstants.charBufA[scan] != '\f'; ++scan) {
                AppConstants.charBufC[index] = AppConstants.charBufA[scan];
                ++index;
            }

            AppConstants.charBufC[index] = '\f';

            for (k = 0; AppConstants.charBufC[k] != '\f'; ++k)
                AppConstants.charBufA[k] = AppConstants.charBufC[k];

            AppConstants.charBufA[k] = '\f';
        }

    }

    /**
     * Searches the cursor's row for delimiter.charAt(0), so delimiter must be non-empty. If found,
     * endBeforeMark is the last non-spaceChar before it and true is returned. If not, endBeforeMark is
     * unchanged. Example: "ab  'c" gives the index of 'b'.
     */
    private boolean findDelimiter() {
        int index = AppConstants.caretIndex;

        while (AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t')
            --index;

        do
            ++index;
        while (AppConstants.charBufA[index] != delimiter.charAt(0) && AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\f');

        if (AppConstants.charBufA[index] == delimiter.charAt(0)) {
            endBeforeMark = index;

            do
                --index;
            while (AppConstants.charBufA[index] == spaceChar);

            endBeforeMark = index;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the colour for the char at position and clobbers charIdx. A backward scan stops at
     * quoteChar, ':', separatorChar or the row start. A quote gives green; ':' then '=' after
     * spaces gives blue. Otherwise the char is red if its row holds the delimiter char anywhere,
     * else black. Both red calls give 0xFF0000.
     */
    public final void setColorForPosition(Graphics graphics, int position) {
        charIdx = position;

        while (AppConstants.charBufA[charIdx] != quoteChar && AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t'
                && AppConstants.charBufA[charIdx] != separatorChar && AppConstants.charBufA[charIdx] != ':')
            --charIdx;

        if (AppConstants.charBufA[charIdx] == quoteChar) {
            graphics.setColor(0xFF00);
        } else if (AppConstants.charBufA[charIdx] == ':') {
            do
                ++charIdx;
            while (AppConstants.charBufA[charIdx] == spaceChar);

            if (AppConstants.charBufA[charIdx] == '=') {
                graphics.setColor(0x00FF);
                return;
            }

            charIdx = position;

            while (true) {
                // Scans back from position to the delimiter or the row start.
                while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\t') {
                    if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                        graphics.setColor(0xFF, 0, 0);
                        return;
                    }

                    charIdx = position;

                    while (true) {
                        // If nothing is found behind, scans forward to the delimiter or the row
                        // end.
                        while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\f') {
                            if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                                graphics.setColor(0xFF0000);
                                return;
                            }

                            graphics.setColor(0);
                            return;
                        }

                        ++charIdx;
                    }
                }

                --charIdx;
            }
        } else {
            charIdx = position;

            while (true) {
                while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\t') {
                    if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                        graphics.setColor(0xFF, 0, 0);
                        return;
                    }

                    charIdx = position;

                    while (true) {
                        while (AppConstants.charBufA[charIdx] == delimiter.charAt(0) || AppConstants.charBufA[charIdx] == '\r' || AppConstants.charBufA[charIdx] == '\f') {
                            if (AppConstants.charBufA[charIdx] == delimiter.charAt(0)) {
                                graphics.setColor(0xFF0000);
                                return;
                            }

                            graphics.setColor(0);
                            return;
                        }

                        ++charIdx;
                    }
                }

                --charIdx;
            }
        }
    }

    /**
     * Deletes the char at caretIndex and redraws only the rest of the row from the cursor x. A
     * '\r' has no width on the row, and removing it pulls the next row up. Example: caretIndex 7
     * moves 8 onward to 7, and caretIndex becomes 6.
     */
    private void deleteCharInRow(Graphics graphics) {
        if (AppConstants.charBufA[AppConstants.caretIndex] != '\r')
            AppConstants.caretX -= font2.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);

        --AppConstants.caretIndex;
        lineStart = AppConstants.caretIndex + 1;
        savedCaretX = AppConstants.caretX;
        charIndex = AppConstants.caretY;
        // Clears from the cursor x to the edge so a shorter tail leaves nothing behind.
        clearLineArea(graphics);
        lineY = lineStart + 1;
        charIdx = 0;

        for (penX = savedCaretX; AppConstants.charBufA[lineY] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
            ++lineY;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
        penX = savedCaretX;
        bufIdx = lineStart - 1;

        for (charIdx = 0; AppConstants.charBufC[charIdx] != '\f'; ++charIdx) {
            ++bufIdx;
            AppConstants.charBufA[bufIdx] = AppConstants.charBufC[charIdx];
        }

        ++bufIdx;
        AppConstants.charBufA[bufIdx] = '\f';
        drawLineFrom(graphics, lineStart);
    }

    /**
     * Same deletion as deleteCharInRow for a row scrolled left. rowX moves back right by lineShift and
     * the whole row is redrawn with slot highlights. caretX ends at the cursor char's right
     * edge, and the clip stays on this row.
     */
    private void deleteCharScrolledRow(Graphics graphics) {
        --AppConstants.caretIndex;
        lineStart = AppConstants.caretIndex + 1;
        savedCaretX = AppConstants.caretX;
        charIndex = AppConstants.caretY;
        lineY = lineStart + 1;

        for (charIdx = 0; AppConstants.charBufA[lineY] != '\f'; ++charIdx) {
            AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
            ++lineY;
        }

        AppConstants.charBufC[charIdx] = AppConstants.charBufA[lineY];
        penX = savedCaretX;
        bufIdx = lineStart - 1;

        for (charIdx = 0; AppConstants.charBufC[charIdx] != '\f'; ++charIdx) {
            ++bufIdx;
            AppConstants.charBufA[bufIdx] = AppConstants.charBufC[charIdx];
        }

        ++bufIdx;
        AppConstants.charBufA[bufIdx] = '\f';
        wordStart = AppConstants.caretIndex;
        lineTop = AppConstants.caretY;
        rowX[lineIndex] += lineShift;
        Graphics target;
        int color;
        if (inverseMode) {
            target = graphics;
            color = 0xFFFFFF;
        } else {
            target = graphics;
            color = bgColor;
        }

        target.setColor(color);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), font2.getHeight());
        penX = rowX[lineIndex];
        charIdx = AppConstants.caretIndex;

        while (AppConstants.charBufA[charIdx] != '\r' && AppConstants.charBufA[charIdx] != '\t')
            --charIdx;

        ++charIdx;
        graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, this.getWidth(), font2.getHeight());

        while (AppConstants.charBufA[charIdx] != '\f' && AppConstants.charBufA[charIdx] != '\r') {
            // Yellow goes behind characters other than 'x', '=', spaceChar or the char after an
            // 'x'. charIdx - 1 is at least 0 because a row never starts before index 1.
            if (inverseMode && AppConstants.charBufA[charIdx] != 'x' && AppConstants.charBufA[charIdx] != '=' && AppConstants.charBufA[charIdx] != spaceChar
                    && AppConstants.charBufA[charIdx - 1] != 'x') {
                graphics.setColor(0xF0F000);
                graphics.fillRect(penX, AppConstants.caretY, font2.charWidth(AppConstants.charBufA[charIdx]), font2.getHeight());
            }

            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            if (charIdx == AppConstants.caretIndex) {
                AppConstants.caretX = penX;
                AppConstants.caretX += font2.charWidth(AppConstants.charBufA[charIdx]);
            }

            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            ++charIdx;
        }

    }

    /**
     * The band from savedCaretX is white in inverseMode, otherwise bgColor.
     */
    private void clearLineArea(Graphics graphics) {
        penX = savedCaretX;
        charIdx = lineStart;
        Graphics target;
        int color;
        if (inverseMode) {
            target = graphics;
            color = 0xFFFFFF;
        } else {
            target = graphics;
            color = bgColor;
        }

        target.setColor(color);
        graphics.fillRect(penX, AppConstants.caretY, this.getWidth(), font2.getHeight());
    }

    /**
     * Draws from index start at x caretX to the row end. In inverseMode it also paints
     * two-space slots after each '=' and before each 'x' that follows a space.
     */
    private void drawLineFrom(Graphics graphics, int start) {
        graphics.setColor(0, 0, 0);
        lineTop = charIndex;
        penX = savedCaretX;
        charIdx = start;
        penX = AppConstants.caretX;
        lineTop = AppConstants.caretY;
        // A tail that starts at '\r' right after '=' draws nothing in the loop, so the slot after
        // '=' is painted here.
        if (inverseMode && AppConstants.charBufA[charIdx] == '\r' && AppConstants.charBufA[charIdx - 1] == '=') {
            graphics.setColor(0xF0F000);
            graphics.fillRect(penX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
        }

        while (AppConstants.charBufA[charIdx] != '\f' && AppConstants.charBufA[charIdx] != '\r') {
            if (inverseMode) {
                Graphics target;
                int fillX;
                if (AppConstants.charBufA[charIdx] == '=') {
                    graphics.setColor(0xF0F000);
                    target = graphics;
                    fillX = penX + font2.charWidth(AppConstants.charBufA[charIdx]);
                    target.fillRect(fillX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
                } else if (AppConstants.charBufA[charIdx] == 'x' && AppConstants.charBufA[charIdx - 1] == ' ') {
                    graphics.setColor(0xF0F000);
                    target = graphics;
                    fillX = penX - 2 * font2.charWidth(' ');
                    target.fillRect(fillX, lineTop, 2 * font2.charWidth(' '), font2.getHeight());
                }

                if (AppConstants.charBufA[charIdx] != 'x' && AppConstants.charBufA[charIdx] != '=' && AppConstants.charBufA[charIdx] != spaceChar
                        && AppConstants.charBufA[charIdx - 1] != 'x') {
                    graphics.setColor(0xF0F000);
                    graphics.fillRect(penX, lineTop, font2.charWidth(AppConstants.charBufA[charIdx]), font2.getHeight());
                }
            }

            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[charIdx], penX, lineTop, Graphics.TOP | Graphics.LEFT);
            penX += font2.charWidth(AppConstants.charBufA[charIdx]);
            ++charIdx;
        }

    }

    private void drawMenuBackKeys(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, this.getHeight() - font2.getHeight(), this.getWidth(), font2.getHeight());

        // Exceptions from the two images are dropped; the white band is drawn before the try, so
        // it shows either way.
        try {
            graphics.drawImage(TextInputMIDlet.Menu, 0, this.getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(TextInputMIDlet.BackToScreen, this.getWidth() - TextInputMIDlet.BackToScreen.getWidth(), this.getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception ignored) {
        }

    }

/**
 * Canvas that draws rows of text from AppConstants.charBufA. In this buffer '\r' separates rows
 * and '\f' ends the text, and backward scans also stop at '\t'. Every scan relies on these markers
 * being present, because no loop checks the array bounds.
 */
    public boolean inParens = false;
    public int lineStart2;
    public int textAreaHeight;
    public int cursorLineStart;

    private void drawBottomButtons(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, getHeight() - this.font2.getHeight(), getWidth(), this.font2.getHeight());
        try {
            graphics.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(),
                    20);
            graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(),
                    getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
        }
    }

    private void advanceLine(Graphics graphics, Font font) {
        // Save the caret's column in this row in rowCaretOffset, so that returning to the row restores it.
        this.caretOffset = lineLengthAt(AppConstants.caretIndex);
        this.newCaretX = super.rowX[super.lineIndex];
        super.rowCaretOffset[super.lineIndex] = this.caretOffset;
        // Erase the caret before moving. drawCursor toggles, so calling it only while the caret is
        // shown leaves it hidden.
        if (this.caretShown)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.caretIndex;
        // If the caret sits on a row break, step over it so the scan below finds the next break.
        // atLineBreak records the step so it can be undone.
        this.atLineBreak = false;
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
            AppData.caretIndex++;
            this.atLineBreak = true;
        }
        int i;
        for (i = AppConstants.caretIndex; AppConstants.charBufA[i] != '\f' && AppConstants.charBufA[i] != '\r'; i++)
            ;
        // '\f' means there is no next row. The caret stays where it was, and a step over '\r' is
        // taken back.
        if (AppConstants.charBufA[i] == '\f') {
            if (this.atLineBreak)
                AppData.caretIndex--;
            return;
        }
        this.atLineBreak = false;
        AppConstants.caretIndex = i;
        AppData.caretIndex++;
        this.lineStart2 = AppConstants.caretIndex;
        // Move down one row pitch. For example, font height 14 plus lineGap 2 moves 16 pixels.
        AppData.caretY += font.getHeight() + super.lineGap;
        super.lineIndex++;
        this.newCaretX = super.rowX[super.lineIndex];
        // The caret index becomes the row's start offset plus the column saved for that row.
        AppData.caretIndex = lineOffset(super.lineIndex) + super.rowCaretOffset[super.lineIndex];
        int j;
        // Below the bottom edge: scroll, then pull the caret back onto the last visible row.
        if (AppConstants.caretY > AppConstants.bottomEdge) {
            paintWrapped(graphics);
            AppData.caretY -= font.getHeight() + super.lineGap;
        }
        // Caret x is the row origin plus the widths of the characters from the caret back to the
        // separator. For example, origin 30 and three 6-pixel characters give 48.
        for (j = AppConstants.caretIndex; AppConstants.charBufA[j] != '\r' && AppConstants.charBufA[j] != '\t'; j--)
            this.newCaretX += font.charWidth(AppConstants.charBufA[j]);

        AppConstants.caretX = this.newCaretX;
    }

    private void highlightRow(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, AppConstants.topMargin, getWidth(), this.font2.getHeight());
        graphics.setColor(0xf0f000);
        // Marker box two spaces wide at the left edge of the row.
        graphics.fillRect(0, AppConstants.topMargin, 2 * this.font2.charWidth(' '), this.font2.getHeight());
        super.pos = 1;
        super.lineY = 0;
        // Only one row is drawn. lineY stays 0, and the loop starts at index 1 and ends at the
        // first '\r' or '\f'.
        for (super.penX = super.rowX[super.lineY]; AppConstants.charBufA[super.pos] != '\r'
                && AppConstants.charBufA[super.pos] != '\f'; super.pos++) {
            // 'x', '=', spaceChar and the character right after an 'x' get no box of their own. A
            // marker box goes before a following 'x', or after the last character of the row.
            if (AppConstants.charBufA[super.pos] == 'x' || AppConstants.charBufA[super.pos] == '='
                    || AppConstants.charBufA[super.pos] == spaceChar || AppConstants.charBufA[super.pos - 1] == 'x') {
                if (AppConstants.charBufA[super.pos + 1] == 'x') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(super.penX - this.font2.charWidth(' '),
                            AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap),
                            2 * this.font2.charWidth(' '), this.font2.getHeight());
                } else if (AppConstants.charBufA[super.pos + 1] == '\r' || AppConstants.charBufA[super.pos + 1] == '\f') {
                    graphics.setColor(0xf0f000);
                    graphics.fillRect(super.penX + this.font2.charWidth('='),
                            AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap),
                            2 * this.font2.charWidth(' '), this.font2.getHeight());
                }
            } else {
                // Every other character gets a yellow box exactly as wide as itself.
                graphics.setColor(0xf0f000);
                graphics.fillRect(super.penX,
                        AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap),
                        this.font2.charWidth(AppConstants.charBufA[super.pos]), this.font2.getHeight());
            }
            graphics.setColor(0);
            graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                    AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
            super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
        }

    }

    private void retreatLine(Graphics graphics, Font font) {
        this.caretOffset = lineLengthAt(AppConstants.caretIndex);
        this.newCaretX = super.rowX[super.lineIndex];
        super.rowCaretOffset[super.lineIndex] = this.caretOffset;
        if (this.caretShown)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.caretIndex;
        int i;
        // Walk back to the row's separator. Finding '\t' means this is the first row and there is
        // none above.
        for (i = AppConstants.caretIndex; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r'; i--)
            ;
        AppConstants.caretIndex = i;
        int j;
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
            // On the first row the caret goes to the left edge. If the row is scrolled sideways,
            // its origin is reset and the row is redrawn.
            AppConstants.caretX = AppConstants.leftMargin;
            if (super.rowX[super.lineIndex] != AppConstants.leftMargin) {
                super.rowX[super.lineIndex] = AppConstants.leftMargin;
                super.wordStart = AppConstants.caretIndex;
                super.lineTop = AppConstants.caretY;
                if (super.inverseMode)
                    highlightRow(graphics);
                else
                    drawLineFromStart(graphics);
            }
            return;
        }
        AppConstants.caretY -= font.getHeight() + super.lineGap;
        // Above the top of the text area: scroll, then clamp the caret to the top row.
        if (AppConstants.caretY < AppConstants.topMargin) {
            paintText(graphics);
            AppConstants.caretY = AppConstants.topMargin;
        }
        super.lineIndex--;
        this.newCaretX = super.rowX[super.lineIndex];
        AppConstants.caretIndex = lineOffset(super.lineIndex) + super.rowCaretOffset[super.lineIndex];
        for (j = AppConstants.caretIndex; AppConstants.charBufA[j] != '\r' && AppConstants.charBufA[j] != '\t'; j--)
            this.newCaretX += font.charWidth(AppConstants.charBufA[j]);

        AppConstants.caretX = this.newCaretX;
    }

    /**
     * Moves the caret up one row like retreatLine. First it repaints the row being left, and when
     * no scroll is needed it also repaints the row above. Each is clipped to the area right of
     * leftMargin.
     */
    private void redrawLine(Graphics graphics, Font font) {
        this.caretOffset = lineLengthAt(AppConstants.caretIndex);
        this.newCaretX = super.rowX[super.lineIndex];
        super.rowCaretOffset[super.lineIndex] = this.caretOffset;
        if (this.caretShown)
            drawCursor(graphics);
        this.cursorLineStart = AppConstants.caretIndex;
        int i;
        for (i = AppConstants.caretIndex; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r'; i--)
            ;
        AppConstants.caretIndex = i;
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
            AppConstants.caretX = AppConstants.leftMargin;
            if (super.rowX[super.lineIndex] != AppConstants.leftMargin) {
                super.rowX[super.lineIndex] = AppConstants.leftMargin;
                super.wordStart = AppConstants.caretIndex;
                super.lineTop = AppConstants.caretY;
                if (super.inverseMode)
                    highlightRow(graphics);
                else
                    drawLineFromStart(graphics);
            }
            return;
        }
        graphics.setColor(0xffffff);
        // The fill starts one pixel left of leftMargin, so a caret drawn at caretX - 1 on the left
        // edge is erased too.
        graphics.fillRect(AppData.leftMargin - 1, AppData.caretY, getWidth(), font.getHeight());
        graphics.setColor(0);
        for (AppConstants.caretIndex = this.cursorLineStart; (AppConstants.charBufA[AppConstants.caretIndex] != '\t')
                & (AppConstants.charBufA[AppConstants.caretIndex] != '\r'); AppConstants.caretIndex--)
            ;
        AppData.caretIndex++;
        super.pos = super.rowX[super.lineIndex];
        // The clip keeps characters scrolled left of leftMargin from drawing over the labels.
        graphics.setClip(AppData.leftMargin, AppData.caretY, getWidth(), font.getHeight());
        while ((AppConstants.charBufA[AppConstants.caretIndex] != '\f')
                & (AppConstants.charBufA[AppConstants.caretIndex] != '\r')) {
            graphics.drawChar(AppConstants.charBufA[AppConstants.caretIndex], super.pos, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            super.pos += font.charWidth(AppData.charBufA[AppData.caretIndex]);
            AppData.caretIndex++;
        }
        AppConstants.caretY -= font.getHeight() + super.lineGap;
        if (AppConstants.caretY < AppConstants.topMargin) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            // The scroll path repaints from the original caret index, so caretIndex is restored
            // before the call.
            AppConstants.caretIndex = this.cursorLineStart;
            paintHighlightedUp(graphics);
            AppConstants.caretY = AppConstants.topMargin;
            super.lineIndex--;
            AppConstants.caretIndex = lineOffset(super.lineIndex) + super.rowCaretOffset[super.lineIndex];
            this.newCaretX = super.rowX[super.lineIndex];
            for (int k = AppConstants.caretIndex; AppConstants.charBufA[k] != '\r' && AppConstants.charBufA[k] != '\t'; k--)
                this.newCaretX += font.charWidth(AppConstants.charBufA[k]);

            AppConstants.caretX = this.newCaretX;
            return;
        }
        super.lineIndex--;
        this.newCaretX = super.rowX[super.lineIndex];
        AppConstants.caretIndex = lineOffset(super.lineIndex) + super.rowCaretOffset[super.lineIndex];
        for (int l = AppConstants.caretIndex; AppConstants.charBufA[l] != '\r' && AppConstants.charBufA[l] != '\t'; l--)
            this.newCaretX += font.charWidth(AppConstants.charBufA[l]);

        AppConstants.caretX = this.newCaretX;
        // lineY is used here as a buffer index, walking back to the start of the upper row.
        for (super.lineY = AppConstants.caretIndex; (AppConstants.charBufA[super.lineY] != '\t')
                & (AppConstants.charBufA[super.lineY] != '\r'); super.lineY--)
            ;
        super.lineY++;
        super.pos = super.rowX[super.lineIndex];
        graphics.setClip(AppData.leftMargin, AppData.caretY, getWidth(), font.getHeight());
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppData.leftMargin, AppData.caretY, getWidth(), font.getHeight());
        graphics.setColor(0);
        while ((AppConstants.charBufA[super.lineY] != '\f') & (AppConstants.charBufA[super.lineY] != '\r')) {
            graphics.drawChar(AppConstants.charBufA[super.lineY], super.pos, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            super.pos += font.charWidth(AppData.charBufA[super.lineY]);
            super.lineY++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Redraws the first row from index 1 at its origin, then parks the caret at index 0 with x at
     * the row origin.
     */
    private void drawLineFromStart(Graphics graphics) {
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, getWidth(), this.font2.getHeight());
        graphics.setColor(0);
        super.penX = super.rowX[super.lineIndex];
        super.charIdx = 1;
        graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, getWidth(), this.font2.getHeight());
        for (; AppConstants.charBufA[super.charIdx] != '\f' && AppConstants.charBufA[super.charIdx] != '\r'; super.charIdx++) {
            graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
            super.penX += this.font2.charWidth(AppConstants.charBufA[super.charIdx]);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());

        AppConstants.caretX = super.rowX[super.lineIndex];
        AppConstants.caretIndex = 0;
    }

    /**
     * Timer.cancel is final. A cancelled Timer cannot take new tasks, so restarting needs a new
     * Timer.
     */
    public final void stop() {
        if (this.timer != null)
            this.timer.cancel();
        resetStateAndRepaint();
    }

    // Toggles the caret line between visible and erased unless an overlay state is active.
    private void drawCursor(Graphics graphics) {
        // While any of these states is set, the call does nothing and caretShown keeps its
        // value.
        if (super.functionGridOpen)
            return;
        if (super.operatorGridOpen)
            return;
        if (super.overlayOpen)
            return;
        if (super.isEditing)
            return;
        if (super.popupOpen)
            return;
        if (super.promptOpen)
            return;
        if (super.menuPopupOpen)
            return;
        if (this.caretShown) {
            graphics.setColor(super.bgColor);
            // The caret is a vertical line one pixel left of caretX, inset one pixel at the top
            // and two at the bottom. With font height 14 it spans y+1 to y+12.
            graphics.drawLine(AppConstants.caretX - 1, AppConstants.caretY + 1, AppConstants.caretX - 1,
                    AppConstants.caretY + this.font2.getHeight() - 2);
            this.caretShown = !this.caretShown;
        } else {
            graphics.setColor(0);
            graphics.drawLine(AppConstants.caretX - 1, AppConstants.caretY + 1, AppConstants.caretX - 1,
                    AppConstants.caretY + this.font2.getHeight() - 2);
            this.caretShown = !this.caretShown;
        }
    }

    // Counts the line separators up to the row that starts at topRowStart.
    private void scanToRowStart() {
        this.scanning = true;
        // Starts at -1 so that the first separator counts as row 0.
        super.selectionStart = -1;
        int i = 0;
        while (this.scanning) {
            for (; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++)
                ;
            // '\f' reached: the count then covers every separator in the text.
            if ((AppConstants.charBufA[i] != '\t') && (AppConstants.charBufA[i] != '\r')) {
                this.scanning = false;
                continue;
            }
            i++;
            super.selectionStart++;
            // Matches whether topRowStart points at the separator itself or at the character after
            // it.
            if ((super.topRowStart == i) | (super.topRowStart == i - 1))
                this.scanning = false;
        }
    }

    // Counts the line separators up to the row holding the cursor.
    private void scanToCursorLine() {
        this.scanning = true;
        super.selectionStart = -1;
        int i = 0;
        while (this.scanning) {
            for (; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++)
                ;
            if ((AppConstants.charBufA[i] != '\t') && (AppConstants.charBufA[i] != '\r')) {
                this.scanning = false;
                continue;
            }
            i++;
            super.selectionStart++;
            if ((AppConstants.caretIndex == i) | (AppConstants.caretIndex == i - 1))
                this.scanning = false;
        }
    }

    /**
     * Draws rows from topRowStart downward until the next row would start below bottomEdge or the text
     * ends. Characters scrolled left of leftMargin still advance the pen but are not drawn. Only the
     * first row's background is cleared first.
     */
    private void drawVisibleLines(Graphics graphics) {
        boolean skipFirstBreak = false;
        super.selectionStart = super.lineIndex - 1;
        graphics.setColor(super.bgColor);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(), this.font2.getHeight());
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.fontFaces[this.fontStyleIndex], AppConstants.fontStyles[this.fontSizeIndex],
                AppConstants.fontSizes[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.topRowStart;
        // If the page starts on a '\r', the first break does not advance lineY, so the first row
        // still lands on screen row 0.
        if (AppConstants.charBufA[super.pos] == '\r')
            skipFirstBreak = true;
        super.lineY = 0;
nextRow:
        while (true) {
            // Each row starts at its own horizontal origin, and selectionStart is the index into
            // rowX.
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.leftMargin)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    if (skipFirstBreak)
                        skipFirstBreak = false;
                    else
                        super.lineY++;
                    if (AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.bottomEdge)
                        this.scanning = false;
                    super.selectionStart++;
                    continue nextRow;
                }
            } while (true);
            break;
        }
    }

    /**
     * Same drawing as drawVisibleLines, but the starting row index comes from scanning to the
     * caret.
     */
    private void drawFromCursor(Graphics graphics) {
        boolean skipFirstBreak = false;
        scanToCursorLine();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.fontFaces[this.fontStyleIndex], AppConstants.fontStyles[this.fontSizeIndex],
                AppConstants.fontSizes[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.topRowStart;
        if (AppConstants.charBufA[super.pos] == '\r')
            skipFirstBreak = true;
        super.lineY = 0;
nextRow:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.leftMargin)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    if (skipFirstBreak)
                        skipFirstBreak = false;
                    else
                        super.lineY++;
                    if (AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.bottomEdge)
                        this.scanning = false;
                    super.selectionStart++;
                    continue nextRow;
                }
            } while (true);
            break;
        }
    }

    private void initFontMetrics(Graphics graphics) {
        // Must match drawHeader: the bar is font height + 2, and text starts 4 pixels below it.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        super.lineTop = graphics.getFont().getHeight() + 2 + 4;
        AppConstants.topMargin = super.lineTop;
    }

    private void drawHeader(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0x525252);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Header bar height. For example, font height 12 gives a 14-pixel bar and a text top of
        // 18.
        int i = graphics.getFont().getHeight() + 2;
        graphics.fillRect(0, 0, getWidth(), i);
        super.lineTop = i + 4;
        // White is left selected for any header text drawn next.
        graphics.setColor(0xffffff);
        AppConstants.topMargin = super.lineTop;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        // The same three table entries are used in every drawing routine, so font2 is always the
        // same font here.
        this.font2 = Font.getFont(AppConstants.fontFaces[this.fontStyleIndex], AppConstants.fontStyles[this.fontSizeIndex],
                AppConstants.fontSizes[this.fontFaceIndex]);
        graphics.setFont(this.font2);
    }

    private void drawCancelButton(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, getHeight() - this.font2.getHeight(), getWidth(), this.font2.getHeight());
        // An exception while drawing the image is ignored, and the bar is left blank.
        try {
            graphics.drawImage(TextInputMIDlet.cancel, getWidth() - TextInputMIDlet.cancel.getWidth(),
                    getHeight() - TextInputMIDlet.cancel.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
        }
    }

    private void drawRowLabels(Graphics graphics) {
        // Labels rows "a0= ", "a1= " and so on up to lineTotal inclusive. It stops at the first
        // row whose top reaches bottomEdge.
        for (super.pos = 0; super.pos <= super.lineTotal; super.pos++) {
            if (AppConstants.topMargin + super.pos * (this.font2.getHeight() + super.lineGap) >= AppConstants.bottomEdge)
                return;
            graphics.setColor(0);
            graphics.drawString((new StringBuffer()).append("a").append(Integer.toString(super.pos)).append("= ").toString(),
                    0, AppConstants.topMargin + super.pos * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
            graphics.setColor(super.bgColor);
            // Clears the value area right of leftMargin on each labelled row.
            graphics.fillRect(AppConstants.leftMargin, AppConstants.topMargin + super.pos * (this.font2.getHeight() + super.lineGap),
                    getWidth(), this.font2.getHeight());
        }

    }

    private void drawPolynomial(Graphics graphics) {
        // Writes the whole equation on one row without wrapping. For lineTotal 2 it draws
        // "a0x^2+a1x+a2=0", and for lineTotal 0 only "a0=0".
        super.charIdx = super.lineTotal;
        super.penX = 0;
        super.lineTop = AppConstants.topMargin;
        graphics.setColor(0);
        while (super.charIdx > 0) {
            super.pos = super.lineTotal - super.charIdx;
            String s = (new StringBuffer()).append("a").append(Integer.toString(super.pos)).toString();
            graphics.drawString(s, super.penX, super.lineTop, Graphics.TOP | Graphics.LEFT);
            super.penX += this.font2.stringWidth(s);
            // Exponent 1 is written as plain "x+".
            s = super.charIdx != 1 ? (new StringBuffer()).append("x^").append(Integer.toString(super.charIdx)).append('+').toString() : "x+";
            graphics.drawString(s, super.penX, super.lineTop, Graphics.TOP | Graphics.LEFT);
            super.penX += this.font2.stringWidth(s);
            super.charIdx--;
        }
        String s1 = (new StringBuffer()).append("a").append(Integer.toString(super.lineTotal)).toString();
        graphics.drawString(s1, super.penX, super.lineTop, Graphics.TOP | Graphics.LEFT);
        super.penX += this.font2.stringWidth(s1);
        graphics.drawString("=0", super.penX, super.lineTop, Graphics.TOP | Graphics.LEFT);
    }

    private void drawLinesDown(Graphics graphics) {
        scanToRowStart();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.fontFaces[this.fontStyleIndex], AppConstants.fontStyles[this.fontSizeIndex],
                AppConstants.fontSizes[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.topRowStart;
        super.lineY = 0;
nextRow:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.leftMargin)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    // Unlike drawVisibleLines, every break advances one screen row.
                    super.lineY++;
                    if (AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.bottomEdge)
                        this.scanning = false;
                    super.selectionStart++;
                    continue nextRow;
                }
            } while (true);
            break;
        }
    }

    private void drawLinesDownMarked(Graphics graphics) {
        scanToRowStart();
        this.scanning = true;
        this.fontStyleIndex = 0;
        this.fontSizeIndex = 1;
        this.fontFaceIndex = 1;
        this.font2 = Font.getFont(AppConstants.fontFaces[this.fontStyleIndex], AppConstants.fontStyles[this.fontSizeIndex],
                AppConstants.fontSizes[this.fontFaceIndex]);
        graphics.setFont(this.font2);
        graphics.setColor(0);
        super.pos = super.topRowStart;
        super.lineY = 0;
nextRow:
        while (true) {
            super.penX = super.rowX[super.selectionStart];
            do {
                if (!this.scanning)
                    break;
                do {
                    if ((AppConstants.charBufA[super.pos] == '\r') || (AppConstants.charBufA[super.pos] == '\f'))
                        break;
                    if (super.penX >= AppConstants.leftMargin)
                        graphics.drawChar(AppConstants.charBufA[super.pos], super.penX,
                                AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
                    super.penX += this.font2.charWidth(AppConstants.charBufA[super.pos]);
                    super.pos++;
                } while (true);
                if (AppConstants.charBufA[super.pos] == '\f') {
                    this.scanning = false;
                } else {
                    super.pos++;
                    super.lineY++;
                    if (AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap) > AppConstants.bottomEdge)
                        this.scanning = false;
                    else if (AppConstants.topMargin + (super.lineY + 1) * (this.font2.getHeight() + super.lineGap) > AppConstants.bottomEdge) {
                        // Clear the last row that only partly fits on screen.
                        graphics.setColor(super.bgColor);
                        graphics.fillRect(AppConstants.leftMargin, AppConstants.topMargin + super.lineY * (this.font2.getHeight() + super.lineGap),
                                getWidth(), this.font2.getHeight());
                    }
                    super.selectionStart++;
                    continue nextRow;
                }
            } while (true);
            break;
        }
    }

    private void drawAll(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        // Layout position and counters are reset so that computeLayout always starts from the
        // top-left corner.
        super.layoutX = 0;
        super.layoutY = 0;
        super.layoutRow = 0;
        super.layoutColumn = 0;
        super.layoutCount = super.initialLayoutCount;
        layoutPrimaryGrid(graphics);
        drawPrimaryGrid(graphics);
    }


    public boolean running = false;

    public boolean firstPaint = true;

    public boolean redrawAll = false;



    public boolean surfaceMode = false;

    public boolean plotDone = false;

    public boolean inputMode = false;


    public int pointCount;

    public boolean solving = false;






    public int progressPercent;




    public int runPos;




    public int scrollRow;






    private boolean angleShown;

    public int cursorRow;

    public int cursorColumn;


private void paintFullBody(Graphics g)
{
    // Clip, layout offsets and currentTop are reset so drawFrame starts from a known full-screen
    // state.
    g.setClip(0, 0, getWidth(), getHeight());
    gridCellWidth = 0;
    gridCellHeight = 0;
    gridAreaWidth = 0;
    gridAreaHeight = 0;
    currentTop = initialTop;
    computeGridLayout(g);
    drawMenuGridLarge(g);
}

private void paintFullList(Graphics g)
{
    g.setClip(0, 0, getWidth(), getHeight());
    gridCellWidth = 0;
    gridCellHeight = 0;
    gridAreaWidth = 0;
    gridAreaHeight = 0;
    currentTop = initialTop;
    computeGridLayout(g);
    drawMenuGridSmall(g);
}

/**
 * Counts separators ('\t' or '\r') into selectionStart, starting from -1. It stops when the index
 * just past a separator equals topRowStart or topRowStart + 1, or at '\f'. For "ab\rcd\f" with topRowStart
 * 3 it stops at the first '\r' with selectionStart 0. charBufA must contain '\f' or the scan runs
 * off the array.
 */
private void advanceLine()
{
    scanning = true;
    selectionStart = -1;
    int scanPos = 0;
    while (scanning)
    {
        // scan to end of current line
        while (AppConstants.charBufA[scanPos] != '\t'
            && AppConstants.charBufA[scanPos] != '\r'
            && AppConstants.charBufA[scanPos] != '\f') scanPos++;
        // Keeps scanning unless this separator ends at topRowStart or one before it.
        if (AppConstants.charBufA[scanPos] == '\t'
            || AppConstants.charBufA[scanPos] == '\r') { scanPos++; selectionStart++; if (topRowStart != scanPos && topRowStart != scanPos - 1) continue; scanning = false; }
        else scanning = false;
    }
}

private void paintScreen(Graphics g)
{
    // surfaceMode is this screen's name for useAltLabels, which page 3 sets for Graph 3D.
    surfaceMode = useAltLabels;
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (!surfaceMode)
    {
        drawHeader(g);
    }
    if (!isEnd)
    {
        if (inverseMode)
        {
            initFontMetrics(g);
            // Face 0, style 1, size 8 are the MIDP system, bold and small values used for titles.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0x00FFFFFF);
            g.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
            fontStyleIndex = 0;
            fontSizeIndex = 1;
            fontFaceIndex = 1;
            font2 = Font.getFont(AppData.fontFaces[fontStyleIndex], AppData.fontStyles[fontSizeIndex], AppData.fontSizes[fontFaceIndex]);
            g.setFont(font2);
            AppConstants.leftMargin = 10;
            // Copies charBufB into charBufA up to the '\f' terminator. The '\f' is copied by the
            // next line because the loop stops before it. charBufB must contain '\f', and charBufA
            // must be at least as long.
            for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
            AppData.charBufA[pos] = '\f';
            paintExpressionLines(g);
        }
        else if (settingsMode)
        {
            if (integralShown || plotShown)
            {
                // In surfaceMode no header is drawn, and the fields start at the top of the
                // screen.
                if (surfaceMode)
                {
                    AppConstants.topMargin = 0;
                }
                else
                {
                    initFontMetrics(g);
                }
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(0x00FFFFFF); // white title text
                if (plotShown)
                {
                    g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    g.drawString("Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                }
                fontStyleIndex = 0;
                fontSizeIndex = 1;
                fontFaceIndex = 1;
                font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
                g.setFont(font2);
                if (plotShown)
                {
                    // Fields start after the widest label, "maxX= ", so every input box lines up.
                    AppConstants.leftMargin = font2.stringWidth("maxX= ");
                    g.setColor(0x0000);
                    g.drawString("minX=", 3, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("maxX=", 3, AppConstants.topMargin + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                    if (surfaceMode)
                    {
                        g.setColor(0x0000);
                        g.drawString("minY=", 3, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                        g.setColor(0x0000);
                        g.drawString("maxY=", 3, AppConstants.topMargin + (3 * font2.getHeight()) + (3 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (3 * font2.getHeight()) + (3 * lineGap), getWidth(), font2.getHeight());
                        g.setColor(0x0000);
                        g.drawString("f(x,y)=", 3, AppConstants.topMargin + (4 * font2.getHeight()) + (4 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (4 * font2.getHeight()) + (4 * lineGap), getWidth(), font2.getHeight());
                    }
                    else
                    {
                        g.setColor(0x0000);
                        g.drawString("f(x)=", 3, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                        g.setColor(bgColor);
                        g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                    }
                }
                else
                {
                    // Labels are drawn at x 3, so fields start 3 px after "f(x)=".
                    AppConstants.leftMargin = font2.stringWidth("f(x)=") + 3;
                    g.setColor(0x0000);
                    g.drawString("x1  =", 3, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("x2  =", 3, AppConstants.topMargin + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                    g.setColor(0x0000);
                    g.drawString("f(x)=", 3, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                    g.setColor(bgColor);
                    g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                }
                drawInputLines(g);
                if (!surfaceMode)
                {
                    for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                    AppConstants.charBufA[pos] = '\f';
                }
                drawLinesDown(g);
            }
            else if (functionShown)
            {
                initFontMetrics(g);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(0x00FFFFFF); // white title text
                g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
                fontStyleIndex = 0;
                fontSizeIndex = 1;
                fontFaceIndex = 1;
                font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
                g.setFont(font2);
                AppConstants.leftMargin = font2.stringWidth("f(x)=") + 3;
                g.setColor(0x0000);
                // textY keeps the hint row's y. The fields then start one font height lower,
                // without lineGap.
                textY = AppConstants.topMargin;
                g.drawString("f(x)=0", 3, textY, Graphics.TOP | Graphics.LEFT);
                textX = 3 + font2.stringWidth("f(x)=0, ");
                g.drawString("x1<x<x2", textX, textY, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x00FF); // blue
                g.drawString("x=?", textX + font2.stringWidth("x1<x<x2, "), textY, Graphics.TOP | Graphics.LEFT);
                AppConstants.topMargin += font2.getHeight();
                g.setColor(0x0000);
                g.drawString("x1  =", 3, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(), font2.getHeight());
                g.setColor(0x0000);
                g.drawString("x2  =", 3, AppConstants.topMargin + font2.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
                g.setColor(0x0000);
                g.drawString("f(x)=", 3, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), Graphics.TOP | Graphics.LEFT);
                g.setColor(bgColor);
                g.fillRect(AppConstants.leftMargin, AppConstants.topMargin + (2 * font2.getHeight()) + (2 * lineGap), getWidth(), font2.getHeight());
                drawInputLines(g);
                for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
                AppConstants.charBufA[pos] = '\f';
                drawLinesDown(g);
            }
        }
    }
    else
    {
        initFontMetrics(g);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0x00FFFFFF); // white title text
        g.drawString("Equation Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
        g.setFont(font2);
        drawPolynomial(g);
        // Moves below the polynomial line before the coefficient rows are labelled.
        AppConstants.topMargin += font2.getHeight() + lineGap;
        AppConstants.leftMargin = font2.stringWidth("a1= ");
        drawRowLabels(g);
        for (pos = 0; AppConstants.charBufB[pos] != '\f'; pos++) AppConstants.charBufA[pos] = AppConstants.charBufB[pos];
        AppConstants.charBufA[pos] = '\f';
        drawLinesDown(g);
    }
    drawBottomButtons(g);
}

/**
 * Draws rows of charBufA from index topRowStart onward, one screen row per buffer row. The scan below
 * counts separators ('\t' or '\r') up to topRowStart, so topRowStart should sit just after a separator.
 * The count, starting at -1, picks the entry of rowX that gives the first row's x.
 */
private void paintExpressionLines(Graphics g)
{
    scanning = true;
    pos = topRowStart;
    int line = -1;
    int scanPos = 0;
    // count the rows in front of the cursor position
    while (scanning)
    {
        while (AppConstants.charBufA[scanPos] != '\t'
            && AppConstants.charBufA[scanPos] != '\r'
            && AppConstants.charBufA[scanPos] != '\f') scanPos++;
        if (AppConstants.charBufA[scanPos] == '\t'
            || AppConstants.charBufA[scanPos] == '\r') { scanPos++; line++; if (scanPos == topRowStart) scanning = false; }
        else scanning = false;
    }
    scanning = true;
    penX = rowX[line];
    lineY = 0;
    rows:
    while (true)
    {
        g.setColor(0xF0F000);
        g.fillRect(0, AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
        // Inside a row only '\r' and '\f' end it; a '\t' here is drawn like any other character.
        // Reading charBufA[pos - 1] needs pos to be at least 1.
        while (scanning)
        {
            while (AppConstants.charBufA[pos] != '\r'
            && AppConstants.charBufA[pos] != '\f')
            {
                // 'x', '=', spaceChar and the character after an 'x' get no per-character yellow
                // fill. A two-space-wide block is painted left of the pen before a following 'x',
                // or just right of the pen at the row end.
                if ((AppConstants.charBufA[pos] == 'x'
                    || AppConstants.charBufA[pos] == '='
                    || AppConstants.charBufA[pos] == spaceChar
                    || AppConstants.charBufA[pos - 1] == 'x'))
                {
                    if (AppConstants.charBufA[pos + 1] == 'x')
                    {
                        g.setColor(0xF0F000);
                        g.fillRect(penX - font2.charWidth(' '), AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
                    }
                    else if (AppConstants.charBufA[pos + 1] == '\r' || AppConstants.charBufA[pos + 1] == '\f')
                    {
                        g.setColor(0xF0F000);
                        g.fillRect(penX + font2.charWidth('='), AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
                    }
                }
                else
                {
                    g.setColor(0xF0F000);
                    g.fillRect(penX, AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), font2.charWidth(AppConstants.charBufA[pos]), font2.getHeight());
                }
                g.setColor(0x0000);
                g.drawChar(AppConstants.charBufA[pos], penX, AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
                penX += font2.charWidth(AppConstants.charBufA[pos]);
                pos++;
            }
            g.setColor(0xF0F000);
            g.fillRect(0, AppConstants.topMargin + lineY * (font2.getHeight() + lineGap), 2 * font2.charWidth(' '), font2.getHeight());
            if (AppConstants.charBufA[pos] == '\f')
            {
                scanning = false;
                continue;
            }
            pos++;
            lineY++;
            line++;
            // stop once the next row would reach the bottom bar
            if (AppConstants.topMargin + lineY * (font2.getHeight() + lineGap) <= getHeight() - (2 * font2.getHeight()))
            {
                penX = rowX[line];
                // Restarts the outer loop so the next row's left margin is filled before its
                // characters.
                continue rows;
            }
            scanning = false;
        }
        return;
    }
}

private void drawInputLines(Graphics g)
{
    gridCellWidth = 0;
    gridCellHeight = 0;
    gridAreaWidth = 0;
    gridAreaHeight = 0;
    computeGridLayout(g);
    drawMenuGridSmall(g);
}

private void paintCenteredMessage(Graphics g)
{
    // draw highlighted box
    g.setColor(0xF0F000);
    g.fillRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
    g.setColor(0x00FF); // blue border
    g.drawRect(0, getHeight() / 3, getWidth(), getHeight() / 3);
    // draw message inside
    g.setColor(0x0000);
    // Centres the text in the middle third of the screen. For height 300 and font 15, the box
    // starts at 100 and the text top is 100 + (100 - 15) / 2 = 142. Text wider than the screen
    // gets a negative x and is clipped.
    lineTop = getHeight() / 3 + (getHeight() / 3 - font2.getHeight()) / 2;
    penX = (getWidth() - font2.stringWidth(PageCanvas.header)) / 2;
    g.drawString(PageCanvas.header, penX, lineTop, Graphics.TOP | Graphics.LEFT);
}

/**
 * Runs the line at programRowStart and then chooses where the cursor goes next. With jumpPending, the
 * cursor goes back to bodyStart. Otherwise it is put back to its value from before runLine, so any
 * change runLine made to programRowStart is dropped.
 */
private void runCurrentLine(Graphics g)
{
    // runLine and restore cursor
    runPos = programRowStart;
    int nextLine = programRowStart;
    runLine(g, runPos);
    if (jumpPending)
    {
        programRowStart = bodyStart;
        jumpPending = false;
        runPos = programRowStart;
        // A non-empty row at bodyStart sets rerunPending, so the next advanceSolver call runs that
        // row again instead of moving on.
        if (AppConstants.charBufA[programRowStart] != '\r') rerunPending = true;
    }
    else
    {
        programRowStart = nextLine;
    }
    // hasError2 is static and is not cleared here, so every later call also sets runDone,
    // which ends run.
    if (hasError2)
    {
        evalOk = false;
        runDone = true;
        // As advanceSolver does at the end: the result screen shows the error.
        resultPending = true;
    }
}

/**
 * Calls repaint with no pause until runDone or runCancelled is set. stepAndRecord and
 * advanceSolver set those flags. worker is cleared on exit.
 */
public final void run()
{
    // A new run starts with the end flag of the last one cleared.
    runDone = false;
    // Keep repainting until the work is done or stopped. MicroEmulator's event queue can throw
    // NullPointerException on a repaint from this thread while its event thread takes the paint
    // that was waiting; that repaint is merely asked again, so that this worker does not die
    // and leave the run on its "Please wait" screen.
    while (!runDone && !runCancelled)
        try {
            repaint();
        } catch (NullPointerException e) {
        }
    worker = null;
    // paint then leaves its computing branch for the result (resultPending, samplesReady).
    computing = false;
    repaint();
}

private void paintResultHeader(Graphics g)
{
    g.setColor(0x525252);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // The title bar is two pixels taller than the small bold font. Content starts 4 px below it,
    // which gives 19 for a 13 px font.
    int barHeight = g.getFont().getHeight() + 2;
    g.fillRect(0, 0, getWidth(), barHeight);
    lineTop = barHeight + 4;
    AppConstants.topMargin = lineTop;
    g.setColor(0x00FFFFFF); // white title text
    g.setColor(0x00FFFFFF);
    g.drawString("Result", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
}

private void paintBackButton(Graphics g)
{
    g.setColor(0x00FFFFFF);
    g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
    // If the image cannot be drawn, the bottom bar stays plain white.
    try
    {
        g.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight()
                - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        return;
    }
    catch (Exception e)
    {
        return;
    }
}

private void paintResultScreen(Graphics g)
{
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    paintResultHeader(g);
    paintBackButton(g);
}

private void paintPleaseWait(Graphics g)
{
    //Show please wait screen
    g.setGrayScale(255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xD3DCFF);
    g.fillRect(0, 0, getWidth(), AppConstants.topMargin - 2);
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    fontFaceIndex = 1;
    font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
    g.setFont(font2);
    g.setColor(0x00FFFFFF);
    g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
    try
    {
        g.drawImage(TextInputMIDlet.cancel, getWidth() - TextInputMIDlet.cancel.getWidth(), getHeight()
                - TextInputMIDlet.cancel.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    catch (Exception e)
    {
    }
    g.setColor(255);
    g.drawString("   Please wait...", 0, getHeight() / 2 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
    g.setColor(0x525252);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    g.fillRect(0, 0, getWidth(), g.getFont().getHeight() + 2);
    g.setColor(0x00FFFFFF);
    g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    // Leaves font2 at face index 2, unlike the index 1 used by the other screens.
    fontFaceIndex = 2;
    font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
    g.setFont(font2);
}

private void paintProgressBar(Graphics g)
{
    // Integer percent; graphWidth must not be zero. stepIndex never exceeds graphWidth here, so
    // the value stays between 0 and 100. For example, 50 of 200 gives 25, and with width 240 the
    // fill is 25 * 202 / 100 = 50 px.
    progressPercent = (stepIndex * 100) / graphWidth;
    int barY = getHeight() / 2;
    // Draw progressbar
    g.setColor(0x00FFFFFF);
    g.fillRect(16, barY - 3, getWidth(), 25);
    g.setColor(0x00FF); // blue
    // The outline starts at x 18 and leaves a 20 px right margin. The fill sits one pixel inside
    // it.
    g.drawRect(18, barY - 1, getWidth() - 38, 20);
    g.setColor(0xD3DCFF); // light blue
    g.fillRect(19, barY, (progressPercent * (getWidth() - 38)) / 100, 19);
}

/**
 * Evaluates the formula at x = lastResult + stepSize * stepIndex. For example, -2 + 0.5 * 3 gives
 * "-0.5". The text is written into exprBuffer ending in '\r', so exprBuffer must hold length + 1
 * chars.
 */
private void stepAndRecord(Graphics g)
{
    // Step calculation
    resultText = Double.toString(lastResult + stepSize * stepIndex);
    length = resultText.length();
    resultText.getChars(0, length, exprBuffer, 0);
    exprBuffer[length] = '\r';
    buildFormulaText();
    evaluateFormula(g);
    // stepIndex runs from 0 to graphWidth, which is graphWidth + 1 evaluations. Only the first
    // graphWidth results are stored, so xValues needs graphWidth slots.
    if (stepIndex < graphWidth)
    {
        xValues[stepIndex] = formulaValue;
    }
    if (!functionShown)
    {
        paintProgressBar(g);
    }
    stepIndex++;
    // The run ends after the evaluation at stepIndex == graphWidth.
    if (stepIndex > graphWidth)
    {
        runDone = true;
        menuPage1Drawn = false;
        samplesReady = true;
    }
    // runCancelled cancels the run, and it wins even when the last step just finished.
    if (runCancelled)
    {
        menuPage1Drawn = false;
        isPaused = true;
    }
}

/**
 * rerunPending comes first and runs the current row again. Otherwise the cursor moves past the row's
 * end. A '\r' means another row follows, while '\f' means none remain and runDone is set.
 */
private void advanceSolver(Graphics g)
{
    if (!(runDone) && !(runCancelled))
    {
        if (rerunPending)
        {
            rerunPending = false;
            runCurrentLine(g);
            return;
        }
        else
        {
            //find the end of the current line
            for (; AppConstants.charBufA[programRowStart] != '\f' && AppConstants.charBufA[programRowStart] != '\r';
                    programRowStart++)
            ;
            //go to next line
            if (AppConstants.charBufA[programRowStart] == '\r')
            {
                programRowStart++;
                runCurrentLine(g);
                return;
            }
            //if no next - say runDone
            runDone = true;
            menuPage1Drawn = false;
            resultPending = true;
        }
    }
    else
    {
        menuPage1Drawn = false;
        if (runCancelled)
        {
            resultPending = false;
            worker = null;
        }
        else
        {
            resultPending = true;
        }
    }
}

private void runSolverStep(Graphics g)
{
    advanceSolver(g);
    // runCancelled is checked again after the step, so the cancel cleanup runs whichever branch
    // advanceSolver took.
    if (runCancelled)
    {
        menuPage1Drawn = false;
        worker = null;
        resultPending = false;
    }
}

private void paintAngleMode(Graphics g)
{
    fontStyleIndex = 0;
    fontSizeIndex = 1;
    fontFaceIndex = 1;
    font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
    g.setFont(font2);
    // The Deg/Rad label is centred in the bottom bar on a yellow background.
    String text = (useDegrees) ? "Deg" : "Rad";
    g.setColor(0xF0F000);
    g.fillRect(getWidth() / 2 - font2.stringWidth(text) / 2, getHeight() - font2.getHeight(), font2.stringWidth(text),
        font2.getHeight());
    g.setColor(0x0000);
    g.drawString(text, getWidth() / 2 - font2.stringWidth(text) / 2, getHeight() - font2.getHeight(),
        Graphics.TOP | Graphics.LEFT);
}










    public int nameScanPos;



    public double currValue;



    public boolean computing;



    private void drawMenuPage1(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // Number of whole text lines that fit. Example: height 320 and font height 16 give 20
        // lines, so bottomEdge is 18 * 16 = 288 (top of the second-to-last line) and textAreaHeight is
        // 320 - 32 = 288.
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppData.bottomEdge = ((fontSizeCode - 2) * font2.getHeight());
        textAreaHeight = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        drawAll(graphics);
        // Makes the next menuPage1Shown paint take moveSelectionGrid instead of a full redraw.
        menuPage1Drawn = true;
        return;
    }

    private void drawMenuPage3(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppData.bottomEdge = ((fontSizeCode - 2) * font2.getHeight());
        textAreaHeight = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        paintMenuPage3(graphics);
        // Makes the next menuPage3Shown paint take paintAltHighlightedCells instead of a full redraw.
        menuPage3Drawn = true;
        return;
    }

    private void drawMenuPage2(Graphics graphics) {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        fontSizeCode = (short) (getHeight() / font2.getHeight());
        AppData.bottomEdge = ((fontSizeCode - 2) * font2.getHeight());
        textAreaHeight = getHeight() - 2 * font2.getHeight();
        paintSplashScreen(graphics);
        paintSoftKeys(graphics);
        paintMenuPage2(graphics);
        // Makes the next menuPage2Shown paint take paintHighlightedCells instead of a full redraw.
        menuPage2Drawn = true;
        return;
    }

    /**
     * isLocked ends true only when the key was consumed here. keyChar holds the key
     * character being tested.
     */
    private void handleKeyInput(Graphics graphics) {
        isLocked = false;
        if (active) {
            // While an edit is pending, digit keys are swallowed. Any other key stores the value,
            // clears the pending edit and redraws the mapping.
            if (pendingEdit) {
                if (keyChar >= '0' && keyChar <= '9') {
                    isLocked = true;
                    return;
                }
                LineStore.setValue(LineStore.rowActions[lineIndex], currentKey);
                pendingEdit = false;
                showKeyMapping(graphics);
                BirthdayStore.resetKeyStore();
                isLocked = true;
                return;
            }
            // Only 2, 8 and 5 change currentKey (to -1, -2 and -5). Other digits fall through
            // unconsumed.
            if (keyChar >= '0' && keyChar <= '9') {
                if (keyChar == '2') {
                    currentKey = -1;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
                if (keyChar == '8') {
                    currentKey = -2;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
                if (keyChar == '5') {
                    currentKey = -5;
                    paintKeyState(graphics);
                    isLocked = true;
                    return;
                }
            }
        } else {
            if (keyChar == '4') {
                openPopupMenu(graphics);
                isLocked = true;
                return;
            }
            // Keys 8 and 2 scroll only while menuPopupOpen is set. Otherwise they are left unconsumed.
            if (keyChar == '8' && menuPopupOpen) {
                scrollMenuDown(graphics);
                isLocked = true;
                return;
            }
            if (keyChar == '2' && menuPopupOpen) {
                drawScrollIndicators(graphics);
                isLocked = true;
                return;
            }
            if (keyChar == '5') {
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
        if (splashShown) {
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
                BirthdayStore.saveName(AppData.menuName);
                drawMessageBox(graphics, PageCanvas.buildTitle());
            }else{
                drawMessageBox(graphics, PageCanvas.buildKeyString());
            }

            scheduleRefresh();
            loaded = false;
            return;
        }
        if (computing) {
            if (plotShown) {
                stepAndRecord(graphics);
                return;
            }
            runSolverStep(graphics);
            return;
        }
        if (samplesReady) {
            evaluating = false;
            samplesReady = false;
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
            runCancelled = false;
            fullRedraw = false;
            paintScreen(graphics);

            return;
        }
        if (keyPending) {
            processKey(graphics);
            keyPending = false;
            drawCursor(graphics);
            return;
        }
        if (resultPending) {
            // Drops the reference to the worker thread before switching to the result screen.
            worker = null;
            resultPending = false;
            isEditing = true;
            paintResultScreen(graphics);
            renderPage(graphics);
            return;
        }
        if (initialized) {
            paintPlotScreen(graphics);
            drawBottomButtons(graphics);
            // Copies charBufB into charBufA up to and including the '\f' terminator. charBufB must
            // contain '\f' within the length of charBufA, or the copy runs off the end.
            for (pos = 0; AppData.charBufB[pos] != '\f'; pos++) {
                AppData.charBufA[pos] = AppData.charBufB[pos];
            }
            AppConstants.charBufA[pos] = '\f';
            drawFromCursor(graphics);
            initialized = false;
            return;
        }
        if (plotScreenDue) {
            paintPlotScreen(graphics);
            drawBottomButtons(graphics);
            plotScreenDue = false;
            plotShown = true;
            operatorGridOpen = false;
            settingsMode = true;
            menuPage2Shown = false;
            return;
        }
        if (openSystem) {
            paintLinearSystemScreen(graphics);
            drawBottomButtons(graphics);
            openSystem = false;
            systemShown = true;
            return;
        }
        if (openIntegral) {
            paintIntegralScreen(graphics);
            drawBottomButtons(graphics);
            openIntegral = false;
            settingsMode = true;
            integralShown = true;
            operatorGridOpen = false;
            return;
        }
        if (openFunction) {
            paintFunctionSolverScreen(graphics);
            drawBottomButtons(graphics);
            openFunction = false;
            settingsMode = true;
            functionShown = true;
            operatorGridOpen = false;
            return;
        }
        if (openEquation) {
            header = "Equation Solver";
            word = "Polynomial order: ";
            paintTitledScreen(graphics);
            drawBottomButtons(graphics);
            openEquation = false;
            isRendered = true;
            return;
        }
        // The first paint draws the whole page and sets menuPage1Drawn. Later paints only move the
        // highlight, until menuPage1Drawn is cleared.
        if (menuPage1Shown) {
            fullRedraw = true;
            if (menuPage1Drawn) {
                moveSelectionGrid(graphics);
                return;
            }
            if (active2) {
                active2 = false;
                BirthdayStore.getSavedName();
            }
            drawMenuPage1(graphics);
            return;
        }
        if (menuPage2Shown) {
            fullRedraw = true;
            if (menuPage2Drawn) {
                paintHighlightedCells(graphics);
                return;
            }
            drawMenuPage2(graphics);
            return;
        }
        if (menuPage3Shown) {
            fullRedraw = true;
            if (menuPage3Drawn) {
                paintAltHighlightedCells(graphics);
                return;
            }
            drawMenuPage3(graphics);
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
        if (openCalculator) {
            paintHeader(graphics);
            drawBottomButtons(graphics);
            functionGridOpen = false;
            paintCellGrid(graphics);
            paintAngleMode(graphics);
            openCalculator = false;
            calculatorShown = true;
            return;
        }    
        if (operatorGridOpen) {
            // Paints over a one-pixel vertical line at x = caretX - 1, from caretY down font
            // height minus 2 pixels, in the background colour. This happens once per
            // caretShown.
            if (caretShown) {
                graphics.setColor(bgColor);
                graphics.drawLine(AppData.caretX - 1, AppData.caretY, AppData.caretX - 1, AppData.caretY + font2.getHeight() - 2);
                caretShown = false;
            }
            moveSelection(graphics);
        }
        if (functionGridOpen) {
            if (caretShown) {
                graphics.setColor(bgColor);
                graphics.drawLine(AppData.caretX - 1, AppData.caretY, AppData.caretX - 1, AppData.caretY + font2.getHeight() - 2);
                caretShown = false;
            }
            moveSelectionAlt(graphics);
        }
        // Skips the cursor drawing for exactly one repaint.
        if (evaluating) {
            evaluating = false;
            return;
        }
        if (!dragging && !backRequested) {
            if (keyPending) {
                processKey(graphics);
                keyPending = false;
            }
            drawCursor(graphics);
        } else {
            if (keyPending) {
                processKey(graphics);
                keyPending = false;
            }
            if (dragging) {
                drawCursor(graphics);
            }
            if (backRequested) {
                drawCursor(graphics);
            }
        }
        if (evaluateFirstDue) {
            evaluateFirstDue = false;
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
     * Cell i sits in a 5-column grid at column i % 5 and row i / 5. Example: i = 7, gridCellWidth
     * 40, gridCellHeight 20 gives x = gridLeftX + 81 and y = gridTop + 21, inside a 39 x 19
     * fill. focusIndex and selectedCell must be below 20, the length of the flag arrays used here.
     */
    private void drawKeyPad(Graphics graphics) {
        // Small plain system font for the key labels. font2 is rebuilt at the end because later
        // drawing depends on it.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        graphics.fillRect(gridLeftX + selectedCell % 5 * gridCellWidth + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
        graphics.setColor(0xff00);
        // When the names match, charFlags is all true, so every label takes the highlight colour.
        // Otherwise, entries that are false in enabledItemsA stay green.
        scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[focusIndex] : enabledItemsA[focusIndex];
        if (scanning) {
            graphics.setColor(0xffffff);
        }
        String s = useAltLabels ? new String(AppData.operatorLabelsAlt[focusIndex]) : new String(AppData.operatorLabels[focusIndex]);
        // Cuts the label at its last '(' so, for example, "sin(" shows as "sin". A '(' at index 0
        // is kept, so "(" alone is not emptied.
        if (s.lastIndexOf('(') > 0) {
            s = s.substring(0, s.lastIndexOf('('));
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, which centres the text over the cell, 3
        // pixels below the row top.
        graphics.drawString(s, gridLeftX + focusIndex % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xff00);
        scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[selectedCell] : enabledItemsA[selectedCell];
        if (scanning) {
            graphics.setColor(0);
        }
        String s1 = useAltLabels ? new String(AppData.operatorLabelsAlt[selectedCell]) : new String(AppData.operatorLabels[selectedCell]);
        if (s1.lastIndexOf('(') > 0) {
            s1 = s1.substring(0, s1.lastIndexOf('('));
        }
        graphics.drawString(s1, gridLeftX + selectedCell % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
        graphics.setFont(font2);
    }

    /**
     * Same layout as drawKeyPad, but for function labels. Indices here can go up to 29, matching
     * the length of tokenFlags and altKeyFlagsAlt.
     */
    private void drawKeyPadAlt(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(0xffffff);
        graphics.fillRect(gridLeftX + selectedCell % 5 * gridCellWidth + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
        graphics.setColor(0xff00);
        scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[focusIndex] : tokenFlags[focusIndex];
        if (scanning) {
            graphics.setColor(0xffffff);
        }
        String s = new String(AppData.functionLabels[focusIndex]);
        if (s.lastIndexOf('(') > 0) {
            s = s.substring(0, s.lastIndexOf('('));
        }
        graphics.drawString(s, gridLeftX + focusIndex % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0xff00);
        scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[selectedCell] : tokenFlags[selectedCell];
        if (scanning) {
            graphics.setColor(0);
        }
        String s1 = new String(AppData.functionLabels[selectedCell]);
        if (s1.lastIndexOf('(') > 0) {
            s1 = s1.substring(0, s1.lastIndexOf('('));
        }
        graphics.drawString(s1, gridLeftX + selectedCell % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
        graphics.setFont(font2);
    }

    /**
     * Redraws only the two cells that change: the new focus cell filled magenta and the previous
     * cell filled white. Storing focusIndex in selectedCell makes the next call treat it as the
     * previous cell. Does nothing when the focus has not moved.
     */
    private void moveSelection(Graphics graphics) {
        if (focusIndex != selectedCell) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0xff00ff);
            graphics.fillRect(gridLeftX + focusIndex % 5 * gridCellWidth + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(gridLeftX + selectedCell % 5 * gridCellWidth + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
            graphics.setColor(0xff00);
            scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[focusIndex] : enabledItemsA[focusIndex];
            // Focused text turns white when its flag is set and stays green otherwise. The
            // previous cell's text turns black when its flag is set.
            if (scanning) {
                graphics.setColor(0xffffff);
            }
            String s = useAltLabels ? new String(AppData.operatorLabelsAlt[focusIndex]) : new String(AppData.operatorLabels[focusIndex]);
            if (s.lastIndexOf('(') > 0) {
                s = s.substring(0, s.lastIndexOf('('));
            }
            graphics.drawString(s, gridLeftX + focusIndex % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xff00);
            scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[selectedCell] : tokenFlags[selectedCell];
            if (scanning) {
                graphics.setColor(0);
            }
            String s1 = useAltLabels ? new String(AppData.operatorLabelsAlt[selectedCell]) : new String(AppData.operatorLabels[selectedCell]);
            if (s1.lastIndexOf('(') > 0) {
                s1 = s1.substring(0, s1.lastIndexOf('('));
            }
            graphics.drawString(s1, gridLeftX + selectedCell % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            selectedCell = focusIndex;
        }
    }

    private void moveSelectionAlt(Graphics graphics) {
        if (focusIndex != selectedCell) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0xff00ff);
            graphics.fillRect(gridLeftX + focusIndex % 5 * gridCellWidth + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(gridLeftX + selectedCell % 5 * gridCellWidth + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1, gridCellWidth - 1, gridCellHeight - 1);
            graphics.setColor(0xff00);
            scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[focusIndex] : tokenFlags[focusIndex];
            if (scanning) {
                graphics.setColor(0xffffff);
            }
            String s = new String(AppData.functionLabels[focusIndex]);
            if (s.lastIndexOf('(') > 0) {
                s = s.substring(0, s.lastIndexOf('('));
            }
            graphics.drawString(s, gridLeftX + focusIndex % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (focusIndex / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xff00);
            scanning = AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[selectedCell] : tokenFlags[selectedCell];
            if (scanning) {
                graphics.setColor(0);
            }
            String s1 = new String(AppData.functionLabels[selectedCell]);
            if (s1.lastIndexOf('(') > 0) {
                s1 = s1.substring(0, s1.lastIndexOf('('));
            }
            graphics.drawString(s1, gridLeftX + selectedCell % 5 * gridCellWidth + gridCellWidth / 2 + 1, gridTop + (selectedCell / 5) * gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            selectedCell = focusIndex;
        }
    }

    /**
     * Two-column grid: cell i is at column i % 2 and row i / 2. activeFlags has 6 entries, so
     * indices run from 0 to 5, which is three rows.
     */
    private void moveSelectionGrid(Graphics graphics) {
        if (focusIndex != selectedCell) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0xff00ff);
            graphics.fillRect(gridLeft + focusIndex % 2 * cellWidth + 1, gridTop + (focusIndex / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
            graphics.setColor(0xffffff);
            graphics.fillRect(gridLeft + selectedCell % 2 * cellWidth + 1, gridTop + (selectedCell / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
            graphics.setColor(0xff00);
            if (activeFlags[focusIndex]) {
                graphics.setColor(0xffffff);
            }
            String s = new String(AppConstants.menuPage1[focusIndex]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawMainMenuIcon(graphics, focusIndex);
            graphics.drawString(s, gridLeft + focusIndex % 2 * cellWidth + cellWidth / 2 + 1, gridTop + (focusIndex / 2) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xff00);
            if (activeFlags[selectedCell]) {
                graphics.setColor(0);
            }
            String s1 = new String(AppConstants.menuPage1[selectedCell]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawMainMenuIcon(graphics, selectedCell);
            graphics.drawString(s1, gridLeft + selectedCell % 2 * cellWidth + cellWidth / 2 + 1, gridTop + (selectedCell / 2) * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            selectedCell = focusIndex;
        }
    }

    // The buffer is terminated by '\f'
    public static int countTextChars() {
        int count;
        for (count = 0; AppData.charBufA[count] != '\f'; count++) {
        }
        return count;
    }

	public char[] errorBuf;

	// Appends the text in errorBuf (terminated by '\n') to the end of the line containing offset,
	// stopping once the buffer holds 3996 characters.
	public final void appendErrorToLine(Graphics g, int offset)
	{
		int charsBeforeReplace = countTextChars();
		int vh = offset;
		while(AppConstants.charBufA[vh] != '\r' && AppConstants.charBufA[vh] != '\f') {
			++vh;
		}
		char eolChar = AppConstants.charBufA[vh];
		int ix = vh - 1;
		int i = 0;
		lineY = 0;
		while(i <= ix)
		{
			AppConstants.charBufC[lineY] = AppConstants.charBufA[i];
			++lineY;
			++i;
		}
		int j = 0;
		while(errorBuf[j] != '\n')
		{
			if(charsBeforeReplace >= 3996) {
				return;
			}
			++charsBeforeReplace;
			AppConstants.charBufC[lineY] = errorBuf[j];
			++j;
			++lineY;
		}
		AppConstants.charBufC[lineY] = eolChar;
		// caretIndex points at the rewritten line terminator, which puts the cursor just after the
		// appended text.
		AppConstants.caretIndex = lineY;
		++lineY;
		int rh = offset;
		while(AppConstants.charBufA[rh] != '\r' && AppConstants.charBufA[rh] != '\f') {
			++rh;
		}
		// rh ends where vh did because charBufA has not changed since. A '\r' means more lines
		// follow, so copying resumes two past the last copied char, just beyond that '\r'. '\f'
		// means the line was the last one: ix then lands on the '\f', the copy loop below does
		// nothing, and the cursor state is reset.
		if(AppConstants.charBufA[rh] == '\r') {
			ix += 2;
		} else {
			++ix;
			AppConstants.caretIndex = 0;
			AppConstants.caretX = AppConstants.leftMargin;
		}
		for(; AppConstants.charBufA[ix] != '\f'; ++ix)
		{
			AppConstants.charBufC[lineY] = AppConstants.charBufA[ix];
			++lineY;
		}
		AppConstants.charBufC[lineY] = '\f';
		// The result is built in charBufC first, so that the source is never overwritten while it
		// is still being read. It is then copied back up to and including its '\f'.
		int ix2 = 0;
		while(AppConstants.charBufC[ix2] != '\f')
		{
			AppConstants.charBufA[ix2] = AppConstants.charBufC[ix2];
			++ix2;
		}
		AppConstants.charBufA[ix2] = '\f';
		drawCounter(g);
	}

	/**
	 * Draws "used/3998" in blue on a yellow box five 'W' widths wide at the top right. Font face
	 * index 2 is left selected on return for the caller.
	 */
	public final void drawCounter(Graphics g)
	{
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 0;
		font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(15790080);
		g.fillRect(getWidth() - 5 * font2.charWidth('W') - 1, 3, 5 * font2.charWidth('W'),font2.getHeight() - 1);
		g.setColor(255);
		g.drawString(Integer.toString(countTextChars()) + "/" + Integer.toString(3998),getWidth() - 5 * font2.charWidth('W'), 4, Graphics.TOP | Graphics.LEFT);
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 2;
		font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
		g.setFont(font2);
	}

	private void paintHighlightedCells(Graphics g)
	{
		// Drawing is clipped to the grid area and then restored to the whole canvas so later
		// paints are not cut off.
		g.setClip(0, gridTop, getWidth(), areaHeight);
		// Only the newly focused cell and the previously focused one are repainted. Setting
		// selectedCell = focusIndex at the end makes later calls do nothing until focus moves. Both
		// indices must be below 6, the length of defaultFlags.
		if(focusIndex != selectedCell)
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(16711935);
			// Cells are laid out in two columns, with cell i at column i % 2 and row i / 2. For
			// example, cell 3 is at x = gridLeftX + gridCellWidth + 1 and y = gridTop +
			// gridCellHeight + 1, and the +1/-1 keeps the grid lines visible.
			g.fillRect(gridLeft + (focusIndex % 2) * cellWidth + 1,gridTop + (focusIndex / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
			g.setColor(255, 255, 255);
			g.fillRect(gridLeft + (selectedCell % 2) * cellWidth + 1,gridTop + (selectedCell / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
			g.setColor(65280);
			if(defaultFlags[focusIndex]) {
				g.setColor(255, 255, 255);
			}
			String s1 = new String(AppConstants.menuPage2[focusIndex]);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawStatsMenuIcon(g, focusIndex);
			g.drawString(s1, gridLeft + (focusIndex % 2) * cellWidth + cellWidth / 2 + 1,gridTop + (focusIndex / 2) * cellHeight + 1 + 2,Graphics.TOP | Graphics.HCENTER);
			g.setColor(65280);
			if(defaultFlags[selectedCell]) {
				g.setColor(0, 0, 0);
			}
			String s2 = new String(AppConstants.menuPage2[selectedCell]);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawStatsMenuIcon(g, selectedCell);
			g.drawString(s2, gridLeft + (selectedCell % 2) * cellWidth +cellWidth / 2 + 1, gridTop + (selectedCell / 2) * cellHeight + 1 + 2 , Graphics.TOP | Graphics.HCENTER);
			selectedCell = focusIndex;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void paintAltHighlightedCells(Graphics g)
	{
		g.setClip(0, gridTop, getWidth(), areaHeight);
		// Same incremental repaint as paintHighlightedCells, but using the menuPage3 labels and
		// the altLightCells colours.
		if(focusIndex != selectedCell)
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(16711935);
			g.fillRect(gridLeft + (focusIndex % 2) * cellWidth + 1,gridTop + (focusIndex / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
			g.setColor(255, 255, 255);
			g.fillRect(gridLeft + (selectedCell % 2) * cellWidth + 1,gridTop + (selectedCell / 2) * cellHeight + 1, cellWidth - 1, cellHeight - 1);
			g.setColor(65280);
			if(altLightCells[focusIndex]) {
				g.setColor(255, 255, 255);
			}
			String s1 = new String(AppConstants.menuPage3[focusIndex]);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawToolsMenuIcon(g, focusIndex);
			g.drawString(s1, gridLeft + (focusIndex % 2) * cellWidth + cellWidth / 2 + 1,gridTop + (focusIndex / 2) * cellHeight + 1 + 2,Graphics.TOP | Graphics.HCENTER);
			g.setColor(65280);
			if(altLightCells[selectedCell]) {
				g.setColor(0, 0, 0);
			}
			String s2 = new String(AppConstants.menuPage3[selectedCell]);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			drawToolsMenuIcon(g, selectedCell);
			g.drawString(s2, gridLeft + (selectedCell % 2) * cellWidth +cellWidth / 2 + 1, gridTop + (selectedCell / 2) * cellHeight + 1 + 2 , Graphics.TOP | Graphics.HCENTER);
			selectedCell = focusIndex;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}
	private void paintPlotScreen(Graphics g)
	{
		if(caretShown) {
			drawCursor(g);
		}
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		int textTop;
		// With useAltLabels no title bar is drawn and the rows start at y = 0.
		if(useAltLabels)
		{
			textTop = 0;
		}
		else
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			// Title bar height is the font height plus 2. Content starts 4 pixels below it.
			textTop = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), textTop);
			g.setColor(255, 255, 255);
			g.drawString("Plot", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			textTop += 4;
		}

		AppConstants.topMargin = textTop;
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 1;
		font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(0);
		textY = AppConstants.topMargin;
		textX = 3;
		// Input fields start after the width of "maxX= ", the widest label, so every field lines
		// up to the right of all labels.
		AppConstants.leftMargin = font2.stringWidth("maxX= ");
		g.setColor(0);
		g.drawString("minX=", 3, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(), font2.getHeight());
		g.setColor(0);
		g.drawString("maxX=",3,AppConstants.topMargin + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + font2.getHeight() + lineGap,getWidth(),font2.getHeight());
		pos = 2;
		if(useAltLabels)
		{
			g.setColor(0);
			g.drawString("minY=",3,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("maxY=",3,AppConstants.topMargin + 3 * font2.getHeight() + 3 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + 3 * font2.getHeight() + 3 * lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("f(x,y)=",3,AppConstants.topMargin + 4 * font2.getHeight() + 4 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + 4 * font2.getHeight() + 4 * lineGap,getWidth(),font2.getHeight());
			pos = 4;
		}
		else
		{
			g.setColor(0);
			g.drawString("f(x)=",3,AppConstants.topMargin + pos * font2.getHeight() + pos * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + pos * font2.getHeight() + pos * lineGap,getWidth(),font2.getHeight());
		}

		// pos is the index of the last input row, 2 or 4, so the grid starts one font height below
		// that row. pos is reused as a loop counter afterwards.
		gridTop = AppConstants.topMargin + pos * font2.getHeight() + pos * lineGap + font2.getHeight();
		areaHeight = getHeight() - font2.getHeight();
		textY = areaHeight - font2.getHeight();
		// The edit buffer is built only on the first paint, so later repaints keep the entered
		// text. Index 0 holds '\t', each '\r' ends one input line and '\f' ends the buffer. That
		// gives 3 lines (minX, maxX, f(x)), or 5 when useAltLabels adds minY and maxY.
		if(!initialized)
		{
			lineY = 0;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\r';
			AppConstants.charBufA[2] = '\r';
			lineY = 2;
			if(useAltLabels)
			{
				AppConstants.charBufA[3] = '\r';
				AppConstants.charBufA[4] = '\r';
				lineY = 4;
			}
			// Pre-increment puts '\f' at index 3 or 5. lineY then equals the line count, which the
			// loop below uses to reset rowX and rowCaretOffset for each line.
			AppConstants.charBufA[++lineY] = '\f';
			AppConstants.caretX = AppConstants.leftMargin;
			AppConstants.caretY = AppConstants.topMargin;
			AppConstants.caretIndex = 0;
			for(pos = 0; pos < lineY; pos++)
			{
				rowX[pos] = AppConstants.leftMargin;
				rowCaretOffset[pos] = 0;
			}

			lineIndex = 0;
		}
		gridCellWidth = 0;
		gridCellHeight = 0;
		gridAreaWidth = 0;
		gridAreaHeight = 0;
		// selectedCell and focusIndex are equal here, so the highlight routines redraw nothing until
		// focus moves.
		selectedCell = 1;
		focusIndex = 1;
		computeGridLayout(g);
		drawMenuGridSmall(g);
	}

	private void paintFunctionSolverScreen(Graphics g)
	{
		if(caretShown) {
			drawCursor(g);
		}
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			int barHeight = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), barHeight);
			g.setColor(255, 255, 255);
			g.drawString("Function Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.topMargin = barHeight + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			textY = AppConstants.topMargin;
			g.drawString("f(x)=0", 3, textY, Graphics.TOP | Graphics.LEFT);
			// The hint "f(x)=0, x1<x<x2, x=?" is drawn as one row. textX advances past each
			// part, and then everything below is shifted down one font height.
			textX = 3 + font2.stringWidth("f(x)=0, ");
			AppConstants.topMargin += font2.getHeight();
			g.drawString("x1<x<x2",textX,textY,Graphics.TOP | Graphics.LEFT);
			g.setColor(255);
			g.drawString("x=?",textX + font2.stringWidth("x1<x<x2, "),textY,Graphics.TOP | Graphics.LEFT);
			textX = 3;
			textY += font2.getHeight();
			// The labels "x1  =" and "x2  =" are padded to match "f(x)=", so all three fields
			// share this x.
			AppConstants.leftMargin = 3 + font2.stringWidth("f(x)=");
			g.setColor(0);
			g.drawString("x1  =",3,AppConstants.topMargin,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("x2  =",3,AppConstants.topMargin + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + font2.getHeight() + lineGap,getWidth(),font2.getHeight());
			g.setColor(0);
			g.drawString("f(x)=",3,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap, getWidth(), font2.getHeight());
			gridTop = AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap + font2.getHeight();
			areaHeight = getHeight() - font2.getHeight();
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\r';
			AppConstants.charBufA[2] = '\r';
			AppConstants.charBufA[3] = '\f';
			AppConstants.caretX = AppConstants.leftMargin;
			AppConstants.caretY = AppConstants.topMargin;
			AppConstants.caretIndex = 0;
			// The rows are reset for the three lines fixed in the buffer above. Unlike the plot
			// screen, this happens on every paint, so entered text is cleared.
			for(pos = 0; pos < 3; pos++)
			{
				rowX[pos] = AppConstants.leftMargin;
				rowCaretOffset[pos] = 0;
			}

			lineIndex = 0;
			gridCellWidth = 0;
			gridCellHeight = 0;
			gridAreaWidth = 0;
			gridAreaHeight = 0;
			selectedCell = 1;
			focusIndex = 1;
			computeGridLayout(g);
			drawMenuGridSmall(g);
		}
	}

	private void paintIntegralScreen(Graphics g)
	{
		if(caretShown) {
			drawCursor(g);
		}
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(5395026);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int barHeight = g.getFont().getHeight() + 2;
		g.fillRect(0, 0, getWidth(), barHeight);
		g.setColor(255, 255, 255);
		g.drawString("Integral Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		AppConstants.topMargin = barHeight + 4;
		fontStyleIndex = 0;
		fontSizeIndex = 1;
		fontFaceIndex = 1;
		font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
		g.setFont(font2);
		g.setColor(0);
		// Centres the text vertically against the integral image. For example, image height 30 and
		// font height 14 give topMargin + 15 - 7.
		textY = AppConstants.topMargin + TextInputMIDlet.integral.getHeight() / 2 - font2.getHeight() / 2;
		AppConstants.leftMargin = 3 + font2.stringWidth("f(x)=");
		g.setColor(0);
		g.drawString("x1  =", 3, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.leftMargin, AppConstants.topMargin, getWidth(),font2.getHeight());
		g.setColor(0);
		g.drawString("x2  =",3,AppConstants.topMargin + font2.getHeight() + lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + font2.getHeight() + lineGap, getWidth(), font2.getHeight());
		g.setColor(0);
		g.drawString("f(x)=",3,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap,Graphics.TOP | Graphics.LEFT);
		g.setColor(bgColor);
		g.fillRect(AppConstants.leftMargin,AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap,getWidth(),font2.getHeight());
		gridTop = AppConstants.topMargin + 2 * font2.getHeight() + 2 * lineGap + font2.getHeight();
		areaHeight = getHeight() - font2.getHeight();
		AppConstants.charBufA[0] = '\t';
		AppConstants.charBufA[1] = '\r';
		AppConstants.charBufA[2] = '\r';
		AppConstants.charBufA[3] = '\f';
		AppConstants.caretX = AppConstants.leftMargin;
		AppConstants.caretY = AppConstants.topMargin;
		AppConstants.caretIndex = 0;
		for(pos = 0; pos < 3; pos++)
		{
			rowX[pos] = AppConstants.leftMargin;
			rowCaretOffset[pos] = 0;
		}

		lineIndex = 0;
		gridCellWidth = 0;
		gridCellHeight = 0;
		gridAreaWidth = 0;
		gridAreaHeight = 0;
		// This screen starts focus on cell 0, not 1.
		selectedCell = 0;
		focusIndex = 0;
		computeGridLayout(g);
		drawMenuGridSmall(g);
	}

	private void paintCellGrid(Graphics g)
	{
		g.setClip(0, 0, getWidth(), getHeight());
		gridCellWidth = 0;
		gridCellHeight = 0;
		gridAreaWidth = 0;
		gridAreaHeight = 0;
		selectedCell = 1;
		focusIndex = 1;
		computeGridLayout(g);
		drawMenuGridLarge(g);
	}

	private void paintSplashScreen(Graphics g)
	{
		g.setGrayScale(255);
		// The old topMargin is used for the fill before it is reset to the title bar height.
		// font2 must already be set, or the areaHeight line fails.
		g.fillRect(0, AppConstants.topMargin, getWidth(), textAreaHeight);
		g.setColor(5395026);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int barHeight = g.getFont().getHeight() + 2;
		g.fillRect(0, 0, getWidth(), barHeight);
		g.setColor(255, 255, 255);
		g.drawString("MobileMaths v1.5", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		AppConstants.topMargin = barHeight;
		gridTop = AppConstants.topMargin;
		areaHeight = getHeight() - font2.getHeight();
	}

	/**
	 * The soft-key strip is one font2 height tall, and font2 must be non-null. Anchor 20 is
	 * TOP|LEFT. Any exception, such as a missing image, ends drawing silently, and the Exit key is
	 * skipped if Menu fails.
	 */
	private void paintSoftKeys(Graphics g)
	{
		g.setColor(255, 255, 255);
		g.fillRect(0, getHeight() - font2.getHeight(), getWidth(), font2.getHeight());
		try
		{
			g.drawImage(TextInputMIDlet.Menu, 0, getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(TextInputMIDlet.Exit, getWidth() - TextInputMIDlet.Exit.getWidth(), getHeight() - TextInputMIDlet.Exit.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		catch(Exception _ex) {
			return;
		}
	}

	private void paintLinearSystemScreen(Graphics g)
	{
		AppConstants.leftMargin = 0;
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			int barHeight = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), barHeight);
			g.setColor(255, 255, 255);
			g.drawString("Linear System Solver", getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.topMargin = barHeight + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			g.drawString("Numb. of Variables:", AppConstants.leftMargin, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			AppConstants.caretY = AppConstants.topMargin;
			// Here the field starts right after the label, and leftMargin is moved there as well. The
			// buffer holds a single line: '\t', then '\f'.
			AppConstants.caretX = AppConstants.leftMargin + font2.stringWidth("Numb. of Variables:");
			AppConstants.leftMargin = AppConstants.caretX;
			g.fillRect(AppConstants.caretX, AppConstants.caretY, getWidth(), font2.getHeight());
			isTextCanvas = true;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\f';
			AppConstants.caretIndex = 0;
		}
	}

	private void paintTitledScreen(Graphics g)
	{
		AppConstants.leftMargin = 0;
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		{
			g.setColor(5395026);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			int barHeight = g.getFont().getHeight() + 2;
			g.fillRect(0, 0, getWidth(), barHeight);
			g.setColor(255, 255, 255);
			g.drawString(header, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
			AppConstants.topMargin = barHeight + 4;
			fontStyleIndex = 0;
			fontSizeIndex = 1;
			fontFaceIndex = 1;
			font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex],AppConstants.fontStyles[fontSizeIndex],AppConstants.fontSizes[fontFaceIndex]);
			g.setFont(font2);
			g.setColor(0);
			// Unlike paintLinearSystemScreen, leftMargin stays 0 while the field starts after the
			// width of word.
			g.drawString(word, AppConstants.leftMargin, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
			g.setColor(bgColor);
			AppConstants.caretY = AppConstants.topMargin;
			AppConstants.caretX = AppConstants.leftMargin + font2.stringWidth(word);
			g.fillRect(AppConstants.caretX, AppConstants.caretY, getWidth(), font2.getHeight());
			isRendered = true;
			AppConstants.charBufA[0] = '\t';
			AppConstants.charBufA[1] = '\f';
			AppConstants.caretIndex = 0;
		}
	}



 
    


  


  public int statementStart;

  public int drawTicks;
  
  public int baseline;
  public int tickCount;
  public static String assignSource;  
  
  
  public int holdCount;
  

  

  private void paintHeader(Graphics graphics)
  {
    graphics.setGrayScale(255);
    graphics.fillRect(0,0,getWidth(), getHeight());

    lineIndex=0;
    AppConstants.leftMargin=1;
    AppConstants.caretX=AppConstants.leftMargin;
    AppConstants.indentX=AppConstants.leftMargin;
    rowX[lineIndex]=AppConstants.leftMargin;
    AppConstants.caretIndex=0;
    // Buffer rule used throughout: '\t' at index 0 marks the start, '\f' the end, and '\r'
    // separates lines. Backward scans stop at '\t', forward scans at '\f'; "\t\f" is an empty
    // buffer.
    AppConstants.charBufA[0]='\t';
    AppConstants.charBufA[1]='\f';
    graphics.setColor(0x525252);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // The header bar is the small bold font height plus 2; a 12-pixel font gives 14, putting
    // topMargin at 18 and baseline at 15.
    int headerHeight=2+graphics.getFont().getHeight();
    graphics.fillRect(0,0,getWidth(),headerHeight);

    graphics.setColor(0x00FFFFFF);
    graphics.drawString( "PRO CALCULATOR",getWidth()/2,1,Graphics.TOP | Graphics.HCENTER);

    

    AppConstants.topMargin=headerHeight+4;
      AppConstants.caretY=AppConstants.topMargin;
    baseline=AppConstants.caretY-3;
    fontStyleIndex= 0;
    fontSizeIndex=1;
    fontFaceIndex= 1;
    font2=Font.getFont(AppConstants.fontFaces[fontStyleIndex] ,AppConstants.fontStyles[fontSizeIndex] , AppConstants.fontSizes[fontFaceIndex] );
    graphics.setFont(font2);

    resultRowY=AppConstants.topMargin+2+graphics.getFont().getHeight();
    gridTop= resultRowY+2+graphics.getFont().getHeight();
    graphics.setColor(bgColor);
    graphics.fillRect(0,baseline,getWidth(),gridTop-baseline);
    // The bottom font2 row is kept out of the text area; paintBackground clears only above it.
    areaHeight=getHeight()-font2.getHeight();
    
  }


  private void paintBackground(Graphics graphics)
  {
    graphics.setGrayScale(255);
    graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund
    
  }
  private void paintAssignments(Graphics graphics)
  {
    scanToRowStart();
    
    pos=selectionStart;
    
     // Row n sits at topMargin + n*(font height + lineGap); height 12 and lineGap 2 give +0,
     // +14, +28. Rows stop at bottomEdge or once pos passes lineTotal.
     for (lineY=0; (lineTop=AppConstants.topMargin+lineY*(font2.getHeight()+lineGap))<AppConstants.bottomEdge && super.pos<=super.lineTotal; lineY++ )
    {
          
     graphics.setColor(0x0);

     graphics.drawString(new StringBuffer().append('a').append(Integer.toString( pos )).append('=').append(' ').toString() ,  0,  AppConstants.topMargin+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
     graphics.setColor( bgColor);
     // Blanks the row right of leftMargin so only the "a<n>= " label remains.
     graphics.fillRect(AppConstants.leftMargin,AppConstants.topMargin+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
     pos++;
     
    }
   }

  
  private void paintText(Graphics graphics)
  {
   if(markedmode)
    {
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund
      // Back to the start of the line holding mpagerows; reaching '\t' means it is already the
      // first line, so nothing moves.
      for(pos= topRowStart; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
        return;
      // Steps over the '\r' and walks to the start of the previous line; pos++ lands on its first
      // character.
      pos--;
      while(!(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t')) pos--;
      pos++;
      topRowStart=pos;
     
      paintExpressionLines(graphics);
      return;
    }

    
   if ( isEnd )
    {
     
      graphics.setColor(  0xFFFFFF );

      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund

      for(pos= AppConstants.caretIndex; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
        return;
      pos--;
      // If the line above is empty, pos already sits on its '\r', which is where an empty line
      // starts; the else branch would step past it and land back on the current line.
      if(AppConstants.charBufA[pos]=='\r');
      else
      {
        while(!(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t')) pos--;
        pos++;
      }
      topRowStart=pos;
      paintAssignments(graphics);
      drawFromCursor(graphics);
      return;

    }
    lineTop=AppConstants.topMargin;
    penX=AppConstants.indentX;
    charIdx=lineStart2;
    
    while (AppConstants.charBufA[charIdx]!='\f' && lineTop<=AppConstants.bottomEdge)
    {
     
      for ( ; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
      {
        setTokenColor(graphics);
     
        graphics.drawChar(AppConstants.charBufA[charIdx], penX,lineTop, Graphics.TOP | Graphics.LEFT);
        penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
      }
      if(AppConstants.charBufA[charIdx]== '\f')
      return;
      
     
      penX=AppConstants.indentX;
      charIdx+=1;
      lineTop+=font2.getHeight();
      
      
    }
    
  }

  // clears the text buffer before handing over to the input screen
  private void resetBuffer()
  {
    AppConstants.charBufA[0]='\t';
    AppConstants.charBufA[1]='\f';
    AppConstants.caretIndex=0;
    new License(this, midlet);
  }

  // picks the drawing colour for the character at charIdx from the characters around it
  private void setTokenColor( Graphics graphics){
        // Looks back from charIdx, inclusive, to the nearest quote, ':', separatorChar, '\r' or
        // the '\t' start. A quote found first colours the character green.
        for(pos=charIdx ; !((AppConstants.charBufA[pos]==quoteChar) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\t'||AppConstants.charBufA[pos]== separatorChar||  AppConstants.charBufA[pos]==':');pos--);
        if(AppConstants.charBufA[pos]==quoteChar)
        {
          
          graphics.setColor(0x00ff00);
          return;
        }
        // A ':' followed by optional spaceChar and then '=' colours blue; a ':' without '=' falls
        // through to the delimiter checks.
        if(AppConstants.charBufA[pos]==':')
        {
          while(AppConstants.charBufA[++pos]==spaceChar);
          if(AppConstants.charBufA[pos]=='=')
          {
            graphics.setColor(0x0000ff);
             return;
          }
        }
        // delimiter holds two single quotes, so charAt(0) is '\''. One earlier on the line, or
        // later up to '\r' or '\f', makes the character red; both branches set the same red.
        for(pos=charIdx ; !(AppConstants.charBufA[pos]==delimiter.charAt(0) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\t'); pos--);
        if(AppConstants.charBufA[pos]==delimiter.charAt(0))
        {

          graphics.setColor(0xff,0,0);
          return;
        }
          for(pos=charIdx ; !(AppConstants.charBufA[pos]==delimiter.charAt(0) || AppConstants.charBufA[pos]=='\r' ||AppConstants.charBufA[pos]=='\f'); pos++);
        if(AppConstants.charBufA[pos]==delimiter.charAt(0))
        {
          graphics.setColor(0xff0000);
          return;
        }
        // No marker found: black.
        graphics.setColor(0);
        return;

  }

  private void paintHighlightedUp(Graphics graphics)
  {
  
    if ( isEnd )
    {
    
      graphics.setColor(  0xFFFFFF );

      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund

      // Moves mpagerows to the start of the previous line; on the first line it returns without
      // repainting rows.
      for(pos= AppConstants.caretIndex; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
      if(AppConstants.charBufA[pos]=='\t')
      return;
      for(pos--; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\t'); pos--);
        pos++;
      topRowStart=pos;
      
      paintRowNumbers(graphics);
      drawVisibleLines(graphics);
      return;

    }
  
  }

  
  private void paintWrapped(Graphics graphics)
  {
   if(markedmode)
    {
      // Forward to the end of the current line; '\f' means it is the last line and the view stays.
      // Otherwise mpagerows moves past the '\r' to the next line's start.
      for(pos= topRowStart; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund

      topRowStart=++pos;
      paintExpressionLines(graphics);
      return;
    }


    if ( isEnd )
    {

      for(pos= topRowStart; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
      graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund

      topRowStart=++pos;
      paintAssignments(graphics);
      drawLinesDown(graphics);
      return;

    }

   
    wordStart=lineStart2;
    lineTop= AppConstants.caretY-font2.getHeight();
    penX=AppConstants.indentX;
    for (charIdx=wordStart; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
    {
      setTokenColor(graphics);
   
      // The current line is drawn at bottomEdge; lineTop only places the lines above it.
      graphics.drawChar(AppConstants.charBufA[charIdx], penX, AppConstants.bottomEdge, Graphics.TOP | Graphics.LEFT);
      penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
    }
      lineTop-=font2.getHeight();
    // lineStart2-1 is the '\r' before the current line, so lineStart2-2 is the last character of
    // the line above.
    wordStart-=2;
    
    // walk backwards, drawing the lines above the current one; after the first line (its '\t'
    // leaves wordStart at -1) there is none left to draw
    while (lineTop>= AppConstants.topMargin && wordStart >= 0)
    {
      penX=AppConstants.indentX;
      // Back to the '\t' or '\r' before that line; wordStart skips that '\r' for the next round
      // and wordEnd++ is the line's first character. An empty line stops the scan at once and
      // draws nothing.
      for (wordEnd=wordStart ;AppConstants.charBufA[wordEnd]!='\t' && AppConstants.charBufA[wordEnd]!='\r'; )    wordEnd--;
      wordStart=wordEnd-1;

      wordEnd++;
      for (charIdx=wordEnd ; AppConstants.charBufA[charIdx]!='\f' && AppConstants.charBufA[charIdx]!='\r' ; charIdx++)
      {
          setTokenColor(graphics);
       
        graphics.drawChar(AppConstants.charBufA[charIdx], penX, lineTop, Graphics.TOP | Graphics.LEFT);
        penX+=font2.charWidth(AppConstants.charBufA[charIdx]);
        
      }
      lineTop-=font2.getHeight();
      wordEnd=wordStart;
    }
  }




  private void paintLinesDown(Graphics graphics)
  {
     if ( isEnd )
    {

     for(pos= topRowStart; !(AppConstants.charBufA[pos]=='\r' || AppConstants.charBufA[pos]=='\f'); pos++);
      if(AppConstants.charBufA[pos]=='\f')
        return;
     graphics.setColor(  0xFFFFFF );
      graphics.fillRect(0,AppConstants.topMargin, getWidth(), getHeight()-font2.getHeight()-AppConstants.topMargin);//bg backgriund
   
      pos++;
      topRowStart=pos;
      paintNumberedRows(graphics);
      drawLinesDown(graphics);
      return;
      
    }

  }


  
  private void paintRowNumbers(Graphics graphics)
  {


     if(functionShown) return ;
        // Labels are one-based: starting at lineIndex-1 makes the first label lineIndex. The bound
        // lineTotal+1 allows one row more than paintAssignments.
        pos=lineIndex-1;
     
      for (lineY=0; (lineTop=AppConstants.topMargin+lineY*(font2.getHeight()+lineGap))<AppConstants.bottomEdge && super.pos<=super.lineTotal+1; lineY++ )
      {

        graphics.setColor(0x0);

        graphics.drawString(new StringBuffer().append(Integer.toString(pos+1)).append('.').toString() ,  0,  AppConstants.topMargin+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(  0xFFFFFF);

        graphics.fillRect(AppConstants.leftMargin,AppConstants.topMargin+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
        pos++;
    
      }
  
  }



  private void paintNumberedRows(Graphics graphics)
  {
   
   scanToRowStart();
   if(functionShown) return ;
    pos=selectionStart;
      for (lineY=0; (lineTop=AppConstants.topMargin+lineY*(font2.getHeight()+lineGap))<AppConstants.bottomEdge && super.pos<=super.lineTotal+1; lineY++ )
      {

        graphics.setColor(0x0);

        graphics.drawString(new StringBuffer().append(Integer.toString(pos+1)).append('.').toString() ,  0,  AppConstants.topMargin+lineY*(font2.getHeight()+lineGap), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(  0xFFFFFF);

        graphics.fillRect(AppConstants.leftMargin,AppConstants.topMargin+lineY*(font2.getHeight()+lineGap),getWidth(), font2.getHeight());
        pos++;
    
      }
  
  }

  public final void tick()
  {
  
    // Counts calls since keyPressed reset holdCount to 0. The tenth call redraws and steps back to
    // 9, so every later call redraws too; keyReleased sets 20, which keeps the count past 10.
    if (++holdCount==10)
    {
      keyPending=true;
      holdCount--;
      repaint();
    }
  }
  public final void update(){
     repaint();
  }


  private void paintKeyState(Graphics graphics)
  {


    // currentKey holds the last key code from keyPressed or keyReleased.
    switch (currentKey)
    {
      case -5:
        if(openSystem)
        {
          drawInputState(graphics);
          return;
        }
        if((menuPage1Shown || menuPage2Shown || menuPage3Shown )&& menuPopupOpen)
        {
          activateSelection(graphics);
        }
        return;

      case -1:

        if (showCaret)
        {
          drawTextLine(graphics, font2);
      
        }
        return;
      case -2:

        if (showCaret)
          redrawLine(graphics, font2);
        return;

    }
  }





  public final synchronized void keyPressed( int keyCode)
  {
     // The first key press only clears splashShown and repaints; the key itself is dropped.
     if(splashShown)
        {
            splashShown=false;
            repaint();
            return;
         }
    

    keyChar=(char)keyCode;
    lastKeyCode = keyCode;
    holdCount = 0;
    // Any running repeat timer is cancelled first, so at most one RefreshTask timer runs.
    if(refreshTimer!=null)
      refreshTimer.cancel();
    currentKey = keyCode;
    if(!busy && !isEditing && !evaluating)
    {
   
      if (computing)
      {
        switch (currentKey)
        {
      
          // No break: falls into default, which only breaks.
          case -7:

            runCancelled = true;
            isPaused = true;

          default:
            break;
        }
      }
      else
      {
        switch (currentKey)
        {


          // Codes -1 to -4 start a 100 ms fixed-rate RefreshTask besides redrawing once;
          // keyReleased cancels it.
          case -4:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);
          
            keyPending = true;
            repaint();

            return;
          case -3:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);

            keyPending = true;
            repaint();
            return;
          case -2:
            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);

            keyPending = true;
            repaint();
            return;
          case -1:

            refreshTimer= new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 100, 100);
        
            keyPending = true;
            repaint();
            return;

          default:
            {
              keyPending = true;
              repaint();
              return;
            }

        }
      }
      return;
    }
      switch (currentKey)
        {
      
          // While busy, editing or evaluating, only -7 is handled, through exitToMenu.
          case -7:

            exitToMenu();

          default:
            break;
        }




  }
  public final void exitToMenu()
  {
    
    // Showing this canvas again and clearing busy and isEditing lets keyPressed handle keys
    // normally.
    display.setCurrent(this);
    runCancelled = true;
    busy = false;
    isEditing = false;
    isPaused = true;
    visible = false;
    repaint();
   
  }
  public final synchronized void keyReleased(int keyCode)
  {
    currentKey = keyCode;
    // 20 keeps holdCount past 10, so tick stops requesting redraws.
    holdCount = 20;
  
    if(refreshTimer!=null)
      refreshTimer.cancel();
    
    keyPending = false;
    repaint();

  }
  private void showEvaluateFirst(Graphics graphics)
  {
    drawMessageBox(graphics, "Evaluate first");
    timer = new Timer();
    // One-shot UpdaterTask after one second.
    timer.schedule( new UpdaterTask(this), 1000);
    
  }
  
  public final void loadLine(int linePointer)
  {
    
    charIdx=linePointer;
    lineY=0;
    pos=charIdx;
    // Keeps characters 0..linePointer inclusive, drops what follows up to the next '\r',
    // separatorChar or '\f' end, then keeps the rest. Example: "\tabcd\rx\f" with linePointer 2
    // and no separatorChar in "cd" becomes "\tab\rx\f".
    for(pos=0; AppConstants.charBufA[pos]!='\f' && pos<=charIdx;pos++)
    AppConstants.charBufC[lineY++]=AppConstants.charBufA[pos];
    // drop everything up to the next line break or separator
    for( ; AppConstants.charBufA[pos]!='\f' && AppConstants.charBufA[pos]!='\r' && AppConstants.charBufA[pos]!=separatorChar; pos++);
    for( ; AppConstants.charBufA[pos]!='\f'; pos++)
    AppConstants.charBufC[lineY++]=AppConstants.charBufA[pos];
    AppConstants.charBufC[lineY]='\f';
    
    // charBufC is only scratch; the result is copied back because the painters read charBufA.
    for(lineY=0, pos=0; AppConstants.charBufC[lineY]!='\f'; lineY++)
    AppConstants.charBufA[pos++]=AppConstants.charBufC[lineY];
    AppConstants.charBufA[pos]='\f';
  }



  private void initBuffers(Graphics graphics)
  {
    // The generated program starts with empty stores, each "\t\f", as in License.evaluateProgram.
    altBuf = new char[4000];
    altBuf[0] = '\t';
    altBuf[1] = '\f';
    elseBuffer = new char[4000];
    elseBuffer[0] = '\t';
    elseBuffer[1] = '\f';
    // rewriteLine stores computed values in elseBuffer, and matchPattern and rebuildSource look
    // them up as keyChars: both names are the one store.
    keyChars = elseBuffer;
    macroBuffer = new char[4000];
    macroBuffer[0] = '\t';
    macroBuffer[1] = '\f';
    // The functions of an earlier run are forgotten with its stores.
    userFunctions.clear();


    resultPending = false;

    resultReady=false;
  

    runCancelled = false;
    computing = true;
    hasError2 = false ;
    repeatDepth=0;
    repeatStarts= new int[20];
    evalOk=true;
    
    runPos = 1;
    statementStart = runPos;
    runLine(graphics, runPos);
    // runLine may set hasError2; then the selection state is restored and no worker starts.
    if (hasError2)
    {

      evalOk = false;
      resultPending = true;
      computing = false;
     
  repaint();
  return;
    }

    degree = runPos;
    programRowStart = degree;

    PageCanvas.header = "Please Wait...";

    paintCenteredMessage(graphics);
    drawCancelButton(graphics);
    // The wait message and cancel button are drawn before the worker runs this object's run
    // method.
    worker = new Thread(this);
  
    worker.start();
 
  }
private void buildPolynomialText(){
  
  charIdx=lineTotal;
  assignSource="";
  assignSource+='f';
  assignSource+='(';
   assignSource+='x';
    assignSource+=')';
     assignSource+='=';
  while(charIdx>0)
    {
      // Highest power first: polyCoefficients[0] multiplies x^lineTotal and polyCoefficients[lineTotal] is the
      // constant. Example: lineTotal 2 and polyCoefficients {1.0, -3.0, 2.0} give "f(x)=+1.0*x^2-3.0*x+2.0"
      // then '\t'. Negatives carry their own '-', so '+' is added only for values >= 0.
      pos=lineTotal-charIdx;
      if(polyCoefficients[pos]>=0)
       assignSource+='+';
     assignSource+=Double.toString(polyCoefficients[pos]);
       assignSource+='*';
       
       // Power 1 is written as plain x.
       if(charIdx==1)
         assignSource+='x';
       else
       {
       assignSource+='x';
    
     
       assignSource+='^';
       assignSource+=Integer.toString(charIdx);
       }

      
        charIdx-=1;
        
    }
  
  
    if(polyCoefficients[lineTotal]>=0)
       assignSource+='+';
     assignSource+=Double.toString(polyCoefficients[lineTotal]);
     assignSource+='\t';
}
 



/**
 * Text in the AppConstants buffers uses '\r' to end a line and '\f' to end the text. Scratch buffers
 * such as lineBuffer2 and labelChars end in '\n'. Most methods share pos and lineY as cursors, so
 * calls must not be interleaved.
 */
    public boolean parenSkipped;
    public boolean negSkipped;
    public int valueStart;
    public int modeIndex;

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
        // The "x<n>=" text and the expression are drawn only while |formulaValue| is below 0.01.
        if(Math.abs(formulaValue) < 0.01) {
            penX = 0;
            String digitString = new StringBuffer().append("x").append(labelNumber).append('=').toString();
            graphics.drawString(digitString, penX, lineTop, Graphics.TOP | Graphics.LEFT);
            penX = penX + font2.stringWidth(digitString);
            pos = 0;
            while(exprBuffer[pos] != '\r') {
                graphics.drawChar(exprBuffer[pos], penX, lineTop, Graphics.TOP | Graphics.LEFT);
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
        String digitString = new StringBuffer().append("x").append(labelNumber).append('=').toString();
        graphics.drawString(digitString, penX, lineTop, Graphics.TOP | Graphics.LEFT);
        penX = penX + font2.stringWidth(digitString);
        pos = 0;
        while(exprBuffer[pos] != '\r') {
            graphics.drawChar(exprBuffer[pos], penX, lineTop, Graphics.TOP | Graphics.LEFT);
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
        penX = AppConstants.leftMargin;
        lineTop = AppConstants.topMargin;
        if(AppConstants.charBufA[pos] != '\r') {
            resultText = "no unique solution";
            length = resultText.length();
            resultText.getChars(0, length, lineBuffer2, 0);
            lineBuffer2[length] = '\n';
            // flagOff stays false, so renderPage goes on to drawStatusLine, which prints this
            // message from lineBuffer2.
            return;
        } else {
            lineTop = AppConstants.topMargin;
            labelNumber = 1;
            while(labelNumber <= systemOrder) {
                lineY = 0;
                labelChars[lineY] = 'x';
                lineY++;
                labelChars[lineY] = '[';
                lineY++;
                // digitChars is indexed by labelNumber, so systemOrder must stay within its
                // length.
                labelChars[lineY] = AppConstants.digitChars[labelNumber];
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
                labelNumber++;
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
        if(integralShown == true) {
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
        // When polyCoefficients[lineTotal] is zero, the exclusive loop stops before index lineTotal, and
        // that entry is printed as "x<n>=0" instead.
        if(polyCoefficients[lineTotal] == 0.0D) {
            drawSeriesExclusive(graphics);
            // lineTop has been advanced once per index in the loop, so this line lands below the
            // last row.
            graphics.drawString(new StringBuffer().append("x").append(Integer.toString(lineTotal)).append("=0")
                    .toString(), 0, lineTop, Graphics.TOP | Graphics.LEFT);
        } else
            drawSeriesInclusive(graphics);
    }

    private void drawSeriesExclusive(Graphics graphics) {
        buildPolynomialText();
        evaluateFormula(graphics);
        lineTop = AppConstants.topMargin;
        labelNumber = 1;
        do{if(labelNumber >= lineTotal) {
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
            labelChars[2] = AppConstants.digitChars[labelNumber];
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
            labelChars[2] = AppConstants.digitChars[labelNumber];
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
            labelNumber++;}
        while(true);
    }

    private void drawSeriesInclusive(Graphics graphics) {
        buildPolynomialText();
        evaluateFormula(graphics);
        lineTop = AppConstants.topMargin;
        labelNumber = 1;
        do{if(labelNumber > lineTotal) {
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
            labelChars[2] = AppConstants.digitChars[labelNumber];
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
            labelChars[2] = AppConstants.digitChars[labelNumber];
            lineY = 3;
            labelChars[3] = '.';
            lineY = 4;
            labelChars[4] = AppConstants.digitChars[0];
            lineY = 5;
            labelChars[5] = ']';
            lineY = 6;
            labelChars[6] = '\n';
            lineTop = lineTop + font2.getHeight();
            labelNumber++;}
        while(true);
    }

    private void drawPendingError(Graphics graphics) {
        if(hasError2) {
            readInputLine(graphics);
            // As in renderPage: a program rebuilt by readInputLine stays in charBufA.
            if(awaitingNumber && integralShown) {
                awaitingNumber = false;
                return;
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

    private void renderPage(Graphics graphics) {
        textX = 0;
        textY = 150;
        AppConstants.leftMargin = 2;
        if(keyPressed) {
            drawPendingError(graphics);
            keyPressed = false;
            return;
        }
        // skipStatusOnce suppresses one status pass; only the restore from charBufB runs.
        if(skipStatusOnce) {
            skipStatusOnce = false;
        } else {
            if(hasError2) {
                readInputLine(graphics);
                // Leaving here skips the final restore from charBufB, so a program rebuilt by
                // readInputLine stays in charBufA.
                if(awaitingNumber && integralShown) {
                    awaitingNumber = false;
                    return;
                }
            } else if(functionShown) {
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
                } else if(integralShown) {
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
        if(hasError2) {
            hasError2 = false;
            graphics.setColor(0x00ff0000);
        } else
            graphics.setColor(0x000000ff);

        if(noZero)
            if(functionShown) {
                graphics.drawString("no zero function", 2, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
                return;
            }
        pos = 0;
        penX = 2;
        do {
            if(lineBuffer2[pos] == '\n')
                return;
            graphics.drawChar(lineBuffer2[pos], penX, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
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
        endBeforeMark = i;
        // Walks back over spaceChar so that endBeforeMark becomes the last non-space before the
        // delimiter. This needs a non-space character earlier in the buffer. Only the first
        // character of delimiter is matched.
        do{i--;
            if(AppConstants.charBufA[i] != spaceChar) {
                endBeforeMark = i;
                return true;
            }}
        while(true);
    }


    public final void trimMatch(int startMatch) {
        // The line is deleted only when the scan reaches endBeforeMark+1 without meeting '\r' or '\f',
        // meaning the match runs exactly to endBeforeMark.
        do{if(startMatch > endBeforeMark || AppConstants.charBufA[startMatch] == '\r' || AppConstants.charBufA[startMatch] == '\f') {
            startMatch--;
            if(startMatch == endBeforeMark) {
                deleteLine(endBeforeMark);
                return;
            }
            break;
        }
            startMatch++;}
        while(true);
    }

    public final void runLine(Graphics graphics, int i) {
        jumpPending = false;
        labelFound = false;
        branchTaken = false;
        statementStart = i;
        parseStatement(graphics, statementStart);
        // When computing, a found goto label or a taken branch is reported by setting runPos to
        // bodyStart and raising jumpPending, with the other two flags cleared.
        if(computing && (labelFound || branchTaken)) {
            runPos = bodyStart;
            branchTaken = false;
            labelFound = false;
            jumpPending = true;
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
            statementStart = i;
            if(AppConstants.charBufA[i] == quoteChar || AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f')
                break;
            parseStatement(graphics, statementStart);
            if(computing && (labelFound || branchTaken)) {
                runPos = bodyStart;
                branchTaken = false;
                labelFound = false;
                jumpPending = true;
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
    private boolean labelExists(Graphics graphics) {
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








    public char[] labelName = new char[bufferSize];
    public char[] callName;
    public static String formulaLine;
    public char[] altBuf;
    public char[] storeTail;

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
        while (findFunctionName(lineNo)) {
            if (matchPattern()) {
                rebuildSource();
                continue;
            }
            if (!searchAltBuf()) {
                errorMessage2 = " not defined";
                buildNameError();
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
        leftValue = super.formulaValue;
        functionNameChars = new char[bufferSize2];
        readFunctionHeader(i);
        if (hasError2) {
            return;
        }
        executeBlock(graphics);
        if (hasError2) {
            return;
        } else {
            rightValue = super.formulaValue;
            return;
        }
    }

    private void handleElse(int i) {
        if (ifBlockSkipped) {
            ifBlockSkipped = false;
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
                    ifBlockSkipped = false;
                    return;
                }
                findBlockEnd(k);
                ifBlockSkipped = true;
                return;
            }
            evalOperands(graphics, j, '>');
            if (hasError2) {
                return;
            }
            if (leftValue > rightValue) {
                ifBlockSkipped = false;
                return;
            }
            findBlockEnd(k);
            ifBlockSkipped = true;
            return;
        }
        if (AppConstants.charBufA[i] == '<') {
            if (AppConstants.charBufA[i + 1] == '=') {
                evalOperands(graphics, j, '<');
                if (hasError2) {
                    return;
                }
                if (leftValue < rightValue || leftValue == rightValue) {
                    ifBlockSkipped = false;
                    return;
                }
                findBlockEnd(k);
                ifBlockSkipped = true;
                return;
            }
            evalOperands(graphics, j, '<');
            if (hasError2) {
                return;
            }
            if (leftValue < rightValue) {
                ifBlockSkipped = false;
                return;
            }
            findBlockEnd(k);
            ifBlockSkipped = true;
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
                    ifBlockSkipped = true;
                } else {
                    ifBlockSkipped = false;
                }
            }
        } else if (AppConstants.charBufA[i] == '=') {
            evalOperands(graphics, j, '=');
            if (hasError2) {
                return;
            }
            if (leftValue == rightValue) {
                ifBlockSkipped = false;
                return;
            }
            findBlockEnd(k);
            ifBlockSkipped = true;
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
        if (extractFormula(graphics)) {
            expandAndShow(graphics);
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
        splitFormula();
        for (; matchName(lineNo); substituteCall()) {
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
        evaluateFormula(graphics);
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
            if (!findFunctionName(lineNo)) {
                return;
            }
            if (matchPattern()) {
                rebuildSource();
                continue;
            }
            if (searchAltBuf()) {
                rebuildSourceAlt();
                continue;
            }
            errorMessage2 = " not defined";
            buildNameError();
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
                storeTail[super.lineY] = markerChars[super.pos];
                super.lineY++;
            }

            storeTail[super.lineY] = '\f';
            super.pos = valueStart;
            for (super.lineY = 0; minXChars[super.lineY] != '\n'; super.pos++) {
                markerChars[super.pos] = minXChars[super.lineY];
                super.lineY++;
            }

            for (super.lineY = 0; storeTail[super.lineY] != '\f'; super.pos++) {
                markerChars[super.pos] = storeTail[super.lineY];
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
        for (nameScanPos = 0; resultChars[nameScanPos] != '='; nameScanPos++) {
        }
        boolean noErrorYet = true;
nextName:
        do {
            do {
                if (!hasUnknownName(nameScanPos) || !noErrorYet) {
                    return;
                }
                if (findMatchAlt()) {
                    continue nextName;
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
                noErrorYet = false;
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

    // readName's work on resultChars: the name at start, spaces dropped, up to its '(' goes into
    // callName, ended by '\n'.
    private void copyFormulaBody(int start) {
        callName = new char[bufferSize];
        int dst = 0;
        for (int src = start; resultChars[src] != '('; src++) {
            if (resultChars[src] != spaceChar) {
                callName[dst] = resultChars[src];
                dst++;
            }
        }
        callName[dst] = '\n';
    }

    private boolean hasUnknownName(int i) {
        while (resultChars[i] != '\n') {
            for (; resultChars[i] != '(' && resultChars[i] != '\n'; i++) {
            }
            if (resultChars[i] == '(') {
                nameScanPos = i + 1;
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

    private void spliceElseBufferValue(Graphics graphics) {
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
        spliceExprBuffer(graphics);
    }

    private void spliceAltBufValue(Graphics graphics) {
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
        spliceExprBuffer(graphics);
    }

    private void spliceMacroBufferValue(Graphics graphics) {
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
        spliceExprBuffer(graphics);
    }









    public int bracketPos;

    public int nameEnd;

    public boolean hasOperator;


    // Evaluates the subscripts inside [...] of formulaBody and, unless keepIndexedName is set,
    // replaces the indexed name with its stored value.
    private void expandBrackets(Graphics graphics) {
        int bracket = 0;
        while (formulaBody.charAt(bracket) != '\n') {
            while (formulaBody.charAt(bracket) != '[' && formulaBody.charAt(bracket) != '\n') {
                bracket++;
            }
            if (formulaBody.charAt(bracket) == '[') {
                bracketPos = bracket;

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
                splitLine(bracketPos);
                if (hasError2) {
                    return;
                }
                int n;
                for (n = bracketPos; formulaBody.charAt(n) != ']' && formulaBody.charAt(n) != ','; n++) {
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
                if (!keepIndexedName) {
                    resolveVariable(graphics, bracketPos);
                    if (hasError2) {
                        return;
                    }
                }
                bracket = bracketPos;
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
        nameStart = varStart + 1;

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
        bracketPos = nameStart;
        labelChars[super.lineY] = ']';
        super.lineY++;
        labelChars[super.lineY] = '\n';

        if (searchMacros()) {
            assignValue();
        } else {
            errorMessage2 = " is not defined";
            readName(graphics, statementStart);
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
        while (super.pos < nameStart) {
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
        boolean nameMatches = false;
        super.pos = 1;
        super.lineStart = 0;
        while (macroBuffer[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (macroBuffer[super.pos] == labelChars[super.lineStart]) {
                nameMatches = true;
                super.lineStart++;
            } else {
                nameMatches = false;
            }
            if (nameMatches == false) {
                while (macroBuffer[super.pos] != '\r' && macroBuffer[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (macroBuffer[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (nameMatches == true && labelChars[super.lineStart] == '\n') {
                if (macroBuffer[super.pos] != '\f' && macroBuffer[super.pos + 1] != assignOp) {
                    while (macroBuffer[super.pos] != '\r' && macroBuffer[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (macroBuffer[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    nameMatches = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (nameMatches == true && labelChars[super.lineStart] == '\n') {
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
        } else if (searchAltBuf()) {
            spliceAltBufValue(graphics);
        } else if (searchMacros()) {
            spliceMacroBufferValue(graphics);
        } else if (searchElseBuffer()) {
            spliceElseBufferValue(graphics);
        } else {
            errorMessage2 = " is not defined";
            readName(graphics, statementStart);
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
                } else if (searchAltBuf()) {
                    rebuildSourceAlt();
                } else {
                    errorMessage2 = " not defined";
                    buildNameError();
                    return;
                }
            }
            expandBrackets(graphics);
            if (hasError2) {
                return;
            }
            composeLine(graphics);
            formulaLine = extractSegment(statementStart, nameEnd);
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
    private boolean searchAltBuf() {
        boolean nameMatches = false;
        super.pos = 1;
        super.lineStart = 0;
        while (altBuf[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (altBuf[super.pos] == labelChars[super.lineStart]) {
                nameMatches = true;
                super.lineStart++;
            } else {
                nameMatches = false;
            }
            if (nameMatches == false) {
                while (altBuf[super.pos] != '\r' && altBuf[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (altBuf[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (nameMatches == true && labelChars[super.lineStart] == '\n') {
                if (altBuf[super.pos] != '\f' && altBuf[super.pos + 1] != assignOp) {
                    while (altBuf[super.pos] != '\r' && altBuf[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (altBuf[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    nameMatches = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (nameMatches == true && labelChars[super.lineStart] == '\n') {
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
    private void storeInAltBuf(Graphics graphics) {
        if (searchAltBuf()) {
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
                storeTail[super.lineY] = altBuf[super.pos];
                super.lineY++;
                super.pos++;
            }
            storeTail[super.lineY] = '\f';
            super.pos = valueStart;
            super.lineY = 0;
            while (lineBuffer2[super.lineY] != '\n') {
                altBuf[super.pos] = lineBuffer2[super.lineY];
                super.lineY++;
                super.pos++;
            }
            super.lineY = 0;
            while (storeTail[super.lineY] != '\f') {
                altBuf[super.pos] = storeTail[super.lineY];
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
        inParens = false;
        if (AppConstants.charBufA[operandStart] == '(') {
            operandStart++;
            skipParens(operandStart);
            if (hasError2) {
                return;
            }
            inParens = true;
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
        leftValue = super.formulaValue;
        functionNameChars = new char[bufferSize2];
        copyExpression(operandStart);
        if (hasError2) {
            return;
        }
        executeBlock(graphics);
        if (hasError2) {
            return;
        }
        rightValue = super.formulaValue;
    }

    private void copyExpression(int pos) {
        int si = 0;
        while (AppConstants.charBufA[pos] != separatorChar
               && AppConstants.charBufA[pos] != '\r' && AppConstants.charBufA[pos] != '\f') {
            functionNameChars[si] = AppConstants.charBufA[pos];
            pos++;
            si++;
        }
        if (inParens) {
            // drop the closing parenthesis and what follows it
            while (functionNameChars[si] != ')') {
                si--;
            }
            inParens = false;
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
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    branchTaken = true;
                }
            } else {
                evaluateOperands(graphics, startPos, '>');
                if (hasError2) {
                    return;
                }
                if (leftValue > rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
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
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
                    branchTaken = true;
                }
            } else {
                evaluateOperands(graphics, startPos, '<');
                if (hasError2) {
                    return;
                }
                if (leftValue < rightValue) {
                    repeatDepth--;
                } else {
                    bodyStart = repeatStarts[repeatDepth];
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
                    bodyStart = repeatStarts[repeatDepth];
                    branchTaken = true;
                } else {
                    repeatDepth--;
                }
            }
        } else if (AppConstants.charBufA[pos] == '=') {
            evaluateOperands(graphics, startPos, '=');
            if (hasError2) {
                return;
            }
            if (leftValue == rightValue) {
                repeatDepth--;
            } else {
                bodyStart = repeatStarts[repeatDepth];
                branchTaken = true;
            }
        }
    }

    // Same lookup as searchMacros, over the entries of elseBuffer.
    private boolean searchElseBuffer() {
        boolean nameMatches = false;
        super.pos = 1;
        super.lineStart = 0;
        while (elseBuffer[super.pos] != '\f' && labelChars[super.lineStart] != '\n') {
            if (elseBuffer[super.pos] == labelChars[super.lineStart]) {
                nameMatches = true;
                super.lineStart++;
            } else {
                nameMatches = false;
            }
            if (nameMatches == false) {
                while (elseBuffer[super.pos] != '\r' && elseBuffer[super.pos] != '\f'
                       && super.pos <= bufferSize2) {
                    super.pos++;
                }
                if (elseBuffer[super.pos] == '\f') {
                    return false;
                }
                super.lineStart = 0;
            }
            if (nameMatches == true && labelChars[super.lineStart] == '\n') {
                if (elseBuffer[super.pos] != '\f' && elseBuffer[super.pos + 1] != assignOp) {
                    while (elseBuffer[super.pos] != '\r' && elseBuffer[super.pos] != '\f'
                           && super.pos <= bufferSize2) {
                        super.pos++;
                    }
                    if (elseBuffer[super.pos] == '\f') {
                        return false;
                    }
                    super.lineStart = 0;
                    nameMatches = false;
                }
            }
            super.pos++;
        }
        super.pos--;
        if (nameMatches == true && labelChars[super.lineStart] == '\n') {
            while (elseBuffer[super.pos] != '\t' && elseBuffer[super.pos] != '\r') {
                super.pos--;
            }
            super.pos++;
            scanStart = super.pos;
            return true;
        }
        return false;
    }


/**
 * Parses and runs the text in AppConstants.charBufA, where a statement ends at '\r' and the whole
 * text at '\f'. Names and values built in the work buffers end at '\n'. All methods share the
 * inherited pos and lineY cursors, so each call overwrites them.
 */

	public static boolean datatype = false;
	public boolean shiftOn = false;
	public boolean insertMode = false;
	public boolean scrolling = false;
	public static final boolean[] defaultOptions = {true, true, true, true, true, true};
	private boolean[] slotFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true};
	private boolean[] featureFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
			false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
	public boolean exitRequested = false;
	public boolean helpShown = false;
	public boolean fullScreen = false;
	public boolean soundOn = false;
	public int cursorLine;
	public String errorMessage3;
	public int exprPos;

	/**
	 * Stores name=value in elseBuffer, whose records end at '\r' and whose text ends at '\f'. The
	 * name comes from labelChars and the value from lineBuffer2.
	 */
	private void rewriteLine(Graphics graphics) {
		if (searchElseBuffer()) {
			int idx = scanStart;
			while (true) {
				super.pos = idx;
				if (elseBuffer[super.pos] == '=') {
					break;
				}
				idx = super.pos;
				idx++;
			}
			super.pos++;
			valueStart = super.pos;
			int start = super.pos;
			while (true) {
				super.lineY = start;
				if (elseBuffer[super.lineY] == '\r' || elseBuffer[super.lineY] == '\f') {
					break;
				}
				start = super.lineY;
				start++;
			}
			// Save everything after the old value, including its '\r', before writing the new
			// value, because a longer value would overwrite it. Example: "a=1\rb=2\r\f" with new
			// value "100" becomes "a=100\rb=2\r\f".
			super.pos = super.lineY;
			super.lineY = 0;
			while (elseBuffer[super.pos] != '\f') {
				storeTail[super.lineY] = elseBuffer[super.pos];
				super.lineY++;
				super.pos++;
			}
			storeTail[super.lineY] = '\f';
			super.pos = valueStart;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				elseBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			super.lineY = 0;
			while (storeTail[super.lineY] != '\f') {
				elseBuffer[super.pos] = storeTail[super.lineY];
				super.lineY++;
				super.pos++;
			}
		} else {
			// No record for the name exists, so a new one is appended at the old '\f'.
			int idx = 0;
			while (true) {
				super.pos = idx;
				if (elseBuffer[super.pos] == '\f') {
					break;
				}
				idx = super.pos;
				idx++;
			}
			int idx1 = 0;
			while (true) {
				super.lineY = idx1;
				if (labelChars[super.lineY] == '\n') {
					break;
				}
				elseBuffer[super.pos] = labelChars[super.lineY];
				super.pos++;
				idx1 = super.lineY;
				idx1++;
			}
			elseBuffer[super.pos] = '=';
			super.pos++;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				elseBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			elseBuffer[super.pos] = '\r';
			super.pos++;
		}
		// Both branches leave pos just past the last written char, so the end marker goes there.
		elseBuffer[super.pos] = '\f';
	}

	// Shows the result of the current input under the name "ans".
	private void displayResult(Graphics graphics) {
		exprPos = 1;
		labelChars[0] = 'a';
		labelChars[1] = 'n';
		labelChars[2] = 's';
		labelChars[3] = '\n';
		formulaLine = new String(labelChars);
		lineNo = 0;
		// Copying starts at index 1, so charBufA[0] never becomes part of the formula.
		super.pos = 1;
		int idx = 0;
		while (true) {
			super.lineY = idx;
			if (AppConstants.charBufA[super.pos] == '\f')
				break;
			functionNameChars[super.lineY] = AppConstants.charBufA[super.pos];
			super.pos++;
			idx = super.lineY;
			idx++;
		}
		functionNameChars[super.lineY] = '\n';
		formulaBody = new String(functionNameChars);
		while (findFunctionName(lineNo)) {
			// On the first failed match, the text in labelChars is drawn in red with " not
			// defined" and nothing else is shown.
			if (!matchPattern()) {
				errorMessage2 = " not defined";
				// 0xF0F000 in 0xRRGGBB. Anchor 20 is TOP|LEFT.
				graphics.setColor(15790080);
				graphics.fillRect(0, super.resultRowY, getWidth(), font2.getHeight());
				graphics.setColor(16711680);
				super.penX = 0;
				int idx1 = 0;
				while (true) {
					super.pos = idx1;
					if (labelChars[super.pos] == '\n')
						break;
					graphics.drawChar(labelChars[super.pos], super.penX, super.resultRowY, Graphics.TOP | Graphics.LEFT);
					super.penX += font2.charWidth(labelChars[super.pos]);
					idx1 = super.pos;
					idx1++;
				}
				graphics.drawString(errorMessage2, super.penX, super.resultRowY, Graphics.TOP | Graphics.LEFT);
				return;
			}
			rebuildSource();
		}
		hasError2 = false;
		composeLine(graphics);
		graphics.setColor(15790080);
		graphics.fillRect(0, super.resultRowY, getWidth(), font2.getHeight());
		if (hasError2) {
			graphics.setColor(16711680);
			graphics.drawString(errorMessage3, 0, super.resultRowY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Blue in 0xRRGGBB.
		graphics.setColor(255);
		super.pos = 0;
		super.penX = 0;
		while (lineBuffer2[super.pos] != '\n') {
			super.penX += font2.charWidth(lineBuffer2[super.pos]);
			super.pos++;
		}

		// A result wider than the screen keeps its exponent. Digits just before 'E' are dropped
		// until the measured width fits, and the exponent part is then moved left over them.
		// Without an 'E', resultText is drawn as it is.
		if (super.penX > getWidth()) {
			int idx1 = 0;
			while (true) {
				super.pos = idx1;
				if (lineBuffer2[super.pos] == '\n' || lineBuffer2[super.pos] == 'E')
					break;
				idx1 = super.pos;
				idx1++;
			}

			super.lineY = super.pos - 1;
			if (lineBuffer2[super.pos] == 'E') {
				while (super.penX > getWidth()) {
					super.penX -= font2.charWidth(lineBuffer2[super.lineY]);
					super.lineY--;
				}
				// lineY is on the last digit kept; the exponent goes right after it.
				super.lineY++;
				while (lineBuffer2[super.pos] != '\n') {
					lineBuffer2[super.lineY] = lineBuffer2[super.pos];
					super.lineY++;
					super.pos++;
				}

				lineBuffer2[super.lineY] = '\n';
				super.lineY = 0;
				super.penX = 0;
				while (lineBuffer2[super.lineY] != '\n') {
					graphics.drawChar(lineBuffer2[super.lineY], super.penX, super.resultRowY, Graphics.TOP | Graphics.LEFT);
					super.penX += font2.charWidth(lineBuffer2[super.lineY]);
					super.lineY++;
				}
			} else
				graphics.drawString(resultText, 0, super.resultRowY, Graphics.TOP | Graphics.LEFT);
		} else
			graphics.drawString(resultText, 0, super.resultRowY, Graphics.TOP | Graphics.LEFT);

		rewriteLine(graphics);
	}

	/**
	 * Parses one statement starting at index and dispatches on the first char after its leading
	 * name. Errors set hasError2 and return.
	 */
	private void parseStatement(Graphics graphics, int index) {
		if (super.calculatorShown) {
			displayResult(graphics);
			return;
		}
		int parsePos = index;
		// An empty statement: scanPos stays on the '\r'.
		if (AppConstants.charBufA[parsePos] == '\r') {
			busy = true;
			scanPos = parsePos;
			return;
		}
		for (; AppConstants.charBufA[parsePos] == spaceChar || AppConstants.charBufA[parsePos] == separatorChar
				|| AppConstants.charBufA[parsePos] == '{'; parsePos++) {
		}
		int start = parsePos;
		statementStart = start;
		int count = 0;
		errorMessage = "";
		// A name holds only lowercase letters, digits and '_'. An uppercase first letter leaves
		// the name empty and reaches the default case as an unexpected token.
		for (; AppConstants.charBufA[parsePos] >= 'a' && AppConstants.charBufA[parsePos] <= 'z'
				|| AppConstants.charBufA[parsePos] >= '0' && AppConstants.charBufA[parsePos] <= '9'
				|| AppConstants.charBufA[parsePos] == '_'; parsePos++)
			errorMessage = (new StringBuffer()).append(errorMessage).append(AppConstants.charBufA[parsePos]).toString();

		for (; AppConstants.charBufA[parsePos] == spaceChar; parsePos++)
			;
		scanPos = parsePos;
		switch (AppConstants.charBufA[parsePos]) {
		case 12: // '\f'
			if (errorMessage.equals("")) {
				busy = true;
				return;
			}
			errorMessage2 = " missing assignement(=)";
			readName(graphics, start);
			return;

		case 13: // '\r'
			// Here parsePos is on the '\r', so "repeat" alone on its line always opens a block, and
			// the position after the line break is recorded as the body start.
			if (errorMessage.equals("repeat")) {
				for (; AppConstants.charBufA[parsePos] == spaceChar; parsePos++)
					;
				if (AppConstants.charBufA[parsePos] == '\r') {
					// Depth must stay below 20, the length of repeatStarts.
					repeatDepth++;
					repeatStarts[repeatDepth] = parsePos + 1;
				} else if (AppConstants.charBufA[parsePos] == '\f')
					return;
				else {
					errorMessage2 = "   'repeat should be alone";
					showError();
					hasError2 = true;
				}
				return;
			}
			if (errorMessage.equals("")) {
				busy = true;
				scanPos++;
				return;
			}
			errorMessage2 = " missing assignement(=)";
			readName(graphics, start);
			return;

		case 34: // '"'
			busy = true;
			return;

		case 40: // '('
			if (errorMessage.equals("")) {
				errorMessage2 = "function's name not valid ";
				readName(graphics, start);
				hasError2 = true;
				return;
			}
			if (errorMessage.equals("until")) {
				if (repeatDepth > 0)
					evaluateComparison(graphics, parsePos);
				else {
					errorMessage2 = "   'until without repeat";
					showError();
					hasError2 = true;
				}
				return;
			} else {
				parseCall(graphics, parsePos);
				return;
			}

		// An operator after the name needs an '=' later on the same line, as in "x+=1".
		case 43: // '+'
			if (hasNoEquals(parsePos)) {
				errorMessage2 = "missing assignement (=) ";
				readName(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, parsePos);
				return;
			}

		case 45: // '-'
			if (hasNoEquals(parsePos)) {
				errorMessage2 = "missing assignement (=) ";
				readName(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, parsePos);
				return;
			}

		case 123: // '{'
			if (errorMessage.equals("else")) {
				handleElse(parsePos);
				return;
			} else {
				errorMessage2 = "   'Syntax Error";
				showError();
				hasError2 = true;
				return;
			}

		case 125: // '}'
			scanPos++;
			return;

		case 42: // '*'
			if (hasNoEquals(parsePos)) {
				errorMessage2 = "missing assignement (=) ";
				readName(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, parsePos);
				return;
			}

		case 47: // '/'
			if (hasNoEquals(parsePos)) {
				errorMessage2 = "missing assignement (=) ";
				readName(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, parsePos);
				return;
			}

		// "name:" followed by assignOp is an assignment. Any other colon ends a label, and parsing
		// resumes after it by recursion.
		case 58: // ':'
			{
				int next;
				for (next = parsePos + 1; AppConstants.charBufA[next] == spaceChar; next++)
					;
				if (AppConstants.charBufA[next] == assignOp) {
					columnOffset = next;
					int length = errorMessage.length();
					labelChars = new char[bufferSize];
					errorMessage.getChars(0, length, labelChars, 0);
					labelChars[length] = '\n';
					formulaLine = new String(labelChars);
					dispatchStatement(graphics);
					return;
				}
				scanPos = parsePos + 1;
				parseStatement(graphics, scanPos);
				return;
			}

		case 61: // '='
			if (errorMessage.equals("")) {
				errorMessage2 = "   'no variable or function to be assigned";
				showError();
				hasError2 = true;
				return;
			}
			// Only the first char must be a letter. Digits and '_' may follow.
			if (errorMessage.charAt(0) < 'a' || errorMessage.charAt(0) > 'z') {

				errorMessage2 = "should start with letter";
				readName(graphics, start);
				hasError2 = true;
				return;
			}
			int i;
			for (i = parsePos + 1; AppConstants.charBufA[i] == spaceChar; i++)
				;
			// A value in angle brackets is stored as text via rewriteLine. A separator or line end
			// also ends it, so the closing '>' is optional.
			if (AppConstants.charBufA[i] == '<') {
				int index2 = 0;
				i++;
				while (AppConstants.charBufA[i] != separatorChar && AppConstants.charBufA[i] != '\r'
						&& AppConstants.charBufA[i] != '\f' && AppConstants.charBufA[i] != '>') {
					lineBuffer2[index2] = AppConstants.charBufA[i];

					i++;
					index2++;
				}
				lineBuffer2[index2] = '\n';
				int length = errorMessage.length();
				labelChars = new char[bufferSize];
				errorMessage.getChars(0, length, labelChars, 0);
				labelChars[length] = '\n';
				formulaLine = new String(labelChars);
				rewriteLine(graphics);
				return;
			}
			nameEnd = parsePos - 1;
			columnOffset = nameEnd + 1;
			exprPos = parsePos + 1;
			formulaLine = extractSegment(start, nameEnd);
			processLine(graphics, parsePos);
			if (hasError2)
				return;
			if (hasOperator)
				rewriteLine(graphics);
			else if (exprValid)
				storeInAltBuf(graphics);
			return;

		case 91: // '['
			if (hasNoEquals(parsePos)) {
				errorMessage2 = "missing assignement (=) ";
				readName(graphics, start);
				hasError2 = true;
				return;
			}
			keepIndexedName = true;
			i = parsePos;
			functionNameChars = new char[bufferSize];
			int index2 = 0;
			while (true) {
				super.pos = index2;
				// The bracket text, '[' included, is copied and closed with ']', for example
				// "[i+1]".
				if (AppConstants.charBufA[i] == ']' || AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f')
					break;
				functionNameChars[super.pos] = AppConstants.charBufA[i];
				i++;
				index2 = super.pos;
				index2++;
			}
			if (AppConstants.charBufA[i] != ']') {
				errorMessage2 = "  ']' expected";
				showError();
				hasError2 = true;
				return;
			}
			functionNameChars[super.pos] = ']';
			super.pos++;
			functionNameChars[super.pos] = '\n';
			formulaBody = new String(functionNameChars);
			int next;
			for (next = i + 1; AppConstants.charBufA[next] == spaceChar; next++)
				;
			// This form checks for a literal '=', not assignOp.
			if (AppConstants.charBufA[next] == ':') {
				do
					next++;
				while (AppConstants.charBufA[next] == spaceChar);
				if (AppConstants.charBufA[next] == '=') {
					keepIndexedName = false;
					prepareAssignment(parsePos);
					dispatchStatement(graphics);
				} else {
					errorMessage2 = "   'Syntax Error";
					showError();
					hasError2 = true;
					return;
				}
				return;
			}
			// Without '=' after ']', the whole line is handled as an expression.
			if (AppConstants.charBufA[next] != '=') {
				keepIndexedName = false;
				parseExpression(graphics, i);
				return;
			}
			expandBrackets(graphics);
			prepareAssignment(parsePos);
			for (; AppConstants.charBufA[exprPos] == spaceChar; exprPos++)
				;
			// An empty right side goes straight to processLine. Otherwise the right side, up to a
			// separator, line end or '}', becomes formulaBody.
			if (AppConstants.charBufA[exprPos] == '\r' || AppConstants.charBufA[exprPos] == '\f') {
				processLine(graphics, parsePos);
				return;
			}
			functionNameChars = new char[bufferSize];
			super.pos = 0;
			i = exprPos;
			while (AppConstants.charBufA[i] != separatorChar && AppConstants.charBufA[i] != '\r'
					&& AppConstants.charBufA[i] != '\f' && AppConstants.charBufA[i] != '}') {
				functionNameChars[super.pos] = AppConstants.charBufA[i];
				i++;
				super.pos++;
			}
			functionNameChars[super.pos] = '\n';
			formulaBody = new String(functionNameChars);
			declareVariable(graphics, parsePos);
			return;

		default:
			if (errorMessage.equals("until")) {
				if (repeatDepth > 0)
					evaluateComparison(graphics, parsePos);
				else {
					errorMessage2 = "   'until without repeat";
					showError();
					hasError2 = true;
				}
				return;
			}
			if (errorMessage.equals("repeat")) {
				for (; AppConstants.charBufA[parsePos] == spaceChar; parsePos++)
					;
				// Outside the '\r' case, "repeat" must be followed by ';' to open a block. The end
				// of the text ends parsing silently.
				if (AppConstants.charBufA[parsePos] == ';') {
					repeatDepth++;
					repeatStarts[repeatDepth] = parsePos + 1;
				} else if (AppConstants.charBufA[parsePos] == '\f')
					return;
				else {
					errorMessage2 = "   'repeat should be alone";
					showError();
					hasError2 = true;
				}
				return;
			}
			if (errorMessage.equals("goto")) {
				copyWord(graphics, parsePos);
				if (!labelFound) {
					errorMessage2 = "  'Etiket does not exist";
					showError();
					hasError2 = true;
				}
				return;
			} else {
				errorMessage2 = "   'Unexpected token";
				showError();
				hasError2 = true;
				return;
			}
		}
	}

	/**
	 * Builds the full target name in assignBuf from the name and the bracket text in formulaBody.
	 * For example, "a" and "[2]" give "a[2]".
	 */
	private void prepareAssignment(int start) {
		int length = errorMessage.length();
		assignBuf = new char[bufferSize];
		errorMessage.getChars(0, length, assignBuf, 0);
		assignBuf[length] = '\n';
		int idx;
		for (idx = 0; assignBuf[idx] != '\n'; idx++)
			;
		int idx1 = 0;
		while (true) {
			super.pos = idx1;
			if (formulaBody.charAt(super.pos) == '\n')
				break;
			assignBuf[idx] = formulaBody.charAt(super.pos);
			idx++;
			idx1 = super.pos;
			idx1++;
		}
		assignBuf[idx] = '\n';
		// After an earlier error, columnOffset, exprPos and labelChars keep their old values.
		if (hasError2)
			return;
		// The scan has no bound, so an '=' must follow start. Callers check for it before calling.
		for (; AppConstants.charBufA[start] != '='; start++)
			;
		columnOffset = start;
		exprPos = start + 1;
		int idx2;
		for (idx2 = 0; assignBuf[idx2] != '\n'; idx2++)
			labelChars[idx2] = assignBuf[idx2];

		labelChars[idx2] = '\n';
		formulaLine = new String(labelChars);
	}

	/**
	 * True when the line or text ends before any '='. For example, "x+1\r" gives true and "x+=1"
	 * gives false.
	 */
	private static boolean hasNoEquals(int i) {
		for (; AppConstants.charBufA[i] != '=' && AppConstants.charBufA[i] != '\r' && AppConstants.charBufA[i] != '\f'; i++)
			;
		if (AppConstants.charBufA[i] != '=')
			return true;
		return false;
	}

	/**
	 * The right side is evaluated under the temporary name "va", and the result is then stored
	 * under the full name held in assignBuf.
	 */
	private void declareVariable(Graphics graphics, int start) {
		labelChars = new char[bufferSize];
		labelChars[0] = 'v';
		labelChars[1] = 'a';
		labelChars[2] = '\n';
		formulaLine = new String(labelChars);
		keepIndexedName = false;
		processLine(graphics, start);
		if (hasError2)
			return;
		int idx;
		for (idx = 0; assignBuf[idx] != '\n'; idx++)
			labelChars[idx] = assignBuf[idx];

		labelChars[idx] = '\n';
		formulaLine = new String(labelChars);
		rewriteAndMeasure(graphics);
	}

	/**
	 * errorBuf ends with two '\n' and needs room for errorLen + 1 chars.
	 */
	private void showError() {
		errorMessage3 = (new StringBuffer()).append(errorMessage2).append('\n').toString();
		errorLen = errorMessage3.length();
		errorMessage3.getChars(0, errorLen, errorBuf, 0);
		errorBuf[errorLen] = '\n';
		hasError2 = true;
	}

	/**
	 * start is just past '('. Nested parentheses are counted, and a line that ends before the
	 * match is an error. For example, in "f(g(x))=..." depth reaches 0 at the second ')', and the
	 * '=' after it selects defineFunction.
	 */
	private void scanCloseParen(Graphics graphics, int start) {
		int depth = 1;
		int begin = start;
		do {
			if (AppConstants.charBufA[start] != ')' && AppConstants.charBufA[start] != '('
					&& AppConstants.charBufA[start] != '\r' && AppConstants.charBufA[start] != '\f') {
				start++;
				continue;
			}
			if (AppConstants.charBufA[start] == '\r' || AppConstants.charBufA[start] == '\f') {
				errorMessage2 = "  ')' expected";
				showError();
				hasError2 = true;
				return;
			}
			if (AppConstants.charBufA[start] == '(')
				depth++;
			else if (--depth == 0)
				break;
			start++;
		} while (true);
		do
			start++;
		while (AppConstants.charBufA[start] == spaceChar);
		if (AppConstants.charBufA[start] == '=')
			defineFunction(graphics, begin);
		else
			parseExpression(graphics, begin);
	}

	private void parseCall(Graphics graphics, int index) {
		if (errorMessage.charAt(0) < 'a' || errorMessage.charAt(0) > 'z') {

			errorMessage2 = "should start with leter";
			readName(graphics, statementStart);
			hasError2 = true;
		} else if (errorMessage.equals("if"))
			parseIf(graphics, index);
		else if (hasNoEquals(index)) {
			errorMessage2 = "  'missing assignement '='";
			showError();
		} else
			scanCloseParen(graphics, index + 1);
	}

	/**
	 * Same update as rewriteLine, applied to macroBuffer. Afterwards penX holds the pixel width of
	 * the whole buffer up to '\f', with the '\r' chars included.
	 */
	private void rewriteAndMeasure(Graphics graphics) {
		if (searchMacros()) {
			int idx = scanStart;
			while (true) {
				super.pos = idx;
				if (macroBuffer[super.pos] == '=') {
					break;
				}
				idx = super.pos;
				idx++;
			}
			super.pos++;
			valueStart = super.pos;
			int start = super.pos;
			while (true) {
				super.lineY = start;
				if (macroBuffer[super.lineY] == '\r' || macroBuffer[super.lineY] == '\f') {
					break;
				}
				start = super.lineY;
				start++;
			}
			super.pos = super.lineY;
			super.lineY = 0;
			while (macroBuffer[super.pos] != '\f') {
				storeTail[super.lineY] = macroBuffer[super.pos];
				super.lineY++;
				super.pos++;
			}
			storeTail[super.lineY] = '\f';
			super.pos = valueStart;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				macroBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			super.lineY = 0;
			while (storeTail[super.lineY] != '\f') {
				macroBuffer[super.pos] = storeTail[super.lineY];
				super.lineY++;
				super.pos++;
			}
		} else {
			int idx = 0;
			while (true) {
				super.pos = idx;
				if (macroBuffer[super.pos] == '\f') {
					break;
				}
				idx = super.pos;
				idx++;
			}
			int idx1 = 0;
			while (true) {
				super.lineY = idx1;
				if (labelChars[super.lineY] == '\n') {
					break;
				}
				macroBuffer[super.pos] = labelChars[super.lineY];
				super.pos++;
				idx1 = super.lineY;
				idx1++;
			}
			macroBuffer[super.pos] = '=';
			super.pos++;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				macroBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			macroBuffer[super.pos] = '\r';
			super.pos++;
		}
		macroBuffer[super.pos] = '\f';
		super.pos = 0;
		super.penX = 0;
		while (macroBuffer[super.pos] != '\f') {
			super.penX += font2.charWidth(macroBuffer[super.pos]);
			super.pos++;
		}
	}

	/**
	 * Backs up from index to the start of the statement, just past a '\r', '\t' or separator. One
	 * of these must come before it, since the scan has no lower bound.
	 */
	private void parseExpression(Graphics graphics, int index) {
		for (; AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t'
				&& AppConstants.charBufA[index] != separatorChar; index--)
			;
		index++;
		int idx = 0;
		functionNameChars = new char[bufferSize2];
		for (; AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != assignOp
				&& AppConstants.charBufA[index] != '\f'; index++) {
			functionNameChars[idx] = AppConstants.charBufA[index];
			idx++;
		}

		functionNameChars[idx] = '\n';
		// Without assignOp, the method returns with no error and formulaBody left unchanged.
		if (AppConstants.charBufA[index] != assignOp) {
			return;
		}
		columnOffset = index;
		formulaBody = new String(functionNameChars);
		executeBlock(graphics);
		if (hasError2)
			return;
		// A NaN result is not stored.
		if (Double.isNaN(super.formulaValue))
			return;
		super.pos = 0;
		int idx1 = 0;
		while (true) {
			super.lineY = idx1;
			if (lineBuffer2[super.lineY] == '\n')
				break;
			exprBuffer[super.pos] = lineBuffer2[super.lineY];
			super.pos++;
			idx1 = super.lineY;
			idx1++;
		}
		// In exprBuffer the result ends in '\r', not '\n'.
		exprBuffer[super.pos] = '\r';
		if (computing) {
			// spliceExprBuffer resumes at the assignment operator.
			super.charIdx = columnOffset;
			spliceExprBuffer(graphics);
		}
	}


/**
 * Works on the shared character buffers in AppConstants. '\f' ends the whole text and '\r' ends a line,
 * with '\t' also accepted as a line boundary. Name and formula buffers end with '\n', and
 * exprBuffer ends with '\r'.
 */






    public int      messageLength;
    public char[]   keyChars;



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
            labelFound = labelExists(g);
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
        buildNameError();
    }

    /**
     * Joins functionName, the first character of delimiter, the label, that character again and
     * errorMessage2 into errorBuf, ended by '\n'. Example: "f", "x" and "bad" give "f'x'bad".
     */
    private void buildNameError()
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
        messageLength = errorMessage2.length();
        lineY++;

        pos = 0;
        while (pos != messageLength)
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
        spliceExprBuffer(g);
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
     * name ended by '\n', nameStart holds its start and tokenCount its length. Example:
     * "2*pi+ab\n" skips "pi" and finds "ab" with nameStart 5 and tokenCount 2.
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
                nameStart = p;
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

        AppConstants.caretIndex = lineOffset(caretPos);
        AppConstants.caretIndex = AppConstants.caretIndex + caretOffset;

        p = AppConstants.caretIndex;
        while (AppConstants.charBufA[p] != '\r'
            && AppConstants.charBufA[p] != '\t')
        {
            p--;
        }

        k        = p + 1;
        p        = k;
        AppConstants.indentX = AppConstants.leftMargin;

        // shift the line left until the text up to the caret fits the screen
        boolean  flag = false;
        while (!flag)
        {
            flag = true;
            k = p;
            penX = AppConstants.indentX;
            for (; k <= AppConstants.caretIndex && flag; k++)
            {
                penX = penX +
                    font2.charWidth(AppConstants.charBufA[k]);
                if (penX > getWidth())
                {
                    flag = false;
                    // Each pass measures again from the line start with the new origin, so
                    // lineShift must be positive for the loop to end.
                    AppConstants.indentX = AppConstants.indentX - lineShift;
                }
            }
        }

        AppConstants.caretX  = penX;
        wordStart  = AppConstants.caretIndex;
        lineTop    = AppConstants.caretY;
        drawCounter(g);
        drawText(g);

        // skipStatusOnce suppresses the status update for one repaint and is cleared here.
        if (skipStatusOnce)
        {
            skipStatusOnce = false;
            return;
        }

        // Status 2 in colour 0 is shown when evalOk is clear, and status 1 in colour 1 otherwise.
        // lastStatus lets the second case skip a repaint when it is already shown.
        if (!evalOk)
        {
            statusIndex = 2;
            statusColor = 0;
        }
        else if (lastStatus == 1)
        {
            return;
        }
        else
        {
            statusIndex = 1;
            statusColor = 1;
        }
        drawStatus(g, statusIndex, statusColor);
        lastStatus = statusIndex;
    }

    /**
     * Draws AppConstants.evalStatusLabels[labelIndex] in colors[colorSlot] just after the width of "Status:", over
     * a filled background as wide as the label. The font is set before measuring because the
     * widths depend on it. On return g and font2 hold the font with face index 2 for later
     * drawing.
     */
    public final void drawStatus(Graphics g,int labelIndex,int colorSlot)
    {
        fontStyleIndex = 0;
        fontSizeIndex  = 1;
        fontFaceIndex  = 0;
        font2 = Font.getFont(
            AppConstants.fontFaces[fontStyleIndex],
            AppData.fontStyles[fontSizeIndex],
            AppData.fontSizes[fontFaceIndex]);
        g.setFont(font2);

        g.setColor(0x00f0f000);
        g.fillRect(
            font2.stringWidth("Status:"),
            3,
            font2.stringWidth(AppConstants.evalStatusLabels[labelIndex]),
            font2.getHeight());

        g.setColor(colors[colorSlot]);
        g.drawString(
            AppConstants.evalStatusLabels[labelIndex],
            font2.stringWidth("Status:"),
            4, Graphics.TOP | Graphics.LEFT);

        fontStyleIndex = 0;
        fontSizeIndex  = 1;
        fontFaceIndex  = 2;
        font2 = Font.getFont(
            AppConstants.fontFaces[fontStyleIndex],
            AppConstants.fontStyles[fontSizeIndex],
            AppConstants.fontSizes[fontFaceIndex]);
        g.setFont(font2);
    }

    /**
     * Searches formulaBody from p for a whole identifier equal to labelChars, so "x" is not found
     * inside "xy". On success nameStart is the identifier's start. Returns false on reaching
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
                    nameStart = p - s.length();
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
     * Replaces the name at nameStart, tokenCount characters long, in formulaBody with the value
     * text of the keyChars line at scanStart. Example: "2*ab+1" with tokenCount 2, nameStart 2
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

        for (pos = 0; pos < nameStart; pos++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(pos);
        }

        for (lineY = 0; exprBuffer[lineY] != '\r'; lineY++)
        {
            AppConstants.charBufC[pos] = exprBuffer[lineY];
            pos++;
        }

        for (lineY = nameStart + tokenCount;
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

        for (pos = 0; pos < nameStart; pos++)
        {
            AppConstants.charBufC[pos] = formulaBody.charAt(pos);
        }

        for (lineY = 0; exprBuffer[lineY] != '\r'; lineY++)
        {
            AppConstants.charBufC[pos] = exprBuffer[lineY];
            pos++;
        }

        for (lineY = nameStart + tokenCount;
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
    private void spliceExprBuffer(Graphics g)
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

    public boolean showKeyMapping = false;
    private boolean[] keyFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    public double[] plotValues;
    public boolean redrawQueued = false;
    public String emptyQuotes = "''";
    public double nanCheck;
    public double rangeStart;
    public double rangeEnd;
    public int plotColumn;
    public boolean plotting = false;
    public boolean silentErrors = false;
    public char[] nameChars;
    public char[] lineChars;
    public static int matchEnd;
    public boolean fullRedraw;
    public static String labelText;
    public static int matchStart;
    public char[] variableText;
    public static char[] replacement;
    public char[] historyText;
    public char[] backupText;
    public char[] undoText;
    public char[] clipboardText;
    public char[] tailBuffer;
    public int gridBottom;

    // Copies the text between start and end, without spaces, into labelChars
    private String extractSegment(int start, int end) {
        outPos = 0;
        for (scanPos = start; scanPos <= end; scanPos++) {
            if (AppConstants.charBufA[scanPos] != spaceChar) {
                labelChars[outPos] = AppConstants.charBufA[scanPos];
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
        if (AppConstants.charBufA[1] == '\f') {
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

    private void drawText(Graphics graphics) {
        locateCaret(graphics);
        // Step back line by line to the first line that fits on the page
        while (drawY >= AppConstants.topMargin && AppConstants.charBufA[textPos] != '\t') {
            for (; AppConstants.charBufA[textPos] != '\r' && AppConstants.charBufA[textPos] != '\t'; textPos--) {}
            drawY -= font.getHeight();
            if (AppConstants.charBufA[textPos] != '\t') {
                textPos--;
            }
        }
        // textPos now sits on the '\r' before a line or on '\t'. These two steps move it to the
        // first character of the first line that fits.
        if (AppConstants.charBufA[textPos] != '\t') {
            textPos++;
        }
        textPos++;
        drawY = AppConstants.topMargin;
        while (drawY <= AppConstants.bottomEdge && AppConstants.charBufA[textPos] != '\f') {
            drawX = AppConstants.indentX;
            for (; AppConstants.charBufA[textPos] != '\r' && AppConstants.charBufA[textPos] != '\f'; textPos++) {
                setColorForPosition(graphics, textPos);
                graphics.drawChar(AppConstants.charBufA[textPos], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(AppConstants.charBufA[textPos]);
            }
            // '\f' ends the text, so the last line has no '\r' after it.
            if (AppConstants.charBufA[textPos] == '\f') {
                break;
            }
            textPos++;
            drawY += font.getHeight();
        }
    }

    public final void init() {
        // Called once by the MIDlet after the images are loaded. The menu pages draw with font2,
        // so it gets its default face, style and size before the first paint.
        fontStyleIndex = 0;
        fontSizeIndex = 1;
        fontFaceIndex = 1;
        font2 = Font.getFont(AppConstants.fontFaces[fontStyleIndex], AppConstants.fontStyles[fontSizeIndex], AppConstants.fontSizes[fontFaceIndex]);
        // The title bar of paintSplashScreen, which MathCanvas draws over the same height.
        titleBarHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 2;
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
        for (src = 1; AppConstants.charBufA[src] != '='; src++) {}
        src++;
        while (AppConstants.charBufA[src] != ';') {
            assignBuffer[dst] = AppConstants.charBufA[src];
            src++;
            dst++;
        }
        do {
            src++;
        } while (AppConstants.charBufA[src] != '=');
        src++;
        assignBuffer[dst] = ',';
        // dst moves on before each test, so on ';' it already points one past the last copied
        // character, which is where the ',' goes.
        while (true) {
            dst++;
            if (AppConstants.charBufA[src] == ';') {
                break;
            }
            assignBuffer[dst] = AppConstants.charBufA[src];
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
        evaluateFormula(graphics);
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
        for (pos = 0; AppConstants.charBufA[pos] != 'f'; pos++) {}
        while (AppConstants.charBufA[pos] != '\f' && AppConstants.charBufA[pos] != ';') {
            AppConstants.inputChars[i] = AppConstants.charBufA[pos];
            i++;
            pos++;
        }
        AppConstants.inputChars[i] = '\n';
        plotColumn = 0;
        stepIndex = 0;
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
        for (; AppConstants.charBufA[t] != '\r' && AppConstants.charBufA[t] != '\t' && AppConstants.charBufA[t] != quoteChar; t--) {}
        if (AppConstants.charBufA[t] == quoteChar) {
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
        for (p = 1; AppConstants.charBufA[p] != '\f' && name[namePos] != '\n'; p++) {
            // Spaces in the text are skipped, so "ab s(" also matches "abs(".
            for (; AppConstants.charBufA[p] == spaceChar; p++) {}
            if (AppConstants.charBufA[p] == name[namePos] && isOutsideQuotes(p)) {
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
            for (x = matchStart; AppConstants.charBufA[x] != '('; x++) {}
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
            while (AppConstants.charBufA[matchStart] != '\r' && AppConstants.charBufA[matchStart] != '\f'
                    && AppConstants.charBufA[matchStart] != separatorChar) {
                AppConstants.inputChars[j] = AppConstants.charBufA[matchStart];
                matchStart++;
                j++;
            }
            AppConstants.inputChars[j] = '\n';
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
        for (src = 0; AppConstants.inputChars[src] != '('; src++) {}
        src++;
        tokenCount = 0;
        int dst = 0;
        for (; AppConstants.inputChars[src] != ')'; src++) {
            if (AppConstants.inputChars[src] != spaceChar) {
                labelChars[dst] = AppConstants.inputChars[src];
                tokenCount++;
                dst++;
            }
        }
        labelChars[dst] = '\n';
        labelText = new String(labelChars);
        int eq;
        // The body is everything after the first '=' up to the scratch buffer's '\n'.
        for (eq = 0; AppConstants.inputChars[eq] != '='; eq++) {}
        eq++;
        int out = 0;
        while (AppConstants.inputChars[eq] != '\n') {
            formulaChars[out] = AppConstants.inputChars[eq];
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
                    screenHeight / 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
    }

    // Replaces the matched call in formulaBody with the replacement text
    private static void substituteCall() {
        int i;
        // The result is formulaBody before nameStart, then exprBuffer up to its '\r' in
        // parentheses, then formulaBody from nameStart + tokenCount. So tokenCount must hold
        // the length of the replaced span here. For example, "2*g(a)" with nameStart 2,
        // tokenCount 4 and exprBuffer "(a+1)" gives "2*((a+1))".
        for (i = 0; i < nameStart; i++) {
            AppConstants.charBufC[i] = formulaBody.charAt(i);
        }
        // In parentheses, so that a negative value keeps its sign under '^': (-2.0)^2.
        AppConstants.charBufC[i++] = '(';
        for (int r = 0; exprBuffer[r] != '\r'; r++) {
            AppConstants.charBufC[i] = exprBuffer[r];
            i++;
        }
        AppConstants.charBufC[i++] = ')';
        for (int r = nameStart + tokenCount; formulaBody.charAt(r) != '\n'; r++) {
            AppConstants.charBufC[i] = formulaBody.charAt(r);
            i++;
        }
        AppConstants.charBufC[i] = '\r';
        int n;
        for (n = 0; AppConstants.charBufC[n] != '\r'; n++) {
            formulaChars[n] = AppConstants.charBufC[n];
        }
        formulaChars[n] = '\n';
        formulaBody = new String(formulaChars);
    }

    private void expandAndShow(Graphics graphics) {
        matchEnd = 0;
        splitFormula();
        // Each search resumes from matchEnd, which is reset to 0 for a fresh expansion.
        while (matchName(matchEnd)) {
            substituteCall();
        }
        composeLine(graphics);
        if (operatorGridOpen) {
            return;
        }
    }

    // Expands the formula and builds "name=body" in assignSource
    private static void buildFormulaText() {
        matchEnd = 0;
        splitFormula();
        while (matchName(matchEnd)) {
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
        for (i = 0; AppConstants.inputChars[i] != '\n'; i++) {
            lineChars[i] = AppConstants.inputChars[i];
        }
        lineChars[i] = '\n';
    }

    /** The user functions met by evaluateFormula: by name, "params)=body". */
    public Hashtable userFunctions = new Hashtable();

    private static boolean isNameChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_';
    }

    /**
     * A definition "name(params)=body" is kept in userFunctions and gives null. Otherwise each call
     * of a kept function becomes its body in parentheses, every parameter replaced by its argument
     * in parentheses: with "f(x)=x^2", "y=f(a-1)" reads "y=(((a-1))^2)".
     */
    private String expandCalls(String text) {
        int open = text.indexOf('(');
        int close = text.indexOf(')');
        if (open > 0 && close > open && text.indexOf('=') == close + 1 && text.charAt(0) >= 'a'
                && text.substring(0, open).equals(text.substring(0, open).toLowerCase().trim())
                && Parser.knownNames.get(text.substring(0, open)) == null) {
            userFunctions.put(text.substring(0, open), text.substring(open + 1));
            return null;
        }
        int i = 0;
        // The count stops a function that calls itself.
        for (int count = 0; i < text.length() && count < 100; i++) {
            int end = i;
            while (end < text.length() && isNameChar(text.charAt(end))) {
                end++;
            }
            String def = (String) userFunctions.get(text.substring(i, end));
            if (end == i || (i > 0 && isNameChar(text.charAt(i - 1))) || def == null
                    || end == text.length() || text.charAt(end) != '(') {
                continue;
            }
            java.util.Vector args = new java.util.Vector();
            int depth = 0;
            int from = end + 1;
            int k;
            for (k = end; k < text.length(); k++) {
                char c = text.charAt(k);
                // Brackets count with the parentheses, so "f(a[1,2])" has one argument.
                if (c == '(' || c == '[') {
                    depth++;
                } else if (c == ',' && depth == 1 || (c == ')' || c == ']') && --depth == 0) {
                    args.addElement(text.substring(from, k));
                    from = k + 1;
                    if (depth == 0) {
                        break;
                    }
                }
            }
            if (k == text.length()) {
                return text;
            }
            // The body, its parameters replaced at once, goes where the call was.
            String params = def.substring(0, def.indexOf(')')) + ",";
            String body = def.substring(def.indexOf(')') + 2);
            StringBuffer out = new StringBuffer();
            for (int b = 0; b < body.length(); b++) {
                int e = b;
                while (e < body.length() && isNameChar(body.charAt(e))) {
                    e++;
                }
                String name = body.substring(b, e > b ? e : b + 1);
                int n = 0;
                for (String rest = params; rest.length() > 0; rest = rest.substring(rest.indexOf(',') + 1), n++) {
                    if (e > b && rest.substring(0, rest.indexOf(',')).trim().equals(name) && n < args.size()) {
                        name = "(" + args.elementAt(n) + ")";
                        break;
                    }
                }
                out.append(name);
                b += e > b ? e - b - 1 : 0;
            }
            text = text.substring(0, i) + "(" + out.toString() + ")" + text.substring(k + 1);
            count++;
            i--;
        }
        return text;
    }

    private void evaluateFormula(Graphics graphics) {
        try {
            int i;
            // assignSource must contain '\t'. itemCount is the number of characters before it.
            for (i = 0; assignSource.charAt(i) != '\t'; i++) {}
            itemCount = i;
            // User functions are kept or expanded here, before the parser reads the text.
            String expanded = expandCalls(assignSource.substring(0, i));
            if (expanded == null) {
                return;
            }
            assignSource = expanded + '\t';
            itemCount = expanded.length();
            Parser parser = new Parser(assignSource, itemCount, 0);
            Expression expression = parser.parse(midlet);
            try {
                formulaValue = expression.evaluate(keyMap);
                // A range expression starts a plot instead of producing a result, and turns error
                // messages back on first.
                if (expression instanceof RangeExpression) {
                    silentErrors = false;
                    startPlot(graphics, (RangeExpression) expression);
                    return;
                }
                // A NaN result returns without touching lineBuffer, so lineBuffer keeps its
                // earlier content.
                if (Double.isNaN(formulaValue)) {
                    return;
                }
                nanCheck = parser.lastNaN;
                // lineBuffer gets the result text ended by '\n', the form storeVariable copies
                // from.
                if (!Double.isNaN(nanCheck)) {
                    resultText = Double.toString(formulaValue);
                    length = resultText.length();
                    resultText.getChars(0, length, lineBuffer2, 0);
                    lineBuffer2[length] = '\n';
                    return;
                }
                // When checkValue is NaN, value becomes NaN and the text 'not a number' is stored
                // instead.
                formulaValue = nanCheck;
                resultText = "'not a number'";
                length = resultText.length();
                resultText.getChars(0, length, lineBuffer2, 0);
                lineBuffer2[length] = '\n';
            } catch (EvalException e) {
                // Parse and evaluation errors are handled alike. silentErrors only suppresses the
                // message; errorMessage is still set.
                errorMessage2 = e.getMessage();
                if (!silentErrors) {
                    showError();
                }
            }
        } catch (EvalException e) {
            errorMessage2 = e.getMessage();
            if (!silentErrors) {
                showError();
            }
        }
    }

    private void layoutPrimaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gridWidth = graphics.getClipWidth();
        gridHeight = areaHeight - gridTop;
        // Integer division leaves the remainder unused. For example, a gridHeight of 100 gives
        // 33-pixel rows and 1 spare pixel at the bottom.
        cellHeight = gridHeight / 3;
        cellWidth = gridWidth / 2;
        gridLeft = 0;
        focusIndex = selectedCell;
        setIconCells();
    }

    // The menu icons are placed through PageCanvas's grid fields: the same cells.
    private void setIconCells() {
        super.gridLeftX = gridLeft;
        super.gridCellWidth = cellWidth;
        super.gridCellHeight = cellHeight;
    }

    private void layoutSecondaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gridWidth = graphics.getClipWidth();
        gridHeight = areaHeight - gridTop;
        cellHeight = gridHeight / 3;
        cellWidth = gridWidth / 2;
        gridLeft = 0;
        focusIndex = selectedCell;
        setIconCells();
    }

    private void drawPrimaryGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
            String label = new String(AppConstants.menuPage1[i]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawMainMenuIcon(graphics, i);
            // Anchor 17 is TOP|HCENTER, which centres the label in its cell just below the top
            // line.
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Shows either the key mapping list or the unit conversion list
    private void showKeyMapping(Graphics graphics) {
        String content;
        if (active) {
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
            new UnitConverter();
            content = UnitConverter.getHelpText();
        }
        title = content;
        length = title.length();
        title.getChars(0, length, AppConstants.charBufA, 0);
        AppConstants.charBufA[length] = '\f';
        title = active ? "Keys Mapping" : "Unit Conversion";
        displayMode = 1;
        listView = true;
        // The list's keys read this state as converterMode (fire, back) and styleMode (up, down).
        converterMode = styleMode = listView;
        resultRowY = 0;
        menuPage2Shown = false;
        lineSpacing = 4;
        // drawContent spaces the rows by lineGap.
        lineGap = lineSpacing;
        AppConstants.leftMargin = font.stringWidth("99. ");
        drawTitle(graphics);
        // The text area moves down one line plus lineSpacing so the list starts below the title.
        AppConstants.topMargin += font.getHeight() + lineSpacing;
        drawContent(graphics);
        textReady = true;
    }

    private void drawSecondaryGrid(Graphics graphics) {
        // Drawing is clipped to the grid, and the full canvas clip is restored afterwards so later
        // drawing is not cut off.
        graphics.setClip(0, gridTop, getWidth(), areaHeight);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
            String label = new String(AppConstants.menuPage2[i]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawStatsMenuIcon(graphics, i);
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    private void drawTertiaryGrid(Graphics graphics) {
        graphics.setClip(0, gridTop, getWidth(), areaHeight);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
            String label = new String(AppConstants.menuPage3[i]);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawToolsMenuIcon(graphics, i);
            graphics.drawString(label, gridLeft + i % 2 * cellWidth + cellWidth / 2 + 1,
                    gridTop + i / 2 * cellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    private void layoutWideGrid(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        cellWidth = graphics.getFont().stringWidth("TEMP") + 5;
        gridHeight = gridBottom - gridTop;
        // This layout uses 5 columns by 4 rows.
        cellHeight = gridHeight / 4;
        gridWidth = graphics.getClipWidth();
        cellWidth = gridWidth / 5;
        gridLeft = 0;
        focusIndex = selectedCell;
    }

        private void drawMenuGridSmall(Graphics graphics)
        {
        	boolean usealternatekeyflag = false;

        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            graphics.setColor(0xd3dcff);

            for (int i = 0; i <= 5; i++)
            	graphics.drawLine(super.gridLeftX + i * super.gridCellWidth, gridTop, super.gridLeftX + i * super.gridCellWidth, gridTop + 4 * super.gridCellHeight);

            for (int i = 0; i <= 4; i++)
            	graphics.drawLine(super.gridLeftX, gridTop + i * super.gridCellHeight, super.gridLeftX + 5 * super.gridCellWidth, gridTop + i * super.gridCellHeight);

        	graphics.setColor(0x00ff00);

            for (int i = 0; i < 20; i++)
            {
            	graphics.setColor(0x00ff00);

                usealternatekeyflag = (AppData.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[i] : enabledItemsA[i]);

                scanning = usealternatekeyflag;
                if (scanning) {
                	graphics.setColor(0, 0, 0);
                }
                
                String s = (useAltLabels ? new String(AppData.operatorLabelsAlt[i]) : new String(AppData.operatorLabels[i]));
                
                if (s.lastIndexOf('(') > 0) s = s.substring(0, s.lastIndexOf('('));
             
                graphics.drawString(s, super.gridLeftX + (i % 5) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 5) * super.gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        private void computeGridLayout(Graphics graphics)
        {
        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            super.gridCellWidth = graphics.getFont().stringWidth("TEMP") + 5;
            super.gridAreaHeight = areaHeight - gridTop;
            super.gridCellHeight = super.gridAreaHeight / 6;
            super.gridAreaWidth = graphics.getClipWidth();
            super.gridCellWidth = super.gridAreaWidth / 5;
            super.gridLeftX = 0;
            super.focusIndex = super.selectedCell;
        }
        
        private void drawMenuGridLarge(Graphics graphics)
        {
        	boolean keyEnabled = false;

        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            graphics.setColor(0xd3dcff);

            for (int i = 0; i <= 5; i++)
            	graphics.drawLine(super.gridLeftX + i * super.gridCellWidth, gridTop, super.gridLeftX + i * super.gridCellWidth, gridTop + 6 * super.gridCellHeight);

            for (int i = 0; i <= 6; i++)
            	graphics.drawLine(super.gridLeftX, gridTop + i * super.gridCellHeight, super.gridLeftX + 5 * super.gridCellWidth, gridTop + i * super.gridCellHeight);

        	graphics.setColor(0x00ff00);

            for (int i = 0; i < 30; i++)
            {
                graphics.setColor(0x00ff00);

                keyEnabled = (AppData.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[i] : tokenFlags[i]);

                scanning = keyEnabled;

                if (scanning) {
                	graphics.setColor(0, 0, 0);
                }
                
                String s = new String(AppData.functionLabels[i]);
                if (s.lastIndexOf('(') > 0) s = s.substring(0, s.lastIndexOf('('));
                graphics.drawString(s, super.gridLeftX + (i % 5) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 5) * super.gridCellHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        // Redraws the line holding the caret and the line that follows it after a line break.
        private void drawTextLine(Graphics graphics, Font font)
        {
        	atLineBreak = false;
        	caretOffset = lineLengthAt(AppConstants.caretIndex);
        	newCaretX = super.rowX[super.lineIndex];
        	super.rowCaretOffset[super.lineIndex] = caretOffset;

        	if (caretShown) {
        		drawCursor(graphics);
        	}

        	cursorLineStart = AppData.caretIndex;

        	if (AppData.charBufA[cursorLineStart] == 13) {
        		AppData.caretIndex++;
        		atLineBreak = true;
        	}

        	int lineEnd = AppData.caretIndex;

        	while(AppData.charBufA[lineEnd] != 12 && AppData.charBufA[lineEnd] != 13) lineEnd++;

        	if (AppData.charBufA[lineEnd] == 12) {
        		if (atLineBreak) AppData.caretIndex--; 
        		return;
        	}

        	graphics.setColor(0xffffff);
        	graphics.fillRect(AppConstants.leftMargin - 1, AppConstants.caretY, getWidth(), font.getHeight());
        	graphics.setColor(0);

        	int beginOffset=cursorLineStart;

        	while(AppData.charBufA[beginOffset] != 9 & AppData.charBufA[beginOffset] != 13)
        		beginOffset--;

        	AppData.caretIndex = ++beginOffset;
        	super.pos = super.rowX[super.lineIndex];

        	graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, getWidth(), font.getHeight());
        	while(AppData.charBufA[AppData.caretIndex] != 12 & AppData.charBufA[AppData.caretIndex] != 13)
        	{
        		graphics.drawChar(AppData.charBufA[AppData.caretIndex], super.pos, AppData.caretY, Graphics.TOP | Graphics.LEFT);
        		super.pos += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
        		AppData.caretIndex++;
        	}

        	atLineBreak = false;
        	AppData.caretIndex = lineEnd + 1;
        	lineStart2 = AppData.caretIndex;
        	AppConstants.caretY += font.getHeight() + super.lineGap;
        	super.lineIndex++;
        	newCaretX = super.rowX[super.lineIndex];
        	AppConstants.caretIndex = lineOffset(super.lineIndex) + super.rowCaretOffset[super.lineIndex];

        	if (AppData.caretY > AppData.bottomEdge)
        	{
        		graphics.setClip(0, 0, getWidth(), getHeight());
        		paintLinesDown(graphics);
        		AppConstants.caretY -= font.getHeight() + super.lineGap;
        	}

        	for (int i = AppData.caretIndex; AppData.charBufA[i] != 13 && AppData.charBufA[i] != 9; i--) {
        		newCaretX += font.charWidth(AppData.charBufA[i]);
        	}

        	AppData.caretX = newCaretX;

        	int startOffset = AppData.caretIndex;

        	while(AppData.charBufA[startOffset] != 9 & AppData.charBufA[startOffset] != 13)
        		startOffset--;

        	super.lineY = ++startOffset;
        	super.pos = super.rowX[super.lineIndex];
        	graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, getWidth(), font.getHeight());
        	graphics.setColor(super.bgColor);
        	graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, getWidth(), font.getHeight());
        	graphics.setColor(0);
        	while(AppData.charBufA[super.lineY] != 12 & AppData.charBufA[super.lineY] != 13)
        	{
        		graphics.drawChar(AppData.charBufA[super.lineY], super.pos, AppData.caretY, Graphics.TOP | Graphics.LEFT);
        		super.pos += font.charWidth(AppConstants.charBufA[super.lineY]);
        		super.lineY++;
        	}

        	graphics.setClip(0, 0, getWidth(), getHeight());
        }

        
        
        private void copyInputToBuffer(Graphics graphics)
        {
        	for (super.pos = 0; AppData.charBufA[super.pos] != 12; super.pos++) AppData.charBufB[super.pos] = AppData.charBufA[super.pos];

        	AppData.charBufB[super.pos] = 12;
        	super.resultPending = false;
        	super.showingResult = true;
        	paintResultScreen(graphics);
        }
        
        private void drawMainMenuIcon(Graphics graphics, int i)
        {
        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.calculator, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + 1 + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Equation, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.integral, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Function, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.LinearSystem, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + 1 + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Forward, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawStatsMenuIcon(Graphics graphics, int i)
        {
        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Statistics, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Regression, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Interpolation, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Matrix, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Back, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Forward, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawToolsMenuIcon(Graphics graphics, int i)
        {

        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.PeriodicTable, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Fourier, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Graph, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Graph3D, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Conversion, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Back, super.gridLeftX + (i % 2) * super.gridCellWidth + super.gridCellWidth / 2 + 1, gridTop + (i / 2) * super.gridCellHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawResultValue(Graphics graphics)
        {
        	graphics.setColor(0xffffff);
        	graphics.fillRect(AppData.leftMargin, AppData.topMargin + 2 * (font2.getHeight() + super.lineGap), getWidth(), font2.getHeight());
        	graphics.setColor(0x0000ff);
        	graphics.drawString(Double.toString(super.ratio), AppData.leftMargin, AppData.topMargin + 2 * (font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
        }
        private static char randomSerialChar(int i, Random random)
        {
        	int j;

        	for (; (j = Math.abs(random.nextInt(i))) < 0 || j > 32;);
        	return AppData.alphabetChars[j];
        }

        public static void generateSerial()
        {
        	Random random = new Random();
        	AppData.lastInput = "";

        	for (int i = 0; i <= 7; i++) {
        		AppData.lastInput += (randomSerialChar(32, random));
        	}

        }

        private void encodeBlock(String s, String s1, int i)
        {
        	int j = super.keyCode.length() - 1;
        	charPos = 0;
        	cycleIndex = 0;
        	encodeStep(s, s1, j, i);
        }

        // Returns the code table row holding the character (36 if none) and remembers its column.
        private int indexOfSymbol(char c)
        {
        	int i;

        	for (i = 0; i < 36; i++)
        		if (super.codeTable[i].charAt(0) == c | super.codeTable[i].charAt(1) == c)
        		{
        			if (super.codeTable[i].charAt(0) == c) lastIndex = 0;
        			if (super.codeTable[i].charAt(1) == c) lastIndex = 1;
        			return i;
        		}

        	return i;
        }

        private boolean containsSymbol(char c)
        {
        	boolean flag = false;

        	for (int i = 0; i < 36; i++)
        		if (super.codeTable[i].charAt(0) == c || super.codeTable[i].charAt(1) == c) flag = true;

        	if (flag == true)
        		return true;
        	else
        		return false;
        }

        private static int wrapAlphabetIndex(int i)
        {
        	if (i > 35)
        		return i - 36;
        	else
        		return i;
        }

        // Shifts each character of s1 through the code table by an offset taken cyclically from the key s.
        private void encodeStep(String s, String s1, int i, int j)
        {
        	int k = 0;

        	if (containsSymbol(s1.charAt(charPos)) == true)
        	{
        		if (containsSymbol(s.charAt(cycleIndex)) == true)
        		{
        			if (j == 0) k = indexOfSymbol(s.charAt(cycleIndex));
        			if (j == 1) k = 36 - indexOfSymbol(s.charAt(cycleIndex));
        		}
        		else
        		{
        			k = 0;
        		}

        		int l = indexOfSymbol(s1.charAt(charPos));
        		super.hint = super.hint + super.codeTable[wrapAlphabetIndex(l + k)].charAt(lastIndex);
        	}
        	else
        	{
        		super.hint = super.hint + s1.charAt(charPos);
        	}

        	super.label = s1.substring(charPos + 1, s1.length());
        	super.caption = super.hint + super.label;
        	super.text = super.caption;
        	charPos++;
        	cycleIndex = (cycleIndex == i) ? 0 : cycleIndex + 1;

        	if (charPos == s1.length())
        		return;

        	encodeStep(s, s1, i, j);
        }

        private void keepDigitsOnly()
        {
        	super.pos = 0;
        	String s = "";

        	for (; super.pos < super.text.length(); super.pos++)
        	{
        		if (super.text.charAt(super.pos) < 48 || super.text.charAt(super.pos) > 57) continue;
        		
        		s = s + super.text.charAt(super.pos);
        	}
        	super.text = s;
        }
        private void drawActivationScreen(Graphics graphics)
        {
        	graphics.setGrayScale(255);
        	graphics.fillRect(0,0,getWidth(),textAreaHeight+AppData.topMargin);
        	AppConstants.leftMargin = 2;
        	graphics.setColor(0xd3dcff);
        	graphics.fillRect(0, 0, getWidth(), AppData.topMargin - 2);
        	drawBottomButtons(graphics);
        	fontStyleIndex = 0;
        	fontSizeIndex = 1;
        	fontFaceIndex = 1;
        	font2 = Font.getFont(AppData.fontFaces[fontStyleIndex],
        							AppConstants.fontStyles[fontSizeIndex],
        							AppConstants.fontSizes[fontFaceIndex]);
        	graphics.setFont(font2);
        	graphics.setColor(0);
        	graphics.drawString("Activation", 0, 0, Graphics.TOP | Graphics.LEFT);
        	dirty4 = false;
        	backRequested = true;
        	graphics.setColor(0);
        	graphics.drawString("Serial Number:", AppData.leftMargin, AppData.topMargin + font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        	graphics.setColor(0xd3dcff);
        	graphics.drawRect(AppData.leftMargin, AppData.topMargin + 2 * font2.getHeight() - 1, getWidth(), font2.getHeight() + 1);
        	graphics.setColor(0);
        	graphics.drawString(AppData.lastInput, AppData.leftMargin + 1, AppData.topMargin + 2 * font2.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        	graphics.drawString("Type Password:", AppData.leftMargin, AppData.topMargin + 4 * font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        	graphics.setColor(0xd3dcff);
        	graphics.drawRect(AppData.leftMargin, AppData.topMargin + 5 * font2.getHeight() - 1, getWidth(), font2.getHeight() + 1);
        }

        private void resetActivationState(Graphics graphics)
        {
        	drawActivationScreen(graphics);
        	graphics.setColor(super.bgColor);
        	AppData.caretX = AppData.leftMargin + 2;
        	AppData.caretY = AppData.topMargin + 5 * font2.getHeight();
        	graphics.fillRect(AppData.leftMargin + 1, AppData.caretY, getWidth(), font2.getHeight());

        	AppConstants.caretIndex = 0;
        	AppData.charBufA[0] = 9;
        	AppData.charBufA[1] = 12;

        	for (int i = 0; i < 199; i++) {
        		super.rowX[i] = AppData.leftMargin;
        		super.rowCaretOffset[i] = 0;
        	}

        	super.lineIndex = 0;
        	menuPage1Shown = false;
        	menuPage2Shown = false;
        	menuPage3Shown = false;
        }

        private void drawMessageBox(Graphics graphics, String s)
        {
        	graphics.setColor(0xd3dcff);
        	graphics.fillRect((getWidth() - font2.stringWidth(s)) / 2, getHeight() / 2, font2.stringWidth(s), font2.getHeight());
        	graphics.setColor(0xff);
        	graphics.drawRect((getWidth() - font2.stringWidth(s)) / 2, getHeight() / 2, font2.stringWidth(s), font2.getHeight());
        	graphics.setColor(0xff);
        	graphics.drawString(s, (getWidth() - font2.stringWidth(s)) / 2, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }

        // Derives the expected password from the serial number and compares it with the typed text.
        private boolean verifyActivation(Graphics graphics)
        {
        	new TextCodec();
        	AppData.lastInput.getChars(0, AppData.lastInput.length(), exprBuffer, 0);
        	String s = TextCodec.decode(AppData.lastInput);
        	String s1 = Integer.toString(TextMetrics.textWidth(s));
        	super.label = "";
        	super.hint = "";
        	super.caption = "";
        	encodeBlock(super.keyCode, AppData.lastInput, 0);

        	for (super.pos = 1, PageCanvas.appName = ""; AppData.charBufA[super.pos] != 12; super.pos++)
        		PageCanvas.appName = PageCanvas.appName + AppData.charBufA[super.pos];

        	super.text += Integer.toString(computeSerialChecksum());
        	keepDigitsOnly();
        	char c = super.text.charAt((short)super.text.length() / 2);
        	super.text += c;
        	super.text += s1;
        	super.text += MathCanvas.convert(super.text);
        	// appendSymbol folds the code built so far, which it reads and replaces as activationCode.
        	super.activationCode = super.text;
        	appendSymbol(graphics, 'a');
        	super.text = super.activationCode;
        	buildActivationCode();

        	return super.text.equals(PageCanvas.appName);
        }

        private static int computeSerialChecksum()
        {
        	String s = AppData.lastInput;
        	String s1 = "";

        	int j;
        	int i;
        	for (j = 0; j < s.length(); j++)
        	{
        		if ((i = TextMetrics.indexOfChar(s.charAt(j))) == -1) i = 1;
        		i = (i + 3 >= (AppData.alphabetChars.length) ? 3 - (AppData.alphabetChars.length - i) : i + 3);
        		s1 += AppData.alphabetChars[i];
        	}

        	j = TextMetrics.textWidth(s1);
        	return j;
        }
        private void buildActivationCode()
        {
        	super.startRow = 8;
        	super.endRow = 150;
        	super.totalRows = 78;
        	super.startRow = super.startRow + super.endRow + super.totalRows;
        	super.totalRows = Integer.parseInt(super.text);
        	super.startRow = super.startRow + super.totalRows + super.endRow + 48;
        	super.startRow++;
        	super.text = Integer.toString(super.startRow);
        }
        

    // Inserts currentChar just after the caret and redraws the row, through insertTypedChar.
    private void commitChar(Graphics graphics) {
        super.firstChar = super.currentChar;
        insertTypedChar(graphics);
    }

    // Full draw of menu page 2, the twin of drawAll for page 1.
    private void paintMenuPage2(Graphics graphics) {
        layoutSecondaryGrid(graphics);
        drawSecondaryGrid(graphics);
    }

    // Full draw of menu page 3.
    private void paintMenuPage3(Graphics graphics) {
        layoutSecondaryGrid(graphics);
        drawTertiaryGrid(graphics);
    }

    /**
     * Sets up the Graph 2D run that paint drives through stepAndRecord. buildProgram saved the
     * entered fields in charBufB: the lowest x, the highest x and the function, one per line.
     * graphWidth samples of f(x) are taken from the lowest x on.
     */
    private void buildPlotFormula(Graphics graphics) {
        double[] bounds = new double[2];
        int i = 1;
        for (int row = 0; row < 2; row++) {
            header = "";
            for (; AppConstants.charBufB[i] != '\r' && AppConstants.charBufB[i] != '\f'; i++) {
                header += AppConstants.charBufB[i];
            }
            try {
                bounds[row] = Double.parseDouble(header);
            } catch (NumberFormatException e) {
                computing = false;
                errorMessage2 = "Input values error";
                showError();
                hasError2 = true;
                return;
            }
            i++;
        }
        // buildFormulaText reads "f(x)=body" ended by '\n' from inputChars.
        String text = "f(x)=";
        for (; AppConstants.charBufB[i] != '\r' && AppConstants.charBufB[i] != '\f'; i++) {
            text += AppConstants.charBufB[i];
        }
        text.getChars(0, text.length(), AppConstants.inputChars, 0);
        AppConstants.inputChars[text.length()] = '\n';
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphWidth = getWidth() - graphics.getFont().stringWidth("0.00") - 2;
        lastResult = bounds[0];
        stepSize = (bounds[1] - bounds[0]) / graphWidth;
        xValues = new double[graphWidth];
        stepIndex = 0;
    }

    // Copies the current statement, "name=expression" ended by '\n', from inputChars into
    // resultChars, where checkDefined looks for calls of functions that do not exist.
    private void loadResultChars() {
        int i;
        for (i = 0; AppConstants.inputChars[i] != '\n'; i++) {
            resultChars[i] = AppConstants.inputChars[i];
        }
        resultChars[i] = '\n';
    }

    /**
     * A line "name(parameters)=body": callFunction runs it through runStatement, whose
     * evaluateFormula keeps the function for the calls, and markerChars records its name.
     */
    private void defineFunction(Graphics graphics, int begin) {
        callFunction(graphics, begin);
    }

    // Looks up labelChars among the name=value entries of variableText; on a match lineStart is
    // set to the first character of that entry.
    private boolean findVariable() {
        int entry = 1;
        while (variableText[entry] != '\f') {
            int k = 0;
            int p = entry;
            while (labelChars[k] != '\n' && variableText[p] == labelChars[k]) {
                k++;
                p++;
            }
            if (labelChars[k] == '\n' && variableText[p] == '=') {
                lineStart = entry;
                return true;
            }
            for (; variableText[entry] != '\r' && variableText[entry] != '\f'; entry++) {}
            if (variableText[entry] == '\r') {
                entry++;
            }
        }
        return false;
    }

    // The stores are empty again; the next paint shows the screen without them.
    private void resetView(Graphics graphics) {
        repaint();
    }

    // drawText starts from the caret: callers set wordStart and lineTop first.
    private void locateCaret(Graphics graphics) {
        textPos = wordStart;
        drawY = lineTop;
    }

    /**
     * i is at the '(' of a match. Returns true when the match is not a definition, that is when
     * no '=' follows its closing ')' on the same line.
     */
    private boolean skipCall(int i) {
        int depth = 0;
        do {
            if (AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f') {
                return true;
            }
            if (AppConstants.charBufA[i] == '(') {
                depth++;
            } else if (AppConstants.charBufA[i] == ')') {
                depth--;
            }
            i++;
        } while (depth > 0);
        for (; AppConstants.charBufA[i] == spaceChar; i++) {}
        return AppConstants.charBufA[i] != assignOp;
    }

    // Clears the screen, draws the header bar with title (drawTitleBar, as drawTwoLines does) and
    // writes title on the first row below it. The later screens of the list keep it as header.
    private void drawTitle(Graphics graphics) {
        PageCanvas.header = title;
        drawTitleBar(graphics);
        graphics.setColor(0);
        graphics.drawString(title, 0, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
    }

    public int bufPos;
    public int subPos;
    public int outPos;
    public int textPos;
    public int drawX;
    public int drawY;
    public int drawIndex;
    public int matchIndex;
    // Geometry of the two-column menu grids, set by layoutPrimaryGrid and its twins.
    public int gridLeft;
    public int cellWidth;
    public int cellHeight;
    public int gridWidth;
    public int gridHeight;
    // Number of rows in the popup menu.
    public int popupRows;
    public int currentTop;
    public int initialTop;
    public int displayMode;
    public int lineSpacing;
    public String title;
    // Set while an input screen of Integral, Function or the graphs is shown.
    public boolean settingsMode = false;
    public boolean converterMode = false;
    public boolean converterBusy = false;
    public boolean valueEntry = false;
    public boolean inputLocked = false;
    public boolean runDone = false;
    public boolean rerunPending = false;
    public boolean pendingEdit = false;
    public boolean markedmode = false;
    public boolean styleMode = false;
    public boolean showCaret = false;
    public boolean awaitingNumber = false;
    public boolean noZero = false;
    public boolean flagOff = false;
    public boolean pad = false;
    public boolean useSimpson = false;
    public boolean isRendering = false;
    public boolean hasPending = false;
    public boolean isCursorVisible = false;
    public boolean isMarked = false;
    public boolean isChanged = false;
    public boolean isCompact = false;
    public boolean isWrapped = false;
    public boolean listView = false;
    public boolean textReady = false;
    public boolean layoutReady = false;
    public boolean plotReady = false;
    public boolean resultReady = false;
    public boolean isTextCanvas = false;
    public boolean visible = false;
    // Font height of the text rows, also read by MolecularWeightCanvas.
    public static int lineHeight;
    // Height of the title bar drawn by paintSplashScreen.
    public static int titleBarHeight;
    // Whether MathCanvas's number table may be edited.
    public static boolean editable;
}
