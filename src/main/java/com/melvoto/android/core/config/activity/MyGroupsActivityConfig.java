package com.melvoto.android.core.config.activity;

/**
 * Config of MyGroupsActivity (raw activity_my_groups_config); everything comes from the base.
 */
public class MyGroupsActivityConfig extends ActivityBaseConfig {

    public MyGroupsActivityConfig() {
        super();
    }
}
