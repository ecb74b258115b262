package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls tick() on its target.
 */
public final class TickTask extends TimerTask {
	public License target;

	/**
	 * Constructor
	 * 
	 * @param target
	 */
	public TickTask(License target) {
		this.target = target;
	}

	// @see java.util.TimerTask#run()
	public final void run() {
		target.tick();
	}
}
