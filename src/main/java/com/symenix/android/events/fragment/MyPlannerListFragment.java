/*
 * Shows the signed-in user's saved events as a swipeable list loaded from a content provider.
 * onCreateView and onResume start or restart a CursorLoader whose selection keeps only feed rows
 * linked to the user in the user_feed table. onLoadFinished passes the cursor to the inner
 * adapter, toggles the error text and, when ordering by date, scrolls to today's row. The adapter
 * parses each row's JSON into a model class named in the config and inserts date and group header
 * rows. Row buttons store their position in the view tag before calling the remove and calendar
 * handlers, and a local broadcast receiver, live from onResume to onPause, tracks loading state
 * and reloads after favorites are updated.
 */
package com.symenix.android.events.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.config.MyPlannerFragmentConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.IListGridHost;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own loader callback, list item click listener and scroll listener, so the loader and
 * the ListView both call back into this instance.
 */
public class MyPlannerListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Tag shared by every Logger call in the fragment and its inner classes.
     */
    private final String mLogTag = "MY_PLANNER";

    private ListView mListView;
    private TextView mTextViewError;
    private MyPlannerAdapter mAdapter;
    private MyShowsReceiver mReceiver;
    /**
     * True while a favorites refresh or update broadcast is in progress; read through isLoading to
     * hide the refresh menu item.
     */
    private boolean mLoading;
    /**
     * Feed item ids in cursor row order, one per cursor row with header rows not counted; sent to
     * the detail activity as its "data" extra. Rebuilt on every load and left null when the cursor
     * is empty.
     */
    protected int[] mIDArr = null;
    private IListGridHost mListGridHost;
    /**
     * Loaded once from a raw JSON resource in onCreate; decides clickability, header handling,
     * sort order, the model and detail classes per group, and the action layout.
     */
    private MyPlannerFragmentConfig mConfig;
    /**
     * Date-1 milliseconds of the row being parsed in dataChanged; kept as a field so the per-group
     * block later in the same pass reads the same row's value.
     */
    private long ms;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is read before super.onCreate and only when it is still null, so a second
        // onCreate on the same instance reuses it.
        if (mConfig == null)
            mConfig = ConfigLoader.getConfigObject(getActivity(),
                    R.raw.fragment_my_planner_config, MyPlannerFragmentConfig.class);

        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        // The adapter starts with a null list, so getCount reports 0 until the first load
        // finishes.
        mAdapter = new MyPlannerAdapter(getActivity(), null);
        mReceiver = new MyShowsReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_schedule_list, container, false);

        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // error
        mTextViewError = (TextView) v.findViewById(R.id.tvError);

        // The root view is optional in the layout; when it is present, taps on empty space go to
        // the host through notifyEmptyAreaClicked.
        View root = v.findViewById(R.id.fragmentRoot);
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyEmptyAreaClicked();
                }
            });
        }

        // init loader
        LoaderManager lm = getActivity().getSupportLoaderManager();
        // The loader lives in the activity's LoaderManager under a shared id, so it can outlive
        // this view. An existing loader is restarted so it re-queries and delivers to this
        // instance; otherwise a new one is created.
        Loader<Cursor> l = lm.getLoader(StatsBaseFragment.LoaderID.Designer.getValue());
        if (l == null)
            lm.initLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, this);
        else
            lm.restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, this);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // start refresh
        LoaderManager lm = getActivity().getSupportLoaderManager();
        // Restarting here makes the list re-query every time the fragment comes back to the
        // foreground, picking up changes made while paused.
        lm.restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, this);
        // Broadcasts sent while paused are not received, so the loading flag is reset rather than
        // left at a stale value.
        mLoading = false;

        // starts to listen to local favorites events
        registerReceivers();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registerReceivers in onResume, so the receiver is only
        // active while the fragment is resumed.
        super.onPause();

        // stops listening to local favorites events
        unregisterReceivers();
    }

    /**
     * Does nothing when the activity does not implement IListGridHost or the fragment is detached.
     */
    protected void notifyEmptyAreaClicked() {
        if (mListGridHost != null)
            mListGridHost.onEmptyContentClicked();
    }

    /**
     * Read by onCreateOptionsMenu; the receiver calls invalidateOptionsMenu whenever this flag may
     * have changed.
     */
    protected boolean isLoading() {
        return mLoading;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement IListGridHost leaves mListGridHost null instead of
        // failing the attach.
        try {
            mListGridHost = (IListGridHost) activity;

        } catch (ClassCastException e) {
            // host is optional
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so that no callback reaches the activity after detach.
        mListGridHost = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared schedule menu is reused; search is always removed here.
        inflater.inflate(R.menu.menu_schedule_feed, menu);
        menu.removeItem(R.id.action_search);

        // Refresh is offered only to a logged-in user while no favorites refresh or update is in
        // progress.
        if (AuthManager.Instance.getLoginState() != AuthManager.LOGIN_STATE_USER || isLoading())
            menu.removeItem(R.id.action_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean ret;
        switch (id) {
            case R.id.action_refresh:
                // Only starts the refresh; the list is reloaded when the USER_FAVORITES_UPDATED
                // broadcast arrives, not by this call.
                UserManager.Instance.refreshUserMyShows();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItem returns null for positions outside the list, and the check below ends the click
        // for such rows.
        MyShowsData msd = (MyShowsData) mAdapter.getItem(position);
        // Header rows carry dataType -1 or -2, which matches no configured model type, so they
        // open nothing; isEnabled also marks them disabled.
        if (msd == null || msd.data == null || !mConfig.isFeedItemClickable())
            return;

        // The row's model type selects the config group whose detail class is opened.
        for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
            if (msd.dataType == gt.getModelType()) {
                onEventClicked(gt, (Event) msd.data, position, AnalyticsEvent.VIEW_EVENT);
            }
        }
    }

    /**
     * swipable event handling
     */
    private void onSwipeAction1Clicked(View view) {
        // Action 1 (the first action image, or the icon in icon mode) removes the item from the
        // user's shows.
        removeFromMyShows(view);
    }

    private void onSwipeAction2Clicked(View view) {
        getAlerts(view);
    }

    private void onSwipeAction3Clicked(View view) {
        addToCalendar(view);
    }

    private void onSwipeAction4Clicked(View view) {
    }

    private void getAlerts(View view) {
    }

    /**
     * Builds a calendar insert intent for the event at the position that the click listener stored
     * in the view's tag.
     */
    private void addToCalendar(View view) {
        Intent calendarIntent;

        // get adapter position from view tag
        Integer pos = (Integer) view.getTag();
        // Positions outside the adapter's current range are ignored, for example a tag that was
        // set before the list shrank.
        if (pos < 0 || mAdapter == null || mAdapter.getCount() <= pos)
            return;

        // get item
        MyShowsData msd = (MyShowsData) mAdapter.getItem(pos);

        // see if it is a valid item
        for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
            // Only rows whose dataType matches a configured model type are handled; header rows
            // fall through without an intent.
            if (msd.dataType == gt.getModelType()) {
                // do calendar
                Date startDate = null;
                Date endDate = null;
                String title = null;
                String location = null;

                // Any value the event lacks stays null, and the matching extra is skipped below,
                // so the calendar app opens with that field empty.
                if (msd.data != null) {
                    Event d = (Event) msd.data;
                    if (d != null) {
                        startDate = d.getEventStarttime();
                        endDate = d.getEventEndtime();
                        title = d.getTitle();
                        location = d.getAddress();
                    }
                }

                // create intent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    calendarIntent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                    if (startDate != null)
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                    if (endDate != null)
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                    // getString needs the fragment to be attached; otherwise the title extra is
                    // left out. The event title is formatted into the add_to_calendar_title
                    // string.
                    if (!TextUtils.isEmpty(title) && isAdded())
                        calendarIntent.putExtra(CalendarContract.Events.TITLE, String.format(getString(R.string.add_to_calendar_title), title));
                    if (!TextUtils.isEmpty(location))
                        calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

                } else {
                    calendarIntent = new Intent(Intent.ACTION_EDIT);

                    calendarIntent.setType("vnd.android.cursor.item/event");
                    if (startDate != null)
                        calendarIntent.putExtra("beginTime", startDate.getTime());
                    if (endDate != null)
                        calendarIntent.putExtra("endTime", endDate.getTime());
                    if (!TextUtils.isEmpty(title) && isAdded())
                        calendarIntent.putExtra("title", String.format(getString(R.string.add_to_calendar_title), title));
                }

                // The analytics event is recorded before the activity starts, so it is counted
                // even when no calendar app is found.
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_ADD_TO_CALENDAR);

                // startActivity throws ActivityNotFoundException when no app handles the intent;
                // the user then sees a short error toast and no transition runs.
                try {
                    startActivity(calendarIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                } catch (ActivityNotFoundException e) {
                    if (isAdded())
                        Toast.makeText(getActivity(), R.string.add_to_calendar_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Removes the event at the tagged position from the user's shows and reloads the list when the
     * removal succeeds.
     */
    private void removeFromMyShows(View view) {
        // get adapter position from view tag
        Integer pos = (Integer) view.getTag();
        if (pos < 0 || mAdapter == null || mAdapter.getCount() <= pos)
            return;

        // get item
        MyShowsData msd = (MyShowsData) mAdapter.getItem(pos);

        // see if it is a valid item
        for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
            if (msd.dataType == gt.getModelType()) {
                // For a matching row, dataType and data were assigned together in dataChanged.
                int id = msd.data.getId();

                // remove from my shows
                if (UserManager.Instance.removeFromMyShows(id)) {
                    // close opened cell
                    if (mAdapter != null) {
                        // Closes any swiped-open rows so the action panel does not stay open on
                        // the rows shown after the reload.
                        mAdapter.closeAllItems();

                        // schedule a refresh
                        LoaderManager lm = getActivity().getSupportLoaderManager();
                        // Restarting the loader re-runs the user_feed query, so the removed event
                        // drops out of the reloaded list.
                        lm.restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, this);
                    }

                    // tracking
                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_REMOVE_FROM_MY_SHOWS);
                }
            }
        }
    }

    /**
     * Opens the group's detail activity, whose class name comes from config, and passes the whole
     * id array so the detail screen knows the other loaded events. Any failure, such as an unknown
     * class name, is logged and nothing opens.
     */
    private void onEventClicked(MyPlannerFragmentConfig.GroupType gt, Event event, int position, AnalyticsEvent eventTracking) {
        if (gt != null && event != null) {
            try {
                Class<?> clazz = Class.forName(gt.getDetailClass());

                // start detail activity
                Intent detailsActivity = new Intent(getActivity(), clazz);

                // Extras: "data" is the id array, "data2" is the clicked event's index in it (the
                // adapter position also counts header rows), and "data3" is a one-element array
                // holding the group type.
                int index = 0;
                // Linear search for the event's id. Example: mIDArr {12, 7, 30} and event id 30
                // give index 2, while the adapter position may be 4 with two header rows before
                // it. An id that is not found leaves index 0.
                for (int i = 0; i < mIDArr.length; i++)
                    if (mIDArr[i] == event.getId())
                        index = i;
                detailsActivity.putExtra("data", mIDArr);
                detailsActivity.putExtra("data2", index);
                detailsActivity.putExtra("data3", new int[]{gt.getGroupType()});

                startActivity(detailsActivity);

                //transition to detail activity
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

                // track activity
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
                    AnalyticsManager.Instance.recordEvent(eventTracking);
            } catch (Exception e) {
                // Catches ClassNotFoundException from a bad config class name as well as failures
                // while starting the activity.
                Logger.logException(mLogTag, e);
            }

        } else {
            Logger.e(mLogTag, "Error - object is null");
        }
    }

    /**
     * One flattened list row: dataType is -1 or -2 for header rows and a config model type for
     * event rows; data is the parsed model, or for headers a FeedBlockDataEx holding only the
     * title.
     */
    private class MyShowsData {
        int dataType;
        FeedBlockData data;
    }

    /**
     * Stored in the row view's tag, but every field is looked up again on each fillValues call.
     */
    private class ViewHolder {
        TextView val1;
        TextView val2;
        TextView val3;
        TextView val4;

        // actions
        LinearLayout listItemActionLayout;
        ImageView actionImage1;
        ImageView actionImage2;
        ImageView actionImage3;
        ImageView actionImage4;

        View swipeIndicatorView1;
        View swipeIndicatorView2;
    }

    /**
     * Swipe-enabled adapter over a flat list that mixes header and event rows. BaseSwipeAdapter
     * calls generateView to inflate a row and fillValues to bind it.
     */
    private class MyPlannerAdapter extends BaseSwipeAdapter {
        private List<MyShowsData> mDataList;
        private Context ctx;

        private MyPlannerAdapter(Context context, List<MyShowsData> dataList) {
            mDataList = dataList;
            ctx = context;
        }

        /**
         * Rebuilds mDataList and mIDArr from the cursor; a null or empty cursor leaves both null,
         * so getCount returns 0.
         */
        private void dataChanged(Cursor cursor) {
            mIDArr = null;
            mDataList = null;

            if (cursor != null && cursor.getCount() > 0) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                // allocate model array
                mDataList = new ArrayList<MyShowsData>();
                // prevMs holds the date of the row that last received a date header; -1 means no
                // header has been added yet.
                long prevMs = -1;
                // Alternates with every header added, date or group, so consecutive headers get
                // types -1 and -2 in turn.
                boolean isGreen = true;

                // walk through the data
                cursor.moveToFirst();

                // Every cursor row gets an id slot, including rows whose group type matches no
                // config entry and so never appear in mDataList.
                mIDArr = new int[cursor.getCount()];
                int i = 0;
                SparseBooleanArray sa = new SparseBooleanArray();

                // The loop ends only when moveToNext fails; moveToFirst above cannot fail because
                // the count is known to be positive.
                while (true) {
                    mIDArr[i++] = cursor.getInt(cursor.getColumnIndex("feed_item_id"));

                    // convert data type
                    FeedManager.FeedGroupType groupType = FeedManager.FeedGroupType.fromInt(cursor.getInt(cursor.getColumnIndex("group_type")));
                    // Reused for the group header when sticky headers are on; replaced by a fresh
                    // object below so a date header already added is not changed.
                    MyShowsData hdr = new MyShowsData();

                    // create header object
                    if (mConfig.supportStickyHeaders()) {
                        // see if we need to add a date header
                        if (mConfig.isOrderByDate()) {
                            // get ms long of this timestamp
                            ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));

                            // A date header is added when this row's UTC day differs from that of
                            // the last row given a date header. Example: rows at 10:00 and 22:00
                            // UTC on one day share one header, and 01:00 UTC the next day starts a
                            // new one.
                            if (!DateTimeHelper.isSameDay(ms, prevMs, TimeZone.getTimeZone("UTC"))) {
                                hdr.data = new FeedBlockDataEx();
                                // house keeping
                                if (ms > 0) {
                                    Date updateTime = new Date();
                                    updateTime.setTime(ms);

                                    hdr.data.title = DateTimeHelper.getEventDayStr(updateTime);
                                } else
                                    hdr.data.title = "";

                                // update row type: -1 and -2 mark alternating header rows
                                hdr.dataType = (isGreen ? -1 : -2);
                                isGreen = !isGreen;

                                // copy date
                                prevMs = ms;

                                // add to array
                                mDataList.add(hdr);
                            }
                        }

                        // create sticky header content: a group header is a row of its own, apart
                        // from a date header added above
                        hdr = new MyShowsData();
                        // The group header is created for every row but is added only for the
                        // first row of each group type, in the block below.
                        hdr.data = new FeedBlockDataEx();
                    }

                    // get json string
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    // A row whose group type matches no config entry leaves msd unused and adds
                    // nothing to the list.
                    MyShowsData msd = new MyShowsData();

                    // The first config group whose group type equals the row's is used; break
                    // stops the search after it.
                    for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                        try {
                            if (groupType == FeedManager.FeedGroupType.fromInt(gt.getGroupType())) {
                                // unmarshal the json to model
                                Class<?> clazz = Class.forName(gt.getModel());
                                msd.dataType = gt.getModelType();
                                // Gson parses the row's JSON into the configured model class,
                                // which is then treated as FeedBlockData here and as Event
                                // elsewhere.
                                msd.data = (FeedBlockData) gson.fromJson(json, clazz);

                                // see if we need to handle individual start/end date
                                if (mConfig.supportStickyHeaders()) {
                                    if (mConfig.isOrderByDate()) {
                                        // Second date column of the row, read in the same pass as
                                        // the item's date-1 value in ms.
                                        long ms2 = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));
                                        // do it if this is the first time we see this group type
                                        if (sa.indexOfKey(gt.getGroupType()) < 0) {
                                            sa.append(gt.getGroupType(), false);

                                            if (mConfig.isOrderByDate()) {
                                                // update individual item's start/end date if it is valid
                                                if (ms > 0)
                                                    ((Event) msd.data).setEventStartTime(new Date(ms));
                                                if (ms2 > 0)
                                                    ((Event) msd.data).setEventEndTime(new Date(ms2));
                                            }

                                            // Without an attached fragment the header title stays
                                            // null.
                                            if (isAdded())
                                                hdr.data.title = gt.getStickyHeader();

                                            // update row type
                                            hdr.dataType = (isGreen ? -1 : -2);
                                            isGreen = !isGreen;

                                            // add to array
                                            mDataList.add(hdr);
                                        }
                                    }
                                }

                                // add to data array
                                mDataList.add(msd);
                                // Stops after the first matching group so a row is never added
                                // twice.
                                break;
                            }

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // moveToNext returns false after the last row, ending the parse.
                    if (!cursor.moveToNext())
                        break;
                }
            }

            // inform our data changed
            notifyDataSetChanged();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // View id inside the row layouts that the swipe library treats as the swipeable
            // container.
            return R.id.swipeLayout;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // The row type selects the layout: header types -1 and -2 get the header layout, all
            // others the swipeable event block.
            MyShowsData msd = mDataList.get(position);
            int rowType = msd.dataType;

            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so root layout params from the XML are not applied.
            return vi.inflate(getLayout(rowType), null);
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // create view data from adapter position
            if (isAdded()) {
                // Binding is skipped entirely while the fragment is detached because getResources
                // and the config-driven code need the activity.
                MyShowsData msd = mDataList.get(position);
                int rowType = msd.dataType;

                // get the holder
                ViewHolder vh = (ViewHolder) convertView.getTag();
                if (vh == null) {
                    vh = new ViewHolder();
                }

                // get actions if any
                vh.listItemActionLayout = (LinearLayout) convertView.findViewById(R.id.listItemActionLayout);
                vh.actionImage1 = (ImageView) convertView.findViewById(R.id.actionImage1);
                vh.actionImage2 = (ImageView) convertView.findViewById(R.id.actionImage2);
                vh.actionImage3 = (ImageView) convertView.findViewById(R.id.actionImage3);
                vh.actionImage4 = (ImageView) convertView.findViewById(R.id.actionImage4);
                vh.swipeIndicatorView1 = convertView.findViewById(R.id.swipeIndicatorView1);
                vh.swipeIndicatorView2 = convertView.findViewById(R.id.swipeIndicatorView2);

                // handle sticky header
                if (rowType == -1 || rowType == -2) {
                    // Header rows show only the title kept in their FeedBlockDataEx, in tvTopRow.
                    vh.val1 = (TextView) convertView.findViewById(R.id.tvTopRow);

                    if (rowType == -1) {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));

                    } else {
                        vh.val1.setTextColor(getResources().getColor(R.color.schedule_feed_list_odd_text_font_color_planner));
                        vh.val1.setBackgroundColor(getResources().getColor(R.color.schedule_feed_list_odd_bg_color_planner));
                    }

                    WidgetHelper.setSafeText(vh.val1, msd.data.title);
                }

                // loop through our feed groups
                for (MyPlannerFragmentConfig.GroupType gt : mConfig.getFeedGroupTypes()) {
                    // see if the row is of this group's model type
                    if (rowType == gt.getModelType()) {
                        // get views
                        vh.val1 = (TextView) convertView.findViewById(R.id.title1);
                        vh.val2 = (TextView) convertView.findViewById(R.id.title2);
                        vh.val3 = (TextView) convertView.findViewById(R.id.title3);
                        vh.val4 = (TextView) convertView.findViewById(R.id.title4);

                        // set data
                        String subtitle = null;
                        String detail = null;
                        Date eventTimeStart = null;

                        if (msd.data != null && rowType == gt.getModelType()) {
                            Event e = (Event) msd.data;

                            // A null start time later disables the calendar action for this row.
                            eventTimeStart = e.getEventStarttime();
                            // Copies the event's title into the shared FeedBlockData title, which
                            // the first text line reads below.
                            msd.data.title = e.getTitle();
                            msd.data.subtitle = String.format("%s", TextUtils.isEmpty(e.getCategory()) ? "" : e.getCategory());
                            subtitle = e.getSubtitle();

                            // date info
                            EventDetailDateFormatConfig config = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(),
                                    R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
                            // The custom formatter is used only when both formats and the
                            // separator are non-empty; otherwise the long default format is used.
                            // The replaces upper-case the day period, for example "9:00 am"
                            // becomes "9:00 AM".
                            if (config != null && !TextUtils.isEmpty(config.getFormat1()) && !TextUtils.isEmpty(config.getFormat2()) && !TextUtils.isEmpty(config.getSeparator())) {
                                detail = DateTimeHelper.getEventScheduleTime(e.getEventStarttime(), e.getEventEndtime(), config.getFormat1(), config.getFormat2(), config.getSeparator());
                                detail = detail.replace("am", "AM");
                                detail = detail.replace("pm", "PM");
                            } else {
                                detail = DateTimeHelper.getEventScheduleTimeStrLong(e.getEventStarttime(), e.getEventEndtime());
                            }
                        }

                        // Each text line is set to GONE when its text is empty, so the row
                        // collapses instead of showing blank space; the model's hidetitle flag
                        // also hides the title.
                        if (vh.val1 != null) {
                            if (msd.data != null && !TextUtils.isEmpty(msd.data.title) && !msd.data.hidetitle) {
                                vh.val1.setVisibility(View.VISIBLE);
                                WidgetHelper.setSafeText(vh.val1, msd.data.title);
                            } else
                                vh.val1.setVisibility(View.GONE);
                        }
                        if (vh.val2 != null) {
                            if (msd.data != null && !TextUtils.isEmpty(subtitle)) {
                                vh.val2.setVisibility(View.VISIBLE);
                                WidgetHelper.setSafeText(vh.val2, subtitle);
                            } else
                                vh.val2.setVisibility(View.GONE);
                        }
                        if (vh.val3 != null) {
                            if (msd.data != null && !TextUtils.isEmpty(detail)) {
                                vh.val3.setVisibility(View.VISIBLE);
                                WidgetHelper.setSafeText(vh.val3, detail);
                            } else
                                vh.val3.setVisibility(View.GONE);
                        }

                        // Loads the event image into the plain or circular image view depending on
                        // config.
                        bindImageView(convertView, msd.data);

                        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                        // Icon mode shrinks every action image and the action layout to 0x0 and
                        // hides the swipe indicators, so tapping the icon is the only remove
                        // action. Swipe mode hides the icon and restores the action images at full
                        // size.
                        if (mConfig.useIconEffectOrSwipe()) {
                            vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            vh.actionImage1.setPadding(10, 10, 10, 10);
                            vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            vh.actionImage2.setPadding(0, 0, 0, 0);
                            vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            vh.actionImage3.setPadding(0, 0, 0, 0);
                            vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            vh.actionImage4.setPadding(0, 0, 0, 0);
                            vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                            vh.swipeIndicatorView1.setVisibility(View.GONE);
                            vh.swipeIndicatorView2.setVisibility(View.GONE);

                            if (icon != null) {
                                // The click captures the adapter position and stores it in the
                                // tag, because removeFromMyShows reads the position from there.
                                icon.setSelected(true);
                                icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // use tag object to hold adapter position
                                        view.setTag(position);
                                        onSwipeAction1Clicked(view);
                                    }
                                });
                            }
                        } else {
                            icon.setVisibility(View.GONE);
                            vh.swipeIndicatorView1.setVisibility(View.VISIBLE);
                            vh.swipeIndicatorView2.setVisibility(View.VISIBLE);
                            vh.actionImage1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            vh.actionImage1.setPadding(20, 20, 20, 20);
                            vh.actionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            vh.actionImage2.setPadding(20, 20, 20, 20);
                            vh.actionImage3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            vh.actionImage3.setPadding(20, 20, 20, 20);
                            vh.actionImage4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            vh.actionImage4.setPadding(20, 20, 20, 20);
                            vh.listItemActionLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

                            // The calendar flag shows or hides actions 3 and 4 together.
                            if (mConfig.useCalendar()) {
                                vh.actionImage3.setVisibility(View.VISIBLE);
                                vh.actionImage4.setVisibility(View.VISIBLE);
                            } else {
                                vh.actionImage3.setVisibility(View.GONE);
                                vh.actionImage4.setVisibility(View.GONE);
                            }

                            ImageView iv = (ImageView) convertView.findViewById(R.id.actionImage1);
                            // Each action listener writes the final position captured from
                            // fillValues into the tag just before calling its handler; the
                            // handlers read the position from the tag.
                            if (iv != null) {
                                iv.setSelected(true);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // use tag object to hold adapter position
                                        view.setTag(position);
                                        onSwipeAction1Clicked(view);
                                    }
                                });
                            }

                            iv = (ImageView) convertView.findViewById(R.id.actionImage2);
                            if (iv != null) {
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // use tag object to hold adapter position
                                        view.setTag(position);
                                        onSwipeAction2Clicked(view);
                                    }
                                });
                            }

                            iv = (ImageView) convertView.findViewById(R.id.actionImage3);
                            if (iv != null) {
                                // The calendar action is disabled for events without a start time.
                                iv.setEnabled(eventTimeStart != null);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // use tag object to hold adapter position
                                        view.setTag(position);
                                        onSwipeAction3Clicked(view);
                                    }
                                });
                            }

                            iv = (ImageView) convertView.findViewById(R.id.actionImage4);
                            if (iv != null) {
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // use tag object to hold adapter position
                                        view.setTag(position);
                                        onSwipeAction4Clicked(view);
                                    }
                                });
                            }
                        }
                    }
                }

                // assign the view holder back to the view
                convertView.setTag(vh);
            }
        }

        @Override
        public int getCount() {
            // Zero while no data has been loaded, or after a reset or an empty result.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or an out-of-range position; onItemClick relies on
            // this.
            return mDataList == null || position < 0 || position >= mDataList.size() ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; out-of-range positions get 0.
            return mDataList == null || position < 0 || position >= mDataList.size() ? 0 : position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView keeps no recycled views for
            // these rows and each row is built fresh by generateView, even though header and event
            // rows use different layouts.
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows with a positive dataType can be clicked; the header types -1 and -2, and
            // any model type of 0, are disabled.
            MyShowsData msd = mDataList.get(position);
            return msd.dataType > 0 ? true : false;
        }


        private void bindImageView(View convertView, FeedBlockData data) {
            // Targets mainImage, or mainCircularImage when circular images are configured; only
            // the first array entry is used.
            ImageView iv = null;
            ImageView[] imageViews = {(ImageView) convertView.findViewById(R.id.mainImage)};
            if (mConfig.convertImageToCircular())
                imageViews = new ImageView[]{(ImageView) convertView.findViewById(R.id.mainCircularImage)};

            if (data != null) {
                // handle image loading
                if (imageViews.length > 0) {
                    iv = imageViews[0];

                    try {
                        if (iv != null) {
                            String imageUrl;

                            // The URL joins the server's image base URL and the model's image
                            // path; with no path a fixed fallback URL is used.
                            if (data.displayImage != null && !TextUtils.isEmpty(data.displayImage.path)) {
                                imageUrl = String.format("%s/%s", ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl), data.displayImage.path);
                            } else
                                imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";

                            try {
                                // validate the url
                                new URL(imageUrl);

                                // convert image to thumbnail
                                if (mConfig.detailImageUsedForThumbnail()) {
                                    FeedBlockDataEx fb = (FeedBlockDataEx) data;
                                    ImageInfo ii = fb.getDetailedImage();

                                    if (ii != null && ii.getPath() != null)
                                        imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(ii.getPath());
                                } else if (data.displayImage != null && !TextUtils.isEmpty(data.displayImage.path)) {
                                    imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(data.displayImage.path);
                                }
                            } catch (MalformedURLException e) {
                                imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                            }

                            // In circular mode the plain image view is hidden, so only one image
                            // shows; the same default drawable is passed for both loading and
                            // error states.
                            if (mConfig.convertImageToCircular()) {
                                CircularNetworkImageView circularImageView = (CircularNetworkImageView) imageViews[0];
                                circularImageView.setVisibility(View.VISIBLE);
                                ImageManager.Instance.setNetworkViewImage(imageUrl, circularImageView, R.drawable.event_default, R.drawable.event_default);

                                NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.mainImage);
                                niv.setVisibility(View.GONE);
                            } else {
                                NetworkImageView niv = (NetworkImageView) imageViews[0];
                                niv.setVisibility(View.VISIBLE);
                                ImageManager.Instance.setNetworkViewImage(imageUrl, niv, R.drawable.event_default, R.drawable.event_default);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while loading, such as a view of the wrong type, is only
                        // logged and the row keeps its current image.
                        Logger.e("MY_PLANNER", "Exception while loading image");
                    }
                }
            }
        }


        /**
         * Maps a row type to its layout: -1 and -2 to the header layout, everything else to the
         * swipeable event block.
         */
        private int getLayout(int rowType) {
            int ret = R.layout.feed_swipable_block;

            switch (rowType) {
                // header rows
                case -2:
                case -1:
                    ret = R.layout.row_swipeable_header;
                    break;

                default:
                    ret = R.layout.feed_swipable_block;
                    break;
            }

            return ret;
        }
    }


    /**
     * LoaderCallback implementations
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Columns that dataChanged, onLoadFinished and jumpToTodaysItem read by name.
        String[] projection = {
                "_id",
                "model_def_id",
                "feed_item_id",
                "json",
                "group_type",
                "feed_item_date_1_ms",
                "feed_item_date_2_ms"
        };

        // Falls back to ascending date 1 when config gives no sort order; the date headers and the
        // jump to today assume date order.
        String sortOrder = mConfig.getSortOrder();
        if (TextUtils.isEmpty(sortOrder))
            sortOrder = "feed_item_date_1_ms ASC";

        // The selection has no arguments because the user id is escaped directly into the SQL
        // string.
        return new CursorLoader(getActivity(),
                ListProvider.getContentUri(), projection,
                getMyShowSelectionQuery(), null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // initialize the local access array
        if (isAdded()) {
            // Ids are collected only when items are clickable; dataChanged then rebuilds mIDArr
            // from the same cursor.
            if (mConfig.isFeedItemClickable()) {
                mIDArr = null;

                // moveToFirst returns false for an empty cursor, which leaves mIDArr null.
                if (cursor.moveToFirst()) {
                    mIDArr = new int[cursor.getCount()];

                    int i = 0;
                    do {
                        // A missing feed_item_id column leaves that slot at 0.
                        if (cursor.getColumnIndex("feed_item_id") != -1)
                            mIDArr[i] = cursor.getInt(cursor.getColumnIndex("feed_item_id"));
                        i++;
                    } while (cursor.moveToNext());

                    // reset pointer
                    cursor.moveToFirst();
                }
            }
        }

        // The adapter parses the cursor into its own list of models, so the rows do not depend on
        // the cursor staying open.
        mAdapter.dataChanged(cursor);

        // error - see if we need to display one
        if (mTextViewError != null)
            mTextViewError.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        // The error text and the list are shown alternately: the error only when the cursor is
        // null or empty.
        if (mListView != null)
            mListView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.GONE : View.VISIBLE);

        // see if we need to scroll to a particular location
        if (mConfig.isOrderByDate())
            jumpToTodaysItem(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's list when the loader's cursor is released, so getCount returns 0.
        mAdapter.dataChanged(null);
    }


    /**
     * Tracks favorites progress broadcasts: the REFRESHING and UPDATING actions set mLoading, the
     * REFRESHED and UPDATED actions clear it, and only UPDATED closes open rows and reloads the
     * list.
     */
    private class MyShowsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UserManager.USER_FAVORITES_REFRESHING.equals(action)) {
                mLoading = true;
                Logger.d(mLogTag, "Received user favorites refreshing event...");

            } else if (UserManager.USER_FAVORITES_REFRESHED.equals(action)) {
                mLoading = false;
                Logger.d(mLogTag, "Received user favorites refreshed event...");

            } else if (UserManager.USER_FAVORITES_UPDATING.equals(action)) {
                mLoading = true;
                Logger.d(mLogTag, "Received user favorites updating event...");

            } else if (UserManager.USER_FAVORITES_UPDATED.equals(action)) {
                Logger.d(mLogTag, "Received user favorites updated event...");
                mLoading = false;

                // close opened cell
                if (mAdapter != null) {
                    mAdapter.closeAllItems();

                    // schedule a refresh
                    LoaderManager lm = getActivity().getSupportLoaderManager();
                    // Uses the outer fragment as callback so the restarted loader delivers to
                    // onLoadFinished.
                    lm.restartLoader(StatsBaseFragment.LoaderID.Designer.getValue(), null, MyPlannerListFragment.this);
                }
            }

            // refresh title bar
            if (isAdded())
                getActivity().invalidateOptionsMenu();
        }
    }


    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver.
     */
    private void registerReceivers() {
        // set up intent filter
        IntentFilter filter = new IntentFilter();

        // add action
        filter.addAction(UserManager.USER_FAVORITES_REFRESHING);
        filter.addAction(UserManager.USER_FAVORITES_REFRESHED);
        filter.addAction(UserManager.USER_FAVORITES_UPDATING);
        filter.addAction(UserManager.USER_FAVORITES_UPDATED);

        // register with local broadcast manager
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    /**
     * Must follow a registerReceivers call on the same receiver object; onPause and onResume keep
     * them paired.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }


    /**
     * Finds the first cursor row whose date 1 or date 2 falls on today's UTC day and passes that
     * cursor row number to setSelection. Example: rows dated yesterday, today and tomorrow give
     * index 1.
     */
    private void jumpToTodaysItem(Cursor cursor) {
        // walk through the list to scroll to
        if (cursor != null && cursor.getCount() > 0) {
            int index = 0;
            boolean foundRow = false;

            cursor.moveToFirst();
            while (true) {
                // Today is read again on each pass, so a scan that runs past midnight compares
                // against the new day.
                Date todays = Calendar.getInstance().getTime();
                long ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_1_ms"));
                Date date1 = ms > 0 ? new Date(ms) : null;

                if (date1 != null && DateTimeHelper.isSameDay(todays, date1, TimeZone.getTimeZone("UTC"))) {
                    foundRow = true;
                    break;
                }

                ms = cursor.getLong(cursor.getColumnIndex("feed_item_date_2_ms"));
                Date date2 = ms > 0 ? new Date(ms) : null;

                if (date2 != null && DateTimeHelper.isSameDay(todays, date2, TimeZone.getTimeZone("UTC"))) {
                    foundRow = true;
                    break;
                }

                // Reaching the last row without a match leaves foundRow false, and no scroll
                // happens.
                if (!cursor.moveToNext())
                    break;

                index++;
            }

            // see if we need to issue the jump to
            if (foundRow && mListView != null) {
                try {
                    // setSelection exceptions are logged rather than allowed to break the load
                    // callback.
                    mListView.setSelection(index);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }


    /**
     * Builds the selection that keeps only feed rows saved by the current user in user_feed.
     */
    private String getMyShowSelectionQuery() {
        String userId = AuthManager.Instance.getUserId();

        // An empty user id is replaced by a fixed string and logged, so the query stays
        // well-formed.
        if (TextUtils.isEmpty(userId)) {
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf";
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // Produces EXISTS (SELECT _id FROM user_feed WHERE user_id='<escaped id>' AND
        // feed_item_id=item_id AND item_type=<MyShows value>), tying each outer row to user_feed
        // by comparing feed_item_id with item_id. sqlEscapeString adds the quotes and escapes
        // quotes inside the id.
        return String.format("EXISTS (SELECT %s FROM %s WHERE %s=%s AND %s=%s AND %s=%s)",
                "_id",
                "user_feed",
                "user_id",
                DatabaseUtils.sqlEscapeString(userId),
                "feed_item_id",
                "item_id",
                "item_type",
                FavoriteType.MyShows.getValue());
    }
}
