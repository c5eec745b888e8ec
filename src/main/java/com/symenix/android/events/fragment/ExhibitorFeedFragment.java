package com.symenix.android.events.fragment;

import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.events.bll.EventsFeedManager;

/**
 * The exhibitors of the event as a feed list (standard feed rows; a row opens its page), with
 * in-feed ads for the exhibitor feed.
 */
public class ExhibitorFeedFragment extends ListGridFragmentFragment {

    @Override
    public EventsFeedManager getFeedManager() {
        return EventsFeedManager.getExhibitorInstance();
    }

    // Loader ids of the events lists: 100 + the fragment id (clear of StatsBaseFragment.LoaderID).
    @Override
    public int getLoaderId() {
        return 117;
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.ExhibitorFeed;
    }
}
