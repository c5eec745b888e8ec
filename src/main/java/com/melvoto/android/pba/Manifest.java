/*
 * Provides three custom permission names as string constants, nested under permission, so code can
 * refer to them without repeating the literal strings.
 */
package com.melvoto.android.pba;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvoto.android.pba.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.melvoto.android.pba.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.melvoto.android.pba.permission.UA_DATA";
    }
}
