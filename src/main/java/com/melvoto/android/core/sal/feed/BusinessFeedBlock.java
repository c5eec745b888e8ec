package com.melvoto.android.core.sal.feed;

import com.symenix.android.base.sal.MapPin;

/**
 * An attraction or restaurant: its place (latitude / longitude as text) and its map pins.
 * Parcelable through FeedBlockData.
 */
public class BusinessFeedBlock extends FeedBlockDataEx {

    private String lat;
    private String longitude;
    private MapPin[] mapPins;

    public String getLat() {
        return lat;
    }

    public String getLongitude() {
        return longitude;
    }

    public MapPin[] getMapPins() {
        return mapPins;
    }
}
