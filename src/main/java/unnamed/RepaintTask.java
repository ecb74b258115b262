package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls the canvas's onTick method while a key is held.
**/
public final class RepaintTask extends TimerTask {

	public MathCanvas host;

	public RepaintTask(MathCanvas host) {
		super();
		this.host = host;
	}

	public final void run() {
		// Runs on the Timer's thread, not on the display's event thread.
		host.onTick();
	}
}
