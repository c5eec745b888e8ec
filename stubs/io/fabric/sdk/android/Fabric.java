/*
 * Stand-in for Fabric (service can't be reached here): keeps what the app hands it in memory so a run
 * or test can read it back. with() only keeps the kits it is given; nothing is started or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    public static final List<Kit> kits = Collections.synchronizedList(new ArrayList<Kit>());
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kitList) {
        kits.addAll(Arrays.asList(kitList));
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
