/*
 * Stand-in for Urban Airship's push.PushManager (service can't be reached here): keeps the
 * channel's tags and flags the app hands it, in the app's preferences (file "ua_channel") as the
 * SDK keeps them on the device, so a run or test can read them back; nothing is sent.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private static final String PREFS = "ua_channel";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_USER_NOTIFICATIONS = "user_notifications_enabled";
    private static final String KEY_TAGS = "tags";

    private final SharedPreferences mPrefs;
    private DefaultNotificationFactory mFactory;
    private final String mChannelId = "local-channel";

    public PushManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isPushEnabled() {
        return mPrefs.getBoolean(KEY_PUSH_ENABLED, false);
    }

    /** Nothing needs Play Services here, so push is always available. */
    public boolean isPushAvailable() {
        return true;
    }

    public void setPushEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_PUSH_ENABLED, enabled).commit();
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        mFactory = factory;
    }

    public DefaultNotificationFactory getNotificationFactory() {
        return mFactory;
    }

    /** A copy, as the SDK hands out. */
    public synchronized Set<String> getTags() {
        return new HashSet<String>(mPrefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public synchronized void setTags(Set<String> tags) {
        mPrefs.edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
    }

    public boolean getUserNotificationsEnabled() {
        return mPrefs.getBoolean(KEY_USER_NOTIFICATIONS, false);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_USER_NOTIFICATIONS, enabled).commit();
    }

    public String getChannelId() {
        return mChannelId;
    }
}
