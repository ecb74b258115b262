/*
 * Runs a full-screen text editor and a file browser on one canvas, both working on the shared text
 * in AppConstants.charBufA and the layout values kept in AppConstants. keyPressed only stores the
 * key, sets repaintRequested and calls repaint. paint then passes the key to handleKey while text
 * is shown, or to handleBrowserKey while the file list is shown, and those handlers edit the
 * buffer in place and redraw just the rows an edit touches. Scratch fields such as tempPos,
 * tempRowY, bufIndex, savedX and savedY carry positions from one helper to the next, so each
 * redraw helper expects its caller to have set them first. Three timers cooperate: keyRepeatTimer
 * while a caret or list key is held, the one-shot commitTimer after each character key, and
 * blinkTimer, restarted by every layoutEditor. The paths that hand the display to the data grid,
 * and closeEditor, first cancel all three timers and clear the static mode flags through
 * resetFlags.
 */
package unnamed;

import ValdaLin.TextInputMIDlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that is both the file browser (open and save) and the text area of the
 * editor. editorMode decides whether the text belongs to a Layout editor or to the number table of
 * a MathCanvas. The text lives in AppConstants.charBufA: index 0 is '\t', lines are split by '\r',
 * and '\f' ends the text. Every scan in this class relies on those marks to stop.
 * AppConstants.caretIndex is the index of the character just before the caret, so at a line start
 * it points at the '\r' or the '\t'.
 */
public final class License extends Canvas {
  /**
   * Rows of the file list, rebuilt by each listDirectory call. Each NamedImage pairs a name with
   * one of the three icon objects, and drawEntryIcon tells rows apart by comparing that image
   * reference, not by the name.
   */
  public Vector entries;
  
  /**
   * Repeat timer for key codes -1 to -4. keyPressed starts it with a 100 ms period, and every
   * press and every release cancels the previous one first, so at most one runs at a time.
   */
  public Timer keyRepeatTimer;
  
  /**
   * One-shot 1000 ms timer that keyPressed restarts for every positive key code; commitPendingChar
   * cancels it once the pending letter is written.
   */
  public Timer commitTimer;
  
  /**
   * Caret blink timer with a 500 ms period, created by layoutEditor and cancelled before the
   * canvas hands over to the grid or the editor closes.
   */
  public Timer blinkTimer;
  
  /**
   * Set when the save dialog is opened from the editor menu; while it is set, -7 in that dialog
   * deletes a character of the file name. restoreEditorState and resetFlags clear it.
   */
  public boolean saveMode = false;
  
  /**
   * savedIndent through savedTextIndex hold the editor's layout and caret while charBufA is lent
   * to the save dialog, the help text or the file browser. saveEditorState fills them together
   * with editor.rowChars, and restoreEditorState writes them back.
   */
  public int savedIndent;
  
  public int savedCaretY;
  
  public int savedCaretX;
  
  public int savedLeftMargin;
  
  public int savedTopMargin;
  
  public int savedRightEdge;
  
  public int savedBottomEdge;
  
  public int savedTextIndex;
  
  public boolean helpShown = false;
  
  /**
   * True when built for a Layout editor and false for a MathCanvas table. It is static, so the
   * latest constructor or resetFlags decides it for every instance.
   */
  public static boolean editorMode = false;
  
  /**
   * Static flag for the file-name dialog. While set, text rows use the input colour,
   * fillBackground clears only the single input row, and listDirectory leaves files out so only
   * folders can be chosen.
   */
  public static boolean saveDialogOpen = false;
  
  /**
   * The licence state that BuiltinFunction reads: true while the name BirthdayStore keeps is not
   * AppConstants.menuName, that is until a valid password is entered. BirthdayStore sets it
   * whenever it reads or saves that name.
   */
  public static boolean expired = true;
  
  /**
   * Set after evaluation finishes, by returnToCanvas or on an evaluation error; the next paint
   * then repaints the whole editor through editor.paintLine before doing anything else.
   */
  public boolean needsFullRedraw = false;
  
  public MathCanvas gridCanvas;
  
  public Layout editor;
  
  public TextInputMIDlet midlet;
  
  private String currentPath;
  
  /**
   * Number of rows in entries, set after a listing completes; handleBrowserKey keeps selectedIndex
   * below it.
   */
  public int entryCount;
  
  public int selectedIndex = 0;
  
  /**
   * Counts tick calls since the last press or release; see tick.
   */
  public int keyHoldCount = 0;
  
  /**
   * Y of the highlight bar in the list. handleBrowserKey moves it by lineHeight when the selection
   * moves within the visible rows and leaves it in place when the list scrolls instead; 3 is the y
   * of the first row.
   */
  public int listY;
  
  /**
   * Row height of the file list: the larger of menuFont's height and the file icon's height, set
   * by loadIcons.
   */
  public int lineHeight;
  
  /**
   * Key code from the latest keyPressed, read by the handlers paint calls. handleKey rewrites it
   * to -8 to replay a press of -7 as a deletion.
   */
  public int lastKey;
  
  /**
   * Index of the entry drawn in the top row of the file list.
   */
  public int scrollTop = 0;
  
  /**
   * While true, toggleCursor draws nothing. The browser and the editor menu set it so the caret
   * bar is not drawn over them; layoutEditor and the paths back to the text clear it.
   */
  public boolean needsClear = true;
  
  /**
   * Number of list rows that fit above the bottom bar, recomputed by every drawFileList and used
   * by handleBrowserKey to decide when to scroll.
   */
  public int visibleRows = 0;
  
  public Font editorFont = Font.getFont(AppConstants.fontFaces[0], AppConstants.fontStyles[1], AppConstants.fontSizes[2]);
  
  public Font headerFont = Font.getFont(AppConstants.fontFaces[0], AppConstants.fontStyles[1], AppConstants.fontSizes[1]);
  
  public Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  /**
   * The font used for measuring and drawing all text rows; caret positions are sums of its
   * character widths.
   */
  public Font textFont = this.editorFont;
  
  public Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  
  /**
   * Static; when true, the next paint rebuilds the file browser at the root instead of drawing the
   * text.
   */
  public static boolean needsInit = true;
  
  /**
   * Set together with repaint when a key must be handled. Repaints without it, such as those from
   * requestCommit and repaintNow, do not replay lastKey.
   */
  public boolean repaintRequested = false;
  
  private Image dirIcon;
  
  private Image fileIcon;
  
  private Image rootIcon;
  
  /**
   * Static; true while the text area is shown, false while the file list is.
   */
  public static boolean showingText = false;
  
  /**
   * Marks the character being written as final; see drawCaretChar. requestCommit also sets it so
   * that the next plain paint commits a pending letter.
   */
  public boolean commitChar = false;
  
  /**
   * When set, handleBackspace stops after editor.drawWrappedText and clears the flag without
   * deleting anything.
   */
  public boolean skipNextLine;
  
  public char currentChar;
  
  public int drawLineStart;
  
  public int linesPerPage;
  
  /**
   * The digit key whose letter is now pending; a press of any other key commits that letter.
   */
  public char lastDigitKey;
  
  /**
   * Character handed to insertChar: a keypad label character, '=', space or '\r'.
   */
  public char pendingChar;
  
  /**
   * Index into AppConstants.keypadLabels, the pressed key code minus KEY_NUM0, so key '7' selects
   * entry 7.
   */
  public int digitGroup;
  
  /**
   * Horizontal scroll step, half the canvas width; indentX moves by this amount whenever the rows
   * scroll sideways.
   */
  public int scrollStep;
  
  /**
   * X summed along a line while the up and down moves look for the column nearest the old caret x.
   */
  public int runningX;
  
  /**
   * lastKeyCode is the positive key code being handled and prevKeyCode the one from the previous
   * insertion. Equal codes while a letter is pending mean the same key was tapped again.
   */
  public int lastKeyCode;
  
  public int prevKeyCode;
  
  /**
   * Caret x and y where the current insertion or deletion starts; redraws of the changed row begin
   * here.
   */
  public int savedX;
  
  public int savedY;
  
  /**
   * X at which a newly inserted character ends, computed by redrawAfterEdit; reflowLines reuses it
   * as a row y.
   */
  public int lineEndX;
  
  /**
   * Caret x before reflowLines moves the caret to the next row; the text after the break is
   * redrawn from it.
   */
  public int prevCaretX;
  
  /**
   * caretIndex at the first tap of a multi-tap letter; every later tap of that key writes at this
   * index again.
   */
  public int savedCharIndex;
  
  public int nextLineIndex;
  
  /**
   * Index in charBufA of the character just inserted, set by redrawLine and read by
   * redrawAfterEdit.
   */
  public int changeIndex;
  
  /**
   * Position inside the current keypad label; it wraps to 0 after the label's last character.
   */
  public int charOffset = 0;
  
  /**
   * 0 when no letter is pending, 1 while a multi-tap letter is drawn but not yet committed.
   */
  public int tapState = 0;
  
  public char assignChar = '=';
  
  public char spaceChar = ' ';
  
  /**
   * Set by moveCursorToNextLine when it steps past the '\r' the caret sits on, so the step can be
   * undone on the last line.
   */
  public boolean afterNewline = false;
  
  /**
   * Whether the caret bar is on screen right now; each drawing toggleCursor call flips it.
   */
  private boolean cursorVisible = false;
  
  /**
   * False until the first text layout; paint lays the editor out once while it is false, and going
   * back to the file list clears it.
   */
  private boolean layoutDone = false;
  
  /**
   * Set by redrawAfterEdit before a scrolling redraw, so drawCaretChar skips its inverted box
   * once.
   */
  public boolean wrapPending = false;
  
  /**
   * Read by reflowCaretLine after a deletion; when set, the caret's line is moved to the top
   * through redrawCaretRow and the flag is cleared.
   */
  public boolean scrollPending = false;
  
  /**
   * Height of the text area between the header band and the soft-key row, all of which
   * fillBackground clears outside the save dialog.
   */
  public int textAreaHeight;
  
  /**
   * tempIndex through savedCharPos are scratch positions and coordinates shared by the edit and
   * redraw helpers. A helper often reads what its caller left in them, so the order of assignments
   * matters.
   */
  public int tempIndex;
  
  public int scanIndex;
  
  public int bufIndex;
  
  public int bufWriteIndex;
  
  public int tempX;
  
  public int tempRowY;
  
  public int tempPos;
  
  public int tempPos2;
  
  public int lineStartIndex;
  
  public int moveStartX;
  
  public int savedCharPos;
  
  public int screenHeight;
  
  /**
   * Makes this canvas current in editor mode with text shown and the editor's status fields and
   * menu reset. With needsInit false and layoutDone false, the first paint lays out the text in
   * charBufA and draws it.
   */
  public License(Layout editor, TextInputMIDlet midlet) {
    this.midlet = midlet;
    this.editor = editor;
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    editorMode = true;
    showingText = true;
    needsInit = false;
    editor.menuPopupOpen = false;
    editor.lastStatus = 0;
    editor.statusIndex = 0;
    editor.statusColor = 0;
    loadIcons();
  }
  
  /**
   * Makes this canvas current for the number table with editorMode false. showingText and
   * needsInit keep whatever values they hold, so the first paint follows them: the file list when
   * needsInit is true.
   */
  public License(MathCanvas gridCanvas, TextInputMIDlet midlet) {
    this.midlet = midlet;
    this.gridCanvas = gridCanvas;
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    editorMode = false;
    loadIcons();
  }
  
