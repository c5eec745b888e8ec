package com.symenix.android.events.fragment.cuisine;

import com.symenix.android.events.fragment.EventFeedListFragment;

/**
 * The event schedule feed of the cuisine screens: the event feed list in its own tab (own loader).
 */
public class EventScheduleFeedFragment extends EventFeedListFragment {

    @Override
    public int getLoaderId() {
        return 107;
    }
}
