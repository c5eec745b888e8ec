/*
 * Shows a list of feed items for the feed and category saved in preferences, loading rows through
 * a loader whose selection string is built from those preferences. onCreateView reads the feed
 * name, passes it to the shared feed manager singleton, wires up the list and starts or restarts
 * the loader. onActivityCreated shows a progress bar, forces a refresh when the manager has a
 * sub-category code, and logs a tab view. Each of the six feed-update callbacks hides the bar
 * again.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.OlemissFeedManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;

public class OlemissFeedFragment extends DoverNewsFeedFragment  {

	/**
	 * Feed name read from preferences in onCreateView; it is null when the preference is unset.
	 */
	private String mFeedName;
	
	protected ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_listgridfragment, container, false);
        // The name must reach the manager before the loader starts, because
        // getFeedSelectionColumns reads it back from the manager.
        this.mFeedName = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_feed_name", null);
        getFeedManager().setFeedName(this.mFeedName);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(this.mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        runloader();
        return view;
    }

    /**
     * If a loader with this id already exists, it is reset and restarted so the query runs again
     * with the current selection. Otherwise initLoader creates it.
     */
    private void runloader()  {
        Loader<OlemissFeedFragment> loader = getLoaderManager().getLoader(getLoaderId());
        if (loader != null) {
            loader.reset();
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
        else
            getLoaderManager().initLoader(getLoaderId(), null, this);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		visibleProgressBar();
		
		// A full refresh is forced only when the manager holds a non-empty sub-category code.
		if (!TextUtils.isEmpty(OlemissFeedManager.getInstance().getSubCategoryCode())){
			mFeedManager.invalidateRefresh();
		}
		
		recordAnalyticsData();
	}

	/**
	 * Left empty, so this fragment schedules no nudge.
	 */
	@Override
	protected void scheduleImmediateNudge() {
		// do nothing
	}

	private void recordAnalyticsData() {
		// The tab view is logged only when the analytics config flag is on.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			String subStr = getResources().getString(R.string.NEWS_FOR_ANALYTICS);
			// Track news tab view
			AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_TAB.toString() + "_"+ subStr, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empty so that calls to this hook do nothing; registration instead happens through the base
	 * version called in onStart.
	 */
	@Override
	protected void registerReceivers() {
		// unused
	}

	@Override
	protected void unregisterReceivers() {
		// unused
	}

	@Override
	public void onStart() {
		super.onStart();
		// Calls the base implementation directly, bypassing the empty override, so receivers are
		// registered only between onStart and onStop.
		super.registerReceivers();
	}

	@Override
	public void onStop() {
		super.onStop();
		super.unregisterReceivers();
	}
	
	@Override
	public OlemissFeedManager getFeedManager() {
		return OlemissFeedManager.getInstance();
	}

	@Override
	protected String getFeedSelectionColumns() {
		StringBuilder sb = new StringBuilder();

		// A stored id such as "12" yields " feed_sort_number_1 = 12 AND ". A missing or
		// non-numeric value falls back to -1.
		String scid = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", null);

		if ( scid != null ) {
			try
			{
				int id = Integer.parseInt(scid);
				sb.append(String.format(" %s = %s AND ", "feed_sort_number_1", id));
			}catch (Exception ex) {
				sb.append(String.format(" %s = %s AND ", "feed_sort_number_1", -1));
			}
		} else {
			sb.append(String.format(" %s = %s AND ", "feed_sort_number_1", -1));
		}

        sb.append("group_type = "+String.valueOf(getFeedManager().getFeedGroupType().getValue()));

		if (!TextUtils.isEmpty(getFeedManager().getFeedName())) {
			// escape single quotes so the name stays inside the SQL literal
			sb.append(String.format(" AND %s LIKE '%s'", "feed_name", getFeedManager().getFeedName().replace("'", "''")));
		}

		Logger.d(mLogTag, "DB query selection: " + sb.toString());
		return sb.toString();
	}

	@Override
	protected String[] getFeedSelectionArgs() {
		// No arguments are needed because every value is written directly into the selection
		// string.
		return null;
	}

    @Override
    protected void visibleProgressBar() {
        // The bar is looked up on each call. This needs getView to be non-null, which holds only
        // after onCreateView has returned a view.
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLocalProgressBar() {
        // The null check covers callbacks that arrive before the bar is found, or a layout without
        // a bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFeedUpdateError() {
        super.onFeedUpdateError();
        hideLocalProgressBar();
    }

    @Override
    protected void onBackgroundFeedUpdateComplete() {
        super.onBackgroundFeedUpdateComplete();
        hideLocalProgressBar();
    }

    @Override
    protected void onManualFeedUpdateComplete() {
        super.onManualFeedUpdateComplete();
        hideLocalProgressBar();
    }

    @Override
    protected void onInvalidateFeedUpdateComplete() {
        super.onInvalidateFeedUpdateComplete();
        hideLocalProgressBar();
    }

    @Override
    protected void onPageFeedUpdateComplete() {
        super.onPageFeedUpdateComplete();
        hideLocalProgressBar();
    }

    @Override
    protected void onNewFeedContent() {
        super.onNewFeedContent();
        hideLocalProgressBar();
    }
}
