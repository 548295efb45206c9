/*
 * Stand-in for Play Games real-time multiplayer (not the real library), Games.m: rooms of the
 * in-process play server.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.PlayServer;

public final class RealTimeMultiplayer {

    /**
     * The select-opponents screen: it lists the other signed-in players, and the picked one comes
     * back in Games.EXTRA_PLAYER_IDS (a single pick, as this app asks for one opponent).
     */
    public Intent a(GoogleApiClient apiClient, int minPlayers, int maxPlayers) {
        return PlayGamesActivity.intent(apiClient, PlayGamesActivity.SELECT_OPPONENTS);
    }

    /** Creates a room: auto-matched with a waiting player of the same variant, or inviting the invitees. */
    public void a(GoogleApiClient apiClient, RoomConfig config) {
        PlayServer.get().createRoom(apiClient, config);
    }

    /** Joins the room of the config's invitation. */
    public void b(GoogleApiClient apiClient, RoomConfig config) {
        PlayServer.get().joinRoom(apiClient, config);
    }

    public void a(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId) {
        PlayServer.get().leaveRoom(apiClient, listener, roomId);
    }

    /** Declines the invitation. */
    public void a(GoogleApiClient apiClient, String invitationId) {
        PlayServer.get().declineInvitation(apiClient, invitationId);
    }

    /** Sends a message to one participant of the room. */
    public void a(GoogleApiClient apiClient, byte[] messageData, String roomId, String recipientParticipantId) {
        PlayServer.get().sendMessage(apiClient, messageData, roomId, recipientParticipantId);
    }
}
