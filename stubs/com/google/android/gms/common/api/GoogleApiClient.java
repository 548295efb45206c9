/*
 * Stand-in for Google Play services' GoogleApiClient (not the real library). Each client is the
 * connection of one local player to the in-process play server of this stand-in (PlayServer): the
 * server gives a client its own player at the first connect and keeps it across disconnects.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.PlayServer;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        /** The hint holds the invitation (Games.EXTRA_INVITATION) that waits for this player, if any. */
        void onConnected(Bundle connectionHint);
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected = false;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Signs the player in; onConnected follows on the main looper. */
    public void connect() {
        final Bundle hint = PlayServer.get().signIn(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            callbacks.onConnected(hint);
        });
    }

    /** Signs the player out: it leaves its room and gets no invitations until the next connect. */
    public void disconnect() {
        connected = false;
        PlayServer.get().signOut(this);
    }

    /** Whether this client is connected. */
    public boolean i() {
        return connected;
    }

    public Context getContext() {
        return context;
    }
}
