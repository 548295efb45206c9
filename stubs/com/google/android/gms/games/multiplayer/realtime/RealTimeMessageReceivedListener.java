/*
 * Stand-in for the Play Games real-time message listener (not the real library).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {

    void onRealTimeMessageReceived(byte[] messageData, String senderParticipantId);
}
