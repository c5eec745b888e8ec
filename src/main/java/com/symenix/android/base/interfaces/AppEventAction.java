package com.symenix.android.base.interfaces;

/**
 * What the app does after processing an app event.
 */
public enum AppEventAction
{
    None
}
