package com.lannelix.mpm;

/**
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
public final class Manifest {
    public static final class permission {
        public static final String ClientAccess = "com.ralvetor.mobile_performance.ClientAccess";
        public static final String IPC = "com.ralvetor.mobile_performance.permission.IPC";
    }
}
