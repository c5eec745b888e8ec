package com.melvoto.android.core.bll;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.DFPHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.DFPConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Bind DFP Ad on specific places in Application. A Single Instance which uses It's own DFP Add Configuration.
 *
 * @see {@link com.melvoto.android.core.config.DFPConfig} class, that represents Ad Configuration.
 */
public enum DfpManager implements DFPHelper{
    /**
     * Enum singleton. Every method that reads mConfig needs init() to have run first, or it fails
     * with a NullPointerException.
     */
    INSTANCE;

    private DFPConfig mConfig;

    /**
     * Initialize DFP instance from the local configuration.
     */
    @Override
    public void init() {
        if (mConfig == null) {
            // The raw JSON configuration is loaded only once; later calls keep the first result.
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                    R.raw.dfp_config, DFPConfig.class);
        }
    }

    /**
     * @return if DFP Configuration is JSON Driven or not.
     */
    @Override
    public boolean isConfigJsonDriven() {
        // Type 1 takes ids, sizes and fragment lists from the JSON configuration; any other type
        // reads them from app resources.
        return mConfig != null && mConfig.getType() == 1;
    }

    /**
     * Bind any DFP Ad.
     * @param adParentLayout View on where Add will be bind.
     * @param widthArray Ad Width Sizes
     * @param heightArray Ad Height Sizes
     * @param adUnitResId any Ad UnitID.
     * @param showBeforeLoad boolean to check showing DFP before loading it.
     */
    @Override
    public void bindDFPAd(final LinearLayout adParentLayout, int[] widthArray, int[] heightArray,
                          String adUnitResId, final boolean showBeforeLoad) {
        // Nothing is bound when DFP is off (init() not run), the parent is missing, the unit id is
        // null or empty, or the parent is INVISIBLE or GONE. In that case the parent's current
        // children stay.
        if (mConfig == null || adParentLayout == null || TextUtils.isEmpty(adUnitResId) ||
                adParentLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // The parent is cleared before the size checks, so missing or mismatched size arrays leave
        // it empty rather than showing an older ad.
        adParentLayout.removeAllViews();
        final PublisherAdView mAdView = new PublisherAdView(CoreApplication.theInstance());
        if (widthArray == null || heightArray == null) {
            return;
        }
        List<AdSize> sizeList = new ArrayList<>();
        // Widths and heights pair by index: widths {320, 300} with heights {50, 250} give 320x50
        // and 300x250. Empty or unequal-length arrays bind nothing.
        if (widthArray.length > 0 && heightArray.length > 0 && widthArray.length == heightArray.length) {
            for (int i = 0; i < widthArray.length; i++) {
                AdSize size = new AdSize(widthArray[i], heightArray[i]);
                sizeList.add(size);
            }
            mAdView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));
        } else {
            return;
        }
        mAdView.setAdUnitId(adUnitResId);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        // With showBeforeLoad the view is attached right away and fills once the request
        // completes.
        mAdView.loadAd(adRequest);

        if (showBeforeLoad) {
            adParentLayout.addView(mAdView);
        } else {
            // Otherwise the view is attached only when an ad arrives, so if loading fails the
            // parent stays empty.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // This clears anything added since the first clear. It also detaches this view
                    // if onAdLoaded fires again, since adding a view that already has a parent
                    // throws IllegalStateException.
                    adParentLayout.removeAllViews();
                    adParentLayout.addView(mAdView);
                }
            });
        }
    }

    /**
     * Launch Middle of App Interstitial DFP.
     * @param adId any Interstitial AdID.
     */
    @Override
    public void getInterstitialAd(String adId) {
        // A null or empty id loads nothing, nor does anything when DFP is off (init() not run).
        if (mConfig == null || TextUtils.isEmpty(adId)) {
            return;
        }
        final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(
                CoreApplication.theInstance());
        mPublisherInterstitialAd.setAdUnitId(adId);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd.loadAd(adRequest);
        // The interstitial is shown as soon as it loads. Close and load-failure callbacks do
        // nothing, so a failed request passes silently.
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mPublisherInterstitialAd != null) {
                    mPublisherInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    /**
     * Returns true whether or not an ad was bound. The feed ad is attached only after it loads.
     */
    @Override
    public boolean bindFeedDfpAd(LinearLayout parent) {
        String ad_unit_id = getAdUnitId(DFPPlace.Feed);
        //if widthArray or heightArray is null, not bind at all.
        int[] widthArray = getAdSupportedWidths(DFPPlace.Feed);
        int[] heightArray = getAdSupportedHeight(DFPPlace.Feed);
        bindDFPAd(parent, widthArray, heightArray, ad_unit_id, false);
        return true;
    }

    /**
     * DFP interstial Add
     */
    @Override
    public void bindMainInterstitialAd() {
        String interstitialAdId = getAdUnitId(DFPPlace.Interstitial);
        this.getInterstitialAd(interstitialAdId);
    }

    /**
     * Every activity shares the Main unit id and sizes.
     */
    @Override
    public void bindGenericActivityDFPAd(LinearLayout parent, boolean showBeforeLoad) {
            String ad_unit_id = getAdUnitId(DFPPlace.Main);
            //if widthArray or heightArray is null, not bind at all.
            int[] widthArray = getAdSupportedWidths(DFPPlace.Main);
            int[] heightArr = getAdSupportedHeight(DFPPlace.Main);
            //bind DFP ad.
            bindDFPAd(parent, widthArray, heightArr, ad_unit_id, showBeforeLoad);
    }
    @Override
    public void bindMainActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void  bindWebActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindListenActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindRewardActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindVenueActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }
    /**
     * Returns Ad Unit ID that should be displayed in the given place.
     * @param dfpPlace defines type of DFPPlace used to have own Ad ID or sizes.
     */
    private String getAdUnitId(DFPPlace dfpPlace) {
        // Stays null when the JSON configuration lacks an entry for the place, and for any place
        // without a case below. bindDFPAd and getInterstitialAd then do nothing.
        String adUnitId = null;
        switch (dfpPlace) {
            case Feed:
                if (isConfigJsonDriven()) {
                    if (mConfig.getAdUnitId() != null) {
                        adUnitId = mConfig.getAdUnitId().getFeed();
                    }

                } else {
                    adUnitId =CoreApplication.getInstance().getString(R.string.ad_unit_id_in_feed);
                }
                break;

            case Main:
                if (isConfigJsonDriven()) {
                    if (mConfig.getAdUnitId() != null) {
                        adUnitId = mConfig.getAdUnitId().getGeneric_activity();
                    }
                } else {
                    adUnitId = CoreApplication.getInstance().getString(R.string.ad_unit_id_generic_activity);
                }
                break;
            case Interstitial:
                if (isConfigJsonDriven()) {
                    if (mConfig.getAdUnitId() != null) {
                        adUnitId = mConfig.getAdUnitId().getInterstitial_ad();
                    }
                } else {
                    adUnitId = CoreApplication.getInstance().getString(R.string.ad_unit_id_interstitial_ad);
                }
                break;
        }
        return adUnitId;
    }

    /**
     * Returns Ad Width that should be displayed in the current Layout. This width size provides to determine,
     * what actual Layout should be displayed.
     * @param dfpPlace defines type of DFPPlace used to have width and height.
     */
    private int[] getAdSupportedWidths(DFPPlace dfpPlace) {
        // Interstitial has no sizes in either mode, so this returns null for it.
        int[] configDrivenWidthArr = null;
        if (isConfigJsonDriven()) {
            configDrivenWidthArr = getConfigDrivenWidthArr(dfpPlace);
        } else {
            switch (dfpPlace) {
                case Feed:
                    configDrivenWidthArr = CoreApplication.getInstance().getResources().
                            getIntArray(R.array.ad_sizes_feed_width);
                    break;
                case Main:
                    configDrivenWidthArr = CoreApplication.getInstance().getResources().
                            getIntArray(R.array.ad_sizes_main_width);
                    break;
            }
        }
        return configDrivenWidthArr;
    }

    /**
     * Returns Ad Height that should be displayed in current layout. The DFP Ad expects that height from us
     * to determine, what layout actually should be displayed.
     * @param dfpPlace defines type of DFPPlace used to have width and height.
     */
    private int[] getAdSupportedHeight(DFPPlace dfpPlace) {
        int[] configDrivenHeightArr = null;
        if (isConfigJsonDriven()) {
            configDrivenHeightArr = getConfigDrivenHeightArr(dfpPlace);
        } else {
            switch (dfpPlace) {
                case Feed:
                    configDrivenHeightArr = CoreApplication.getInstance().getResources().
                            getIntArray(R.array.ad_sizes_feed_height);
                    break;
                case Main:
                    configDrivenHeightArr = CoreApplication.getInstance().getResources().
                            getIntArray(R.array.ad_sizes_main_height);
                    break;
            }
        }
        return configDrivenHeightArr;
    }

    /**
     * @param dfpPlace place of the Ad.
     * @return Array of Ad Width Sizes that should display in the current layout.
     */
    private int[] getConfigDrivenWidthArr(DFPPlace dfpPlace) {
        // Null when the size section or the place entry is missing, which makes bindDFPAd skip
        // binding.
        int[] sizes = null;
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();
        if (adSizes != null) {
            switch (dfpPlace) {
                case Feed:
                    if (adSizes.getFeed() != null) {
                        sizes = adSizes.getFeed().width;
                    }
                    break;
                case Main:
                    if (adSizes.getMain() != null) {
                        sizes = adSizes.getMain().width;
                    }
                    break;
            }
        }
        return sizes;
    }

    /**
     * @return Returns Array of Ad Height Sizes that should display in current layout.
     * @param dfpPlace place of the Ad.
     */
    private int[] getConfigDrivenHeightArr(DFPPlace dfpPlace) {
        int[] sizes = null;
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();
        if (adSizes != null) {
            switch (dfpPlace) {
                case Feed:
                    if (adSizes.getFeed() != null) {
                        sizes = adSizes.getFeed().height;
                    }
                    break;
                case Main:
                    if (adSizes.getMain() != null) {
                        sizes = adSizes.getMain().height;
                    }
                    break;
            }
        }
        return sizes;
    }

    /**
     * Check, if a current Fragment should show DFP Ad or not. If the current fragment id exists in the
     * configured list of fragment ids, then it should display DFP ad, otherwise return false;
     *
     * @param fragmentId current displaying Fagment id
     * @return True, if current fragment should display DFP Ad, otherwise False.
     */
    @Override
    public boolean requireDfpInFragment( int fragmentId) {
        int[] dfpFragmentsIds;
    if (isConfigJsonDriven()) {
        dfpFragmentsIds = mConfig.getDfpAdFragments();
    } else {
        dfpFragmentsIds = CoreApplication.getInstance().getResources()
                .getIntArray(R.array.activity_dfp_ad_fragments);
    }
        // Linear match against the configured ids. An empty list means no fragment shows an ad.
        if (mConfig != null && dfpFragmentsIds != null && dfpFragmentsIds.length > 0) {
            for (int i = 0; i < dfpFragmentsIds.length; i++) {
                if (fragmentId == dfpFragmentsIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }
}
