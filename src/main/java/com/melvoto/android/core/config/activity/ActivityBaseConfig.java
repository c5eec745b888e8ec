/*
 * Holds activity settings shared by subclasses: left navigation is off by default and the
 * navigate-up intent is null by default.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.BaseConfig;

public class ActivityBaseConfig extends BaseConfig {
    boolean leftNavigationEnabled = false;
    String navigateUpIntent = null;

    public boolean isLeftNavigationEnabled() {
        return leftNavigationEnabled;
    }

    public String getNavigateUpIntent() {
        return navigateUpIntent;
    }
}
