package unnamed;

import java.util.TimerTask;

/**
 * Timer task that asks the canvas to repaint, which blinks its cursor.
**/
public final class BlinkTask extends TimerTask {

	public MathCanvas host;

	public BlinkTask(MathCanvas host) {
		super();
		this.host = host;
	}

	public final void run() {
		// Runs on the Timer's thread, so it only asks for a repaint.
		host.requestRepaint();
	}
}
