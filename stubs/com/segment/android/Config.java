/*
 * Stand-in for the Segment (legacy com.segment.android) client (service can't be reached here): keeps
 * what the app hands it in memory so a run or test can read it back. Client options.
 */
package com.segment.android;

public class Config {
    private boolean mDebug;
    private int mFlushAt = 20;
    private int mFlushAfter = 10000;
    private int mMaxQueueSize = 10000;
    private int mSettingsCacheExpiry = 3600000;

    public boolean isDebug() {
        return mDebug;
    }

    public Config setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public int getFlushAt() {
        return mFlushAt;
    }

    public Config setFlushAt(int flushAt) {
        mFlushAt = flushAt;
        return this;
    }

    public int getFlushAfter() {
        return mFlushAfter;
    }

    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }

    public int getSettingsCacheExpiry() {
        return mSettingsCacheExpiry;
    }
}
