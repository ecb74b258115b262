package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the text buffer, the numbered rows, the axes and the fitted curve. State lives
 * in public fields and in AppConstants buffers, where '\r' ends a line and '\f' ends the text.
 */
public final class MathCanvas extends Canvas
{
   public boolean busy2 = false;
   public boolean calculating = false;
   public boolean statisticsMode = false;
   public boolean dirty = false;
   public boolean fitReady = false;
   public int functionIndex;
   public int curX, curY;
   public int cellsVisible;

   public int drawX, drawY;
   public int clipTop;
   public int bottomLimit;
   public int cellCol = 0, cellRow = 1;
public int cellPadding;
public int leftMargin = 2;
public int pageStart;
public int lastX;
public double yMin, yMax, xMin, xMax;
public int lineGap = 4;
public int headerHeight;
public int lineHeight;

public String headerText;
public Font font;
  public int columnsUsed;
  public int cursorY;

public String cellText;

public int visibleRows = 6;
public int gridCols = 2;
public int charIndex, charIndex2, endIndex;

public int dirty3;
public int textLength;
public int cellHeight;
public int equationCount;
public int fieldPadding;
public int degree = 1;

public int prevPixelX;

public int[] inputValues = new int[10];
public int[] caretPositions = new int[10];
public int menuMode, column, lineIndex, cellWidth, scrollX,
			cellColumn;
public char commandChar;
public boolean dragging = false;
public double currentValue2, determinant;

public TextInputMIDlet midlet;
public String minPointsMessage = "At least 3 points";
private void highlightLine(final Graphics graphics2) {

final Graphics graphics = graphics2;
    if (!this.fitReady)
    {
      return;
    }
    
    charIndex = lastX;

    // Finds the end of the line that starts at lastX. A '\f' means this is the last line, and
    // nothing is redrawn.
    while (AppConstants.charBufA[charIndex] != '\r' && AppConstants.charBufA[charIndex] != '\f')
    {
    	charIndex += 1;
    }

    if (AppConstants.charBufA[charIndex] == '\f')
    {
      return;
    }

    graphics.setColor(0xffffff);
    graphics.fillRect(0, headerHeight, getWidth(), getHeight() - 
              (font.getHeight() + headerHeight));
    // lastX moves past the '\r' to the start of the next line.
    charIndex += 1;
    lastX = charIndex;
    
    drawLineNumbers(graphics);
    drawTextPageHighlight(graphics);
}

private void drawLineNumbersAbove(final Graphics graphics)
{

  if(calculating) return;

  // Same numbering as drawLineNumbers, but it starts at lineIndex and skips rebuilding the index.
  charIndex = lineIndex - 1;
  int i = 0;

  do
  {
    endIndex = i;
    drawY = (headerHeight + (endIndex * (font.getHeight() + lineGap)));

    if (((charIndex <= equationCount + 1 ? 1 : 0) & ( drawY < bottomLimit ? 1 : 0)) == 0) break;
      graphics.setColor(0);
      graphics.drawString(new StringBuffer().append(Integer.toString(charIndex + 1)).append(".").toString(), 0, headerHeight + (endIndex * (font.getHeight() + lineGap)), 20);
      graphics.setColor(0xffffff);
      graphics.fillRect(leftMargin, headerHeight + (endIndex * (font.getHeight() + lineGap)), getWidth(), font.getHeight());
      charIndex += 1;
      i = endIndex + 1;
  }
  while (true);
}

private void drawLineNumbers(final Graphics graphics2)
{
final Graphics graphics = graphics2;
  // Runs before the calculating check, so the index is rebuilt even while a calculation is busy.
  rebuildLineIndex();

  if(calculating) return;

  charIndex = fieldPadding;
  int i = 0;

  do
  {
    endIndex = i;
    drawY = headerHeight + (endIndex * (font.getHeight() + lineGap));

    // Numbers run from fieldPadding+1. They stop after equationCount+2 or once a row would start
    // at bottomLimit. Rows are font height plus lineGap apart: header 20, font 12 and gap 4 put
    // row 2 at 52.
    if (((charIndex <= equationCount + 1 ? 1 : 0) & ( drawY < bottomLimit ? 1 : 0)) == 0) break;
      graphics.setColor(0);
      // Anchor 20 is Graphics.TOP | LEFT.
      graphics.drawString(new StringBuffer().append(Integer.toString(charIndex + 1)).append(".").toString(), 0, headerHeight + (endIndex * (font.getHeight() + lineGap)), 20);
      graphics.setColor(0xffffff);
      graphics.fillRect(leftMargin, headerHeight + (endIndex * (font.getHeight() + lineGap)), getWidth(), font.getHeight());
      charIndex += 1;
      i = endIndex + 1;
  }
  while (true);
}

/**
 * Returns the index of the lineNumber-th '\r' in charBufA, or 0 when lineNumber is 0. The buffer
 * must hold at least that many '\r' characters.
 */
private static int findLineStart2(final int lineNumber)
{

  int i = 0;
  int j = 0;

  while (j < lineNumber)
  {

    if (AppConstants.charBufA[i]== '\r')
    {
      j++;
    }

    i++;
  }

  i--;

  if (i < 0)
  {
    i = 0;
  }

  return i;
}

private void drawText(Graphics graphics2)
{
final Graphics graphics = graphics2;
  

  drawY = headerHeight;
  drawX = cellPadding;
  charIndex2 = menuMode;
  graphics.setColor(0);
  
  // Each '\r' starts a new row at cellPadding. Drawing stops at '\f' or once drawY passes
  // bottomLimit.
  while ((AppConstants.charBufA[charIndex2] !='\f') & (drawY <= bottomLimit))
  {
    while ((AppConstants.charBufA[charIndex2] !='\f') && (AppConstants.charBufA[charIndex2]!='\r'))
    {
      graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, drawY, 20);
      drawX = drawX + font.charWidth(AppConstants.charBufA[charIndex2]);
      charIndex2 += 1;
    }

    if (AppConstants.charBufA[charIndex2]=='\f')
    {
      return;
    }

    drawX = cellPadding;
    charIndex2 += 1;
    drawY += font.getHeight();
  }
}
private void drawCoefficientTable(Graphics graphics, int param2, int param3, int param4, int param5)
{

    final Graphics graphics2 = graphics;
    final int startIndex = param2;
    final int arrRow = param3;
    final int top = param4;
    final int bottom = param5;
    Graphics g = graphics2;
    charIndex = startIndex;
    int k = top;
    g.setColor(13884671);
    g.fillRect(0, k - 1, font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W'), visibleRows * font.getHeight() + 1);
    g.setColor(255);    
    g.drawRect(0, k - 1, font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W'), visibleRows * font.getHeight() + 1);
    g.setColor(255);
    // The clamp writes visibleRows itself, so a smaller count stays in effect for later calls.
    if (visibleRows > inputValues[column])
    {
      visibleRows = inputValues[column];
    }

    endIndex = 1;

    while (endIndex <= visibleRows)
    {
      g.drawString(AppConstants.softKeyLabels[charIndex][column], 0, k, 20);
      k += font.getHeight();
      charIndex += 1;
      endIndex += 1;
    }

    g.setColor(65280);

    final int leftPadding = 0;
    final int width = font.stringWidth("Polynomial fitting") + 2 * font.charWidth('W') - 2;
    final int highlightY = bottom; 	
    final int height = font.getHeight();
    // The highlighted row is drawn at bottom with the label arrRow, over the listed rows.
    g.fillRect(leftPadding,highlightY,width,height);    

    g.setColor(0xffffff);

    g.drawString(AppConstants.softKeyLabels[arrRow][column], 0, highlightY, 20);
    
}
private void drawTextFromBottom(final Graphics graphics)
{
  // Starts with the line at menuMode, drawn at bottomLimit, then walks back one line per row up to
  // the header.
  cellColumn = menuMode;
  drawY = cursorY - font.getHeight();
  drawX = cellPadding;
  graphics.setColor(0);
  charIndex2 = cellColumn;

  while (AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
  {
    graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, bottomLimit, 20);
    drawX += font.charWidth(AppConstants.charBufA[charIndex2]);
    charIndex2 += 1;
  }

  drawY -= font.getHeight();
  // menuMode-1 is the '\r' ending the previous line, so menuMode-2 is that line's last character.
  // An empty previous line still works, because the walk stops at once and draws nothing.
  cellColumn -= 2;

  while (drawY >= headerHeight)
  {
    drawX = cellPadding;
    dirty3 = cellColumn;
    
    // walk back to the start of the previous line
    while (AppConstants.charBufA[dirty3] != '\t' && AppConstants.charBufA[dirty3] != '\r')
    {
      dirty3 -= 1;
    }

    cellColumn = dirty3 - 1;
    dirty3++;
    charIndex2 = dirty3;

    while (AppConstants.charBufA[charIndex2] != '\f' && AppConstants.charBufA[charIndex2] != '\r')
    {
      graphics.drawChar(AppConstants.charBufA[charIndex2], drawX, drawY, 20);
      drawX += font.charWidth(AppConstants.charBufA[charIndex2]) ;
      charIndex2 += 1;
    }

    drawY -= font.getHeight();
    dirty3 = cellColumn;
  }
}
/* Cuts the number text in inputChars to three decimals, keeping any exponent. */
private void normalizeExponent()
{
  charIndex = 0;

  while (AppConstants.inputChars[charIndex] != '.' & AppConstants.inputChars[charIndex] != '\n')
  {    
    charIndex += 1;
  }

  if (AppConstants.inputChars[charIndex]=='.')
  {
    charIndex += 1;
    endIndex = charIndex;
    int k = 3;

    // Keeps at most three digits after the '.'. If the fraction is shorter, the text is left as it
    // is. Text with no '.' is never changed. The text must end in '\n' or the scans run past it.
    while (AppConstants.inputChars[endIndex] != 'E' & AppConstants.inputChars[endIndex] != '\n' & k >= 1)
    {
      endIndex += 1;
      k -= 1;
    }

    if (k >= 1)
    {
      return;
    }
    else
    {
        charIndex = endIndex;

        while (AppConstants.inputChars[charIndex]!='E' & AppConstants.inputChars[charIndex]!= '\n')
        {
          charIndex += 1;
        }

        if (AppConstants.inputChars[charIndex] == 'E')
        {

          while (AppConstants.inputChars[charIndex] !='\n')
          {
            // Moves the exponent left over the cut digits: "1.23456E-5" becomes "1.234E-5" and
            // "1.2345" becomes "1.234".
            AppConstants.inputChars[endIndex] = AppConstants.inputChars[charIndex];
            charIndex += 1;
            endIndex += 1;
          }          
        }
        AppConstants.inputChars[endIndex] = '\n';
      }

    }
  
}
private void drawAxes(final Graphics graphics)
{
  // The determinant field is reused here as x units per pixel. For x in -5..5 and width 101 it is
  // 0.1, which puts the y axis at pixel 50.
  determinant = (xMax - xMin) / (getWidth() - 1);
  double d1;

  if (yMin == yMax)
  {
    if (yMin > 0)
    {
      d1 = getHeight() - 19;
    }
    else
    {
      d1 = getHeight() / 2 - 19;
    }

    drawY = (int)d1;
  }
  else
  {
    if (yMin > 0)
    {
      d1 = getHeight() - 19;
    }
    else
    {
      // With negative yMin the x axis moves up from the bottom margin. Height 138 with y in -2..8
      // gives 119 - 2*100/10 = 99.
      d1 = getHeight() - 19 + yMin * (getHeight() - 38) / (yMax - yMin);
    }

    drawY = (int)d1;
  }

  double d2 = xMin;

  if (xMin > 0 || xMin < 0 && xMax < 0)
  {
    d2 = 1;
  }

  if (xMin < 0 && xMax < 0)
  {
    drawY = getHeight() - 19;
  }

  graphics.drawLine((int)d2, drawY, getWidth() - 1, drawY);

  // Arrowhead reaches 4 pixels back and 3 pixels to each side of the axis end.
  graphics.drawLine(getWidth() - 1 - 4, drawY - 3, getWidth() - 1, drawY);
  graphics.drawLine(getWidth() - 1 - 4, drawY + 3, getWidth() - 1, drawY);
  graphics.drawLine(getWidth() - 1 - 4, drawY - 3, getWidth() - 1 - 4, drawY + 3);

  // When the axis sits too close to the header, only the xMax label is drawn, and it goes at the
  // top.
  if (drawY - font.getHeight() < headerHeight)
  {
    graphics.drawString(Double.toString(xMax), getWidth() - 1 - font.stringWidth(Double.toString(xMax)), headerHeight, 20);
  }
  else
  {
    graphics.drawString(Double.toString(xMin), 0, drawY - font.getHeight(), 20);
    graphics.drawString(Double.toString(xMax), getWidth() - 1 - font.stringWidth(Double.toString(xMax)), drawY - font.getHeight(), 20);
  }

  d2 = 1;

  if (xMin < 0 && xMax > 0)
  {
    d2 = (int)(-xMin / determinant);
  }

  graphics.drawLine((int)d2, 19, (int)d2, getHeight() - 19);
  graphics.drawLine((int)d2 - 4, 22, (int)d2, 19);
  graphics.drawLine((int)d2 + 4, 22, (int)d2, 19);
  graphics.drawLine((int)d2 - 4, 22, (int)d2 + 4, 22);

  if (yMin == yMax)
  {
    return;
  }

  // The yMax label is cut to one digit after the '.', so "12.345" is drawn as "12.3".
  String s = Double.toString(yMax);
  charIndex = s.length();
  endIndex = 0;

  while (endIndex < charIndex && s.charAt(endIndex)!='.')
  {
    endIndex += 1;
  }

  if (s.charAt(endIndex)=='.')
  {
    s = s.substring(0, endIndex + 2);
  }

  graphics.drawString(s, (int)d2, 19, 20);
}
/* Least-squares polynomial fit of the current function's points. */
private double[][] computeFit(final Graphics graphics2, final int degree2)
{
// Builds the normal equations for y = c0 + c1*x + ... + cn*x^n. Here [i][1] is x and [i][0] is y.
// For points (1,2) and (2,3) at degree 1, the matrix is [[2,3],[3,5]] and the right side is [5,8],
// giving c0=1 and c1=1.
final int degree = degree2;
  double[][] arrayOfDouble1 = new double[degree + 1][degree + 1];
  double[] arrayOfDouble2 = new double[degree + 1];
  double[] powers = new double[degree + 1];

  // Row 0 gets the plain powers, including the point count at [0][0]. Rows 1..n get the products
  // of powers. Only the first caretPositions[functionIndex] points are read.
  for (int i = 0; i < caretPositions[functionIndex]; i++)
  {
    arrayOfDouble2[0] += AppConstants.matrixData[i][0][functionIndex];
    double pow = 1;

    for (int j = 0; j < degree + 1; j++)
    {
      powers[j] = pow;
      arrayOfDouble1[0][j] += pow;
      pow *= AppConstants.matrixData[i][1][functionIndex];
    }

    for (int j = 1; j < degree + 1; j++)
    {
      arrayOfDouble2[j] += AppConstants.matrixData[i][0][functionIndex] * powers[j];

      for (int k = 0; k < arrayOfDouble2.length; k++)
      {
        arrayOfDouble1[j][k] += powers[j] * powers[k];
      }
    }
  }

  double[][] arrayOfDouble3 = solveGaussian(arrayOfDouble1, arrayOfDouble2);
  double d = 0.0D;
  // Stored in the shared vectorData, which drawFitCurve reads to build its formula.
  AppConstants.vectorData = arrayOfDouble3;
  return AppConstants.vectorData;
}

private boolean drawIfInvalid(final Graphics graphics)
{	
  // Drawing starts only when menuName differs from the saved name, and only then does the method
  // return true.
  if (AppConstants.menuName.equals(BirthdayStore.getSavedName()))
  {
    return false;
  }

  startDrawing(graphics);

  return true;
}
/**
 * Copies both inputs first, so the caller's normal equations are not changed. The answer goes in
 * column functionIndex of a 20x10 array, with row i holding the coefficient of x^i. So length must
 * be at most 20 and functionIndex below 10. Rows past length stay 0.
 */
private double[][] solveGaussian(final double[][] coefficients, final double[] constants)
{
  final double[][] matrix = new double[coefficients.length][coefficients[0].length];
  final double[] vector = new double[constants.length];
  final int length = vector.length;
  final double[][] result = new double[20][10];  

  for (int i = 0; i < coefficients.length; i++)
  {
    for (int j = 0; j < coefficients[i].length; j++)
    {
      matrix[i][j] = coefficients[i][j];
    }

    vector[i] = constants[i];
  }

  
  // Forward elimination runs with no row swaps. A zero on the diagonal divides by zero and makes
  // the coefficients infinite or NaN. Entries below the diagonal are never cleared, because
  // back-substitution only reads j > i.
  for (int i = 0; i < length - 1; i++)
  {
    final double pivot = matrix[i][i];
    for (int j = i + 1; j < length; j++)
    {    	
      final double factor = matrix[j][i] / pivot;
      for (int l = i + 1; l < length; l++)
      {
        matrix[j][l] = matrix[j][l] - factor * matrix[i][l];
      }
      vector[j] -= factor * vector[i];
    }	
  }
  // Back-substitution phase
  result[length-1][functionIndex] = vector[length-1] / matrix[length-1][length-1];
  // Walks upward from the last row, so each result[j] is solved before row i reads it.
  for (int i = length-2; i >= 0; --i)
  {
    double sum = vector[i];
    for (int j = i + 1; j < length; ++j)
    {
      sum -= matrix[i][j] * result[j][functionIndex];
    }
    result[i][functionIndex] = (sum / matrix[i][i]);
  }

  return result;
}

/**
 * Same least-squares fit, but 1/y is fitted against powers of 1/x.
 */
private double[][] fitReciprocalX(final Graphics graphics2, final int degree2)
{
final int degree = degree2;
  final double[][] arrayOfDouble1 = new double[degree + 1][degree + 1];
  final double[] arrayOfDouble2 = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < caretPositions[functionIndex]; i++)
  {
    final double d1 = 1.0D / AppConstants.matrixData[i][0][functionIndex];
    double r;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(r = 1.0D / AppConstants.matrixData[i][1][functionIndex]) && !Double.isInfinite(r)
        && !Double.isNaN(d1) && !Double.isInfinite(d1))
    {
      arrayOfDouble2[0] += d1;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double d2 = 1.0D / AppConstants.matrixData[i][1][functionIndex];
        powers[j] = pow;
        arrayOfDouble1[0][j] += pow;
        pow *= d2;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double d2 = 1.0D / AppConstants.matrixData[i][0][functionIndex];
        arrayOfDouble2[j] += d2 * powers[j];

        for (int k = 0; k < arrayOfDouble2.length; k++)
        {
          arrayOfDouble1[j][k] += powers[j] * powers[k];
        }
      }
    }
  }

  final double[][] arrayOfDouble3 = solveGaussian(arrayOfDouble1, arrayOfDouble2);
  final double d = 0.0D;
  AppConstants.vectorData = arrayOfDouble3;
  return AppConstants.vectorData;
}

