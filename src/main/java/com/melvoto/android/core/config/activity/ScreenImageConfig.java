package com.melvoto.android.core.config.activity;

/**
 * Screen config with a remote background image or logo (and its version) and a background colour.
 * Shared by the startup and sign-in landing configs so ImageManager can store either image.
 */
public class ScreenImageConfig extends ActivityBaseConfig {
    String bgImageUrl;
    int bgImageVersion;
    String logoUrl;
    int logoVersion;
    String bgColor;

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public int getBgImageVersion() {
        return bgImageVersion;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getLogoVersion() {
        return logoVersion;
    }

    public String getBgColor() {
        return bgColor;
    }
}
