package unnamed;

import ValdaLin.TextInputMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaitCanvas extends Canvas implements CommandListener, Runnable {
    public TextInputMIDlet midlet;
    public License owner;
    public boolean firstPaint = true;
    public Thread thread;
    // finished and cancelled are set by paint and keyPressed and read by run on its own thread.
    // Until this canvas is shown, repaint reads only fields, so without volatile the compiled
    // loop may never read them again.
    public volatile boolean finished = false;
    public int pleaseWidth;
    public int waitWidth;
    public int boxX;
    public volatile boolean cancelled = false;
    public boolean repeatPending = false;
    public int fontFace;
    public int fontStyle;
    public int fontSize;
    public String pleaseText = "Please ";
    public String waitText = "wait...";
    public int currentIndex;
    public char lineBreak = '\r';
    public int savedIndex;
    public int position;
    private Image sandClock = null;
    private int frameWidth;
    private int frameHeight;
    private int frameX;
    private int frameY;
    private int clipX;
    private int clipY;

    
    /**
     * Takes over the display full screen and starts the repaint thread. The scan begins at
     * midlet.canvas.degree.
     */
    public WaitCanvas(License owner, TextInputMIDlet midlet, int caretPos, int caretOffset, int degree) {
        super();
        this.midlet = midlet;
        this.owner = owner;
        setFullScreenMode(true);
        this.position = midlet.canvas.degree;
        Display.getDisplay(midlet).setCurrent(this);
        thread = new Thread(this);
        thread.start();
    }

    
    /**
     * Hands one line to the canvas. When jumpPending is set, the scan jumps to bodyStart. If that
     * char is not a line break, the next paint reprocesses it without scanning.
     */
    private void processLine(Graphics graphics) {
        currentIndex = position;
        midlet.canvas.runPos = position;
        savedIndex = position;
        if (midlet.canvas.findDelimiter(currentIndex)) {
            midlet.canvas.trimMatch(currentIndex);
        }
        midlet.canvas.computing = true;
        midlet.canvas.runLine(graphics, currentIndex);
        if (midlet.canvas.jumpPending) {
            position = midlet.canvas.bodyStart;
            midlet.canvas.jumpPending = false;
            currentIndex = position;
            if (AppConstants.charBufA[position] != lineBreak) {
                repeatPending = true;
            }
        } else {
            position = savedIndex;
        }
        // The error flag is cleared only after appendErrorToLine has run, and it ends the wait.
        if (Layout.hasError2) {
            midlet.canvas.evalOk = false;
            midlet.canvas.appendErrorToLine(graphics, currentIndex);
            Layout.hasError2 = false;
            finished = true;
        }
    }

    
    /**
     * The walk back stops at '\t', the start of the text. The forward pass draws rows until
     * bottomEdge or '\f', the end of the text. '\r' ends each line.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, AppConstants.topMargin, getWidth(), getHeight());
        graphics.setColor(13884671);
        graphics.fillRect(0, 0, getWidth(), AppConstants.topMargin);
        owner.drawStatusBar(graphics);
        int index = AppConstants.caretIndex;
        int y = AppConstants.caretY;
        fontFace = 0;
        fontStyle = 1;
        fontSize = 2;
        midlet.canvas.font2 = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
        graphics.setFont(midlet.canvas.font2);
        // Walk back line by line until the top of the text area is reached
        while (y >= AppConstants.topMargin && AppConstants.charBufA[index] != '\t') {
            for (; AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\t'; index--) {}
            y -= midlet.canvas.font2.getHeight();
            if (AppConstants.charBufA[index] == '\t') {
                continue;
            }
            index--;
        }
        if (AppConstants.charBufA[index] != '\t') {
            index++;
        }
        index++;
        int rowY = AppConstants.topMargin;
        while (rowY <= AppConstants.bottomEdge && AppConstants.charBufA[index] != '\f') {
            int x = midlet.canvas.rowStartX;
            for (; AppConstants.charBufA[index] != '\r' && AppConstants.charBufA[index] != '\f'; index++) {
                midlet.canvas.wordStart = index;
                midlet.canvas.setColorForPosition(graphics, index);
                graphics.drawChar(AppConstants.charBufA[index], x, rowY, Graphics.TOP | Graphics.LEFT);
                x += midlet.canvas.font2.charWidth(AppConstants.charBufA[index]);
            }
            if (AppConstants.charBufA[index] == '\f') {
                continue;
            }
            index++;
            rowY += midlet.canvas.font2.getHeight();
        }
        // A failure to draw the cancel image is ignored so that the message box is still drawn.
        try {
            graphics.drawImage(TextInputMIDlet.cancel,
                    getWidth() - TextInputMIDlet.cancel.getWidth(),
                    getHeight() - TextInputMIDlet.cancel.getHeight(), Graphics.TOP | Graphics.LEFT);
        } catch (Exception ignore) {
        }
        graphics.setColor(13884671);
        graphics.fillRect(boxX, Layout.screenHeight / 2, pleaseWidth + waitWidth + frameWidth, midlet.canvas.font2.getHeight());
        graphics.setColor(255);
        graphics.drawRect(boxX, Layout.screenHeight / 2, pleaseWidth + waitWidth + frameWidth, midlet.canvas.font2.getHeight());
        graphics.drawString(pleaseText, boxX, Layout.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(waitText, boxX + frameWidth + pleaseWidth, Layout.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
    }

    
    /**
     * layoutMessage must run first, because drawBackground uses the box position and widths it
     * computes.
     */
    public final void paint(Graphics graphics) {
        if (firstPaint) {
            layoutMessage(graphics);
            drawBackground(graphics);
            firstPaint = false;
        }
        // Each paint handles at most one line. Reaching '\f' ends the wait.
        if (!finished) {
            if (cancelled) {
                return;
            }
            if (repeatPending) {
                repeatPending = false;
                processLine(graphics);
                return;
            }
            // Advance to the end of the current line or of the text
            while (AppConstants.charBufA[position] != '\f' && AppConstants.charBufA[position] != '\r') {
                position++;
            }
            if (AppConstants.charBufA[position] == '\r') {
                position++;
                processLine(graphics);
            } else {
                finished = true;
            }
            if (sandClock != null) {
                // The clip limits drawing to one frame of the five-frame strip.
                graphics.setClip(clipX, clipY, frameWidth, frameHeight);
                graphics.drawImage(sandClock, frameX, frameY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    
    /**
     * Only clears the field. The run loop keeps going until finished or cancelled is set.
     */
    public final void hideNotify() {
        thread = null;
    }

    
    /**
     * Key code -7 sets cancelled, which ends the run loop. All other keys are ignored.
     */
    public final synchronized void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                cancelled = true;
                return;
            default:
                return;
        }
    }

    
    private void layoutMessage(Graphics graphics) {
        fontFace = 0;
        fontStyle = 1;
        fontSize = 2;
        midlet.canvas.font2 = Font.getFont(AppConstants.fontFaces[fontFace], AppConstants.fontStyles[fontStyle], AppConstants.fontSizes[fontSize]);
        graphics.setFont(midlet.canvas.font2);
        pleaseWidth = midlet.canvas.font2.stringWidth(pleaseText);
        waitWidth = midlet.canvas.font2.stringWidth(waitText);
        // The image holds five frames side by side. If loading fails, frameWidth is 0 and the box
        // fits the text alone.
        if (sandClock == null) {
            try {
                sandClock = Image.createImage("/Images/SandClockFrames5.png");
                frameHeight = sandClock.getHeight();
                frameWidth = sandClock.getWidth() / 5;
                clipY = Layout.screenHeight / 2 - frameHeight / 2 + midlet.canvas.font2.getHeight() / 2;
                frameY = clipY;
            } catch (Exception exception) {
                sandClock = null;
                frameWidth = 0;
            }
        }
        // Centers the text plus one frame horizontally. The frame sits between "Please " and
        // "wait...".
        boxX = (getWidth() - (pleaseWidth + waitWidth + frameWidth)) / 2;
        clipX = boxX + pleaseWidth;
        // The strip starts at the clip box, so its first frame is the one shown.
        frameX = clipX;
    }

    
    /**
     * Requests repaints until a paint finishes the text or the user cancels. Control then returns
     * to the owner, and a cancel is reported through waitCancelled.
     */
    public final void run() {
        while (!finished && !cancelled) {
            // As in Layout.run: a NullPointerException from MicroEmulator's event queue, met when
            // its event thread takes the waiting paint, only asks for the repaint again.
            try {
                repaint();
            } catch (NullPointerException e) {
            }
        }
        if (cancelled) {
            midlet.canvas.waitCancelled = true;
        }
        owner.returnToCanvas(owner);
    }


    public final void commandAction(Command command, Displayable displayable) {
    }

}
