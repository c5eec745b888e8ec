package com.melvoto.android.core.config.activity;

/**
 * Has no fields of its own, so it carries only the base defaults.
 */
public class MyProfileActivityConfig extends ActivityBaseConfig {

    //Note: everything is inherited from the base right now
    public MyProfileActivityConfig() {
        super();
    }
}
