/*
 * Stand-in for Google Play services' pending result (not the real library): holds a result of the
 * in-process play server and hands it to a callback on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Sets the callback that gets the result. */
    public void a(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
