package quanovex.biz.tictactoe.online;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's achievements, unlocked and advanced on Play Games. The listener is transient and is
 * lost on deserialization, while the achievements survive.
 */
public class AchievementsManager implements Serializable {

    public interface AchievementsListener {
        public void onUserIdReceived(String userId);
    }

    private transient AchievementsListener listener = null;

    private final Map<String, AchievementEntry> achievements = new LinkedHashMap<String, AchievementEntry>();
    private boolean loaded = false;

    public AchievementsManager(AchievementsListener listener) {
        this.listener = listener;
    }

    public boolean hasAchievements() {
        return !achievements.isEmpty();
    }

    public void addAchievement(String achievementId) {
        achievements.put(achievementId, new AchievementEntry(achievementId, null));
    }

    public void addAchievementWithData(String achievementId, Serializable data) {
        achievements.put(achievementId, new AchievementEntry(achievementId, data));
    }

    /**
     * Loads which achievements the player has unlocked, then hands the player id to the listener,
     * which reads the player's cached progress data.
     */
    public void load(GoogleApiClient apiClient, final String userId) {
        Games.g.a(apiClient, false).a(new ResultCallback<Achievements.LoadAchievementsResult>() {

            @Override
            public void onResult(Achievements.LoadAchievementsResult result) {
                for (AchievementEntry entry : achievements.values()) {
                    entry.setUnlocked(result.c().contains(entry.getAchievementId()));
                }
                loaded = true;
                if (listener != null) {
                    listener.onUserIdReceived(userId);
                }
            }

        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Collection<AchievementEntry> getAchievements() {
        return achievements.values();
    }

    public AchievementEntry getAchievement(String achievementId) {
        return achievements.get(achievementId);
    }

    public void setAchievementData(String achievementId, Object data) {
        achievements.get(achievementId).setData(data);
    }

    public void unlock(Context context, String achievementId, GoogleApiClient apiClient) {
        Games.g.a(apiClient, achievementId);
        achievements.get(achievementId).setUnlocked(true);
    }

    /**
     * Play Games unlocks the achievement when its steps reach the total; this is seen here at the
     * next load.
     */
    public void increment(Context context, String achievementId, GoogleApiClient apiClient, int steps) {
        Games.g.a(apiClient, achievementId, steps);
    }

    public int getUnlockedCount() {
        int count = 0;
        for (AchievementEntry entry : achievements.values()) {
            if (entry.isUnlocked()) {
                count++;
            }
        }
        return count;
    }
}
