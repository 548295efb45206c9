/*
 * Stand-in for the Play Games room status listener (not the real library).
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public interface RoomStatusUpdateListener {

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeerDeclined(Room room, List<String> participantIds);
}
