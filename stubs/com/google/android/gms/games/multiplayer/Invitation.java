/*
 * Stand-in for a Play Games invitation (not the real library): an invitation of the in-process play
 * server to join the inviter's room.
 */
package com.google.android.gms.games.multiplayer;

import java.io.Serializable;

public class Invitation implements Serializable {

    private final String invitationId;
    private final Participant inviter;
    private final int variant;
    private final String roomId;
    private final String inviteeId;

    public Invitation(String invitationId, Participant inviter, int variant, String roomId, String inviteeId) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.variant = variant;
        this.roomId = roomId;
        this.inviteeId = inviteeId;
    }

    /** The invitation id. */
    public String e() {
        return invitationId;
    }

    /** The inviter. */
    public Participant f() {
        return inviter;
    }

    /** The variant of the room (here the board size). */
    public int i() {
        return variant;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getInviteeId() {
        return inviteeId;
    }
}
