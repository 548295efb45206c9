/*
 * Declares a data item type a with two String accessors, f() and g(). It extends common.data.c,
 * parameterised with itself. The nested interfaces declare no members, and each extends the raw
 * common.data.c.
 */
package com.google.android.gms.plus.a.a;

public interface a
    extends com.google.android.gms.common.data.c<a>
{

    public abstract String f();

    public abstract String g();

    static interface c extends com.google.android.gms.common.data.c
    {
    }

    static interface a_2 extends com.google.android.gms.common.data.c
    {
    }

    static interface d extends com.google.android.gms.common.data.c
    {
    }

    static interface b extends com.google.android.gms.common.data.c
    {

        static interface b_2 extends com.google.android.gms.common.data.c
        {
        }


        static interface a_2 extends com.google.android.gms.common.data.c
        {
        }

    }


    static interface e extends com.google.android.gms.common.data.c
    {
    }


    static interface f extends com.google.android.gms.common.data.c
    {
    }


    static interface g extends com.google.android.gms.common.data.c
    {
    }

}
