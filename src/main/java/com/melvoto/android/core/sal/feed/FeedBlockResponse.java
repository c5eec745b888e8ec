package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * One page of a feed: the blocks and the total count on the server.
 */
public class FeedBlockResponse extends ServiceResponse {

    public int totalCount;
    private FeedBlockData[] data;

    public FeedBlockData[] getData() {
        return data;
    }
}
