/*
 * Stand-in for the Gimbal beacon / geofence SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. No beacons or locations are read: monitoring
 * is only a flag, and visits reach the listeners only when a test calls visitStarted / visitEnded
 * (while monitoring).
 */
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class PlaceManager {
    private static PlaceManager sInstance;
    private final List<PlaceEventListener> mListeners = new ArrayList<>();
    private boolean mMonitoring;

    private PlaceManager() {
    }

    public static synchronized PlaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlaceManager();
        }
        return sInstance;
    }

    public synchronized void addListener(PlaceEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    public synchronized void stopMonitoring() {
        mMonitoring = false;
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    /** Test entry: the device arrived at the place. */
    public void visitStarted(Place place) {
        for (PlaceEventListener listener : listeners()) {
            listener.onVisitStart(new Visit(place));
        }
    }

    /** Test entry: the device left the place. */
    public void visitEnded(Place place) {
        for (PlaceEventListener listener : listeners()) {
            listener.onVisitEnd(new Visit(place));
        }
    }

    private synchronized List<PlaceEventListener> listeners() {
        return mMonitoring ? new ArrayList<>(mListeners) : new ArrayList<PlaceEventListener>();
    }
}
