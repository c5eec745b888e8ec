/*
 * Stand-in for the Gimbal beacon / geofence SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. Only keeps the API key.
 */
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {
    private static String sApiKey;

    private Gimbal() {
    }

    public static synchronized void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    public static synchronized String getApiKey() {
        return sApiKey;
    }
}
