package com.melvoto.android.core.bll;

import com.symenix.android.base.config.Config;

/**
 * The app's news feed (config 511 names it), stored under the News group.
 */
public class NewsFeedManager extends FeedManager {

    private static NewsFeedManager instance;

    public static NewsFeedManager getInstance() {
        if (instance == null) {
            instance = new NewsFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.News;
    }

    @Override
    protected String getFeedName() {
        return Config.Instance.getConfigStrVal(511);
    }
}
