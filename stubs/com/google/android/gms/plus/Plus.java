/*
 * Stand-in for Google+ (not the real library): the profile of the signed-in local player of the
 * in-process play server (PlayServer).
 */
package com.google.android.gms.plus;

public final class Plus {

    public static final People f = new People();
}
