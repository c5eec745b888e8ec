package com.melvoto.android.core.bll;

import com.symenix.android.base.config.Config;

/**
 * The app's social feed (config 512 names it), stored under the Social group.
 */
public class SocialFeedManager extends FeedManager {

    private static SocialFeedManager instance;

    public static SocialFeedManager getInstance() {
        if (instance == null) {
            instance = new SocialFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return FeedGroupType.Social;
    }

    @Override
    protected String getFeedName() {
        return Config.Instance.getConfigStrVal(512);
    }
}
