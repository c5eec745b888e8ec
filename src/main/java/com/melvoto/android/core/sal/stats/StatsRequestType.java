package com.melvoto.android.core.sal.stats;

/**
 * Kinds of stats requests; toString() gives the server's req value.
 */
public enum StatsRequestType {
    ScheduleOlemiss("schedule");

    private final String mValue;

    StatsRequestType(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
