/*
 * Implements the multiplayer interface c. One method returns the Intent from k() on
 * b_2.a(apiClient). The other wraps the listener with apiClient.a and passes it to the client from
 * b_2.a(apiClient, false), and it silently does nothing when that client is null.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.games.b_2;
import com.google.android.gms.games.internal.c_2;

public final class e implements com.google.android.gms.games.multiplayer.c
{

    public e()
    {
    }

    @Override
    public Intent a(com.google.android.gms.common.api.c apiClient)
    {
        return b_2.a(apiClient).k();
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, com.google.android.gms.games.multiplayer.e listener)
    {
        c_2 client = b_2.a(apiClient, false);
        if (client != null)
        {
            client.a(apiClient.a(listener));
        }
    }
}
