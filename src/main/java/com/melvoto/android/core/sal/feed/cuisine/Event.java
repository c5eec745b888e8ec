package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.symenix.android.base.sal.MapPin;

import java.util.Date;

/**
 * An event with its detail: place, people (personalities, chefs) and map pins. Parcelable through
 * FeedBlockData; stored as json in dynamic_feed (group type Event).
 */
public class Event extends EventFeedBlock {

    private String location;
    private String personalities;
    private Chef[] chefs;
    private MapPin[] mapPins;

    public void setEventStartTime(Date date) {
        eventStarttime = date;
    }

    public void setEventEndTime(Date date) {
        eventEndtime = date;
    }

    public String getLocation() {
        return location;
    }

    public String getPersonalities() {
        return personalities;
    }

    public Chef[] getChefs() {
        return chefs;
    }

    public MapPin[] getMapPins() {
        return mapPins;
    }
}
