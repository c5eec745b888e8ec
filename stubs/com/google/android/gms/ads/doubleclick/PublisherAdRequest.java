/*
 * Stand-in for Google Play services Ads (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. An ad request (nothing is sent anywhere).
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
