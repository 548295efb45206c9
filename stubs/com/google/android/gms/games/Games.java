/*
 * Stand-in for Google Play Games (not the real library): its parts as the app calls them, all
 * served by the in-process play server of this stand-in (PlayServer).
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

    /** Result extra of the select-opponents screen: the ids of the picked players. */
    public static final String EXTRA_PLAYER_IDS = "players";
    /** Result extra of the inbox, and connection hint: an invitation. */
    public static final String EXTRA_INVITATION = "invitation";

    public static final Achievements g = new Achievements();
    public static final Leaderboards j = new Leaderboards();
    public static final Invitations k = new Invitations();
    public static final RealTimeMultiplayer m = new RealTimeMultiplayer();
}
