/*
 * Stand-in for Google+ people (not the real library), Plus.f.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayServer;
import com.google.android.gms.plus.model.people.Person;

public final class People {

    /** The player of this client, null before its first sign-in. */
    public Person a(GoogleApiClient apiClient) {
        return PlayServer.get().getPerson(apiClient);
    }
}
