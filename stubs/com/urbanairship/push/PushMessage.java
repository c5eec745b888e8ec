/*
 * Stand-in for Urban Airship's push.PushMessage (service can't be reached here): an incoming
 * message's extras, kept in memory.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    private final Bundle mExtras;

    public PushMessage(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getPushBundle() {
        return mExtras;
    }
}
