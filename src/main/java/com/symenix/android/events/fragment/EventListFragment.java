/*
 * Shows a list of events fetched from EventService, filtered by a category spinner and by a
 * horizontal strip of day labels. Creating the view starts RetrieveFiltersTask, which loads the
 * user's planner ids and the filter lists off the main thread, then binds the views, fills the
 * spinner and the day strip, and hands the response's events to EventListAdapter. A spinner choice
 * or a day tap starts RetrieveEventFeed, whose result replaces the adapter's rows. Fields such as
 * mSortingDates, mDateFilters, mLastDateSelected, currentCategoryId, myPlannerIds and mIDArr carry
 * state between these steps. Row buttons toggle planner membership or open a calendar insert, and
 * pull-to-refresh goes through the schedule feed manager and a local broadcast receiver.
 */
package com.symenix.android.events.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.event.schedule.config.ScheduleFeedListFragmentConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.sal.EventService;
import com.symenix.android.events.sal.EventServiceResponse;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Serves as the listener for the category spinner through onItemSelected and for list row taps
 * through onItemClick, so both are wired to this instance in setupDisplayBySpinner and bindViews.
 */
public class EventListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Tag passed to Logger when the service calls or row actions fail, so their errors can be told
     * apart in the log.
     */
    private final String mLogTag = "EVENT_LIST";
    private EventListAdapter mAdapter;
    private EventListReceiver mReceiver;
    private View mRootLayout;
    private ListView mListView;
    /**
     * Read only by onCreateOptionsMenu, where true removes the refresh action; onResume sets it
     * back to false each time the screen returns.
     */
    private boolean mLoading = false;
    /**
     * Index of the highlighted day, used both into mDateFilters and into the children of the strip
     * layout; it is recomputed from the clock by getLastDateSelected, set by taps, and reset to 0
     * by setSelectedDateFilterItem when it is past the last child.
     */
    private int mLastDateSelected = 0;
    /**
     * When above zero, the strip's first layout restores this horizontal offset instead of
     * scrolling to the selected day.
     */
    private int mLastScrolledPosition = 0;
    private HorizontalScrollView mHorizontalScrollView;
    private ScheduleFeedListFragmentConfig mConfig;
    private ScheduleFeedListFragmentConfig.ScheduleCategory mCurrentCategory;
    private ScheduleFeedListFragmentConfig.ScheduleFilter mCurrentSubCategory;
    /**
     * The day filter found at mLastDateSelected when the strip was last filled; its title is sent
     * with the filter analytics event on a day tap.
     */
    private ScheduleFeedListFragmentConfig.FilterValue mCurrentSubCategoryValue;
    private HorizontalFilterView mHorizontalFilterView;
    private TextView mTextViewError;
    private boolean mSearchEnabled;
    private String mSearchQuery;
    /**
     * Raw dates of the last filter response, or null when that response had none.
     */
    Date[] eventDates = null;
    /**
     * Keys are the start of each day in milliseconds in the default time zone, one per distinct
     * day; TreeMap iteration is ascending, so this order fixes the index of each strip item and of
     * mDateFilters.
     */
    private TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue> mSortingDates;
    private Context mContext;
    /**
     * Values of mSortingDates copied in key order, so index i is the i-th day; it starts empty so
     * the layout listener's width division is skipped before any dates arrive.
     */
    ScheduleFeedListFragmentConfig.FilterValue[] mDateFilters;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Categories from the filter response; changeToDisplayByCategory indexes this array with the
     * spinner position.
     */
    EventServiceResponse.Category[] displayByCategories = null;
    /**
     * Starts at -1, becomes the first category's id after filters load and then the spinner's
     * choice; it decides search and strip visibility through the config ids and is reused by the
     * receiver to reload.
     */
    int currentCategoryId = -1;
    /**
     * Event ids in the user's planner, stored as keys mapped to true; rebuilt in the background by
     * loadMyPlannerIdsFromDB and updated after each successful planner toggle.
     */
    private SparseArray<Boolean> myPlannerIds = null;
    private Spinner mDisplayBySpinner;
    /**
     * Ids of the listed events in row order, rebuilt by dataChanged and sent to the detail
     * activity together with the tapped row's position.
     */
    protected int[] mIDArr;

    public EventListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is read from a raw resource once; the guard keeps an instance already held.
        // It must exist before onCreateView, since getFeedManager, search and strip visibility all
        // read it.
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_event_feed_list_config,
                    ScheduleFeedListFragmentConfig.class);
        }
        setHasOptionsMenu(true);
        // Created with no list, so getCount is 0 and the ListView can be bound before any data
        // arrives.
        mAdapter = new EventListAdapter(getActivity(), null);
        mReceiver = new EventListReceiver();
        // Both collections start empty, so the strip's width math and populateList see no days
        // until loadDateFilters fills them.
        mSortingDates = new TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue>();
        mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[0];
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered here and removed in onPause, so feed broadcasts reach the
        // fragment only while it is resumed.
        mLoading = false;
        registerReceivers();
        // The event detail reads the events from the schedule feed stored in the database.
        getFeedManager().nudgeRefresh();

        // A screen view is recorded on every resume, not only the first, when analytics are
        // enabled in the config.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SCHEDULE_LIST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item stays only while the current category equals the config's all-category
        // id; since updateUI and the receiver call invalidateOptionsMenu, a category change
        // rebuilds the menu and re-runs this check.
        inflater.inflate(R.menu.menu_schedule_feed, menu);

        if (isSearchEnabled()) {
            // The search view's inner EditText is looked up by id and recoloured only when found.
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
            if (txtSearch != null) {
                txtSearch.setTextColor(getResources().getColor(R.color.search_widget_text_font_color));
            }
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false on submit leaves the submit to the SearchView's default
                    // handling, while each text change is forwarded and reported as handled.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    onSearchTextChanged(newText);
                    return true;
                }
            });
        } else {
            menu.removeItem(R.id.action_search);
        }

        if (mLoading) {
            menu.removeItem(R.id.action_refresh);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The refresh action asks UserManager to refresh the user's shows; any other item goes to
        // the superclass, whose result is returned.
        if (item.getItemId() == R.id.action_refresh) {
            UserManager.Instance.refreshUserMyShows();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The fetch started here runs asynchronously, so updateUI runs at once while the old rows
        // are still shown; the new rows replace them when the task ends.
        changeToDisplayByCategory(pos);
        updateUI();

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<>();
            // The analytics map carries the category title only when mCurrentCategory is set,
            // otherwise the event is recorded without properties.
            if(mCurrentCategory != null) {
                map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
            }
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
        }
    }

    /**
     * pos must be a valid index of displayByCategories. Passing no date makes RetrieveEventFeed
     * fetch by category, and only when the stored id is above zero.
     */
    void changeToDisplayByCategory(int pos){
        currentCategoryId = displayByCategories[pos].getCategoryId();
        new RetrieveEventFeed(currentCategoryId, null).execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are not bound here: getFilters starts RetrieveFiltersTask with the inflated view,
        // and the task binds it when its answer arrives.
        View view = inflater.inflate(R.layout.fragment_schedule_event_list, container, false);
        getFilters(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the strip's layout listener, which reads the screen width from it.
        mContext = getActivity();
    }

    /**
     * Re-highlights the selected day, shows or hides the strip by hasSubCategories, rebuilds the
     * menu while attached, and shows the list only when the feed manager reports Idle.
     */
    private void updateUI() {
        if (mHorizontalFilterView != null) {
            mHorizontalFilterView.setSelection(mLastDateSelected);
        }

        setHorizontalScrollVisibility(true);

        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }

        if (getFeedManager().getStatus() == LoadStatus.Idle) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from RetrieveFiltersTask.onPostExecute once the filters arrive; it finds the views,
     * sets a one-time layout listener on the strip, wires pull-to-refresh, and attaches the
     * adapter and row tap listener.
     */
    private void bindViews(View view) {
        mRootLayout = view.findViewById(R.id.llContent);
        mListView = (ListView) view.findViewById(R.id.scheduleList);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scheduleSortingScrollView);

        mHorizontalScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onLayoutChange(View view, int left, int top,
                                       int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the scroll below happens only on the first
                // layout after binding and not on later relayouts.
                mHorizontalScrollView.removeOnLayoutChangeListener(this);
                mHorizontalScrollView.setSmoothScrollingEnabled(true);
                TextView selectedLabel = (TextView) view.findViewById(R.id.scheduleFilterLabel);

                ObjectAnimator scrollAnimation = null;
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.scheduleSortingList);
                int scrollerWidth = layout.getWidth();
                // The selected day is recomputed from the current time before measuring,
                // overwriting any index set by an earlier tap.
                getLastDateSelected();
                int labelWidth = 0;
                // Labels are taken as equal width. Example: a 1400 px strip with 7 filters gives
                // 200 px each; with day 3 selected the start is 600, and on a 1080 px screen 1400
                // - 600 = 800 is under 1080, so the strip scrolls fully right; with day 1
                // selected, 1200 is at least 1080, so it scrolls to 200.
                if (mDateFilters.length > 0) {
                    labelWidth = scrollerWidth / mDateFilters.length;
                }
                int selectedDateXPosition = labelWidth * mLastDateSelected;

                // Restore a previously scrolled position instead of scrolling to the selected date
                if (mLastScrolledPosition > 0) {
                    mHorizontalScrollView.setScrollX(mLastScrolledPosition);
                } else {
                    // With no filters or an unmeasured strip both widths are zero, so neither the
                    // scroll nor the fade runs.
                    if (labelWidth > 0 && scrollerWidth > 0) {
                        if (scrollerWidth - selectedDateXPosition >= screenWidth) {
                            // Enough room remains to scroll the selected date to the start
                            mHorizontalScrollView.smoothScrollTo(selectedDateXPosition, 0);
                        } else {
                            // Scroll to the very end so that the last filters are all shown
                            mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                        }

                        // After scrolling, the strip fades from transparent to opaque over 300 ms.
                        scrollAnimation = ObjectAnimator.ofFloat(mHorizontalScrollView, "alpha", 0f, 1f);
                        scrollAnimation.setDuration(300);
                        scrollAnimation.start();
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Marked refreshing here so that the end of RetrieveFiltersTask.onPostExecute, which
        // checks isRefreshing, turns the indicator off and makes the list visible.
        mSwipeRefreshLayout.setRefreshing(true);

        if (mSwipeRefreshLayout != null) {
            // Setup refresh listener which triggers new data loading
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Logger.i("onRefresh called from SwipeRefreshLayout");
                    // A pull-to-refresh goes to initiateRefresh, which either waits for the feed
                    // manager's broadcast or completes at once.
                    initiateRefresh();
                }
            });
        }

        mListView.setAdapter(mAdapter);
        // Row taps come back to onItemClick on this fragment.
        mListView.setOnItemClickListener(this);

        if (mRootLayout != null) {
            // An empty click listener makes the content root consume taps on its background, so
            // they are not passed to views behind it.
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The spinner row is shown only when there are titles; a null or empty list hides both the row
     * and the spinner.
     */
    private void setupDisplayBySpinner(View view, List<String> categoryList) {
        mDisplayBySpinner = (Spinner) view.findViewById(R.id.event_filter_spinner);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.displayByLayout);

        if(categoryList != null && categoryList.size() != 0) {
            ll.setVisibility(View.VISIBLE);

            // The dropdown arrow is tinted by a colour filter on the spinner background. Before
            // Lollipop the drawable is mutated first, so the tint changes only this spinner's copy
            // and not other views sharing the same drawable state.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                final int newColor = getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color);
                mDisplayBySpinner.getBackground().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
            } else{
                final Drawable d = mDisplayBySpinner.getBackground().mutate();
                final int newColor = getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_arrow_color);
                d.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                // setBackground exists from Jelly Bean on; older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mDisplayBySpinner.setBackground(d);
                } else {
                    mDisplayBySpinner.setBackgroundDrawable(d);
                }
            }

            MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, categoryList);
            mDisplayBySpinner.setAdapter(adapter);
            // Spinner selections go to onItemSelected, which maps the position to a category and
            // starts a fetch.
            mDisplayBySpinner.setOnItemSelectedListener(this);
        } else {
            ll.setVisibility(View.GONE);
            mDisplayBySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a font from the assets folder "fonts/" plus a name from string resources. If loading
     * throws, the error is logged and mFont stays null, which leaves the closed spinner with
     * default styling.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface mFont;

        private MySpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            String fontName = context.getResources().getString(R.string.schedule_event_list_display_filter_font);

            try {
                mFont = Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s", fontName));
            } catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception creating font for Spinner Adapter");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed view gets font, colour and size only when the font loaded; any styling
            // error is logged and the unstyled view is still returned.
            TextView v = (TextView) super.getView(position, convertView, parent);

            try {
                if (mFont != null) {
                    v.setTypeface(mFont);
                    v.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_text_font_color));
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_filter_spinner_text_font_size));
                }

            } catch (Exception e) {
                Logger.logException(e);
                Logger.e("Exception setting custom font for Spinner Adapter");
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Unlike getView, drop-down rows are always styled with their own colours, padding and
            // size, whether or not the font loaded.
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTypeface(mFont);
            v.setTextColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_text_font_color));
            v.setBackgroundColor(getContext().getResources().getColor(R.color.event_schedule_feed_list_spinner_drop_down_bg_color));
            int vPadding = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_vertical_padding);
            int hPadding = getContext().getResources().getDimensionPixelSize(R.dimen.event_schedule_feed_list_spinner_drop_down_horizontal_padding);
            v.setPadding(hPadding, vPadding, hPadding, vPadding);
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.event_schedule_feed_list_spinner_drop_down_font_size));
            return v;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View selectedView, int selectedPosition, long id) {
        // The tapped position indexes the adapter's list; the row data is cast to EventFeedBlock
        // and the same position is later used as an index into mIDArr by the detail screen.
        MyShowsData msd = (MyShowsData) mAdapter.getItem(selectedPosition);
        onEventClicked((EventFeedBlock)msd.data, selectedPosition, AnalyticsEvent.VIEW_EVENT);
    }

    // Broadcast receivers
    private void registerReceivers() {
        // Both the finished and the error actions are heard through LocalBroadcastManager, so only
        // broadcasts from within this app process arrive.
        IntentFilter intents = new IntentFilter();
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        intents.addAction(FeedManager.FEED_ACTION_UPDATE_ERROR);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intents);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    /**
     * Returns null when there are no categories; otherwise the names in array order, skipping null
     * categories and empty names, so an all-skipped list comes back empty and
     * setupDisplayBySpinner hides the row.
     */
    private List<String> getDisplayByTitles() {
        List<String> list = null;

        if(displayByCategories != null && displayByCategories.length > 0) {
            list = new ArrayList<>();

            for(EventServiceResponse.Category cat : displayByCategories) {
                if(cat != null && !TextUtils.isEmpty(cat.getCategoryName())) {
                    list.add(cat.getCategoryName());
                }
            }
        }
        return list;
    }


    /**
     * Selects the last sorting date at or before now. The TreeMap keys ascend and each is the start
     * of its day, so with keys for days 1, 2 and 3 and now at noon on day 2, the second entry
     * (today) is selected. Before the first date the first is selected; after the last, the last.
     */
    private void getLastDateSelected() {
        mLastDateSelected = 0;
        Long currentDateInMillis = System.currentTimeMillis();

        for (Map.Entry<Long, ScheduleFeedListFragmentConfig.FilterValue> me : mSortingDates.entrySet()) {
            Long key = me.getKey();
            if(currentDateInMillis >= key.longValue()) {
                mLastDateSelected++;
            }
        }

        if(mLastDateSelected > 0) {
            mLastDateSelected--;
        }
    }

    /**
     * The filter view is made only while attached to an activity; it shares the fragment's
     * adapter.
     */
    private void setupHorizontalFilterView(LinearLayout horizontalFilterLayout) {
        if (getActivity() != null) {
            mHorizontalFilterView = new HorizontalFilterView(getActivity(), horizontalFilterLayout);
            mHorizontalFilterView.setAdapter(mAdapter);
        }
    }

    /**
     * Acts as a helper around the LinearLayout it is given: it fills that layout with one label
     * per day and colours the selected one, rather than using its own children.
     */
    public class HorizontalFilterView extends HorizontalScrollView {

        private LinearLayout mFilterListLayout;
        private LayoutInflater mLayoutInflater;
        private EventListAdapter mAdapter;
        private Context mContext;

        public HorizontalFilterView(Context context, LinearLayout horizontalFilterView) {
            super(context);
            mContext = context;
            mFilterListLayout = horizontalFilterView;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null adapter is ignored, so an earlier one stays in place.
         */
        public void setAdapter(EventListAdapter adapter) {
            if (adapter != null) {
                mAdapter = adapter;
            }
        }

        // Builds one filter item per sorting date and adds it to the horizontal filter list
        public void populateList(boolean createFiltersDynamically) {
            // Old labels are removed first so that filling the strip again does not add
            // duplicates.
            mFilterListLayout.removeAllViews();

            if (mSortingDates != null && mSortingDates.size() > 0) {
                // The array is rebuilt from mSortingDates in ascending key order, so index j is
                // the j-th earliest day.
                mDateFilters = new ScheduleFeedListFragmentConfig.FilterValue[mSortingDates.size()];
                Set<Long> keys = mSortingDates.keySet();
                int j = 0;

                for (Long dateIntValue : keys) {
                    mDateFilters[j++] = mSortingDates.get(dateIntValue);
                }

                // Picks the day at mLastDateSelected when that index is in range, else the first
                // day; for example with 3 days and index 5 the first day is used.
                mCurrentSubCategoryValue = mDateFilters != null && mDateFilters.length != 0 ? mDateFilters.length > mLastDateSelected ? mDateFilters[mLastDateSelected] : mDateFilters[0] : null;
            }

            // When mSortingDates is empty, mDateFilters keeps whatever it held before, so the
            // strip is rebuilt from those earlier filters.
            if ((mDateFilters != null) && (mDateFilters.length > 0)) {
                RelativeLayout layoutItem;

                for (int i = 0; i < mDateFilters.length; i++) {
                    // The index is copied to a final local so each label's click listener keeps
                    // its own position.
                    final int pos = i;
                    String label = mDateFilters[i].getTitle();
                    layoutItem = (RelativeLayout) buildView(label);
                    // Each label's tag holds its FilterValue.
                    layoutItem.setTag(mDateFilters[i]);
                    layoutItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Taps that arrive after the fragment is detached do nothing.
                            if (isAdded()) {
                                setSelection(pos);
                                // The index is a filter position: the day is taken from the sorted
                                // keys that mDateFilters was built from, and the request date is
                                // formatted in the default time zone, as the labels are.
                                Date selectedDate = new Date(mSortingDates.keySet().toArray(new Long[0])[pos]);
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String dateStr =  df.format(selectedDate);
                                // Category 0 is passed because a non-empty date makes
                                // RetrieveEventFeed fetch by date and ignore the category; the
                                // date text uses year-month-day digits.
                                new RetrieveEventFeed(0, dateStr).execute();

                                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                    Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                    if(mCurrentCategory != null) {
                                        map.put(AnalyticsEventProperty.type, mCurrentCategory.getTitle());
                                    }

                                    if(mCurrentSubCategoryValue != null) {
                                        map.put(AnalyticsEventProperty.itemName, mCurrentSubCategoryValue.getTitle());
                                    }

                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EVENT_SCHEDULE_FILTER, map);
                                }

                            }
                        }
                    });

                    mFilterListLayout.addView(layoutItem);
                    ObjectAnimator scrollAnimation = ObjectAnimator.ofFloat(layoutItem, "alpha", 0f, 1f);
                    scrollAnimation.setDuration(500);
                    scrollAnimation.setStartDelay(250);
                }

                // Runs after all labels exist, so its setSelection call can highlight the chosen
                // child.
                updateUI();
            }
        }

        /**
         * Stores the index and recolours the labels; the index may be clamped to 0 inside
         * setSelectedDateFilterItem.
         */
        public void setSelection(int pos) {

            mLastDateSelected = pos;
            setSelectedDateFilterItem();
        }

        /**
         *  Iterate over the horiz list container to find the children and update their BG and FG appropriately
         *  this will indicate which item is selected and which items are not selected
         */
        private void setSelectedDateFilterItem() {

            if(mFilterListLayout.getChildCount() > 0) {
                // An index past the last child falls back to 0, e.g. with 5 labels and index 7 the
                // first label is highlighted.
                mLastDateSelected = mFilterListLayout.getChildCount() > mLastDateSelected ? mLastDateSelected : 0;

                // Each label's first child is cast to TextView; the one at the selected index gets
                // the selected text and background colours and all others the normal ones.
                for (int i = 0; i < mFilterListLayout.getChildCount(); i++) {
                    ((TextView)((RelativeLayout)mFilterListLayout.getChildAt(i)).getChildAt(0)).setTextColor(getResources().getColor(i == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_font_color : R.color.event_schedule_feed_list_hscroll_item_text_font_color));
                    ((TextView)((RelativeLayout)mFilterListLayout.getChildAt(i)).getChildAt(0)).setBackgroundColor(getResources().getColor(i == mLastDateSelected ? R.color.event_schedule_feed_list_hscroll_selected_item_text_background_color : R.color.event_schedule_feed_list_hscroll_item_text_background_color));
                }

                // The list is made visible once a day has been highlighted.
                mListView.setVisibility(View.VISIBLE);
            }
        }

        public View buildView(String label) {
            // Inflated without a parent, so the XML root's layout params are not applied until the
            // view is added to the strip.
            View v = mLayoutInflater.inflate(R.layout.column_schedule_filter_item, null);
            TextView textView = (TextView) v.findViewById(R.id.scheduleFilterLabel);
            textView.setText(label);
            return v;
        }
    }

    /**
     * Hears the schedule feed's refresh finishing: reloads the events while a pull-to-refresh
     * shows, and rebuilds the options menu while attached.
     */
    private class EventListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read but not branched on: the finished and error broadcasts take the
            // same path below.
            String action = intent.getAction();

            // A finished pull-to-refresh reloads the events shown; the task stops the spinner.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                new RetrieveEventFeed(currentCategoryId, null).execute();
            }

            if (isAdded()) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Kept in each row view's tag; addToMyShows reads the item id and group type from it when a
     * planner button is tapped.
     */
    private class ViewHolder {

        protected int mAction1State;
        protected int mAction2State;
        protected int mAction3State;
        protected int mAction4State;
        /**
         * Defaults of 0 and None mean a holder that was never filled fails the id check in
         * addToMyShows.
         */
        protected int mItemId = 0;
        protected FeedManager.FeedGroupType mGroupType = FeedManager.FeedGroupType.None;
        ImageView actionImage1;
        ImageView actionImage2;
        ImageView actionImage3;
        ImageView actionImage4;
        TextView val1;
        TextView val2;
        TextView val3;
        TextView val4;
        LinearLayout listItemActionLayout;
        View swipeIndicatorView1;
        View swipeIndicatorView2;


        public void setAction1State(final int actionState) {
            mAction1State = actionState;
        }

        public void setAction2State(final int actionState) {
            mAction3State = actionState;
        }

        public void setAction3State(final int actionState) {
            mAction3State = actionState;
        }

        public void setAction4State(final int actionState) {
            mAction4State = actionState;
        }

        public int getAction1State() {
            return mAction1State;
        }

        public int getAction2State() {
            return mAction2State;
        }

        public int getAction3State() {
            return mAction3State;
        }

        public int getAction4State() {
            return mAction4State;
        }

        public int getItemId() {
            return mItemId;
        }

        public void setItemId(final int id) {
            mItemId = id;
        }

        public void setGroupType(final FeedManager.FeedGroupType groupType) {
            mGroupType = groupType;
        }

        public FeedManager.FeedGroupType getGroupType() {
            return mGroupType;
        }
    }

    /**
     * Fetches one page of events by category or by day and replaces the adapter's rows; as an
     * AsyncTask each instance runs once, so every request makes a new one.
     */
    private class RetrieveEventFeed extends AsyncTask<Void, Integer, EventFeedBlockResponse> {

        private int categoryId;
        private String dateFilter;

        public RetrieveEventFeed(int catId, String date) {
            categoryId = catId;
            dateFilter = date;
        }

        @Override
        protected void onPreExecute() {
            // Only during a pull-to-refresh is the list hidden and the indicator kept on; other
            // fetches leave the list visible while they run.
            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
                if(mListView != null) {
                    mListView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected EventFeedBlockResponse doInBackground(Void... viewId) {
            EventFeedBlockResponse response;

            if(TextUtils.isEmpty(dateFilter)) {
                // With no date and no positive category id, for instance the -1 left when no
                // categories loaded, no request is made and a null result clears the list.
                response = categoryId > 0 ? getEventFeedForCategory(categoryId) : null;
            }
            else {
                response = getEventFeedForDate(dateFilter);
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(EventFeedBlockResponse response) {

            // A null response or null data makes dataChanged clear the rows and mIDArr.
            mAdapter.dataChanged(response == null ? null : response.getData());

            // The indicator is stopped and the list shown again only when this fetch ran during a
            // refresh.
            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                if(mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }

        private EventFeedBlockResponse getEventFeedForCategory(int categoryId) {
            EventFeedBlockResponse response = null;

            try {
                // An AppException is logged and null returned, so the list empties rather than the
                // task failing; other exception types are not caught here.
                response = EventService.Instance.getEventCategoryFeed(categoryId);
            } catch (AppException ae) {
                Logger.logException(mLogTag, ae);
            }

            return response;
        }

        private EventFeedBlockResponse getEventFeedForDate(String date) {
            EventFeedBlockResponse response = null;

            try {
                response = EventService.Instance.getEventCategoryFeedByDate(date, 0);
            } catch (AppException ae) {
                Logger.logException(mLogTag, ae);
            }

            return response;
        }

    }

    /**
     * Loads planner ids and the filter lists once per created view; it keeps the inflated view so
     * onPostExecute can bind it.
     */
    private class RetrieveFiltersTask extends AsyncTask<Void, Integer, EventServiceResponse> {

        private View mView;

        public RetrieveFiltersTask(View view) {
            mView = view;
        }

        @Override
        protected void onPreExecute() {
            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
                if(mListView != null) {
                    mListView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected EventServiceResponse doInBackground(Void... viewId) {
            // Planner ids are read before the filters so that rows bound after this task can mark
            // planner membership.
            loadMyPlannerIdsFromDB();
            return getEventFilters();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(EventServiceResponse response) {
            // A screen left before the answer came builds nothing; its next view asks again.
            if (!isAdded()) {
                return;
            }
            // Order matters: views are bound first because everything after uses them, categories
            // and dates are loaded next, and only then is the spinner and strip built from them.
            bindViews(mView);
            loadDisplayByCategories(response);
            loadDateFilters(response);
            setupHorizListView();

            // The filter response's own event data becomes the first set of rows, before any
            // category or date fetch.
            mAdapter.dataChanged(response == null ? null : response.getData());

            if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                if(mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }

        private void loadMyPlannerIdsFromDB() {
            List<Integer> idList = UserManager.Instance.getUserDataByType(FavoriteType.MyShows);
            // A null id list yields an empty SparseArray, so lookups default to not in planner.
            myPlannerIds = new SparseArray<>(idList == null ? 0 : idList.size());

            if(idList != null) {
                for(Integer id : idList) {
                    myPlannerIds.put(id.intValue(), true);
                }
            }
        }

        private void loadDisplayByCategories(EventServiceResponse response) {
            // The array is cleared first; a null response leaves it null and keeps the previous
            // currentCategoryId.
            displayByCategories = null;

            if(response != null) {
                displayByCategories = response.getCategories();
                // The first category becomes current when present and non-null, otherwise -1.
                currentCategoryId = displayByCategories != null && displayByCategories.length != 0 && displayByCategories[0] != null? displayByCategories[0].getCategoryId() : -1;
            }
        }

        private void loadDateFilters(EventServiceResponse response) {
            // eventDates is cleared each time, but mSortingDates is replaced only when the
            // response has dates, so an empty answer keeps the previous days.
            eventDates = null;
            if(response != null && response.getEventDates() != null && response.getEventDates().length > 0) {
                eventDates = response.getEventDates();
                mSortingDates = new TreeMap<Long, ScheduleFeedListFragmentConfig.FilterValue>();
                // A plain config instance is made only to create the inner FilterValue objects.
                ScheduleFeedListFragmentConfig config = new ScheduleFeedListFragmentConfig();

                TimeZone timeZone = TimeZone.getDefault();
                DateTimeZone dtz = DateTimeZone.forTimeZone(timeZone);

                // The label pattern comes from the current sub-category when it has one; the
                // default prints the short weekday name, a line break, and month/day.
                String dateFormat = mCurrentSubCategory != null && mCurrentSubCategory.getfilterDateFormat() != null ? mCurrentSubCategory.getfilterDateFormat() : "E\nM/d";

                for(Date d : response.getEventDates()) {
                    long l = d == null ? 0L : d.getTime();

                    // Null dates map to 0 and are skipped along with any non-positive time.
                    if(l > 0L) {
                        // The key is the start of the day, so all times of one day map to one key.
                        DateTime dt = new DateTime(l).toDateTime(dtz).withTimeAtStartOfDay();
                        // The label is formatted from the start of the day; the second value is
                        // the year plus the day of year as text, e.g. year 2000 and day 40 give
                        // "2040".
                        ScheduleFeedListFragmentConfig.FilterValue filter = config.new FilterValue(new SimpleDateFormat(dateFormat).format(dt.toDate()), "" + (dt.getYear() + dt.getDayOfYear()));

                        // Several events on the same day share one key, and the first filter made
                        // for that day is kept.
                        if(dt != null && !mSortingDates.containsKey(dt.getMillis())) {
                            mSortingDates.put(dt.getMillis(), filter);
                        }

                        Logger.d(mLogTag, "Extracting Filter Data : millis = " + dt.toString() );
                    }
                }
            }
        }

        /**
         * Builds the spinner first; the strip is filled only when there are category titles or the
         * config has a common filter, and the caller has already confirmed the fragment is
         * attached, so the filter view exists.
         */
        private void setupHorizListView() {
            List<String> displayByTitles = getDisplayByTitles();
            setupDisplayBySpinner(mView, displayByTitles);

            if ((displayByTitles != null && displayByTitles.size() > 0) || mConfig.getCommonFilter() != null) {
                LinearLayout horizListView = (LinearLayout) mView.findViewById(R.id.scheduleSortingList);
                setupHorizontalFilterView(horizListView);
                mHorizontalFilterView.populateList(true);
            }
            updateUI();
        }

        private EventServiceResponse getEventFilters() {
            EventServiceResponse result = null;

            try {
                result = EventService.Instance.getEventFilters();

                // A response that reports failure is turned into null, so callers treat it the
                // same as no response.
                if (!result.isSuccess) {
                    result = null;
                }
            } catch (AppException ae) {
                Logger.logException(mLogTag, ae);
            }

            return result;
        }
    }

    /**
     * Types -1 and -2 get the header layout; every other type, including the Event type given to
     * all rows by dataChanged, gets the swipeable block.
     */
    private int getLayout(final int dataType) {
        int id;

        switch (dataType) {
            case -2:
            case -1:
                id = R.layout.row_swipeable_header;
                break;
            default:
                id = R.layout.feed_swipable_block;
                break;
        }

        return id;
    }

    public class EventListAdapter extends BaseSwipeAdapter {

        private Context ctx;
        private List<MyShowsData> mDataList;
        protected FeedManager.FeedGroupType mGroupType;
        protected int mMyShowsState;
        private int definitionId;

        public EventListAdapter(Context context, List<MyShowsData> list) {
            mDataList = list;
            ctx = context;
        }

        /**
         * Replaces both the rows and mIDArr; a null or empty array leaves both null, so getCount
         * returns 0. Every row is tagged with the Event group type's value.
         */
        public void dataChanged(EventFeedBlock[] list) {
            mIDArr = null;
            mDataList = null;

            if(list != null && list.length > 0) {
                mDataList = new ArrayList<>();
                mIDArr = new int[list.length];
                int i = 0;
                for(EventFeedBlock data : list) {
                    mIDArr[i++] = data.getId();
                    definitionId = FeedManager.FeedGroupType.Event.getValue();
                    mGroupType = FeedManager.FeedGroupType.fromInt(definitionId);
                    MyShowsData mdMyShowsData = new MyShowsData();
                    mdMyShowsData.dataType = definitionId;
                    mdMyShowsData.data = data;
                    mDataList.add(mdMyShowsData);
                }
            }

            notifyDataSetChanged();
        }

        public FeedManager.FeedGroupType getGroupType() {
            return mGroupType;
        }


        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id, whatever its type.
            MyShowsData data = mDataList.get(position);
            return R.id.swipeLayout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            MyShowsData msd = mDataList.get(position);
            int rowType = msd.dataType;
            LayoutInflater inflater = (LayoutInflater)
                    ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen from the row's type through getLayout and inflated without a
            // parent.
            return inflater.inflate(getLayout(rowType), null);
        }

        @Override
        public void fillValues(final int position, final View convertView) {
            // Binding is skipped once detached, since the code below reads resources through the
            // fragment.
            if(isAdded()) {
                final MyShowsData msd = mDataList.get(position);
                // The holder is reused from the view's tag when present; a new one is made for a
                // fresh view and stored in the tag at the end.
                ViewHolder vh = (ViewHolder) convertView.getTag();

                if (vh == null) {
                    vh = new ViewHolder();
                }

                // A missing row gets -100, which matches neither header type, so only the text
                // hiding below applies.
                int rowType = msd == null ? -100 : msd.dataType;

                vh.listItemActionLayout = (LinearLayout) convertView.findViewById(R.id.listItemActionLayout);
                vh.actionImage1 = (ImageView) convertView.findViewById(R.id.actionImage1);
                vh.actionImage2 = (ImageView) convertView.findViewById(R.id.actionImage2);
                vh.actionImage3 = (ImageView) convertView.findViewById(R.id.actionImage3);
                vh.actionImage4 = (ImageView) convertView.findViewById(R.id.actionImage4);
                vh.swipeIndicatorView1 = convertView.findViewById(R.id.swipeIndicatorView1);
                vh.swipeIndicatorView2 = convertView.findViewById(R.id.swipeIndicatorView2);

                // Header rows (-1 and -2) show the title in the top row
                if ((rowType == -1) || (rowType == -2)) {
                    vh.val1 = (TextView) convertView.findViewById(R.id.tvTopRow);

                    if (rowType == -1) {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                    } else {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                    }

                    if (msd != null && msd.data != null) {
                        WidgetHelper.setSafeText(vh.val1, msd.data.title);
                    }
                }

                // val1 is pointed at title1 after the header handling, so the title checks below
                // act on title1 even for header rows.
                vh.val1 = (TextView) convertView.findViewById(R.id.title1);
                vh.val2 = (TextView) convertView.findViewById(R.id.title2);
                vh.val3 = (TextView) convertView.findViewById(R.id.title3);
                vh.val4 = (TextView) convertView.findViewById(R.id.title4);

                String val2Text = null;
                String val3Text = null;
                final Date startTime;

                if ((msd != null) && (msd.data != null)) {
                    EventFeedBlock eventData = (EventFeedBlock) msd.data;
                    vh.setGroupType(FeedManager.FeedGroupType.Event);
                    vh.setItemId(eventData.getId());
                    startTime = eventData.getEventStarttime();
                    Date endTime = eventData.getEventEndtime();
                    String time = DateTimeHelper.getEventScheduleTime(eventData.getEventStarttime(), eventData.getEventEndtime(), "d MMM,  kk:mm", "kk:mm", " - ");
                    // The subtitle is set to the category, or an empty string when there is none.
                    msd.data.subtitle = String.format("%s", TextUtils.isEmpty(eventData.getCategory()) ? "" : eventData.getCategory());
                    msd.data.title = eventData.getTitle();
                    val2Text = eventData.getSubtitle();
                    // The date format config is loaded from a raw resource on every row bind.
                    EventDetailDateFormatConfig config = ConfigLoader.getConfigObject(
                                    CoreApplication.getInstance().getApplicationContext(),
                                    R.raw.event_detail_date_format_config,
                                    EventDetailDateFormatConfig.class
                            );

                    // The configured formats are used only when both templates and the separator
                    // are non-empty; lower-case am and pm are then upper-cased. Otherwise the long
                    // schedule time format is used.
                    if (config != null && !TextUtils.isEmpty(config.getFormat1()) && !TextUtils.isEmpty(config.getFormat2()) && !TextUtils.isEmpty(config.getSeparator())) {
                        String template1 = config.getFormat1();
                        String template2 = config.getFormat2();
                        String separator = config.getSeparator();
                        val3Text = DateTimeHelper.getEventScheduleTime(eventData.getEventStarttime(),
                                              eventData.getEventEndtime(), template1, template2, separator).replace("am", "AM").replace("pm", "PM");
                    } else {
                        val3Text = DateTimeHelper.getEventScheduleTimeStrLong(eventData.getEventStarttime(),
                                           eventData.getEventEndtime());
                    }

                } else {
                    startTime = null;
                }

                if (vh.val1 != null) {
                    // The title is hidden when empty or when the data asks to hide it; subtitle
                    // and time rows below are likewise hidden when their text is empty.
                    if ((msd != null) && (msd.data != null) && !TextUtils.isEmpty(msd.data.title) && !msd.data.hidetitle) {
                        vh.val1.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(vh.val1, msd.data.title);
                    } else {
                        vh.val1.setVisibility(View.GONE);
                    }
                }

                if (vh.val2 != null) {
                    if ((msd != null) && (msd.data != null) && !TextUtils.isEmpty(val2Text)) {
                        vh.val2.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(vh.val2, val2Text);
                    } else {
                        vh.val2.setVisibility(View.GONE);
                    }
                }

                if (vh.val3 != null) {
                    if ((msd != null) && (msd.data != null) && !TextUtils.isEmpty(val3Text)) {
                        vh.val3.setVisibility(View.VISIBLE);
                        WidgetHelper.setSafeText(vh.val3, val3Text);
                    } else {
                        vh.val3.setVisibility(View.GONE);
                    }
                }

                // The holder is stored before bindActionButtons, which reads it back from the tag.
                convertView.setTag(vh);
                // A null row passes null data, which bindImageView skips.
                this.bindImageView(convertView, msd == null ? null : msd.data);
                this.bindActionButtons(convertView, position, (msd == null || msd.data == null ? 0 : msd.data.getId()), startTime);
            }
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list, or a null list, give null instead of throwing.
            return ((mDataList != null) && (position >= 0) && (position < mDataList.size())) ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return ((mDataList != null) && (position >= 0) && (position < mDataList.size())) ? (long)position : 0;
        }

        @Override
        public int getItemViewType(int position) {
            MyShowsData data = mDataList.get(position);
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            MyShowsData msd = mDataList.get(position);
            // Only rows with a positive type are enabled, and so clickable.
            return (msd.dataType > 0);
        }

        /**
         * Picks the plain or circular image view by config, builds the image address from the
         * server's image base and the path, then may swap it for a density-specific thumbnail; any
         * error while loading is logged and the image left as is.
         */
        public void bindImageView(View convertView, FeedBlockData data) {
            ImageView[] imageView = new ImageView[1];
            imageView[0] = (ImageView) convertView.findViewById(R.id.mainImage);

            if (mConfig.convertImageToCircular()) {
                imageView[0] = (ImageView) convertView.findViewById(R.id.mainCircularImage);
            }

            if (data != null && imageView != null && imageView.length > 0) {
                ImageView iv = imageView[0];

                try {
                    if (iv != null) {
                        String url;
                        if (data.displayImage != null && !TextUtils.isEmpty(data.displayImage.path))
                            url = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), data.displayImage.path);
                        else
                            url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";

                        try {
                            // The URL is built only to check its form; a malformed address
                            // replaces the value with a fixed literal.
                            URL netUrl = new URL(url);
                            // When the config says so, the detail image's thumbnail is preferred,
                            // which needs the data to be a FeedBlockDataEx.
                            if (mConfig.detailImageUsedForThumbnail()) {
                                ImageInfo imageInfo = ((FeedBlockDataEx) data).getDetailedImage();

                                if (imageInfo != null && imageInfo.getPath() != null) {
                                    url = ImageManager.Instance.getDensitySpecThumbUrl(imageInfo.getPath());
                                }
                            } else if (data.displayImage != null && !TextUtils.isEmpty(data.displayImage.path)) {
                                    url = ImageManager.Instance.getDensitySpecThumbUrl(data.displayImage.path);
                            }
                        } catch (MalformedURLException mue) {
                            url = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                        }


                        // In circular mode the plain image view is hidden so only one image shows;
                        // both modes use the default event drawable while loading and on error.
                        if (mConfig.convertImageToCircular()) {
                            CircularNetworkImageView imgView = (CircularNetworkImageView) imageView[0];
                            imgView.setVisibility(View.VISIBLE);
                            ImageManager.Instance.setNetworkViewImage(url, imgView, R.drawable.event_default, R.drawable.event_default);

                            // Make sure the alternative image is hidden
                            ((NetworkImageView) convertView.findViewById(R.id.mainImage)).setVisibility(View.GONE);

                        } else {
                            NetworkImageView imgView = (NetworkImageView) imageView[0];
                            imgView.setVisibility(View.VISIBLE);
                            ImageManager.Instance.setNetworkViewImage(url, imgView, R.drawable.event_default, R.drawable.event_default);
                        }
                    }
                } catch (Exception e) {
                    Logger.e("EVENT_LIST", "Exception while loading image");
                }
            }
        }

        /**
         * Planner state comes from myPlannerIds, defaulting to false. With the add-to-planner
         * icon, the swipe actions shrink to zero size and a single icon toggles membership;
         * otherwise that icon is hidden and the four action images are sized and wired.
         */
        private void bindActionButtons(View convertView, final int position, final int itemId, final Date startTime) {
            boolean existsInMyPlanner = false;
            ImageView oneIcon = (ImageView) convertView.findViewById(R.id.icon);
            final ViewHolder vh = (ViewHolder) convertView.getTag();

            if(myPlannerIds != null) {
                existsInMyPlanner = (myPlannerIds.get(itemId, false)).booleanValue();
            }

            if (mConfig.useAddToPlannerIcon()) {
                vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                vh.actionImage1.setPadding(10, 10, 10, 10);
                vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                vh.actionImage2.setPadding(0,0,0,0);
                vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                vh.actionImage3.setPadding(0,0,0,0);
                vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                vh.actionImage4.setPadding(0,0,0,0);
                vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(0,0));
                vh.swipeIndicatorView1.setVisibility(View.GONE);
                vh.swipeIndicatorView2.setVisibility(View.GONE);

                if (oneIcon != null) {
                    oneIcon.setSelected(existsInMyPlanner);
                    oneIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder is put on the clicked view just before the call, because
                            // addToMyShows reads the item id from the view's tag.
                            v.setTag(vh);
                            EventListFragment.this.onSwipeAction1Clicked(v);
                        }
                    });
                }
            } else {
                oneIcon.setVisibility(View.GONE);
                vh.swipeIndicatorView1.setVisibility(View.VISIBLE);
                vh.swipeIndicatorView2.setVisibility(View.VISIBLE);
                vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                vh.actionImage1.setPadding(20,20,20,20);
                vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                vh.actionImage2.setPadding(20,20,20,20);
                vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                vh.actionImage3.setPadding(20,20,20,20);
                vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                vh.actionImage4.setPadding(20,20,20,20);
                vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

                ImageView imageView = (ImageView) convertView.findViewById(R.id.actionImage1);
                if (imageView != null) {
                    imageView.setSelected(existsInMyPlanner);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(vh);
                            EventListFragment.this.onSwipeAction1Clicked(v);
                        }
                    });
                }

                imageView = (ImageView) convertView.findViewById(R.id.actionImage2);
                if (imageView != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(vh);
                            EventListFragment.this.onSwipeAction2Clicked(v);
                        }
                    });
                }

                imageView = (ImageView) convertView.findViewById(R.id.actionImage3);
                if (imageView != null) {
                    // The calendar action is enabled only when the event has a start time.
                    imageView.setEnabled(startTime != null);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This action tags the row position instead of the holder, since
                            // addToCalendar looks the row up in the adapter.
                            v.setTag(position);
                            EventListFragment.this.onSwipeAction3Clicked(v);
                        }
                    });
                }

                imageView = (ImageView) convertView.findViewById(R.id.actionImage4);
                if (imageView != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setTag(vh);
                            EventListFragment.this.onSwipeAction4Clicked(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Wraps one row: its feed data and the type that selects its layout and decides whether it is
     * enabled.
     */
    private class MyShowsData {

        FeedBlockData data;
        int dataType;

        private MyShowsData()
        {
        }
    }

    /**
     * Opens the detail activity with every listed id, the tapped index into them, and the Event
     * group type, then plays a slide transition; null data is only logged.
     */
    private void onEventClicked(EventFeedBlock data, int position, AnalyticsEvent eventType) {
        if (data == null) {
            Logger.e(mLogTag, "Error - event object is null");
        } else {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            intent.putExtra("data", mIDArr);
            intent.putExtra("data2", position);
            intent.putExtra("data3", new int[] { FeedManager.FeedGroupType.Event.getValue() });

            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.recordEvent(eventType);
            }

            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    private void onSwipeAction1Clicked(View v) {

        addToMyShows(v);
    }

    private void onSwipeAction2Clicked(View v) {

        getAlerts(v);
    }

    private void onSwipeAction3Clicked(View v) {

        addToCalendar(v);
    }

    private void onSwipeAction4Clicked(View v) {
    }

    /**
     * Reads the item id and group type from the clicked view's holder; a missing holder or a
     * non-positive id only logs an error.
     */
    private void addToMyShows(View v) {
        ViewHolder vh = (ViewHolder) v.getTag();

        final int feedId = vh == null ? 0 : vh.getItemId();
        final FeedManager.FeedGroupType groupType = vh == null ? FeedManager.FeedGroupType.None : vh.getGroupType();

        if (feedId > 0 && groupType != null) {
            boolean ok;
            // The current selected state decides the direction: an unselected button adds, a
            // selected one removes.
            boolean isAdd = !v.isSelected();

            if (isAdd) {
                ok = UserManager.Instance.addToMyShows(feedId);
            } else {
                ok = UserManager.Instance.removeFromMyShows(feedId);
            }

            // Selection and myPlannerIds change only when the UserManager call succeeds, so a
            // failed call leaves both as they were.
            if (ok) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    myPlannerIds.put(feedId, true);
                } else {
                    myPlannerIds.remove(feedId);
                }
                vh = (ViewHolder) v.getTag();

                if (vh != null) {
                    int state = -1;

                    // State is -1 for an enabled view, otherwise 1 when selected and 0 when not.
                    if (v.isEnabled()) {
                        state = -1;
                    } else {
                        if (v.isSelected()) {
                            state = 1;
                        } else {
                            state = 0;
                        }
                    }

                    vh.setAction1State(state);
                }

                if (v.isSelected()) {
                    Toast.makeText(getActivity(), "Added To My Planner", Toast.LENGTH_SHORT).show();

                    // The login prompt shows only on an add, when favorites are supported, the
                    // user is anonymous, and the prompt has not run before; dismissing it in any
                    // way marks it as run.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.UserFavoritesSupported) &&
                            (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_ANONYMOUS) &&
                            (!RunOnce.MyShowLoginPrompt.hasRun())) {

                        ErrorDialog errorDlg = new ErrorDialog(getActivity(),
                            new ErrorDialog.ErrorDialogListener() {
                            public void onDismissed(ErrorDialog.ErrorDialogButton result) {
                                RunOnce.MyShowLoginPrompt.setHasRun();
                                if (result == ErrorDialog.ErrorDialogButton.Positive) {
                                    Intent loginIntent = new Intent(Intent.ACTION_VIEW);
                                    // Config type 2 picks one planner deep link and any other type
                                    // the other; the link is sent as the next step of a force-auth
                                    // local broadcast.
                                    switch (mConfig.getType()) {
                                        case 2:
                                            loginIntent.setData(Uri.parse(String.format("%s://myplannerwinter", CoreApplication.getInstance().getAppScheme())));
                                            break;
                                        default:
                                            loginIntent.setData(Uri.parse(String.format("%s://myplanner", CoreApplication.getInstance().getAppScheme())));
                                            break;
                                    }
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Intent forceAuthIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                                    forceAuthIntent.putExtra("nextintent", loginIntent);
                                    CoreApplication.getInstance().localBroadcast(forceAuthIntent);
                                }
                            }
                        }
                        );
                        errorDlg.setValues(getString(R.string.my_shows_login_prompt_title), getString(R.string.my_shows_login_prompt_text), getString(R.string.my_shows_login_prompt_ok_button_text), getString(R.string.my_shows_login_prompt_cancel_button_text));

                        errorDlg.show();
                    }
                }
            }
        } else {
            Logger.e(mLogTag, "Error - Invalid feed object arguments.");
        }
    }

    private void addToCalendar(View v) {
        // The position was put on the tag by the calendar button; out-of-range positions or a
        // missing adapter do nothing.
        Integer pos = (Integer)v.getTag();

        if (pos >= 0 && mAdapter != null && mAdapter.getCount() > pos) {
            MyShowsData msd = (MyShowsData) mAdapter.getItem(pos);
            Date startTime = null;
            Date endTime = null;
            String title = null;
            String location = null;

            if (msd.data != null) {
                EventFeedBlock data = (EventFeedBlock) msd.data;

                if (data != null) {
                    startTime = data.getEventStarttime();
                    endTime = data.getEventEndtime();
                    title = data.getTitle();
                    location = data.getAddress();
                }
            }

            Intent calendarIntent;

            // From API 14 the CalendarContract insert intent is used with busy availability and
            // the event's times, title and location; older versions use an edit intent with the
            // legacy extras and no location.
            if (Build.VERSION.SDK_INT >= 14) {
                calendarIntent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                if (startTime != null) {
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
                }

                if (endTime != null) {
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
                }

                if (!TextUtils.isEmpty(title) && isAdded()) {
                    // The title is only added while attached, since it is formatted through a
                    // string resource.
                    calendarIntent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
                }

                if (!TextUtils.isEmpty(location)) {
                    calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                }
            } else {
                java.util.Calendar cal = java.util.Calendar.getInstance();
                calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");

                if (startTime != null) {
                    calendarIntent.putExtra("beginTime", startTime.getTime());
                }

                if (endTime != null) {
                    calendarIntent.putExtra("endTime", endTime.getTime());
                }

                if (!TextUtils.isEmpty(title) && isAdded()) {
                    calendarIntent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
                }
            }

            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);
            }

            // With no calendar app to handle the intent, a short error toast is shown while
            // attached.
            try {
                startActivity(calendarIntent);
            } catch (ActivityNotFoundException anf) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void getAlerts(View v) {
    }

    private void removeFromMyShows(View v) {
    }

    private boolean isSearchEnabled() {
        // Search is offered only while the current category is the config's all-category id.
        return currentCategoryId == mConfig.getAllCategoryId();
    }

    private boolean hasSubCategories() {
        // The day strip is shown only while the current category is the config's date category id.
        return (currentCategoryId == mConfig.getDateCategoryId());
    }

    private void setHorizontalScrollVisibility(boolean isVisible) {
        if (mHorizontalScrollView != null) {
            mHorizontalScrollView.setVisibility(isVisible && hasSubCategories() ? View.VISIBLE : View.GONE);
        }
    }

    private void getFilters(View view) {
        // On a first creation mListView is still null, so only a recreated view hides the old list
        // before the filters reload.
        if(mListView != null) {
            mListView.setVisibility(View.INVISIBLE);
        }

        new RetrieveFiltersTask(view).execute();
    }

    private void initiateRefresh() {
        Logger.i("initiateRefresh");

        // When the feed manager does not start a refresh, the indicator is stopped at once;
        // otherwise the receiver reloads when the refresh broadcast arrives.
        boolean refreshing = getFeedManager().forceRefresh();

        if (!refreshing) {
            onRefreshComplete();
        }
    }

    private void onRefreshComplete() {
        Logger.i("onRefreshComplete");
        // Acts only while the indicator is showing, then restores the strip and the list.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            setHorizontalScrollVisibility(true);
            mSwipeRefreshLayout.setRefreshing(false);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void onSearchTextChanged(String searchText) {
    }

    public ScheduleFeedManager getFeedManager() {
        // Returns the schedule feed manager for the config's type, so the config must be loaded
        // before any call.
        return ScheduleFeedManager.getInstance(mConfig.getType());
    }
}
