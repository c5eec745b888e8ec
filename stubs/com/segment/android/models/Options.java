/*
 * Stand-in for the Segment (legacy com.segment.android) client (service can't be reached here): keeps
 * what the app hands it in memory so a run or test can read it back. Options of one call.
 */
package com.segment.android.models;

import java.util.Calendar;

public class Options {
    private Calendar mTimestamp;

    public Options setTimestamp(Calendar timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public Calendar getTimestamp() {
        return mTimestamp;
    }
}
