package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Parses and runs the text in AppConstants.charBufA, where a statement ends at '\r' and the whole
 * text at '\f'. Names and values built in the work buffers end at '\n'. All methods share the
 * inherited pos and lineY cursors, so each call overwrites them.
 */
public final class Layout extends PageCanvas implements CommandListener, Runnable {

	public boolean editing = false;
	public static boolean datatype = false;
	public boolean menuOpen = false;
	public boolean paused = false;
	public boolean shiftOn = false;
	public boolean showCursor = true;
	public boolean insertMode = false;
	public boolean scrolling = false;
	public static final boolean[] defaultOptions = {true, true, true, true, true, true};
	private boolean[] slotFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true};
	private boolean[] featureFlags = {true, true, false, false, false, true, true, true, true, false, false, true, false, true,
			false, false, false, false, false, false, false, false, true, false, true, true, true, true, false, false};
	public boolean dirty = false;
	public boolean exitRequested = false;
	public boolean helpShown = false;
	public boolean fullScreen = false;
	public boolean soundOn = false;
	public int cursorLine;
	public String errorMessage;
	/**
	 * Nesting depth of open "repeat" blocks. "until" is rejected while it is 0.
	 */
	public short precision;
	/**
	 * Entry d holds the body start of the repeat at depth d, so index 0 stays unused.
	 */
	public int[] digitBuffer = new int[20];
	public boolean exprValid;
	public boolean ctrlHeld;
	public int scanPos;
	public boolean aborted = false;
	public boolean hasError3;
	public int bufferSize = 500;
	public char[] assignBuf = new char[bufferSize];
	public static int lineNo;
	public Font font2;
	public static int bufferSize2;
	public boolean busy;
	public static char[] functionNameChars;
	public static String formulaBody;
	public String errorMessage2;
	public static char[] labelChars;
	public static String formulaLine;
	public char[] errorBuf;
	public String errorMessage3;
	public static char[] lineBuffer2;
	public String resultText;
	public int errorLen;
	public int scanStart;
	public int valueStart;
	public int iconIndex;
	public int buttonIndex;
	public int exprPos;
	public static boolean hasError2;
	public boolean hasOperator;
	public boolean computing;
	public int columnOffset;
	public char assignOp;
	public static char spaceChar;
	public char separatorChar;
	public static char[] exprBuffer;
	public char[] elseBuffer;
	public char[] macroBuffer;
	public char[] spaceChars;

	/**
	 * Stores name=value in elseBuffer, whose records end at '\r' and whose text ends at '\f'. The
	 * name comes from labelChars and the value from lineBuffer2.
	 */
	private void rewriteLine(Graphics graphics) {
		Layout layout;
		if (dataLoaded()) {
			PageCanvas canvas1 = this;
			int idx = scanStart;
			while (true) {
				canvas1.pos = idx;
				if (elseBuffer[super.pos] == '=') {
					break;
				}
				canvas1 = this;
				idx = canvas1.pos;
				idx++;
			}
			super.pos++;
			valueStart = super.pos;
			PageCanvas canvas2 = this;
			int start = super.pos;
			while (true) {
				canvas2.lineY = start;
				if (elseBuffer[super.lineY] == '\r' || elseBuffer[super.lineY] == '\f') {
					break;
				}
				canvas2 = this;
				start = canvas2.lineY;
				start++;
			}
			// Save everything after the old value, including its '\r', before writing the new
			// value, because a longer value would overwrite it. Example: "a=1\rb=2\r\f" with new
			// value "100" becomes "a=100\rb=2\r\f".
			super.pos = super.lineY;
			super.lineY = 0;
			while (elseBuffer[super.pos] != '\f') {
				spaceChars[super.lineY] = elseBuffer[super.pos];
				super.lineY++;
				super.pos++;
			}
			spaceChars[super.lineY] = '\f';
			super.pos = valueStart;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				elseBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			super.lineY = 0;
			while (spaceChars[super.lineY] != '\f') {
				elseBuffer[super.pos] = spaceChars[super.lineY];
				super.lineY++;
				super.pos++;
			}
			layout = this;
		} else {
			// No record for the name exists, so a new one is appended at the old '\f'.
			PageCanvas canvas1 = this;
			int idx = 0;
			while (true) {
				canvas1.pos = idx;
				if (elseBuffer[super.pos] == '\f') {
					break;
				}
				canvas1 = this;
				idx = canvas1.pos;
				idx++;
			}
			PageCanvas canvas2 = this;
			int idx1 = 0;
			while (true) {
				canvas2.lineY = idx1;
				if (labelChars[super.lineY] == '\n') {
					break;
				}
				elseBuffer[super.pos] = labelChars[super.lineY];
				super.pos++;
				canvas2 = this;
				idx1 = canvas2.lineY;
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
			layout = this;
		}
		// Both branches leave pos just past the last written char, so the end marker goes there.
		layout.elseBuffer[super.pos] = '\f';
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
		PageCanvas canvas1 = this;
		int idx = 0;
		while (true) {
			canvas1.lineY = idx;
			if (AppConstants.charBufA[super.pos] == '\f')
				break;
			functionNameChars[super.lineY] = AppConstants.charBufA[super.pos];
			super.pos++;
			canvas1 = this;
			idx = canvas1.lineY;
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
				graphics.fillRect(0, super.scrollOffset, ((Displayable) this).getWidth(), font2.getHeight());
				graphics.setColor(16711680);
				super.penX = 0;
				PageCanvas canvas2 = this;
				int idx1 = 0;
				while (true) {
					canvas2.pos = idx1;
					if (labelChars[super.pos] == '\n')
						break;
					graphics.drawChar(labelChars[super.pos], super.penX, super.scrollOffset, 20);
					super.penX += font2.charWidth(labelChars[super.pos]);
					canvas2 = this;
					idx1 = canvas2.pos;
					idx1++;
				}
				graphics.drawString(errorMessage2, super.penX, super.scrollOffset, 20);
				return;
			}
			rebuildSource();
		}
		hasError2 = false;
		composeLine(graphics);
		graphics.setColor(15790080);
		graphics.fillRect(0, super.scrollOffset, ((Displayable) this).getWidth(), font2.getHeight());
		if (hasError2) {
			graphics.setColor(16711680);
			graphics.drawString(errorMessage3, 0, super.scrollOffset, 20);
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
		if (super.penX > ((Displayable) this).getWidth()) {
			PageCanvas canvas2 = this;
			int idx1 = 0;
			while (true) {
				canvas2.pos = idx1;
				if (lineBuffer2[super.pos] == '\n' || lineBuffer2[super.pos] == 'E')
					break;
				canvas2 = this;
				idx1 = canvas2.pos;
				idx1++;
			}

			super.lineY = super.pos - 1;
			if (lineBuffer2[super.pos] == 'E') {
				while (super.penX > ((Displayable) this).getWidth()) {
					super.penX -= font2.charWidth(lineBuffer2[super.lineY]);
					super.lineY--;
				}
				while (lineBuffer2[super.pos] != '\n') {
					lineBuffer2[super.lineY] = lineBuffer2[super.pos];
					super.lineY++;
					super.pos++;
				}

				lineBuffer2[super.lineY] = '\n';
				super.lineY = 0;
				super.penX = 0;
				while (lineBuffer2[super.lineY] != '\n') {
					graphics.drawChar(lineBuffer2[super.lineY], super.penX, super.scrollOffset, 20);
					super.penX += font2.charWidth(lineBuffer2[super.lineY]);
					super.lineY++;
				}
			} else
				graphics.drawString(resultText, 0, super.scrollOffset, 20);
		} else
			graphics.drawString(resultText, 0, super.scrollOffset, 20);

		rewriteFormula(graphics);
	}

	/**
	 * Parses one statement starting at index and dispatches on the first char after its leading
	 * name. Errors set hasError2 and return.
	 */
	private void parseStatement(Graphics graphics, int index) {
		if (super.isSwiped) {
			displayResult(graphics);
			return;
		}
		int pos1 = index;
		// An empty statement: scanPos stays on the '\r'.
		if (AppConstants.charBufA[pos1] == '\r') {
			busy = true;
			scanPos = pos1;
			return;
		}
		for (; AppConstants.charBufA[pos1] == spaceChar || AppConstants.charBufA[pos1] == separatorChar
				|| AppConstants.charBufA[pos1] == '{'; pos1++) {
		}
		int start = pos1;
		iconIndex = start;
		int count = 0;
		errorMessage = "";
		// A name holds only lowercase letters, digits and '_'. An uppercase first letter leaves
		// the name empty and reaches the default case as an unexpected token.
		for (; AppConstants.charBufA[pos1] >= 'a' && AppConstants.charBufA[pos1] <= 'z'
				|| AppConstants.charBufA[pos1] >= '0' && AppConstants.charBufA[pos1] <= '9'
				|| AppConstants.charBufA[pos1] == '_'; pos1++)
			errorMessage = (new StringBuffer()).append(errorMessage).append(AppConstants.charBufA[pos1]).toString();

		for (; AppConstants.charBufA[pos1] == spaceChar; pos1++)
			;
		scanPos = pos1;
		switch (AppConstants.charBufA[pos1]) {
		case 12: // '\f'
			if (errorMessage.equals("")) {
				busy = true;
				return;
			}
			errorMessage2 = " missing assignement(=)";
			callFunction(graphics, start);
			return;

		case 13: // '\r'
			// Here pos1 is on the '\r', so "repeat" alone on its line always opens a block, and
			// the position after the line break is recorded as the body start.
			if (errorMessage.equals("repeat")) {
				for (; AppConstants.charBufA[pos1] == spaceChar; pos1++)
					;
				if (AppConstants.charBufA[pos1] == '\r') {
					// Depth must stay below 20, the length of digitBuffer.
					precision++;
					digitBuffer[precision] = pos1 + 1;
				} else if (AppConstants.charBufA[pos1] == '\f')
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
			callFunction(graphics, start);
			return;

		case 34: // '"'
			busy = true;
			return;

		case 40: // '('
			if (errorMessage.equals("")) {
				errorMessage2 = "function's name not valid ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			}
			if (errorMessage.equals("until")) {
				if (precision > 0)
					evaluateComparison(graphics, pos1);
				else {
					errorMessage2 = "   'until without repeat";
					showError();
					hasError2 = true;
				}
				return;
			} else {
				parseCall(graphics, pos1);
				return;
			}

		// An operator after the name needs an '=' later on the same line, as in "x+=1".
		case 43: // '+'
			if (hasNoEquals(pos1)) {
				errorMessage2 = "missing assignement (=) ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, pos1);
				return;
			}

		case 45: // '-'
			if (hasNoEquals(pos1)) {
				errorMessage2 = "missing assignement (=) ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, pos1);
				return;
			}

		case 123: // '{'
			if (errorMessage.equals("else")) {
				handleElse(pos1);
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
			if (hasNoEquals(pos1)) {
				errorMessage2 = "missing assignement (=) ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, pos1);
				return;
			}

		case 47: // '/'
			if (hasNoEquals(pos1)) {
				errorMessage2 = "missing assignement (=) ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			} else {
				parseExpression(graphics, pos1);
				return;
			}

		// "name:" followed by assignOp is an assignment. Any other colon ends a label, and parsing
		// resumes after it by recursion.
		case 58: // ':'
			{
				int next;
				for (next = pos1 + 1; AppConstants.charBufA[next] == spaceChar; next++)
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
				scanPos = pos1 + 1;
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
				callFunction(graphics, start);
				hasError2 = true;
				return;
			}
			int i;
			for (i = pos1 + 1; AppConstants.charBufA[i] == spaceChar; i++)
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
			buttonIndex = pos1 - 1;
			columnOffset = buttonIndex + 1;
			exprPos = pos1 + 1;
			formulaLine = extractSegment(start, buttonIndex);
			processLine(graphics, pos1);
			if (hasError2)
				return;
			if (hasOperator)
				rewriteFormula(graphics);
			else if (exprValid)
				swapBlock(graphics);
			return;

		case 91: // '['
			if (hasNoEquals(pos1)) {
				errorMessage2 = "missing assignement (=) ";
				callFunction(graphics, start);
				hasError2 = true;
				return;
			}
			ctrlHeld = true;
			i = pos1;
			functionNameChars = new char[bufferSize];
			PageCanvas canvas1 = this;
			int index2 = 0;
			while (true) {
				canvas1.pos = index2;
				// The bracket text, '[' included, is copied and closed with ']', for example
				// "[i+1]".
				if (AppConstants.charBufA[i] == ']' || AppConstants.charBufA[i] == '\r' || AppConstants.charBufA[i] == '\f')
					break;
				functionNameChars[super.pos] = AppConstants.charBufA[i];
				i++;
				canvas1 = this;
				index2 = canvas1.pos;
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
					ctrlHeld = false;
					prepareAssignment(pos1);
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
				ctrlHeld = false;
				parseExpression(graphics, i);
				return;
			}
			expandBrackets(graphics);
			prepareAssignment(pos1);
			for (; AppConstants.charBufA[exprPos] == spaceChar; exprPos++)
				;
			// An empty right side goes straight to processLine. Otherwise the right side, up to a
			// separator, line end or '}', becomes formulaBody.
			if (AppConstants.charBufA[exprPos] == '\r' || AppConstants.charBufA[exprPos] == '\f') {
				processLine(graphics, pos1);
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
			declareVariable(graphics, pos1);
			return;

		default:
			if (errorMessage.equals("until")) {
				if (precision > 0)
					evaluateComparison(graphics, pos1);
				else {
					errorMessage2 = "   'until without repeat";
					showError();
					hasError2 = true;
				}
				return;
			}
			if (errorMessage.equals("repeat")) {
				for (; AppConstants.charBufA[pos1] == spaceChar; pos1++)
					;
				// Outside the '\r' case, "repeat" must be followed by ';' to open a block. The end
				// of the text ends parsing silently.
				if (AppConstants.charBufA[pos1] == ';') {
					precision++;
					digitBuffer[precision] = pos1 + 1;
				} else if (AppConstants.charBufA[pos1] == '\f')
					return;
				else {
					errorMessage2 = "   'repeat should be alone";
					showError();
					hasError2 = true;
				}
				return;
			}
			if (errorMessage.equals("goto")) {
				copyWord(graphics, pos1);
				if (!hasError3) {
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
		PageCanvas canvas1 = this;
		int idx1 = 0;
		while (true) {
			canvas1.pos = idx1;
			if (formulaBody.charAt(super.pos) == '\n')
				break;
			assignBuf[idx] = formulaBody.charAt(super.pos);
			idx++;
			canvas1 = this;
			idx1 = canvas1.pos;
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
		ctrlHeld = false;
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
			callFunction(graphics, iconIndex);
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
		Layout layout;
		if (macroDefined()) {
			PageCanvas canvas1 = this;
			int idx = scanStart;
			while (true) {
				canvas1.pos = idx;
				if (macroBuffer[super.pos] == '=') {
					break;
				}
				canvas1 = this;
				idx = canvas1.pos;
				idx++;
			}
			super.pos++;
			valueStart = super.pos;
			PageCanvas canvas2 = this;
			int start = super.pos;
			while (true) {
				canvas2.lineY = start;
				if (macroBuffer[super.lineY] == '\r' || macroBuffer[super.lineY] == '\f') {
					break;
				}
				canvas2 = this;
				start = canvas2.lineY;
				start++;
			}
			super.pos = super.lineY;
			super.lineY = 0;
			while (macroBuffer[super.pos] != '\f') {
				spaceChars[super.lineY] = macroBuffer[super.pos];
				super.lineY++;
				super.pos++;
			}
			spaceChars[super.lineY] = '\f';
			super.pos = valueStart;
			super.lineY = 0;
			while (lineBuffer2[super.lineY] != '\n') {
				macroBuffer[super.pos] = lineBuffer2[super.lineY];
				super.lineY++;
				super.pos++;
			}
			super.lineY = 0;
			while (spaceChars[super.lineY] != '\f') {
				macroBuffer[super.pos] = spaceChars[super.lineY];
				super.lineY++;
				super.pos++;
			}
			layout = this;
		} else {
			PageCanvas canvas1 = this;
			int idx = 0;
			while (true) {
				canvas1.pos = idx;
				if (macroBuffer[super.pos] == '\f') {
					break;
				}
				canvas1 = this;
				idx = canvas1.pos;
				idx++;
			}
			PageCanvas canvas2 = this;
			int idx1 = 0;
			while (true) {
				canvas2.lineY = idx1;
				if (labelChars[super.lineY] == '\n') {
					break;
				}
				macroBuffer[super.pos] = labelChars[super.lineY];
				super.pos++;
				canvas2 = this;
				idx1 = canvas2.lineY;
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
			layout = this;
		}
		layout.macroBuffer[super.pos] = '\f';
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
		if (Double.isNaN(super.scale))
			return;
		super.pos = 0;
		PageCanvas canvas1 = this;
		int idx1 = 0;
		while (true) {
			canvas1.lineY = idx1;
			if (lineBuffer2[super.lineY] == '\n')
				break;
			exprBuffer[super.pos] = lineBuffer2[super.lineY];
			super.pos++;
			canvas1 = this;
			idx1 = canvas1.lineY;
			idx1++;
		}
		// In exprBuffer the result ends in '\r', not '\n'.
		exprBuffer[super.pos] = '\r';
		if (computing) {
			// copyLine resumes at the assignment operator.
			super.charIdx = columnOffset;
			copyLine(graphics);
		}
	}

}
