/*
 * Serializable record of a completed flag and a count for each of four board sizes, all false and
 * 0 after construction or reset. Accessor names carry the size while the fields do not: 3x3 uses
 * earned and progress, 6x6 revealed and goal, 8x8 unlocked and currentValue, and 10x10 hidden and
 * threshold.
 */
package quanovex.biz.tictactoe.online.achievementcache;

import java.io.Serializable;

public class ProgressRecord implements Serializable {

    private boolean earned = false;
    private int progress = 0;
    private boolean revealed = false;
    private int goal = 0;
    private boolean unlocked = false;
    private int currentValue = 0;
    private boolean hidden = false;
    private int threshold = 0;


    public ProgressRecord() {
        reset();
    }

    public boolean isComplete3x3() {
        return earned;
    }

    public void setComplete3x3(boolean complete3x3) {
        this.earned = complete3x3;
    }

    public int getCount3x3() {
        return progress;
    }

    /**
     * Counts are stored as given, with no range check. Setting a count leaves its completed flag
     * unchanged, since the two are independent.
     */
    public void setCount3x3(int count3x3) {
        this.progress = count3x3;
    }

    public boolean isComplete6x6() {
        return revealed;
    }

    public void setComplete6x6(boolean complete6x6) {
        this.revealed = complete6x6;
    }

    public int getCount6x6() {
        return goal;
    }

    public void setCount6x6(int count6x6) {
        this.goal = count6x6;
    }

    public boolean isComplete8x8() {
        return unlocked;
    }

    public void setComplete8x8(boolean complete8x8) {
        this.unlocked = complete8x8;
    }

    public int getCount8x8() {
        return currentValue;
    }

    public void setCount8x8(int count8x8) {
        this.currentValue = count8x8;
    }

    public boolean isComplete10x10() {
        return hidden;
    }

    public void setComplete10x10(boolean complete10x10) {
        this.hidden = complete10x10;
    }

    public int getCount10x10() {
        return threshold;
    }

    public void setCount10x10(int count10x10) {
        this.threshold = count10x10;
    }

    /**
     * Restores every flag to false and every count to 0 in one call.
     */
    public void reset() {
        earned = false;
        progress = 0;
        revealed = false;
        goal = 0;
        unlocked = false;
        currentValue = 0;
        hidden = false;
        threshold = 0;
    }

}