/**
 * Same least-squares fit, but the plain y is fitted against powers of 1/x.
 */
private double[][] fitReciprocalY(final Graphics graphics2, final int degree2)
{
final int degree = degree2;
  final double[][] arrayOfDouble1 = new double[degree + 1][degree + 1];
  final double[] arrayOfDouble2 = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < caretPositions[functionIndex]; i++)
  {
    final double d1 = AppConstants.matrixData[i][0][functionIndex];
    double r;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(r = 1.0D / AppConstants.matrixData[i][1][functionIndex]) && !Double.isInfinite(r)
        && !Double.isNaN(d1) && !Double.isInfinite(d1))
    {
      arrayOfDouble2[0] += d1;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double d2 = 1.0D / AppConstants.matrixData[i][1][functionIndex];
        powers[j] = pow;
        arrayOfDouble1[0][j] += pow;
        pow *= d2;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double d2 = AppConstants.matrixData[i][0][functionIndex];
        arrayOfDouble2[j] += d2 * powers[j];

        for (int k = 0; k < arrayOfDouble2.length; k++)
        {
          arrayOfDouble1[j][k] += powers[j] * powers[k];
        }
      }
    }
  }

  final double[][] arrayOfDouble3 = solveGaussian(arrayOfDouble1, arrayOfDouble2);
  final double d = 0;
  
  AppConstants.vectorData = arrayOfDouble3;
  return AppConstants.vectorData;
}

