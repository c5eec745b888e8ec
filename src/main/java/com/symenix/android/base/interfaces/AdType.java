package com.symenix.android.base.interfaces;

/**
 * The kinds of ads the ad service delivers; an ad lists the kinds it can be shown as by these names.
 */
public enum AdType {
    Banner,
    FullScreen,
    InFeed
}
