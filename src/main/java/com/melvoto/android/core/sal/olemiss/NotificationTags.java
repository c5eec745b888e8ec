package com.melvoto.android.core.sal.olemiss;

/**
 * A push notification tag of a sport. Its JSON is read back as
 * com.symenix.android.base.interfaces.NotificationTags, so the field names are the same.
 */
public class NotificationTags {

    private String tagName;
    private String tagCode;
    private Boolean tagDefaultEnabled;
}
