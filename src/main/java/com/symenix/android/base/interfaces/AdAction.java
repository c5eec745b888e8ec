package com.symenix.android.base.interfaces;

/**
 * What a user did with an ad; toString() is the action name sent in ad reports.
 */
public enum AdAction {
    Click,
    View,
    Close
}
