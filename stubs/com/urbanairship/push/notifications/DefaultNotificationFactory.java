/*
 * Stand-in for Urban Airship's push.notifications.DefaultNotificationFactory (service can't be
 * reached here): keeps the icon and colour the app hands it so a run or test can read them back.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {

    private final Context mContext;
    private int mSmallIconId;
    private int mColor;

    public DefaultNotificationFactory(Context context) {
        mContext = context;
    }

    public void setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
    }

    public int getSmallIconId() {
        return mSmallIconId;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
