package com.symenix.android.events.fragment.cuisine;

import android.os.Bundle;

import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.events.bll.EventsFeedManager;

/**
 * The cuisine feed (restaurants, chefs, recipes) as a feed list with its own refresh interval
 * (config 212); the screen takes the title of the navigation item that opened it.
 */
public class CuisineFragment extends ListGridFragmentFragment {

    private static final String ARG_TITLE_ID = "titleResId";

    public CuisineFragment() {
    }

    public CuisineFragment(int titleResId) {
        // Kept in the arguments too, so a re-created fragment keeps its title.
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleResId);
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        int titleResId = getArguments() == null ? 0 : getArguments().getInt(ARG_TITLE_ID);
        if (titleResId != 0) {
            getActivity().setTitle(titleResId);
        }
    }

    @Override
    public EventsFeedManager getFeedManager() {
        return EventsFeedManager.getCuisineInstance();
    }

    @Override
    public int getLoaderId() {
        return 106;
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.CuisineFeed;
    }

    @Override
    protected int getFeedAutoRefreshInterval() {
        int interval = Config.Instance.getConfigIntVal(212);
        return interval > 0 ? interval : super.getFeedAutoRefreshInterval();
    }
}
