/*
 * Shows a GenericSwitchListFragment of segments as on/off switches tied to push notification tags.
 * The config comes from a raw resource, and the notification type comes from the "data2" extra.
 * For config type 4 with MyGroups, onResume restarts a cursor loader over the segments table.
 * onLoadFinished then turns each row into a SwitchItem, switched on when its tag is registered,
 * and records which segments the current user already subscribes to. Turning a switch on adds the
 * tag and, for an unsubscribed MyGroups segment, subscribes on the server in the background,
 * undoing the tag and row on failure. Turning it off removes the tag.
 */
package com.melvoto.android.core.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.GenericListActivityConfig;
import com.melvoto.android.core.fragment.GenericSwitchListFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenericListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GenericSwitchListFragment.GenericSwitchListListener {

    /**
     * Alias of the subquery column; a non-null value marks a segment the current user has a
     * user_feed row for.
     */
    private final String SUBSCRIBED_SEGMENT_ID = "subscribed_segment_id";
    private final String mLogTag = "GENERIC_LIST_ACTIVITY";

    private AnalyticsEvent viewEvent = null;
    private AdDestination adDestination = null;

    private GenericListActivityConfig mConfig = null;
    /**
     * Stays Static until onCreate maps the "data2" extra, which defaults to 1, through fromInt.
     */
    private PushNotificationHelper.NotificationType mNotificationType = PushNotificationHelper.NotificationType.Static;
    /**
     * Rebuilt on each load, grown after a successful subscribe, and read to skip server calls for
     * segments already subscribed.
     */
    private Set<Integer> mSubscribedIds = null;
    /**
     * Created in bindWidgets. onLoadFinished and the subscribe task push rows into it.
     */
    GenericSwitchListFragment mFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // mConfig must be loaded before its getters are used below to choose the layout.
        initConfig();

        mNotificationType = PushNotificationHelper.NotificationType.fromInt(getIntent().getIntExtra("data2", 1));

        super.onCreate(savedInstanceState);

        // A configured navigate-up intent takes precedence. Without one, the navigation menu is
        // used only if the config enables it.
        if (TextUtils.isEmpty(mConfig.getNavigateUpIntent())) {
            if (mConfig.isLeftNavigationEnabled()) {
                setContentViewWithNavigationMenu(R.layout.activity_generic_list);
            } else {
                setContentView(R.layout.activity_generic_list);
            }
        } else {
            setContentViewWithUp(R.layout.activity_generic_list);
        }

        bindWidgets();

        // The My Groups rows come from the segments table, filled from the server here.
        if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups) {
            SegmentsManager.Instance.init();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        String uId = AuthManager.Instance.getUserId();
        // With no user id a fixed fallback value is bound instead, so the query still has an
        // argument, and the error is logged.
        if (TextUtils.isEmpty(uId)) {
            uId = "aaaaddddaaaaddadadfsdfadfadsfdf";
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // The last column is a correlated subquery. For each segment it picks the user_feed
        // item_id that equals segment_id for the bound user: "(SELECT item_id FROM user_feed WHERE
        // (user_feed.item_id = segments.segment_id) AND (user_id = ?)) AS subscribed_segment_id".
        String[] projectionColumns = new String[]{
                "_id",
                "segment_id",
                "segment_name",
                "segment_info",
                "segment_tag",
                "thumb_url",
                String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = ?)) AS %s",
                        "item_id",
                        "user_feed",
                        "user_feed", "item_id",
                        "segments", "segment_id",
                        "user_id",
                        SUBSCRIBED_SEGMENT_ID)
        };

        // getSelectionQuery returns null, so the only placeholder in the query is the subquery's,
        // and uId is the single argument passed for it. The sort order is left null.
        return new CursorLoader(
                this, TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList),
                projectionColumns,
                getSelectionQuery(), new String[]{uId}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ArrayList<SwitchItem> itemList = null;
        // A fresh set each load, so ids no longer subscribed are dropped.
        mSubscribedIds = new HashSet<Integer>();

        // A null or empty cursor leaves itemList null, and that null is handed to the fragment as
        // is.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                itemList = new ArrayList<SwitchItem>();

                Set<String> currentTags = null;

                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                currentTags = pushHelper.getTags();

                // Null tags are treated as none, so every switch starts off.
                if (currentTags == null) currentTags = new HashSet<String>();

                do {
                    SwitchItem item = new SwitchItem();

                    item.type = 1;

                    item.text = cursor.getString(cursor.getColumnIndex("segment_name"));
                    item.intVal = cursor.getInt(cursor.getColumnIndex("segment_id"));
                    item.strVal = cursor.getString(cursor.getColumnIndex("segment_tag"));
                    // intVal carries the segment id and strVal the push tag. The switch is on only
                    // when that tag is currently registered.
                    if (currentTags != null && currentTags.contains(item.strVal)) {
                        item.state = 1;
                    } else {
                        item.state = 0;
                    }

                    itemList.add(item);

                    // The subquery column is non-null only when the current user has a user_feed
                    // row for this segment.
                    if ((cursor.getString(cursor.getColumnIndex(SUBSCRIBED_SEGMENT_ID)) != null)) {
                        mSubscribedIds.add(item.intVal);
                    }

                } while (cursor.moveToNext());
            }
        }

        mFragment.setItems(itemList);
        // Ends the progress animation started in onResume before the load.
        showProgressAnimation(false);
    }

    /**
     * Nothing to release, because rows are copied into SwitchItems in onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    @Override
    public boolean onSwitchItemClicked(final SwitchItem item, final int positionInGroup) {
        switch (mConfig.getType()) {
            case 4:
                final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

                if (item.state == 1) {
                    pushHelper.addTag(item.strVal);
                    // The tag is added first in every case. The server subscribe runs only for
                    // MyGroups, a positive segment id and a segment not yet subscribed.
                    if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups &&
                            item.intVal > 0 && !mSubscribedIds.contains(item.intVal)) {

                        AsyncTask<Integer, Integer, Integer> subscribeTask = new AsyncTask<Integer, Integer, Integer>() {

                            @Override
                            protected void onPreExecute() {
                                showProgressAnimation(true);
                            }

                            @Override
                            protected Integer doInBackground(Integer... params) {
                                // Any exception is mapped to 1, so it is reported as a failure
                                // rather than as success.
                                int errorCode = 0;
                                try {
                                    errorCode = SegmentsManager.Instance.subscribeToGroup(params[0], true);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    errorCode = 1;
                                }

                                return errorCode;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                showProgressAnimation(false);

                                // 0 means success. A non-zero result shows the error header, with
                                // the network body only when it equals ServerManager.ERROR_NETWORK
                                // and the generic body otherwise.
                                int resHeader = result == 0 ? R.string.subscribe_from_push_notification_success_message_header :
                                        R.string.subscribe_from_push_notification_error_message_header;

                                int resBody = result == 0 ? R.string.subscribe_from_push_notification_success_message_body :
                                        result == ServerManager.ERROR_NETWORK ? R.string.subscribe_from_push_notification_network_error_message_body :
                                                R.string.subscribe_from_push_notification_generic_error_message_body;

                                showProgressAnimation(false);

                                ErrorDialog errDlg = new ErrorDialog(GenericListActivity.this);
                                errDlg.setValues(resHeader, resBody);
                                errDlg.show();

                                // On failure the tag goes again and a copy with state 0 replaces
                                // the row, so the switch shows off again. On success the segment
                                // counts as subscribed until the next load.
                                if (result != 0) {
                                    pushHelper.removeTag(item.strVal);
                                    SwitchItem updatedItem = new SwitchItem(item);
                                    updatedItem.state = 0;
                                    mFragment.refreshItem(positionInGroup, updatedItem);
                                } else {
                                    mSubscribedIds.add(item.intVal);
                                }
                            }
                        };

                        // The segment id becomes params[0] in doInBackground.
                        subscribeTask.execute(item.intVal);
                    }
                } else {
                    pushHelper.removeTag(item.strVal);
                }

                // Analytics record the tag and the new position: "yes" or "no" for one tracker,
                // and the value 1 or 0 for the other.
                if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {

                    Map<AnalyticsEventProperty, String> eventMap = new HashMap<AnalyticsEventProperty, String>();
                    eventMap.put(AnalyticsEventProperty.type, item.strVal);
                    eventMap.put(AnalyticsEventProperty.result, (item.state == 1) ? "yes" : "no");
                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_SETTINGS_PUSH_NOTIFICATION.toString(),
                            eventMap);
                    AnalyticsManager.Instance.trackGoogleEvent("Push Notifications", (item.state == 1) ? "Notifications On" : "Notifications Off",
                            item.text.toString(),
                            (item.state != 0) ? 1 : 0,
                            getActivityTitle());
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // viewEvent and adDestination are checked for null here and in onPause before use.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) && viewEvent != null) {
            AnalyticsManager.Instance.recordFlurryAnalytics(viewEvent.toString(), null);
        }

        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && adDestination != null) {
            this.registerForAds(adDestination, AdPosition.Bottom);
        }

        // Only MyGroups reloads, on every resume. restartLoader discards any earlier results, so
        // the list and the subscribed ids are rebuilt fresh.
        switch (mConfig.getType()) {
            case 4:
                if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups) {
                    showProgressAnimation(true);
                    getSupportLoaderManager().restartLoader(StatsBaseFragment.LoaderID.MyGroupsList.getValue(), null, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registration in onResume under the same conditions.
        if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported) && adDestination != null) {
            this.unregisterFromAds();
        }

    }

    private void initConfig() {
        // Loaded once per instance; later calls keep the existing object.
        if (null == mConfig) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(),
                    R.raw.activity_generic_list,
                    GenericListActivityConfig.class);
        }
    }

    private void bindWidgets() {
        //Construct a GenericSwitchListFragment and add it to the fragment container.
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        mFragment = new GenericSwitchListFragment();
        mFragment.setListener(this);
        Fragment fragment = mFragment;

        // The activity's extras become the fragment's arguments, so the fragment sees the same
        // launch data.
        if (getIntent() != null && getIntent().getExtras() != null) {
            fragment.setArguments(getIntent().getExtras());
        }

        ft.add(R.id.FragContainer, fragment);
        ft.commit();
    }

    /**
     * A null selection means the query is not narrowed to a subset of the content URI's rows.
     */
    private String getSelectionQuery() {
        return null;
    }
}
