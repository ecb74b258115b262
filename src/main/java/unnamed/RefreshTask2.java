package unnamed;

import java.util.TimerTask;

public final class RefreshTask2 extends TimerTask {
    public License owner;

    
    public RefreshTask2(License owner) {
        super();
        this.owner = owner;
    }

    
    /**
     * Each timer tick only flags the owner through requestCommit; nothing is drawn here.
     */
    public final void run() {
        owner.requestCommit();
    }
}