/**
 * Same least-squares fit, with both x and y passed through MathFunctions.sqrtDepthMinusOne first.
 */
private double[][] fitLogTransformed(final Graphics graphics2, final int degree2)
{
final int degree = degree2;
  final double[][] arrayOfDouble1 = new double[degree + 1][degree + 1];
  final double[] arrayOfDouble2 = new double[degree + 1];
  final double[] powers = new double[degree + 1];

  for (int i = 0; i < caretPositions[functionIndex]; i++)
  {
    double d1 = 
      MathFunctions.sqrtDepthMinusOne(AppConstants.matrixData[i][0][functionIndex]);
    double r;

    // points whose transformed values are not finite are skipped
    if (!Double.isNaN(r = 
          MathFunctions.sqrtDepthMinusOne(AppConstants.matrixData[i][1][functionIndex])) && !Double.isInfinite(r)
        && !Double.isNaN(d1) && !Double.isInfinite(d1))
    {
      arrayOfDouble2[0] += d1;
      double pow = 1;

      for (int j = 0; j < degree + 1; j++)
      {
        final double d2 = 
          MathFunctions.sqrtDepthMinusOne(AppConstants.matrixData[i][1][functionIndex]);
        powers[j] = pow;
        arrayOfDouble1[0][j] += pow;
        pow *= d2;
      }

      for (int j = 1; j < degree + 1; j++)
      {
        final double d2 = 
          MathFunctions.sqrtDepthMinusOne(AppConstants.matrixData[i][0][functionIndex]);
        arrayOfDouble2[j] += d2 * powers[j];

        for (int k = 0; k < arrayOfDouble2.length; k++)
        {
          arrayOfDouble1[j][k] += powers[j] * powers[k];
        }
      }
    }
  }

  final double[][] arrayOfDouble3 = solveGaussian(arrayOfDouble1, arrayOfDouble2);
  final double d = 0.0D;

  AppConstants.vectorData = arrayOfDouble3;
  return AppConstants.vectorData;
}

