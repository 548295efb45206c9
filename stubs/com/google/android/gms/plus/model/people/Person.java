/*
 * Stand-in for a Google+ person (not the real library): a local player of the play server.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    private final String id;
    private final String displayName;

    public Person(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /** The display name. */
    public String f() {
        return displayName;
    }

    /** The id. */
    public String g() {
        return id;
    }
}
