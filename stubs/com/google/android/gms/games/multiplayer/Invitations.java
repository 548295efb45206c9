/*
 * Stand-in for Play Games invitations (not the real library), Games.k.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.games.PlayServer;

public final class Invitations {

    /** The invitation inbox; a picked invitation comes back in Games.EXTRA_INVITATION. */
    public Intent a(GoogleApiClient apiClient) {
        return PlayGamesActivity.intent(apiClient, PlayGamesActivity.INBOX);
    }

    /** Registers the listener that gets this player's invitations while it is signed in. */
    public void a(GoogleApiClient apiClient, OnInvitationReceivedListener listener) {
        PlayServer.get().setInvitationListener(apiClient, listener);
    }
}
