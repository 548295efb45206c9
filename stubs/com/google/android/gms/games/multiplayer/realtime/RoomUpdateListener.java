/*
 * Stand-in for the Play Games room update listener (not the real library). Status 0 is success.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {

    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    /** All the participants are in the room. */
    void onRoomConnected(int statusCode, Room room);
}
