package unnamed;

import java.util.TimerTask;

public final class SamplerTask extends TimerTask
{
    public License sampler;

    public SamplerTask(License m)
    {
        this.sampler = m;
    }

    /**
     * Each timer tick asks the sampler to repaint at once.
     */
    public final void run()
    {
        this.sampler.repaintNow();
    }
}
