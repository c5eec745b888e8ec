package com.melvoto.android.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.FeedImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.DeepLinkType;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdHelper;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.TwitterCallback;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ads.Ad;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.ui.FeedBlockLayout;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

// This fragment is a generic fragment that should be used in scenarios where you're displaying a feed of content.
// The list items are bound from a cursor loaded through the LoaderManager.
@SuppressLint("DefaultLocale")
public abstract class ListGridFragmentFragment extends FacebookBaseFragment
												implements AdapterView.OnItemClickListener, 
														   LoaderManager.LoaderCallbacks<Cursor>,
														   AbsListView.OnScrollListener {

	/**
	 * Number of positions before the end at which the next page is fetched.
	 */
	private static final int EDGE_SCROLL_THRESHOLD = 5;
	/**
	 * Delay in ms before the resume nudge when the list already has rows.
	 */
	private static final long RESUME_NUDGE_DELAY = 3 * 1000; 

	private final int CONTENT_BLOCK_RECORD_MSG_CODE = 1;
	
	protected ListView mListView;
	protected CursorAdapter mAdapter;
	
	// Handles swipe-to-refresh
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	
	protected FeedManager mFeedManager;
	
	// Dirty flag
	protected  boolean mUpdating;
	
	// Indicates that there is a new update coming in from the FeedManager. Used in the options menu method
	private boolean mNewContent;
	
	private boolean mFeedUpdating;
	
	// Receives UI updates from the Feed Manager
	private FeedReceiver mFeedReceiver;
	
	// Holder for received Json data
	protected FeedBlockData[] mData;
	// Holder for received data IDs (needed for looking up the database directly)
	protected int[]   mIDArr;
	
	protected RefreshHandler mRefreshHandler;
	// This is used to time how long an entry has been displayed on screen.
	private ContentBlockViewedHandler mViewedHandler;
	
	protected ProgressDialog  mProgressDialog;
	
	private String mTwitterCallbackUrl;
	private String mInstagramCallbackUrl;
	
	/**
	 * The block a queued Facebook like applies to.
	 */
	private FeedBlockData mPendingData;
	
	private AdHelper mAdHelper;
	/**
	 * Row _id mapped to the ad assigned to that native-ad row.
	 */
	private SparseArray<Ad> mAdMap;
	/**
	 * Advanced on each ad assignment; offsets which ad each native-ad slot receives.
	 */
	private int mAdRotation = 0;
	private int mScrollState;
	/**
	 * Ad id mapped to the time in ms it was first seen on screen. It is null when no ad is
	 * visible.
	 */
	private SparseArray<Long> mActiveAdsMap;
	
	private IListGridHost mListGridHost;
	
    private boolean isShowingerrorDlg=false;
	protected String mLogTag = "FEED_LIST";
	
	public ListGridFragmentFragment() {
		super();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFeedManager = getFeedManager();
		mAdapter = getListAdapter();
		
		setHasOptionsMenu(true);
		
		mFeedReceiver = new FeedReceiver();
		mRefreshHandler = new RefreshHandler();
		
		// The ad helper and ad map exist only when NativeAdsSupported is on at creation. Ad code
		// elsewhere checks them for null.
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
			mAdHelper = new AdHelper();
			mAdHelper.init();
			mAdMap = new SparseArray<Ad>();
		}
		
		mViewedHandler = new ContentBlockViewedHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		Intent activityIntent = activity.getIntent();
		
		// List callbacks are pushed up to the hosting activity
		try {
			// A host that does not implement IListGridHost leaves this null. Every use of
			// mListGridHost checks for null.
			mListGridHost = (IListGridHost)activity;
		}
		catch (ClassCastException cce) {
			Logger.d(mLogTag, "Hosting activity should implement IListGridHost to return the list's callbacks.");
		}
		
		if (supportTwitter()) {
			try {
				// Twitter support makes the TwitterCallback interface mandatory on the host.
				// Without it, attach fails with IllegalArgumentException.
				mTwitterCallbackUrl = ((TwitterCallback)activity).getTwitterCallbackUrl();
				if (activityIntent != null && activityIntent.getData() != null) {
					processTwitterCallback(activityIntent.getData());
				}
			}
			catch (ClassCastException cce) {
				throw new IllegalArgumentException("Host Activity must implement TwitterCallbackUrl to use the ListGridFragment");
			}
		}
		
		if (supportInstagram()) {
			try {
				mInstagramCallbackUrl = ((InstagramCallback)activity).getInstagramCallbackUrl();
				if (activityIntent != null && activityIntent.getData() != null) {
					processInstagramCallback(activityIntent.getData());
				}
			}
			catch (ClassCastException cce) {
				throw new IllegalArgumentException("Host Activity must implement InstagramCallbackUrl to use the ListGridFragment");
			}
		}
		
		// Deep links in the fragment arguments are handled on every attach.
		handleDeepLinks(getArguments());
		
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		mListGridHost = null;
		
		super.onDetach();
	};
	

	@Override
	public void onResume() {
		// Activation and receiver registration are undone in onPause, so the feed only delivers
		// updates while resumed.
		mFeedManager.activate();
		registerReceivers();
		
		// A normal resume just triggers a nudge refresh so that the data is connected and to update the ui 
		// if necessary. 
		if (mListView.getCount() > 0) {
			// Delay the nudge on a resume to ensure that the entire framework has had a chance to create
			scheduleDelayedNudge();
		}
		else {
			// Don't delay the nudge if the list view is empty - otherwise this will result in wasted time with
			// a loading spinner actively displayed.
			scheduleImmediateNudge();
		}
		// Message 1 fires after getFeedAutoRefreshInterval() milliseconds.
		scheduleAutoRefresh();
		
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
			registerForNativeAds();
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFeedManager.deActivate();
		unregisterReceivers();
		// Clears both pending nudge (0) and auto-refresh (1) messages so neither fires while
		// paused.
		cancelDelayedRefresh();
		
		if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
			if (mAdHelper != null) {
				mAdHelper.unregisterFromAds();
				clearOutAds();
				
				// rotateAds() is called automatically after an app resume. To collapse back the extra ads
				// we decrement this here.
				if (mAdRotation > 0) {
					mAdRotation--;
				}
			}
		}
		super.onPause();
	}
	
	@Override
	public void onActivityNewIntent(Intent intent) {
		handleDeepLinks(intent.getExtras());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_listgridfragment, container, false);
		
		mListView = (ListView) view.findViewById(android.R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setSmoothScrollbarEnabled(true);
		mListView.setAnimationCacheEnabled(false);
	    mListView.setScrollingCacheEnabled(false);
	    mListView.setOnItemClickListener(this);
		
		// initLoader reuses an existing loader with the same id and redelivers its data instead of
		// querying again.
		getActivity().getSupportLoaderManager().initLoader(getLoaderId(), null, this);
		
		return view;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_main, menu);
		
		// The refresh action is removed while an update runs. FeedReceiver invalidates the menu
		// after each feed broadcast so it comes back.
		if (mFeedUpdating) {
			menu.removeItem(R.id.action_refresh);
		}
		else if (mNewContent) {
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = false;

		int itemId = item.getItemId();
		if (itemId == R.id.action_refresh) {
			itemHandled = true;
			mFeedManager.forceRefresh();
		}
		
		// Returns false for other items so the activity or other fragments can handle them.
		return itemHandled;
	}
	
	public void startViewedHandler(ArrayList<ViewHolder> visibleblocks) {
		Message msg = new Message();
		long contentBlockViewedDelay = 2;
		// A later settle cancels every pending record, so only blocks from the most recent idle
		// state are counted as viewed.
		mViewedHandler.removeCallbacksAndMessages(null);
		// Example: one visible block is recorded after 2 s, two or more after 3 s each.
		contentBlockViewedDelay = visibleblocks.size() > 1 ? 3 : 2;
		for (ViewHolder block: visibleblocks) {
			// A Message cannot be queued twice, so each block needs its own instance.
			msg = new Message();
			msg.what = CONTENT_BLOCK_RECORD_MSG_CODE;
			msg.obj = block;
			Logger.d(block.model.getId() +  String.format(") Content block will be counted in %d seconds. Title:", contentBlockViewedDelay) +  block.model.getSubtitle());
			mViewedHandler.sendMessageDelayed(msg, contentBlockViewedDelay * 1000);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Start - Implementation of AdapterView.OnItemClickListener
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder was set as the row's tag in bindView.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
        	// Flurry Event recording
        	String eventAction="Content Click";
        	String eventLabel="Content Click";
        	if (holder.modelType == ModelType.Ad) {
                eventAction="Ad Click";
        	}else if(getLoaderId()==StatsBaseFragment.LoaderID.NewsFeed.getValue()){
        		eventAction="News Content Click";
        	}else{
        		eventAction="Social Click";
        	}
        	AnalyticsManager.Instance.trackGoogleEvent("Content", eventLabel, eventAction, 1, String.valueOf(id));
            
            String  flurryEvent = AnalyticsEvent.AD_CLICK.toString(); 
            Map<AnalyticsEventProperty, String> fparam = new HashMap<AnalyticsEventProperty, String>();
            if (holder.modelType == ModelType.Ad) {
            	fparam.put(AnalyticsEventProperty.adid, String.valueOf(id));
            	flurryEvent = AnalyticsEvent.AD_CLICK.toString(); 
            }
            else{
            	if(getLoaderId()==StatsBaseFragment.LoaderID.NewsFeed.getValue()){
            		flurryEvent = AnalyticsEvent.VIEW_NEWS_CONTENT.toString(); 
            	}else{
            		flurryEvent = AnalyticsEvent.VIEW_SOCIAL_CONTENT.toString(); 
            	}
            	
            	String content = generateLabel(holder);
            	fparam.put(AnalyticsEventProperty.feedid, String.valueOf(id));
            	fparam.put(AnalyticsEventProperty.action, "CLICK");
            	fparam.put(AnalyticsEventProperty.itemName, String.valueOf(holder.model.getTitle()));
            	fparam.put(AnalyticsEventProperty.msg, String.valueOf(holder.model.getSubtitle()));
            	fparam.put(AnalyticsEventProperty.source, String.valueOf(holder.model.source));
                
            }
  
            AnalyticsManager.Instance.recordFlurryAnalytics(flurryEvent, fparam);
        }
		
		
		// Only content blocks, native ads and galleries respond to a click; other types are
		// ignored.
		switch (holder.modelType) {
			case ContentBlock:
				onContentBlockClicked(holder);
				break;

			case NativeAd:
				onNativeAdClicked(holder);
				break;
				
			case Gallery:
				onGalleryClicked(holder);
				break;
				
			default:
				break;
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// End - Implementation of AdapterView.OnItemClickListener
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Implementation of LoaderCallbacks<Cursor>	
	///////////////////////////////////////////////////////////////////////////
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		return createLoader(loaderId, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor == null)	{
			Logger.d(mLogTag, "Error - cursor is null. Please check the SQL Query.");
		} 
		else {
			Logger.d(mLogTag, String.format("New content has finished loading. Current item count:%d, New item count: %d", mAdapter.getCursor() == null ? 0 : mAdapter.getCursor().getCount(),cursor != null ? cursor.getCount() : 0));
			
			// The mData needs to be recreated as the cursor has been populated or changed. The notifyDataSetChanged() call
			// will force a re-bind of the views with the new data associated to the data's position.
			mData = null;
			mIDArr = null;
			
			if(Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)){
				// assignAds moves the cursor, so the loop below starts again from moveToFirst.
				assignAds(cursor);	
			}
			
			String[] dataArr = null;
			if (cursor.moveToFirst() == true) {
				// dataArr and mIDArr are indexed by cursor position. instantiateModel relies on
				// this when it reads mData[cursor.getPosition()].
				dataArr = new String[cursor.getCount()];
				mIDArr = new int[cursor.getCount()];
				int i = 0;
				do {
					dataArr[i] = cursor.getString(cursor.getColumnIndex("json"));
					// No need to populate the IDs except if in the cursor (avoids exception if the column doesn't exist)
					if (cursor.getColumnIndex("feed_item_id") != -1) {
						mIDArr[i] = cursor.getInt(cursor.getColumnIndex("feed_item_id"));
					}
					i++;
				} while (cursor.moveToNext()); 
					
				// Rewinds so getModelType and getFeedGroupType below read the first row. The
				// cursor is past the last row after the loop.
				cursor.moveToFirst();
			}
			// The first row's model and group type are used for the whole batch. An empty cursor
			// passes a null array, which leaves mData null.
			updateListWithNewData(getModelType(cursor), getFeedGroupType(cursor), dataArr);
		}
		// A null cursor is also passed on, which empties the list. changeCursor closes the
		// previous cursor.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the released cursor so the adapter stops reading from it.
		mAdapter.changeCursor(null);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// End - Implementation of LoaderCallbacks<Cursor>	
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Implementation of AbsListView.OnScrollListener
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// The list view has finished scrolling/settling. This means that the user will *usually* be viewing this content.
		//
		// Note: ListView and GridView are derived from AbsListView.
		if ( mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
			if(Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)){
				manipulateAds(false);
			}
			
			// Report content block analytics for the blocks that are now visible.
			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
				manipulateAds(true);
			}
		}
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Runs on every scroll callback, even when idle, so oldTopView and oldTopY stay current
		// for the next movement.
		boolean scrollingDown = computeScroll(listView);

		// Pre-fetch the next page when scrolling down close to the last item.
		if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollingDown) {
			int edgeScrollThreshold = getEdgeScrollThreshold();
			if (mFeedManager.getStatus() == LoadStatus.Idle		// The feed manager is idle, otherwise feed requests seem to get dropped
					 && edgeScrollThreshold > 0 					// Near-edge trigger is enabled
					 && totalItemCount > edgeScrollThreshold		// Number of items is greater than the threshold
					 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - edgeScrollThreshold)) 	{
				mFeedManager.nextPage();
			}
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// End - Implementation of AbsListView.OnScrollListener
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Abstract and stub method implementation. Override these methods 
	//         to implement the required content
	//
	// Note:   getFeedManager() and getLoaderID() are abstract as each activity 
	//         should have these at the bare minimum.
	//
	///////////////////////////////////////////////////////////////////////////
	// Subclasses can determine placement of an ad relative to other types of content which is why this is declared at the fragment level.
	public abstract AdDestination getAdDestination();
	
	protected void registerForNativeAds() {
		if (mAdHelper != null) {
			// The list must handle all in feed ads - hence the ad position is InFeed.
			mAdHelper.registerForAds(getAdDestination(), AdPosition.InFeed);
		}
	}
	
	// Override this method to return an integer ID for this fragment. This is the id used to make the loader unique
	public abstract int getLoaderId();
	
	// The feed manager that links the cursor and the UI
	public abstract FeedManager getFeedManager();
	
	// A value of greater than 0 will indicate to preemptively fetch the next page when scrolling up upto that number of positions before the end.
	protected int getEdgeScrollThreshold() {
		return EDGE_SCROLL_THRESHOLD;
	}
	
	// Subclasses can determine if this fragment is in a loading state.
	protected boolean isLoading() {
		return mFeedUpdating;
	};
	
	// Override this method to return a custom loader if desired.
	protected Loader<Cursor> createLoader(int loaderId, Bundle args) {
		return new CursorLoader(getActivity(), 
								getFeedContentUri(), 
								getFeedProjectionColumns(), 
								getFeedSelectionColumns(), 
								getFeedSelectionArgs(), 
								getFeedSortColumns());
	}

	// By default, the feed data is extracted form the ListProvider, but the means of data retrieval can be altered for those fragments that need to.
	protected Uri getFeedContentUri() {
		return ListProvider.getContentUri();
	}
	
	// Override this method to return the desired projection columns that the cursor loader will fetch on the list's behalf. 
	// NOTE: cursor.getColumnIndex("col title") requires that the table column title is included as a projection.
	protected String[] getFeedProjectionColumns() {
		// CursorAdapter needs the _id column. model_def_id, content_type, feed_item_id and json
		// are read by name elsewhere. group_type is absent, so getFeedGroupType returns None
		// unless a subclass adds it.
		return new String[] {"_id", 
				             "model_def_id", 
				             "content_type",
				             "feed_item_id",
				             "json"
					        };
	}
	
	// Override to return the selection columns that the cursor loader will fetch on the list's behalf
	protected String getFeedSelectionColumns() {
		// Placeholders are bound in order, so getFeedSelectionArgs must return the group type
		// first and the hidden status second.
		return String.format("%s = ? AND %s != ?", "group_type", "rec_status");
	}
	
	// Override to return the selection arguments that the cursor loader will fetch on the list's behalf
	protected String[] getFeedSelectionArgs() {
		return new String[] {String.valueOf(getFeedManager().getFeedGroupType().getValue()), DatabaseManager.DB_REC_STATUS.hidden.toString()};
	}
	
	// Override to return the sort column that the cursor loader will use to return on the list's behalf
	protected String getFeedSortColumns() {
		// Newest items come first.
		return "start_date DESC";
	}
	
	protected int getFeedAutoRefreshInterval() {
		return Config.Instance.getConfigIntVal(ConfigValue.FeedAutoRefreshInterval);
	}
	
	// Subclasses should override this method if they support twitter, This will receive the twitter callback after Auth is complete
	protected boolean supportTwitter() {
		return false;
	}
	
	// Subclasses should override this method if they support instagram.
	protected boolean supportInstagram() {
		return false;
	}
	
	// Subclasses can override this method to change whether a content feed type block should send analytics events.
	protected boolean shouldReportAnalyticsOnScrollingStop() {
		return true;
	}
	
	// Override this method to return a different Cursor Adapter if necessary.
	protected CursorAdapter getListAdapter() {
		return new TeamInfoJsonCursorAdapter(getActivity(), null, 0);
	}
	
	// Override this method for the title on the header when a content block is clicked.
	protected String getContentBlockTargetTitle() {
		return null;
	}
	
	// Override this method for the title on the header when a ad block is clicked.
	protected String getAdvertisementTargetTitle() {
		// getString needs an attached context, so an empty title is returned otherwise.
		return isAdded()?getString(R.string.Advertisement):"";
	}
	
	protected void notifyEmptyAreaClicked() {
		if (mListGridHost != null) {
			mListGridHost.onEmptyContentClicked();
		}
	}
	
	// Subclasses should override this method if they want the tap tab bar to always be shown when this fragment is shown - the default is that the list should
	// be scrolled up to display the tab bar.
	protected void alwaysShowTapBar() {
		if (mListGridHost != null) {
			mListGridHost.showTabbar();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Broadcast receiver callback methods
	///////////////////////////////////////////////////////////////////////////
	// Subclasses can override this method to handle the case where an ad rotation timer has elapsed.
	protected void onRotateInFeedAd() {
		rotateAds();
	}

	// Subclasses can override this method when the ads have been unzipped & loaded by the ad manager.
	protected void onAdsUpdated() {
		// Only rotate if no ads have been assigned yet
		Logger.d(mLogTag,"Received ads updated event...");
		if(mAdMap == null || mAdMap.size()==0){
			rotateAds();
		}
		
	}
	
	// Subclasses can override this method when a new content has come in from the server.
	protected void onNewFeedContent() {
		// New content triggers an auto refresh in the feed manager.
		mFeedUpdating = false;
		mFeedManager.autoRefresh();
	}
	
	// Subclasses can override this method when an update error is supposed to have occurred
	protected void onFeedUpdateError() {
		mFeedUpdating = false;
		mNewContent = false;
	}
	
	// Subclasses can override this method when the background refresh has completed 
	protected void onBackgroundFeedUpdateComplete() {
		mFeedUpdating = false;
		mNewContent = false;
	}

	// Subclasses can override this method when the manual triggered refresh has completed 
	protected void onManualFeedUpdateComplete() {
		mFeedUpdating = false;
		mNewContent = false;
	}
	
	// Subclasses can override this method when an invalidation request has completed 
	protected void onInvalidateFeedUpdateComplete() {
		mFeedUpdating = false;
		mNewContent = false;
	}
	
	// Subclasses can override this method when a next page request has completed 
	protected void onPageFeedUpdateComplete() {
		mFeedUpdating = false;
	}
	
	// Subclasses can override this method when a feed update is in progress. By default, the updating
	// flag follows whether the feed manager is loading.
	protected void onFeedUpdating() {
		// The flag mirrors the feed manager's current status rather than the broadcast itself.
		if (mFeedManager.getStatus() == LoadStatus.Loading)
			mFeedUpdating = true;
		else
			mFeedUpdating = false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// End - Broadcast receiver callback methods
	///////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Model data access methods 
	///////////////////////////////////////////////////////////////////////////
	// Subclasses can return the feed item ID that associates this item with the actual feed. This is used when performing loads from the database directly
	// (by passing in the ID's)
	protected int getFeedItemId(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex("feed_item_id"));
	}
	
	// Subclasses should return the ModelType, identifying the template, associated with the cursor element. 
	// If the cursor is empty (or at end), it should return ModelType.Unknown
	protected ModelType getModelType(Cursor cursor) {
		int colIndex = -1;
		if (cursor != null 
				&& cursor.getCount() != 0) {
			colIndex =  cursor.getColumnIndex("model_def_id");
		}
		// Reads the current row. A null or empty cursor, or a missing column, gives Unknown.
		return colIndex ==  -1 ? ModelType.Unknown : ModelType.fromInt(cursor.getInt(colIndex));
	}
	
	// Subclasses should return the FeedGroupType associated with the cursor element. 
	// If the cursor is empty (or at end), it should return FeedGroupType.None
	protected FeedManager.FeedGroupType getFeedGroupType(Cursor cursor) {
		int groupTypeColIndex = -1;
		if (cursor != null 
				&& cursor.getCount() != 0) {
			groupTypeColIndex =  cursor.getColumnIndex("group_type");
		}
		// Reads the current row. A null or empty cursor, or no group_type column, gives None.
		return groupTypeColIndex ==  -1 ? FeedManager.FeedGroupType.None : FeedManager.FeedGroupType.fromInt(cursor.getInt(groupTypeColIndex));
	}
	
	// Subclasses should return the FeedContentType type associated with the cursor element. 
	// If the cursor is empty, the first column is read.
	protected FeedManager.FeedContentType getContentType(Cursor cursor) {
		int contentTypeColIndex = 0;
		if (cursor != null 
				&& cursor.getCount() != 0) {
			contentTypeColIndex =  cursor.getColumnIndex("content_type");
		}
		return FeedManager.FeedContentType.fromInt(cursor.getInt(contentTypeColIndex));
	}
	
	// Subclasses can create a model from the passed in json data - the default version uses FeedBlockData
	protected FeedBlockData createModelFromJson(ModelType modelType, FeedManager.FeedGroupType groupType, String jsonString) throws JsonSyntaxException {
		return new Gson().fromJson(jsonString, FeedBlockData.class);
	}	
	///////////////////////////////////////////////////////////////////////////
	// End - Model data access methods 
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Generic UI Operation methods that can be used by subclasses
	///////////////////////////////////////////////////////////////////////////
	protected void visibleProgressBar() {
		
	}
	
	protected void hideProgressBar() {
		
	}
	// Override to show/hide a progress animation
	protected void showProgressAnimation(boolean show) {
		// Nothing happens while the fragment is not attached.
		if ( isAdded() )
	    {
			if (show == true) {
				if (mProgressDialog == null) {
					mProgressDialog = createProgressDialog();
				}
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();	
				}
			}
			else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
	    }
	}
	// Create a custom progress dialog if necessary
	protected ProgressDialog createProgressDialog() {
		// ProgressDialog.show both creates and displays the dialog, so the isShowing check in
		// showProgressAnimation skips a second show.
		mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		return mProgressDialog;
	}
	
	protected void handleDeepLinks(Bundle extras) {
		try 
		{
			// Both extras must be present. "data" must hold an Integer, and any cast or launch
			// failure is caught and logged.
			if (extras != null && extras.containsKey("parceldata") && extras.containsKey("data")) {
				FeedBlockData blockData = (FeedBlockData) extras.get("parceldata");
				int data = (Integer) extras.get("data");
				if (blockData == null) {
					Logger.e(mLogTag, "Deep link error - feed block object is null");
				}
				else {
					switch(DeepLinkType.fromInt(data)) {
						case NewsContentFeedBlock:
						case SocialContentFeedBlock:
							launchFeedBlockDestination(blockData, getContentBlockTargetTitle(), new Gson().toJson(blockData, FeedBlockData.class), null);
							break;
						case NewsGalleryFeedBlock:
						case SocialGalleryFeedBlock:
							CoreApplication.getInstance().launchImageGallery(getActivity(), 1, new Gson().toJson(blockData, FeedBlockData.class), null);
							break;
						default:
							Logger.e(mLogTag, String.format("Deep link error - invalid or unrecognized deep link type[%d]", data));
					}
				}
			}
		}
		catch (Exception ex) {
			Logger.e(mLogTag, "Exception launching content block from deep link.");
		}
		
	}
	///////////////////////////////////////////////////////////////////////////
	// End - Generic UI Operation methods that can be used by subclasses
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	// Start - Private helper methods 
	///////////////////////////////////////////////////////////////////////////
	float oldTopY = 0.0f;
	View oldTopView = null;

	/**
	 * Returns true only when the same top child moved up since the last call. dy = oldTopY -
	 * newTopY, so a move from 0 to -30 gives dy 30, which counts as scrolling down. On the pass
	 * where the top child changes, dy stays 0 and the host is not notified.
	 */
	private boolean computeScroll(AbsListView listView) {
		boolean scrollingDown = false;

		View topChild = listView.getChildAt(0);
		if ( topChild != null ) {
			float newTopY = topChild == null ? 0.0f : topChild.getTop();

			float dy = 0;
			if ( topChild == oldTopView ) {
				// Still on the same view, exact speed/direction is possible
				if ( oldTopY != newTopY ) {
					// Compute offset (up is negative, down is positive)
					dy = oldTopY - newTopY;
	                if (mListGridHost != null) {
	                	mListGridHost.onListScrollChanged(dy);
	                }
				}
			} else {
				// Views are different: this is either the first pass, or we've scrolled enough to change views
				oldTopView = topChild;
			}
			scrollingDown = dy > 0;
			oldTopY = newTopY;
		}
		return scrollingDown;
	}
	
	protected void scheduleImmediateNudge() {
		Message msg = new Message();
		msg.what = 0;
		mRefreshHandler.sendMessage(msg);
	}

	private void scheduleDelayedNudge() {
		Message msg = new Message();
		msg.what = 0;
		mRefreshHandler.sendMessageDelayed(msg, RESUME_NUDGE_DELAY);
	}
	
	// Triggers a background refresh after the specified interval
	private void scheduleAutoRefresh() {
		Message msg = new Message();
		msg.what = 1;
		
		// The refresh interval is determined by configuration.
		int scheduleInterval = getFeedAutoRefreshInterval();

		// Only one auto-refresh stays queued. Each reschedule restarts the full interval.
		if (mRefreshHandler.hasMessages(msg.what)) {
			mRefreshHandler.removeMessages(msg.what);
		}
		mRefreshHandler.sendMessageDelayed(msg, scheduleInterval);
	}
	
	private void cancelDelayedRefresh() {
		mRefreshHandler.removeMessages(0); 			// This is for the nudge refresh
		mRefreshHandler.removeMessages(1); 			// This is for the autorefresh
	}
	
	protected void registerReceivers() {
		IntentFilter intents = new IntentFilter();
		intents.addAction(FeedManager.FEED_ACTION_NEWCONTENT);
		intents.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
		intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
		intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL);
		intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
		intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
		intents.addAction(FeedManager.FEED_ACTION_UPDATING);
		
		intents.addAction(AdManager.ROTATE_IN_FEED_AD);
		intents.addAction(AdManager.ADS_UPDATED);
		
		// Registered with LocalBroadcastManager, so only broadcasts from inside this app are
		// received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFeedReceiver, intents);
	}
	
	protected void unregisterReceivers() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFeedReceiver);
	}
	
	private void onContentBlockClicked(ViewHolder holder) {
		ImageView image = (holder.imageViews == null || holder.imageViews.length == 0) ? null : holder.imageViews[0];
		launchFeedBlockDestination(holder.model, getContentBlockTargetTitle(), holder.origJson, image);
	}
	
	private void onNativeAdClicked(ViewHolder holder) {
		// The click is reported before navigating, with the ad's destination and the in-feed
		// position.
		AdManager.Instance.reportAdActivity(holder.model.getId(), AdAction.Click, null, getAdDestination() == null ? null :getAdDestination().toString(), AdPosition.InFeed.toString());
		
		ImageView image = (holder.imageViews == null || holder.imageViews.length == 0) ? null : holder.imageViews[0];
		launchFeedBlockDestination(holder.model, getAdvertisementTargetTitle(), holder.origJson, image);
	}
	
	private void onGalleryClicked(ViewHolder holder) {
		// Needs a first image view and at least one asset, otherwise only an error is logged.
		if (holder.hasValidImageGallery()) {
			CoreApplication.getInstance().launchImageGallery(getActivity(), 1, holder.origJson, holder.imageViews[0]);
		}
		else {
			Logger.e(mLogTag, "Error - Invalid info for image gallery.");
		}
	}
	
	private void launchFeedBlockDestination(FeedBlockData feedblockData, String contentTitle, String originalJson, ImageView image) {
		// Depending on the provider data determine how to handle the content click/touch.
		if (isAdded() && !TextUtils.isEmpty(feedblockData.detailsURL))  {
			String url = feedblockData.detailsURL;
			if ("video".equalsIgnoreCase(feedblockData.detailsURLType)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Video links go to any installed player. With none installed, a toast is shown
				// instead of crashing.
				intent.setDataAndType(Uri.parse(feedblockData.detailsURL), "video/*");
				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(getActivity(), "Unable to play this video",
							Toast.LENGTH_SHORT).show();
				}
			}
			else if ("image".equalsIgnoreCase(feedblockData.detailsURLType)) {
				if (hasValidImage(feedblockData)) {
					GsonBuilder gsonBuilder=new GsonBuilder();
					gsonBuilder.registerTypeAdapter(Date.class,new JsonDateSerializer(true));
					
					CoreApplication.getInstance().launchImageGallery(getActivity(), 2, originalJson, image);	
				}
				else {
					Logger.e(mLogTag, "Error - Invalid info for detailsURLType image.");
				}
			}
			else {
				try {
					//server url is partial so append with content pages base url
					
					if (url.startsWith("/"))
						url = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + url;
						
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("WEBLINK", url);
					if (contentTitle != null) {
						intent.putExtra("TITLE", contentTitle);
					}
					getActivity().startActivity(intent);	
				} catch (Exception e) {
					Logger.e(mLogTag, "Exception generating content url");
				}
			}
		}
		else if (!TextUtils.isEmpty(feedblockData.detailsHTML) )  {
			// Result from HTML POST
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("WEBDATA", feedblockData.detailsHTML);
			getActivity().startActivity(intent);	
		} 
		else {
			if (hasValidImage(feedblockData)) {
				CoreApplication.getInstance().launchImageGallery(getActivity(), 2, originalJson, image);	
			}
		}
	}
	
	private boolean hasValidImage(FeedBlockData feedblockData) {
		// Requires a display image with a non-empty path.
		return feedblockData != null && feedblockData.displayImage != null && !TextUtils.isEmpty(feedblockData.displayImage.path);
	}

	///////////////////////////////////////////////////////////////////////////
	// Start Ad Display Related Methods. 
	///////////////////////////////////////////////////////////////////////////
	private void assignAds(Cursor newData) {
			if (newData != null && mAdMap != null) {
				int adPos = 0;
	
				// The data associated with the supplied id will be used to check what type of data has been populated. 
				mAdMap.clear();
				if (newData.moveToFirst()) {
					// Ensure native ad types are cached with their positions.
					do {
						ModelType modelType = getModelType(newData);
						switch(modelType) {
							case NativeAd:
								// The slot index is shifted by the rotation count, so each
								// rotation moves every native-ad row to the next ad. Example:
								// mAdRotation 2 gives the third assigned slot (adPos 2) the ad for
								// position 4. Slots with no ad do not advance adPos.
								Ad ad = mAdHelper.getAdForPos(mAdRotation + adPos, AdType.InFeed);
								if (ad != null) {
									// Keyed by the row's _id, not its position. bindAdImage looks
									// the ad up with the same _id that bindView reads from the
									// cursor.
									mAdMap.put(newData.getInt(newData.getColumnIndex("_id")), ad);
									adPos++;
								}
								break;
								
							default:
								// For other types, don't cache them.
								break;
						}
					} while (newData.moveToNext());
				}
				
				// Every assignment advances the rotation, including each onLoadFinished. onPause
				// undoes one step because a resume triggers another rotation.
				mAdRotation++;
				// The feed-item count is the total rows minus the ads actually assigned. Native-ad
				// rows that got no ad are counted as feed items.
				Logger.d(mLogTag, String.format("Assigning ads - Feed items:%d Ads:%d", newData.getCount() - adPos, adPos));
		}
	}
	
	// 
	// Rotating ads based on the feed helps ensure that the user always sees feed items that are the same relative to the top of the screen.
	// Assume the following configuration of feed items and ads (FBx = Feed Block no x, Ad = Ad Feed Block)
	// 
	//              Rotation 0    Rotation 1 
	//              ===========   ===========
    //  position 0   FB0           Ad0
	//  position 1   FB1           FB0
	//  position 2   Ad0           Ad1
	//  position 3   FB2           FB1
	//  position 4   Ad1           Ad2
	//  position 5   FB3           FB2
	//  position 6   Ad2           Ad3
	//  position 7   FB4           FB3
	//  etc...
	private void rotateAds() {
		if (mAdapter != null) {
			// Re-assign the ads and refresh the view!
			assignAds(mAdapter.getCursor());
			// rotateAds assigns first, then refreshes, then tracks, so the rebound views and the
			// tracked ads use the new mapping.
			refreshAdViews();
			
			// Post a manipulateAds. This is important because the ads now need to be tracked alongside their corresponding flurry events.
			// This way we know when to report back the ad impression and ad close based on it's rotation.
			manipulateAds(false);
		}
	}
	
	private void manipulateAds(boolean endedScrolling) {
		Logger.d(mLogTag, "Manipulating ads");
		
		SparseArray<Long> currAdsMap = null;

		int start = 0;
		// This is the number of visible children minus one, so the loop below covers child indices
		// 0..end. Example: first visible 10 and last visible 13 give end 3, which covers four
		// children.
		int end = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
		ViewHolder holder = null;
		ArrayList<ViewHolder> visibleBlocks = new ArrayList<ViewHolder>();
		View child;
		
		for (int i = start; i <= end; i++) {
			child = mListView.getChildAt(i);
			holder = child == null ? null : (ViewHolder) child.getTag();
			if (holder != null && holder.modelType != null 
				&& (  holder.modelType == ModelType.NativeAd || endedScrolling) 
				&& holder.model != null 
				&& holder.model.getId() > 0 
				&& isAdVisible(child) == true) {
				
				
				if (endedScrolling) {
					visibleBlocks.add(holder);
				}
				else {
					if (currAdsMap == null) {
						currAdsMap = new SparseArray<Long>();
					}
					// Value is the time in ms when the ad was first seen in this pass. reportAd
					// later measures display time from it.
					currAdsMap.put(holder.model.getId(), System.currentTimeMillis());
				}
				Logger.d(mLogTag, String.format(endedScrolling ? "Content Block[ID:%d, Title:%s] is visible" : "Ad[ID:%d, Title:%s] is visible", holder.model.getId(),holder.model.getTitle() == null ? "" : holder.model.getTitle()));
			}
		}
			
		// If configured to do so, attempt to also record any analytics
		if (endedScrolling) {
			if (shouldReportAnalyticsOnScrollingStop() == true) startViewedHandler(visibleBlocks);
		}
		else {
			boolean adDisplayed = false;
			
			// Logic for Ads
			// Check if any of the newly current ads were in the active cache.. these ones should keep their original timestamp and not tally the counts 
			if (currAdsMap != null && mActiveAdsMap != null) {
				for (int i = 0; i < currAdsMap.size(); i++) {
					int key = currAdsMap.keyAt(i);
					Long value = mActiveAdsMap.get(key);
					if (value != null) {
						adDisplayed = true;
						currAdsMap.put(key, value);
						mActiveAdsMap.remove(key);
					}
				}
			}
			
			// Go through the remaining ads and report them.
			if (mActiveAdsMap != null) {
				reportAds(mActiveAdsMap);
			}
			
			// The rotation timer starts only when newly visible ads appeared and none carried
			// over. It stops when nothing is visible now but something was active before.
			if (!adDisplayed ){
				if (currAdsMap == null) {
					if (mActiveAdsMap != null) {
						// No ads are currently visible - stop the rotation timer
						mAdHelper.stopInFeedAdRotation();
					}
				}
				else {
					// Start counting the newly transitioned ads...
					mAdHelper.startInFeedAdRotation();
				}
			}

			// Now update the active map to the current map for next time.
			mActiveAdsMap = currAdsMap;
		}
	}
	
	/**
	 * Stops rotation and closes out every active ad with its display time before the map is
	 * cleared. mAdMap is non-null here because it is created together with mAdHelper in onCreate.
	 */
	private void clearOutAds() {
		if (mActiveAdsMap != null) {
			mAdHelper.stopInFeedAdRotation();
			reportAds(mActiveAdsMap);
			mActiveAdsMap = null;
		}
		mAdMap.clear();
	}
	
	private void reportAds(SparseArray<Long> adsMap) {
		for (int i = 0; i < adsMap.size(); i++) {
			int key = adsMap.keyAt(i);
			reportAd(key, adsMap.get(key));
		}
	}
	
	private void reportAd(int id, long timestamp) {
		long currStamp = System.currentTimeMillis();

		// Views and closes are only reported when the ad was displayed for longer than a few seconds
		if (currStamp - timestamp > 3 * 1000) {
			AdManager.Instance.reportAdActivity(id, AdAction.View, null, getAdDestination() == null ? null :getAdDestination().toString(), AdPosition.InFeed.toString(), timestamp);
			AdManager.Instance.reportAdActivity(id, AdAction.Close, null, getAdDestination() == null ? null :getAdDestination().toString(), AdPosition.InFeed.toString(), currStamp);
		}
		else {
			Logger.d(mLogTag, String.format("Ad display time :%d", currStamp - timestamp));
		}
		
		 if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			// Flurry Event recording
	        String  flurryEvent = AnalyticsEvent.AD_FEED_SHOW.toString(); 
	        Map<AnalyticsEventProperty, String> fparam = new HashMap<AnalyticsEventProperty, String>();
	    	fparam.put(AnalyticsEventProperty.adid, String.valueOf(id));
	        AnalyticsManager.Instance.recordFlurryAnalytics(flurryEvent, fparam);
	     }
	}
	
	private boolean isAdVisible(View view) {
		// First determine if the view height is sufficiently large to continue with the visibility computation
		int height = view == null ? 0 : view.getHeight();
		// A row that has not been laid out has height 0 and is never counted. This check also
		// keeps the divisions below from dividing by zero.
		if (height <= 0) {
			return false;
		}
		
		int visibleHeight = height;
		
		// Take away, from the visible height, the pixels that have scrolled off the top
		if (view.getTop() < 0) {
			visibleHeight += view.getTop();
		}
		
		// Take away, from the visible height, the pixels that end past the bottom of the list
		if (view.getBottom() > mListView.getHeight()) {
			visibleHeight -= (view.getBottom() - mListView.getHeight());
		}
		
		int minVisibilityPct = 50;
		Logger.d(mLogTag, String.format("Ad is visible:%s. visibleHeight:%d, height:%d, Percent Visible:%d", visibleHeight * 100 / height >= minVisibilityPct, visibleHeight, height, visibleHeight * 100 / height));
		// Integer percent of the row that lies inside the list bounds; at least 50 counts as
		// visible. Example: height 400 and top -150 give visibleHeight 250, which is 62 percent,
		// so visible. Top -250 gives 37 percent, so not visible.
		return ((visibleHeight * 100) / height >= minVisibilityPct);
	}	
	
	private void refreshAdViews() {
		AbsListView list = mListView;
		int start = list.getFirstVisiblePosition();
		int end = list.getLastVisiblePosition();
		View view;
		ViewHolder holder;
		
		for(int i = start; i <= end; i++) {
			// Children are indexed from the first visible row, not from the adapter position, so
			// the child for adapter position i is at i - start. Example: start 12 and i 14 give
			// child 2.
			view = list.getChildAt(i - start);
			holder = view == null ? null : (ViewHolder) view.getTag();
			if (holder != null && holder.modelType == ModelType.NativeAd)	{
				// Refresh the view!
				try{
					// The existing row is passed as convertView, so the adapter rebinds that same
					// view in place and bindAdImage picks up the new mAdMap entry without a full
					// data-set change.
					list.getAdapter().getView(i, view, list);	
				}catch(Exception e){
					Logger.e("Error attempting to refreshAdViews() - adapter possibly null");
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// End Ad Display Related Methods
	///////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////////
	// Start Image Gallery Methods
	//=========================================================================
	protected void bindGalleryPagers(View view, ViewHolder holder) {
		if (view != null && holder != null && holder.model != null) {
			holder.galleryPager = (ViewPager) view.findViewById(R.id.galleryPager);
			// Only assets with a non-empty path become pages, so the pager can end up with zero
			// pages.
			if (holder.galleryPager != null && holder.model.assets != null) {
				ArrayList<ImageInfo> iiList = new ArrayList<ImageInfo>();
				
				for (int i = 0; i < holder.model.assets.length; i ++) {
					if (holder.model.assets[i] != null && !TextUtils.isEmpty(holder.model.assets[i].path)) {
						iiList.add(holder.model.assets[i]);						
					}
				}
				
				ImageInfo[] galleryArray = iiList.toArray(new ImageInfo[iiList.size()]);
				
				if (galleryArray != null) {
				    // Set adapter for the main pager. 
					GalleryPagerAdapter adapter  = new GalleryPagerAdapter(galleryArray, holder);
					
					// Set the pager adapter
					holder.galleryPager.setAdapter(adapter);
				}
			}
		}
	}
	
	private FeedImageView getImageDataFromServer(ImageInfo imageInfo){
	    String imageBaseUrl = null;
		try {
			imageBaseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null ImageInfo gives aspect ratio 1 and an empty image path.
		final float aspectRatio = imageInfo == null? 1 : imageInfo.aspectRatio;
		final String imageUrl =  (imageBaseUrl + (imageInfo == null? "" : imageInfo.path));
		int configImageHeight=Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);
		final FeedImageView  feedImageView = new FeedImageView(getActivity());
		feedImageView.setImageHeight(configImageHeight);
		ImageManager.Instance.setNetworkViewImage(imageUrl, feedImageView, R.drawable.feed_loading, R.drawable.feed_loading, configImageHeight>0?0:aspectRatio);
		return feedImageView;
	}
	
	private void onGalleryItemClick(ViewHolder holder,int currentItem,ImageView imageView) {
	}
	
	public boolean hasValidImageGallery(ViewHolder holder,int currentItem) {
		// currentItem must be below assets.length, otherwise the array access throws.
		return holder.model != null && holder.galleryPager != null && holder.model.assets != null && holder.model.assets.length != 0 && holder.model.assets[currentItem] != null;
	}
	
	private class GalleryPagerAdapter extends PagerAdapter {

	    private ImageInfo[] imageInfos;
	    private ViewHolder viewHolder;

	    public GalleryPagerAdapter(ImageInfo[] imageInfos, ViewHolder viewHolder){
	        this.imageInfos = imageInfos;
	        this.viewHolder = viewHolder;
	    }

	    @Override
	    public int getCount() {

	        return imageInfos != null ? imageInfos.length : 0;
	    }

	    /**
	     * The added view itself is the page key that isViewFromObject compares and destroyItem
	     * removes.
	     */
	    @Override
	    public Object instantiateItem(ViewGroup collection, final int position) {
	        
	    	final FeedImageView  feedImageView = getImageDataFromServer(imageInfos[position]);
	    	feedImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					onGalleryItemClick(viewHolder, position,feedImageView);
				}
	    		
	    	});

	        ((ViewPager) collection).addView(feedImageView);

	        return feedImageView;

	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == (View) object;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
	}
	//=========================================================================
	// End Image Gallery Methods
	///////////////////////////////////////////////////////////////////////////
	
	private void share(FeedBlockData blockData) {
		Logger.d(mLogTag, String.format("Sharing [%s]...",blockData.shareURL));
		SocialManager.Instance.shareText(getActivity(), blockData.shareURL,blockData.title);
	}
	
	private void subscribeToSegment(final FeedBlockData feedData) {
		new AsyncTask<Integer, Integer, Integer>() {
   	     
			@Override
			protected void onPreExecute(){
				showProgressAnimation(true);
            }
	       @Override
	      protected Integer doInBackground(Integer... params) {
	    	int status; 
	        // Status 0 means subscribed, 1 means no data or id 0, and 3 means the call failed or threw.
	        if (feedData != null && feedData.getId() != 0 ) {
	        	try{
		        	status = SegmentsManager.Instance.subscribeToGroup(feedData.getSegmentID(),true) == 0 ? 0 : 3;
		        	// Hidden rows are excluded by the default selection (rec_status != hidden), so
		        	// the block drops out of the feed once the loader reloads.
		        	if (status == 0) {
		        		getFeedManager().setFeedBlockStatus(feedData.getId(), DatabaseManager.DB_REC_STATUS.hidden);
		        	}
	        	}catch(Exception exc){
		        	Logger.logException(exc);
	        		status=3;
	        	}
	        }else{
        		status=1;
	        }
	        return status;
	      }  
	      @Override  
	      protected void onPostExecute(Integer status) {
	    	  // The task can finish after the fragment is detached; in that case no UI is touched.
	    	  if(isAdded()){
	    		showProgressAnimation(false);
	    		if (status==0) {
	    			getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, ListGridFragmentFragment.this);
	    	        mAdapter.notifyDataSetChanged();
	    			Toast.makeText(getActivity(),"Successfully subscribed.",Toast.LENGTH_LONG).show();
	    		}else{
	    			Toast.makeText(getActivity(),"Error subscribing.",Toast.LENGTH_LONG).show();
	    		}
	    	  }
		
	      }
	  }.execute(0);
	}
	
	private void like(FeedBlockData feedBlockData) {
		String fbItemID = feedBlockData.getFacebookID();
		if (TextUtils.isEmpty(fbItemID) == true) {
			Logger.d(mLogTag, "Feed block's source item ID is invalid.");
			return;
		}
		// Store a ref to the pending operation
		Logger.d(mLogTag, "liking feed block...");
		// Login is requested first, with Like queued as the pending operation. mPendingData keeps
		// the block the pending like applies to.
		setFacebookOperation(SocialManager.FacebookOperation.Login);
		setFacebookPendingOperation(SocialManager.FacebookOperation.Like);
		mPendingData = feedBlockData;
	}
	
	private void comment(FeedBlockData feedBlockData) {
		Logger.d(mLogTag, "commenting on feed block...");
	}
	private void processTwitterCallback(Uri uri) {
		if (uri != null) {
			// Only URIs that begin with the registered callback URL are handed on; other launch
			// URIs are ignored.
			if (uri.toString().startsWith(mTwitterCallbackUrl)) {
				SocialManager.Instance.processTwitterCallback(getActivity(), mTwitterCallbackUrl, uri);
			}
		}
	}
	
	private void processInstagramCallback(Uri uri) {
		if (uri != null) {
			if (uri.toString().startsWith(mInstagramCallbackUrl)) {
				SocialManager.Instance.processInstagramCallback(getActivity(), mInstagramCallbackUrl, uri);
			}
		}
	}
	
	// Make sure that the user is logged in
	private int ensureLogin() {
		// The result is the state read before the dialog appears. A later sign-in does not change
		// this return value.
		int result = AuthManager.Instance.getLoginState();
		
		if (AuthManager.Instance.getLoginState() != AuthManager.LOGIN_STATE_USER) {
	    	ErrorDialog errDialog = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
	                @Override
	                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
	                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
	                    	// A positive answer asks the app, by local broadcast, to start
	                    	// authentication.
	                    	CoreApplication.getInstance().localBroadcast(new Intent(BaseActivity.ACTION_FORCE_AUTH));
	                    }
	                }
	            }
	        );
	    	errDialog.setValues(R.string.Sign_In,R.string.sign_in_prompt_text,R.string.Sign_In,R.string.cancel);
	   	 	errDialog.show();
		}
		return result;
	}
	
	protected void updateListWithNewData(final ModelType modelType, final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
		new AsyncTask<Integer, Integer, FeedBlockData[]>() {
	   	     
	        @Override
	        protected void onPreExecute(){
	        }
	       @Override
	      protected FeedBlockData[] doInBackground(Integer... params) {

	  	     FeedBlockData[] newData =  null;
	         if (jsonArr != null && jsonArr.length != 0) {
	           newData = new FeedBlockData[jsonArr.length];
	           // Each entry that fails to parse stays null, and the rest of the batch is still
	           // built.
	           for (int i = 0; i < jsonArr.length; i++) {
	        	   try {
	        		   newData[i] = createModelFromJson(modelType, groupType, jsonArr[i]);
	        	   } catch (JsonSyntaxException jse) {
	        		   Logger.logException(mLogTag, jse);
	        	   }		          
	           }
	         }
	         return newData;
	      }
	      
	      @Override  
	      protected void onPostExecute(FeedBlockData[] data) {
	    	  // Runs on the UI thread. From here on, bindView reads models from mData by position
	    	  // instead of parsing per row.
	    	  mData = data;
	    	  mUpdating = false;
	      }
	  }.execute(0);
	}
	
	// Builds the analytics label from the block's title and subtitle
	private String generateLabel(ViewHolder vh) {
		String content = "";
		if (vh.model.getTitle() != null) {
			content = String.valueOf(vh.model.getTitle());
			if (vh.model.getSubtitle() != null) {
				// A subtitle that already starts with the title, ignoring case, is used alone.
				// Example: "Goal" with "Goal in 90th minute" gives the subtitle; "Goal" with
				// "Match report" gives "Goal - Match report". A null title gives "".
				if (String.valueOf(vh.model.getSubtitle().toLowerCase()).startsWith(String.valueOf(vh.model.getTitle()).toLowerCase())) {
					content = String.valueOf(vh.model.getSubtitle());
				}
				else {
					content = vh.model.getTitle() + " - " + vh.model.getSubtitle();
				}
			}
		}
		return content;
	}
	
	protected void networkErrorDialog() {
		int titleResId = R.string.startup_network_error_title;
		String message = getString(R.string.startup_network_error);
		ErrorDialog errorDlg = new ErrorDialog(getActivity(), null);
		errorDlg.setValues(titleResId, message);
		// The flag is never cleared, so the dialog appears at most once per fragment instance.
		if (!isShowingerrorDlg) {
			isShowingerrorDlg = true;
			errorDlg.show();
		}
	}
	

	  private class ContentBlockViewedHandler extends Handler { 
		    @Override
		    
		    public void handleMessage(Message msg) {
		    	ViewHolder vh = (ViewHolder) msg.obj;
		    	AnalyticsEvent analyticsEvent=null;
				
		    	if (vh.modelType == ModelType.Ad) {
		             analyticsEvent=AnalyticsEvent.AD_CLICK;
		    	}else if(getLoaderId()==StatsBaseFragment.LoaderID.NewsFeed.getValue()){
		    		analyticsEvent=AnalyticsEvent.VIEW_NEWS_CONTENT;
		    	}else{
		    		analyticsEvent=AnalyticsEvent.VIEW_SOCIAL_CONTENT;
		    	}
		    	if (vh != null) {
			        switch (msg.what) {
			            // Content views record the action, id, title, combined label and source.
			            // Ads record only the ad id.
			            case CONTENT_BLOCK_RECORD_MSG_CODE:
			            	Map<AnalyticsEventProperty, String> fparam = new HashMap<AnalyticsEventProperty, String>();
			            	if (vh.modelType == ModelType.Ad) {
			            		fparam.put(AnalyticsEventProperty.adid, String.valueOf(vh.model.getId()));
			            	}
			            	else{
			            		String content = generateLabel(vh);
			            		fparam.put(AnalyticsEventProperty.action, "VIEW");
			            		fparam.put(AnalyticsEventProperty.feedid, String.valueOf(vh.model.getId()));
			            		fparam.put(AnalyticsEventProperty.itemName, String.valueOf(vh.model.getTitle()));
			            		fparam.put(AnalyticsEventProperty.msg, content);
			            		fparam.put(AnalyticsEventProperty.source, String.valueOf(vh.model.source));
			            		
			            	}
			            	
			            	
		            		AnalyticsManager.Instance.recordEvent(analyticsEvent, fparam);
		            		Logger.i("Record block with id: " +  vh.model.getId() + ", " + vh.model.getSubtitle()  + " as viewed.");
		            		Logger.i("analyticsEvent type: " + analyticsEvent.name() + " source: " + vh.model.source);
			            	break;
			
			            default:
			                break;
			        }
			        super.handleMessage(msg);
		    	}
		    }
	  }
	  
	  public class RefreshHandler extends Handler {
		  protected RefreshHandler() {}
		  
		  @Override
		  public void handleMessage(Message msg) {
			  switch (msg.what) {
			  		// Message 1 refreshes feed info. Any other code, including the nudge's 0,
			  		// nudges the feed manager.
			  		case 1:
			  			// Refresh the feed information (dates/times)
			  			mFeedManager.refreshFeedInfo();
			  			break;
			  			  			
			  		default:
			  			// Nudge the feed manager to determine whether it needs refreshing...
			  			mFeedManager.nudgeRefresh();
			  			break;
			  }
			  super.handleMessage(msg);
		  }
	  }
	  
	  // This receiver is to provide the proper UI feedback from actions taken by the Feed Manager
	  private class FeedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Ad broadcasts return before the menu and progress update below; only feed broadcasts
			// reach it.
			if ( AdManager.ROTATE_IN_FEED_AD.equals(action) == true ) {
				// Defer the rotate ad to the subclasses
				onRotateInFeedAd();
			}
			else if ( AdManager.ADS_UPDATED.equals(action) == true ) {
				// Defer the ads update to the subclasses
				onAdsUpdated();
			}
			else {
				if ( FeedManager.FEED_ACTION_NEWCONTENT.equals(action) == true ) {
					// Defer the new feed content to the subclasses
					onNewFeedContent();
				}
				else if ( FeedManager.FEED_ACTION_UPDATE_ERROR.equals(action) == true ) {
					// Defer the feed error to the subclasses
					hideProgressBar();
					onFeedUpdateError();
				}
				else if ( FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND.equals(action) == true ) {
					// Defer the background update completion to the subclasses
					hideProgressBar();
					onBackgroundFeedUpdateComplete();
				}
				else if ( FeedManager.FEED_ACTION_UPDATE_FINISHED_MANUAL.equals(action) == true ) {
					// Defer the manual update completion to the subclasses
					hideProgressBar();
					onManualFeedUpdateComplete();
				}
				else if ( FeedManager.FEED_ACTION_UPDATE_FINISHED_INVALIDATE.equals(action) == true ) {
					// Defer the invalidate completion to the subclasses
					hideProgressBar();
					onInvalidateFeedUpdateComplete();
				}
				else if ( FeedManager.FEED_ACTION_UPDATE_FINISHED_NEXTPAGE.equals(action) == true ) {
					// Defer the next page completion to the subclasses
					onPageFeedUpdateComplete();
				}
				else if ( FeedManager.FEED_ACTION_UPDATING.equals(action) == true ) {
					// Defer the feed updating to the subclasses
					onFeedUpdating();
				}
				
				// Perform a post update UI process 
				//
				// Ensure that the option menu is re-invoked and set the progress bar state
				FragmentActivity act = getActivity();
				// Every feed broadcast syncs the progress indicator with mFeedUpdating and
				// rebuilds the options menu.
				if (act != null) {
					act.setProgressBarIndeterminateVisibility(mFeedUpdating);
					act.supportInvalidateOptionsMenu(); 
				}
				
				// The auto-refresh timer restarts after any feed broadcast that leaves the feed
				// idle.
				if (mFeedUpdating == false) {
					scheduleAutoRefresh();
				}
			}
		}
		  
	  }
	  
	protected class TeamInfoJsonCursorAdapter extends JsonCursorAdapter {

		public TeamInfoJsonCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			super.bindView(view, ctx, cursor);
	        ViewHolder vh = getViewHolder(view);
	        // Runs for every row. bindGalleryPagers returns early when the layout has no gallery
	        // pager.
	        bindGalleryPagers(view, vh);
	        
		}
		
		@Override
		protected void hideTwitterInstaBlock(View view){
			View twitterlayout=view.findViewById(R.id.twitterInstgramLayout);
			if(twitterlayout!=null){
				twitterlayout.setVisibility(View.GONE);
			}
			
		}
		@Override
		protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder vh, boolean evenBlock,int id) {
			// Allow any base class to bind data elements as well.
			boolean retValue = false;
			// Galleries get a swipeable pager in this adapter instead of the base class's
			// thumbnail binding.
			if (vh.modelType == ModelType.Gallery) {
				bindGalleryPagers(view, vh);
				retValue = true;
			}
			else {
				retValue = super.bindModelDefinitionSpecificFields(view, vh, evenBlock, id);
			}
			return retValue;
		}
		
		@Override
		protected boolean bindTweetData(View view, ViewHolder vh) {
			boolean retValue = false;
			
			// Add the twitter data, if available.
			//
			// The following elements are bound
			//  1. socialImage
			//  2. socialText
			//  3. socialIcon

			View twitterlayout=view.findViewById(R.id.twitterInstgramLayout);
			if(twitterlayout!=null && vh.model.isSourceTwitter()){
				boolean isEmptySource = TextUtils.isEmpty(vh.model.sourceName) && TextUtils.isEmpty(vh.model.profileImageURL) && TextUtils.isEmpty(vh.model.sourceHandle);
				if (isEmptySource) {
					twitterlayout.setVisibility(View.GONE);
				}
				else {
					twitterlayout.setVisibility(View.VISIBLE);
					NetworkImageView socialImage=(NetworkImageView)view.findViewById(R.id.socialImage);
					TextView socialHeading=(TextView)view.findViewById(R.id.socialHeading);
					TextView socialText=(TextView)view.findViewById(R.id.socialText);
					ImageView socialIcon=(ImageView)view.findViewById(R.id.socialIcon);
					
					View  nameTxt=view.findViewById(R.id.name);
					if(nameTxt!=null){
						nameTxt.setVisibility(View.GONE);	
					}
					//make social icon visible
					socialIcon.setVisibility(View.VISIBLE);
					
					//heading label
					if (socialHeading != null && !TextUtils.isEmpty(vh.model.sourceName)) {
						// Add the twitter user heading
						socialHeading.setVisibility(View.VISIBLE);
						socialHeading.setText(vh.model.sourceName);
					}
					else {
						socialHeading.setVisibility(View.GONE);
					}

					if (socialText != null && !TextUtils.isEmpty(vh.model.sourceHandle)) {
						socialText.setVisibility(View.VISIBLE);
						// Handles are shown with a single leading @. Example: "team" and "@team"
						// both show "@team".
						socialText.setText(vh.model.sourceHandle.startsWith("@") ? vh.model.sourceHandle : "@"+vh.model.sourceHandle);
					}						
					else {
						socialText.setVisibility(View.GONE);
					}
					
					try{	
						String url = TextUtils.isEmpty(vh.model.profileImageURL)?"http://asdfdaksjfdsf":vh.model.profileImageURL;
						ImageManager.Instance.setNetworkViewImage(url, socialImage, R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
			}
			else {
				// Allow base to display source icon/data
				retValue = super.bindTweetData(view, vh);
			}
			return retValue;
		}
		
		@Override
		protected String getRequiredTimeStamp(ViewHolder vh){
			// Twitter items use the helper's format upper-cased. Others use a relative span such
			// as "5 minutes ago".
			return vh.getSourceType() == SourceType.Twitter ?  DateTimeHelper.getTwitterDate(vh.model.startDate.getTime()).toUpperCase() :  super.getRequiredTimeStamp(vh);
		}
		
		@Override
		protected boolean bindInstagramData(View view, ViewHolder vh) {
			boolean retValue = false;
			
			// Add the Instagram data, if available.
			//
			// The following elements are bound
			//  1. socialImage
			//  2. socialText
			//  3. socialIcon

			View instagramLayout=view.findViewById(R.id.twitterInstgramLayout);
			if(instagramLayout!=null && vh.model.isSourceInstagram()){
				boolean isEmptySource = TextUtils.isEmpty(vh.model.sourceName) && TextUtils.isEmpty(vh.model.profileImageURL);
				if (isEmptySource) {
					instagramLayout.setVisibility(View.GONE);
				}
				else {
					instagramLayout.setVisibility(View.VISIBLE);
					NetworkImageView socialImage=(NetworkImageView)view.findViewById(R.id.socialImage);
					TextView socialHeading=(TextView)view.findViewById(R.id.socialHeading);
					TextView socialText=(TextView)view.findViewById(R.id.socialText);
					ImageView socialIcon=(ImageView)view.findViewById(R.id.socialIcon);
					
					View  nameTxt=view.findViewById(R.id.name);
					if(nameTxt!=null){
						nameTxt.setVisibility(View.GONE);	
					}
					//hide social icon
					socialIcon.setVisibility(View.GONE);
					
					//heading label
					if(socialHeading != null && !TextUtils.isEmpty(vh.model.sourceName)){
						socialHeading.setText(vh.model.sourceName);
						socialHeading.setVisibility(View.VISIBLE);
					}else{
						socialHeading.setVisibility(View.GONE);
					}
					socialText.setVisibility(View.GONE);
					
					try{	
						String url = TextUtils.isEmpty(vh.model.profileImageURL)?"http://asdfdaksjfdsf":vh.model.profileImageURL;
						ImageManager.Instance.setNetworkViewImage(url, socialImage, R.drawable.profile_default_thumb, R.drawable.profile_default_thumb);
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
			}
			else {
				// Allow base to display source icon/data
				retValue = super.bindInstagramData(view, vh);
			}
			return retValue;
		}
		
		@Override
	    protected boolean bindSourceIcon(View view, ViewHolder vh) {
			boolean retValue = false;
			
			SourceType source =  vh.getSourceType();
			
			// Display the source icon
			ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);
			if (ivSource != null) {
				// Unlike the base version, this also hides the source icon for Twitter items;
				// bindTweetData shows socialIcon for them instead.
				boolean iconHidden = (vh.model == null ||
						              source == SourceType.Unknown ||
						              vh.model.shouldHideTimestamp() ||
				                      (vh.model != null && (vh.model.isSourceTwitter())) );
				ivSource.setVisibility(iconHidden ? View.GONE : View.VISIBLE);
				if (iconHidden == false) {
					ivSource.setImageResource(vh.model.isSourceFacebook() ? R.drawable.ic_feed_facebook : 
					                          (vh.model.isSourceTwitter() ? R.drawable.ic_feed_twitter : R.drawable.ic_feed_instagram));
					retValue = true;
				}
				else {
					retValue = false;
				}
			}
			return retValue;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Start ViewHolder and Adapter
	///////////////////////////////////////////////////////////////////////////
	@SuppressLint("DefaultLocale")
	public class JsonCursorAdapter extends CursorAdapter implements View.OnClickListener {
		
		private int lastPosition = -1;

		public JsonCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView(Context ctx, Cursor cursor, ViewGroup root) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ModelType modelType = getModelType(cursor);
			// The layout depends on the current row's model and content type. The null root means
			// the row's layout params come from the ListView when it is added.
			return inflater.inflate(getLayoutForModel(modelType, cursor), null);
		}
		
		protected int getLayoutForModel(ModelType modelType, Cursor cursor){
			// By default, all feed blocks resolve to the standard type. As 
			// other feed blocks get supported, revise this switch method.
			FeedBlockLayout retValue = FeedBlockLayout.Standard;
			switch (modelType) {
					case Ad:
						retValue = FeedBlockLayout.Ad;
						break;
						
					case Gallery:
						retValue = FeedBlockLayout.GalleryLeft;
						break;
						
					case NativeAd:
						retValue = FeedBlockLayout.NativeAd;
						break;
						
					case ContentBlock:
						FeedManager.FeedContentType contentType = getContentType(cursor);
						switch(contentType) {
							// Only content blocks look at the content type. Segment blocks get
							// their own layout and all others the standard one.
							case Segment:
								retValue = FeedBlockLayout.Segment;
								break;
								
							default:
								retValue = FeedBlockLayout.Standard;
								break;
						}
				}
			return FeedBlockLayout.getLayoutFromType(retValue);
		}
		
		@Override
		public void bindView(View view, Context ctx, Cursor cursor) {
			String jsonData = cursor.getString(cursor.getColumnIndex("json"));
			int id =  cursor.getInt(cursor.getColumnIndex("_id"));
			// Retrieve the view holder instance for this view
	        ViewHolder vh = getViewHolder(view);
	        
	        // (Re-)Populate model data.
	        instantiateModel(cursor, vh, jsonData);
	        
	        vh.origJson = jsonData;
	        // The holder's type comes from the model's modelDefinitionID, not from the cursor
	        // column used to choose the layout.
	        vh.setModelType();
	        // Content blocks and galleries start with their content layout shown.
	        View contentLayout = null;
	        if (vh.modelType == ModelType.ContentBlock || vh.modelType == ModelType.Gallery) {
	        	contentLayout = view.findViewById(R.id.contentLayout);
	        }
	        if (contentLayout != null) {
	        	// Reset to visible first because a recycled row may have had this region hidden by
	        	// an earlier bind.
	        	contentLayout.setVisibility(View.VISIBLE);
	        }
	        
	        // Allow the view to populate the elements common across all content
	        boolean sizeNeeded =  bindTitles(view, vh);
			bindImageViews(view, vh);
			boolean evenBlock = cursor.getPosition() % 2 == 0 ? true : false;
	        
			if (bindModelDefinitionSpecificFields(view, vh, evenBlock,id) == true) {
				sizeNeeded = true;
			}
			
	        View socialSection = null;
	        if (vh.modelType == ModelType.ContentBlock || vh.modelType == ModelType.Gallery) {
	        	socialSection=view.findViewById(R.id.feedFooter);	
	        }
			boolean hasSocialData = bindSocialFooter(view, vh);
			if (bindSourceIcon(view, vh)) {
				hasSocialData = true;
			}
					
			// Social data or a segment block counts as content.
			if (hasSocialData || vh.getContentType() == FeedManager.FeedContentType.Segment) {
				sizeNeeded = true;
			}
			
			// If there is no other content displayed then it's a waste of time showing the the contentLayout region.
			if (sizeNeeded == false && contentLayout != null) {
				Logger.e(mLogTag, String.format("Hiding content layout[block ID:%d] as there is no textual content.", vh.model == null ? 0 : vh.model.getId()));
				contentLayout.setVisibility(View.GONE);
			}
			
			if (hasSocialData == false && socialSection != null) {
				Logger.e(mLogTag, String.format("Hiding social layout[block ID:%d] as there is no social content.", vh.model == null ? 0 : vh.model.getId()));
				socialSection.setVisibility(View.GONE);
			}
			
			// check here to be supported by client
			if(CoreApplication.theInstance().isDFPAdSupported()){
				bindDFPAds(cursor.getPosition(), view);
			}
			
			if(Config.Instance.getConfigBoolVal(ConfigValue.HomeFeedImageAnimationSupported)){
				// Rows bound at a higher position than the previous one animate up from the
				// bottom; others drop from the top.
				Animation animation = AnimationUtils.loadAnimation(ListGridFragmentFragment.this.getContext(), cursor.getPosition() > lastPosition ?
	                    R.anim.up_from_bottom : R.anim.drop_from_top);
				view.startAnimation(animation);
		        lastPosition = cursor.getPosition();	
			}
	        
	        
	        // Stored last. onItemClick and manipulateAds read the holder back from this tag.
	        view.setTag(vh);
		}

		@Override
		public int getItemViewType(int position) {
			int retValue = 0;
			// CursorAdapter.getItem moves the shared cursor to this position before the model type
			// is read.
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			ModelType modelType = getModelType(cursor);
			switch (modelType) {
				case Unknown:
					Logger.e(mLogTag, "Error - Unknown Model type being used in List");
					// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of unknown type are
					// never recycled.
					retValue = -1;
					break;
				default:
					// Segment content blocks get their own layout, so they must not share recycled views with standard ones.
					retValue = (modelType == ModelType.ContentBlock && getContentType(cursor) == FeedManager.FeedContentType.Segment) ? ModelType.Segment.getViewType() : modelType.getViewType();
					break;
			}
			return retValue;
		}

		@Override
		public int getViewTypeCount() {
			// Android requires every value returned by getItemViewType other than -1 to be below
			// this count. Each non-Unknown type's getViewType() must therefore fit in 0..count-1.
			return ModelType.values().length - 1;
		}
		
		@Override
		public void onClick(View v) {
			try {
			// Buttons bound in bindSocialFooter and bindSegmentButton carry the row's
			// FeedBlockData as their tag. Any exception in a handler is caught and printed.
			FeedBlockData feedblockData = (FeedBlockData) v.getTag();
				
			if ( feedblockData != null ) {
				int vid = v.getId();
				if ( vid == R.id.btnShare ) {
					if (!TextUtils.isEmpty(feedblockData.shareURL) ) {
						if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
							// Flurry Event recording
							AnalyticsEvent analyticsEvent=null;
							if(getLoaderId()==StatsBaseFragment.LoaderID.NewsFeed.getValue()){
								analyticsEvent=AnalyticsEvent.VIEW_NEWS_SHARE;
							}else{
								analyticsEvent=AnalyticsEvent.VIEW_SOCIAL_SHARE;
							}
							Map<AnalyticsEventProperty, String> fparam = new HashMap<AnalyticsEventProperty, String>();
							fparam.put(AnalyticsEventProperty.feedid, String.valueOf(feedblockData.getId()));
						    AnalyticsManager.Instance.recordEvent(analyticsEvent, fparam);
						}
						 share(feedblockData);
					}
				} 
				else if(vid == R.id.btnSubscribe){
					subscribeToSegment(feedblockData);
				}
				else if ( vid == R.id.btnLike ) {
					// Login-gated actions proceed only when the login state is LOGIN_STATE_USER. Any
					// other state shows the sign-in dialog instead.
					if(AuthManager.LOGIN_STATE_USER == ensureLogin()){
						like(feedblockData);
					}
					
				}
				else if ( vid == R.id.btnComment ) {
					if(AuthManager.LOGIN_STATE_USER == ensureLogin()){
						comment(feedblockData);
					}
					
				}
				else if ( vid == R.id.btnRetweet ) {
					if ( (feedblockData.getTweetID() > 0) 
						 && AuthManager.LOGIN_STATE_USER == ensureLogin()) {
						SocialManager.Instance.retweet(getActivity(), mTwitterCallbackUrl, feedblockData.getTweetID());
					}
					
				}
				else if ( vid == R.id.btnReply ) {
					// Captured as final so the dialog's click listener can use it after this call
					// returns.
					final long tweetId = feedblockData.getTweetID();
					if ( tweetId > 0
						 && AuthManager.LOGIN_STATE_USER == ensureLogin()) {
						final Dialog dialog = new Dialog(getActivity());
						dialog.setContentView(R.layout.dialog_twitter_status);
			            dialog.setTitle("Reply to Status");
	
			            // Get the custom dialog view components
	                    final EditText etStatus = (EditText) dialog.findViewById(R.id.etStatus);
	                    
	                    ((Button) dialog.findViewById(R.id.btnTweet)).setOnClickListener(new View.OnClickListener() {
	                         @Override
	                         public void onClick(View v) {
	                              final String status = etStatus.getText().toString();
	                              dialog.dismiss();
	                              // The dialog closes either way, but an empty reply is not sent.
	                              if (!TextUtils.isEmpty(status)) {
	                            	  SocialManager.Instance.replyToTweet(getActivity(), mTwitterCallbackUrl, tweetId, status);
	                              }
	                         }
	                    });
						dialog.show();
					}
				}
				else if ( vid == R.id.btnStar ) {
					if ( (feedblockData.getTweetID() > 0) 
						 && AuthManager.LOGIN_STATE_USER == ensureLogin()) {
						SocialManager.Instance.addTweetToFavs(getActivity(), mTwitterCallbackUrl, feedblockData.getTweetID());
					}
					
				}
				else if ( vid == R.id.btnFavorite ) {
					if ( (TextUtils.isEmpty(feedblockData.getInstagramID()) == false) 
						 && AuthManager.LOGIN_STATE_USER == ensureLogin()) {
						SocialManager.Instance.likeOnInstagram(getActivity(), mInstagramCallbackUrl, feedblockData.getInstagramID());
					}
					
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		///////////////////////////////////////////////////////////////////////////
		// Start View Holder/Binding code
		///////////////////////////////////////////////////////////////////////////
		protected ViewHolder getViewHolder(View view) {
			Object data =  view.getTag();
			// A fresh view has no tag yet. Recycled views reuse their holder, which is why every
			// bind resets visibility.
			return data == null ? new ViewHolder() : (ViewHolder) data;
		}
		
		protected boolean bindDFPAds(int position,View view){
			return false;
		}
			
		protected FeedBlockData instantiateModel(Cursor cursor, ViewHolder vh, String jsonString) {
			// Create a data model if none has been created. It's up to the views
			// and template layouts to handle the missing data.
			if (mData == null) {
				if (mUpdating == false) {
					mUpdating = true;
				}
				try {
					vh.model = createModelFromJson(getModelType(cursor), getFeedGroupType(cursor), jsonString);
				} catch (JsonSyntaxException jse) {
					Logger.logException(mLogTag, jse);
				}
			}
			else if (cursor.getPosition() < mData.length) {
				// An entry can be null when its JSON failed to parse. Positions past the array
				// leave vh.model as it was.
				vh.model = mData[cursor.getPosition()];
			}
			return vh.model;
		}
		
		protected boolean bindTitles(View view, ViewHolder vh) {
			boolean retValue = false;
			
			// Find and bind the name element, if it's present
			vh.tvName = (TextView) view.findViewById(R.id.name);
			if (vh.tvName != null) {
				if (vh.model != null && !TextUtils.isEmpty(vh.model.title) && !vh.model.hidetitle) {
					vh.tvName.setVisibility(View.VISIBLE);
					vh.tvName.setText(vh.model.title);
					retValue = true;
				}
				else {
					vh.tvName.setVisibility(View.GONE);
				}
			}
			
			// Find and bind the subtitle element, if it's present
			vh.tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
			if (vh.tvSubtitle != null) {
				if (vh.model != null && !TextUtils.isEmpty(vh.model.subtitle)) {
					vh.tvSubtitle.setVisibility(View.VISIBLE);
					vh.tvSubtitle.setText(vh.model.subtitle);
					retValue = true;
				}
				else {
					vh.tvSubtitle.setVisibility(View.GONE);
				}
			}
			return retValue;
		}
		
		protected void bindImageViews(View view, ViewHolder vh) {
			// Galleries bind three image views and videos two, with index 1 the play image.
			// Unknown types keep whatever the holder already had.
			if (vh.modelType == ModelType.Gallery) {
				vh.imageViews = new ImageView[] { (FeedImageView) view.findViewById(R.id.mainImage),
												  (ImageView) view.findViewById(R.id.leftImage),
												  (ImageView) view.findViewById(R.id.rightImage) };
			}
			else if (vh.isVideoLayout()) {
				vh.imageViews = new ImageView[] { (ImageView) view.findViewById(R.id.mainImage),
						                          (ImageView) view.findViewById(R.id.playImage) };
			}
			else if (vh.modelType == ModelType.Unknown) {
				Logger.d(mLogTag, "Unknown model type - cannot bind image view.");
			}
			else {
				vh.imageViews = new FeedImageView[] { (FeedImageView) view.findViewById(R.id.mainImage) };
			}
		}
		
		protected boolean bindModelDefinitionSpecificFields(View view, ViewHolder vh, boolean evenBlock,int id) {
			// Allow any base class to bind data elements as well.
			boolean retValue = false;
			
			switch (vh.modelType) {
				case Ad: 		    
					break;

				case ContentBlock:
					if (vh.isHtmlLayout() == true ) {
						retValue = bindHtml(view, vh);
					}
					else {
						boolean imageBound = bindDisplayImage(vh);
						View gradient = view.findViewById(R.id.ivGradient);
						View playIndicatorBtn = view.findViewById(R.id.ivPlayButton);
						View imageView = view.findViewById(R.id.playImage);
						
						if(gradient!=null){
							// The gradient is shown only over a bound display image.
							gradient.setVisibility(imageBound? View.VISIBLE : View.GONE);
						}
						
						if (playIndicatorBtn != null) {
							playIndicatorBtn.setVisibility(vh.isVideoLayout() ? View.VISIBLE : View.GONE);
						}
						
						if (imageView != null) {
							imageView.setVisibility(vh.isVideoLayout() ? View.VISIBLE : View.GONE);
						}
						
						if ( vh.isTweetLayout() == true || vh.isInstagramLayout() == true ) {
							if (vh.isTweetLayout() == true) {
								retValue = bindTweetData(view, vh);
							}
							
							if (vh.isInstagramLayout() == true) {
								retValue = bindInstagramData(view, vh);
							}
						} else {
							hideTwitterInstaBlock(view); 
						}
						//segment button binding
						if (vh.getContentType() == FeedManager.FeedContentType.Segment){
							bindSegmentButton(view, vh);
						}
					}
					break;
					
				case Gallery:
					bindGalleryThumbs(vh);
					break;
				
				case NativeAd:
					bindAdImage(vh,id);
					break;
				
				default:
					break;
			}
			
			return retValue;
		}

		protected void hideTwitterInstaBlock(View view){
			
		}
		
		
		@SuppressLint("SetJavaScriptEnabled")
		private boolean bindHtml(View view, ViewHolder vh) {
			boolean retValue = false;
			
			vh.wvHtml = (WebView)view.findViewById(R.id.webView); 
			
			if (vh.wvHtml != null && vh.isHtmlLayout()) {
				vh.wvHtml.getSettings().setJavaScriptEnabled(true);
				vh.wvHtml.loadData(vh.model.detailsHTML, "text/html", "utf-8");
				retValue = true;
			}
			
			return retValue;
		}
		
		// Subclasses should override this method if they want to bind Tweet data to the view
		protected boolean bindTweetData(View view, ViewHolder vh) {
			return false;
		}

		// Subclasses should override this method if they want to bind Instagram data to the view
		protected boolean bindInstagramData(View view, ViewHolder vh) {
			return false;
		}
		protected boolean bindDisplayImage(ViewHolder vh ) {
			boolean retValue = false;
			
			if ( vh != null && vh.model != null && vh.imageViews != null && vh.imageViews.length > 0 && vh.imageViews[0] != null ) {
				FeedImageView mainImageView = (FeedImageView) vh.imageViews[0];
				
				if (vh.model.displayImage != null && !TextUtils.isEmpty(vh.model.displayImage.path) ) {
					mainImageView.setVisibility(View.VISIBLE);
					
					final float aspectRatio = vh.model.displayImage.aspectRatio;
					try{
						String imageUrl=ImageManager.Instance.getDensitySpecUrl(vh.model.displayImage.path);
						int configImageHeight=Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);
						mainImageView.setImageHeight(configImageHeight);
						int loadingimagepadding=getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
						mainImageView.setLoadingImagePadding(loadingimagepadding, loadingimagepadding, loadingimagepadding, loadingimagepadding);
						mainImageView.setImagePadding(0, 0, 0, 0);
						ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.feed_loading, R.drawable.feed_loading, configImageHeight>0?0:aspectRatio);
					}catch(Exception e){
						Logger.e(mLogTag, "Exception while loading image");
					}
					// For video rows, the play image is shown or hidden together with the main
					// image.
					if (vh.isVideoLayout() && vh.imageViews[1] != null) {
						vh.imageViews[1].setVisibility(View.VISIBLE);
					}
					retValue = true;
				}
				else {
					mainImageView.setVisibility(View.GONE);
					if (vh.isVideoLayout()) {
						vh.imageViews[1].setVisibility(View.GONE);
					}
				}
			}
			return retValue;
		}
		
		protected boolean bindModelImage(ViewHolder vh ) {
			boolean retValue = false;
			
			if ( vh != null 
					&& vh.model != null 
					&& vh.imageViews != null 
					&& vh.imageViews.length > 0
					&& vh.imageViews[0] != null )
			{
				NetworkImageView mainImageView = (NetworkImageView) vh.imageViews[0];
				
				mainImageView.setVisibility(View.VISIBLE);
				try{
					String url;
					if ((vh.model.displayImage != null) && !TextUtils.isEmpty(vh.model.displayImage.path)) {
						url = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl),vh.model.displayImage.path);
					}
					else {
						url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
					}
					
					try {
						new URL(url);
					} catch (MalformedURLException e) {
						url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
					}
					ImageManager.Instance.setNetworkViewImage(url, mainImageView, R.drawable.ic_default_recipe, R.drawable.ic_default_recipe);
					retValue = true;
				}catch(Exception exc){
					Logger.e(mLogTag, "Exception while loading image");
				}
			}
			return retValue;
		}

		private boolean bindAdImage(ViewHolder vh,int id ) {
			boolean retValue = false;
			
			if ( vh != null && vh.model != null && vh.imageViews != null && vh.imageViews.length > 0 && vh.imageViews[0] != null ) {
				FeedImageView mainImageView = (FeedImageView) vh.imageViews[0];
				// The id is the row's _id, the same key assignAds used. Without an assigned ad the
				// image is hidden.
				Ad ad=mAdMap==null?null:mAdMap.get(id);
				
				if (ad != null && ad.getFeedImage() != null && !TextUtils.isEmpty(ad.getFeedImage().path) ) {
					mainImageView.setVisibility(View.VISIBLE);
					try{
						final float aspectRatio = ad.getFeedImage().aspectRatio;
						final String imageUrl = ImageManager.Instance.getDensitySpecUrl(ad.getFeedImage().path);
						// The row's model is overwritten with the ad's id, title and link. This
						// way clicks launch the ad URL, click reports use the ad id, and
						// manipulateAds tracks the ad by its own id.
						vh.model.setId(ad.getId());
						vh.model.title=ad.getTitle();
						vh.model.detailsURL=ad.getAdUrl();
						vh.model.detailsURLType=ad.getAdUrlType();
						vh.model.subtitle=String.valueOf(ad.getFeedImage().aspectRatio);
						int configImageHeight=Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);
						mainImageView.setImageHeight(configImageHeight);
						int loadingimagepadding=getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
						mainImageView.setLoadingImagePadding(loadingimagepadding, loadingimagepadding, loadingimagepadding, loadingimagepadding);
						mainImageView.setImagePadding(0, 0, 0, 0);
						ImageManager.Instance.setNetworkViewImage(imageUrl, mainImageView, R.drawable.feed_loading, R.drawable.feed_loading, configImageHeight>0?0:aspectRatio);
					
						if (vh.isVideoLayout() && vh.imageViews[1] != null) {
							vh.imageViews[1].setVisibility(View.VISIBLE);
						}
						retValue = true;
					}catch(Exception e){
						Logger.e(mLogTag, "Exception while loading image");
					}
				}
				else {
					Logger.d(mLogTag, "Error - Ad image is null");
					mainImageView.setVisibility(View.GONE);
					if (vh.isVideoLayout()) {
						vh.imageViews[1].setVisibility(View.GONE);
					}
				}
			}
			return retValue;
		}
		
		private FeedBlockLayout getContentLayoutType(FeedBlockData model) {
			return model.isSourceTwitter() ? FeedBlockLayout.Tweet :
									 (model.isHtml()  ? FeedBlockLayout.Html :
									 (model.isArticle() ? FeedBlockLayout.Hero :
									 (model.isVideo()) ?  (new Random().nextInt() % 2 == 1 ? FeedBlockLayout.VideoRight : FeedBlockLayout.VideoLeft) :
									 (model.isHero() ? FeedBlockLayout.Hero : FeedBlockLayout.Standard)));
		}
		
		private int getDefTweetImageID() {
			return R.drawable.feed_twittericon;
		}

		private boolean bindGalleryThumbs(ViewHolder vh) {
			boolean retValue = false;
			
			if (vh != null && vh.model != null && vh.imageViews != null) {
				ImageInfo lastGoodImage = null;
				int entryPos = 0;
				
				// Use the last good image for all of the image view locations, for maximum coverage.
				for(int i = 0; i < vh.imageViews.length; i++) {
					if ( vh.imageViews[i] != null ) {
						try {
							ImageInfo imageInfo = null;
							if (vh.model.assets != null) {
								for(int j = entryPos; j < vh.model.assets.length; j++) {
									entryPos++;
									imageInfo = vh.model.assets[j];
									if (imageInfo != null && !TextUtils.isEmpty(imageInfo.path)) {
										lastGoodImage = imageInfo;
										break;
									}
								}
							}
							
							if (imageInfo == null) {
								imageInfo = lastGoodImage;
							}
	
							if (retValue == false && imageInfo != null) {
								retValue = true;
							}
							
							final String imageBaseUrl =  ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/";
	
							final float aspectRatio = imageInfo == null? 1 : imageInfo.aspectRatio;
							final String imageUrl =  (imageBaseUrl + (imageInfo == null? "" : imageInfo.path));
							
							final ImageView view = vh.imageViews[i];
							int configImageHeight=Config.Instance.getConfigIntVal(ConfigValue.FeedBlockImageHeight);
							// On the main thumbnail, use the FeedImageView to maintain aspect as per the image definition
							//
							// The side images get the configured height.
							if ( i == 0 ) {
								FeedImageView mainImage = (FeedImageView) view;
								mainImage.setImageHeight(configImageHeight);

								int loadingimagepadding=getActivity().getResources().getDimensionPixelSize(R.dimen.feed_loading_image_padding);
								mainImage.setLoadingImagePadding(loadingimagepadding, loadingimagepadding, loadingimagepadding, loadingimagepadding);
								int leftimagepadding=getActivity().getResources().getDimensionPixelSize(R.dimen.feed_gallery_side_image_width);
								mainImage.setImagePadding(leftimagepadding, 0, leftimagepadding, 0);
								ImageManager.Instance.setNetworkViewImage(imageUrl, mainImage, R.drawable.feed_loading, R.drawable.feed_loading, configImageHeight>0?0:aspectRatio);
							}
							else {
								 
								if (configImageHeight > 0 ) {
									// The side images take the configured height only when it is
									// positive.
									WidgetHelper.setViewDimensions(mContext, view, -1000, configImageHeight);
								}
								view.setImageDrawable(null);
								
								ImageManager.Instance.getImage(imageUrl, new OperationDataListener<Bitmap>() {
									
									@Override
									public void onOperationComplete(int status, String moreInfo,
											Bitmap data) {
										// Only status 0 sets the bitmap. Otherwise the view stays
										// empty because its drawable was cleared above.
										if(status==0){
											view.setImageBitmap(data);
										}
									}
								});
								
							}
							
						} catch (Exception e) {
							Logger.e(mLogTag, "Exception while loading gallery block image");
						}
					}
				}
			}
			
			return retValue;
		}
		// Segment subscribe button
		private void bindSegmentButton(View view, ViewHolder vh){
			Button btn = (Button)view.findViewById(R.id.btnSubscribe);
			btn.setOnClickListener(this);
			// onClick reads this model back from the tag to subscribe.
			btn.setTag(vh.model);
		}
		
		private boolean bindSocialFooter(View view, ViewHolder vh) {
			boolean retValue = false;
			
			boolean hasTweetID = vh.model == null ? false : (vh.model.getTweetID() > 0 ? true : false);
			boolean hasInstagramID = (vh.model == null || TextUtils.isEmpty(vh.model.getInstagramID())) ? false : true;
			boolean hasFacebookID = false;
			// Sharing needs both a non-empty share URL and allowSharing on the model.
			boolean hasShareData = vh.model == null ? false : (TextUtils.isEmpty(vh.model.shareURL) ? false : vh.model.allowSharing);

			// Share button - if URL is not null or empty then enable click 
			if (bindSocialButtonData(view, R.id.btnShare, vh.model, hasShareData) == true) {
				retValue = true;
			}

			// Favorite button (Instagram)
			if (bindSocialButtonData(view, R.id.btnFavorite, vh.model, hasInstagramID) == true) {
				retValue = true;
			}
			
			// Retweet button
			if (bindSocialButtonData(view, R.id.btnRetweet, vh.model, hasTweetID) == true) {
				retValue = true;
			}
	
			// Reply button
			if (bindSocialButtonData(view, R.id.btnReply, vh.model, hasTweetID) == true) {
				retValue = true;
			}
			
			// Star button (Twitter)
			if (bindSocialButtonData(view, R.id.btnStar, vh.model, hasTweetID) == true) {
				retValue = true;
			}

			// Reply Button (Facebook)
			if (bindSocialButtonData(view, R.id.btnComment, vh.model, hasFacebookID) == true) {
				retValue = true;
			}
			
			// Like Button (Facebook)
			if (bindSocialButtonData(view, R.id.btnLike, vh.model, hasFacebookID) == true) {
				retValue = true;
			}
			
			// Timestamp
			vh.tvTimestamp = (TextView) view.findViewById(R.id.timestamp);
			if (vh.tvTimestamp != null) {
				// A visible timestamp alone makes the footer count as having social data.
				if (vh.model != null && vh.model.startDate != null && !vh.model.shouldHideTimestamp()) {
					vh.tvTimestamp.setVisibility(View.VISIBLE);
				    vh.tvTimestamp.setText(getRequiredTimeStamp(vh));
					retValue = true;
				}
				else {
					vh.tvTimestamp.setVisibility(View.GONE);
				}
			}
				
			return retValue;
		}
		
		protected String getRequiredTimeStamp(ViewHolder vh){
			return DateUtils.getRelativeTimeSpanString(vh.model.startDate.getTime()).toString();
		}
		
		private boolean bindSocialButtonData(View view, int id, FeedBlockData model, boolean hasIDData) {
			boolean retValue = false;
			
			ImageButton btn = (ImageButton) view.findViewById(id);
			if (btn != null) {
				if (hasIDData == true) {
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(this);
					// The model is stored on the button so onClick can recover it from the tag.
					btn.setTag(model);
					retValue = true;
				}
				else {
					btn.setVisibility(View.GONE);
				}
			}
			
			return retValue;
		}

	    protected boolean bindSourceIcon(View view, ViewHolder vh) {
			boolean retValue = false;
			
			SourceType source =  vh.getSourceType();
			
			// Display the source icon
			ImageView ivSource = (ImageView) view.findViewById(R.id.ivSource);
			if (ivSource != null) {
				boolean iconHidden = (vh.model == null ||
						              source == SourceType.Unknown ||
						              vh.model.shouldHideTimestamp());
				ivSource.setVisibility(iconHidden ? View.GONE : View.VISIBLE);
				if (iconHidden == false) {
					ivSource.setImageResource(vh.model.isSourceFacebook() ? R.drawable.ic_feed_facebook : 
					                          (vh.model.isSourceTwitter() ? R.drawable.ic_feed_twitter : R.drawable.ic_feed_instagram));
					retValue = true;
				}
			}
			return retValue;
		}
	}
	
	public class ViewHolder {
		
		// The TextView and imageview should be bound to the views in the list, when
		// the "relative" view is bound. These can be used for other animation, where 
		// it may be needed to offset the view for the population stage.
		protected ModelType modelType = ModelType.Unknown;
		protected FeedBlockData model;
		protected String origJson;
		
		protected ImageView[] imageViews;
		protected TextView tvName;
		protected TextView tvSubtitle;
		protected TextView tvTimestamp;
		protected WebView wvHtml;
		protected ViewPager galleryPager;
		
		protected ViewHolder() {}
		
		public String getJson() {
			return origJson;
		}
		public void setJson(String json) {
			origJson = json;
		}
		
		public void setModelType() {
			if (model != null) {
				// A null model leaves modelType unchanged.
				modelType = ModelType.fromInt(model.modelDefinitionID);	
			}
		}
		
		public ModelType getModelType() {
			return modelType;
		}
		
		public FeedBlockData getModel() {
			return model;
		}
		
		public ViewPager getGalleryPager() {
			return this.galleryPager;
		}
		
		public void setGalleryPager(ViewPager pager) {
			galleryPager = pager;
		}
		
		public void setImageViews(ImageView[] ivArr) {
			imageViews = ivArr;
		}
		
		public boolean isVideoLayout() {
			return model == null ? false : model.isVideo();
		}
		
		public boolean isArticleLayout() {
			return model == null ? false : model.isArticle();
		}
		
		public boolean isTweetLayout() {
			return model == null ? false : model.isSourceTwitter();
		}
		
		public boolean isInstagramLayout() {
			return model == null ? false : model.isSourceInstagram();
		}
		
		public boolean isHtmlLayout() {
			// Subclasses can override,
			return false;
		}
		
		public FeedManager.FeedContentType getContentType() {
			// Any non-zero segment id makes the block a segment.
			return ((model != null && model.getSegmentID() != 0) ? FeedManager.FeedContentType.Segment : FeedManager.FeedContentType.Unknown);
		}
		
		public SourceType getSourceType() {
			SourceType source =  SourceType.Unknown;
			
			if (model != null) {
				// When several source flags are set, Facebook wins, then Instagram, then Twitter.
				source = model.isSourceFacebook() ? SourceType.Facebook :
					     (model.isSourceInstagram() ? SourceType.Instagram :
					     (model.isSourceTwitter() ? SourceType.Twitter : SourceType.Unknown)); 
			}
			
			return source;
		}
		
		public boolean hasValidImageGallery() {
			// Needs a first image view and at least one asset entry, but does not check the asset
			// paths.
			return model != null 
					&& imageViews != null 
					&& imageViews.length != 0 
					&& imageViews[0] != null 
					&& model.assets != null 
					&& model.assets.length != 0;
		}
		
		public void setModelType(ModelType type) {
			modelType = type;
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// End ViewHolder and Adapter
	///////////////////////////////////////////////////////////////////////////
}
