/*
 * Hosts the exhibitor feed fragment in a layout that has the navigation menu. onResume records a
 * view analytics event and registers for bottom ads when config enables each feature. onPause
 * unregisters ads under the same flag, so registration and unregistration pair up across resume
 * and pause.
 */
package com.symenix.android.events.activity.cuisine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.ExhibitorFeedFragment;

public class ExhibitorFeedActivity extends BaseActivity  
{
	//== ACTIVITY EVENT HANDLING =====================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before bindWidgets, because the fragment container comes from this layout.
		setContentViewWithNavigationMenu(R.layout.activity_exhibitor_feed);

		bindWidgets();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Recorded on every resume, so returning to the screen counts as another view.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_EXHIBITORS);
		
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported))
			registerForAds(AdDestination.ExhibitorFeed, AdPosition.Bottom);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported))
			unregisterFromAds();
	}

	//== PRIVATE METHODS =============================================================================
	
	private void bindWidgets()
	{	
		// Adds the fragment rather than replacing it, and commits immediately; a re-created
		// activity already has it back.
		if (getSupportFragmentManager().findFragmentById(R.id.FragContainer) != null)
			return;
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.add(R.id.FragContainer, new ExhibitorFeedFragment());
		fragTrans.commit();
	}
}
