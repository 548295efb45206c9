/*
 * Holds four serializable boolean flags, one per board size, all false after construction or
 * reset. Accessor names carry the size while the fields do not: 3x3 reads unlocked, 6x6 revealed,
 * 8x8 synced and 10x10 dirty.
 */
package quanovex.biz.tictactoe.online.achievementcache;

import java.io.Serializable;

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

    public void setPlayed3x3(boolean played3x3) {
        this.unlocked = played3x3;
    }

    public boolean isPlayed6x6() {
        return revealed;
    }

    public void setPlayed6x6(boolean played6x6) {
        this.revealed = played6x6;
    }

    public boolean isPlayed8x8() {
        return synced;
    }

    public void setPlayed8x8(boolean played8x8) {
        this.synced = played8x8;
    }

    public boolean isPlayed10x10() {
        return dirty;
    }

    public void setPlayed10x10(boolean played10x10) {
        this.dirty = played10x10;
    }

    /**
     * Clears all four flags, so one instance can be reused instead of replaced.
     */
    public void reset() {
        unlocked = false;
        revealed = false;
        synced = false;
        dirty = false;
    }

}
