/*
 * Downloads the user's segments from the segments service, stores them through the app's content
 * provider, and mirrors the segments marked selected into the user's MyGroups data.
 * refreshUserSegments drives this and sends local broadcasts before and after the refresh and
 * around the MyGroups update. It passes the server array to insertToDB, which builds one row per
 * segment and hands them to insertOrUpdate, where new ids are bulk inserted and rows whose server
 * modified date changed are updated. init runs the refresh on a background thread and then
 * notifies the MyGroupsList content URI, while subscribeToGroup adds or removes one segment on the
 * service and maps the outcome to an error code.
 */
package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.segments.SegmentInfo;
import com.melvoto.android.core.sal.segments.SegmentInfoResponse;
import com.melvoto.android.core.sal.segments.SegmentsService;
import com.melvoto.android.core.sal.user.FavoriteType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***************************************************************************************************
 * SegmentsManager.java
 *
 * Class to provide Segmentation related services
 **************************************************************************************************/
public enum SegmentsManager {
    Instance;

    private final String mLogTag = "SEGMENTS_MGR";

    /**
     * The action names are prefixed with the application package name and are computed when the
     * enum is first loaded, so CoreApplication.getInstance() must already return the application
     * by then.
     */
    public static final String USER_MY_GROUPS_REFRESHING =
            CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_REFRESHING";
    public static final String USER_MY_GROUPS_REFRESHED =
            CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_REFRESHED";
    public static final String USER_MY_GROUPS_UPDATING =
            CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_UPDATING";
    public static final String USER_MY_GROUPS_UPDATED=
            CoreApplication.getInstance().getAppPackageName() + ".USER_MY_GROUPS_UPDATED";


    /***********************************************************************************************
     * Should be invoked against the Application Instance
     **********************************************************************************************/
    public void init() {
        // Refreshes the user's segments off the main thread, then tells the group lists' loaders
        // to re-read both the segments and the user's memberships.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshUserSegments();
                // Runs even when the refresh failed, since refreshUserSegments catches exceptions
                // from its own work.
                CoreApplication.getInstance().getContentResolver().notifyChange(
                        TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList), null);
            }
        }, "SegmentsRefresh").start();
    }


// Public Methods

    /***********************************************************************************************
     * Attempt to refresh user segments from the service,
     * Save segments to the database.
     **********************************************************************************************/
    public void refreshUserSegments() {

        // Records whether UPDATING went out, so the catch block can still send the matching
        // UPDATED and listeners are not left waiting.
        boolean updatingIntentBroadcast = false;

        // REFRESHING is sent first and REFRESHED after the try block; any exception thrown inside
        // the try is caught, so REFRESHED still follows.
        broadcastEvent(USER_MY_GROUPS_REFRESHING);
        try {
            SegmentInfoResponse response = SegmentsService.Instance.getUserSegments();

            SegmentInfo[] serverSegments = null;

            // A null or unsuccessful response leaves serverSegments null, which skips both the
            // database write and the MyGroups update.
            if (response != null && response.isSuccess) {
                serverSegments = response.data;
            }

            List<Integer> serverMyGroups = null;

            if (serverSegments != null) {
                //store retrieved segments to the database.
                insertToDB(serverSegments);

                serverMyGroups = new ArrayList<Integer>();
                // Only segments with isSelected() become the server copy of MyGroups; for example,
                // segments 3 and 8 selected out of 3, 5 and 8 give [3, 8].
                for (SegmentInfo segment : serverSegments) {
                    if (segment.isSelected())
                        serverMyGroups.add(segment.getId());
                }
            }

            // An empty selection skips the update, so the local MyGroups list is left as it is in
            // that case.
            if (serverMyGroups != null && serverMyGroups.size() > 0) {

                final List<Integer> localMyGroups = UserManager.Instance.getUserDataByType(FavoriteType.MyGroups);

                //signify the user generated events that we are updating the data
                broadcastEvent(USER_MY_GROUPS_UPDATING);
                updatingIntentBroadcast = true;

                UserManager.Instance.updateUserData(FavoriteType.MyGroups,
                        localMyGroups,
                        serverMyGroups);

                broadcastEvent(USER_MY_GROUPS_UPDATED);
            }
        } catch (Exception e) {
            Logger.e(mLogTag, "Exception while attempting to refresh segment information.");
            // Sent only if UPDATING was broadcast, keeping each UPDATING matched by one UPDATED.
            if (updatingIntentBroadcast)
                broadcastEvent(USER_MY_GROUPS_UPDATED);

            Logger.logException(mLogTag, e);
        }

        broadcastEvent(USER_MY_GROUPS_REFRESHED);
    }


    /***********************************************************************************************
     * Subscribe user to the specified group via the service.
     *
     * @param groupId   - group id
     * @param subscribe - true subscribe; false unsubscribe
     * @return error code (0 on success)
     **********************************************************************************************/
    public int subscribeToGroup(int groupId, boolean subscribe) {
        // Returns 0 on success, ServiceHelper.ERROR_SERVER_DATA for a null or unsuccessful
        // response, and the code carried by an AppException from the service; other exception
        // types reach the caller.
        ServiceResponse response;
        try {
            // The service methods take an array, so the single id is wrapped in a one-element
            // array.
            if (subscribe)
                response = SegmentsService.Instance.addUserSegments(new Integer[]{
                        groupId
                });
            else
                response = SegmentsService.Instance.removeUserSegments(new Integer[]{
                        groupId
                });

            return (response != null && response.isSuccessful()) ? 0 : ServiceHelper.ERROR_SERVER_DATA;
        } catch (AppException e) {
            Logger.logException(mLogTag, e);
            return e.getError().getError();
        }
    }


