/*
 * Extends the core main activity with this app's screens. A host string from a link maps to a
 * fragment ID, and each fragment ID maps to a new fragment instance. IDs not handled here go to
 * the superclass in both steps. For the event-schedule feed and the event-feed list, the
 * activity's launch extras become the fragment's arguments.
 */
package com.symenix.android.events.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.symenix.android.event.schedule.fragment.ScheduleListFragment;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventFeedListFragment;
import com.symenix.android.events.fragment.EventListFragment;
import com.symenix.android.events.fragment.ExhibitorFeedFragment;
import com.symenix.android.events.fragment.GoogleMapFragmentww;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.android.events.fragment.cuisine.EventScheduleFeedFragment;
import com.symenix.android.events.fragment.cuisine.MyPlannerFragmentWinter;
import com.symenix.android.maps.fragment.GoogleMapFragment;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;

public class EventsMainActivity extends MainActivity 
{
	@Override
	protected int getFragmentIDFromHostData(String hostData)
	{
		// hostData must be non-null. "eventlist" matches in any case and maps to FRAGMENT_ID_EVENT_LIST, which
		// getFragmentFromID turns into EventListFragment.
		return (hostData.equalsIgnoreCase("eventlist") ? FRAGMENT_ID_EVENT_LIST :
			super.getFragmentIDFromHostData(hostData));
	}

	/**
	 * validateDfpAdsArea runs first with the ID on every path, including IDs passed on to the
	 * superclass. A new fragment is built on each call, so callers own the instance they get.
	 */
	@Override
	protected Fragment getFragmentFromID(int fragmentID, int fragmentTitleID)
	{
		Fragment fragment;
		validateDfpAdsArea(fragmentID);

		switch (fragmentID)
		{	
		case FRAGMENT_ID_NEWS:
			fragment = new DoverNewsFeedFragment();		
			break;
		case FRAGMENT_ID_MY_PLANNER:
			fragment = new MyPlannerListFragment();
			break;
		case FRAGMENT_ID_MAP:
			fragment = new GoogleMapFragment();
			String latitude = getResources().getString(R.string.map_tab_lat);
			String longitude = getResources().getString(R.string.map_tab_lng);
			if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
			{
			}
			break;
		case FRAGMENT_ID_SCHEDULE_LIST:
			fragment = new ScheduleListFragment();
			break;
		case FRAGMENT_ID_EXHIBITORS:
			fragment = new ExhibitorFeedFragment();
			break;
		// Passes the launching intent's extras unchanged as arguments, so the fragment reads the
		// same keys the activity was started with; without extras it gets no arguments.
		case FRAGMENT_ID_EVENT_SCHEDULE_FEED:
			fragment = new EventScheduleFeedFragment();
			Intent startIntent = getIntent();
			if (startIntent != null && startIntent.getExtras() != null)
				fragment.setArguments(startIntent.getExtras());
			break;
		case FRAGMENT_ID_MY_PLANNER_WINTER:
			fragment = new MyPlannerFragmentWinter();
			break;
		case FRAGMENT_ID_MAP_WW:
			fragment = new GoogleMapFragmentww();
			break;
		// The title resource ID goes to the fragment's constructor rather than into its arguments.
		case FRAGMENT_ID_CUISINE:
			fragment = new CuisineFragment(fragmentTitleID);
			break;
		case FRAGMENT_ID_EVENT_LIST:
			fragment = new EventListFragment();
			break;
		case FRAGMENT_ID_EVENT_FEED_LIST:
			fragment = new EventFeedListFragment();
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null)
				fragment.setArguments(intent.getExtras());
			break;
		// For IDs not listed, the superclass decides which fragment is returned.
		default:
			fragment = super.getFragmentFromID(fragmentID, fragmentTitleID);
			break;			
		}

		return fragment;
	}
}
