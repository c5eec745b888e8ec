package com.melvoto.android.core.sal.listenLive;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A game's listen-live stream as the listen-live feed sends it: title, logo, UTC start and end
 * times and the stream URL.
 */
public class ListenLiveData extends FeedBlockData {

    private String displayImageFile;
    private String eventStartTime;
    private String eventEndTime;
    private String streamUrl;

    public String getDisplayImageFile() {
        return displayImageFile;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
