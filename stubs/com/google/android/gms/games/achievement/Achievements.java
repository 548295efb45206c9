/*
 * Stand-in for Play Games achievements (not the real library), Games.g: the achievements of the
 * signed-in player, kept by the in-process play server.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.PlayServer;

import java.util.Set;

public final class Achievements {

    public static class LoadAchievementsResult {

        private final Set<String> unlockedIds;

        public LoadAchievementsResult(Set<String> unlockedIds) {
            this.unlockedIds = unlockedIds;
        }

        public Status b() {
            return new Status(0);
        }

        /** The ids of the unlocked achievements. */
        public Set<String> c() {
            return unlockedIds;
        }
    }

    /** The achievements screen. */
    public Intent a(GoogleApiClient apiClient) {
        return PlayGamesActivity.intent(apiClient, PlayGamesActivity.ACHIEVEMENTS);
    }

    /** Loads the player's achievements. */
    public PendingResult<LoadAchievementsResult> a(GoogleApiClient apiClient, boolean forceReload) {
        return new PendingResult<>(new LoadAchievementsResult(PlayServer.get().getUnlockedAchievements(apiClient)));
    }

    /** Unlocks an achievement. */
    public void a(GoogleApiClient apiClient, String achievementId) {
        PlayServer.get().unlockAchievement(apiClient, achievementId);
    }

    /** Adds steps to an incremental achievement; it unlocks when they reach its total. */
    public void a(GoogleApiClient apiClient, String achievementId, int numSteps) {
        PlayServer.get().incrementAchievement(apiClient, achievementId, numSteps);
    }
}
