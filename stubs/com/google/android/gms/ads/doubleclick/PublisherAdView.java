/*
 * Stand-in for Google Play services Ads (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. A banner ad view that shows nothing; loadAd answers
 * the listener as StandInAdLoader describes.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout implements StandInAdLoader.Target {
    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mAdListener;
    private PublisherAdRequest mRequest;
    private boolean mLoaded;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return mAdSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return mAdListener;
    }

    public void loadAd(PublisherAdRequest request) {
        mRequest = request;
        StandInAdLoader.load(this);
    }

    public PublisherAdRequest getLastRequest() {
        return mRequest;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void onLoadResult(boolean loaded) {
        mLoaded = loaded;
    }
}
