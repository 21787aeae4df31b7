/*
 * Declares this package's C2D_MESSAGE permission name as a string constant.
 */
package com.telsatra;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telsatra.permission.C2D_MESSAGE";
    }
}
