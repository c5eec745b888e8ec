/*
 * Shows one event inside a slider activity. The base class supplies the object IDs and selected
 * index, and this class supplies an EventFragment for the selected block, along with the loader
 * ID, ad placement and navigation settings. If the base class yields no usable event ID, the
 * activity shows a toast and closes.
 */
package com.symenix.android.events.activity.cuisine;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.EventFragment;
import com.melvoto.android.core.activity.SliderActivity;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.feed.cuisine.Event;

public class EventActivity extends SliderActivity
{	
	//== ACTIVITY EVENT HANDLING =====================================================================
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Checked after super.onCreate, which is where mObjectIDArr and mSelectedIndex are read
		// here. A null or empty array, or an ID of 0 at the selected index, means there is nothing
		// to show.
		if (mObjectIDArr == null || mObjectIDArr.length == 0 || mObjectIDArr[mSelectedIndex] == 0)
		{
			Toast.makeText(this, R.string.event_load_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The up button behaves like back and returns to the previous screen rather than
		// navigating up.
		case android.R.id.home:
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected String getUpIntentUri()
	{
		return String.format("%s://eventfeedlist", Config.Instance.getConfigStrVal(ConfigValue.AppScheme));
	}

	//== ABSTRACT/VIRTUAL METHOD OVERRIDES ===========================================================
	
	@Override
	protected StatsBaseFragment.LoaderID getFragmentLoaderID()
	{
		return StatsBaseFragment.LoaderID.Event;
	}
	
	@Override
	protected AdDestination getAdDestination()
	{
		return AdDestination.Event;
	}
	
	@Override
	protected AdPosition getAdPosition()
	{
		return AdPosition.Bottom;
	}
	
	/**
	 * There is no navigation menu but there is an up button, which onOptionsItemSelected handles.
	 */
	@Override
	protected boolean hasNavMenu()
	{
		return false;
	}
	
	@Override
	protected boolean hasNavUpButton()
	{
		return true;
	}
	
	/**
	 * The slider base calls this to create a page, and the fragment learns the selected block
	 * before it is returned.
	 */
	@Override
	protected Fragment getNewFragment()
	{	
		EventFragment fragment = new EventFragment();
		fragment.setSelectedBlockID(super.getSelectedBlockID());
		
		return fragment;
	}
	
	/**
	 * Every row maps to Event whatever the cursor holds.
	 */
	@Override
	protected Class getClassName(Cursor cursor)
	{	
		return Event.class;
	}
}
