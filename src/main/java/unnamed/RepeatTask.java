package unnamed;

import java.util.TimerTask;

/**
 * Timer task that drives key repeat on a help canvas.
 */
public final class RepeatTask extends TimerTask {
	public HelpCanvas canvas;

	/**
	 * Constructor
	 * 
	 * @param canvas
	 */
	public RepeatTask(HelpCanvas canvas) {
		this.canvas = canvas;
	}

	// @see java.util.TimerTask#run()
	public final void run() {
		canvas.onRepeatTick();
	}
}
