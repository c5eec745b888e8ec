package com.symenix.android.base.analytics;

/**
 * Keys of the property maps sent with an {@link AnalyticsEvent}; toString() (the constant name) is the key
 * every analytics service receives.
 */
public enum AnalyticsEventProperty {
    action,
    adid,
    app,
    feedid,
    itemName,
    msg,
    result,
    source,
    type,
    value
}
