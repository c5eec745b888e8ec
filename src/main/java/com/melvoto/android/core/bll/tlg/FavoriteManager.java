/*
 * Keeps the user's favourite athlete ids as a comma-separated list in that user's preferences
 * file, turns them back into athlete objects by querying stored roster rows, and pushes the id
 * list to the user service as one property. Each add or remove that changes the set rewrites the
 * list and stamps a modified time; syncFavouritesToServer compares that stamp with the time of the
 * last successful sync, so only changed lists are sent. The read-modify-write methods share the
 * enum instance's lock.
 */
package com.melvoto.android.core.bll.tlg;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.user.PropertyBag;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.ErrorInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The user's favourite athletes: their ids are kept in the user's preferences file, the athletes
 * themselves come from the stored roster rows, and the id list is sent to the user service as one
 * property (the same way SportSelectionManager syncs the favourite sports).
 */
public enum FavoriteManager {

    Instance;

    private static final String TAG = FavoriteManager.class.getName();
    private static final String FAVORITE_ATHLETES_PROPERTY = "FavoriteAthletes";
    private static final String PREF_FAV_IDS = "FavoriteAthletes";
    private static final String PREF_FAV_UPDATE_TIME = "FavoriteAthletesModifiedTime";
    private static final String PREF_FAV_SYNC_TIME = "FavoriteAthletesSyncTime";

    private interface UserServiceProxy {
        @POST("/propertybag")
        retrofit.client.Response savePropertyBag(@Body PropertyBag propertyBag);
    }

    /**
     * Parses the stored list in its saved order; the LinkedHashSet keeps that order and drops
     * repeated ids, and entries that are not integers are logged and skipped. With no signed-in
     * user the preferences file name is null, so the default empty string comes back and the set
     * is empty.
     */
    private synchronized LinkedHashSet<Integer> getFavoriteIds() {
        LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
        String csv = PreferencesManager.Instance.retrieveValue(String.class,
                PreferencesManager.Instance.getUserPreferencesFileName(), PREF_FAV_IDS, "");
        // Needed because splitting an empty string gives one empty token, which would fail to
        // parse.
        if (!TextUtils.isEmpty(csv)) {
            for (String id : csv.split(",")) {
                try {
                    ids.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "getFavoriteIds(): bad id " + id);
                }
            }
        }
        return ids;
    }

    /**
     * The modified time written here is what syncFavouritesToServer compares against the last sync
     * time, so every change to the list marks it for sending.
     */
    private synchronized void saveFavoriteIds(LinkedHashSet<Integer> ids) {
        String prefFile = PreferencesManager.Instance.getUserPreferencesFileName();
        PreferencesManager.Instance.storeKeyValue(String.class, prefFile, PREF_FAV_IDS,
                StringHelper.getCSV(ids.toArray()));
        PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME,
                System.currentTimeMillis());
    }

    public boolean isFavorite(int id) {
        return getFavoriteIds().contains(id);
    }

    public synchronized void addToFavorite(int id) {
        LinkedHashSet<Integer> ids = getFavoriteIds();
        // A duplicate add returns false and skips the write, so the modified time stays put and no
        // new sync is triggered.
        if (ids.add(id)) {
            saveFavoriteIds(ids);
        }
    }

    /**
     * @return true when the athlete was a favourite and is now removed.
     */
    public synchronized boolean removeFromFavorite(int id) {
        LinkedHashSet<Integer> ids = getFavoriteIds();
        boolean removed = ids.remove(id);
        if (removed) {
            saveFavoriteIds(ids);
        }
        return removed;
    }

    /**
     * The favourite athletes found among the stored roster rows, one per id. Runs a query, so it
     * is called off the main thread.
     */
    public ArrayList<TalentPojo> getFavoriteData() {
        ArrayList<TalentPojo> favorites = new ArrayList<TalentPojo>();
        LinkedHashSet<Integer> ids = getFavoriteIds();
        if (ids.isEmpty()) {
            return favorites;
        }

        // Builds one placeholder per id, with the roster group value appended as the last
        // argument. For ids {7, 12}: selection "feed_item_id IN (?,?) AND group_type = ?" and args
        // ["7", "12", roster value].
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder marks = new StringBuilder();
        for (Integer id : ids) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(id));
        }
        args.add(String.valueOf(FeedManager.FeedGroupType.Roster.getValue()));
        String selection = String.format("%s IN (%s) AND %s = ?", "feed_item_id", marks, "group_type");

        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        // No sort order is given, so results follow the provider's row order rather than the order
        // the ids were added.
        Cursor cursor = resolver.query(ListProvider.getContentUri(), new String[]{"feed_item_id", "json"},
                selection, args.toArray(new String[args.size()]), null);
        // A null cursor yields an empty list; the finally block closes the cursor even if json
        // parsing throws.
        if (cursor != null) {
            try {
                Gson gson = new Gson();
                ArrayList<Integer> found = new ArrayList<Integer>();
                while (cursor.moveToNext()) {
                    int itemId = cursor.getInt(cursor.getColumnIndex("feed_item_id"));
                    // The same athlete may be stored under several categories
                    if (!found.contains(itemId)) {
                        found.add(itemId);
                        favorites.add(gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), TalentPojo.class));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return favorites;
    }

    /**
     * Sends the favourite ids to the user service. Returns null without contacting the server when
     * the user is not logged in or nothing changed since the last sync.
     */
    public ServiceResponse syncFavouritesToServer() throws AppException {
        ServiceResponse response = null;
        // Only login state 1 syncs; any other state returns null without contacting the server.
        if (AuthManager.Instance.getLoginState() == 1) {
            String prefFile = PreferencesManager.Instance.getUserPreferencesFileName();
            long lastUpdated = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, 0L);
            long lastSync = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, 0L);
            // A zero sync time means no sync has ever succeeded, so the first call always sends.
            // Example: modified at 1000 and synced at 1500 skips; a later change stamped 2000
            // sends.
            if (lastSync != 0 && lastSync >= lastUpdated) {
                Log.d(TAG, "syncFavouritesToServer(): No need to sync, data is upto date");
                return null;
            }

            String url = Config.Instance.getConfigStrVal(111);
            UserServiceProxy service = ServiceHelper.getRestServiceObject(url, true, UserServiceProxy.class);
            PropertyBag bag = new PropertyBag(FAVORITE_ATHLETES_PROPERTY, StringHelper.getCSV(getFavoriteIds().toArray()));

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;
            try {
                ServiceHelper.logServerRequest(TAG, url + "/propertybag", true, true, bag, PropertyBag.class);
                r = service.savePropertyBag(bag);
            } catch (RetrofitError re) {
                errInfo = ServiceHelper.getErrorInfo(re);
            }

            // r stays null only when the call threw; the error taken from the RetrofitError is
            // used, or a generic one when none was produced.
            if (r == null) {
                throw new AppException(errInfo != null ? errInfo
                        : new ErrorInfo(12, "An error occurred while processing server data."));
            }

            // The sync time is stored only after the server accepted the bag, so a failed call
            // leaves the list marked for the next attempt.
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, System.currentTimeMillis());
            response = ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        return response;
    }
}
