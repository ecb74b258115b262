package unnamed;

import java.util.TimerTask;

public final class UpdaterTask extends TimerTask
{
    public Layout updater;

    public UpdaterTask(Layout layout)
    {
        this.updater = layout;
    }

    /**
     * When the timer fires, this stops the layout the task was given.
     */
    public final void run()
    {
        this.updater.stop();
    }
}
