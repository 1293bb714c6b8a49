package com.elvanix.rkgroup;

/**
 * Holds the package-scoped permission name used for cloud-to-device messaging.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.elvanix.rkgroup.permission.C2D_MESSAGE";
    }
}
