/*
 * Stand-in for Pushwoosh's PushManager (service can't be reached here): keeps the tags and the
 * registration the app hands it in memory so a run or test can read them back; never sends.
 */
package com.pushwoosh;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PushManager {

    public interface GetTagsListener {
        void onTagsReceived(Map<String, Object> tags);

        void onError(Exception e);
    }

    private static PushManager sInstance;
    private static final Map<String, Object> sTags = new HashMap<String, Object>();
    private static int sSendCount;

    private boolean mRegistered;

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void registerForPushNotifications() {
        mRegistered = true;
    }

    public void unregisterForPushNotifications() {
        mRegistered = false;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** Keeps the tags (arrays as lists, as they come back from the service) and reports success. */
    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack) {
        Map<String, String> sent = new HashMap<String, String>();
        synchronized (sTags) {
            for (Map.Entry<String, Object> entry : tags.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Object[]) {
                    ArrayList<String> list = new ArrayList<String>();
                    for (Object elem : (Object[]) value) {
                        list.add(String.valueOf(elem));
                    }
                    value = list;
                }
                sTags.put(entry.getKey(), value);
                sent.put(entry.getKey(), String.valueOf(value));
            }
            sSendCount++;
        }
        if (callBack != null) {
            callBack.taskStarted();
            callBack.onSentTagsSuccess(sent);
        }
    }

    public static void getTagsAsync(Context context, GetTagsListener listener) {
        Map<String, Object> copy;
        synchronized (sTags) {
            copy = new HashMap<String, Object>(sTags);
        }
        listener.onTagsReceived(copy);
    }

    /** The tags last sent, for a run or test to read back. */
    public static Map<String, Object> getSentTags() {
        synchronized (sTags) {
            return new HashMap<String, Object>(sTags);
        }
    }

    public static int getSendCount() {
        synchronized (sTags) {
            return sSendCount;
        }
    }
}
