package com.melvoto.android.core.config.activity;

/**
 * Startup (splash) screen config: raw activity_startup_config, or the remote
 * startup_activity_config.json for the images.
 */
public class StartupActivityConfig extends ScreenImageConfig {
    boolean categoriesSportConfig;

    public boolean isCategoriesSportConfig() {
        return categoriesSportConfig;
    }
}
