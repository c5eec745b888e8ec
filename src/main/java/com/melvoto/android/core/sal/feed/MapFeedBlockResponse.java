package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * The answer for one map pin.
 */
public class MapFeedBlockResponse extends ServiceResponse {

    private MapFeedBlock data;

    public MapFeedBlock getData() {
        return data;
    }
}
