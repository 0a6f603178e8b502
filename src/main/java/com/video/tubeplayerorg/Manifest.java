/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.video.tubeplayerorg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.video.tubeplayerorg.permission.C2D_MESSAGE";
    }
}
