package com.melvoto.android.core.config.activity;

/**
 * The sign-in landing screen's background image, logo and colour (R.raw.activity_main_config,
 * remote sign_landing_activity_config.json); everything comes from ScreenImageConfig.
 */
public class SignInLandingActivityConfig extends ScreenImageConfig {

    public SignInLandingActivityConfig() {
        super();
    }
}
