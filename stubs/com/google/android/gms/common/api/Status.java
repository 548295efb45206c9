/*
 * Stand-in for Google Play services' Status (not the real library).
 */
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The status code, 0 when the call succeeded. */
    public int f() {
        return statusCode;
    }
}
