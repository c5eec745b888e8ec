package com.melvoto.android.core.sal.feed;

/**
 * One map pin: its place (latitude / longitude as text) and its page (detailsURL).
 */
public class MapFeedBlock extends FeedBlockData {

    private String lat;
    private String longitude;

    public String getLat() {
        return lat;
    }

    public String getLongitude() {
        return longitude;
    }
}
