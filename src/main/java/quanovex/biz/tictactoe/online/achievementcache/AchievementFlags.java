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

    public boolean isPlayed3x3() {
        return unlocked;
    }

    public void setPlayed3x3(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isPlayed6x6() {
        return revealed;
    }

    public void setPlayed6x6(boolean revealed) {
        this.revealed = revealed;
    }

    public boolean isPlayed8x8() {
        return synced;
    }

    public void setPlayed8x8(boolean synced) {
        this.synced = synced;
    }

    public boolean isPlayed10x10() {
        return dirty;
    }

    public void setPlayed10x10(boolean dirty) {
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
