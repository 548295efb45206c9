/*
 * Stand-in for the Play Games room configuration (not the real library): what a room is created or
 * joined with.
 */
package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;

public class RoomConfig {

    private final RoomUpdateListener roomUpdateListener;
    private final RealTimeMessageReceivedListener messageListener;
    private final RoomStatusUpdateListener roomStatusListener;
    private int variant = 0;
    private boolean autoMatch = false;
    private ArrayList<String> inviteeIds = new ArrayList<>();
    private String invitationId = null;

    public RoomConfig(RoomUpdateListener roomUpdateListener, RealTimeMessageReceivedListener messageListener,
            RoomStatusUpdateListener roomStatusListener) {
        this.roomUpdateListener = roomUpdateListener;
        this.messageListener = messageListener;
        this.roomStatusListener = roomStatusListener;
    }

    /** Only players who ask for the same variant are matched. */
    public RoomConfig setVariant(int variant) {
        this.variant = variant;
        return this;
    }

    /** Match one waiting player. */
    public RoomConfig setAutoMatch(boolean autoMatch) {
        this.autoMatch = autoMatch;
        return this;
    }

    public RoomConfig setInviteeIds(ArrayList<String> inviteeIds) {
        this.inviteeIds = inviteeIds;
        return this;
    }

    /** The invitation to accept when joining. */
    public RoomConfig setInvitationId(String invitationId) {
        this.invitationId = invitationId;
        return this;
    }

    public int getVariant() {
        return variant;
    }

    public boolean isAutoMatch() {
        return autoMatch;
    }

    public ArrayList<String> getInviteeIds() {
        return inviteeIds;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public RoomUpdateListener a() {
        return roomUpdateListener;
    }

    public RealTimeMessageReceivedListener c() {
        return messageListener;
    }

    public RoomStatusUpdateListener d() {
        return roomStatusListener;
    }
}
