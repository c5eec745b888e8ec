package com.symenix.android.event.schedule.fragment;

import com.symenix.android.events.fragment.EventListFragment;

/**
 * The schedule list tab: the event schedule browsed by category and by day (EventListFragment,
 * configured by fragment_event_feed_list_config).
 */
public class ScheduleListFragment extends EventListFragment {
}
