/*
 * Implements the real-time multiplayer interface b by forwarding each call to the client object
 * for the api client. Message sends and Intent builders use b_2.a(apiClient) and return its value
 * directly. The room-config, listener and roomId calls fetch the client with b_2.a(apiClient,
 * false) and skip the call when it is null. Listeners are wrapped with apiClient.a before they are
 * passed on, and the private helper lets optional listeners stay null.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.b.nr;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.internal.c_2;
import com.google.android.gms.games.multiplayer.realtime.Room;

public final class k
    implements com.google.android.gms.games.multiplayer.realtime.b
{

    public k()
    {
    }

    /**
     * Lets optional listeners pass through as null instead of being wrapped; a non-null listener
     * is wrapped with apiClient.a.
     */
    private static <L> nr<L> a(com.google.android.gms.common.api.c apiClient, L listener)
    {
        if (listener == null)
        {
            return null;
        } else
        {
            return apiClient.a(listener);
        }
    }

    @Override
    public int a(com.google.android.gms.common.api.c apiClient, com.google.android.gms.games.multiplayer.realtime.b.a listener, byte[] messageData, String roomId, String recipientParticipantId)
    {
        // The send listener is optional here, since it goes through the null-tolerant helper.
        return b_2.a(apiClient).a(a(apiClient, listener), messageData, roomId, recipientParticipantId);
    }

    @Override
    public int a(com.google.android.gms.common.api.c apiClient, byte[] messageData, String roomId, String recipientParticipantId)
    {
        // The single recipient is wrapped in a one-element array to fit the client's array
        // overload.
        return b_2.a(apiClient).a(messageData, roomId, new String[] {
            recipientParticipantId
        });
    }

    @Override
    public Intent a(com.google.android.gms.common.api.c apiClient, int minPlayers, int maxPlayers)
    {
        // The third argument is always true from this entry point.
        return b_2.a(apiClient).a(minPlayers, maxPlayers, true);
    }

    @Override
    public Intent a(com.google.android.gms.common.api.c apiClient, Room room, int minParticipantsToStart)
    {
        return b_2.a(apiClient).a(room, minParticipantsToStart);
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, com.google.android.gms.games.multiplayer.realtime.d config)
    {
        c_2 client = b_2.a(apiClient, false);
        if (client != null)
        {
            // config.a() is wrapped directly, while config.c() and config.d() go through the
            // helper, so only those two are allowed to be null here.
            client.a(apiClient.a(config.a()), a(apiClient, config.c()), a(apiClient, config.d()), config);
        }
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, com.google.android.gms.games.multiplayer.realtime.h listener, String roomId)
    {
        c_2 client = b_2.a(apiClient, false);
        if (client != null)
        {
            client.a(apiClient.a(listener), roomId);
        }
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, String roomId)
    {
        c_2 client = b_2.a(apiClient, false);
        if (client != null)
        {
            // The second argument to the client is always 0 from here.
            client.a(roomId, 0);
        }
    }

    @Override
    public void b(com.google.android.gms.common.api.c apiClient, com.google.android.gms.games.multiplayer.realtime.d config)
    {
        c_2 client = b_2.a(apiClient, false);
        if (client != null)
        {
            // Same wiring as the other config method, but the call goes to client.b instead of
            // client.a.
            client.b(apiClient.a(config.a()), a(apiClient, config.c()), a(apiClient, config.d()), config);
        }
    }
}
