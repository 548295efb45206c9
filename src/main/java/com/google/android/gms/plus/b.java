package com.google.android.gms.plus;

import com.google.android.gms.plus.a.a.a;

/**
 * Declares one deprecated method that returns the a data item for an api client.
 */
public interface b
{

    @Deprecated
    public abstract a a(com.google.android.gms.common.api.c apiClient);
}
