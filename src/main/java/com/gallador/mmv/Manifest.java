/*
 * Holds the package's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.gallador.mmv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallador.mmv.permission.C2D_MESSAGE";
    }
}
