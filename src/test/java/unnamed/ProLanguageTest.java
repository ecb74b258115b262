package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import ValdaLin.TextInputMIDlet;

/**
 * The program editor that the popup's "Pro language" opens, and Layout's interpreter behind its
 * Evaluate: the text after Evaluate holds each "name:=" value, or the error after the bad line.
 */
public class ProLanguageTest {
    /**
     * Kept across tests so that the next open() can blank the previous editor's display first.
     */
    private static TextInputMIDlet midlet;
    private static License lastEditor;

    // Starts the MIDlet and opens the editor through the popup (its third entry). Each MIDlet has
    // its own display and event thread, and MicroEmulator serves a repaint by painting the
    // device's current screen: the last editor's timers (cursor blink, multi-tap commit) would
    // paint the new MIDlet's screens on the old thread beside the new one. So a blank screen
    // replaces that editor first; once it is painted, the old display has no paint pending.
    private static License open() throws Exception {
        if (lastEditor != null) {
            // A one-element array, so that the anonymous Canvas can set the flag.
            final boolean[] blank = new boolean[1];
            Display.getDisplay(midlet).setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                    blank[0] = true;
                }
            });
            // Up to ten seconds (500 times 20 ms); if no paint comes, the test goes on rather than
            // failing here.
            for (int i = 0; i < 500 && !blank[0]; i++) {
                Thread.sleep(20);
            }
        }
        midlet = TestDevice.startMidlet();
        // Fire leaves the splash, the left soft key opens the popup, two Downs reach its third
        // entry, and fire opens it.
        StartTest.key(midlet, -5);
        StartTest.key(midlet, -6);
        StartTest.key(midlet, -2);
        StartTest.key(midlet, -2);
        StartTest.key(midlet, -5);
        Object editor = Display.getDisplay(midlet).getCurrent();
        // setCurrent takes effect on the event thread, so the editor may not be current at once.
        for (int i = 0; i < 500 && !(editor instanceof License); i++) {
            Thread.sleep(20);
            editor = Display.getDisplay(midlet).getCurrent();
        }
        assertTrue(editor instanceof License);
        lastEditor = (License) editor;
        return lastEditor;
    }

    // Keys to the editor: F is fire, D down, M the menu (left soft key); the rest as typed.
    private static void keys(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Other characters go in as their own codes, which for digits and '#' are the MIDP key
            // codes of those keys.
            int c = text.charAt(i);
            TestDevice.press(midlet, c == 'F' ? -5 : c == 'D' ? -2 : c == 'M' ? -6 : c);
        }
    }

    // Evaluate (the menu's first entry), then the wait until the editor is back with the text.
    private static String evaluate(License editor) throws Exception {
        keys("MF");
        // Up to thirty seconds; both must hold: computing has cleared and the editor is current
        // again.
        for (int i = 0; i < 1500 && (midlet.canvas.computing || Display.getDisplay(midlet).getCurrent() != editor); i++) {
            Thread.sleep(20);
        }
        return text();
    }

    private static String run(String program) throws Exception {
        License editor = open();
        // The buffer format that text() reads back: '\t' first, '\r' between lines, '\f' at the
        // end.
        String text = "\t" + program.replace('|', '\r') + "\f";
        text.getChars(0, text.length(), AppConstants.charBufA, 0);
        return evaluate(editor);
    }

    // A program text of FormulaText without its final '\f', lines split by '|'.
    private static String strip(String program) {
        // Drops the final '\f' and turns '\r' into '|', so the result can be appended to a run()
        // program.
        return program.substring(0, program.length() - 1).replace('\r', '|');
    }

    @Test
    public void demoAndATypedProgramEvaluate() throws Exception {
        License editor = open();
        // Demo (third entry): the factorial of 4.
        keys("MDDF");
        assertTrue(evaluate(editor).endsWith("|n:=24.0"));
        // New, then "a=2;b=a^3", a new line and "b:=" by multi-tap ('#' is '=').
        keys("MDF" + "22#2" + "11" + "222#22" + "000000" + "3F" + "222" + "1111111#");
        assertEquals("a=2;b=a^3|b:=8.0", evaluate(editor));
    }

    @Test
    public void branchesJumpsAndLoops() throws Exception {
        assertEquals("a=3|if(a>2){b=1}else{b=2}|b:=1.0|if(a<2){c=1}else{c=2}|c:=2.0"
                + "|i=0|lp:|i=i+1|if(i<5){goto lp}|i:=5.0|k=1;n=1|repeat|k=k+1;n=n*k|until k>=5|n:=120.0",
                run("a=3|if(a>2){b=1}else{b=2}|b:=|if(a<2){c=1}else{c=2}|c:="
                + "|i=0|lp:|i=i+1|if(i<5){goto lp}|i:=|k=1;n=1|repeat|k=k+1;n=n*k|until k>=5|n:="));
    }

    @Test
    public void userFunctionsAreSubstitutedIntoTheirCalls() throws Exception {
        // A negative argument keeps its sign under '^'; g calls f.
        assertEquals("f(x)=x^2+1|y=f(3)|y:=10.0|a=-2|z=f(a)|z:=5.0|g(x)=f(x)-1|w=g(2)|w:=4.0",
                run("f(x)=x^2+1|y=f(3)|y:=|a=-2|z=f(a)|z:=|g(x)=f(x)-1|w=g(2)|w:="));
        // A bracketed argument is one argument, and a definition ends with its run.
        assertEquals("f(x)=x+1|a[1,2]=4|y=f(a[1,2])|y:=5.0", run("f(x)=x+1|a[1,2]=4|y=f(a[1,2])|y:="));
        assertEquals("y=f(3) 'f' does not exist.|y:=", run("y=f(3)|y:="));
    }

    @Test
    public void anUndefinedNameEndsTheRunAtItsLine() throws Exception {
        // The message is appended to the failing line, and the lines after it stay as typed, so
        // "b:=" shows no value.
        assertEquals("a=2|b=c+1'c' not defined|b:=", run("a=2|b=c+1|b:="));
        // The error is reported at the definition, although f is never called.
        assertEquals("f(x)=g(x)'g' does not exist.|y=1", run("f(x)=g(x)|y=1"));
        assertEquals("a=2|b'b' missing assignement(=)|b:=", run("a=2|b|b:="));
    }

    // The editor's text, lines split by '|'.
    private static String text() {
        int end = 0;
        // The buffer must hold a '\f', or this runs past its end.
        while (AppConstants.charBufA[end] != '\f') {
            end++;
        }
        // Starts at 1 to skip the leading '\t'; end - 1 characters stop just before the '\f'.
        return new String(AppConstants.charBufA, 1, end - 1).replace('\r', '|');
    }

    @Test
    public void downOnTheLastLineKeepsTheCaret() throws Exception {
        open();
        // New, then "1", a new line and "2"; Left goes back to the start of the last line. Down
        // there, Right, and Down again find no line below, so "3" goes after the "2".
        keys("MDF" + "1F2");
        TestDevice.press(midlet, -3);
        keys("D");
        TestDevice.press(midlet, -4);
        keys("D3");
        assertEquals("1|23", text());
    }

    // The live threads of java.util.Timer, which names them "Timer-" and a number, once those
    // that were cancelled have ended.
    private static int timerThreads() throws InterruptedException {
        Thread.sleep(300);
        int count = 0;
        // Thread.getAllStackTraces gives the live threads as map keys.
        Thread[] threads = (Thread[]) Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (int i = 0; i < threads.length; i++) {
            if (threads[i].isAlive() && threads[i].getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aNewLayoutReplacesTheBlinkTimer() throws Exception {
        open();
        keys("MDF");
        // The count after the first layout is the baseline; a layout that left its old blink Timer
        // running would raise it.
        int timers = timerThreads();
        // New, then Help and Back out of it: each lays the text out again.
        keys("MDF" + "MDDDDDF");
        // The right soft key is Back out of Help.
        TestDevice.press(midlet, -7);
        assertEquals(timers, timerThreads());
    }

    // The number that "name:=" shows in the evaluated text.
    private static double shown(String text, String name) {
        // The 3 skips '|' and ":="; the name must not be on the first line, which has no '|'
        // before it, and its value needs a '|' after it.
        int at = text.indexOf("|" + name + ":=") + name.length() + 3;
        return Double.parseDouble(text.substring(at, text.indexOf('|', at)));
    }

    @Test
    public void solverProgramsOfFormulaText() throws Exception {
        FormulaText programs = new FormulaText();
        // System: 2x+y-z=8, -3x-y+2z=-11, -2x+y+2z=-3 gives 2, 3, -1; the first pivot, -3, is in
        // row 2, so rows 1 and 2 are swapped.
        String text = run("n=3|a[1,1]=2;a[1,2]=1;a[1,3]=-1;b[1]=8|a[2,1]=-3;a[2,2]=-1;a[2,3]=2;b[2]=-11"
                + "|a[3,1]=-2;a[3,2]=1;a[3,3]=2;b[3]=-3" + strip(programs.systemProgram)
                + "|y1=x[1]|y1:=|y2=x[2]|y2:=|y3=x[3]|y3:=|");
        assertEquals(2.0, shown(text, "y1"), 1e-9);
        assertEquals(3.0, shown(text, "y2"), 1e-9);
        assertEquals(-1.0, shown(text, "y3"), 1e-9);
    }

    // The Please wait box shows the sand clock's first frame between its two words. With one line
    // of text the first paint, done here into an Image before the display's own, ends the wait.
    @Test
    public void pleaseWaitShowsTheSandClockInItsBox() throws Exception {
        final License editor = open();
        "\tx=1\f".getChars(0, 5, AppConstants.charBufA, 0);
        midlet.canvas.degree = 1;
        final Image shot = Image.createImage(midlet.canvas.getWidth(), midlet.canvas.getHeight());
        final WaitCanvas[] wait = new WaitCanvas[1];
        // callSerially builds and paints the WaitCanvas on the event thread, as the display would.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                WaitCanvas canvas = new WaitCanvas(editor, midlet, 0, 0, 0);
                canvas.paint(shot.getGraphics());
                wait[0] = canvas;
            }
        });
        // Waits both for the paint into shot and for the editor to be current again.
        for (int i = 0; i < 500 && (wait[0] == null || Display.getDisplay(midlet).getCurrent() != editor); i++) {
            Thread.sleep(20);
        }
        Image strip = Image.createImage("/Images/SandClockFrames5.png");
        // The strip holds five frames side by side, so a frame is a fifth of its width.
        int frame = strip.getWidth() / 5;
        int[] first = new int[1];
        int[] shown = new int[1];
        // The first frame's rightmost column, at the strip's middle row.
        strip.getRGB(first, 0, 1, frame - 1, strip.getHeight() / 2, 1, 1);
        // The right edge of the frame's box, right of "Please ", at the box's middle row.
        shot.getRGB(shown, 0, 1, wait[0].boxX + wait[0].pleaseWidth + frame - 1,
                Layout.screenHeight / 2 + midlet.canvas.font2.getHeight() / 2, 1, 1);
        // Compared as hex strings, so that a failure shows readable ARGB values.
        assertEquals(Integer.toHexString(first[0]), Integer.toHexString(shown[0]));
    }
}
