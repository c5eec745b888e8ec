/*
 * Holds a version, plus a name and group type for the main feed and the social feed. Each group
 * type is stored as an int and converted through FeedGroupType.fromInt on every get call. Only the
 * main feed name has a setter.
 */
package com.melvoto.android.core.config.bll;

import com.melvoto.android.core.bll.FeedManager.FeedGroupType;

public class FeedConfig {
    private int version;
    private String mainFeedName;
    private int mainFeedGroupType;
    private String socialFeedName;
    private int socialFeedGroupType;


    public int getVersion() {
        return version;
    }

    public void setMainFeedName(String mainFeedName) {
        this.mainFeedName = mainFeedName;
    }

    public String getMainFeedName() {
        return this.mainFeedName;
    }

    public FeedGroupType getMainFeedGroupType() {
        return FeedGroupType.fromInt(this.mainFeedGroupType);
    }

    public String getSocialFeedName() {
        return this.socialFeedName;
    }

    public FeedGroupType getSocialFeedGroupType() {
        return FeedGroupType.fromInt(this.socialFeedGroupType);
    }
}
