/*
 * Edits and draws a numbered multi-row text page kept in AppConstants.charBufA, with a header bar,
 * row labels and soft-key images. A typed character enters through insertTypedChar, which copies
 * the text after caretIndex into charBufC; writeBackTail writes that copy back one slot later, and
 * prepareLine then picks drawWrapped when the new character would pass the right edge, or
 * drawPlain otherwise. Both paths move caretX, caretIndex and insertedIndex, which live in
 * AppConstants and are shared with other classes. drawTitleBar sets topMargin and font before
 * drawContent lays out every row and puts the caret back at the start, so drawNumberedItems needs
 * font to be set first.
 */
package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text editor canvas over the shared AppConstants buffers. charBufA holds text from index 1, with
 * rows split by '\r' and ended by '\f'. charBufC is scratch space of at least 4000 chars.
 */
public class PageCanvas extends Canvas {
    public boolean navOnly=false;
    public boolean clearEnabled=false;
    public String[] digitStrings = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "2", "3"};
    public int[] codeWeights = new int[12];
    public int mode=2;
    public int pageCount;
    public int pageIndex;
    public int maxPages=3;
    public int styleIdx=2;

    public int [] menuEntryCounts = new int[10];
    public int count =0;

    public String[] codeTable = {"02", "18", "2l", "34", "49", "50", "66", "72", "81", "97", "01", "9b", "4c", "3d", "82", "7f", "15", "53", "06", "7j", "4k", "0l", "3m", "97", "17", "0p", "6q", "8r", "73", "9t", "2u", "3v", "4w", "5x", "0y", "8z"};
    public double[] polyCoefficients = new double[10];

    public double formulaValue;
    /**
     * Left x of each row as drawn by drawWrapped; drawNumberedItems resets it to leftMargin, and
     * prepareLine lowers it by lineShift each time a row overflows, so the shift stays for later
     * redraws.
     */
    public int[]rowX=new int[200];
    /**
     * Reset to 0 for each row alongside rowX by drawNumberedItems.
     */
    public int[]rowCaretOffset=new int[200];
    /**
     * Pixels that prepareLine takes off rowX[lineIndex] when the next character would pass the
     * right edge.
     */
    public int lineShift;
    public String keyCode="04721005";
    public double ratio;

    public Font font;
    /**
     * Fill colour for the first row and for plain redraws; drawNumberedItems and drawTitleBar both
     * set it back to 0xF0F000.
     */
    public int bgColor = 0xF0F000;

    public int conversionIndex;
    /**
     * Title text that drawTitleBar centres in the header bar; it has to be non-null before that
     * call.
     */
    public static String header;

    /**
     * Indices into AppConstants.fontFaces, fontStyles and fontSizes; drawTitleBar and prepareLine
     * both reset them to 0, 1, 1, so text is measured with the same font it was laid out with.
     */
    public int fontFaceIdx = 0;
    public int fontStyleIdx = 1;
    public int fontSizeIdx = 1;

    public int textX;
    public int textY;
    public int selectedCell=0;
    public int savedCell=0;
    public int redrawCount;
    public int focusIndex;
    public int startRow;
    public int endRow;
    public int totalRows;
    public int systemOrder=6;
    public int labelNumber;
    public int gridAreaWidth;
    public int gridAreaHeight;
    public int gridLeftX;
    public int selectedRowY;
    public int pos;
    public int bufIdx;
    public int firstShownEntry;
    public int menuTopY;
    public int lineIndex;


    /**
     * Character to insert; insertTypedChar and writeBackTail place it in charBufC[0].
     */
    public char firstChar;

    public int menuColumn;



    public int penX;
    public int charIdx;


    public int programRowStart;

    /**
     * In inverseMode, a character equal to this gets the same highlighting as 'x' and '='.
     */
    public char separator=' ';
    public int menuTextX;

    public String word;
    public String label;
    public String hint;
    public String text;
    public String caption;

    public int resultRowY;
    public boolean loaded=false;
    public static String appName;
    public int wordStart;
    public int wordEnd;
    public int lineTop;
    public int lineStartX;
    public int lineStartY;
    public int gridCellWidth;
    public int gridCellHeight;
    /**
     * Gap in pixels between rows; the row pitch is the font height plus this.
     */
    public int lineGap=4;
    public int lineRight;
    public int lineTotal;
    /**
     * Index in charBufA where the copied tail is written back, one past caretIndex.
     */
    public int lineStart;
    public int lineY;
    public int viewHeight1;
    public int rowStartX;
    public int selectionStart;
    public int selectionEnd;
    public int menuPage = 1;

    public boolean menuPopupOpen=false;
    public boolean ready;

    public boolean selecting=false;
    public boolean isEditing=false;
    public boolean wrapping=false;
    public boolean isRendered=false;
    public boolean functionShown=false;
    public boolean skipPaint=false;
    public boolean isPaused=false;
    public boolean openSystem=false;
    public boolean blinking=false;
    public boolean openIntegral=false;
    public boolean wrapPending=false;
    public boolean runCancelled=false;
    public boolean HCI=false;
    public boolean dirty2=false;
    public boolean overflow=false;
    public boolean plotShown=false;
    public boolean samplesReady=false;
    public boolean isLocked=false;
    public boolean functionGridOpen=false;
    public boolean operatorGridOpen=false;
    public boolean cursorFound=false;
    public boolean openEquation=false;
    public boolean systemShown=false;
    public boolean openCalculator=false;
    /**
     * Selects white row fills with yellow boxes behind characters instead of bgColor row fills.
     */
    public boolean inverseMode=false;
    public boolean isEnd=false;
    public boolean hidden=false;
    public boolean isStart=false;
    public boolean resultPending=false;
    public boolean integralShown=false;
    public boolean openFunction=false;
    public boolean finished;
    public boolean calculatorShown=false;
    public boolean marked=false;

    public int topRowStart;
    public boolean overlayOpen=false;
    public boolean popupOpen=false;
    public boolean promptOpen=false;
    public int layoutX;
    public int layoutY;
    public int layoutRow;
    public int layoutColumn;
    public int layoutCount;
    public int initialLayoutCount;
    public boolean showingResult=false;
    // Degree mode of the calculator, toggled with R/D and read by BuiltinFunction.
    public boolean useDegrees=false;
    // The character being typed, and the state of the activation check.
    public char currentChar;
    public String activationCode;
    public int loopIndex;
    public int counter;
    public int rootValue;
    public int seedB;
    public int checksum;

    /**
     * Inserts firstChar into charBufA just after caretIndex and redraws the affected row. Every
     * early return leaves both buffers untouched.
     */
    public final void insertTypedChar(Graphics graphics)
    {
     // Typing is blocked in navigation-only mode unless clearing is allowed.
     if ((this.navOnly) && (!this.clearEnabled)){
       return;
     }
      if (this.skipPaint) {
        return;
      }

      // No insertion while either grid is open or after finished is set.
      if ((this.functionGridOpen) || (this.operatorGridOpen) || (this.finished)) {
        return;
      }

      // skip when the buffer already holds characters
      if (this.systemShown) {
        int filled = 0;
        // Counting starts at index 1 because index 0 holds no text; an empty buffer, with '\f' at
        // index 1, gives 0 and lets insertion go on.
        for (this.pos = 1; AppConstants.charBufA[this.pos] != '\f'; ++this.pos) {
          ++filled;
        }
        if (filled > 0) {
          return;
        }
      }

      // The same emptiness test applies once the page has been rendered, except in navigation-only
      // mode.
      if ((this.isRendered) && (!this.navOnly)) {
        int filled = 0;
        for (this.pos = 1; AppConstants.charBufA[this.pos] != '\f'; ++this.pos) {
          ++filled;
        }
        if (filled > 0) {
          return;
        }
      }

      // Set up front, so drawCursorChar takes its drawing branch on this path. The cursor position
      // is captured before layout moves caretX.
      this.cursorFound = true;
      this.lineStartX = AppConstants.caretX;
      this.lineStartY = AppConstants.caretY;

      // Fills charBufC with '0' so nothing from an earlier insertion is left past the new
      // terminator.
      clearBuffer();
      // The tail starts one past caretIndex, and lineStart keeps that spot for writing it back. A
      // '\f' must follow, or the copy runs off the array.
      this.pos = AppConstants.caretIndex;
      this.pos += 1;
      this.lineStart = this.pos;
      AppConstants.charBufC[0] = firstChar;
      // With 'abcd' at 1..4 and caretIndex 2, this loop leaves charBufC as firstChar, 'c', 'd' at
      // 0..2.
      for (this.charIdx = 1; AppConstants.charBufA[this.pos] != '\f'; ++this.pos) {
        AppConstants.charBufC[this.charIdx] = AppConstants.charBufA[this.pos];
        ++this.charIdx;
      }
      // The '\f' is copied too, so charBufC stays terminated for writeBackTail.
      AppConstants.charBufC[this.charIdx] = AppConstants.charBufA[this.pos];

      // Writes the tail back and goes on to redraw the row.
      writeBackTail(graphics);
    }

    /**
     * Writes charBufC back into charBufA from lineStart, so the text grows by one. With 'abcd' at
     * 1..4 and caretIndex 2, lineStart is 3 and the result is 'ab', firstChar, 'cd', with '\f' at
     * 6. charBufA needs room for that extra slot.
     */
    public final void writeBackTail(Graphics graphics)
    {
        // penX starts at the caret's saved x, and bufIdx at the write-back slot.
        penX = lineStartX;
        bufIdx = lineStart;
        AppConstants.charBufC[0] = firstChar;
        charIdx = 0;

        // A new line break is written here directly. The loop then starts at slot 1, insertedIndex is
        // set here instead of by the charIdx == 0 test, and caretIndex moves past the break.
        if (AppConstants.charBufC[0] == '\r')
        {
          // Inserting a break moves the caret past it, so caretIndex ends on the break's slot.
          AppConstants.caretIndex += 1;

          // A new row starts at x 0.
          penX = 0;
          charIdx = 1;


          AppConstants.charBufA[this.bufIdx] = '\r';
          this.bufIdx += 1;

          AppConstants.insertedIndex = this.lineStart;
        }

        // Copies until the '\f' and resets penX to 0 at every '\r' in the tail.
        for (; AppConstants.charBufC[charIdx] != '\f'; charIdx += 1) {
          if (AppConstants.charBufC[charIdx] == '\r') {
            AppConstants.charBufA[this.bufIdx] = '\r';
            penX = 0;
          } else {
            AppConstants.charBufA[bufIdx] = AppConstants.charBufC[charIdx];
          }

          // Only slot 0 holds the inserted character, so insertedIndex records where it landed;
          // when the break branch ran, charIdx starts at 1 and this test never fires.
          if (charIdx == 0) {
            AppConstants.insertedIndex = bufIdx;
          }

          bufIdx += 1;
        }

        // Ends the text one slot further than before.
        AppConstants.charBufA[this.bufIdx] = '\f';

        prepareLine(graphics);
    }

    public final void prepareLine(Graphics graphics)
    {
        // Uses the same font as the page layout, so measured widths match what drawNumberedItems
        // drew.
        this.fontFaceIdx = 0;
        this.fontStyleIdx = 1;
        this.fontSizeIdx = 1;

        this.font = Font.getFont(AppConstants.fontFaces[this.fontFaceIdx], AppConstants.fontStyles[this.fontStyleIdx], AppConstants.fontSizes[this.fontSizeIdx]);

        graphics.setFont(this.font);

        // Layout restarts from the caret saved before the insertion, with charIdx on the inserted
        // character.
        lineTop = lineStartY;
        penX = lineStartX;
        charIdx = AppConstants.insertedIndex;
        wordStart = charIdx;
        lineY = AppConstants.caretY;

        // caretX is the cursor character's left x. For example, 170 plus a 7-pixel glyph gives
        // 177, which is past a 176-wide canvas.
        lineRight = AppConstants.caretX + this.font.charWidth(AppConstants.charBufA[this.charIdx]);

        // the next character would not fit: shift the line and redraw it
        if (this.lineRight > getWidth())
        {
          // rowX keeps the shift, so a later drawWrapped on this row starts further left each
          // time.
          rowX[this.lineIndex] -= this.lineShift;

          // The whole row is cleared from leftMargin to the right edge before it is drawn again.
          if (inverseMode)
          {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, getWidth(), this.font.getHeight());
          }
          else
          {
            graphics.setColor(this.bgColor);
            graphics.fillRect(AppConstants.leftMargin, AppConstants.caretY, getWidth(), this.font.getHeight());
          }

          drawWrapped(graphics);
        }
        else {
          drawPlain(graphics);
        }
    }

    /**
     * Redraws the cursor's row from its start, offset by rowX[lineIndex]. A '\r' or '\t' must come
     * before insertedIndex, since the backward scan has no other stop.
     */
    public final void drawWrapped(Graphics graphics)
    {
        // Walks back from the inserted character to the '\r' or '\t' before it.
        while (true) {
          if ((AppConstants.charBufA[this.charIdx] == '\r') || (AppConstants.charBufA[this.charIdx] == '\t')) {
            break;
          }
          this.charIdx -= 1;
        }

        // Steps past the stop character onto the row's first character.
        this.charIdx += 1;
        // After shifts this may be left of leftMargin; the clip below hides what falls there.
        this.penX = rowX[lineIndex];
        AppConstants.caretX = this.penX;

        // Clipping from leftMargin keeps glyphs that were shifted left out of the row-number column.
        graphics.setClip(AppConstants.leftMargin, AppConstants.caretY, getWidth(), this.font.getHeight());

        // Draws up to the end of the row, whether a break or the end of the text.
        while ((AppConstants.charBufA[this.charIdx] != '\f') && (AppConstants.charBufA[this.charIdx] != '\r')) {
          // A yellow box goes behind each character that is not 'x', '=' or separator and does not
          // follow an 'x'; other characters get a two-space-wide box centred on penX when an 'x'
          // follows, or a box after one '=' width when they end the row.
          if (this.inverseMode)
          {
            if ((AppConstants.charBufA[this.charIdx] != 'x') && (AppConstants.charBufA[this.charIdx] != '=') && (AppConstants.charBufA[this.charIdx] != this.separator) && (AppConstants.charBufA[(this.charIdx - 1)] != 'x'))
            {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[this.charIdx]), this.font.getHeight());
            }
            else if (AppConstants.charBufA[(this.charIdx + 1)] == 'x')
            {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX - this.font.charWidth(' '), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            } else if ((AppConstants.charBufA[(this.charIdx + 1)] == '\r') || (AppConstants.charBufA[(this.charIdx + 1)] == '\f')) {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX + this.font.charWidth('='), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            }

          }

          graphics.setColor(0);
         graphics.drawChar( AppConstants.charBufA[this.charIdx], this.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
          // When the inserted character is drawn, the caret moves past it; with penX 40 and a
          // 6-pixel glyph, caretX becomes 46, and lineStartX and lineStartY keep that spot for the
          // next insertion.
          if (this.charIdx == AppConstants.insertedIndex) {
            this.cursorFound = true;
            AppConstants.caretIndex += 1;
            AppConstants.caretX = (this.penX + this.font.charWidth(AppConstants.charBufA[this.charIdx]));

            lineStartY = AppConstants.caretY;
            lineStartX = AppConstants.caretX;
          }
          this.penX += this.font.charWidth(AppConstants.charBufA[this.charIdx]);
          this.charIdx += 1;
        }
    }

    public final void drawCursorChar(Graphics graphics)
    {
         // In the insertion path, the character at charIdx is drawn in black at the caret, and the
         // caret moves past it by its width.
         if (this.cursorFound)
         {
           if (this.inverseMode)
           {
             graphics.setColor(0xF0F000);
             graphics.fillRect(AppConstants.caretX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[this.charIdx]), this.font.getHeight());
           }

           graphics.setColor(0);
           graphics.drawChar(AppConstants.charBufA[this.charIdx], AppConstants.caretX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
           AppConstants.caretIndex += 1;
           AppConstants.caretX += this.font.charWidth(AppConstants.charBufA[this.charIdx]);
         }
         else
         {
           // A set dirty flag skips drawing once and is cleared.
           if (AppConstants.dirty)
           {
             AppConstants.dirty = false;
             return;
           }
           // cursor is drawn inverted: white character on black
           graphics.setGrayScale(0);
           // The box is the width of the character under the cursor and one font height tall.
           graphics.fillRect(AppConstants.caretX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[this.charIdx]), this.font.getHeight());
           graphics.setColor(0xFFFFFF);

           graphics.drawChar(AppConstants.charBufA[this.charIdx], AppConstants.caretX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);

           graphics.setColor(0);
         }
    }

    public final void drawPlain(Graphics graphics)
    {
        if (this.inverseMode)
        {
          graphics.setColor(0xFFFFFF);
        }
        else
        {
          graphics.setColor(this.bgColor);
        }

        // The row is cleared from the caret to the right edge before the rest of it is drawn.
        graphics.fillRect(AppConstants.caretX, AppConstants.caretY, getWidth(), this.font.getHeight());

        // Draws the inserted character at caretX and moves the caret past it.
        drawCursorChar(graphics);

        graphics.setColor(0);
        // penX still holds the caret x from before the insertion, so adding the current glyph's
        // width gives the next character's x; with penX 40 and a 6-pixel 'a', the next character
        // goes at 46. The loop ends only at '\r' or '\f'.
        do {
          this.penX += this.font.charWidth(AppConstants.charBufA[this.charIdx]);
          charIdx += 1;

          if ((AppConstants.charBufA[this.charIdx] == '\r') || (AppConstants.charBufA[this.charIdx] == '\f')) {
            break;
          }
          if (this.inverseMode)
          {
            if ((AppConstants.charBufA[this.charIdx] != 'x') && (AppConstants.charBufA[this.charIdx] != '=') && (AppConstants.charBufA[this.charIdx] != this.separator) && (AppConstants.charBufA[(this.charIdx - 1)] != 'x'))
            {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX, AppConstants.caretY, this.font.charWidth(AppConstants.charBufA[this.charIdx]), this.font.getHeight());
            }
            else if (AppConstants.charBufA[(this.charIdx + 1)] == 'x')
            {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX - this.font.charWidth(' '), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            } else if ((AppConstants.charBufA[(this.charIdx + 1)] == '\r') || (AppConstants.charBufA[(this.charIdx + 1)] == '\f')) {
              graphics.setColor(0xF0F000);
              graphics.fillRect(this.penX + this.font.charWidth('='), AppConstants.caretY, 2 * this.font.charWidth(' '), this.font.getHeight());
            }
          }

          graphics.setColor(0);
           graphics.drawChar(AppConstants.charBufA[this.charIdx], this.penX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
        }
        while (true);
    }





    public final void clearBuffer()
    {
      // Needs charBufC to hold at least 4000 chars; charIdx ends at 4000, and insertTypedChar
      // resets it before use.
      for (this.charIdx = 0; this.charIdx < 4000; this.charIdx += 1)
        AppConstants.charBufC[this.charIdx] = '0';
    }

    /**
     * Once isRendered is set, insertTypedChar skips while the buffer holds text, unless navOnly is set.
     * Clearing skipPaint lets insertTypedChar run again.
     */
    public final void drawContent(Graphics graphics)
    {
        // Rows are drawn first, so the soft-key strip is painted over the bottom of the screen.
        drawNumberedItems(graphics);

        drawSoftKeys(graphics);

        this.isRendered = true;

        this.skipPaint = false;
    }
    public final void drawNumberedItems(Graphics graphics)
    {
        // The row count is one plus the number of '\r' before '\f'; "ab\rc\f" gives 2.
        this.lineTotal = 1;
        AppConstants.caretIndex = 1;
        while (AppConstants.charBufA[AppConstants.caretIndex] != '\f')
        {
          if (AppConstants.charBufA[AppConstants.caretIndex] == '\r')
          {
            this.lineTotal += 1;
          }
          AppConstants.caretIndex = (AppConstants.caretIndex + 1);
        }
        this.bgColor = 0xF0F000;

        // Leaves two font heights at the bottom free of rows.
        AppConstants.bottomEdge = (getHeight() - 2 * this.font.getHeight());

        // Row pitch example: with a 14-pixel font and lineGap 4, row n starts at topMargin +
        // 18·n.
        final int spacing = this.font.getHeight() + lineGap;
        int line = 0;
        this.lineTop = AppConstants.topMargin;
        AppConstants.caretIndex = 1;

        // Row labels ("1. ") go at x = 0 unless view-only; the text starts at leftMargin.
        if (!AppConstants.viewOnly)
        {
          graphics.setColor(0);
          graphics.drawString(new StringBuffer().append(Integer.toString(line + 1)).append('.').append(' ').toString(), 0, AppConstants.topMargin + line * spacing, Graphics.TOP | Graphics.LEFT);
        }

        // The first row is filled with bgColor, and later rows with white.
        graphics.setColor(this.bgColor);
        graphics.fillRect(AppConstants.leftMargin, AppConstants.topMargin + line * spacing, getWidth(), this.font.getHeight());
        graphics.setColor(0);

        this.penX = AppConstants.leftMargin;
        // Draws the first row's characters from leftMargin.
        while ((AppConstants.charBufA[AppConstants.caretIndex] != '\r') && (AppConstants.charBufA[AppConstants.caretIndex] != '\f'))
        {
          graphics.drawChar(AppConstants.charBufA[AppConstants.caretIndex], this.penX, this.lineTop, Graphics.TOP | Graphics.LEFT);
          this.penX += this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
          AppConstants.caretIndex = (AppConstants.caretIndex + 1);
        }
        // Steps past the break and moves lineTop to the second row.
        if (AppConstants.charBufA[AppConstants.caretIndex] == '\r')
        {
          AppConstants.caretIndex = (AppConstants.caretIndex + 1);
          line++;
          this.lineTop = (AppConstants.topMargin + line * spacing);
          this.redrawCount += 1;
        }
        // remaining lines, until the text ends or the footer area is reached
        while ((AppConstants.charBufA[AppConstants.caretIndex] != '\f') && (this.lineTop < AppConstants.bottomEdge))
        {
            if (!AppConstants.viewOnly)
            {
              graphics.setColor(0);
              graphics.drawString(new StringBuffer().append(Integer.toString(line + 1)).append('.').append(' ').toString(), 0, AppConstants.topMargin + line * spacing, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setColor(0xFFFFFF);
            graphics.fillRect(AppConstants.leftMargin, AppConstants.topMargin + line * spacing, getWidth(), this.font.getHeight());
            graphics.setColor(0);

            this.penX = AppConstants.leftMargin;

            while ((AppConstants.charBufA[AppConstants.caretIndex] != '\r') && (AppConstants.charBufA[AppConstants.caretIndex] != '\f'))
            {
              graphics.drawChar(AppConstants.charBufA[AppConstants.caretIndex], this.penX, this.lineTop, Graphics.TOP | Graphics.LEFT);
              this.penX += this.font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
              AppConstants.caretIndex = (AppConstants.caretIndex + 1);
            }

            // Only a '\r' is stepped over; on '\f' the outer loop ends.
            if (AppConstants.charBufA[AppConstants.caretIndex] == '\r')
            {
              AppConstants.caretIndex = (AppConstants.caretIndex + 1);
            }
            line++;
            this.lineTop = (AppConstants.topMargin + line * spacing);
            this.redrawCount += 1;
        }

        // caretIndex 0 makes the next insertion land at index 1, before the first character.
        AppConstants.caretX = AppConstants.leftMargin;
        AppConstants.caretY = AppConstants.topMargin;
        AppConstants.caretIndex = 0;

        this.rowStartX = AppConstants.leftMargin;

        AppConstants.caretIndex = 0;

        this.isEnd = true;

        // Resets indices 0 to 198 of the row arrays, and lineIndex points at the first row again.
        for (int i = 0; i < 199; i++) {
          rowX[i] = AppConstants.leftMargin;
          rowCaretOffset[i] = 0;
        }
        lineIndex = 0;
    }

    /**
     * Joins the charMap entries picked by functionCodes in order; an empty code array gives an
     * empty string.
     */
    public static String buildTitle()
    {
        String s = "";
        for (int i = 0; i < AppConstants.functionCodes.length; i++)
        {
            s = s + AppConstants.charMap[AppConstants.functionCodes[i]];
        }
        return s;
    }

    /**
     * Same as buildTitle but driven by keyOrder.
     */
    public static String buildKeyString()
    {
        String s = "";
        for (int i = 0; i < AppConstants.keyOrder.length; i++)
        {
            s = s + AppConstants.charMap[AppConstants.keyOrder[i]];
        }
        return s;
    }

    /**
     * Draws line1 above the text and line2 one row below the new topMargin. With a 14-pixel
     * content font, a 12-pixel bar font and lineGap 4, the bar is 14 high, line1 is at y 14,
     * topMargin becomes 32, and line2 is at y 50.
     */
    public final void drawTwoLines(Graphics graphics, String line1, String line2)
    {
        // A fixed left margin of 5 for the text; row labels at x 0 share that strip.
        AppConstants.leftMargin = 5;


        drawTitleBar(graphics);

        graphics.setColor(0);
       graphics.drawString(line1, 0, AppConstants.topMargin, Graphics.TOP | Graphics.LEFT);
        // topMargin stays advanced in AppConstants until drawTitleBar sets it again.
        AppConstants.topMargin += this.font.getHeight() + lineGap;

        drawContent(graphics);

        // Blanks the strip left of leftMargin on the first text row.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, AppConstants.topMargin, AppConstants.leftMargin, this.font.getHeight());
        graphics.setColor(0);
        graphics.drawString(line2, 0, AppConstants.topMargin + this.font.getHeight() + lineGap, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Clears the screen and draws the header bar. topMargin is set to the bar's height, so
     * content starts below it.
     */
    public final void drawTitleBar(Graphics graphics)
    {
        this.bgColor = 0xF0F000;

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0x525252);
        // The bar is 2 pixels taller than this font.
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        int h = graphics.getFont().getHeight();
        h += 2;

        graphics.fillRect(0, 0, getWidth(), h);
        graphics.setColor(0xFFFFFF);
        // The header is centred on width/2. header must be set first,
        // because drawString rejects null.
        graphics.drawString(header, getWidth() >> 1, 1, Graphics.TOP | Graphics.HCENTER);
        AppConstants.topMargin = h;
        // After the header is drawn in the small bold system font, the content font is selected
        // and kept in font for drawNumberedItems.
        this.fontFaceIdx = 0;
        this.fontStyleIdx = 1;
        this.fontSizeIdx = 1;

        this.font = Font.getFont(AppConstants.fontFaces[this.fontFaceIdx], AppConstants.fontStyles[this.fontStyleIdx], AppConstants.fontSizes[this.fontSizeIdx]);
        graphics.setFont(this.font);
    }

    public final void drawSoftKeys(Graphics graphics)
    {
        // Clears a strip one font height tall along the bottom edge for the key images.
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, getHeight() - this.font.getHeight(), getWidth(), this.font.getHeight());
        // Any exception while drawing, such as a NullPointerException from an unset image field,
        // is caught.
        try
        {
            // In view-only mode, only the back image is drawn, at the right; in navigation-only
            // mode, back goes left and clear goes right if enabled; otherwise back goes left and
            // done goes right.
            if (AppConstants.viewOnly)
            {
               graphics.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else if (this.navOnly)
            {
              if (this.clearEnabled) {
               graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(), getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
              }
              graphics.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                graphics.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(TextInputMIDlet.Done, getWidth() - TextInputMIDlet.Done.getWidth(), getHeight() - TextInputMIDlet.Done.getHeight(), Graphics.TOP | Graphics.LEFT);

            }
        }
       catch (Exception e)
        {
            // drawing errors are ignored
        }
    }

    /**
     * Draws nothing; the methods above do all drawing with the Graphics passed to them.
     */
    public void paint(Graphics graphics)
    {
    }

}
