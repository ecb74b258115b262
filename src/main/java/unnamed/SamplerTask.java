package unnamed;

import java.util.TimerTask;

public final class SamplerTask extends TimerTask
{
    public License owner;

    public SamplerTask(License owner)
    {
        this.owner = owner;
    }

    /**
     * Each timer tick asks the owner to repaint at once.
     */
    public final void run()
    {
        this.owner.repaintNow();
    }
}
