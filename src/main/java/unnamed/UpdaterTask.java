/*
 * A timer task whose every run calls stop on the Layout given at construction.
 */
package unnamed;

import java.util.TimerTask;

public final class UpdaterTask extends TimerTask
{
    public Layout layout;

    public UpdaterTask(Layout layout)
    {
        this.layout = layout;
    }

    public final void run()
    {
        this.layout.stop();
    }
}
