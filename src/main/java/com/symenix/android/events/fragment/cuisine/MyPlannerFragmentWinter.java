package com.symenix.android.events.fragment.cuisine;

import com.symenix.android.events.fragment.MyPlannerListFragment;

/**
 * The planner of the winter events (deep link myplannerwinter): the user's saved events, as in
 * MyPlannerListFragment.
 */
public class MyPlannerFragmentWinter extends MyPlannerListFragment {
}
