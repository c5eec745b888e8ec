/*
 * Stand-in for Google Analytics (play-services-analytics; service can't be reached here): keeps what
 * the app hands it in memory so a run or test can read it back. Every hit sent is kept in getHits().
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;
    private boolean mExceptionReporting;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        mAutoActivityTracking = enable;
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** The hit is kept with the screen name set at the time, under "screenName". */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        mHits.add(hit);
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized String getScreenName() {
        return mScreenName;
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }

    public boolean isExceptionReportingEnabled() {
        return mExceptionReporting;
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return mAdvertisingIdCollection;
    }

    public boolean isAutoActivityTrackingEnabled() {
        return mAutoActivityTracking;
    }
}
