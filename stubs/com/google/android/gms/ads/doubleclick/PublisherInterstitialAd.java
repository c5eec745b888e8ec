/*
 * Stand-in for Google Play services Ads (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. An interstitial that shows nothing; show() is only
 * counted. The last one created is kept in `last`.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd implements StandInAdLoader.Target {
    public static volatile PublisherInterstitialAd last;

    private String mAdUnitId;
    private AdListener mAdListener;
    private PublisherAdRequest mRequest;
    private boolean mLoaded;
    private int mShowCount;

    public PublisherInterstitialAd(Context context) {
        last = this;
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

    public void show() {
        if (mLoaded) {
            mShowCount++;
        }
    }

    public int getShowCount() {
        return mShowCount;
    }

    @Override
    public void onLoadResult(boolean loaded) {
        mLoaded = loaded;
    }
}
