/*
 * Stand-in for Urban Airship's UAirship (service can't be reached here): take-off keeps the
 * options in memory and reports ready at once; nothing is registered or sent. The channel (tags
 * and flags) is kept in the app's preferences, as the SDK keeps it on the device.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sShared;

    private final AirshipConfigOptions mOptions;
    private final PushManager mPushManager;

    private UAirship(AirshipConfigOptions options, PushManager pushManager) {
        mOptions = options;
        mPushManager = pushManager;
    }

    public static synchronized void takeOff(Application app, AirshipConfigOptions options, OnReadyCallback callback) {
        sShared = new UAirship(options, new PushManager(app));
        if (callback != null) {
            callback.onAirshipReady(sShared);
        }
    }

    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return sShared;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return mOptions;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
