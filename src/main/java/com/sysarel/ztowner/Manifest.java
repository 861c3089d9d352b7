/*
 * Exposes the app's custom permission name as a compile-time constant.
 */
package com.sysarel.ztowner;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.sysarel.ztowner.permission.JPUSH_MESSAGE";
    }
}
