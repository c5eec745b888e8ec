/*
 * Keeps one-time flags as bits of a single integer saved in the "Settings" preferences, cached in
 * memory after the first read.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.db.PreferencesManager;

/**
 * RunOnce enum handles the case for onetime with in the system.
 */
public enum RunOnce {

    /**
     * Each constant owns one distinct bit (1, 2, 4, 8), so flags combine without overlap.
     */
    NotificationsPrompt(1<<0),
    GeoLocationsPrompt(1<<1),
    MyShowLoginPrompt(1<<2),

    InterStitialAdShown(1<<3);

    private static final String mPrefFile = "Settings";
    private static final String PREF_KEY_RUN_ONCE = "run_once";
    /**
     * -1 marks the cache as not yet loaded.
     */
    private static int mValue = -1;

    private final int id;

    private RunOnce(int id) {
        this.id = id;
    }

    /**
     * Example: a stored value of 5 has bits 1 and 4 set, so NotificationsPrompt and
     * MyShowLoginPrompt report true.
     */
    public boolean hasRun() {
        return (getId() & getValue()) == getId();
    }

    public void setHasRun() {
        saveValue(getId() | getValue());
    }


    public void resetHasRun() {
        // Clears only this bit: 7 with GeoLocationsPrompt reset becomes 5.
        saveValue((~ getId()) & getValue());
    }

    private int getId() {
        return id;
    }

    private static synchronized int getValue() {

        if (mValue == -1) {
            mValue = PreferencesManager.Instance.retrieveValue(Integer.class,
                    mPrefFile,
                    PREF_KEY_RUN_ONCE,
                    0);
        }

        return mValue == -1 ? 0 : mValue;
    }

    private static synchronized void saveValue(int value) {
        mValue = value;
        PreferencesManager.Instance.storeKeyValue(Integer.class,
                mPrefFile,
                PREF_KEY_RUN_ONCE,
                mValue);
    }

}
