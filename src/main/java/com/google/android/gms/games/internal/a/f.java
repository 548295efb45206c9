/*
 * Implements the leaderboard interface c.m. The score load is wrapped in a subclass of f.b and
 * sent with apiClient.a. The score submit is wrapped in a subclass of f.c and sent with
 * apiClient.b. In both cases the pending result goes back to the caller, and the subclass's a(c_2)
 * forwards the arguments to the client object. The nested b, c and a each override b(Status) to
 * build a result that carries only the given status.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.internal.c_2;

public final class f
    implements com.google.android.gms.games.c.m
{

    public f()
    {
    }

    @Override
    public Intent a(com.google.android.gms.common.api.c apiClient)
    {
        return b_2.a(apiClient).d();
    }

    /**
     * leaderboardId, timeSpan and collection reach client.a unchanged, and null fills the client's
     * second parameter.
     */
    @Override
    public com.google.android.gms.common.api.d<com.google.android.gms.games.c.m.b> a(com.google.android.gms.common.api.c apiClient, String leaderboardId, int timeSpan, int collection)
    {
        return apiClient.a(new f.b(apiClient) {

            @Override
            protected void a(c_2 client)
            {
                client.a(this, null, leaderboardId, timeSpan, collection);
            }
        });
    }

    @Override
    public com.google.android.gms.common.api.d<com.google.android.gms.games.c.m.c> a(com.google.android.gms.common.api.c apiClient, String leaderboardId, long score)
    {
        // Convenience overload: it submits with a null scoreTag, so it behaves like the
        // four-argument form below.
        return a(apiClient, leaderboardId, score, null);
    }

    /**
     * Unlike the load above, this uses apiClient.b, yet it still returns the pending result typed
     * by f.c.
     */
    public com.google.android.gms.common.api.d<com.google.android.gms.games.c.m.c> a(com.google.android.gms.common.api.c apiClient, String leaderboardId, long score, String scoreTag)
    {
        return apiClient.b(new f.c(apiClient) {

            @Override
            protected void a(c_2 client)
            {
                client.a(this, leaderboardId, score, scoreTag);
            }
        });
    }

    /**
     * Base for submit requests: its status-only result returns the status from b() and does
     * nothing in a().
     */
    protected static abstract class c extends b_2.a
    {

        protected c(com.google.android.gms.common.api.c apiClient)
        {
            super(apiClient);
        }

        public com.google.android.gms.games.c.m.c a(Status status)
        {
            return new com.google.android.gms.games.c.m.c()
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
            };
        }

        @Override
        public com.google.android.gms.common.api.g b(Status status)
        {
            return a(status);
        }
    }


    /**
     * Base for score loads: the status-only result returns null from c(), so any caller reading
     * data off such a result must check for null.
     */
    private static abstract class b extends b_2.a
    {

        private b(com.google.android.gms.common.api.c apiClient)
        {
            super(apiClient);
        }

        public com.google.android.gms.games.c.m.b a(Status status)
        {
            return new com.google.android.gms.games.c.m.b()
            {
                @Override
                public Status b()
                {
                    return status;
                }

                @Override
                public com.google.android.gms.games.c.e c()
                {
                    return null;
                }
            };
        }

        @Override
        public com.google.android.gms.common.api.g b(Status status)
        {
            return a(status);
        }
    }


    /**
     * Unlike b and c, this base passes null to the b_2.a constructor, so instances are built
     * without an api client.
     */
    static abstract class a extends b_2.a
    {

        public com.google.android.gms.games.c.m.a a(Status status)
        {
            return new com.google.android.gms.games.c.m.a()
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
            };
        }

        @Override
        public com.google.android.gms.common.api.g b(Status status)
        {
            return a(status);
        }

        protected a()
        {
            super(null);
        }
    }

}
