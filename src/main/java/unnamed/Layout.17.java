package unnamed;

import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Layout extends PageCanvas implements CommandListener, Runnable {
        public Display display;
        public boolean dirty4 = false;
        public boolean enabled = true;
        public static int bufferCount;
        public boolean useAltLabels = false;
        public int currentIndex;
        public boolean dirty22 = false;
        public boolean firstRun = true;
        public boolean editing = false;
        public boolean locked = false;
        private boolean[] enabledItemsA = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
                false, false, false, false, false, false};
        private boolean[] charFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true};
        private boolean[] tokenFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
                false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
        private boolean[] altKeyFlagsAlt = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
        public boolean atTop = false;
        public boolean axisShown = false;
        public boolean gridShown = false;
        public int lastIndex;
        public int charPos;
        public int cycleIndex;
        public char quoteChar = '"';
        public boolean editing2 = false;
        public int lastIndex2;
        public String errorMessage;
        public boolean dirty3;
        public boolean aborted2 = false;
        public int caretOffset;
        public boolean scanning = false;
        public double rightValue;
        public double currValue;
        public boolean backRequested = false;
        public int lineStart2;
        public Font font2;
        public char[] maxXChars;
        public static int elapsedTicks;
        public int columnWidth;
        public int fontStyleIndex;
        public int fontSizeIndex;
        public int fontFaceIndex;
        public static char[] exprBuffer;
        public boolean atLineBreak;
        private boolean repaintNeeded;
        public static int screenHeight;
        public int headerHeight2;
        public int gridTop;
        public int areaHeight;
        public int cursorLineStart;
        private void drawMenuGridSmall(Graphics graphics)
        {
        	boolean usealternatekeyflag = false;

        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            graphics.setColor(0xd3dcff);

            for (int i = 0; i <= 5; i++)
            	graphics.drawLine(super.pageWidthLimit + i * super.headerHeight, gridTop, super.pageWidthLimit + i * super.headerHeight, gridTop + 4 * super.footerHeight);

            for (int i = 0; i <= 4; i++)
            	graphics.drawLine(super.pageWidthLimit, gridTop + i * super.footerHeight, super.pageWidthLimit + 5 * super.headerHeight, gridTop + i * super.footerHeight);

        	graphics.setColor(0x00ff00);

            for (int i = 0; i < 20; i++)
            {
            	graphics.setColor(0x00ff00);

                usealternatekeyflag = (AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? charFlags[i] : enabledItemsA[i]);

                scanning = usealternatekeyflag;
                if (scanning) {
                	graphics.setColor(0, 0, 0);
                }
                
                String s = (useAltLabels ? new String(AppConstants.operatorLabelsAlt[i]) : new String(AppConstants.operatorLabels[i]));
                
                if (s.lastIndexOf('(') > 0) s = s.substring(0, s.lastIndexOf('('));
             
                graphics.drawString(s, super.pageWidthLimit + (i % 5) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 5) * super.footerHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        private void computeGridLayout(Graphics graphics)
        {
        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            super.headerHeight = graphics.getFont().stringWidth("TEMP") + 5;
            super.pageHeightLimit = areaHeight - gridTop;
            super.footerHeight = super.pageHeightLimit / 6;
            super.margin = graphics.getClipWidth();
            super.headerHeight = super.margin / 5;
            super.pageWidthLimit = 0;
            super.focusIndex = super.minOffset;
        }
        
        private void drawMenuGridLarge(Graphics graphics)
        {
        	boolean keyEnabled = false;

        	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            graphics.setColor(0xd3dcff);

            for (int i = 0; i <= 5; i++)
            	graphics.drawLine(super.pageWidthLimit + i * super.headerHeight, gridTop, super.pageWidthLimit + i * super.headerHeight, gridTop + 6 * super.footerHeight);

            for (int i = 0; i <= 6; i++)
            	graphics.drawLine(super.pageWidthLimit, gridTop + i * super.footerHeight, super.pageWidthLimit + 5 * super.headerHeight, gridTop + i * super.footerHeight);

        	graphics.setColor(0x00ff00);

            for (int i = 0; i < 30; i++)
            {
                graphics.setColor(0x00ff00);

                keyEnabled = (AppConstants.menuName.equals(BirthdayStore.getSavedName()) ? altKeyFlagsAlt[i] : tokenFlags[i]);

                scanning = keyEnabled;

                if (scanning) {
                	graphics.setColor(0, 0, 0);
                }
                
                String s = new String(AppConstants.functionLabels[i]);
                if (s.lastIndexOf('(') > 0) s = s.substring(0, s.lastIndexOf('('));
                graphics.drawString(s, super.pageWidthLimit + (i % 5) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 5) * super.footerHeight + 1 + 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        // Redraws the line holding the caret and the line that follows it after a line break.
        private void drawTextLine(Graphics graphics, Font font)
        {
        	atLineBreak = false;
        	caretOffset = columnOf(AppConstants.alphaIndex);
        	columnWidth = super.rowX[super.lineIndex];
        	super.cols[super.lineIndex] = caretOffset;

        	if (repaintNeeded) {
        		drawCursor(graphics);
        	}

        	cursorLineStart = AppConstants.alphaIndex;

        	if (AppConstants.charBufA[cursorLineStart] == 13) {
        		AppConstants.alphaIndex++;
        		atLineBreak = true;
        	}

        	int lineEnd = AppConstants.alphaIndex;

        	while(AppConstants.charBufA[lineEnd] != 12 && AppConstants.charBufA[lineEnd] != 13) lineEnd++;

        	if (AppConstants.charBufA[lineEnd] == 12) {
        		if (atLineBreak) AppConstants.alphaIndex--; 
        		return;
        	}

        	graphics.setColor(0xffffff);
        	graphics.fillRect(AppConstants.cursorX - 1, AppConstants.pageIndex, getWidth(), font.getHeight());
        	graphics.setColor(0);

        	int beginOffset=cursorLineStart;

        	while(AppConstants.charBufA[beginOffset] != 9 & AppConstants.charBufA[beginOffset] != 13)
        		beginOffset--;

        	AppConstants.alphaIndex = ++beginOffset;
        	super.pos = super.rowX[super.lineIndex];

        	graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        	while(AppConstants.charBufA[AppConstants.alphaIndex] != 12 & AppConstants.charBufA[AppConstants.alphaIndex] != 13)
        	{
        		graphics.drawChar(AppConstants.charBufA[AppConstants.alphaIndex], super.pos, AppConstants.pageIndex, Graphics.TOP | Graphics.LEFT);
        		super.pos += font.charWidth(AppConstants.charBufA[AppConstants.alphaIndex]);
        		AppConstants.alphaIndex++;
        	}

        	atLineBreak = false;
        	AppConstants.alphaIndex = lineEnd + 1;
        	lineStart2 = AppConstants.alphaIndex;
        	AppConstants.pageIndex += font.getHeight() + super.lineGap;
        	super.lineIndex++;
        	columnWidth = super.rowX[super.lineIndex];
        	AppConstants.alphaIndex = lineOffset(super.lineIndex) + super.cols[super.lineIndex];

        	if (AppConstants.pageIndex > AppConstants.cursorY)
        	{
        		graphics.setClip(0, 0, getWidth(), getHeight());
        		paintLinesDown(graphics);
        		AppConstants.pageIndex -= font.getHeight() + super.lineGap;
        	}

        	for (int i = AppConstants.alphaIndex; AppConstants.charBufA[i] != 13 && AppConstants.charBufA[i] != 9; i--) {
        		columnWidth += font.charWidth(AppConstants.charBufA[i]);
        	}

        	AppConstants.itemCount = columnWidth;

        	int startOffset = AppConstants.alphaIndex;

        	while(AppConstants.charBufA[startOffset] != 9 & AppConstants.charBufA[startOffset] != 13)
        		startOffset--;

        	super.lineY = ++startOffset;
        	super.pos = super.rowX[super.lineIndex];
        	graphics.setClip(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        	graphics.setColor(super.bgColor);
        	graphics.fillRect(AppConstants.cursorX, AppConstants.pageIndex, getWidth(), font.getHeight());
        	graphics.setColor(0);
        	while(AppConstants.charBufA[super.lineY] != 12 & AppConstants.charBufA[super.lineY] != 13)
        	{
        		graphics.drawChar(AppConstants.charBufA[super.lineY], super.pos, AppConstants.pageIndex, Graphics.TOP | Graphics.LEFT);
        		super.pos += font.charWidth(AppConstants.charBufA[super.lineY]);
        		super.lineY++;
        	}

        	graphics.setClip(0, 0, getWidth(), getHeight());
        }

        
        
        private void copyInputToBuffer(Graphics graphics)
        {
        	for (super.pos = 0; AppConstants.charBufA[super.pos] != 12; super.pos++) AppConstants.charBufB[super.pos] = AppConstants.charBufA[super.pos];

        	AppConstants.charBufB[super.pos] = 12;
        	super.isSelecting = false;
        	super.showingResult = true;
        	paintResultScreen(graphics);
        }
        
        private void drawMainMenuIcon(Graphics graphics, int i)
        {
        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.calculator, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + 1 + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Equation, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.integral, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Function, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.LinearSystem, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + 1 + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Forward, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawStatsMenuIcon(Graphics graphics, int i)
        {
        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Statistics, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Regression, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Interpolation, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Matrix, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Back, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Forward, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawToolsMenuIcon(Graphics graphics, int i)
        {

        	if (i == 0)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.PeriodicTable, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 1)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Fourier, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 2)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Graph, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 3, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 3)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Graph3D, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 4)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Conversion, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
        	else if (i == 5)
        		graphics.drawImage(ValdaLin.TextInputMIDlet.Back, super.pageWidthLimit + (i % 2) * super.headerHeight + super.headerHeight / 2 + 1, gridTop + (i / 2) * super.footerHeight + font2.getHeight(), Graphics.TOP | Graphics.HCENTER);
        	else
        		return;
        }
        
        private void drawResultValue(Graphics graphics)
        {
        	graphics.setColor(0xffffff);
        	graphics.fillRect(AppConstants.cursorX, AppConstants.selectedIndex + 2 * (font2.getHeight() + super.lineGap), getWidth(), font2.getHeight());
        	graphics.setColor(0x0000ff);
        	graphics.drawString(Double.toString(super.ratio), AppConstants.cursorX, AppConstants.selectedIndex + 2 * (font2.getHeight() + super.lineGap), Graphics.TOP | Graphics.LEFT);
        }
        private static char randomSerialChar(int i, Random random)
        {
        	int j;

        	for (; (j = Math.abs(random.nextInt(i))) < 0 || j > 32;);
        	return AppConstants.alphabetChars[j];
        }

        public static void generateSerial()
        {
        	Random random = new Random();
        	AppConstants.lastInput = "";

        	for (int i = 0; i <= 7; i++) {
        		AppConstants.lastInput += (randomSerialChar(32, random));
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
        	graphics.fillRect(0,0,getWidth(),headerHeight2+AppConstants.selectedIndex);
        	AppConstants.cursorX = 2;
        	graphics.setColor(0xd3dcff);
        	graphics.fillRect(0, 0, getWidth(), AppConstants.selectedIndex - 2);
        	drawBottomButtons(graphics);
        	fontStyleIndex = 0;
        	fontSizeIndex = 1;
        	fontFaceIndex = 1;
        	font2 = Font.getFont(AppConstants.bitShifts[fontStyleIndex],
        							AppConstants.modeIndices[fontSizeIndex],
        							AppConstants.shiftMasks[fontFaceIndex]);
        	graphics.setFont(font2);
        	graphics.setColor(0);
        	graphics.drawString("Activation", 0, 0, Graphics.TOP | Graphics.LEFT);
        	dirty4 = false;
        	backRequested = true;
        	graphics.setColor(0);
        	graphics.drawString("Serial Number:", AppConstants.cursorX, AppConstants.selectedIndex + font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        	graphics.setColor(0xd3dcff);
        	graphics.drawRect(AppConstants.cursorX, AppConstants.selectedIndex + 2 * font2.getHeight() - 1, getWidth(), font2.getHeight() + 1);
        	graphics.setColor(0);
        	graphics.drawString(AppConstants.lastInput, AppConstants.cursorX + 1, AppConstants.selectedIndex + 2 * font2.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        	graphics.drawString("Type Password:", AppConstants.cursorX, AppConstants.selectedIndex + 4 * font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        	graphics.setColor(0xd3dcff);
        	graphics.drawRect(AppConstants.cursorX, AppConstants.selectedIndex + 5 * font2.getHeight() - 1, getWidth(), font2.getHeight() + 1);
        }

        private void resetActivationState(Graphics graphics)
        {
        	drawActivationScreen(graphics);
        	graphics.setColor(super.bgColor);
        	AppConstants.itemCount = AppConstants.cursorX + 2;
        	AppConstants.pageIndex = AppConstants.selectedIndex + 5 * font2.getHeight();
        	graphics.fillRect(AppConstants.cursorX + 1, AppConstants.pageIndex, getWidth(), font2.getHeight());

        	AppConstants.alphaIndex = 0;
        	AppConstants.charBufA[0] = 9;
        	AppConstants.charBufA[1] = 12;

        	for (int i = 0; i < 199; i++) {
        		super.rowX[i] = AppConstants.cursorX;
        		super.cols[i] = 0;
        	}

        	super.lineIndex = 0;
        	firstRun = false;
        	editing = false;
        	locked = false;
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
        	AppConstants.lastInput.getChars(0, AppConstants.lastInput.length(), exprBuffer, 0);
        	String s = TextCodec.decode(AppConstants.lastInput);
        	String s1 = Integer.toString(TextMetrics.textWidth(s));
        	super.label = "";
        	super.hint = "";
        	super.caption = "";
        	encodeBlock(super.keyCode, AppConstants.lastInput, 0);

        	for (super.pos = 1, PageCanvas.appName = ""; AppConstants.charBufA[super.pos] != 12; super.pos++)
        		PageCanvas.appName = PageCanvas.appName + AppConstants.charBufA[super.pos];

        	super.text += Integer.toString(computeSerialChecksum());
        	keepDigitsOnly();
        	char c = super.text.charAt((short)super.text.length() / 2);
        	super.text += c;
        	super.text += s1;
        	super.text += MathCanvas.convert(super.text);
        	appendSymbol(graphics, 'a');
        	buildActivationCode();

        	return super.text.equals(PageCanvas.appName);
        }

        private static int computeSerialChecksum()
        {
        	String s = AppConstants.lastInput;
        	String s1 = "";

        	int j;
        	int i;
        	for (j = 0; j < s.length(); j++)
        	{
        		if ((i = TextMetrics.indexOfChar(s.charAt(j))) == -1) i = 1;
        		i = (i + 3 >= (AppConstants.alphabetChars.length) ? 3 - (AppConstants.alphabetChars.length - i) : i + 3);
        		s1 += AppConstants.alphabetChars[i];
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
        
}
