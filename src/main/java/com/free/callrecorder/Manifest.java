/*
 * Holds the app's custom permission name string for use in code.
 */
package com.free.callrecorder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.free.callrecorder.permission.C2D_MESSAGE";
    }
}