  /**
   * Picks the icon by reference equality with the entry's image, so a row whose image is none of
   * the three gets no icon. Drawing errors are swallowed, so one missing image does not stop the
   * list.
   */
  private void drawEntryIcon(int row, int x, int y, Graphics graphics) {
    if (((NamedImage)this.entries.elementAt(row)).image == this.fileIcon) {
      try {
        graphics.drawImage(this.fileIcon, x, y, Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {}
    } else if (((NamedImage)this.entries.elementAt(row)).image == this.dirIcon) {
      try {
        graphics.drawImage(this.dirIcon, x, y, Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {}
    } else if (((NamedImage)this.entries.elementAt(row)).image == this.rootIcon) {
      try {
        graphics.drawImage(this.rootIcon, x, y, Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {}
    } 
  }
  
  /**
   * Draws the bottom bar, then the visible slice of entries from scrollTop. Example: canvas height
   * 320 and lineHeight 16 give listBottom 304 and visibleRows (304 - 3) / 16 = 18. Names start at
   * textX, 7 pixels right of the icon width.
   */
  private void drawFileList(Graphics graphics) {
    try {
      drawBottomBar(graphics);
      int rowY = 0;
      int width = getWidth();
      int listBottom = getHeight() - this.lineHeight;
      int textX = this.fileIcon.getWidth() + 7;
      this.visibleRows = (listBottom - 3) / this.lineHeight;
      graphics.setFont(this.listFont);
      rowY += 3;
      for (int row = this.scrollTop; row < this.scrollTop + this.visibleRows && row < this.entryCount; row++) {
        // The highlight bar uses listY, which handleBrowserKey keeps on the selected row's y; the
        // row's text uses rowY.
        if (this.selectedIndex == row) {
          graphics.setColor(64);
          graphics.fillRect(0, this.listY, width, this.lineHeight);
          drawEntryIcon(row, 1, rowY, graphics);
          graphics.setColor(16777215);
          graphics.drawString(((NamedImage)this.entries.elementAt(row)).name, textX, rowY, Graphics.TOP | Graphics.LEFT);
          graphics.setFont(this.listFont);
        } else {
          graphics.setColor(0);
          // The top entry's name is clipped to the first row's band between textX and the right
          // edge; the clip then goes back to the whole list area above the bottom bar.
          if (row == 0) {
            graphics.setClip(textX, 0, width - textX, this.lineHeight + 3);
            graphics.drawString(((NamedImage)this.entries.elementAt(row)).name, textX, rowY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, listBottom);
          } else {
            graphics.drawString(((NamedImage)this.entries.elementAt(row)).name, textX, rowY, Graphics.TOP | Graphics.LEFT);
          } 
          drawEntryIcon(row, 1, rowY, graphics);
        } 
        rowY += this.lineHeight;
      } 
    } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
    
    } catch (NullPointerException nullPointerException) {}
  }
  
  /**
   * Builds entries for currentPath. A SecurityException, raised when the platform refuses file
   * access, shows a message; any other failure clears the screen and shows Error.
   */
  private void drawDirectoryView(Graphics graphics) {
    try {
      listDirectory(graphics);
    } catch (SecurityException securityException) {
      graphics.setColor(0, 0, 115);
      graphics.drawString("Not authorized to access the restricted API", 0, 10, Graphics.TOP | Graphics.LEFT);
    } catch (Exception exception) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(16711680);
      graphics.drawString("Error", 10, 20, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Resets the browser to the root list with the first row selected, then loads the three icons. A
   * failed load leaves that icon null.
   */
  private void loadIcons() {
    this.currentPath = "/";
    this.selectedIndex = 0;
    this.scrollTop = 0;
    this.listY = 3;
    try {
      this.rootIcon = Image.createImage("/Images/dirRoot.png");
    } catch (IOException iOException) {
      this.rootIcon = null;
    } 
    try {
      this.dirIcon = Image.createImage("/Images/dir.png");
    } catch (IOException iOException) {
      this.dirIcon = null;
    } 
    try {
      this.fileIcon = Image.createImage("/Images/file.png");
    } catch (IOException iOException) {
      this.fileIcon = null;
    } 
    this.lineHeight = this.menuFont.getHeight();
    if (this.fileIcon.getHeight() > this.lineHeight)
      this.lineHeight = this.fileIcon.getHeight(); 
  }
  
  /**
   * Chooses one kind of drawing per call, in this order: the full editor redraw after evaluation,
   * a fresh file browser, a key handed over by keyPressed, the first layout of the text, and
   * otherwise a plain paint. Each branch returns or excludes the rest, so a key is never handled
   * in the same paint as the full redraw.
   */
  public final void paint(Graphics graphics) {
    if (this.needsFullRedraw) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      this.needsFullRedraw = false;
      // The editor draws the text itself; the status band and the Clear and Menu images go over
      // it, and needsClear is cleared so the caret may blink again.
      this.editor.paintLine(graphics);
      drawStatusBar(graphics);
      try {
        graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(), getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(TextInputMIDlet.Menu, 0, getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {}
      this.needsClear = false;
      return;
    } 
    // needsInit opens the file list at the root: loadIcons resets the position, then the folder is
    // listed and drawn.
    if (needsInit) {
      loadIcons();
      this.needsClear = true;
      graphics.setColor(0, 0, 0);
      needsInit = false;
      drawDirectoryView(graphics);
      drawFileList(graphics);
      return;
    } 
    if (this.repaintRequested) {
      this.repaintRequested = false;
      if (showingText) {
        // needsClear keeps its value while the editor menu is open, which keeps the caret bar off
        // the menu.
        if (!this.editor.menuPopupOpen)
          this.needsClear = false; 
        graphics.setFont(this.textFont);
        handleKey(graphics);
        // Edits erase a visible caret bar first, so this flip draws it at the caret's new place.
        toggleCursor(graphics);
      } else {
        this.needsClear = true;
        handleBrowserKey(graphics);
      } 
    } else if (showingText && !this.layoutDone) {
      // First paint of the text: the layout puts the caret at the top, and tempPos and tempRowY
      // then point redrawText at the caret row.
      layoutEditor(graphics);
      this.tempPos = AppConstants.caretIndex;
      this.tempRowY = AppConstants.caretY;
      redrawText(graphics);
    } else {
      // A plain paint, as from requestCommit, commits a pending multi-tap letter and toggles the caret
      // bar.
      if (showingText && this.commitChar)
        commitPendingChar(graphics); 
      if (showingText)
        toggleCursor(graphics); 
    } 
  }
  
  /**
   * Does no drawing itself: it stores the key, sets repaintRequested and calls repaint, and paint
   * handles the key. Every press resets keyHoldCount and cancels the repeat timer of the previous
   * key.
   */
  public final synchronized void keyPressed(int keyCode) {
    this.keyHoldCount = 0;
    if (this.keyRepeatTimer != null)
      this.keyRepeatTimer.cancel(); 
    this.lastKey = keyCode;
    // Codes -1 to -4 get a repeat timer running TickTask after 100 ms and every 100 ms after that;
    // -5 is handled once with no repeat. Other codes fall through.
    switch (keyCode) {
    case -1:
        this.keyRepeatTimer = new Timer();
        this.keyRepeatTimer.scheduleAtFixedRate(new TickTask(this), 100L, 100L);
        this.repaintRequested = true;
        repaint();
        return;
    case -2:
        this.keyRepeatTimer = new Timer();
        this.keyRepeatTimer.scheduleAtFixedRate(new TickTask(this), 100L, 100L);
        this.repaintRequested = true;
        repaint();
        return;
    case -3:
        this.keyRepeatTimer = new Timer();
        this.keyRepeatTimer.scheduleAtFixedRate(new TickTask(this), 100L, 100L);
        this.repaintRequested = true;
        repaint();
        return;
    case -4:
        this.keyRepeatTimer = new Timer();
        this.keyRepeatTimer.scheduleAtFixedRate(new TickTask(this), 100L, 100L);
        this.repaintRequested = true;
        repaint();
        return;
    case -5:
        this.repaintRequested = true;
        repaint();
        return;
    }
    // A positive code is a character key; restarting the one-shot commitTimer makes it count 1000
    // ms from the latest one.
    if (keyCode > 0) {
      if (this.commitTimer != null)
        this.commitTimer.cancel(); 
      this.commitTimer = new Timer();
      this.commitTimer.schedule(new RefreshTask2(this), 1000L);
    } 
    this.repaintRequested = true;
    repaint();
  }
  
  /**
   * Clears the canvas, computes the text area from the heights of headerFont and textFont, and
   * puts the caret at index 0, the top left of the text, with no horizontal scroll. It draws only
   * the frame, the band and the soft-key images; callers that want the text shown call redrawText
   * afterwards.
   */
  private void layoutEditor(Graphics graphics) {
    this.needsClear = false;
    graphics.setClip(0, 0, getWidth(), getHeight());
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    this.screenHeight = getHeight();
    graphics.setFont(this.headerFont);
    int i = this.headerFont.getHeight();
    graphics.setFont(this.textFont);
    // One header height is kept above and one below the text rows. Example: canvas 320, header
    // font 18 and text font 16 give linesPerPage (320 - 36) / 16 = 17 and bottomEdge 18 + 16 * 16
    // = 274, the y of the 17th row.
    this.linesPerPage = (this.screenHeight - 2 * i) / this.textFont.getHeight();
    AppConstants.bottomEdge = i + (this.linesPerPage - 1) * this.textFont.getHeight();
    this.textAreaHeight = this.screenHeight - 2 * i;
    // Layout geometry is kept in AppConstants. topMargin is the y of the top text row and
    // bottomEdge the y of the last full row. leftMargin is the left margin and rightEdge the right
    // edge. indentX is the x where rows start, less than leftMargin when scrolled left. caretX
    // and caretY are the caret x and y.
    AppConstants.leftMargin = 2;
    AppConstants.indentX = AppConstants.leftMargin;
    AppConstants.topMargin = i;
    // In the save dialog the single input row sits two text rows below the band, leaving room for
    // the Input Name label, and is filled with the input colour.
    if (saveDialogOpen) {
      AppConstants.topMargin += 2 * this.textFont.getHeight();
      graphics.setColor(15790080);
      graphics.fillRect(0, AppConstants.topMargin, getWidth(), this.textFont.getHeight());
    } 
    AppConstants.rightEdge = getWidth();
    AppConstants.caretX = AppConstants.leftMargin;
    AppConstants.caretY = AppConstants.topMargin;
    this.scrollStep = getWidth() / 2;
    AppConstants.caretIndex = 0;
    AppConstants.indentX = AppConstants.leftMargin;
    this.layoutDone = true;
    // A new layout replaces the blink timer of the last one, so only one toggles the caret.
    if (this.blinkTimer != null)
      this.blinkTimer.cancel(); 
    this.blinkTimer = new Timer();
    this.blinkTimer.scheduleAtFixedRate(new SamplerTask(this), 500L, 500L);
    if (saveDialogOpen) {
      graphics.setColor(13884671);
      graphics.fillRect(0, 0, getWidth(), i);
      graphics.setFont(this.headerFont);
      graphics.setColor(0);
      graphics.drawString("Save File", 0, 0, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(255);
      graphics.setFont(this.editorFont);
      graphics.drawString("Input Name:", 0, i + this.headerFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      try {
        graphics.drawImage(TextInputMIDlet.BackToScreen, 0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(), getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {}
      // The name field starts empty: '\t' at index 0 and '\f', char 12, at index 1. The program
      // text had already been copied to editor.rowChars by saveEditorState.
      AppConstants.charBufA[0] = '\t';
      AppConstants.charBufA[1] = 12;
    } else {
      drawTitleBar(graphics);
      // The editor shows Clear and Menu, or only BackToScreen while help is shown; the table's
      // text view shows BackToScreen and Export.
      if (editorMode && !saveDialogOpen) {
        if (this.helpShown) {
          try {
            graphics.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
          } catch (Exception exception) {}
        } else {
          try {
            graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(), getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(TextInputMIDlet.Menu, 0, getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
          } catch (Exception exception) {}
        } 
      } else {
        try {
          graphics.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(TextInputMIDlet.Export, 0, getHeight() - TextInputMIDlet.Export.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {}
      } 
    } 
  }
  
  /**
   * Fills entries from FileSystemRegistry.listRoots at "/" or from FileConnection.list for a
   * folder. A name ending in '/' is a folder and gets dirIcon.
   */
  private void listDirectory(Graphics graphics) {
    FileConnection fileConnection = null;
    this.entries = new Vector();
    this.entries.ensureCapacity(20);
    try {
      Enumeration enumeration;
      if ("/".equals(this.currentPath)) {
        enumeration = FileSystemRegistry.listRoots();
      } else {
        fileConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.currentPath).toString(), Connector.READ);
        enumeration = fileConnection.list();
        // A folder listing starts with a ".." row that carries rootIcon; enterDirectory reads that
        // name as a step up.
        this.entries.addElement(new NamedImage("..", this.rootIcon));
      } 
      while (enumeration.hasMoreElements()) {
        String name;
        if ((name = (String)enumeration.nextElement()).charAt(name.length() - 1) == '/') {
          this.entries.addElement(new NamedImage(name, this.dirIcon));
        } else {
          // the save dialog lists directories only
          if (saveDialogOpen)
            continue; 
          this.entries.addElement(new NamedImage(name, this.fileIcon));
        } 
      } 
      this.entryCount = this.entries.size();
      if (fileConnection != null)
        fileConnection.close(); 
    } catch (IOException iOException) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      graphics.setColor(16711680);
      graphics.drawString("Error", 10, 20, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Updates currentPath for the chosen row and lists it again. At the root, a row name becomes the
   * whole path and ".." does nothing.
   */
  private void enterDirectory(Graphics graphics, String name) {
    if (this.currentPath.equals("/")) {
      if (name.equals(".."))
        return; 
      this.currentPath = name;
    } else if (name.equals("..")) {
      // Searching from length - 2 skips the trailing '/'. Example: "root1/docs/" finds the '/' at
      // 5 and becomes "root1/"; "root1/" finds none and goes back to "/".
      int slash = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);
      if (slash != -1) {
        this.currentPath = this.currentPath.substring(0, slash + 1);
      } else {
        this.currentPath = "/";
      } 
    } else {
      this.currentPath = new StringBuffer().append(this.currentPath).append(name).toString();
    } 
    listDirectory(graphics);
  }
  
  /**
   * Reads at most the first 3999 bytes, all that saveFile writes from the 4000-character text
   * but its final '\f', and converts them with the platform default encoding. In
   * the editor the text replaces charBufA; otherwise its numbers go into the table and the data
   * grid is shown again.
   */
  private void openFile(Graphics graphics, String fileName) {
    try {
      FileConnection fileConnection;
      if (!(fileConnection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(this.currentPath).append(fileName).toString(), Connector.READ)).exists()) {
        graphics.setColor(16777215);
        graphics.drawString("File does not exists", 0, 50, Graphics.TOP | Graphics.LEFT);
      } 
      InputStream inputStream = fileConnection.openInputStream();
      byte[] buffer = new byte[3999];
      // A single read call of up to 3999 bytes; when nothing is read, charBufA keeps its old text.
      int read = inputStream.read(buffer, 0, 3999);
      inputStream.close();
      fileConnection.close();
      if (read <= 0)
        return; 
      String text = new String(buffer, 0, read);
      AppConstants.charBufA[0] = 9;
      this.scanIndex = 0;
      this.tempIndex = 1;
      // copy only the characters the editor understands; '\t' opens and '\f' closes the buffer
      while (this.scanIndex < text.length()) {
        // '\n' is dropped, so "\r\n" line ends become the '\r' the editor uses. Any other
        // character outside the list below, such as a capital other than 'E', is dropped too.
        if (text.charAt(this.scanIndex) != '\n') {
          this.currentChar = text.charAt(this.scanIndex);
          if (this.currentChar >= 'a' && this.currentChar <= 'z' || this.currentChar >= '0' && this.currentChar <= '9' || this.currentChar == '=' || this.currentChar == '(' || this.currentChar == ')' || this.currentChar == '{' || this.currentChar == '}' || this.currentChar == '[' || this.currentChar == ']' || this.currentChar == '.' || this.currentChar == ',' || this.currentChar == ';' || this.currentChar == ':' || this.currentChar == '"' || this.currentChar == '+' || this.currentChar == '-' || this.currentChar == '*' || this.currentChar == '/' || this.currentChar == '^' || this.currentChar == '>' || this.currentChar == '<' || this.currentChar == '!' || this.currentChar == ' ' || this.currentChar == 'E' || this.currentChar == '\r') {
            AppConstants.charBufA[this.tempIndex] = text.charAt(this.scanIndex);
            this.tempIndex++;
          } 
        } 
        this.scanIndex++;
      } 
      // Index 0 is '\t' and the kept characters follow from index 1, so the text has both marks
      // the scans rely on.
      AppConstants.charBufA[this.tempIndex] = '\f';
      // In the editor the text is laid out from the top, since layoutEditor resets the caret to
      // index 0, and is shown with its band and counter.
      if (editorMode) {
        layoutEditor(graphics);
        this.tempPos = AppConstants.caretIndex;
        this.tempRowY = AppConstants.caretY;
        redrawText(graphics);
        needsInit = false;
        showingText = true;
        showEditor(graphics);
        this.needsClear = false;
        return;
      } 
      // For the table, the numbers are parsed into cellTexts, all timers stop and the grid takes
      // the display.
      parseNumericTokens();
      if (this.keyRepeatTimer != null)
        this.keyRepeatTimer.cancel(); 
      if (this.commitTimer != null)
        this.commitTimer.cancel(); 
      if (this.blinkTimer != null)
        this.blinkTimer.cancel(); 
      resetFlags();
      this.gridCanvas.showCanvas();
    } catch (Exception exception) {
      graphics.setColor(0, 0, 0);
      graphics.drawString("Error: Can not access file", 10, 100, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * Each call adds one to keyHoldCount. The tenth call sets repaintRequested so paint handles
   * lastKey again, then steps the count back to nine, so every later call repeats the key once
   * more until a press or release resets the count to 0.
   */
  public final void tick() {
    this.keyHoldCount++;
    if (this.keyHoldCount == 10) {
      this.repaintRequested = true;
      this.keyHoldCount--;
      repaint();
    } 
  }
  
  /**
   * Only the navigation repeat stops on release; the one-shot multi-tap timer keeps running.
   */
  public final synchronized void keyReleased(int keyCode) {
    this.keyHoldCount = 0;
    if (this.keyRepeatTimer != null)
      this.keyRepeatTimer.cancel(); 
  }
  
  /**
   * Returns false when the file could not be written; the error is then left on screen.
   */
  private boolean saveFile(Graphics graphics, String fileName) {
    String folder = "";
    FileConnection fileConnection = null;
    try {
      if (!"/".equals(this.currentPath))
        folder = this.currentPath; 
      String url;
      // The file is opened with mode 3 (READ_WRITE), as writing needs. A missing file is
      // reopened the same way and created; an existing one is emptied, since an output stream
      // writes over it from the start without shortening it.
      if (!(fileConnection = (FileConnection)Connector.open(url = new StringBuffer().append("file:///").append(folder).append(((NamedImage)this.entries.elementAt(this.selectedIndex)).name).append(fileName).toString(), Connector.READ_WRITE)).exists()) {
        fileConnection.close();
        fileConnection = (FileConnection)Connector.open(url, Connector.READ_WRITE);
        fileConnection.create();
      } else {
        fileConnection.truncate(0L);
      } 
      String content = "";
      if (editorMode) {
        // In the editor the text comes from editor.rowChars, the copy saveEditorState made,
        // because the dialog has replaced charBufA with the file name. The closing '\f' is written
        // too.
        for (this.tempIndex = 0; this.editor.rowChars[this.tempIndex] != '\f'; this.tempIndex++)
          content = new StringBuffer().append(content).append(this.editor.rowChars[this.tempIndex]).toString(); 
        content = new StringBuffer().append(content).append('\f').toString();
      } else {
        // Table export covers slots 1 to 497, each without its '\t' and '\f' and followed by a
        // space. A '\r' goes before slots 6, 11, 16 and so on, so each written line holds one
        // table row of five slots, as parseNumericTokens reads them back.
        int column = 1;
        for (int row = 1; row < 498; row++) {
          if (column == 6) {
            column = 1;
            content = new StringBuffer().append(content).append('\r').toString();
          } 
          content = new StringBuffer().append(content).append(AppConstants.cellTexts[row].substring(1, AppConstants.cellTexts[row].length() - 1)).toString();
          content = new StringBuffer().append(content).append(this.spaceChar).toString();
          column++;
        } 
      } 
      DataOutputStream dataOutputStream = fileConnection.openDataOutputStream();
      // Plain bytes in the platform default encoding, as openFile reads them back.
      dataOutputStream.write(content.getBytes());
      dataOutputStream.close();
      fileConnection.close();
      return true;
    } catch (Exception exception) {
      try {
        if (fileConnection != null)
          fileConnection.close(); 
      } catch (IOException iOException) {}
      // The error text is the full path tried, followed on a new line by the exception when it
      // carries a message.
      fileName = new StringBuffer().append(folder).append(((NamedImage)this.entries.elementAt(this.selectedIndex)).name).append(fileName).toString();
      if (exception.getMessage() != null && exception.getMessage().length() > 0)
        fileName = new StringBuffer().append(fileName).append("\n").append(exception).toString(); 
      graphics.setColor(255);
      graphics.drawString(fileName, 0, 100, Graphics.TOP | Graphics.LEFT);
      return false;
    } 
  }
  
  /**
   * Clears the whole canvas; in table mode the selected row's name is written centred at the top,
   * and in the editor the status band is drawn.
   */
  private void drawTitleBar(Graphics graphics) {
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    graphics.setColor(16711680);
    if (!editorMode) {
      String title = ((NamedImage)this.entries.elementAt(this.selectedIndex)).name;
      graphics.setFont(this.headerFont);
      graphics.drawString(title, (getWidth() - this.textFont.stringWidth(title)) / 2, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      drawStatusBar(graphics);
    } 
  }
  
  /**
   * The band covers the area above the text rows. statusIndex indexes
   * AppConstants.evalStatusLabels, so it has to stay within that array.
   */
  public final void drawStatusBar(Graphics graphics) {
    graphics.setColor(13884671);
    graphics.fillRect(0, 0, getWidth(), AppConstants.topMargin);
    graphics.setFont(Font.getFont(AppConstants.fontFaces[0], AppConstants.fontStyles[1], AppConstants.fontSizes[1]));
    if (this.helpShown) {
      graphics.setColor(0);
      graphics.drawString("Help", 0, 0, Graphics.TOP | Graphics.LEFT);
    } else {
      Font font;
      // The input-colour box behind the label is as wide as "Status:" plus the current status
      // label in this font.
      graphics.setFont(font = Font.getFont(AppConstants.fontFaces[0], AppConstants.fontStyles[1], AppConstants.fontSizes[0]));
      graphics.setColor(15790080);
      graphics.fillRect(0, 3, font.stringWidth("Status:") + font.stringWidth(AppConstants.evalStatusLabels[this.editor.statusIndex]), font.getHeight());
      graphics.setColor(255);
      graphics.drawString("Status:", 0, 4, Graphics.TOP | Graphics.LEFT);
      this.editor.drawStatus(graphics, this.editor.statusIndex, this.editor.statusColor);
      this.editor.drawCounter(graphics);
    } 
  }
  
  /**
   * Routes a key stored by keyPressed. Digit keys go to multi-tap entry and '#' and '*' insert '='
   * and a space. Of the negative codes, -5 selects, -4 and -3 move right and left, -8 deletes, -2
   * and -1 move to the next or previous line or scroll the menu, and -6 and -7 act by the current
   * screen.
   */
  private void handleKey(Graphics graphics) {
    if (this.lastKey > 0) {
      char keyChar = (char)this.lastKey;
      this.lastKeyCode = this.lastKey;
      if (keyChar >= '0' && keyChar <= '9') {
        handleDigitKey(graphics, keyChar);
        return;
      } 
      if (this.lastKey == KEY_POUND || this.lastKey == KEY_STAR) {
        handleCharKey(graphics, keyChar);
        return;
      } 
    } 
    if (this.lastKey < 0) {
      int length;
      switch (this.lastKey) {
        case -5:
          // With the editor menu open (editor.menuPopupOpen), select runs editor.count: 0 evaluateProgram, 1
          // an empty text, 2 AppConstants.factorialExample, 3 the file browser, 4 the save dialog,
          // 5 helpText, 6 closeEditor.
          if (this.editor.menuPopupOpen && editorMode) {
            this.editor.menuPopupOpen = false;
            switch (this.editor.count) {
              case 0:
                evaluateProgram(graphics);
                return;
              case 1:
                AppConstants.charBufA[0] = 9;
                AppConstants.charBufA[1] = 12;
                layoutEditor(graphics);
                this.tempPos = AppConstants.caretIndex;
                this.tempRowY = AppConstants.caretY;
                redrawText(graphics);
                return;
              case 2:
                length = AppConstants.factorialExample.length();
                AppConstants.factorialExample.getChars(0, length, AppConstants.charBufA, 0);
                AppConstants.charBufA[length] = 12;
                layoutEditor(graphics);
                this.tempPos = AppConstants.caretIndex;
                this.tempRowY = AppConstants.caretY;
                redrawText(graphics);
                return;
              case 3:
                saveEditorState();
                saveDialogOpen = false;
                needsInit = true;
                showingText = false;
                repaint();
                return;
              case 4:
                if (this.commitTimer != null)
                  this.commitTimer.cancel(); 
                saveEditorState();
                saveDialogOpen = true;
                needsInit = false;
                showingText = true;
                this.saveMode = true;
                layoutEditor(graphics);
                return;
              case 5:
                if (this.commitTimer != null)
                  this.commitTimer.cancel(); 
                saveEditorState();
                AppConstants.helpText.getChars(0, AppConstants.helpText.length(), AppConstants.charBufA, 0);
                AppConstants.charBufA[AppConstants.helpText.length()] = 12;
                this.helpShown = true;
                layoutEditor(graphics);
                this.tempPos = AppConstants.caretIndex;
                this.tempRowY = AppConstants.caretY;
                redrawText(graphics);
                return;
              case 6:
                closeEditor();
                return;
            } 
          } 
          // Select in the save dialog reads the name typed from index 1 up to '\f', and an empty
          // name is ignored. Otherwise the file list opens at the root with saveDialogOpen still
          // set, so only folders are listed and -6 there saves.
          if (saveDialogOpen) {
            String fileName = "";
            for (this.tempIndex = 1; AppConstants.charBufA[this.tempIndex] != '\f'; this.tempIndex++)
              fileName = new StringBuffer().append(fileName).append(AppConstants.charBufA[this.tempIndex]).toString(); 
            if (fileName.equals(""))
              return; 
            loadIcons();
            this.needsClear = true;
            showingText = false;
            this.saveMode = false;
            this.selectedIndex = 0;
            drawDirectoryView(graphics);
            drawFileList(graphics);
            return;
          } 
          handleEnter(graphics);
          return;
        case -4:
          if (this.editor.menuPopupOpen)
            return; 
          handleRight(graphics);
          return;
        case -3:
          if (this.editor.menuPopupOpen)
            return; 
          handleLeft(graphics);
          return;
        case -8:
          if (this.editor.menuPopupOpen)
            return; 
          handleBackspace(graphics);
          // In the save dialog the counter is left as it is.
          if (saveDialogOpen && editorMode && showingText)
            return; 
          this.editor.drawCounter(graphics);
          return;
        case -2:
          if (this.editor.menuPopupOpen) {
            this.editor.font2 = this.headerFont;
            graphics.setFont(this.editor.font2);
            this.editor.scrollMenuDown(graphics);
            return;
          } 
          moveCursorToNextLine(graphics, this.textFont);
          return;
        case -1:
          if (this.editor.menuPopupOpen) {
            this.editor.font2 = this.headerFont;
            graphics.setFont(this.editor.font2);
            this.editor.drawScrollIndicators(graphics);
            return;
          } 
          moveCursorToPrevLine(graphics, this.textFont);
          return;
        case -6:
          // In the editor's save dialog -6 cancels: the saved text and caret come back and the
          // editor is drawn again.
          if (saveDialogOpen && editorMode && showingText) {
            restoreEditorState();
            this.tapState = 0;
            this.commitChar = false;
            this.needsClear = false;
            saveDialogOpen = false;
            showEditor(graphics);
            return;
          } 
          if (this.editor.menuPopupOpen)
            return; 
          // -6 in the editor opens the menu. editor.menuPopupOpen marks it open and blocks typing and
          // caret keys.
          if (editorMode) {
            if (this.helpShown)
              return; 
            this.needsClear = true;
            this.editor.font2 = this.headerFont;
            graphics.setFont(this.editor.font2);
            this.editor.menuPopupOpen = true;
            this.editor.menuColumn = 6;
            this.editor.popupRows = 7;
            // The popup gets seven rows, one per choice that select handles above.
            this.editor.menuEntryCounts[this.editor.menuColumn] = 7;
            this.editor.drawMenu(graphics);
            graphics.drawImage(TextInputMIDlet.down_active, getWidth() / 2, getHeight() - 7, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(TextInputMIDlet.up_inactive, getWidth() / 2, getHeight() - 14, Graphics.TOP | Graphics.LEFT);
            return;
          } 
          // Outside the editor, -6 leaves for the data grid, parsing the numbers first unless the
          // save dialog is open.
          if (!saveDialogOpen)
            parseNumericTokens(); 
          if (this.keyRepeatTimer != null)
            this.keyRepeatTimer.cancel(); 
          if (this.commitTimer != null)
            this.commitTimer.cancel(); 
          if (this.blinkTimer != null)
            this.blinkTimer.cancel(); 
          resetFlags();
          this.gridCanvas.showCanvas();
          return;
        case -7:
          // -7 while help is shown restores the saved text and caret and lays the text out again.
          // layoutEditor's counter still counted the help text, so the band is drawn again.
          if (this.helpShown) {
            this.helpShown = false;
            this.tapState = 0;
            this.commitChar = false;
            layoutEditor(graphics);
            restoreEditorState();
            drawStatusBar(graphics);
            this.tempPos = AppConstants.caretIndex;
            this.tempRowY = AppConstants.caretY;
            redrawText(graphics);
            return;
          } 
          // With no menu open and outside the editor's save dialog, -7 deletes: in the editor and
          // in the table's save dialog it is replayed as -8 through a fresh repaint. In the
          // table's text view it goes back to the file list.
          if (!this.editor.menuPopupOpen && (!saveDialogOpen || !editorMode)) {
            if (editorMode) {
              this.lastKey = -8;
              this.repaintRequested = true;
              repaint();
              return;
            } 
            if (saveDialogOpen) {
              this.lastKey = -8;
              this.repaintRequested = true;
              repaint();
              return;
            } 
            this.needsClear = true;
            showingText = false;
            this.layoutDone = false;
            drawFileList(graphics);
            return;
          } 
          // What remains are an open menu and the editor's save dialog. In the dialog with
          // saveMode set, -7 deletes a name character; otherwise it closes the menu or dialog and
          // redraws the editor.
          if (saveDialogOpen && this.saveMode) {
            handleBackspace(graphics);
            return;
          } 
          this.tapState = 0;
          this.commitChar = false;
          this.needsClear = false;
          saveDialogOpen = false;
          showingText = true;
          showEditor(graphics);
          return;
      } 
    } 
  }
  
  /**
   * Closes the menu and draws the editor screen again without moving the caret: band, soft keys,
   * character counter and the text around the caret row.
   */
  private void showEditor(Graphics graphics) {
    this.editor.menuPopupOpen = false;
    drawTitleBar(graphics);
    try {
      graphics.drawImage(TextInputMIDlet.Clear, getWidth() - TextInputMIDlet.Clear.getWidth(), getHeight() - TextInputMIDlet.Clear.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(TextInputMIDlet.Menu, 0, getHeight() - TextInputMIDlet.Menu.getHeight(), Graphics.TOP | Graphics.LEFT);
    } catch (Exception exception) {}
    this.editor.drawCounter(graphics);
    this.tempPos = AppConstants.caretIndex;
    this.tempRowY = AppConstants.caretY;
    redrawText(graphics);
  }
  
  /**
   * Clears all mode flags; called before the display goes to the grid or the editor closes.
   */
  private void resetFlags() {
    showingText = false;
    saveDialogOpen = false;
    editorMode = false;
    this.saveMode = false;
  }
  
  /**
   * Snapshots the layout and caret and copies charBufA, up to and including '\f', into
   * editor.rowChars. Help, the save dialog and the file browser then overwrite charBufA, and
   * restoreEditorState brings the text back from this copy.
   */
  private void saveEditorState() {
    this.savedCaretY = AppConstants.caretY;
    this.savedCaretX = AppConstants.caretX;
    this.savedLeftMargin = AppConstants.leftMargin;
    this.savedTopMargin = AppConstants.topMargin;
    this.savedRightEdge = AppConstants.rightEdge;
    this.savedBottomEdge = AppConstants.bottomEdge;
    this.savedTextIndex = AppConstants.caretIndex;
    this.savedIndent = AppConstants.indentX;
    for (this.tempIndex = 0; AppConstants.charBufA[this.tempIndex] != '\f'; this.tempIndex++)
      this.editor.rowChars[this.tempIndex] = AppConstants.charBufA[this.tempIndex]; 
    this.editor.rowChars[this.tempIndex] = 12;
  }
  
  /**
   * Reverses saveEditorState, and also clears saveMode.
   */
  private void restoreEditorState() {
    this.saveMode = false;
    AppConstants.caretY = this.savedCaretY;
    AppConstants.caretX = this.savedCaretX;
    AppConstants.leftMargin = this.savedLeftMargin;
    AppConstants.topMargin = this.savedTopMargin;
    AppConstants.rightEdge = this.savedRightEdge;
    AppConstants.bottomEdge = this.savedBottomEdge;
    AppConstants.caretIndex = this.savedTextIndex;
    AppConstants.indentX = this.savedIndent;
    for (this.tempIndex = 0; this.editor.rowChars[this.tempIndex] != '\f'; this.tempIndex++)
      AppConstants.charBufA[this.tempIndex] = this.editor.rowChars[this.tempIndex]; 
    AppConstants.charBufA[this.tempIndex] = 12;
  }
  
  /**
   * Leaves the text editor: closes the menu, stops all three timers, clears the flags and lets the
   * editor show itself again.
   */
  private void closeEditor() {
    this.editor.menuPopupOpen = false;
    if (this.keyRepeatTimer != null)
      this.keyRepeatTimer.cancel(); 
    if (this.commitTimer != null)
      this.commitTimer.cancel(); 
    if (this.blinkTimer != null)
      this.blinkTimer.cancel(); 
    resetFlags();
    this.editor.showAndReset();
  }
  
  /**
   * Multi-tap entry. The first press of a digit key inserts the first character of its label as a
   * pending letter. Pressing the same key again replaces it with the label's next character,
   * wrapping after the last, so a three-character label gives offsets 0, 1, 2, 0. A different key
   * commits the pending letter and starts a new one.
   */
  private void handleDigitKey(Graphics graphics, char keyChar) {
    if (this.tapState == 0) {
      this.digitGroup = this.lastKey - KEY_NUM0;
      this.charOffset = 0;
      this.pendingChar = AppConstants.keypadLabels[this.digitGroup].charAt(this.charOffset);
      // The caret bar is erased before the letter is drawn; toggleCursor then ignores calls while
      // tapState is 1.
      if (this.cursorVisible)
        toggleCursor(graphics); 
      this.commitChar = false;
      insertChar(graphics);
      this.tapState = 1;
      this.lastDigitKey = keyChar;
    } else {
      if (keyChar == this.lastDigitKey && this.tapState == 1) {
        this.charOffset++;
        if (this.charOffset >= AppConstants.keypadLabels[this.digitGroup].length())
          this.charOffset = 0; 
        this.digitGroup = this.lastKey - KEY_NUM0;
        this.pendingChar = AppConstants.keypadLabels[this.digitGroup].charAt(this.charOffset);
        this.commitChar = false;
        insertChar(graphics);
        return;
      } 
      // A different key while a letter is pending commits that letter first (commitChar true),
      // then inserts the first character of the new key.
      this.commitChar = true;
      insertChar(graphics);
      this.digitGroup = this.lastKey - KEY_NUM0;
      this.charOffset = 0;
      this.pendingChar = AppConstants.keypadLabels[this.digitGroup].charAt(this.charOffset);
      if (this.cursorVisible)
        toggleCursor(graphics); 
      this.commitChar = false;
      insertChar(graphics);
      this.tapState = 1;
      this.lastDigitKey = keyChar;
    } 
  }
  
  private void toggleCursor(Graphics graphics) {
    if (this.tapState == 1)
      return; 
    if (this.needsClear)
      return; 
    if (this.cursorVisible) {
      if (saveDialogOpen) {
        graphics.setColor(15790080);
      } else {
        graphics.setColor(16777215);
      } 
      graphics.drawLine(AppConstants.caretX - 1, AppConstants.caretY + 2, AppConstants.caretX - 1, AppConstants.caretY + this.textFont.getHeight() - 4);
      this.cursorVisible = !this.cursorVisible;
    } else {
      graphics.setColor(255);
      graphics.drawLine(AppConstants.caretX - 1, AppConstants.caretY + 2, AppConstants.caretX - 1, AppConstants.caretY + this.textFont.getHeight() - 4);
      this.cursorVisible = !this.cursorVisible;
    } 
  }
  
  /**
   * Inserts or replaces pendingChar in charBufA at caretIndex + 1 and redraws through redrawLine.
   * The first tap of a letter copies the text after the caret into charBufC behind the new
   * character. Later taps of the same key reuse that copy, so the letter is replaced instead of
   * inserted again.
   */
  private void insertChar(Graphics graphics) {
    // Nothing is typed while the editor menu is open (editor.menuPopupOpen) or help text is shown.
    if (this.editor.menuPopupOpen || this.helpShown)
      return; 
    if (editorMode && !saveDialogOpen) {
      if (this.pendingChar != '\r')
        this.editor.drawWrappedText(graphics, true); 
      // Typing stops when Layout.countTextChars() returns 3999 or more; the buffers hold 4000
      // characters.
      if (Layout.countTextChars() >= 3999)
        return; 
      this.editor.drawCounter(graphics);
    } 
    // '=', space and a line break are never cycled, so they commit at once. tapState drops to 0
    // and commitChar makes the character draw as final.
    if (this.pendingChar == this.assignChar || this.pendingChar == this.spaceChar || this.pendingChar == '\r') {
      this.tapState = 0;
      this.commitChar = true;
      this.savedX = AppConstants.caretX;
      this.savedY = AppConstants.caretY;
      clearCharBuffer();
    } else if (this.tapState == 0) {
      // First tap of a letter: its index and position are kept so later taps and the commit come
      // back to them.
      this.savedCharIndex = AppConstants.caretIndex;
      this.savedX = AppConstants.caretX;
      this.savedY = AppConstants.caretY;
      clearCharBuffer();
      this.commitChar = false;
    } 
    // While a multi-tap letter is pending (tapState 1), the caret is put back where the first
    // tap found it, so every further tap writes at the same index and x.
    if (this.tapState == 1) {
      AppConstants.caretIndex = this.savedCharIndex;
      AppConstants.caretX = this.savedX;
      AppConstants.caretY = this.savedY;
    } 
    if (this.tapState == 1 && this.commitChar) {
      redrawLine(graphics);
      this.tapState = 0;
      this.commitChar = false;
      return;
    } 
    // Same key tapped again: charBufC still holds the letter's slot followed by the tail copied at
    // the first tap, so redrawLine overwrites the pending letter in place.
    if (this.tapState == 1 && this.lastKeyCode == this.prevKeyCode) {
      redrawLine(graphics);
      return;
    } 
    // Insertion: charBufC gets pendingChar and then the rest of the text including '\f', and
    // redrawLine writes it back from caretIndex + 1. Example: "\t a b \f" with caretIndex 1 and
    // pending x gives "\t a x b \f".
    this.tempIndex = AppConstants.caretIndex;
    this.tempIndex++;
    this.lineStartIndex = this.tempIndex;
    AppConstants.charBufC[0] = this.pendingChar;
    this.bufIndex = 1;
    for (; AppConstants.charBufA[this.tempIndex] != '\f'; this.tempIndex++, this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.tempIndex]; 
    AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.tempIndex];
    redrawLine(graphics);
    // Remembering the code lets the next tap of the same key be recognised.
    this.prevKeyCode = this.lastKeyCode;
  }
  
  /**
   * Overwrites all 4000 slots so no '\f' from an earlier copy stays in charBufC; the loops that
   * read charBufC stop only at the '\f' of the latest copy.
   */
  private void clearCharBuffer() {
    for (this.bufIndex = 0; this.bufIndex < 4000; this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = '0'; 
  }
  
  /**
   * Writes charBufC back into charBufA from lineStartIndex, records the new character's index in
   * changeIndex, ends the text with '\f' and hands over to redrawAfterEdit.
   */
  private void redrawLine(Graphics graphics) {
    this.tempX = this.savedX;
    this.bufWriteIndex = this.lineStartIndex;
    AppConstants.charBufC[0] = this.pendingChar;
    this.bufIndex = 0;
    // For a line break the '\r' is written first and caretIndex advances onto it; changeIndex then
    // points at that '\r', which redrawAfterEdit treats as a break.
    if (AppConstants.charBufC[0] == '\r') {
      AppConstants.caretIndex++;
      this.tempX = 0;
      this.bufIndex = 1;
      AppConstants.charBufA[this.bufWriteIndex] = '\r';
      this.bufWriteIndex++;
      this.changeIndex = this.lineStartIndex;
    } 
    for (; AppConstants.charBufC[this.bufIndex] != '\f'; this.bufIndex++, this.bufWriteIndex++) {
      if (AppConstants.charBufC[this.bufIndex] == '\r') {
        AppConstants.charBufA[this.bufWriteIndex] = '\r';
        this.tempX = 0;
      } else {
        AppConstants.charBufA[this.bufWriteIndex] = AppConstants.charBufC[this.bufIndex];
      } 
      // Only the first copied character is the new one; for a line break bufIndex starts at 1 and
      // changeIndex is already set.
      if (this.bufIndex == 0)
        this.changeIndex = this.bufWriteIndex; 
    } 
    AppConstants.charBufA[this.bufWriteIndex] = '\f';
    redrawAfterEdit(graphics);
  }
  
  /**
   * After a line break is inserted, moves the caret to the start of the next row with no scroll
   * and redraws. Past bottomEdge the caret stays on the last row and the text scrolls up one line.
   * If the line before the break is wider than rightEdge, all rows are redrawn from the top.
   * Otherwise the rest of the break's row and every row below are cleared and the text from the
   * break on is drawn again.
   */
  private void reflowLines(Graphics graphics) {
    this.prevCaretX = AppConstants.caretX;
    AppConstants.caretX = AppConstants.leftMargin;
    AppConstants.caretY += this.textFont.getHeight();
    this.commitChar = false;
    this.tapState = 0;
    this.charOffset = 0;
    AppConstants.indentX = AppConstants.leftMargin;
    if (AppConstants.caretY > AppConstants.bottomEdge) {
      AppConstants.caretX = AppConstants.leftMargin;
      AppConstants.caretY -= this.textFont.getHeight();
      this.tempX = AppConstants.caretX;
      this.tempRowY = AppConstants.caretY;
      fillBackground(graphics);
      // bufIndex is on the '\r', so the line after it starts at bufIndex + 1; it is drawn on the
      // caret row and the lines above it upward.
      this.tempPos = this.bufIndex;
      this.nextLineIndex = this.bufIndex + 1;
      redrawFromIndex(graphics, this.nextLineIndex);
      return;
    } 
    // From here lineEndX holds a row y, starting at the row the break was typed on.
    this.lineEndX = this.tempRowY;
    this.tempPos = this.bufIndex;
    this.tempPos--;
    this.tempX = AppConstants.leftMargin;
    // Sums the widths of the characters before the break on their line, measuring that line from
    // leftMargin.
    while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t') {
      this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
      this.tempPos--;
    } 
    this.tempPos++;
    // A line wider than rightEdge was shown scrolled; with indentX now reset, the whole area is
    // redrawn from leftMargin with the same walk to the top row as redrawText.
    if (this.tempX > AppConstants.rightEdge) {
      fillBackground(graphics);
      this.tempPos = this.bufIndex;
      this.tempRowY = AppConstants.caretY;
      while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
        while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
          this.tempPos--; 
        this.tempRowY -= this.textFont.getHeight();
        if (AppConstants.charBufA[this.tempPos] != '\t')
          this.tempPos--; 
      } 
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos++; 
      this.tempPos++;
      this.tempRowY = AppConstants.topMargin;
      while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
        this.tempX = AppConstants.leftMargin;
        while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
          if (editorMode) {
            this.editor.setColorForPosition(graphics, this.tempPos);
          } else {
            graphics.setColor(0);
          } 
          graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
          this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
          this.tempPos++;
        } 
        if (AppConstants.charBufA[this.tempPos] == '\f')
          break; 
        this.tempPos++;
        this.tempRowY += this.textFont.getHeight();
      } 
      return;
    } 
    if (saveDialogOpen) {
      graphics.setColor(15790080);
    } else {
      graphics.setColor(16777215);
    } 
    // Clears from the break's x to the right on its row, then every row below it down to
    // bottomEdge.
    graphics.fillRect(this.savedX, this.lineEndX, getWidth(), this.textFont.getHeight());
    this.tempX = AppConstants.leftMargin;
    while ((this.lineEndX += this.textFont.getHeight()) <= AppConstants.bottomEdge)
      graphics.fillRect(this.tempX, this.lineEndX, getWidth(), this.textFont.getHeight()); 
    this.tempX = this.prevCaretX;
    // Draws from the '\r' on: the '\r' moves drawing to the next row at leftMargin, and drawing
    // stops once a row passes bottomEdge.
    while (AppConstants.charBufA[this.bufIndex] != '\f') {
      if (AppConstants.charBufA[this.bufIndex] == '\r') {
        this.tempX = AppConstants.leftMargin;
        this.tempRowY += this.textFont.getHeight();
      } else {
        graphics.setColor(0);
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      if (this.tempRowY > AppConstants.bottomEdge)
        return; 
      this.bufIndex++;
    } 
  }
  
  /**
   * KEY_POUND inserts assignChar ('=') and KEY_STAR inserts spaceChar. A pending letter is
   * committed first; insertChar then inserts the new character and commits it at once.
   */
  private void handleCharKey(Graphics graphics, char keyChar) {
    char c;
    if (this.lastKey == KEY_POUND) {
      c = this.assignChar;
    } else {
      c = this.spaceChar;
    } 
    this.charOffset = 0;
    if (this.tapState == 1) {
      this.commitChar = true;
      insertChar(graphics);
      this.pendingChar = c;
      if (this.cursorVisible)
        toggleCursor(graphics); 
    } else {
      this.pendingChar = c;
      if (this.cursorVisible)
        toggleCursor(graphics); 
    } 
    insertChar(graphics);
    this.commitChar = false;
  }
  
  /**
   * Moves the caret one character left. At the start of the text, where caretIndex is on '\t',
   * nothing happens. Passing a '\r' moves the caret to the end of the line above through
   * moveCursorUp.
   */
  private void handleLeft(Graphics graphics) {
    if (this.tapState == 1)
      commitPendingChar(graphics); 
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\t')
      return; 
    if (this.cursorVisible)
      toggleCursor(graphics); 
    AppConstants.caretIndex--;
    if (AppConstants.charBufA[AppConstants.caretIndex + 1] == '\r') {
      moveCursorUp(graphics);
    } else {
      moveCursorLeft(graphics);
    } 
  }
  
  /**
   * When the view is scrolled and the caret would pass the left margin, the rows shift right by
   * scrollStep and are redrawn. Otherwise the caret x drops by the width of the character just
   * passed (caretIndex + 1).
   */
  private void moveCursorLeft(Graphics graphics) {
    if (AppConstants.indentX != AppConstants.leftMargin) {
      this.tempX = AppConstants.caretX - this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
      if (this.tempX < AppConstants.leftMargin) {
        this.tempPos = AppConstants.caretIndex;
        this.tempRowY = AppConstants.caretY;
        AppConstants.indentX += this.scrollStep;
        fillBackground(graphics);
        graphics.setColor(0, 0, 0);
        // Same walk to the first visible line as redrawText, then every row is redrawn at the new
        // indentX.
        while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
          while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
            this.tempPos--; 
          this.tempRowY -= this.textFont.getHeight();
          if (AppConstants.charBufA[this.tempPos] != '\t')
            this.tempPos--; 
        } 
        if (AppConstants.charBufA[this.tempPos] != '\t')
          this.tempPos++; 
        this.tempPos++;
        this.tempRowY = AppConstants.topMargin;
        while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
          this.tempX = AppConstants.indentX;
          while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
            if (editorMode) {
              this.editor.setColorForPosition(graphics, this.tempPos);
            } else {
              graphics.setColor(0);
            } 
            graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
            this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
            // The caret x is the right edge of the character at caretIndex, picked up while
            // redrawing.
            if (this.tempPos == AppConstants.caretIndex)
              AppConstants.caretX = this.tempX; 
            this.tempPos++;
          } 
          if (AppConstants.charBufA[this.tempPos] == '\f')
            break; 
          this.tempPos++;
          this.tempRowY += this.textFont.getHeight();
        } 
        return;
      } 
    } 
    AppConstants.caretX -= this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex + 1]);
  }
  
  /**
   * In the save dialog only the single input row is cleared, in the input colour; otherwise the
   * whole text area is cleared.
   */
  private void fillBackground(Graphics graphics) {
    if (saveDialogOpen) {
      graphics.setColor(15790080);
      graphics.fillRect(0, AppConstants.topMargin, getWidth(), this.editorFont.getHeight());
    } else {
      graphics.setColor(16777215);
      graphics.fillRect(0, AppConstants.topMargin, getWidth(), this.textAreaHeight);
    } 
  }
  
  /**
   * Puts the caret at the end of the line above after moving left over a '\r'; caretIndex already
   * points at that line's last character, or at the '\r' or '\t' before it when the line is empty.
   * On the top row the view scrolls through redrawFromLineStart instead.
   */
  private void moveCursorUp(Graphics graphics) {
    if (AppConstants.caretY == AppConstants.topMargin) {
      redrawFromLineStart(graphics, this.textFont);
      return;
    } 
    for (this.tempPos = AppConstants.caretIndex; AppConstants.charBufA[this.tempPos] != '\t' && AppConstants.charBufA[this.tempPos] != '\r'; this.tempPos--);
    this.tempPos++;
    this.tempIndex = this.tempPos;
    AppConstants.indentX = AppConstants.leftMargin;
    this.tempX = AppConstants.indentX;
    // Finds the smallest left shift, in steps of scrollStep, at which the whole line ends inside
    // the canvas. Example: width 240, step 120, a line 300 wide from x 2 reaches 302 and
    // overflows, so rows start at −118 and the line ends at 182.
    while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
      if ((this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos])) > getWidth()) {
        AppConstants.indentX -= this.scrollStep;
        this.tempX = AppConstants.indentX;
        this.tempPos = this.tempIndex;
        continue;
      } 
      this.tempPos++;
    } 
    // When the line needed a scroll, caretX is the line's end at the new indent and all rows are
    // redrawn; otherwise computeCaretX sums the widths and moves caretY up.
    if (AppConstants.indentX != AppConstants.leftMargin) {
      this.tempPos--;
      AppConstants.caretIndex = this.tempPos;
      AppConstants.caretX = this.tempX;
      AppConstants.caretY -= this.textFont.getHeight();
      this.tempRowY = AppConstants.caretY;
      redrawText(graphics);
    } else {
      computeCaretX(this.textFont);
    } 
  }
  
  /**
   * Sets caretX to leftMargin plus the widths from caretIndex back to the line start, and moves
   * caretY up one row. Example: a line "ab" with widths 6 and 7 and caretIndex on b gives caretX 2
   * + 7 + 6 = 15.
   */
  private void computeCaretX(Font font) {
    this.tempIndex = AppConstants.caretIndex;
    AppConstants.caretX = AppConstants.leftMargin;
    for (; AppConstants.charBufA[this.tempIndex] != '\t' && AppConstants.charBufA[this.tempIndex] != '\r'; this.tempIndex--)
      AppConstants.caretX += font.charWidth(AppConstants.charBufA[this.tempIndex]); 
    AppConstants.caretY -= font.getHeight();
  }
  
  /**
   * Redraws the whole text area so that the row holding tempPos appears at screen y tempRowY;
   * callers set both first. Rows start at AppConstants.indentX, so a horizontal scroll shifts
   * every row together.
   */
  private void redrawText(Graphics graphics) {
    fillBackground(graphics);
    graphics.setFont(this.textFont);
    // walk back from tempPos to the first line shown at the top of the text area
    while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
      this.tempRowY -= this.textFont.getHeight();
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
    } 
    if (AppConstants.charBufA[this.tempPos] != '\t')
      this.tempPos++; 
    this.tempPos++;
    this.tempRowY = AppConstants.topMargin;
    // Stops after the last visible row (bottomEdge) or at '\f'. Characters past the right edge are
    // drawn off screen.
    while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
      this.tempX = AppConstants.indentX;
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.tempPos);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
        this.tempPos++;
      } 
      if (AppConstants.charBufA[this.tempPos] == '\f')
        break; 
      this.tempPos++;
      this.tempRowY += this.textFont.getHeight();
    } 
  }
  
  /**
   * Scrolls so the caret's line becomes the top row. The indent is the smallest leftward shift, in
   * steps of scrollStep, at which the whole line fits; caretX goes to the end of that line and the
   * text is redrawn from it.
   */
  private void redrawFromLineStart(Graphics graphics, Font font) {
    int lineStart;
    for (lineStart = AppConstants.caretIndex; AppConstants.charBufA[lineStart] != '\t' && AppConstants.charBufA[lineStart] != '\r'; lineStart--);
    lineStart++;
    this.tempPos = lineStart;
    AppConstants.indentX = AppConstants.leftMargin;
    this.tempX = AppConstants.indentX;
    while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
      if ((this.tempX += font.charWidth(AppConstants.charBufA[this.tempPos])) > getWidth()) {
        AppConstants.indentX -= this.scrollStep;
        this.tempX = AppConstants.indentX;
        this.tempPos = lineStart;
        continue;
      } 
      this.tempPos++;
    } 
    this.drawLineStart = lineStart;
    AppConstants.caretX = this.tempX;
    fillBackground(graphics);
    drawTextFrom(graphics);
    AppConstants.caretY = AppConstants.topMargin;
  }
  
  /**
   * Draws from drawLineStart at the top row down to the last row. Each row after a '\r' starts again
   * at indentX.
   */
  private void drawTextFrom(Graphics graphics) {
    this.tempRowY = AppConstants.topMargin;
    this.tempX = AppConstants.indentX;
    this.bufIndex = this.drawLineStart;
    while (AppConstants.charBufA[this.bufIndex] != '\f' && this.tempRowY <= AppConstants.bottomEdge) {
      for (; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.bufIndex);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      if (AppConstants.charBufA[this.bufIndex] == '\f')
        return; 
      this.tempX = AppConstants.indentX;
      this.bufIndex++;
      this.tempRowY += this.textFont.getHeight();
    } 
  }
  
  /**
   * Commits a pending multi-tap letter and stops its multi-tap timer.
   */
  private void commitPendingChar(Graphics graphics) {
    if (this.tapState == 1) {
      graphics.setFont(this.textFont);
      this.commitChar = true;
      insertChar(graphics);
      this.tapState = 0;
      this.charOffset = 0;
      // commitTimer is not null here. tapState 1 is reached only through a digit key, and
      // keyPressed starts that timer for every positive key code.
      this.commitTimer.cancel();
      this.commitChar = false;
    } 
  }
  
  /**
   * Nothing lies to the right of the last character. Stepping onto a '\r' moves the caret to the
   * start of the next line. A character that would pass rightEdge scrolls the rows left.
   */
  private void handleRight(Graphics graphics) {
    if (this.tapState == 1)
      commitPendingChar(graphics); 
    // The caret is already after the last character when the next index holds '\f'.
    if (AppConstants.charBufA[AppConstants.caretIndex + 1] == '\f')
      return; 
    if (this.cursorVisible)
      toggleCursor(graphics); 
    AppConstants.caretIndex++;
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
      moveCursorDown(graphics);
    } else {
      this.tempX = AppConstants.caretX + this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
      if (this.tempX > AppConstants.rightEdge) {
        wrapRight(graphics);
      } else {
        AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
      } 
    } 
  }
  
  /**
   * Shifts the rows left by scrollStep, then does the same top-row walk and redraw as redrawText.
   * The caret x is picked up when its character is drawn.
   */
  private void wrapRight(Graphics graphics) {
    AppConstants.indentX -= this.scrollStep;
    this.tempPos = AppConstants.caretIndex;
    this.tempRowY = AppConstants.caretY;
    fillBackground(graphics);
    while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
      this.tempRowY -= this.textFont.getHeight();
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
    } 
    if (AppConstants.charBufA[this.tempPos] != '\t')
      this.tempPos++; 
    this.tempPos++;
    this.tempRowY = AppConstants.topMargin;
    while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
      this.tempX = AppConstants.indentX;
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.tempPos);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
        if (this.tempPos == AppConstants.caretIndex)
          AppConstants.caretX = this.tempX; 
        this.tempPos++;
      } 
      if (AppConstants.charBufA[this.tempPos] == '\f')
        break; 
      this.tempPos++;
      this.tempRowY += this.textFont.getHeight();
    } 
  }
  
  /**
   * Scrolls the text up one row when the caret moves past the last row: the line starting after
   * caretIndex is drawn on the last row with the lines above it, horizontal scroll is reset and
   * caretY goes back one row.
   */
  private void wrapToNextLine(Graphics graphics, Font font) {
    this.drawLineStart = AppConstants.caretIndex;
    this.drawLineStart++;
    AppConstants.indentX = AppConstants.leftMargin;
    this.runningX = AppConstants.indentX;
    fillBackground(graphics);
    redrawUpFromLastRow(graphics);
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\f')
      return; 
    AppConstants.caretX = AppConstants.indentX;
    // Reached from moveCursorDown with caretIndex on a '\r', so caretX stays at the row start.
    if (AppConstants.charBufA[AppConstants.caretIndex] != '\r')
      AppConstants.caretX += font.charWidth(AppConstants.charBufA[this.drawLineStart]); 
    AppConstants.caretY -= font.getHeight();
  }
  
  /**
   * Reached with caretIndex on a '\r', which puts the caret at the start of the next row.
   */
  private void moveCursorDown(Graphics graphics) {
    AppConstants.caretY += this.textFont.getHeight();
    if (AppConstants.caretY > AppConstants.bottomEdge) {
      wrapToNextLine(graphics, this.textFont);
      return;
    } 
    // Leaving a scrolled line for the next one resets the horizontal scroll and redraws all rows.
    if (AppConstants.indentX != AppConstants.leftMargin) {
      AppConstants.indentX = AppConstants.leftMargin;
      AppConstants.caretX = AppConstants.indentX;
      this.tempPos = AppConstants.caretIndex;
      this.tempRowY = AppConstants.caretY;
      redrawText(graphics);
      return;
    } 
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\f')
      return; 
    AppConstants.caretX = AppConstants.indentX;
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\r')
      return; 
    AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[this.tempIndex]);
  }
  
  /**
   * Moves the caret to the line above, keeping its x as far as that line allows: the new place is
   * the first character end at or past the old caretX. Example: old caretX 20, indentX 2 and
   * characters 6 wide reach 8, 14 and 20 and stop, so caretIndex ends on the third character with
   * caretX 20. On the first line the caret goes to the start of the text instead.
   */
  private void moveCursorToPrevLine(Graphics graphics, Font font) {
    if (this.cursorVisible)
      toggleCursor(graphics); 
    this.moveStartX = AppConstants.caretX;
    this.savedCharPos = AppConstants.caretIndex;
    int pos;
    for (pos = AppConstants.caretIndex; AppConstants.charBufA[pos] != '\t' && AppConstants.charBufA[pos] != '\r'; pos--);
    AppConstants.caretIndex = pos;
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\t') {
      AppConstants.caretX = AppConstants.leftMargin;
      if (AppConstants.indentX != AppConstants.leftMargin) {
        AppConstants.indentX = AppConstants.leftMargin;
        this.tempPos = AppConstants.caretIndex;
        this.tempRowY = AppConstants.caretY;
        redrawText(graphics);
      } 
      return;
    } 
    // Steps from the '\r' before the current line onto the end of the line above, so the next scan
    // finds that line's start.
    AppConstants.caretIndex--;
    int lineStart;
    for (lineStart = AppConstants.caretIndex; AppConstants.charBufA[lineStart] != '\t' && AppConstants.charBufA[lineStart] != '\r'; lineStart--);
    lineStart++;
    this.drawLineStart = lineStart;
    this.runningX = AppConstants.indentX;
    AppConstants.caretY -= font.getHeight();
    // Moving above the top row redraws the text with the new line at the top.
    if (AppConstants.caretY < AppConstants.topMargin) {
      fillBackground(graphics);
      drawTextFrom(graphics);
      AppConstants.caretY = AppConstants.topMargin;
    } 
    for (AppConstants.caretIndex = lineStart; this.runningX < AppConstants.caretX && AppConstants.charBufA[AppConstants.caretIndex] != '\r'; AppConstants.caretIndex++)
      this.runningX += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]); 
    AppConstants.caretX = this.runningX;
    // A walk that ended left of leftMargin means the line lies wholly off the scrolled view; the
    // move is undone and the old caret restored.
    if (this.runningX >= AppConstants.leftMargin) {
      AppConstants.caretX = this.runningX;
      // caretIndex names the character before the caret, so the index reached after the last
      // counted character steps back by one.
      AppConstants.caretIndex = AppConstants.caretIndex - 1;
    } else {
      AppConstants.caretY += font.getHeight();
      AppConstants.caretX = this.moveStartX;
      AppConstants.caretIndex = this.savedCharPos;
    } 
  }
  
  /**
   * Moves the caret to the line below with the same column rule as moveCursorToPrevLine; on the
   * last line nothing moves.
   */
  private void moveCursorToNextLine(Graphics graphics, Font font) {
    if (this.cursorVisible)
      toggleCursor(graphics); 
    int pos = AppConstants.caretIndex;
    this.moveStartX = AppConstants.caretX;
    this.savedCharPos = pos;
    // A caret at a line start has caretIndex on the '\r' before that line. Stepping past it makes
    // the scan find the end of the current line, and afterNewline undoes the step when there is no
    // next line.
    if (AppConstants.charBufA[pos] == '\r') {
      AppConstants.caretIndex++;
      this.afterNewline = true;
    } 
    for (pos = AppConstants.caretIndex; AppConstants.charBufA[pos] != '\f' && AppConstants.charBufA[pos] != '\r'; pos++);
    if (AppConstants.charBufA[pos] == '\f') {
      if (this.afterNewline)
        AppConstants.caretIndex--; 
      this.afterNewline = false;
      return;
    } 
    this.afterNewline = false;
    AppConstants.caretIndex = pos;
    AppConstants.caretIndex++;
    this.drawLineStart = AppConstants.caretIndex;
    int lineStart = this.drawLineStart;
    this.runningX = AppConstants.indentX;
    AppConstants.caretY += font.getHeight();
    // Moving below the last row scrolls the text up one row, with the new line drawn on the last
    // row.
    if (AppConstants.caretY > AppConstants.bottomEdge) {
      fillBackground(graphics);
      redrawUpFromLastRow(graphics);
      AppConstants.caretY -= font.getHeight();
    } 
    for (AppConstants.caretIndex = lineStart; AppConstants.charBufA[AppConstants.caretIndex] != '\r' && this.runningX < AppConstants.caretX && AppConstants.charBufA[AppConstants.caretIndex] != '\f'; AppConstants.caretIndex++)
      this.runningX += font.charWidth(AppConstants.charBufA[AppConstants.caretIndex]); 
    AppConstants.caretX = this.runningX;
    if (this.runningX >= AppConstants.leftMargin) {
      AppConstants.caretX = this.runningX;
      AppConstants.caretIndex = AppConstants.caretIndex - 1;
    } else {
      AppConstants.caretY -= font.getHeight();
      AppConstants.caretX = this.moveStartX;
      AppConstants.caretIndex = this.savedCharPos;
    } 
  }
  
  /**
   * Commits a pending letter, then inserts '\r' as a committed character through insertChar.
   */
  private void handleEnter(Graphics graphics) {
    if (this.tapState == 1) {
      this.commitChar = true;
      insertChar(graphics);
      this.pendingChar = '\r';
      if (this.cursorVisible)
        toggleCursor(graphics); 
    } else {
      this.pendingChar = '\r';
      if (this.cursorVisible)
        toggleCursor(graphics); 
    } 
    insertChar(graphics);
    this.commitChar = false;
  }
  
  /**
   * Deletes the character at caretIndex, the one before the caret. Deleting a '\r' joins two
   * lines, and the caret goes to the end of the line above, found by summing its widths.
   */
  private void handleBackspace(Graphics graphics) {
    if (this.tapState == 1)
      commitPendingChar(graphics); 
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\t')
      return; 
    if (this.cursorVisible)
      toggleCursor(graphics); 
    clearCharBuffer();
    // Deleting a line break moves the caret up a row to the join point. caretX starts from indentX
    // and tempX from leftMargin over the same widths; tempX tells whether the joined line would
    // pass rightEdge unscrolled.
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\r') {
      AppConstants.caretY -= this.textFont.getHeight();
      // A break deleted on the top row is handled by wrapCaretLine, which joins the lines and
      // redraws with the joined line at the top.
      if (AppConstants.caretY < AppConstants.topMargin) {
        AppConstants.caretY = AppConstants.topMargin;
        wrapCaretLine(graphics);
        return;
      } 
      this.scanIndex = AppConstants.caretIndex - 1;
      AppConstants.caretX = AppConstants.indentX;
      this.tempX = AppConstants.leftMargin;
      while (AppConstants.charBufA[this.scanIndex] != '\t' && AppConstants.charBufA[this.scanIndex] != '\r') {
        AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[this.scanIndex]);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.scanIndex]);
        this.scanIndex--;
      } 
      if (this.tempX > AppConstants.rightEdge) {
        deleteScrollLeft(graphics);
        return;
      } 
    } else {
      this.editor.drawWrappedText(graphics, true);
      if (this.skipNextLine) {
        this.skipNextLine = false;
        return;
      } 
      // When the deleted character's left edge would fall left of leftMargin, the view shifts
      // right through deleteScrollRight.
      this.tempX = AppConstants.caretX - this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex]);
      if (this.tempX < AppConstants.leftMargin) {
        deleteScrollRight(graphics);
        return;
      } 
    } 
    reflowCaretLine(graphics);
  }
  
  /**
   * Deletes the line break at caretIndex as reflowCaretLine does, then finds the smallest leftward
   * scroll at which the joined line fits the canvas and, when one is needed, redraws every row
   * with it, picking up caretX where the caret's character is drawn.
   */
  private void deleteScrollLeft(Graphics graphics) {
    AppConstants.caretIndex--;
    this.lineStartIndex = AppConstants.caretIndex + 1;
    this.savedX = AppConstants.caretX;
    this.savedY = AppConstants.caretY;
    this.scanIndex = this.lineStartIndex + 1;
    this.bufIndex = 0;
    for (this.tempX = this.savedX; AppConstants.charBufA[this.scanIndex] != '\f'; this.scanIndex++, this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex]; 
    AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex];
    for (this.tempX = this.savedX, this.bufWriteIndex = this.lineStartIndex - 1, this.bufIndex = 0; AppConstants.charBufC[this.bufIndex] != '\f'; this.bufIndex++) {
      this.bufWriteIndex++;
      AppConstants.charBufA[this.bufWriteIndex] = AppConstants.charBufC[this.bufIndex];
    } 
    this.bufWriteIndex++;
    AppConstants.charBufA[this.bufWriteIndex] = '\f';
    for (this.tempPos = AppConstants.caretIndex; AppConstants.charBufA[this.tempPos] != '\t' && AppConstants.charBufA[this.tempPos] != '\r'; this.tempPos--);
    this.tempPos++;
    this.tempIndex = this.tempPos;
    AppConstants.indentX = AppConstants.leftMargin;
    this.tempX = AppConstants.indentX;
    while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
      if ((this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos])) > getWidth()) {
        AppConstants.indentX -= this.scrollStep;
        this.tempX = AppConstants.indentX;
        this.tempPos = this.tempIndex;
        continue;
      } 
      this.tempPos++;
    } 
    if (AppConstants.indentX != AppConstants.leftMargin) {
      this.tempPos--;
      AppConstants.caretX = this.tempX;
      this.tempRowY = AppConstants.caretY;
      fillBackground(graphics);
      graphics.setColor(0, 0, 0);
      while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
        while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
          this.tempPos--; 
        this.tempRowY -= this.textFont.getHeight();
        if (AppConstants.charBufA[this.tempPos] != '\t')
          this.tempPos--; 
      } 
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos++; 
      this.tempPos++;
      this.tempRowY = AppConstants.topMargin;
      while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
        this.tempX = AppConstants.indentX;
        while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
          graphics.setColor(0);
          graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
          this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
          if (this.tempPos == AppConstants.caretIndex)
            AppConstants.caretX = this.tempX; 
          this.tempPos++;
        } 
        if (AppConstants.charBufA[this.tempPos] == '\f')
          break; 
        this.tempPos++;
        this.tempRowY += this.textFont.getHeight();
      } 
    } 
  }
  
  /**
   * Same deletion as reflowCaretLine, then the rows shift right by scrollStep and are redrawn,
   * since the caret had passed the left margin.
   */
  private void deleteScrollRight(Graphics graphics) {
    AppConstants.caretIndex--;
    this.lineStartIndex = AppConstants.caretIndex + 1;
    this.savedX = AppConstants.caretX;
    this.savedY = AppConstants.caretY;
    this.scanIndex = this.lineStartIndex + 1;
    this.bufIndex = 0;
    for (this.tempX = this.savedX; AppConstants.charBufA[this.scanIndex] != '\f'; this.scanIndex++, this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex]; 
    AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex];
    for (this.tempX = this.savedX, this.bufWriteIndex = this.lineStartIndex - 1, this.bufIndex = 0; AppConstants.charBufC[this.bufIndex] != '\f'; this.bufIndex++) {
      this.bufWriteIndex++;
      AppConstants.charBufA[this.bufWriteIndex] = AppConstants.charBufC[this.bufIndex];
    } 
    this.bufWriteIndex++;
    AppConstants.charBufA[this.bufWriteIndex] = '\f';
    this.tempPos = AppConstants.caretIndex;
    this.tempRowY = AppConstants.caretY;
    AppConstants.indentX += this.scrollStep;
    fillBackground(graphics);
    while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
      this.tempRowY -= this.textFont.getHeight();
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
    } 
    if (AppConstants.charBufA[this.tempPos] != '\t')
      this.tempPos++; 
    this.tempPos++;
    this.tempRowY = AppConstants.topMargin;
    while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
      this.tempX = AppConstants.indentX;
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.tempPos);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
        if (this.tempPos == AppConstants.caretIndex)
          AppConstants.caretX = this.tempX; 
        this.tempPos++;
      } 
      if (AppConstants.charBufA[this.tempPos] == '\f')
        break; 
      this.tempPos++;
      this.tempRowY += this.textFont.getHeight();
    } 
  }
  
  /**
   * Removes the character at caretIndex + 1 (after the decrement) by copying the tail one place
   * left through charBufC. Example: with "\t a b c \f" and the caret after b (caretIndex 2),
   * caretIndex becomes 1 and index 3 onward is copied to index 2, giving "\t a c \f".
   */
  private void reflowCaretLine(Graphics graphics) {
    // A deleted '\r' already had caretX set by handleBackspace; any other character moves the
    // caret back by its width.
    if (AppConstants.charBufA[AppConstants.caretIndex] != '\r')
      AppConstants.caretX -= this.textFont.charWidth(AppConstants.charBufA[AppConstants.caretIndex]); 
    AppConstants.caretIndex--;
    this.lineStartIndex = AppConstants.caretIndex + 1;
    this.savedX = AppConstants.caretX;
    this.savedY = AppConstants.caretY;
    // The old glyphs are painted over before the text shifts, since eraseLine measures the
    // characters still in place.
    eraseLine(graphics);
    this.scanIndex = this.lineStartIndex + 1;
    this.bufIndex = 0;
    for (this.tempX = this.savedX; AppConstants.charBufA[this.scanIndex] != '\f'; this.scanIndex++, this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex]; 
    AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex];
    for (this.tempX = this.savedX, this.bufWriteIndex = this.lineStartIndex - 1, this.bufIndex = 0; AppConstants.charBufC[this.bufIndex] != '\f'; this.bufIndex++) {
      this.bufWriteIndex++;
      AppConstants.charBufA[this.bufWriteIndex] = AppConstants.charBufC[this.bufIndex];
    } 
    this.bufWriteIndex++;
    AppConstants.charBufA[this.bufWriteIndex] = '\f';
    // Draws the shifted text from the deletion point at its new positions.
    drawCaretLineFrom(graphics, this.lineStartIndex);
    if (this.scrollPending) {
      redrawCaretRow(graphics, this.textFont);
      this.scrollPending = false;
    } 
  }
  
  /**
   * Paints the background over each glyph from savedX on row savedY to the end of the text or the
   * last row; rows after a '\r' start at indentX.
   */
  private void eraseLine(Graphics graphics) {
    this.tempRowY = this.savedY;
    this.tempX = this.savedX;
    this.bufIndex = this.lineStartIndex;
    while (AppConstants.charBufA[this.bufIndex] != '\f' && this.tempRowY <= AppConstants.bottomEdge) {
      for (; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
        if (saveDialogOpen) {
          graphics.setColor(15790080);
        } else {
          graphics.setColor(16777215);
        } 
        graphics.fillRect(this.tempX, this.tempRowY, this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]), this.textFont.getHeight());
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      if (AppConstants.charBufA[this.bufIndex] == '\f')
        return; 
      this.tempX = AppConstants.indentX;
      this.bufIndex++;
      this.tempRowY += this.textFont.getHeight();
    } 
  }
  
  /**
   * Moves the caret's line to the top row and redraws from there; caretIndex steps back one,
   * computeCaretX sets caretX, and caretY is then forced to the top row.
   */
  private void redrawCaretRow(Graphics graphics, Font font) {
    int i;
    for (i = AppConstants.caretIndex, i--; AppConstants.charBufA[i] != '\t' && AppConstants.charBufA[i] != '\r'; i--);
    i++;
    fillBackground(graphics);
    this.drawLineStart = i;
    drawTextFrom(graphics);
    AppConstants.caretIndex--;
    computeCaretX(font);
    AppConstants.caretY = AppConstants.topMargin;
  }
  
  /**
   * Draws charBufA from startIndex at savedX on row savedY, each later row from indentX, stopping
   * at '\f' or past bottomEdge.
   */
  private void drawCaretLineFrom(Graphics graphics, int startIndex) {
    graphics.setColor(0, 0, 0);
    this.tempRowY = this.savedY;
    this.tempX = this.savedX;
    this.bufIndex = startIndex;
    while (AppConstants.charBufA[this.bufIndex] != '\f' && this.tempRowY <= AppConstants.bottomEdge) {
      for (; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.bufIndex);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
        this.runningX += 10;
      } 
      if (AppConstants.charBufA[this.bufIndex] == '\f')
        return; 
      this.tempX = AppConstants.indentX;
      this.bufIndex++;
      this.tempRowY += this.textFont.getHeight();
      this.runningX += 10;
    } 
  }
  
  /**
   * Deletes a line break on the top row: the tail shifts left one place, the smallest leftward
   * scroll at which the joined line fits is chosen, and all rows are redrawn with that line at the
   * top, picking up caretX where the caret's character is drawn.
   */
  private void wrapCaretLine(Graphics graphics) {
    AppConstants.caretX = AppConstants.indentX;
    AppConstants.caretIndex--;
    this.lineStartIndex = AppConstants.caretIndex + 1;
    this.savedX = AppConstants.caretX;
    this.savedY = AppConstants.caretY;
    this.scanIndex = this.lineStartIndex + 1;
    this.bufIndex = 0;
    for (this.tempX = this.savedX; AppConstants.charBufA[this.scanIndex] != '\f'; this.scanIndex++, this.bufIndex++)
      AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex]; 
    AppConstants.charBufC[this.bufIndex] = AppConstants.charBufA[this.scanIndex];
    for (this.tempX = this.savedX, this.bufWriteIndex = this.lineStartIndex - 1, this.bufIndex = 0; AppConstants.charBufC[this.bufIndex] != '\f'; this.bufIndex++) {
      this.bufWriteIndex++;
      AppConstants.charBufA[this.bufWriteIndex] = AppConstants.charBufC[this.bufIndex];
    } 
    this.bufWriteIndex++;
    AppConstants.charBufA[this.bufWriteIndex] = '\f';
    for (this.tempPos = AppConstants.caretIndex; AppConstants.charBufA[this.tempPos] != '\t' && AppConstants.charBufA[this.tempPos] != '\r'; this.tempPos--);
    this.tempPos++;
    this.tempIndex = this.tempPos;
    AppConstants.indentX = AppConstants.leftMargin;
    this.tempX = AppConstants.indentX;
    while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
      if ((this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos])) > getWidth()) {
        AppConstants.indentX -= this.scrollStep;
        this.tempX = AppConstants.indentX;
        this.tempPos = this.tempIndex;
        continue;
      } 
      this.tempPos++;
    } 
    this.tempPos--;
    AppConstants.caretX = this.tempX;
    this.tempRowY = AppConstants.caretY;
    fillBackground(graphics);
    graphics.setColor(0, 0, 0);
    while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.tempPos] != '\t') {
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
      this.tempRowY -= this.textFont.getHeight();
      if (AppConstants.charBufA[this.tempPos] != '\t')
        this.tempPos--; 
    } 
    if (AppConstants.charBufA[this.tempPos] != '\t')
      this.tempPos++; 
    this.tempPos++;
    this.tempRowY = AppConstants.topMargin;
    while (this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.tempPos] != '\f') {
      this.tempX = AppConstants.indentX;
      while (AppConstants.charBufA[this.tempPos] != '\r' && AppConstants.charBufA[this.tempPos] != '\f') {
        graphics.setColor(0);
        graphics.drawChar(AppConstants.charBufA[this.tempPos], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.tempPos]);
        if (this.tempPos == AppConstants.caretIndex)
          AppConstants.caretX = this.tempX; 
        this.tempPos++;
      } 
      if (AppConstants.charBufA[this.tempPos] == '\f')
        break; 
      this.tempPos++;
      this.tempRowY += this.textFont.getHeight();
    } 
    // A caret left on a '\r' is at a line start, so caretX is the left margin.
    if (AppConstants.charBufA[AppConstants.caretIndex] == '\r')
      AppConstants.caretX = AppConstants.leftMargin; 
  }
  
  /**
   * Chooses the redraw after an insertion. A new line break reflows the rows below it. A character
   * that would cross the canvas width scrolls every row left by scrollStep and redraws all.
   * Anything else redraws only the caret row from the caret.
   */
  private void redrawAfterEdit(Graphics graphics) {
    this.tempRowY = this.savedY;
    this.tempX = this.savedX;
    this.bufIndex = this.changeIndex;
    this.tempPos = this.bufIndex;
    this.scanIndex = AppConstants.caretY;
    // changeIndex is on a '\r' only for an inserted line break.
    if (AppConstants.charBufA[this.bufIndex] == '\r') {
      this.tempIndex = this.bufIndex - 1;
      reflowLines(graphics);
      return;
    } 
    // X at which the new character would end. Example: caretX 230 and a 12-pixel character give
    // 242, which passes a 240-wide canvas and scrolls the rows.
    this.lineEndX = AppConstants.caretX + this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
    // Any insertion resets editor.statusIndex, statusColor and lastStatus to 0, so drawStatusBar
    // then shows evalStatusLabels[0].
    if (this.editor.lastStatus != 0) {
      this.editor.statusIndex = 0;
      this.editor.statusColor = 0;
      this.editor.lastStatus = this.editor.statusIndex;
    } 
    if (this.lineEndX > getWidth()) {
      this.wrapPending = true;
      AppConstants.indentX -= this.scrollStep;
      fillBackground(graphics);
      redrawWrapped(graphics);
      return;
    } 
    drawCharAtCaret(graphics);
  }
  
  /**
   * Redraws all rows after a scroll, starting from the first visible line found by walking back
   * from bufIndex. When the new character at changeIndex is drawn on the caret row, caretX is set
   * from where it was drawn and savedX and savedY are updated, so later taps of a pending letter
   * redraw at its new place.
   */
  private void redrawWrapped(Graphics graphics) {
    this.tempRowY = AppConstants.caretY;
    graphics.setClip(0, 0, getWidth(), getHeight());
    while (this.tempRowY >= AppConstants.topMargin && AppConstants.charBufA[this.bufIndex] != '\t') {
      while (AppConstants.charBufA[this.bufIndex] != '\r' && AppConstants.charBufA[this.bufIndex] != '\t')
        this.bufIndex--; 
      this.tempRowY -= this.textFont.getHeight();
      if (AppConstants.charBufA[this.bufIndex] != '\t')
        this.bufIndex--; 
    } 
    if (AppConstants.charBufA[this.bufIndex] != '\t')
      this.bufIndex++; 
    this.bufIndex++;
    for (this.tempRowY = AppConstants.topMargin; this.tempRowY <= AppConstants.bottomEdge && AppConstants.charBufA[this.bufIndex] != '\f'; this.tempRowY += this.textFont.getHeight()) {
      for (this.tempX = AppConstants.indentX; AppConstants.charBufA[this.bufIndex] != '\r' && AppConstants.charBufA[this.bufIndex] != '\f'; this.bufIndex++) {
        graphics.setColor(0);
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        if (this.tempRowY == AppConstants.caretY && this.bufIndex == this.changeIndex) {
          if (AppConstants.charBufA[this.bufIndex] != this.assignChar && AppConstants.charBufA[this.bufIndex] != this.spaceChar) {
            // '=' and space are committed here, advancing caretIndex past them; caretX is set
            // again just below.
            drawCaretChar(graphics);
          } else {
            this.commitChar = false;
            this.tapState = 0;
            this.charOffset = 0;
            AppConstants.caretIndex++;
            AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
          } 
          AppConstants.caretX = this.tempX;
          this.savedY = AppConstants.caretY;
          this.savedX = AppConstants.caretX;
          if (AppConstants.charBufA[this.bufIndex] == this.assignChar || AppConstants.charBufA[this.bufIndex] == this.spaceChar)
            AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]); 
        } 
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      if (AppConstants.charBufA[this.bufIndex] != '\f')
        this.bufIndex++; 
    } 
  }
  
  /**
   * Redraws the caret row from caretX: clears to the right edge, draws the new character through
   * drawCaretChar, then the rest of the row up to '\r' or '\f'. tempX starts at savedX, so the
   * following characters go one width further right.
   */
  private void drawCharAtCaret(Graphics graphics) {
    if (saveDialogOpen) {
      graphics.setColor(15790080);
    } else {
      graphics.setColor(16777215);
    } 
    graphics.fillRect(AppConstants.caretX, AppConstants.caretY, getWidth(), this.textFont.getHeight());
    drawCaretChar(graphics);
    graphics.setColor(0, 0, 0);
    while (true) {
      this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      this.bufIndex++;
      if (AppConstants.charBufA[this.bufIndex] == '\r' || AppConstants.charBufA[this.bufIndex] == '\f')
        return; 
      graphics.setColor(0);
      graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  private void drawCaretChar(Graphics graphics) {
    // commitChar true means the character is final: it is drawn plainly and the caret moves past
    // it. Otherwise it is a pending multi-tap letter, drawn in the background colour on a black
    // box, and the caret stays before it.
    if (this.commitChar) {
      graphics.setColor(0);
      graphics.drawChar(AppConstants.charBufA[this.bufIndex], AppConstants.caretX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
      this.commitChar = false;
      this.tapState = 0;
      this.charOffset = 0;
      AppConstants.caretIndex++;
      AppConstants.caretX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
    } else {
      // After a scrolling redraw the letter is already drawn plainly, so the inverted box is
      // skipped once.
      if (this.wrapPending) {
        this.wrapPending = false;
        return;
      } 
      graphics.setGrayScale(0);
      graphics.fillRect(AppConstants.caretX, AppConstants.caretY, this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]), this.textFont.getHeight());
      if (saveDialogOpen) {
        graphics.setColor(15790080);
      } else {
        graphics.setColor(16777215);
      } 
      graphics.drawChar(AppConstants.charBufA[this.bufIndex], AppConstants.caretX, AppConstants.caretY, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0);
    } 
  }
  
  /**
   * Requests a repaint without setting repaintRequested, so paint takes the plain branch and no
   * key is replayed.
   */
  public final void repaintNow() {
    repaint();
  }
  
  /**
   * Draws the line at drawLineStart on the last row, then each line above it, upward to the top row.
   */
  private void redrawUpFromLastRow(Graphics graphics) {
    this.tempPos = this.drawLineStart;
    // Both callers have moved caretY one row past the last row, so the first line is drawn at
    // bottomEdge and tempRowY then counts upward from the row above it.
    this.tempRowY = AppConstants.caretY - this.textFont.getHeight();
    this.tempX = AppConstants.indentX;
    for (this.bufIndex = this.tempPos; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
      if (editorMode) {
        this.editor.setColorForPosition(graphics, this.bufIndex);
      } else {
        graphics.setColor(0);
      } 
      graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, AppConstants.bottomEdge, Graphics.TOP | Graphics.LEFT);
      this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
    } 
    this.tempRowY -= this.textFont.getHeight();
    // drawLineStart - 1 is the '\r' that ends the line above, so - 2 is that line's last character
    // and the backward scan finds its start.
    this.tempPos -= 2;
    // draw the preceding lines upwards until the top of the text area
    while (this.tempRowY >= AppConstants.topMargin) {
      this.tempX = AppConstants.indentX;
      for (this.tempPos2 = this.tempPos; AppConstants.charBufA[this.tempPos2] != '\t' && AppConstants.charBufA[this.tempPos2] != '\r'; this.tempPos2--);
      this.tempPos = this.tempPos2 - 1;
      this.tempPos2++;
      for (this.bufIndex = this.tempPos2; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.bufIndex);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      this.tempRowY -= this.textFont.getHeight();
      this.tempPos2 = this.tempPos;
    } 
  }
  
  /**
   * Paints the whole list background and the bottom bar. Save is offered only in the save dialog
   * when the selection is past the first row, matching handleBrowserKey, which refuses -6 on row
   * 0.
   */
  private void drawBottomBar(Graphics graphics) {
    graphics.setColor(255, 115, 255);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    graphics.setColor(13884671);
    graphics.fillRect(0, getHeight() - TextInputMIDlet.BackToScreen.getHeight(), getWidth(), TextInputMIDlet.BackToScreen.getHeight());
    if (saveDialogOpen && this.selectedIndex - 1 >= 0)
      try {
        graphics.drawImage(TextInputMIDlet.Save, 0, getHeight() - TextInputMIDlet.Save.getHeight(), Graphics.TOP | Graphics.LEFT);
      } catch (Exception exception) {} 
    try {
      graphics.drawImage(TextInputMIDlet.BackToScreen, getWidth() - TextInputMIDlet.BackToScreen.getWidth(), getHeight() - TextInputMIDlet.BackToScreen.getHeight(), Graphics.TOP | Graphics.LEFT);
    } catch (Exception exception) {}
  }
  
  /**
   * Like redrawUpFromLastRow, but the first line goes on the caret row.
   */
  private void redrawFromIndex(Graphics graphics, int startIndex) {
    graphics.setColor(0, 0, 0);
    this.tempRowY = AppConstants.caretY;
    this.tempX = AppConstants.indentX;
    this.tempPos = startIndex;
    for (this.bufIndex = this.tempPos; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
      if (editorMode) {
        this.editor.setColorForPosition(graphics, this.bufIndex);
      } else {
        graphics.setColor(0);
      } 
      graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
      this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
    } 
    this.tempRowY -= this.textFont.getHeight();
    graphics.setColor(0, 0, 0);
    this.tempPos -= 2;
    while (this.tempRowY >= AppConstants.topMargin) {
      this.tempX = AppConstants.indentX;
      for (this.tempPos2 = this.tempPos; AppConstants.charBufA[this.tempPos2] != '\t' && AppConstants.charBufA[this.tempPos2] != '\r'; this.tempPos2--);
      this.tempPos = this.tempPos2 - 1;
      this.tempPos2++;
      for (this.bufIndex = this.tempPos2; AppConstants.charBufA[this.bufIndex] != '\f' && AppConstants.charBufA[this.bufIndex] != '\r'; this.bufIndex++) {
        if (editorMode) {
          this.editor.setColorForPosition(graphics, this.bufIndex);
        } else {
          graphics.setColor(0);
        } 
        graphics.drawChar(AppConstants.charBufA[this.bufIndex], this.tempX, this.tempRowY, Graphics.TOP | Graphics.LEFT);
        this.tempX += this.textFont.charWidth(AppConstants.charBufA[this.bufIndex]);
      } 
      this.tempRowY -= this.textFont.getHeight();
      this.tempPos2 = this.tempPos;
    } 
  }
  
  public final synchronized void requestCommit() {
    // commitChar makes the next plain paint go through commitPendingChar, which commits a pending
    // multi-tap letter and does nothing when none is pending.
    this.commitChar = true;
    repaint();
  }
  
  /**
   * Handles a key while the file list is shown. -5 enters a folder or ".." or opens a file, -1 and
   * -2 move the selection and scroll the list when it leaves the visible rows, -6 saves in the
   * save dialog, and -7 leaves the browser.
   */
  private void handleBrowserKey(Graphics graphics) {
    String name;
    switch (this.lastKey) {
      case -7:
        // -7 leaves the browser: back to the editor when it was opened from there, otherwise to
        // the data grid.
        if (!showingText && editorMode) {
          restoreEditorState();
          this.tapState = 0;
          this.commitChar = false;
          this.needsClear = false;
          saveDialogOpen = false;
          showingText = true;
          showEditor(graphics);
        } else {
          if (this.keyRepeatTimer != null)
            this.keyRepeatTimer.cancel(); 
          if (this.commitTimer != null)
            this.commitTimer.cancel(); 
          if (this.blinkTimer != null)
            this.blinkTimer.cancel(); 
          resetFlags();
          this.gridCanvas.showCanvas();
        } 
        return;
      case -6:
        // Outside the save dialog -6 does nothing here.
        if (saveDialogOpen) {
          if (this.selectedIndex - 1 < 0)
            return; 
          String fileName = "";
          for (this.tempIndex = 1; AppConstants.charBufA[this.tempIndex] != '\f'; this.tempIndex++)
            fileName = new StringBuffer().append(fileName).append(AppConstants.charBufA[this.tempIndex]).toString(); 
          saveDialogOpen = false;
          // A failed save stays in the save dialog with its error shown; -7 leaves it.
          if (!saveFile(graphics, fileName)) {
            saveDialogOpen = true;
            return;
          } 
          // After a save from the editor the saved text comes back and the editor is shown; in
          // table mode the grid takes the display.
          if (editorMode) {
            if (this.commitTimer != null)
              this.commitTimer.cancel(); 
            showingText = true;
            restoreEditorState();
            this.tapState = 0;
            this.commitChar = false;
            showEditor(graphics);
            this.needsClear = false;
          } else {
            if (this.keyRepeatTimer != null)
              this.keyRepeatTimer.cancel(); 
            if (this.commitTimer != null)
              this.commitTimer.cancel(); 
            if (this.blinkTimer != null)
              this.blinkTimer.cancel(); 
            resetFlags();
            this.gridCanvas.showCanvas();
          } 
        } 
        break;
      case -5:
        name = ((NamedImage)this.entries.elementAt(this.selectedIndex)).name;
        if (name.endsWith("/") || name.equals("..")) {
          // A folder or ".." resets the selection and the highlight to the first row before the
          // new listing is drawn.
          this.selectedIndex = 0;
          enterDirectory(graphics, name);
          this.listY = 3;
          drawFileList(graphics);
          break;
        } 
        openFile(graphics, name);
        break;
      case -1:
        if (this.selectedIndex - 1 < 0)
          return; 
        // Moving up from the top visible row scrolls the list and keeps the highlight in place;
        // otherwise the highlight moves up one row.
        if (this.selectedIndex == this.scrollTop) {
          this.scrollTop--;
        } else {
          this.listY -= this.lineHeight;
        } 
        this.selectedIndex--;
        drawFileList(graphics);
        break;
      case -2:
        if (this.selectedIndex + 1 > this.entryCount - 1)
          return; 
        this.selectedIndex++;
        // Example: with 18 visible rows and scrollTop 0, moving from row 17 to 18 gives 18 - 0 >=
        // 18, so scrollTop becomes 1 and the highlight stays on the last row.
        if (this.selectedIndex - this.scrollTop >= this.visibleRows) {
          this.scrollTop++;
        } else {
          this.listY += this.lineHeight;
        } 
        drawFileList(graphics);
        break;
    } 
  }
  
  /**
   * Fills AppConstants.cellTexts from the text. Each slot holds '\t' + number + '\f', and an empty
   * slot is "\t\f". Rows are five slots wide starting at slot 1, and a line break moves to the
   * next row start, so "1 2\r3\r" puts 1 in slot 1, 2 in slot 2 and 3 in slot 6. Tokens that
   * Double.parseDouble rejects, such as "1,5" or an empty one, are skipped.
   */
  private void parseNumericTokens() {
    int slot = 1;
    int column = 1;
    boolean scanning = true;
    // All 498 slots, slot 0 included, start as the empty "\t\f".
    for (int k = 0; k < 498; k++) {
      AppConstants.cellTexts[k] = "";
      AppConstants.cellTexts[k] = (new StringBuffer()).append(AppConstants.cellTexts[k]).append('\t').toString();
      AppConstants.cellTexts[k] = (new StringBuffer()).append(AppConstants.cellTexts[k]).append('\f').toString();
    } 
    // numbers separated by spaces fill up to five columns per row; a line break starts the next row
    int pos = 1;
    while (scanning) {
      boolean spaceFollows = false;
      String token = "";
      while (AppConstants.charBufA[pos] == this.spaceChar)
        pos++; 
      // A token is a run of digits, '.', ',', 'e', 'E', '+' and '-'; isNumeric decides afterwards
      // whether it is a number.
      while (AppConstants.charBufA[pos] >= '0' && AppConstants.charBufA[pos] <= '9' || AppConstants.charBufA[pos] == '.' || AppConstants.charBufA[pos] == ',' || AppConstants.charBufA[pos] == 'e' || AppConstants.charBufA[pos] == 'E' || AppConstants.charBufA[pos] == '+' || AppConstants.charBufA[pos] == '-') {
        token = new StringBuffer().append(token).append(AppConstants.charBufA[pos]).toString();
        pos++;
      } 
      if (AppConstants.charBufA[pos] == this.spaceChar)
        spaceFollows = true; 
      while (AppConstants.charBufA[pos] == this.spaceChar)
        pos++; 
      // A line break stores the token in the current slot, then moves slot to the next row start.
      // Example: column 2 at slot 2 gives slot 2 + 5 - 2 + 1 = 6. An empty or non-numeric token
      // still moves to the next row.
      if (AppConstants.charBufA[pos] == '\r') {
        if (isNumeric(token) && slot < 495) {
          AppConstants.cellTexts[slot] = "";
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append('\t').toString();
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append(token).toString();
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append('\f').toString();
        } 
        slot += 5 - column + 1;
        column = 1;
      } else if (spaceFollows) {
        // A token followed by spaces is stored only while column is below 5 and slot below 495;
        // the fifth number of a row is stored by the line break after it, which is how saveFile
        // writes rows.
        if (isNumeric(token) && column < 5 && slot < 495) {
          column++;
          AppConstants.cellTexts[slot] = "";
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append('\t').toString();
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append(token).toString();
          AppConstants.cellTexts[slot] = (new StringBuffer()).append(AppConstants.cellTexts[slot]).append('\f').toString();
          slot++;
        } 
        // pos steps back so that the pos++ at the end of the loop lands on the first character
        // after the spaces instead of skipping it.
        pos--;
      } 
      // The scan ends at '\f'; a token running straight into '\f' is not stored.
      if (AppConstants.charBufA[pos] == '\f')
        scanning = false; 
      pos++;
    } 
  }
  
  /**
   * True when Double.parseDouble accepts the text, such as "12", "-3.5" or "1e5"; an empty token
   * or one holding a comma is rejected.
   */
  private static boolean isNumeric(String text) {
    try {
      Double.parseDouble(text);
    } catch (NumberFormatException numberFormatException) {
      return false;
    } 
    return true;
  }
  
  /**
   * Runs the program in charBufA. The editor's value stores are reset, a pending letter is
   * committed, and each ':' followed by spaces and '=' is handed to editor.loadLine. Running
   * starts at position 1 through editor.runLine; an error is appended to its line and the editor
   * repainted, otherwise a WaitCanvas takes over while editor.computing is set.
   */
  private void evaluateProgram(Graphics graphics) {
    this.editor.keyChars = new char[4000];
    this.editor.keyChars[0] = '\t';
    this.editor.keyChars[1] = '\f';
    this.editor.altBuf = new char[4000];
    this.editor.altBuf[0] = '\t';
    this.editor.altBuf[1] = '\f';
    // rewriteLine stores values in elseBuffer and matchPattern reads them as keyChars, as in
    // Layout.initBuffers: one store under both names.
    this.editor.elseBuffer = this.editor.keyChars;
    this.editor.elseBuffer[0] = '\t';
    this.editor.elseBuffer[1] = '\f';
    this.editor.macroBuffer = new char[4000];
    this.editor.macroBuffer[0] = '\t';
    this.editor.macroBuffer[1] = '\f';
    // The functions of an earlier run are forgotten with its stores.
    this.editor.userFunctions.clear();
    this.editor.repeatDepth = 0;
    this.editor.repeatStarts = new int[20];
    if (this.cursorVisible)
      toggleCursor(graphics); 
    if (this.tapState == 1) {
      this.commitChar = true;
      insertChar(graphics);
    } 
    this.editor.evalOk = true;
    int pos = 1;
    // The scan moves from one ':' to the next; after loadLine it goes on from pos, passing the '='
    // it stopped on.
    while (AppConstants.charBufA[pos] != '\f') {
      while (AppConstants.charBufA[pos] != ':' && AppConstants.charBufA[pos] != '\f')
        pos++; 
      if (AppConstants.charBufA[pos] == ':') {
        do {
          pos++;
        } while (AppConstants.charBufA[pos] == this.spaceChar);
        if (AppConstants.charBufA[pos] == '=') {
          // caretPos and caretOffset come from Layout.lineCountTo and Layout.lineLengthAt and are
          // turned back into an index with Layout.lineOffset, so a caret after pos keeps its line
          // and offset when loadLine works at pos.
          this.editor.caretPos = Layout.lineCountTo(AppConstants.caretIndex);
          this.editor.degree = Layout.lineCountTo(pos);
          if (this.editor.caretPos == this.editor.degree) {
            if (AppConstants.caretIndex > pos) {
              this.editor.caretOffset = Layout.lineLengthAt(pos);
            } else {
              this.editor.caretOffset = Layout.lineLengthAt(AppConstants.caretIndex);
            } 
          } else {
            this.editor.caretOffset = Layout.lineLengthAt(AppConstants.caretIndex);
          } 
          this.editor.loadLine(pos);
          if (AppConstants.caretIndex > pos)
            AppConstants.caretIndex = Layout.lineOffset(this.editor.caretPos) + this.editor.caretOffset; 
        } 
      } 
    } 
    this.editor.runPos = 1;
    this.editor.caretPos = Layout.lineCountTo(AppConstants.caretIndex);
    this.editor.caretOffset = Layout.lineLengthAt(AppConstants.caretIndex);
    if (this.editor.findDelimiter(this.editor.runPos))
      this.editor.trimMatch(this.editor.runPos); 
    this.editor.statementStart = this.editor.runPos;
    this.editor.runLine(graphics, this.editor.runPos);
    // On an error the caret goes back to its line and offset, and needsFullRedraw makes the next
    // paint draw the whole editor with the message.
    if (Layout.hasError2) {
      this.editor.evalOk = false;
      this.editor.appendErrorToLine(graphics, this.editor.runPos);
      Layout.hasError2 = false;
      AppConstants.caretIndex = Layout.lineOffset(this.editor.caretPos) + this.editor.caretOffset;
      this.needsFullRedraw = true;
      repaint();
    } else {
      // degree holds the run position for WaitCanvas, which also receives the caret's line and
      // offset.
      this.editor.degree = this.editor.runPos;
      this.editor.computing = true;
      new WaitCanvas(this, this.midlet, this.editor.caretPos, this.editor.caretOffset, this.editor.degree);
    } 
  }
  
  /**
   * Shows the given canvas again after evaluation, marks a full editor redraw for the next paint
   * and clears the computing flag on the midlet's canvas.
   */
  public final void returnToCanvas(License canvas) {
    Display.getDisplay(this.midlet).setCurrent(canvas);
    this.needsFullRedraw = true;
    this.midlet.canvas.computing = false;
    repaint();
  }
}
