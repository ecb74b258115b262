/*
 * Starts the application: the constructor binds the Display, builds a full-screen Layout and
 * schedules an UpdateTask on it every 500 ms. startApp loads the icon images into static fields
 * and then calls canvas.init(). The images are static so other classes can read them without a
 * reference to this MIDlet. exitApp and destroyApp both stop the timer, and exitApp then reports
 * destruction to the platform.
 */
package ValdaLin;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Layout;
import unnamed.UpdateTask;

public class TextInputMIDlet extends MIDlet {
   
    /**
     * Obtained in the constructor, so it is already set when startApp runs and when destroyApp
     * clears the current screen.
     */
    public Display display;
    public Layout canvas;
    public Timer refreshTimer;
    /**
     * Static, so every class shares one copy and the images outlive any single MIDlet instance;
     * each field is null until startApp assigns it.
     */
    public static Image Statistics=null, Graph=null, Equation=null, LinearSystem=null, LinearSystem2=null, Function=null, integral=null, calculator=null, Back=null, Conversion=null, Forward=null;
    public static Image down_active=null, down_inactive=null, up_active=null, up_inactive=null, hourglass=null, Fourier=null;
    public static Image Done=null,Exit=null,Menu=null, Clear=null, BackToScreen=null,Regression=null, Graph3D=null, equationsolver=null;
    public static Image Matrix=null, Interpolation=null, PeriodicTable=null, cancel=null, Save=null, Export=null, RR=null, RL=null, RUP=null, RDOWN=null, RP=null, RM=null, Eqs=null, Help=null;
       
    /**
     * The Timer thread starts here, not in startApp. UpdateTask therefore first runs 500 ms after
     * construction and then every 500 ms, possibly before startApp has loaded the images or called
     * canvas.init().
     */
    public TextInputMIDlet() {
        this.display = Display.getDisplay(this);
        this.canvas = new Layout(this);
        canvas.setFullScreenMode(true);
        refreshTimer=new Timer();
        refreshTimer.scheduleAtFixedRate(new UpdateTask(canvas),500,500);
    }

    /**
     * The platform may call startApp again after pauseApp; each image is then created anew and
     * canvas.init() runs again.
     */
    public void startApp()throws MIDletStateChangeException {
        try {
            
            Statistics=Image.createImage("/Images/Statistics.png");
            Fourier=Image.createImage("/Images/Fourier.png");
            Equation=Image.createImage("/Images/EquationSolver.png");
            integral=Image.createImage("/Images/Integral.png");
            calculator=Image.createImage("/Images/Calculator.png");
            PeriodicTable=Image.createImage("/Images/PeriodicTable.png");
            Graph3D=Image.createImage("/Images/Graph3D.png");
            Function=Image.createImage("/Images/Function.png");
            LinearSystem=Image.createImage("/Images/LinearSystem.png");
            Graph=Image.createImage("/Images/Graph.png");
            Regression=Image.createImage("/Images/Regression.png");
            Back=Image.createImage("/Images/Back.png");
            Conversion=Image.createImage("/Images/Conversion.png");
            Forward=Image.createImage("/Images/Forward.png");
            Matrix=Image.createImage("/Images/Matrix.png");
            down_active=Image.createImage("/Images/down_active.png");
            down_inactive=Image.createImage("/Images/down_inactive.png");
            up_active=Image.createImage("/Images/up_active.png");
            up_inactive=Image.createImage("/Images/up_inactive.png");
            Interpolation=Image.createImage("/Images/Interpolation.png");
            Clear=Image.createImage("/Images/Clear.png");            
            BackToScreen=Image.createImage("/Images/BackToScreen.png");
            Save=Image.createImage("/Images/Save.png");
            Export=Image.createImage("/Images/Export.png");
            cancel=Image.createImage("/Images/cancel.png");            
            Done=Image.createImage("/Images/Done.png");
            Menu=Image.createImage("/Images/Menu.png");
            Exit=Image.createImage("/Images/Exit.png"); 
            Help=Image.createImage("/Images/Help.png");
            hourglass=Image.createImage("/Images/hourglass.png");
            RR=Image.createImage("/Images/RR.png");
            RL=Image.createImage("/Images/RL.png");
            RUP=Image.createImage("/Images/RUP.png");
            RDOWN=Image.createImage("/Images/RDOWN.png");
            RP=Image.createImage("/Images/RP.png");
            RM=Image.createImage("/Images/RM.png");
            Eqs=Image.createImage("/Images/Eqs.png");
                      
            }
        catch (Exception e) {}       
        // Runs even when an image fails to load. The exception stops loading at that image, so the
        // images listed after it keep their previous value, which is null on first start.
        canvas.init();
    }

    public void pauseApp() {}

    /**
     * Called by the platform, and by exitApp with unconditional set to true; the flag is not read
     * here.
     */
    public void destroyApp(boolean unconditional) {
         refreshTimer.cancel();
         display.setCurrent(null);// release the display.       
    }

    public void commandAction(Command command, Displayable displayable) {}

    /**
     * Timer.cancel has no further effect once a timer is cancelled, so cancelling here and again
     * in destroyApp is harmless. notifyDestroyed does not invoke destroyApp, so destroyApp is
     * called explicitly first.
     */
    public final void exitApp() {
        refreshTimer.cancel();
        destroyApp(true); // release the resources.       
        notifyDestroyed();  // inform the application management software.       
    }
    
}
