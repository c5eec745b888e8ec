package com.symenix.android.base.interfaces;

/**
 * Per-activity ads: banners for a destination and position, and full-screen ads shown for named events.
 */
public interface NativeAdHelper {
    public void onAdBannerClick();
    public void registerForAds(AdDestination destination, AdPosition adPosition);
    public void registerForAds(AdType[] adTypes);
    public void unregisterFromAds();
    public void scheduleFullScreenAd(String eventName, String eventID);
}
