package com.melvoto.android.core.config;

import android.content.Context;

import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.NavMenuConfig;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.db.PreferencesManager;

public class NavMenuConfigLoader {
    /**
     * Reads the menu config from preferences, falling back to the bundled raw config
     * when the stored one is missing or has no menu items.
     */
    public static NavMenuConfig loadNavMenuConfig(Context ctx) {
        // Stays null if reading preferences throws, so the bundled fallback below still runs.
        NavMenuConfig menu = null;

        try {
            menu = readFromPref();
        } catch (Exception ex) { }

        // A stored menu with a null or empty item list counts as missing and is replaced.
        if( null == menu || null == menu.getMenuItems() || menu.getMenuItems().length == 0) {
            menu = ConfigLoader.getConfigObject(ctx, R.raw.left_nav_config, NavMenuConfig.class);
        }

        return menu;
    }

    private static NavMenuConfig readFromPref() {
        final String prefFile = "NavMenuConfig";

        // The preference file and the key are both "NavMenuConfig". A missing value gives null,
        // and Gson turns null into a null result.
        String json = PreferencesManager.Instance.retrieveValue(String.class, prefFile, prefFile, null);

        return new Gson().fromJson(json, NavMenuConfig.class);
    }
}
