package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * A list (or a feed page) of events and the total count on the server.
 */
public class EventFeedBlockResponse extends ServiceResponse {

    public int totalCount;
    private EventFeedBlock[] data;

    public EventFeedBlock[] getData() {
        return data;
    }
}
