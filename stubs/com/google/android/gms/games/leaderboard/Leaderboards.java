/*
 * Stand-in for Play Games leaderboards (not the real library), Games.j: the best score of each
 * player per leaderboard, kept by the in-process play server.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.PlayServer;

public final class Leaderboards {

    public static class LoadPlayerScoreResult {

        private final LeaderboardScore score;

        public LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public Status b() {
            return new Status(0);
        }

        /** The player's score, null if the player has none. */
        public LeaderboardScore c() {
            return score;
        }
    }

    /** The leaderboards screen. */
    public Intent a(GoogleApiClient apiClient) {
        return PlayGamesActivity.intent(apiClient, PlayGamesActivity.LEADERBOARDS);
    }

    /** Submits a score; the leaderboard keeps the player's best. */
    public void a(GoogleApiClient apiClient, String leaderboardId, long score) {
        PlayServer.get().submitScore(apiClient, leaderboardId, score);
    }

    /** Loads the player's score (of all time, among all players here: the span and collection are not told apart). */
    public PendingResult<LoadPlayerScoreResult> a(GoogleApiClient apiClient, String leaderboardId, int timeSpan, int collection) {
        return new PendingResult<>(new LoadPlayerScoreResult(PlayServer.get().getScore(apiClient, leaderboardId)));
    }
}
