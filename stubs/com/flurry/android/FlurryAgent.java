/*
 * Stand-in for Flurry Analytics (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. Sends nothing: logged events are kept in `events`
 * (name plus parameters); logEvent fails (kFlurryEventFailed) before init.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, String> parameters;

        LoggedEvent(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    private static String sApiKey;
    private static boolean sLogEnabled;
    private static String sVersionName;
    private static String sUserId;
    private static int sAge;
    private static int sSessions;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void setAge(int age) {
        sAge = age;
    }

    public static int getAge() {
        return sAge;
    }

    public static void onStartSession(Context context) {
        sSessions++;
    }

    public static void onEndSession(Context context) {
        sSessions--;
    }

    public static FlurryEventRecordStatus logEvent(String eventName) {
        return logEvent(eventName, null);
    }

    /**
     * Unlike the real agent, nothing is sent: the event is only appended to events. Its parameters
     * are copied, so later changes to the caller's map don't show in the kept event.
     */
    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        if (sApiKey == null) {
            return FlurryEventRecordStatus.kFlurryEventFailed;
        }
        events.add(new LoggedEvent(eventName, parameters == null ? null : new HashMap<>(parameters)));
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
