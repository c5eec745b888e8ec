package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.symenix.android.base.sal.ImageInfo;

import java.util.Date;

/**
 * Feed block of a designer: three photo galleries and the time of the designer's show. Travels in
 * intents as a Parcelable (FeedBlockData parcels it as JSON with its class name).
 */
public class Designer extends FeedBlockData {

    private ImageInfo[] gallery1;
    private ImageInfo[] gallery2;
    private ImageInfo[] gallery3;
    private Date eventStartTime;
    private Date eventEndTime;

    public ImageInfo[] getGallery1() {
        return gallery1;
    }

    public ImageInfo[] getGallery2() {
        return gallery2;
    }

    public ImageInfo[] getGallery3() {
        return gallery3;
    }

    public void setEventStartTime(Date eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setEventEndTime(Date eventEndTime) {
        this.eventEndTime = eventEndTime;
    }
}
