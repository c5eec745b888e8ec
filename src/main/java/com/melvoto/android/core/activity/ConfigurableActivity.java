package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;

/**
 * A screen whose layout frame comes from its config: up navigation when an up intent is set, the
 * navigation drawer when the left navigation is enabled, otherwise the plain layout.
 */
public abstract class ConfigurableActivity extends BaseActivity {

    protected abstract int getActivityLayoutID();

    protected abstract void initConfig();

    protected abstract ActivityBaseConfig getConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfig();

        // A navigate-up intent takes priority over the left navigation menu (as in GenericListActivity).
        ActivityBaseConfig config = getConfig();
        if (config != null && !TextUtils.isEmpty(config.getNavigateUpIntent())) {
            setContentViewWithUp(getActivityLayoutID());
        } else if (config != null && config.isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(getActivityLayoutID());
        } else {
            setContentView(getActivityLayoutID());
        }
    }
}
