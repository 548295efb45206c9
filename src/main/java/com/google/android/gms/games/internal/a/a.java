/*
 * Implements the achievement interface c. Each call is wrapped in an anonymous subclass of b_2.a
 * and handed to the api client, and that subclass's a(c_2) override forwards the caller's
 * arguments to the client object. The load call goes through apiClient.a and returns its typed
 * pending result. The two calls that take an achievement id go through apiClient.b and return
 * nothing. The nested b and a_2 supply the b(Status) override, which builds a result object
 * holding just that Status.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.b.ms;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.internal.c_2;

public final class a implements com.google.android.gms.games.achievement.c
{

    public a()
    {
    }

    /**
     * Base for the two achievement-id calls: it keeps the id, and a(Status) builds a result whose
     * b() returns the given status.
     */
    private static abstract class b extends b_2.a
    {

        private final String a;

        public com.google.android.gms.games.achievement.c.b a(Status status)
        {
            return new com.google.android.gms.games.achievement.c.b()
            {
                @Override
                public Status b()
                {
                    return status;
                }
            };
        }

        /**
         * Bridges the generic g return type to the typed builder above, so a status-only result
         * always comes out as a c.b.
         */
        @Override
        public com.google.android.gms.common.api.g b(Status status)
        {
            return a(status);
        }

        public b(String achievementId, com.google.android.gms.common.api.c apiClient)
        {
            super(apiClient);
            a = achievementId;
        }

    }


    /**
     * Base for the load call: the result it builds returns the given status from b(), does nothing
     * in a(), and c() returns an achievement buffer over DataHolder.b(14).
     */
    private static abstract class a_2 extends b_2.a
    {

        public com.google.android.gms.games.achievement.c.a a(Status status)
        {
            return new com.google.android.gms.games.achievement.c.a()
            {
                @Override
                public void a()
                {
                }

                @Override
                public Status b()
                {
                    return status;
                }

                @Override
                public com.google.android.gms.games.achievement.a c()
                {
                    return new com.google.android.gms.games.achievement.a(DataHolder.b(14));
                }
            };
        }

        @Override
        public com.google.android.gms.common.api.g b(Status status)
        {
            return a(status);
        }

        private a_2(com.google.android.gms.common.api.c apiClient)
        {
            super(apiClient);
        }

    }


    @Override
    public Intent a(com.google.android.gms.common.api.c apiClient)
    {
        return b_2.a(apiClient).j();
    }

    @Override
    public com.google.android.gms.common.api.d<com.google.android.gms.games.achievement.c.a> a(com.google.android.gms.common.api.c apiClient, boolean forceReload)
    {
        // Sent with apiClient.a, so the caller gets a pending result typed by a_2, and forceReload
        // is passed through unchanged to client.b.
        return apiClient.a(new a_2(apiClient) {

            @Override
            public void a(c_2 client)
            {
                client.b(this, forceReload);
            }
        });
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, String achievementId)
    {
        // Sent with apiClient.b and nothing is returned to the caller; the null first argument is
        // cast to ms.b so that the compiler picks the two-argument client.a overload with that
        // parameter type.
        apiClient.b(new a.b(achievementId, apiClient) {

            @Override
            public void a(c_2 client)
            {
                client.a((ms.b)null, achievementId);
            }
        });
    }

    @Override
    public void a(com.google.android.gms.common.api.c apiClient, String achievementId, int numSteps)
    {
        apiClient.b(new a.b(achievementId, apiClient) {

            @Override
            public void a(c_2 client)
            {
                // The extra int numSteps makes this client.a overload unambiguous, so the null
                // first argument needs no cast here.
                client.a(null, achievementId, numSteps);
            }
        });
    }
}
