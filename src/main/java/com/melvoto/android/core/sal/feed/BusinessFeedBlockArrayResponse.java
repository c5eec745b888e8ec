package com.melvoto.android.core.sal.feed;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * The places (attractions, restaurants) of one map object.
 */
public class BusinessFeedBlockArrayResponse extends ServiceResponse {

    private BusinessFeedBlock[] data;

    public BusinessFeedBlock[] getData() {
        return data;
    }
}
