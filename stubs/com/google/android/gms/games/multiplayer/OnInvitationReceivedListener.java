/*
 * Stand-in for the Play Games invitation listener (not the real library).
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {

    void onInvitationReceived(Invitation invitation);

    /** The inviter withdrew the invitation. */
    void onInvitationRemoved(String invitationId);
}
