package com.symenix.android.event.schedule.bll;

import android.util.SparseArray;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockResponse;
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
    public static class ScheduleFeedResponse extends FeedBlockResponse<Event> {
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
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int startPage, int pageSize) {
        loadFeedFromServer(requestType, targets, startPage, pageSize, ScheduleFeedResponse.class, Event.class, true);
    }
}
