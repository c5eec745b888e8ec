package com.melvoto.android.core.ui;

import com.melvoto.android.core.R;

/**
 * The row layouts of a feed list. Tweets, html, hero and video blocks are shown by the standard
 * row (its twitter, web and play-image parts), so they share its layout.
 */
public enum FeedBlockLayout {
    Standard,
    Ad,
    GalleryLeft,
    NativeAd,
    Segment,
    Tweet,
    Html,
    Hero,
    VideoLeft,
    VideoRight;

    public static int getLayoutFromType(FeedBlockLayout layout) {
        switch (layout) {
            case Ad:
                return R.layout.feed_json_block_ad;
            case GalleryLeft:
                return R.layout.feed_json_block_gallery_left;
            case NativeAd:
                return R.layout.feed_json_block_native_ad;
            case Segment:
                return R.layout.feed_json_block_segment;
            default:
                return R.layout.feed_json_block_standard;
        }
    }
}
