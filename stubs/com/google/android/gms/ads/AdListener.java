/*
 * Stand-in for Google Play services Ads (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. Listener of a PublisherAdView / PublisherInterstitialAd.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
