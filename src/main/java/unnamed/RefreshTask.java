package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls the host's tick method.
**/
public final class RefreshTask extends TimerTask {

	public Layout host;

	/**
	 * @param  host the object to notify
	**/
	public RefreshTask(Layout host) {
		super();
		this.host = host;
	}

	public final void run() {
		// Runs on the Timer's background thread, and host must not be null.
		host.tick();
	}
}
