package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * One page of a feed: the blocks and the total count on the server. A feed reads its page as a
 * subclass that names the block class (e.g. FeedBlockResponse&lt;Event&gt;), so Gson keeps the
 * blocks' own fields.
 */
public class FeedBlockResponse<T extends FeedBlockData> extends ServiceResponse {

    public int totalCount;
    private T[] data;

    public T[] getData() {
        return data;
    }
}
