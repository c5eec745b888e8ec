package com.melvoto.android.core.bll.olemiss;

import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;

import java.util.Date;

/**
 * The listen-live feed: the games' audio streams, stored in dynamic_feed under the ListenLive
 * group and sorted by start time (feed_sort_date_1_ms), then title (feed_sort_text_1).
 */
public class ListenLiveManager extends FeedManager {

    private static ListenLiveManager instance;

    /** One page of the listen-live feed. */
    public static class ListenLiveResponse extends ServiceResponse {
        public int totalCount;
        private ListenLiveData[] data;

        public ListenLiveData[] getData() {
            return data;
        }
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
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int startPage, int pageSize) {
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, startPage, pageSize, ListenLiveResponse.class, null,
                new OperationDataListener<ListenLiveResponse>() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, ListenLiveResponse response) {
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else if (response != null && response.isSuccess) {
                            new FeedDataLoadTask<ListenLiveData>(ListenLiveData.class, requestType, feedName, getFeedGroupType(), 0,
                                    targets, false, response.totalCount).execute(response.getData());
                        } else {
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);
                            processPendingRequest();
                        }
                    }
                });
    }
}
