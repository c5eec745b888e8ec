package com.symenix.android.base.interfaces;

/**
 * Where an ad shows on a screen; toString() is the position name sent in ad reports.
 */
public enum AdPosition {
    Top,
    Bottom,
    InFeed
}
