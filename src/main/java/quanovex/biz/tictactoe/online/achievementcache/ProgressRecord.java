package quanovex.biz.tictactoe.online.achievementcache;

import java.io.Serializable;

/**
 * Serializable progress state of an achievement; every field starts at false or 0 through reset.
 */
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

    public void setComplete3x3(boolean earned) {
        this.earned = earned;
    }

    public int getCount3x3() {
        return progress;
    }

    public void setCount3x3(int progress) {
        this.progress = progress;
    }

    public boolean isComplete6x6() {
        return revealed;
    }

    public void setComplete6x6(boolean revealed) {
        this.revealed = revealed;
    }

    public int getCount6x6() {
        return goal;
    }

    public void setCount6x6(int goal) {
        this.goal = goal;
    }

    public boolean isComplete8x8() {
        return unlocked;
    }

    public void setComplete8x8(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getCount8x8() {
        return currentValue;
    }

    public void setCount8x8(int currentValue) {
        this.currentValue = currentValue;
    }

    public boolean isComplete10x10() {
        return hidden;
    }

    public void setComplete10x10(boolean hidden) {
        this.hidden = hidden;
    }

    public int getCount10x10() {
        return threshold;
    }

    public void setCount10x10(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Restores all fields to the defaults set by the constructor, so a reused instance carries no
     * earlier values.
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
