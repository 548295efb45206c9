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

    public boolean isEarned() {
        return earned;
    }

    public void setEarned(boolean earned) {
        this.earned = earned;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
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
