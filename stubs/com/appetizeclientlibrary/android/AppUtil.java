/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. Device helpers.
 */
package com.appetizeclientlibrary.android;

import android.content.Context;
import android.content.res.Configuration;

public final class AppUtil {
    private AppUtil() {
    }

    /** A small screen (the size class of the device configuration). */
    public static boolean isSmallDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
