/*
 * Stand-in for a Play Games real-time room (not the real library): a room of the in-process play
 * server. It keeps the participants who have left.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {

    private final String roomId;
    private final String creatorId;
    private final int variant;
    private final boolean autoMatch;
    private final List<Participant> participants = new ArrayList<>();

    public Room(String roomId, String creatorId, int variant, boolean autoMatch) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.variant = variant;
        this.autoMatch = autoMatch;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public int getVariant() {
        return variant;
    }

    public boolean isAutoMatch() {
        return autoMatch;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    /** The participant with this id, null if there is none. */
    public Participant b_(String participantId) {
        for (Participant participant : participants) {
            if (participant.getParticipantId().equals(participantId)) {
                return participant;
            }
        }
        return null;
    }
}