// Private Methods

    /***********************************************************************************************
     * Load SegmentInfo[] from the segments preferences.
     *
     * @return SegmentInfo[] - null if no data exists in the preferences.
     **********************************************************************************************/
    private SegmentInfo[] loadFromPreferences() {
        // Returns the data array of a SegmentInfoResponse parsed from the JSON stored under
        // segments/segmentinfo; a missing or empty string gives null, and malformed JSON gives
        // null after logging.
        String json = PreferencesManager.Instance.retrieveValue(String.class,
                "segments",
                "segmentinfo",
                null);

        try {
            if (!TextUtils.isEmpty(json)) {
                SegmentInfoResponse segmentInfo = new Gson().fromJson(json, SegmentInfoResponse.class);
                SegmentInfo[] infos = new Gson().fromJson(json,SegmentInfo[].class);

                return segmentInfo.data;
            }
        } catch (JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e("Error - Config info JSON read from the preferences file is Invalid.");
        }

        return null;
    }

    /***********************************************************************************************
     * Save the received segments to the segments preferences.
     **********************************************************************************************/
    private void saveToPreferences(SegmentInfo[] segments) {
        // Writes to the same segments/segmentinfo key that loadFromPreferences reads.
        try {
            PreferencesManager.Instance.storeKeyValue(String.class,
                    "segments",
                    "segmentinfo",
                    new Gson().toJson(segments,SegmentInfoResponse[].class));

        } catch (JsonSyntaxException jse) {
            Logger.logException(jse);
            Logger.e("Error - Saving SegmentInfo JSON to the preferences file.");
        }
    }

    /***********************************************************************************************
     * Local broadcast of the specified event.
     *
     * @param event - name of the event to be broadcast.
     **********************************************************************************************/
    private void broadcastEvent(String event) {
        // The event name becomes the Intent action, which receivers registered for that action
        // match on.
        Intent intent = new Intent(event);
        CoreApplication.getInstance().localBroadcast(intent);
    }

    /***********************************************************************************************
     * Insert the received segments info into the database
     **********************************************************************************************/
    private void insertToDB(SegmentInfo[] segments) {

        // Keyed by segment id so insertOrUpdate can find each database row's values; a duplicate
        // id in the array keeps only the last segment's values.
        Map<Integer, ContentValues> idMap = new HashMap<Integer, ContentValues>();

        for (int i = 0; i < segments.length; i++) {
            ContentValues values = new ContentValues();
            values.put("segment_id", segments[i].getId());
            values.put("segment_name", segments[i].getName());
            values.put("segment_info", segments[i].getInfo());
            values.put("segment_tag", segments[i].getTag());
            values.put("thumb_url", segments[i].getThumbUrl());
            // Booleans are stored as 1 or 0 integers.
            values.put("read_only", (segments[i].isReadOnly() ? 1 : 0));
            values.put("visible_to_user", (segments[i].isVisibleToUser() ? 1 : 0));

            try {
                // modified_date is added only when the server sent a date that parses; otherwise
                // the column is absent, and insertOrUpdate then never queues that segment's
                // existing row for update.
                if (segments[i].getModifiedDate() != null) {
                    values.put("modified_date",
                            DateTimeHelper.getServerModifiedTimestamp(segments[i].getModifiedDate()));
                }
            } catch (ParseException e) {
                Logger.e("Error - parsing server sent segment timestamp.");
                Logger.logException(e);
            }

            // Every row is stamped with the local update time and the ready status, whether it
            // ends up inserted or updated.
            values.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());
            values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

            idMap.put(segments[i].getId(), values);
        }

        insertOrUpdate(idMap);
    }

    /**
     * Ids already in the table are removed from idMap as the cursor walks them, so whatever
     * remains afterwards is bulk inserted, and found rows are updated only when their server date
     * differs. Example: idMap holds 3, 7 and 9, and the table has 3 with the same date and 7 with
     * an older one; 9 is inserted, 7 updated, 3 left alone.
     */
    private void insertOrUpdate(Map<Integer, ContentValues> idMap) {
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList);

        String segmentIdColumn = "segment_id";
        String modifiedDateColumn = "modified_date";

        String[] projection = {"_id", segmentIdColumn, modifiedDateColumn};
        // The ids are written inline as a comma-separated IN list, so the query returns only
        // existing rows for these segments.
        String selection = String.format("%s IN (%s)", segmentIdColumn, StringHelper.getCSV(idMap.keySet()
                .toArray()));
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = null;
        List<ContentValues> modified = new ArrayList<ContentValues>();
        cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            // An empty cursor skips the loop, leaving every segment in idMap for insertion.
            if (cursor.moveToFirst()) {
                do {
                    int segmentId = cursor.getInt(cursor.getColumnIndex(segmentIdColumn));

                    ContentValues cv = idMap.remove(segmentId);
                    String dbModifiedDate = cursor.getString(cursor.getColumnIndex(modifiedDateColumn));
                    String serverModifiedDate = cv.getAsString(modifiedDateColumn);

                    // The dates are compared as strings ignoring case; a null server date never
                    // triggers an update, while a null database date with a server date always
                    // does.
                    if ((serverModifiedDate != null) && ((dbModifiedDate == null) || (serverModifiedDate.compareToIgnoreCase(dbModifiedDate) != 0))) {
                        modified.add(cv);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.logException(mLogTag, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (idMap.isEmpty()) {
            Logger.d(mLogTag, "No new segments to insert");
        } else {
            Logger.d(mLogTag, String.format("[%d] new segments to insert", idMap.size()));

            // toArray fills the presized array with the remaining new rows, one per id not found
            // in the table.
            ContentValues[] cvaNewSegments = new ContentValues[idMap.values().size()];
            resolver.bulkInsert(uri, idMap.values().toArray(cvaNewSegments));
        }

        if (modified.isEmpty()) {
            Logger.d(mLogTag, "No segments to update in the database.");
        } else {
            Logger.d(mLogTag, String.format("[%d] modified segments to update in the database", modified.size()));

            for (ContentValues updateValues : modified) {
                // The id is read before segment_id is removed below, since it is still needed for
                // the WHERE argument.
                String id = String.valueOf(updateValues.get(segmentIdColumn));

                // Modify the ContentValues parameter first to remove the ID column to avoid
                // unnecessarily updating the ID for the record.
                // Also set up the record's update datetime to now, because it should be updated as well!
                // (modified_date keeps the server's date, which the next refresh compares.)
                updateValues.remove(segmentIdColumn);
                updateValues.put("rec_updated_date", DateTimeHelper
                        .getDBModifiedTimestamp());

                Logger.d(mLogTag, String.format("Updating segment[%s] in the database.", id));

                // The id goes in as a bound argument to "segment_id = ?", so each update touches
                // only that segment's rows.
                resolver.update(uri,
                        updateValues,
                        String.format("%s = ?", segmentIdColumn),
                        new String[]{
                                id
                        });
            }
        }
    }
}
