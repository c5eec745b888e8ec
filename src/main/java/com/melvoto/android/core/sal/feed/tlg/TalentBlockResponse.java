package com.melvoto.android.core.sal.feed.tlg;

import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

/**
 * One page of a sport feed: the blocks and the total count on the server.
 */
public class TalentBlockResponse extends ServiceResponse {

    public int totalCount;
    private TalentPojo[] data;

    public TalentPojo[] getData() {
        return data;
    }
}
