package com.melvoto.android.core.config.activity;

/**
 * Config of GenericListActivity (raw activity_generic_list). Its type picks the kind of list:
 * 4 is the push notification switch list.
 */
public class GenericListActivityConfig extends ActivityBaseConfig {

    public GenericListActivityConfig() {
        super();
    }
}
