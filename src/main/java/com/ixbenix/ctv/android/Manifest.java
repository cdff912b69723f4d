/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.ixbenix.ctv.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixbenix.ctv.android.permission.C2D_MESSAGE";
    }
}
