package com.melvoto.android.core.bll.olemiss;

import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockResponse;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;

import java.util.Date;

/**
 * The listen-live feed: the games' audio streams, stored in dynamic_feed under the ListenLive
 * group and sorted by start time (feed_sort_date_1_ms), then title (feed_sort_text_1).
 */
public class ListenLiveManager extends FeedManager {

    private static ListenLiveManager instance;

    /** One page of the listen-live feed. */
    public static class ListenLiveResponse extends FeedBlockResponse<ListenLiveData> {
    }

    public ListenLiveManager() {
    }

    public static ListenLiveManager getInstance() {
        if (instance == null) {
            instance = new ListenLiveManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.ListenLive;
    }

    @Override
    protected String getFeedName() {
        return "listenlive";
    }

    @Override
    protected long getSortDate1ForBlock(FeedBlockData block) {
        if (block instanceof ListenLiveData) {
            Date start = DateTimeHelper.convertUtcToDeviceTimeZone(((ListenLiveData) block).getEventStartTime());
            return start == null ? 0 : start.getTime();
        }
        return 0;
    }

    @Override
    protected String getSortText1ForBlock(FeedBlockData block) {
        return block.getTitle();
    }

    /**
     * As the base load, but the blocks are kept as ListenLiveData so the stream fields survive in
     * the stored json.
     */
    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int startPage, int pageSize) {
        loadFeedFromServer(requestType, targets, startPage, pageSize, ListenLiveResponse.class, ListenLiveData.class, false);
    }
}
