package com.symenix.android.events.bll;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.sal.feed.FeedBlockResponse;
import com.melvoto.android.core.sal.feed.cuisine.Chef;
import com.symenix.android.base.config.Config;

/**
 * The plain feeds of the events apps, loaded by name from the feed service into dynamic_feed:
 * exhibitors (kept under the Attraction group) and cuisine (restaurants, under the Restaurant
 * group, with its own page size and refresh interval, config 213 / 212). The cuisine's blocks are
 * kept as Chef, so a chef keeps its restaurants and description for its detail.
 */
public class EventsFeedManager extends FeedManager {

    /** One page of the cuisine feed. */
    public static class CuisineResponse extends FeedBlockResponse<Chef> {
    }

    private static EventsFeedManager sExhibitors;
    private static EventsFeedManager sCuisine;

    private final String mFeedName;
    private final FeedGroupType mGroupType;
    private final int mPageSizeKey;

    private EventsFeedManager(String feedName, FeedGroupType groupType, int pageSizeKey) {
        mFeedName = feedName;
        mGroupType = groupType;
        mPageSizeKey = pageSizeKey;
    }

    public static synchronized EventsFeedManager getExhibitorInstance() {
        if (sExhibitors == null) {
            sExhibitors = new EventsFeedManager("exhibitors", FeedGroupType.Attraction, 0);
        }
        return sExhibitors;
    }

    public static synchronized EventsFeedManager getCuisineInstance() {
        if (sCuisine == null) {
            sCuisine = new EventsFeedManager("cuisine", FeedGroupType.Restaurant, 213);
        }
        return sCuisine;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return mGroupType;
    }

    @Override
    protected String getFeedName() {
        return mFeedName;
    }

    @Override
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int startPage, int pageSize) {
        if (this == sCuisine) {
            loadFeedFromServer(requestType, targets, startPage, pageSize, CuisineResponse.class, Chef.class, false);
        } else {
            super.loadFeedFromServer(requestType, targets, startPage, pageSize);
        }
    }

    @Override
    protected int getServerRequestPageSize() {
        int size = mPageSizeKey == 0 ? 0 : Config.Instance.getConfigIntVal(mPageSizeKey);
        return size > 0 ? size : super.getServerRequestPageSize();
    }
}
