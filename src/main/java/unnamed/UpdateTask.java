package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls update() on its layout.
 * 
 */
public final class UpdateTask extends TimerTask {
	public Layout target;

	public UpdateTask(Layout layout) {
		target = layout;
	}

	// @see java.util.TimerTask#run()
	public final void run() {
		target.update();
	}
}
