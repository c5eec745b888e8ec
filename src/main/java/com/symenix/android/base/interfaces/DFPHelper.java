package com.symenix.android.base.interfaces;

import android.widget.LinearLayout;

/**
 * A interface that defines the available method calls into
 * setup of DoubleClick For Publishers banner ads.
 *
 */
public interface DFPHelper {

    /**
     * Returns boolean indicating whether this class handles DFP Ad requests
     * in fragments.
     *
     */
    boolean isConfigJsonDriven();

    /**
     * Returns boolean indicating whether this class wants a banner ad inserted
     * into the fragment at the index provided (index is 0-based).
     *
     */
    boolean requireDfpInFragment(int fragmentType);

    /**
     * A method used to perform (and possibly handle) any Initialize Library
     * calls that may need to be established prior to use.
     *
     */
    void init();

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the application launchActivity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     */
    void bindMainActivityDFPAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the GenericActivity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     * @param isSlider          Flag that indicates whether this op is part of initialization or
     *                          a window/menu slide.
     */
    void bindGenericActivityDFPAd(LinearLayout adBannerLayout, boolean isSlider);

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the WebActivity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     */
    void bindWebActivityDFPAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the RewardActivity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     */
    void bindRewardActivityDFPAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the listen activity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     */
    void bindListenActivityDFPAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to establish a DoubleClick For Publishers banner
     * ad in the venue activity.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     */
    void bindVenueActivityDFPAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to establish an Interstitial ad that can be made to
     * perform after a previous call was performed to getInterstitialAd.
     */
    void bindMainInterstitialAd();

    /**
     * Indicates whether the request for a FEED router ad is actually meaningful.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     * @return bool to indicate the ad method was called (can then be ignored by caller).
     */
    boolean bindFeedDfpAd(LinearLayout adBannerLayout);

    /**
     * Helper method used to 'prefetch' an Interstitial ad which can then be
     * accessed via a subsequent call to bindMainInterstitialAd().
     *
     * @param deviceKey    String that is unique to this user's device.
     */
    void getInterstitialAd(String deviceKey);

    /**
     * Helper method used to create/configure and request a banner
     * ad object.
     *
     * @param adBannerLayout    LinearLayout container for the banner ad.
     * @param requestedSizes    A primary array of seats that are tweaked to given platform/OS.
     * @param fallbackSizes     A seconday array of seats to handle failover from first call.
     * @param adPlacementRef    String ref to identify this seat on the backend for stats.
     * @param cacheAllowed      Boolean flag to indicate we can reuse a cached version to speed up fluidity.
     */
    void bindDFPAd(LinearLayout adBannerLayout, int[] requestedSizes, int[] fallbackSizes, String adPlacementRef, boolean cacheAllowed);

    /**
     * Enum defining the sections where dfp ads can be placed.
     *
     */
    enum DFPPlace {
        /**
         * getValue returns these ids and fromInt reads them. Change the ids and the switch
         * together.
         */
        Feed(1),
        Main(2),
        Interstitial(3);

        /**
         * Each constant has exactly one id, and it never changes.
         */
        private final int id;
        DFPPlace(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Never returns null. Any value outside 2 and 3, including 0 and negative numbers, comes
         * back as Feed, so a bad stored int quietly becomes Feed.
         */
        public static DFPPlace fromInt(int val){
            DFPPlace place;

            switch (val) {
                case 2:
                    place = DFPPlace.Main;
                    break;
                case 3:
                    place = DFPPlace.Interstitial;
                    break;
                // Case 1 shares the default branch, so 1 and every unlisted value reach the same
                // result.
                case 1:
                default:
                    place = DFPPlace.Feed;
                    break;
            }

            return place;
        }
    }

}
