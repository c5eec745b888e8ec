package com.melvoto.android.core.activity.doverspeedway;

import com.melvoto.android.core.activity.olemiss.AtheleteGalleryActivity;

/**
 * Full-screen gallery of a news feed block: the athlete gallery screen with its feed mode
 * (extras Position, parceldata = the block's JSON, isFeedGalleryContent = true).
 */
public class FeedGalleryDoverActivity extends AtheleteGalleryActivity {
}
