/*
 * Stand-in for a Play Games leaderboard score (not the real library): a player's score on a
 * leaderboard of the in-process play server and its rank among the players.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {

    private final long rank;
    private final long score;

    public LeaderboardScore(long rank, long score) {
        this.rank = rank;
        this.score = score;
    }

    /** The rank, 1 for the best score. */
    public long b() {
        return rank;
    }

    /** The rank and score as displayed. */
    public String c() {
        return "#" + rank + " (" + score + ")";
    }

    /** The raw score. */
    public long e() {
        return score;
    }
}
