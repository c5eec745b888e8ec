/*
 * Reuses the Dover news feed row binding for the social feed, swapping in the social feed manager,
 * its own loader id and ad destination, and a title for content block targets.
 */
package com.melvoto.android.core.fragment;

import android.text.TextUtils;

import com.symenix.android.base.interfaces.AdDestination;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialFeedManager;

public class SocialFeedFragment extends DoverNewsFeedFragment {

    @Override
    public SocialFeedManager getFeedManager() {
        return SocialFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.SocialFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.SocialFeed;
    }

    @Override
    protected String getContentBlockTargetTitle() {
        String result = "";
        if (isAdded()) {
            result = getString(R.string.SocialContentBlockTargetActivityTitle);
            if (TextUtils.isEmpty(result))
                result = null;
        }
        return result;
    }
}
