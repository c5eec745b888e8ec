/*
 * Stand-in for the Lemon (ZDA zone detection) SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. Nothing is detected or sent: initialize only
 * keeps the credentials and the listener; zones reach the listener only when a test calls
 * zoneEntered / zoneExited (while initialized).
 */
package com.lemon.zda;

import android.content.Context;

public final class ZDAManager {
    private static ZDAManager sInstance;
    private String mApiKey;
    private String mPassword;
    private boolean mDeveloperMode;
    private ZoneListener mListener;
    private boolean mInitialized;

    private ZDAManager() {
    }

    public static synchronized ZDAManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZDAManager();
        }
        return sInstance;
    }

    public synchronized void initialize(String apiKey, String password, boolean developerMode, ZoneListener listener) {
        mApiKey = apiKey;
        mPassword = password;
        mDeveloperMode = developerMode;
        mListener = listener;
        mInitialized = true;
    }

    public synchronized void unInitialize() {
        mListener = null;
        mInitialized = false;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized String getApiKey() {
        return mApiKey;
    }

    public synchronized String getPassword() {
        return mPassword;
    }

    public synchronized boolean isDeveloperMode() {
        return mDeveloperMode;
    }

    /** Test entry: the device entered the zone. */
    public void zoneEntered(long zoneId) {
        ZoneListener listener = listener();
        if (listener != null) {
            listener.onZoneEnter(zoneId);
        }
    }

    /** Test entry: the device left the zone. */
    public void zoneExited(long zoneId) {
        ZoneListener listener = listener();
        if (listener != null) {
            listener.onZoneExit(zoneId);
        }
    }

    private synchronized ZoneListener listener() {
        return mInitialized ? mListener : null;
    }
}
