/*
 * Stand-in for the Segment (legacy com.segment.android) client (service can't be reached here): keeps
 * what the app hands it in memory so a run or test can read it back. Sends nothing: tracked events,
 * identities and activity starts/stops are kept in the static lists below.
 */
package com.segment.android;

import android.app.Activity;
import android.content.Context;

import com.segment.android.models.Options;
import com.segment.android.models.Props;
import com.segment.android.models.Traits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Analytics {

    /** One tracked event. */
    public static final class TrackedEvent {
        public final String event;
        public final Props properties;
        public final Options options;

        TrackedEvent(String event, Props properties, Options options) {
            this.event = event;
            this.properties = properties;
            this.options = options;
        }
    }

    private static String sWriteKey;
    private static Config sOptions = new Config();
    private static String sUserId;
    private static Traits sTraits;
    public static final List<TrackedEvent> tracked = Collections.synchronizedList(new ArrayList<TrackedEvent>());
    public static final List<String> activityEvents = Collections.synchronizedList(new ArrayList<String>());

    private Analytics() {
    }

    public static void onCreate(Context context, String writeKey, Config options) {
        sWriteKey = writeKey;
        sOptions = options;
    }

    public static String getWriteKey() {
        return sWriteKey;
    }

    public static Config getOptions() {
        return sOptions;
    }

    public static void identify(String userId, Traits traits) {
        sUserId = userId;
        sTraits = traits;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static Traits getTraits() {
        return sTraits;
    }

    public static void track(String event, Props properties, Options options) {
        tracked.add(new TrackedEvent(event, properties, options));
    }

    public static void activityStart(Activity activity) {
        activityEvents.add("start:" + activity.getClass().getSimpleName());
    }

    public static void activityStop(Activity activity) {
        activityEvents.add("stop:" + activity.getClass().getSimpleName());
    }
}
