package com.melvoto.android.core.sal.feed;

import java.util.Date;

/**
 * One event of the event schedule as the event service sends it.
 */
public class EventFeedBlock extends FeedBlockDataEx {

    protected Date eventStarttime;
    protected Date eventEndtime;
    protected String category;
    protected String address;

    public Date getEventStarttime() {
        return eventStarttime;
    }

    public Date getEventEndtime() {
        return eventEndtime;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }
}
