/*
 * Holds the history permission name as a constant in a nested permission class.
 */
package com.sonyericsson.trackid3.client;

public final class Manifest {

    public static final class permission {

        public static final String HISTORY = "com.sonyericsson.permission.trackid3.HISTORY";
    }
}
