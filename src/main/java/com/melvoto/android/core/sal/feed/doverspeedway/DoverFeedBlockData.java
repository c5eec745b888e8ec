package com.melvoto.android.core.sal.feed.doverspeedway;

import com.melvoto.android.core.sal.feed.FeedBlockData;

/**
 * A news feed block of the Dover feed; same fields as FeedBlockData.
 */
public class DoverFeedBlockData extends FeedBlockData {
}
