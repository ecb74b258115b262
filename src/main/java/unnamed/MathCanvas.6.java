package unnamed;

import ValdaLin.TextInputMIDlet;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathCanvas extends Canvas{
  public TextInputMIDlet midlet;
  public Timer cursorTimer;
  public Timer timer;

  public boolean statisticsMode = false;
  public boolean showMesh = false;
  public boolean dirty = false;
  public boolean dragging = false;
  public int activeMenu;
  public double xMin;
  public double xMax;

  private boolean showCursor = false;
  public boolean running = true;

  public int colCount, cursorX2, endIndex, charIndex, scanIndex, charIndex2, drawX, drawY;
  public Font font;
  public int cursorPos, scrollLimit, column, row;
  public int activeRow, activeCol, markerPos;
  public int visibleRows = 6;
  public int scrollOffset = 0;
  public int textLength;

  public int[] inputValues = new int[10];
  public int editColumn = 0;
  public boolean timeoutReached = false;
  public int[] cellShift = new int[200];
  public int lineIndex;
  public int lineStartX;
  public String cellText;
  public int cursorX, cursorY;
  public int fontFace = 0;
  public int fontStyle = 1;
  public int fontSize = 1;
  public int bottomLimit;
  public int leftMargin = 2;
  public int topMargin;
  public String savedHint;
  public double currentX;

  public boolean savedEditing;
  public static boolean pendingError = false;

  public boolean canGoBack = false;
  public boolean hadError = false;
  public boolean savedAutoScroll = false;
  public boolean savedBlocked = false;
  public boolean savedAltMode = false;
  public boolean autoScroll = false;

  public String hint;
  public boolean altMode = false;
  public boolean blocked = false;
  public int savedCursorRow, savedCursorCol, savedCellCol, savedCellRow, leftMargin2;
  public String headerText;
  public int cellsWide, cellsTall;
  public double yMin, yMax;

  public boolean curveFitMode = false;
  public boolean confirmed = false;
  public boolean autoFit = false;
  public int degree = 1;
  public int savedAlphaIndex, savedLeftMargin, savedTopMargin, savedCursorX, savedCursorY, savedBackgroundColor;
  public boolean hasResult;
  public int columnsUsed, scrollX;

  public boolean equationEditing = false;
  public int cellRow = 1;
  public int cellCol = 0;
  public int gridCols = 2;
  public int cellsPerRow, cellLeft, cursorRow, cellRight;

  public int[] caretPositions = new int[10];
  public int cursorCol;
  public int rowStride;
  public double currentValue2, cursorPosition;

  public int pointIndex, functionIndex;
  public double[] bVector = new double[5];
  public double[] maxByPoint = new double[5];
  public boolean editingTable = false;
  public int[] cellCache = new int[200];
  public int lastX, parsedDegree;
  public int lineGap = 4;
  public boolean inMatrixMode = false;
  public int equationCount;
  public int backgroundColor2 = 0x00f0f000;
  public boolean equationsShown = false;
  public int cellWidth, cellIndex2;

  /**
   * Moves the selection one row down, scrolling the list when the selection is already on its last
   * visible row.
   */
  private void scrollDown(Graphics g)
  {
    columnsUsed += font.getHeight();
    g.drawImage(TextInputMIDlet.up_active, getWidth()/2, getHeight()-14, Graphics.TOP | Graphics.LEFT);
    // The line height is added only to test whether the next row would fall below the window. Both
    // branches take it back off before drawing.
    if(columnsUsed >= scrollLimit+visibleRows*font.getHeight())
    {
      columnsUsed -= font.getHeight();
      if(editColumn+1 < inputValues[column])
      {
        editColumn++;
        if(editColumn+1 < inputValues[column])
        {
          g.drawImage(TextInputMIDlet.down_active, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          g.drawImage(TextInputMIDlet.down_inactive, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
        }
        // Scrolls so the new selection sits on the last visible row. With visibleRows 6 and
        // editColumn 7, the window starts at entry 2.
        cursorPos = editColumn-visibleRows+1;
        drawCoefficientTable(g, cursorPos, editColumn, scrollLimit, columnsUsed);
      }
    }
    else
    {
      // Repaints the old row without the highlight, then the next row with it. Both bars share one
      // fixed width, taken from "Polynomial fitting" plus two 'W' widths.
      columnsUsed -= font.getHeight();
      g.setColor(0x00d3dcff);
      g.fillRect(0, columnsUsed, font.stringWidth("Polynomial fitting")+2*font.charWidth('W')-2, font.getHeight());
      g.setColor(0x000000ff);
      g.drawString(AppConstants.softKeyLabels[editColumn][column], scrollX, columnsUsed, Graphics.TOP | Graphics.LEFT);
      editColumn++;
      if(editColumn+1 < inputValues[column])
      {
        g.drawImage(TextInputMIDlet.down_active, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(TextInputMIDlet.down_inactive, getWidth()/2, getHeight()-7, Graphics.TOP | Graphics.LEFT);
      }
      columnsUsed += font.getHeight();
      g.setColor(0x0000ff00);
      g.fillRect(0, columnsUsed, font.stringWidth("Polynomial fitting")+2*font.charWidth('W')-2, font.getHeight());
      g.setColor(0x00ffffff);
      g.drawString(AppConstants.softKeyLabels[editColumn][column], scrollX, columnsUsed, Graphics.TOP | Graphics.LEFT);
    }
  }

  private void parseDegree()
  {
    // Only the single character after the '\t' start marker is read, so at most one digit counts.
    cellText = new StringBuffer().append("").append(AppConstants.charBufA[1]).toString();
    try{charIndex = Integer.parseInt(cellText);}
    catch(NumberFormatException e) {return;}
    parsedDegree = charIndex;

    // Digits 0 and 1 are read but leave degree unchanged. A non-digit such as the '\f' end marker
    // makes parseInt throw, and the method returns.
    if (parsedDegree >= 2 && parsedDegree <= 9)
    {
      degree = parsedDegree;
      inMatrixMode = false;
      backgroundColor2 = 0x00ffffff;
    }
  }

  /**
   * This snapshot is restored field by field by restoreState, so a field added to one must be
   * added to the other.
   */
  private void saveState()
  {
    savedLeftMargin = leftMargin;
    savedTopMargin = topMargin;
    savedCursorX = cursorX;
    savedCursorY = cursorY;
    savedBackgroundColor = backgroundColor2;
    savedAlphaIndex = AppConstants.alphaIndex;
    // hasResult carries AppConstants.ready across.
    hasResult = AppConstants.ready;
    savedAutoScroll = autoScroll;
    savedBlocked = blocked;
    savedAltMode = altMode;
    savedEditing = editingTable;
    savedCursorRow = cursorRow;
    savedCursorCol = cursorCol;
    savedCellCol = cellCol;
    savedCellRow = cellRow;
    savedHint = hint;
  }

  private void drawHeader2(Graphics g)
  {
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);
    g.setFont(font);
    g.setColor(0x00000000);
    g.drawString(headerText, leftMargin, topMargin, Graphics.TOP | Graphics.LEFT);
    g.setColor(backgroundColor2);
    // Leaves the cursor right after the header text, where the filled input area begins.
    cursorY = topMargin;
    cursorX = leftMargin + font.stringWidth(headerText);
    g.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
  }

  private void resetInput()
  {
    inMatrixMode = true;
    // An empty buffer is the '\t' start marker followed by the '\f' end marker. The scans in this
    // class stop on these characters.
    AppConstants.charBufA[0] = '\t';
    AppConstants.charBufA[1] = '\f';
    AppConstants.alphaIndex = 0;
  }

  private void drawButtons(Graphics g)
  {
    drawGridBackground(g);
    // A failed image draw is ignored so painting goes on.
    try
    {
      if(canGoBack && !ScreenState.overlay)
      {
        g.drawImage(TextInputMIDlet.BackToScreen, getWidth()-TextInputMIDlet.BackToScreen.getWidth(), getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        if(!confirmed)
        {
          g.drawImage(TextInputMIDlet.Clear, getWidth()-TextInputMIDlet.Clear.getWidth(), getHeight()-TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    catch(Exception e){}
  }

  private void stopTimerAndExit()
  {
    // The check allows leaving when no cursor timer exists.
    if(cursorTimer != null)
    {
      cursorTimer.cancel();
    }
    midlet.canvas.showAndReset();
  }

  private void drawTitleBar(Graphics g)
  {
    backgroundColor2 = 0x00f0f000;

    // In overlay mode only the bottom line is blanked and content starts one line down. The rest
    // of the screen and the font stay as they are.
    if(ScreenState.overlay)
    {
      g.setColor(0x00ffffff);
      g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
      topMargin = font.getHeight();
      return;
    }
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x00525252);
    g.setFont(Font.getFont(0, Font.STYLE_BOLD, 8));
    int titleBarHeight = g.getFont().getHeight()+2;
    g.fillRect(0, 0, getWidth(), titleBarHeight);
    g.setColor(0x00ffffff);
    g.drawString(cellText, getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);
    topMargin = titleBarHeight;
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);
    g.setFont(font);
  }

  private void redrawButtons(Graphics g)
  {
    drawSecondaryHeader(g);
    drawButtons(g);
    inMatrixMode = true;
    editingTable = false;
  }

  private void drawRegressionError(Graphics g)
  {
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x00525252);
    g.setFont(Font.getFont(0, Font.STYLE_BOLD, 8));
    int titleBarHeight = g.getFont().getHeight()+2;
    g.fillRect(0, 0, getWidth(), titleBarHeight);

    drawY = titleBarHeight+4;
    g.setColor(0x00ffffff);
    g.setColor(0x00ffffff);
    g.drawString("Regression Error", getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);

    drawBackButton(g);

    // The message is cellText, set by the caller, drawn in red with "!!" appended.
    pendingError = false;
    g.setColor(0x00ff0000);
    g.drawString(new StringBuffer().append(cellText).append("!!").toString(), 0, drawY, Graphics.TOP | Graphics.LEFT);
  }

  private void drawEquationsScreen(Graphics g)
  {
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    drawGridBackground(g);
    g.setColor(0x00d3dcff);
    g.fillRect(0, getHeight()-font.getHeight(), getWidth(), font.getHeight());
    try
    {
      g.drawImage(TextInputMIDlet.BackToScreen, getWidth()-TextInputMIDlet.BackToScreen.getWidth(), getHeight()-TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
      g.drawImage(TextInputMIDlet.Eqs, 0, getHeight()-TextInputMIDlet.Eqs.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    catch(Exception e){}
    g.setColor(0x00525252);
    g.setFont(Font.getFont(0, Font.STYLE_BOLD, 8));
  }

  // Appends the text of a stored value to the input buffer.
  private void formatValue(int i)
  {
    String text = Double.toString(AppConstants.memory[i]);
    textLength = text.length();
    text.getChars(0, textLength, AppConstants.charBuf, 0);
    // The '\n' ends the copy loop below, so charBuf needs room for textLength+1 characters.
    AppConstants.charBuf[textLength] = '\n';
    normalizeExponent();
    // Copying starts at alphaIndex, which ends just past the copied text.
    scanIndex = 0;
    while(AppConstants.charBuf[scanIndex] != '\n')
    {
      AppConstants.charBufA[AppConstants.alphaIndex] = AppConstants.charBuf[scanIndex];
      AppConstants.alphaIndex++;
      scanIndex++;
    }
  }

  private void drawEquations(Graphics g)
  {
    if(showCursor)
    {
      drawCursor(g);
    }

    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);
    g.setFont(font);

    equationCount = 1;
    backgroundColor2 = 0x00f0f000;
    // charIndex briefly keeps the old topMargin, so bottomLimit is measured from it.
    charIndex = topMargin;
    // topMargin is advanced in place. The first row sits one line plus lineGap below its value on
    // entry.
    topMargin += font.getHeight()+lineGap;
    leftMargin = font.stringWidth("eq=  ");
    bottomLimit = getHeight()-font.getHeight()-charIndex;
    functionIndex = 1;
    charIndex = 0;
    drawY = topMargin;
    AppConstants.alphaIndex = 1;
    while(AppConstants.charBufA[AppConstants.alphaIndex] != '\f' && drawY < bottomLimit)
    {
      g.setColor(AppConstants.colorPalette[functionIndex]);
      g.drawString(new StringBuffer().append("eq").append(Integer.toString(charIndex+1)).append(": ").toString(), 0, (topMargin+charIndex*(font.getHeight()+lineGap)), Graphics.TOP | Graphics.LEFT);
      g.setColor(backgroundColor2);
      g.fillRect(leftMargin, topMargin+charIndex*(font.getHeight()+lineGap), getWidth(), font.getHeight());
      g.setColor(0x00000000);
      drawX = leftMargin;
      while(AppConstants.charBufA[AppConstants.alphaIndex] != '\r' && AppConstants.charBufA[AppConstants.alphaIndex] != '\f')
      {
        g.drawChar(AppConstants.charBufA[AppConstants.alphaIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawX += font.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
        AppConstants.alphaIndex++;
      }
      // Skips the '\r' separator so the next row starts at its first character. The '\f' is left
      // in place to end the outer loop.
      if(AppConstants.charBufA[AppConstants.alphaIndex] == '\r')
      {
        AppConstants.alphaIndex++;
      }
      charIndex++;
      // Rows are one line plus lineGap apart. With a 14-pixel font, a gap of 4 and topMargin 30,
      // they start at 30, 48 and 66.
      drawY = topMargin+charIndex*(font.getHeight()+lineGap);
      equationCount++;
      functionIndex++;
    }

    cursorX = leftMargin;
    cursorY = topMargin;
    AppConstants.alphaIndex = 0;
    lineStartX = leftMargin;
    AppConstants.alphaIndex = 0;
    equationsShown = true;
    equationEditing = true;
    charIndex = 0;
    // equationCount starts at 1, so after two rows it is 3, and three cellCache and cellShift
    // entries are reset.
    while(charIndex < equationCount)
    {
      cellCache[charIndex] = leftMargin;
      cellShift[charIndex] = 0;
      charIndex++;
    }
    lineIndex = 0;
  }

  private void drawResultGraph(Graphics g)
  {
    drawEquationsScreen(g);

    // Scan the table for the x range and the per-column y ranges.
    pointIndex = 0;
    while(pointIndex < 100)
    {
      functionIndex = 0;
      cellIndex2 = pointIndex*rowStride+functionIndex+1;
      scanIndex = 1;
      cellText = "";
      // Cell text starts at index 1, after the '\t' marker, and ends at the '\f' marker.
      while(AppConstants.labelList[cellIndex2].charAt(scanIndex) != '\f')
      {
        cellText = new StringBuffer().append(cellText).append(AppConstants.labelList[cellIndex2].charAt(scanIndex)).toString();
        scanIndex++;
      }
      // A row with an empty first cell is skipped entirely, including its y cells.
      if(!cellText.equals(""))
      {
        currentValue2 = Double.parseDouble(cellText);
        // Row 0 seeds the range, and later rows only widen it.
        if(pointIndex == 0)
        {
          xMin = currentValue2;
          xMax = currentValue2;
        }
        else if(currentValue2 > xMax)
        {
          xMax = currentValue2;
        }
        else if(currentValue2 < xMin)
        {
          xMin = currentValue2;
        }
        functionIndex = 1;
        while(functionIndex < 5)
        {
          cellIndex2 = pointIndex*rowStride+functionIndex+1;
          scanIndex = 1;
          cellText = "";
          while(AppConstants.labelList[cellIndex2].charAt(scanIndex) != '\f')
          {
            cellText = new StringBuffer().append(cellText).append(AppConstants.labelList[cellIndex2].charAt(scanIndex)).toString();
            scanIndex++;
          }
          if(!cellText.equals(""))
          {
            cursorPosition = Double.parseDouble(cellText);
            if(pointIndex == 0)
            {
              bVector[functionIndex] = cursorPosition;
              maxByPoint[functionIndex] = cursorPosition;
            }
            else if(cursorPosition > maxByPoint[functionIndex])
            {
              maxByPoint[functionIndex] = cursorPosition;
            }
            else if(cursorPosition < bVector[functionIndex])
            {
              bVector[functionIndex] = cursorPosition;
            }
          }
          functionIndex++;
        }
      }
      pointIndex++;
    }

    // The y range spans series 1 to 4. Entry 0 of bVector and maxByPoint is not used.
    yMin = bVector[1];
    yMax = maxByPoint[1];
    functionIndex = 2;
    while(functionIndex < 5)
    {
      if(bVector[functionIndex] < yMin)
      {
        yMin = bVector[functionIndex];
      }
      if(maxByPoint[functionIndex] > yMax)
      {
        yMax = maxByPoint[functionIndex];
      }
      functionIndex++;
    }

    g.setColor(0x00d3dcff);
    g.fillRect(0, 0, getWidth(), g.getFont().getHeight()+2);
    g.setColor(0x00000000);
    g.drawString("Resulted Graph", getWidth()/2, 1, Graphics.TOP | Graphics.HCENTER);
    fontFace = 0;
    fontStyle = Font.STYLE_BOLD;
    fontSize = 1;
    font = Font.getFont(AppConstants.bitShifts[fontFace], AppConstants.modeIndices[fontStyle], AppConstants.shiftMasks[fontSize]);
    g.setFont(font);
    g.setColor(0x000000ff);

    functionIndex = 1;
    drawAxes(g);
    g.setColor(0x00ff0000);
    drawCurrentMarker(g);

    if(autoFit)
    {
      // A true result from hasMinPoints is treated as too few points and ends on the error screen.
      if(hasMinPoints(3))
      {
        cellText = "At least 3 points";
        drawRegressionError(g);
        hadError = true;
        curveFitMode = true;
        return;
      }
      // Transformed fits are always linear. The equation buffer is emptied before they run.
      degree = 1;
      AppConstants.charBufA[0] = '\t';
      AppConstants.charBufA[1] = '\f';

      functionIndex = 1;
      // cellsWide selects the transform. Any value other than 1, 2 or 3 leaves the axes without a
      // curve.
      if(cellsWide == 1)
      {
        while(functionIndex < 5)
        {
          if(caretPositions[functionIndex] > 2)
          {
            fitReciprocalX(g, degree);
            drawFitCurve(g);
          }
          functionIndex++;
        }
      }
      if(cellsWide == 2)
      {
        while(functionIndex < 5)
        {
          if(caretPositions[functionIndex] > 2)
          {
            fitReciprocalY(g, degree);
            drawInverseCurve(g);
          }
          functionIndex++;
        }
      }
      if(cellsWide == 3)
      {
        while(functionIndex < 5)
        {
          if(caretPositions[functionIndex] > 2)
          {
            fitLogTransformed(g, degree);
            drawPowerCurve(g);
          }
          functionIndex++;
        }
      }
      curveFitMode = true;
      return;
    }

    if(degree > 1)
    {
      if(hasMinPoints(3))
      {
        cellText = "At least 3 points";
        drawRegressionError(g);
        hadError = true;
        curveFitMode = true;
        return;
      }
    }
    else if(hasMinPoints(2))
    {
      cellText = "At least 2 points";
      drawRegressionError(g);
      hadError = true;
      curveFitMode = true;
      return;
    }

    AppConstants.charBufA[0] = '\t';
    AppConstants.charBufA[1] = '\f';
    functionIndex = 1;
    while(functionIndex < 5)
    {
      // A series is fitted only when its caretPositions entry exceeds 2, or 1 for a straight line.
      // This matches the 3- and 2-point messages.
      if(degree > 1)
      {
        if(caretPositions[functionIndex] > 2)
        {
          computeFit(g, degree);
          drawPolynomialCurve(g);
        }
      }
      else if(caretPositions[functionIndex] > 1)
      {
        computeFit(g, degree);
        drawPolynomialCurve(g);
      }
      functionIndex++;
    }
    curveFitMode = true;
  }

  // Removes the character before the caret in a table cell and redraws the cell text.
  private void deleteCellChar(Graphics g, int r, int c)
  {
    cellLeft = cellCol*cellWidth+leftMargin2;
    cellRight = cellLeft+cellWidth;
    cellIndex2 = r*rowStride+c+1;
    // labelList holds '\t', then the text, then '\f'. orderList is the index of the character
    // before the caret. typeList is the caret's x offset in the cell and countList is the text's x
    // offset.
    if(AppConstants.labelList[cellIndex2].charAt(AppConstants.orderList[cellIndex2]) == '\t')
    {
      return;
    }
    // If the caret would move left of the cell, the text shifts right by half a cell width (20
    // pixels for a 40-pixel cell) and the whole cell is redrawn.
    if(cellLeft+AppConstants.typeList[cellIndex2]-font.charWidth(AppConstants.labelList[cellIndex2].charAt(AppConstants.orderList[cellIndex2])) < cellLeft)
    {
      prepareCellRedraw();
      AppConstants.countList[cellIndex2] = AppConstants.countList[cellIndex2]+((cellRight-cellLeft)/2);
      g.setColor(0x00ffffff);
      g.fillRect(cellLeft+1, cursorY+1, (cellRight-cellLeft)-1, font.getHeight()-1);
      // The clip keeps characters from spilling into the neighbouring cell.
      g.setClip(cellLeft+1, cursorY, (cellRight-cellLeft)-1, font.getHeight());
      drawX = AppConstants.countList[cellIndex2]+cellLeft;
      g.setColor(0x00000000);
      charIndex = 1;
      while(AppConstants.labelList[cellIndex2].charAt(charIndex) != '\f')
      {
        g.drawChar(AppConstants.labelList[cellIndex2].charAt(charIndex), drawX, cursorY+1, Graphics.TOP | Graphics.LEFT);
        // orderList still holds the old caret index here, so the caret is placed after the
        // character at orderList-1.
        if(AppConstants.orderList[cellIndex2] == charIndex+1)
        {
          cursorX = drawX+font.charWidth(AppConstants.labelList[cellIndex2].charAt(charIndex));
          AppConstants.typeList[cellIndex2] = cursorX-cellLeft;
        }
        drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charIndex));
        charIndex++;
      }
    }
    else
    {
      // Otherwise only the part from the new caret to the cell's right edge is blanked and
      // redrawn.
      AppConstants.typeList[cellIndex2] -= font.charWidth(AppConstants.labelList[cellIndex2].charAt(AppConstants.orderList[cellIndex2]));
      cursorX = AppConstants.typeList[cellIndex2]+cellLeft;
      g.setColor(0x00ffffff);
      g.fillRect(cellLeft+AppConstants.typeList[cellIndex2], cursorY+1, (cellRight-cellLeft)-AppConstants.typeList[cellIndex2], font.getHeight()-1);
      prepareCellRedraw();
      charIndex = AppConstants.orderList[cellIndex2];
      drawX = AppConstants.typeList[cellIndex2]+cellLeft;
      g.setColor(0x00000000);
      g.setClip(cellLeft+1, cursorY, (cellRight-cellLeft)-1, font.getHeight());
      while(AppConstants.labelList[cellIndex2].charAt(charIndex) != '\f')
      {
        g.drawChar(AppConstants.labelList[cellIndex2].charAt(charIndex), drawX, cursorY+1, Graphics.TOP | Graphics.LEFT);
        drawX += font.charWidth(AppConstants.labelList[cellIndex2].charAt(charIndex));
        charIndex++;
      }
    }
    AppConstants.orderList[cellIndex2]--;
  }

  private void clearCell(Graphics g, int r, int c)
  {
    cellLeft = cellCol*cellWidth+leftMargin2;
    cellRight = cellLeft+cellWidth;
    cellIndex2 = r*rowStride+c+1;
    // An empty cell is '\t' then '\f', with caret index 0 and both offsets at 2 pixels.
    // deleteCellChar treats this state as having nothing to delete.
    AppConstants.orderList[cellIndex2] = 0;
    AppConstants.countList[cellIndex2] = 2;
    AppConstants.typeList[cellIndex2] = 2;
    g.setColor(0x00ffffff);
    g.fillRect(cellLeft+1, cursorY+1, (cellRight-cellLeft)-1, font.getHeight()-1);
    AppConstants.labelList[cellIndex2] = "";
    AppConstants.labelList[cellIndex2] = new StringBuffer().append(AppConstants.labelList[cellIndex2]).append('\t').toString();
    AppConstants.labelList[cellIndex2] = new StringBuffer().append(AppConstants.labelList[cellIndex2]).append('\f').toString();
  }

  private void restoreState()
  {
    leftMargin = savedLeftMargin;
    topMargin = savedTopMargin;
    cursorX = savedCursorX;
    cursorY = savedCursorY;
    backgroundColor2 = savedBackgroundColor;
    AppConstants.alphaIndex = savedAlphaIndex;
    AppConstants.ready = hasResult;
    autoScroll = savedAutoScroll;
    blocked = savedBlocked;
    altMode = savedAltMode;
    hint = savedHint;
    cursorRow = savedCursorRow;
    cursorCol = savedCursorCol;
    cellCol = savedCellCol;
    cellRow = savedCellRow;
    editingTable = savedEditing;
  }

  private void initLayout(Graphics g)
  {
    // The list ends one line above the bottom of the screen. With height 160, a 14-pixel font and
    // 6 rows, it starts at 160-14-84 = 62.
    scrollLimit = getHeight()-font.getHeight()-visibleRows*font.getHeight();
    columnsUsed = scrollLimit;
    scrollX = 0;
    cursorPos = 0;
    editColumn = 0;
    drawInputError(g);
    drawCoefficientTable(g, cursorPos, editColumn, scrollLimit, columnsUsed);
  }

  public final void onTick()
  {
    scrollOffset++;
    // After the tenth tick the counter is held at 9. Every later tick brings it back to 10 and
    // repaints again, and timeoutReached stays true.
    if(scrollOffset == 10)
    {
      timeoutReached = true;
      scrollOffset--;
      repaint();
    }
  }

  // Counts the characters between position i and the start of its line.
  private static int findLineStart(int i)
  {
    int i0 = 0;
    int offset = 0;
    // This loop leaves i0 at i+1 for any i of 0 or more, and the decrement below brings it back to
    // i.
    while(i0 <= i) {i0++;}

    i0--;
    int length = 0;
    // The character at i is counted unless it is itself a separator, and the '\t' at index 0 ends
    // the walk. For a buffer holding '\t','a','b','\r','c','d' and i = 5, 'd' and 'c' are counted
    // and the '\r' at 3 stops it, so the result is 2.
    while(AppConstants.charBufA[i0] != '\r' && AppConstants.charBufA[i0] != '\t')
    {
      i0--;
      length++;
    }
    return length;
  }

  private void drawCurrentRow(Graphics g)
  {
    g.setColor(backgroundColor2);
    g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
    g.setColor(0x00000000);
    // Only the first line is drawn, from index 1 up to '\r' or '\f', starting at that line's
    // cached x. The clip cuts off text past the row.
    drawX = cellCache[lineIndex];
    charIndex2 = 1;
    g.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
    while(AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
    {
      g.drawChar(AppConstants.charBufA[charIndex2], drawX, cursorY, Graphics.TOP | Graphics.LEFT);
      drawX += font.charWidth(AppConstants.charBufA[charIndex2]);
      charIndex2++;
    }
    cursorX = cellCache[lineIndex];
    AppConstants.alphaIndex = 0;
  }

  // Finds the start of the line above the caret and redraws the text from there.
  private void drawLastRow(Graphics g)
  {
    if(equationsShown)
    {
      g.setColor(0x00ffffff);
      g.fillRect(0, topMargin, getWidth(), (getHeight()-font.getHeight())-topMargin);
      charIndex = AppConstants.alphaIndex;
      while(AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t')
      {
        charIndex--;
      }
      // A '\t' means the caret is on the first line, so there is no line above. The text area has
      // already been blanked at this point.
      if(AppConstants.charBufA[charIndex] == '\t')
      {
        return;
      }
      // Steps past that separator to the one before it, and the increment then lands on the first
      // character of the line above. With the buffer '\t','a','b','\r','c','d' and the caret at 5,
      // the first scan stops at 3 and this one at 0, so lastX becomes 1.
      do
      {
        charIndex--;
      }
      while(AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\t');
      charIndex++;
      lastX = charIndex;

      drawLineNumbersAbove(g);
      drawTextPage(g);
    }
  }
}
