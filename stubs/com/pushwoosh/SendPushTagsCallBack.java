/*
 * Stand-in for Pushwoosh's SendPushTagsCallBack (service can't be reached here): the callback
 * the PushManager stand-in reports a tag send to.
 */
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {
    void taskStarted();

    void onSentTagsSuccess(Map<String, String> tagsSent);

    void onSentTagsError(Exception e);
}
