package com.melvoto.android.core.sal.feed;

import com.symenix.android.base.sal.ImageInfo;

/**
 * Feed block of the sport feeds (athletes, sport news).
 */
public class OlemissFeedBlockData extends FeedBlockData {

    public ImageInfo getDisplayImage() {
        return displayImage;
    }
}
