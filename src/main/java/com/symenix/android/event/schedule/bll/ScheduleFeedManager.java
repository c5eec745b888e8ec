package com.symenix.android.event.schedule.bll;

import android.util.SparseArray;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.symenix.android.base.config.Config;

import java.util.Date;

/**
 * The event schedule feed: every event of the schedule, stored in dynamic_feed under the Event
 * group (start / end in feed_item_date_1_ms / _2_ms) where the event detail screens read them.
 * One manager per schedule list type (ScheduleFeedListFragmentConfig.getType()), all on the one
 * schedule feed.
 */
public class ScheduleFeedManager extends FeedManager {

    private static final SparseArray<ScheduleFeedManager> sInstances = new SparseArray<>();

    /** One page of the schedule feed. */
    public static class ScheduleFeedResponse extends ServiceResponse {
        public int totalCount;
        private Event[] data;

        public Event[] getData() {
            return data;
        }
    }

    private ScheduleFeedManager() {
    }

    public static synchronized ScheduleFeedManager getInstance(int type) {
        ScheduleFeedManager manager = sInstances.get(type);
        if (manager == null) {
            manager = new ScheduleFeedManager();
            sInstances.put(type, manager);
        }
        return manager;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Event;
    }

    @Override
    protected String getFeedName() {
        return "eventschedule";
    }

    @Override
    protected int getServerRequestPageSize() {
        int size = Config.Instance.getConfigIntVal(211);
        return size > 0 ? size : 25;
    }

    @Override
    protected long getDate1ForBlock(FeedBlockData block) {
        return getTime(((Event) block).getEventStarttime());
    }

    @Override
    protected long getDate2ForBlock(FeedBlockData block) {
        return getTime(((Event) block).getEventEndtime());
    }

    @Override
    protected long getSortDate1ForBlock(FeedBlockData block) {
        return getTime(((Event) block).getEventStarttime());
    }

    private static long getTime(Date date) {
        return date == null ? 0 : date.getTime();
    }

    /**
     * As the base load, but the blocks are kept as Event so the event fields survive in the stored
     * json, and every page of the schedule is loaded.
     */
    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int startPage, int pageSize) {
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, startPage, pageSize, ScheduleFeedResponse.class, null,
                new OperationDataListener<ScheduleFeedResponse>() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, ScheduleFeedResponse response) {
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else if (response != null && response.isSuccess) {
                            new FeedDataLoadTask<Event>(Event.class, requestType, feedName, getFeedGroupType(), 0,
                                    targets, true, response.totalCount).execute(response.getData());
                        } else {
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);
                            processPendingRequest();
                        }
                    }
                });
    }
}
