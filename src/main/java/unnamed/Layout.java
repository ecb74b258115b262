package unnamed;

import ValdaLin.TextInputMIDlet;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.CommandListener;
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
   public boolean atTop = true;
   public boolean axisShown = false;
   public boolean gridShown = true;
   public static int screenMode;
   public int lastIndex;
   public double scale;
   public boolean plusSign = false;
   public static boolean debugMode = false;
   public static String currentInput;
   public static double[] parsedValues = new double[4];
   public int charPos;
   public boolean keyPressed = false;
   public boolean editing2 = false;
   public boolean dirty = false;
   public boolean firstRun = true;
   public boolean editing = false;
   public boolean locked = false;
   public static final boolean[] defaultFlags = new boolean[]{true, true, true, true, true, true};
   private boolean[] activeFlags = new boolean[]{true, true, true, true, true, true};
   private boolean[] altLightCells = new boolean[]{true, true, true, true, true, true};
   private boolean[] enabledItemsA = new boolean[]{true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false};
   private boolean[] charFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, true};
   private boolean[] tokenFlags = new boolean[]{true, true, false, false, false, true, true, true, true, false, false, true, false, true,
         false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
   private boolean[] altKeyFlagsAlt = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
   public Timer timer;
   public boolean paused = false;
   public double[] xValues;
   public double[] yValues;
   public boolean aborted = false;
   public boolean dragging = false;
   public boolean backRequested = false;
   public boolean evaluating = false;
   public boolean scanning = false;
   public int stepIndex;
   public int scanEnd;
   public int scanPos;
   public char quoteChar = '"';
   public boolean hasError = false;
   public int errorPos;
   public String errorMessage;
   public short precision;
   public int[] digitBuffer = new int[20];
   public boolean changed;
   public boolean cancelled = false;
   public int caretPos;
   public int caretOffset;
   public int degree;
   public String delimiter = "''";
   public boolean exprValid;
   public boolean ctrlHeld;
   public double stepSize;
   public int columnIndex;
   public char decimalSeparator;
   public boolean hasDecimal;
   public boolean waiting = false;
   public double leftValue;
   public double rightValue;
   public int lineEnd;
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
   public int bufferSize = 500;
   public char[] assignBuf = new char[bufferSize];
   public char[] lineBuffer = new char[bufferSize];
   public char[] nameBuffer = new char[bufferSize];
   public char[] callBuffer;
   public char[] resultBuffer;
   public boolean ready;
   public int lineStart;
   public static int lineNo;
   private TextInputMIDlet midlet;
   private short fontSizeCode;
   public Font font;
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
   public String labelText;
   public int errorLen;
   public int[] colors;
   public int colorIndex;
   public int selectedItem;
   public int keyIndex;
   public int rowCount;
   public int columnCount;
   public int pageCount;
   public int itemIndex;
   public int visibleRows;
   public int keyDigit;
   public int firstVisibleRow;
   public int lastRow;
   public static int tokenCount;
   public static int lineTotal;
   public int scrollOffset;
   public int menuIndex;
   public int menuCount;
   public static boolean fileLoaded;
   public boolean active;
   public boolean menuOpen;
   public int selectedIndex;
   public int keyRepeatCount;
   public int lastKey;
   public int cycleIndex;
   public int pressCount;
   public int lastKeyCode;
   public char assignOp;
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
   public boolean needsRedraw;
   private boolean repaintNeeded;
   public boolean atLineBreak;
   public static int screenWidth;
   public static int screenHeight;
   public int styleIndex;
   public int headerHeight;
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
   }

   public Layout(TextInputMIDlet midlet) {
      new String(this.nameBuffer);
      this.callBuffer = new char[this.bufferSize];
      new String(this.callBuffer);
      this.resultBuffer = new char[this.bufferSize];
      this.ready = false;
      this.showResult = false;
      this.statusText = "";
      this.minXChars = new char[staticBufferSize];
      this.maxXChars = new char[staticBufferSize];
      this.resultChars = new char[staticBufferSize];
      this.resultText = new String(this.resultChars);
      this.labelText = new String(labelChars);
      this.colors = new int[2];
      this.scrollOffset = 0;
      this.menuOpen = false;
      this.lastKey = 0;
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
      this.keyBuffer = new char[4000];
      this.markerChars = new char[4000];
      this.altBuffer = new char[4000];
      this.elseBuffer = new char[4000];
      this.macroBuffer = new char[4000];
      this.scratchBuffer = new char[4000];
      this.needsRedraw = false;
      this.repaintNeeded = false;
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
      this.macroBuffer[0] = '\t';
      this.macroBuffer[1] = '\f';
      this.colors[0] = 16711680;
      this.colors[1] = 255;
      this.colorIndex = 0;
      this.selectedIndex = 0;
      this.selectedItem = 0;
      AppConstants.charBufA[0] = '\t';
      AppConstants.charBufA[1] = '\f';
      AppConstants.softKeyLabels[0][4] = "Activate";
      AppConstants.softKeyLabels[1][4] = "Key Mapping";
      AppConstants.softKeyLabels[2][4] = "Pro language";
      AppConstants.softKeyLabels[3][4] = "Help";
      AppConstants.softKeyLabels[0][5] = "Key Mapping";
      AppConstants.softKeyLabels[1][5] = "Pro language";
      AppConstants.softKeyLabels[2][5] = "Help";
      AppConstants.softKeyLabels[0][6] = "Evaluate";
      AppConstants.softKeyLabels[1][6] = "New";
      AppConstants.softKeyLabels[2][6] = "Demo";
      AppConstants.softKeyLabels[3][6] = "Open file";
      AppConstants.softKeyLabels[4][6] = "Save to file";
      AppConstants.softKeyLabels[5][6] = "Help";
      AppConstants.softKeyLabels[6][6] = "Back to menu";
      this.font = Font.getFont(AppConstants.fontFaces[this.fontFaceIndex], AppConstants.fontStyles[this.fontStyleIndex], AppConstants.fontSizes[this.fontSizeIndex]);
      AppConstants.leftMargin = 2;
      AppConstants.cursorStartX = AppConstants.leftMargin;
      AppConstants.lineHeight = this.font.getHeight();
      AppConstants.rightMargin = this.getWidth();
      AppConstants.caretX = AppConstants.leftMargin;
      // The caret starts on the first text row, one line height down.
      AppConstants.caretY = AppConstants.lineHeight;
      this.headerHeight = AppConstants.lineHeight - 2;
      this.getWidth();
      this.font.charWidth('.');
      this.lineCenterY = AppConstants.textTop + this.font.getHeight() / 2;
      // This is the horizontal scroll step, half the screen width. On a 240-pixel-wide screen a
      // line moves 120 pixels per scroll.
      super.lineShift = this.getWidth() / 2;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      this.firstRun = true;
      this.editing = false;
      this.locked = false;
      new BirthdayStore();
      BirthdayStore.loadKeyRecords();
   }

   // digit keys: start with the first character mapped to the pressed key
   private void drawCurrentChar(Graphics graphics) {
      // This assumes a digit key: key codes 48 to 57 map to keyChars[0..9], for example 53 maps to
      // keyChars[5]. Other codes give an index outside 0 to 9.
      this.keyDigit = this.lastKeyCode - 48;
      this.cycleIndex = 0;
      super.currentChar = AppConstants.keyChars[this.keyDigit].charAt(this.cycleIndex);
      if (this.repaintNeeded) {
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
         if (this.repaintNeeded) {
            this.drawCursor(graphics);
         }
      } else {
         super.currentChar = (char) symbol;
         if (this.repaintNeeded) {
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
         // On this path commitChar runs twice, once before the symbol is set and once at the end.
         this.commitChar(graphics);
         super.currentChar = (char) symbol;
         if (this.repaintNeeded) {
            this.drawCursor(graphics);
         }
      } else {
         super.currentChar = (char) symbol;
         if (this.repaintNeeded) {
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
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
            graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.caretY, 20);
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
         graphics.drawChar(AppConstants.charBufA[super.charIdx], super.penX, AppConstants.caretY, 20);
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
      if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
         return;
      }

      // drawCursor runs before caretIndex changes, so it acts on the old caret position.
      if (this.repaintNeeded) {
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

      if (this.repaintNeeded) {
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
      if (super.penX > AppConstants.rightMargin) {
         this.scrollForward(graphics);
         return;
      }

      // In inverse mode penX already holds the group's total width, so it is used directly.
      AppConstants.caretX = super.inverseMode ? super.penX : AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
   }
}
