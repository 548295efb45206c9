/*
 * Stand-in for a Play Games participant (not the real library): a player in a room of the
 * in-process play server; its participant id is the player id.
 */
package com.google.android.gms.games.multiplayer;

import java.io.Serializable;

public class Participant implements Serializable {

    private final String participantId;
    private final String displayName;

    public Participant(String participantId, String displayName) {
        this.participantId = participantId;
        this.displayName = displayName;
    }

    public String getParticipantId() {
        return participantId;
    }

    /** The display name. */
    public String f() {
        return displayName;
    }
}
