package quanovex.biz.tictactoe.online;

import java.io.Serializable;

/**
 * One achievement of the player: its id, whether it is unlocked, and the progress data the app
 * keeps for it (AchievementFlags or ProgressRecord, cached per player), if any.
 */
public class AchievementEntry implements Serializable {

    private final String achievementId;
    private Object data;
    private boolean unlocked = false;

    public AchievementEntry(String achievementId, Object data) {
        this.achievementId = achievementId;
        this.data = data;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