private void drawFitCurve(final Graphics graphics)
{
  // 1/c is NaN only when c itself is NaN, since 1/0 gives Infinity. So only a NaN constant term
  // stops the drawing.
  if (Double.isNaN(1.0D / AppConstants.vectorData[0][functionIndex]))
  {
    return;
  }
  

  cellText = "f(x)=";
  AppConstants.charBufA[AppConstants.alphaIndex] = 'y';
  AppConstants.alphaIndex += 1;
  AppConstants.charBufA[AppConstants.alphaIndex] = '=';
  AppConstants.alphaIndex += 1;

  // Writes the formula twice: as "y=..." into charBufA, ending with '\r', and as "f(x)=..." into
  // cellText. With c0=2 and c1=4 the charBufA text is y=0.25*x/(1+0.5*x).
  for (int k1 = 0; k1 <= degree; k1++)
  {
    if (k1 == 0)
    {
      String  s = Double.toString(1.0D / AppConstants.vectorData[1][functionIndex]);
      textLength = s.length();
      s.getChars(0, textLength, AppConstants.inputChars, 0);
      AppConstants.inputChars[textLength] = '\n';
      // charBufA receives the number cut to three decimals, but cellText keeps the full
      // Double.toString text.
      normalizeExponent();
      charIndex = 0;

      while (AppConstants.inputChars[charIndex] != '\n')
      {
        AppConstants.charBufA[AppConstants.alphaIndex]=AppConstants.inputChars[charIndex] ;
        AppConstants.alphaIndex += 1;
        charIndex += 1;
      }

      cellText = new StringBuffer().append(cellText).append(Double.toString(1.0D / AppConstants.vectorData[1][functionIndex])).toString();
      cellText = new StringBuffer().append(cellText).append('*').toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = '*';
      AppConstants.alphaIndex += 1;
      cellText = new StringBuffer().append(cellText).append("x").toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = 'x';
      AppConstants.alphaIndex += 1;
      cellText = new StringBuffer().append(cellText).append("/(").toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = '/';
      AppConstants.alphaIndex += 1;
      AppConstants.charBufA[AppConstants.alphaIndex] = '(';
      AppConstants.alphaIndex += 1;
    }
    else
    {
      String  s2 = Double.toString(AppConstants.vectorData[0][functionIndex] / 
            AppConstants.vectorData[1][functionIndex]);
      textLength = s2.length();
      s2.getChars(0, textLength, AppConstants.inputChars, 0);
      AppConstants.inputChars[textLength] = '\n';
      normalizeExponent();
      cellText = new StringBuffer().append(cellText).append("1").toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = '1';
      AppConstants.alphaIndex += 1;

      // A '+' is added only for a positive term, because a negative value brings its own '-' sign.
      if (AppConstants.vectorData[0][functionIndex] / AppConstants.vectorData[1][functionIndex] > 0.0D)
      {
        cellText = new StringBuffer().append(cellText).append("+").toString();
        AppConstants.charBufA[AppConstants.alphaIndex] = '+';
        AppConstants.alphaIndex += 1;
      }

      charIndex = 0;

      while (AppConstants.inputChars[charIndex] != '\n')
      {
        AppConstants.charBufA[AppConstants.alphaIndex]=AppConstants.inputChars[charIndex] ;
        AppConstants.alphaIndex += 1;
        charIndex += 1;
      }

      cellText = new StringBuffer().append(cellText).append(Double.toString(AppConstants.vectorData[0][functionIndex] / 
              AppConstants.vectorData[1][functionIndex])).toString();
      cellText = new StringBuffer().append(cellText).append('*').toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = '*';
      AppConstants.alphaIndex += 1;
      cellText = new StringBuffer().append(cellText).append("x)").toString();
      AppConstants.charBufA[AppConstants.alphaIndex] = 'x';
      AppConstants.alphaIndex += 1;
      AppConstants.charBufA[AppConstants.alphaIndex] = ')';
      AppConstants.alphaIndex += 1;
    }
  }

  AppConstants.charBufA[AppConstants.alphaIndex] = '\r';  
  AppConstants.alphaIndex += 1;
  textLength = cellText.length();
  // Overwrites the number text left in inputChars with the whole cellText line.
  cellText.getChars(0, textLength, AppConstants.inputChars, 0);
  AppConstants.inputChars[textLength] = '\n';
  // The step is one pixel's width of x, so each column of the screen gets about one sample.
  double dInc = (xMax - xMin) / getWidth();
  currentValue2 = xMin;
  // x maps to pixels 1..width-1 and y maps between 19-pixel top and bottom margins. With width 101
  // and x in 0..10, x=5 lands on pixel 51.
  prevPixelX = (int)(1.0D + 
          (currentValue2 - xMin) * (getWidth() - 1) / (xMax - xMin));
  cellsVisible = (int)(getHeight() - 19 - (evaluate(currentValue2) - yMin) * 
          (getHeight() - 38) / (yMax - yMin));
  graphics.setColor  (AppConstants.colorPalette[functionIndex]);
  // Limits the curve to the area below clipTop and above the bottom font-height strip. The clip is
  // reset to the full canvas afterward so later drawing is not cut.
  graphics.setClip(0, this.clipTop, getWidth(), getHeight() - this.clipTop - font.getHeight());

  while (currentValue2 < xMax)
  {
    curX = 
      (int)(1.0D + (currentValue2 - xMin) * (getWidth() - 1) / (xMax - xMin));
    curY = ((int)(getHeight() - 19 - 
            (evaluate(currentValue2) - yMin) * (getHeight() - 38) / (yMax - yMin)));
    graphics.drawLine(prevPixelX, cellsVisible, curX, curY);
    currentValue2 += dInc;
    cellsVisible = curY;
    prevPixelX = curX;
  }

  graphics.setClip(0, 0, getWidth(), getHeight());
}

}
