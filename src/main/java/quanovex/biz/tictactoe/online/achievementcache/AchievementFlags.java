package quanovex.biz.tictactoe.online.achievementcache;

import java.io.Serializable;

/**
 * Serializable state of one cached achievement; all four flags start false.
 */
public class AchievementFlags implements Serializable {

    private boolean unlocked = false;
    private boolean revealed = false;
    private boolean synced = false;
    private boolean dirty = false;


    public AchievementFlags() {
        reset();
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean getRevealed() {
        return revealed;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Clears every flag back to its initial false state.
     */
    public void reset() {
        unlocked = false;
        revealed = false;
        synced = false;
        dirty = false;
    }

}
