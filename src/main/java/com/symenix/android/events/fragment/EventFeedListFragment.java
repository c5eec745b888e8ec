package com.symenix.android.events.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.EventActivity;

import java.util.Arrays;

/**
 * The event schedule feed as a feed list in start-time order (the list EventActivity goes up to,
 * "eventfeedlist"). The events are stored by ScheduleFeedManager of the configured schedule type;
 * a tap opens the event pager on the event tapped.
 */
public class EventFeedListFragment extends ListGridFragmentFragment {

    private ScheduleFeedManager mScheduleFeedManager;

    @Override
    public ScheduleFeedManager getFeedManager() {
        if (mScheduleFeedManager == null) {
            ScheduleFeedListFragmentConfig config = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_feed_list_config,
                    ScheduleFeedListFragmentConfig.class);
            mScheduleFeedManager = ScheduleFeedManager.getInstance(config == null ? 0 : config.getType());
        }
        return mScheduleFeedManager;
    }

    @Override
    public int getLoaderId() {
        return 118;
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.EventScheduleFeed;
    }

    @Override
    protected String getFeedSortColumns() {
        return "feed_item_date_1_ms ASC";
    }

    /**
     * An event row opens EventActivity over the events of the list ("data" ids, "data2" index,
     * "data3" group type); ad rows keep the feed list's handling.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIDArr == null || position >= mIDArr.length || mIDArr[position] <= 0) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        int[] eventIds = new int[mIDArr.length];
        int count = 0;
        int index = 0;
        for (int i = 0; i < mIDArr.length; i++) {
            if (i == position) {
                index = count;
            }
            if (mIDArr[i] > 0) {
                eventIds[count++] = mIDArr[i];
            }
        }
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("data", Arrays.copyOf(eventIds, count));
        intent.putExtra("data2", index);
        intent.putExtra("data3", new int[] { FeedManager.FeedGroupType.Event.getValue() });
        startActivity(intent);
    }
}
