/*
 * Keeps the app's sport categories and the user's favorite sports in a local content provider
 * table and syncs the favorites with a user property service. Categories fetched by
 * getAllSportsFromServer are written by saveSportsToDb, which carries the earlier is_selected
 * flags over onto the new rows. Reads go through the in-memory categories list, which is filled
 * from the table on first use and set back to null by every write, so the next read reloads it.
 * Each change to a favorite stamps a modified time, and syncFavouriteSportsToServer uploads the
 * selected ids only when that time is newer than the last sync time, both kept in a per-user
 * preferences file.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.sal.olemiss.NotificationTags;
import com.melvoto.android.core.sal.olemiss.SubCategories;
import com.melvoto.android.core.sal.user.PropertyBag;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The SportSelectionManager implementing singleton pattern
 * used to store and retrieve the data about sport
 */
public enum SportSelectionManager {

    /**
     * Defining a new Enum constant for SportSelectionManager
     */
    Instance;

    private static final String TAG = SportSelectionManager.class.getName();

    /**
     * Preference key for the stored stringId order; the value is a ", " joined list that
     * isCategoriesChanged later splits on the same separator.
     */
    private static final String PREF_SORTED_ID_STRING = "sorted-id-string";
    public static final String FOOTBALL = "football";
    /**
     * Set while a favorites upload is in progress so that a second call to
     * syncFavouriteSportsToServer returns null instead of sending again; every exit from the
     * upload path after it is set clears it, except an exception thrown while parsing the
     * response.
     */
    private boolean isSyncAlreadyRunning = false;

    public static final String SPORTS_CATEGORY_UPDATED = "sports_category_updated";
    /**
     * Shared preferences file that holds the category selection keys and the sorted id string,
     * unlike the sync timestamps, which live in the per-user file.
     */
    public static final String mPrefFile = "Settings";

    public static final String STRINGID_ALL_SPORTS = "ALL_SPORTS";
    public static final String STRINGID_BASEBALL = "BASEBALL";
    public static final String STRINGID_MY_SPORTS = "MY_SPORTS";
    public static final String STRINGID_REBELLETTES = "REBELETTES";
    public static final String STRINGID_CHEERLEADERS = "CHEERLEADERS";
    public static final String STRINGID_FOOTBALL = "FOOTBALL";
    public static final String STRINGID_SOFTBALL = "SOFTBALL";

    /**
     * Property name under which the favorites are saved and read through UserServiceProxy.
     */
    private final String FAVORITE_SPORTS_PROPERTY = "FavoriteSports";
    private final String PREF_FAV_UPDATE_TIME = "FavoritesSportsModifiedTime";
    private final String PREF_FAV_SYNC_TIME = "FavoritesSportsSyncTime";

    /**
     * In-memory copies of the sync and modified timestamps; syncFavouriteSportsToServer reloads
     * both from preferences before comparing them.
     */
    private long mLastSync;
    private long mLastUpdated;

    /**
     * Retrofit interface for the user property service: one call posts a PropertyBag, the other
     * reads a property by name.
     */
    private interface UserServiceProxy {
        @POST("/propertybag")
        retrofit.client.Response savePropertyBag(@Body PropertyBag propertyBag);

        @GET("/propertybag/{propertyName}")
        retrofit.client.Response getPropertyBag(@Path("propertyName") String propertyName);
    }

    // sports with categories
    private ArrayList<Categories> categories;

    /**
     * Fixed id given to the ALL_SPORTS category on save, so it has one known id whatever the
     * server sends for it.
     */
    private static final int CATEGORY_ID_ALL_SPORTS = -2;

    /**
     * Starts with no cached list, so the first read loads it from the database.
     */
    SportSelectionManager() {
        categories = null;
    }

    /**
     * Resets the stored category choice to empty strings and the schedule list status to false in
     * the shared settings file.
     */
    public void clearCategoriesPreferences() {
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_last_category_selected", "");
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_selected_category_ids", "");
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, "pref_selected_category_code", "");
        PreferencesManager.Instance.storeKeyValue(Boolean.class, mPrefFile, "pref_schedule_list_status", false);
    }

    /**
     * Get All the sports/category from the server via REST call
     * The call is Asynchronous and response to be forwarded to the listeners
     *
     * @param opListener   listener for handling failure response from server
     * @param respListener listener for handling success response from server
     */
    public void getAllSportsFromServer(OperationListener opListener, Response.Listener<CategoryData> respListener) {
        // The base service URL from config fills the %s at the front, giving the base URL followed
        // by the path resource.
        String sportsUrl = CoreApplication.getInstance().getString(R.string.sports_selection_url);
        String serviceUrl = String.format("%s" + sportsUrl, Config.Instance.getConfigStrVal(ConfigValue.SportsCategorySvcUrl));

        try {
            ServiceHelper.logServerRequest(TAG, serviceUrl, false, true, null, null);
            // Sent as a POST with no body; the response is parsed into CategoryData and handed to
            // respListener, while errors reach opListener through the wrapped error listener.
            ServiceHelper.invokePostAPI(serviceUrl, true, null, null, CategoryData.class,
                    respListener, ServiceHelper.getErrorListener(opListener));
        } catch (MalformedURLException malEx) {
            // A bad URL is only printed, so neither listener is called in that case.
            malEx.printStackTrace();
        }
    }


    /**
     * Save all sports/category to database
     *
     * @param categoriesAll List of categories to be saved to the database
     */
    public synchronized void saveSportsToDb(ArrayList<Categories> categoriesAll) {

        // A null or empty list leaves the table and the cache untouched and only logs a warning.
        if (categoriesAll != null && categoriesAll.size() > 0) {

            // Invalidate the categories collection so that it is reloaded the next time it is accessed.
            categories = null;

            // Get the selected sports from the database
            // and set their status as selected in the received data
            ArrayList<Integer> favIds = getSelectedSportsFromDb();
            // The selected ids must be read before this delete, because the delete drops the rows
            // that hold them.
            deleteAllSportsFromDb();


            // Store sports/category in database
            ContentValues[] sportsContent = new ContentValues[categoriesAll.size()];
            // Each category is turned into one ContentValues row, and the whole array is inserted
            // in one bulkInsert call.
            for (int i = 0; i < categoriesAll.size(); i++) {
                Categories category = categoriesAll.get(i);

                // Subcategories and notification tags are stored as JSON text columns, because the
                // row has no nested structure.
                String json = new Gson().toJson(category.getSubcategories(), SubCategories[].class);
                category.setJson(json);
                String notificationJson = new Gson().toJson(category.getNotificationTags(), NotificationTags[].class);
                category.setNotificationJson(notificationJson);
                // The ALL_SPORTS stringId is matched ignoring case, and its id is replaced before
                // the row is built, so the stored category_id is -2.
                if (!TextUtils.isEmpty(category.getStringId()) && category.getStringId().equalsIgnoreCase(STRINGID_ALL_SPORTS)) {
                    category.setCategoryId(CATEGORY_ID_ALL_SPORTS);
                }
                sportsContent[i] = new ContentValues();
                sportsContent[i].put("category_id", category.getCategoryId());
                sportsContent[i].put("stringId", category.getStringId());
                sportsContent[i].put("name", category.getDisplayTitle());
                sportsContent[i].put("code", category.getCategoryCode());
                sportsContent[i].put("sort_order", category.getSortOrder());
                sportsContent[i].put("background_image_base", category.getCategoryImageBase());
                sportsContent[i].put("background_image_suffix", category.getCategoryImageAndroid());
                sportsContent[i].put("background_image_extension", category.getContentImageType());
                sportsContent[i].put("showInSideMenu", category.getShowInSideMenu());
                sportsContent[i].put("liveStreamUrl", category.getLiveStreamUrl());
                sportsContent[i].put("json", category.getJson());
                sportsContent[i].put("notification_json", category.getNotificationJson());
                // With no earlier favorites the is_selected column is left out of the row;
                // otherwise a category is selected only if its id was among the saved ones, so
                // favorites survive a refresh as long as the server keeps the same ids.
                if (favIds != null) {
                    sportsContent[i].put("is_selected", favIds.contains(category.getCategoryId()) ? 1 : 0);
                }
            }

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            int createdRows = cr.bulkInsert(uri, sportsContent);

            Log.d(TAG, "saveSportsToDb(): Newly created rows = " + createdRows);
            return;
        }
        Log.w(TAG, "saveSportsToDb(): Sports list is empty or null");
    }

    /**
     * Delete all sports from database
     */
    private synchronized void deleteAllSportsFromDb() {
        // Invalidate the categories collection so that it is reloaded the next time it is accessed.
        categories = null;
        // A delete with no selection clears every row of the sports table.
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        resolver.delete(uri, null, null);
    }

    public void saveSortedIdString(String value) {
        PreferencesManager.Instance.storeKeyValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, value);
    }

    /**
     * Collects the stringIds in list order, saves them without brackets, and returns them with
     * brackets. For FOOTBALL then BASEBALL it stores "FOOTBALL, BASEBALL" and returns "[FOOTBALL,
     * BASEBALL]". A null or empty list saves nothing and returns null.
     */
    public String generateSportsIdsString(ArrayList<Categories> sportsBeanList) {
        String idsString = null;
        if (sportsBeanList != null && sportsBeanList.size() > 0) {
            ArrayList<String> ids = new ArrayList<>(sportsBeanList.size());
            for (Categories categoriesBean : sportsBeanList) {
                ids.add(categoriesBean.getStringId());
            }
            saveSortedIdString(ids.toString().replace("[", "").replace("]", ""));

            idsString = ids.toString();
        }
        return idsString;
    }

    /**
     * Reports true only when some non-empty stringId in catList is missing from the saved string;
     * ids dropped from catList, or a change of order, give false. With nothing saved or a null
     * catList it returns false.
     */
    public boolean isCategoriesChanged(ArrayList<Categories> catList) {

        String savedIdString = getSavedSortedIdString();
        // Splits on ", ", the separator that ArrayList.toString puts between items in
        // generateSportsIdsString.
        List<String> items = savedIdString != null ? Arrays.asList(savedIdString.split(", ")) : null;
        if (items != null && catList != null) {
            for (int i = 0; i < catList.size(); i++) {
                if (!TextUtils.isEmpty(catList.get(i).getStringId()) && !items.contains(catList.get(i).getStringId())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;

    }

    public String getSavedSortedIdString() {
        return PreferencesManager.Instance.retrieveValue(String.class, mPrefFile, PREF_SORTED_ID_STRING, null);
    }

    /**
     * Get all the sports categories from database
     *
     * @return all sport categories stored in database
     */
    private synchronized ArrayList<Categories> getAllSportsCategories() {
        // Stays null when the table is empty, which callers must handle.
        ArrayList<Categories> list = null;
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        // Rows come back ordered by sort_order, so the cached list keeps the server's display
        // order.
        Cursor cursor = resolver.query(uri, null, null, null, "sort_order ASC");

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("category_id"));
                    int showInSideMenu = cursor.getInt(cursor.getColumnIndex("showInSideMenu"));

                    String sportName = cursor.getString(cursor.getColumnIndex("name"));
                    String code = cursor.getString(cursor.getColumnIndex("code"));
                    String stringId = cursor.getString(cursor.getColumnIndex("stringId"));
                    int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
                    String sportImageBase = cursor.getString(cursor.getColumnIndex("background_image_base"));
                    String sportImageSuffix = cursor.getString(cursor.getColumnIndex("background_image_suffix"));
                    String sportImageType = cursor.getString(cursor.getColumnIndex("background_image_extension"));
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    String notificationJson = cursor.getString(cursor.getColumnIndex("notification_json"));

                    String liveStreamUrl = cursor.getString(cursor.getColumnIndex("liveStreamUrl"));
                    int isSelected = cursor.getInt(cursor.getColumnIndex("is_selected"));

                    Categories category = new Categories();
                    category.setCategoryId(id);
                    category.setDisplayTitle(sportName);
                    category.setCategoryCode(code);
                    category.setShowInSideMenu(showInSideMenu);
                    category.setSortOrder(sortOrder);
                    category.setCategoryImageBase(sportImageBase);
                    category.setCategoryImageAndroid(sportImageSuffix);
                    category.setContentImageType(sportImageType);
                    category.setStringId(stringId);
                    category.setJson(json);
                    category.setLiveStreamUrl(liveStreamUrl);
                    category.setNotificationJson(notificationJson);
                    // The is_selected column holds 1 or 0, and only 1 counts as selected.
                    category.setIsSelected(isSelected == 1);

                    list.add(category);

                } while (cursor.moveToNext());
            }
        }
        // The cursor is closed on every path, including the empty-table path.
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * Get all the sports/categories from database
     *
     * @return a copy of the cached sport/category list, in stored sort order
     */
    public synchronized ArrayList<Categories> getAllSportsCategoriesFromDb() {
        // Loads from the database only while the cache is null; any write method resets it.
        if (categories == null) {
            categories = getAllSportsCategories();
        }
        // Returns a new list that holds the same Categories objects as the cache, so callers may
        // add or remove items without changing the cache; an empty table gives an empty list,
        // never null.
        ArrayList<Categories> list = new ArrayList<>();
        if (categories != null) {
            list.addAll(categories);
        }
        return list;
    }

    /**
     * <b>Note : </b>This will fetch all the sports/category from database except All_Sports and My_Sports
     *
     * @return Sports/Category other than All_Sports and My_Sports
     */
    public synchronized ArrayList<Categories> getSportsWithCategories() {
        ArrayList<Categories> catList = new ArrayList<>();
        if (categories == null) {
            // Replaces the cache with the copy from getAllSportsCategoriesFromDb, which is never
            // null, so the check below only guards an empty result.
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            catList.addAll(categories);

            ArrayList<Categories> excludedCategories = new ArrayList<>();
            for (int i = 0; i < catList.size(); i++) {
                if (!TextUtils.isEmpty(catList.get(i).getStringId())) {
                    // Because catList starts as a full copy of categories, index i points at the
                    // same entry in both lists, so reading either one here gives the same
                    // stringId.
                    if (catList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0 ||
                            categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0) {
                        excludedCategories.add(catList.get(i));
                    }
                }
            }

            if (excludedCategories.size() > 0) {
                // The excluded entries are gathered first and removed after the loop, so that
                // removing inside the loop does not shift the indexes being read.
                catList.removeAll(excludedCategories);
            }
        }
        return catList;
    }

    /**
     * <b>Note : </b>This will fetch all the sports/category from database except All_Sports, My_Sports, Rebelettes and Cheerleaders
     *
     * @return Sports/Category other than All_Sports, My_Sports, Rebelettes and Cheerleaders
     */
    public synchronized ArrayList<Categories> getSportsOnly() {
        // Works like getSportsWithCategories but also drops REBELETTES and CHEERLEADERS, each
        // matched ignoring case.
        ArrayList<Categories> catList = new ArrayList<>();
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            catList.addAll(categories);

            ArrayList<Categories> excludedCategories = new ArrayList<>();
            for (int i = 0; i < catList.size(); i++) {
                if (!TextUtils.isEmpty(catList.get(i).getStringId())) {
                    if (catList.get(i).getStringId().compareToIgnoreCase(STRINGID_ALL_SPORTS) == 0 ||
                            categories.get(i).getStringId().compareToIgnoreCase(STRINGID_MY_SPORTS) == 0 ||
                            catList.get(i).getStringId().compareToIgnoreCase(STRINGID_REBELLETTES) == 0 ||
                            categories.get(i).getStringId().compareToIgnoreCase(STRINGID_CHEERLEADERS) == 0) {
                        excludedCategories.add(catList.get(i));
                    }
                }
            }

            if (excludedCategories.size() > 0) {
                catList.removeAll(excludedCategories);
            }
        }
        return catList;
    }

    /**
     * Get Sport stringId from Sports/Category id passed
     *
     * @param sportId sport id to searched/filter from the sport list saved
     * @return the correspond stringId of the sport id passed. Returns <b>empty string("")</b> of the sportId is not found
     */
    public synchronized String getStringIdFromCategoryId(int sportId) {

        // Entries with an empty stringId are skipped even when their id matches, so such a
        // category yields "".
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getCategoryId() == sportId) {
                        return categories.get(i).getStringId();
                    }
                }
            }
        }
        return "";
    }


    /**
     * Get Sport DisplayTitle from CategoryId passed
     *
     * @param sportId sport id to searched/filter from the sport list saved
     * @return the correspond display title of the sport id passed. Returns <b>empty string("")</b> of the
     * sportId is not found
     */
    public synchronized String getDisplayTitleFromCategoryId(int sportId) {

        // Same search as getStringIdFromCategoryId but returns the display title; entries with an
        // empty stringId are never matched.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getCategoryId() == sportId) {
                        return categories.get(i).getDisplayTitle();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Get the sort order for the sports stringID passed
     *
     * @param sportStringId stringId to be search from the category list saved
     * @return the correspond sort order of the sport stringId passed. Returns <b>0</b> of the
     * stringID is not found
     */
    public synchronized int getSortIdFromStringID(String sportStringId) {

        // Matches the stringId ignoring case; every cached entry with an empty stringId is logged
        // as an error and skipped, and 0 is returned when nothing matches.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getStringId().equalsIgnoreCase(sportStringId)) {
                        return categories.get(i).getSortOrder();
                    }
                } else {
                    Logger.e("Empty stringId passed");
                }
            }
        }
        return 0;
    }

    /**
     * Get Sports/categories having schedule
     *
     * @return Sports/categories list having the schedule
     */
    public synchronized ArrayList<Categories> getSportsHavingSchedules() {

        // Only entries whose showInSideMenu value is exactly 1 are kept, in cached sort order; an
        // empty table gives an empty list.
        ArrayList<Categories> catListHavingSchedules = new ArrayList<>();
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getShowInSideMenu() == 1) {
                    catListHavingSchedules.add(categories.get(i));
                }
            }
        }

        return catListHavingSchedules;
    }

    /**
     * Get listen live URL associated with the sport
     *
     * @param stringID stringId of the sport to be searched
     * @return the respective listen live URL
     */
    public synchronized String getListenLiveURL(String stringID) {

        // Matching works as in getSortIdFromStringID, but a miss returns null, and a match can
        // also return null if the stored URL was empty.
        if (categories == null) {
            categories = getAllSportsCategoriesFromDb();
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (!TextUtils.isEmpty(categories.get(i).getStringId())) {
                    if (categories.get(i).getStringId().equalsIgnoreCase(stringID)) {
                        return categories.get(i).getLiveStreamUrl();
                    }
                } else {
                    Logger.e("Empty stringId passed");
                }
            }
        }
        return null;
    }

    /**
     * Update sport selection status in local database
     *
     * @param sportsBean Sports/Categories object for which to update selection status
     */
    public synchronized void updateSportSelectionStatusInDb(Categories sportsBean) {
        // A null bean changes nothing: no cache reset, no update and no new modified time.
        if (sportsBean == null) {
            Log.w(TAG, "updateSportSelectionStatusInDb() : sportsBean is null. Unable to update selection status in db");
            return;
        }

        // Invalidate the categories collection so that it is reloaded the next time it is accessed.
        categories = null;

        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

        ContentValues sportContent = new ContentValues();
        sportContent.put("category_id", sportsBean.getCategoryId());
        sportContent.put("is_selected", sportsBean.isSelected() ? 1 : 0);

        // Updates only the row whose category_id matches; writing category_id back with its own
        // value leaves it unchanged.
        int affectedRows = resolver.update(uri, sportContent,
                "category_id = ?", new String[]{String.valueOf(sportsBean.getCategoryId())});

        Log.d(TAG, "updateSportSelectionStatusInDb(): Number of affected rows = " + affectedRows);
        // The modified time moves forward only when a row really changed, so an unknown id does
        // not trigger a later upload.
        if (affectedRows > 0) {
            setModifiedTime(System.currentTimeMillis());
        }
    }

    /**
     * Update user's favorite sports using comma separated category ids
     *
     * @param commaSeparatedCategoryIds comma separated category ids. Ex: "103,109,110"
     * @return total number of updated rows
     **/
    public synchronized int updateUserFavouriteSports(String commaSeparatedCategoryIds) {
        // Only marks the given ids as selected; rows that are not listed keep their current flag,
        // so callers that want to replace the whole set call deleteAllFavorites first.
        int totalAffectedRows = 0;
        if (!TextUtils.isEmpty(commaSeparatedCategoryIds)) {
            // Invalidate the categories collection so that it is reloaded the next time it is accessed.
            categories = null;
            // Splitting "103,109,110" gives three ids that are matched as exact text, so pieces
            // with spaces around them would not match a stored id.
            String[] ids = commaSeparatedCategoryIds.split(",");
            ContentValues[] contentArray = new ContentValues[ids.length];

            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            for (int i = 0; i < ids.length; i++) {
                contentArray[i] = new ContentValues();
                contentArray[i].put("category_id", ids[i]);
                contentArray[i].put("is_selected", 1);
                int affectedRows = resolver.update(uri, contentArray[i],
                        "category_id = ?", new String[]{ids[i]});
                totalAffectedRows += affectedRows;
            }
            // Stamped for any non-empty input, even when no row matched.
            setModifiedTime(System.currentTimeMillis());
        }
        Log.d(TAG, "updateUserFavouriteSports(): Number of affected rows = " + totalAffectedRows);
        return totalAffectedRows;
    }


    /**
     * Clears the selection flag on every row and stamps a new modified time, so the next sync
     * uploads an empty favorites list.
     */
    public synchronized void deleteAllFavorites() {
        // Invalidate the categories collection so that it is reloaded the next time it is accessed.
        categories = null;

        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
        ContentValues contentArray = new ContentValues();
        contentArray.put("is_selected", 0);
        int totalAffectedRows = resolver.update(uri, contentArray, null, null);
        setModifiedTime(System.currentTimeMillis());
        Log.d(TAG, "deleteAllFavorites(): Number of affected rows = " + totalAffectedRows);
    }

    /**
     * Returns null without a request when the user is not logged in, when a sync is already
     * running, or when nothing changed since the last sync; network or server failures come out as
     * AppException or as a RetrofitError thrown by the retry.
     */
    public ServiceResponse syncFavouriteSportsToServer() throws AppException {
        ServiceResponse response = null;
        if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER) {
            if (isSyncAlreadyRunning) {
                Log.d(TAG, "syncFavouriteSportsToServer(): Sync is already in progress, returning...");
                return null;
            }

            // Timestamps come from the per-user file, so each signed-in user tracks their own sync
            // state.
            String prefFile = getUserPreferencesFile();

            mLastUpdated = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, 0l);
            mLastSync = PreferencesManager.Instance.retrieveValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, 0l);
            // Skips only when a sync has happened and is not older than the last change. With
            // modified time 1000, a sync time of 900 uploads, 1000 skips, and 0 always uploads.
            if ((mLastSync != 0) && (mLastSync >= mLastUpdated)) {
                Log.d(TAG, "syncFavouriteSportsToServer(): No need to sync, data is upto date");
                return null;
            }

            isSyncAlreadyRunning = true;

            UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl), true, UserServiceProxy.class);
            // Reads the current selection from the database at send time, so it always reflects
            // the latest flags.
            String sportsList = getCommaSeparatedSelectedSports();
            PropertyBag bag = new PropertyBag(FAVORITE_SPORTS_PROPERTY, sportsList);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;
            try {
                ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/propertybag", true, true, bag, PropertyBag.class);
                r = service.savePropertyBag(bag);
            } catch (RetrofitError re) {
                // A retryable failure gets exactly one more attempt; a failure of that attempt
                // clears the flag and rethrows the RetrofitError unchanged.
                if (ServiceHelper.shouldRetry(re)) {
                    ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/propertybag", true, true, bag, PropertyBag.class);
                    try {
                        r = service.savePropertyBag(bag);
                    } catch (RetrofitError retryError) {
                        // Release the flag so later syncs are not blocked
                        isSyncAlreadyRunning = false;
                        throw retryError;
                    }
                } else {
                    // A non-retryable error is kept as ErrorInfo and thrown below as an
                    // AppException.
                    errInfo = ServiceHelper.getErrorInfo(re);
                }
            }

            // A null response without a recorded error becomes a generic server data error, and
            // the flag is cleared before throwing so that later syncs can run.
            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(ServiceHelper.ERROR_SERVER_DATA, "An error occurred while processing server data.");
                }

                isSyncAlreadyRunning = false;
                throw new AppException(errInfo);
            }

            // The sync time is recorded before the response body is parsed, so a parse failure
            // still counts as synced.
            setLastSyncTime(System.currentTimeMillis());
            isSyncAlreadyRunning = false;


            response = ServiceHelper.getResponse(r, ServiceResponse.class);

        }
        return response;
    }

    /**
     * Drops the cache so the next read reloads it from the database.
     */
    public synchronized void clearCategories() {
        categories = null;
    }

    /**
     * Returns the user's favorite sports property from the server
     *
     * @throws AppException if the request fails
     */
    public PropertyBagResponse getUserFavoriteSports() throws AppException {

        PropertyBagResponse result = null;

        // Returns null without a request when the user is not logged in.
        if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER) {
            try {

                UserServiceProxy proxy = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl), true, UserServiceProxy.class);
                retrofit.client.Response r = null;
                ErrorInfo errInfo = null;
                try {
                    ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/" + FAVORITE_SPORTS_PROPERTY, true, false, null, null);
                    r = proxy.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
                } catch (RetrofitError re) {
                    // One retry as in syncFavouriteSportsToServer; a RetrofitError from the retry
                    // is caught by the outer handler and wrapped in an AppException.
                    if (ServiceHelper.shouldRetry(re)) {
                        ServiceHelper.logServerRequest(TAG, Config.Instance.getConfigStrVal(ConfigValue.UserSvcUrl) + "/" + FAVORITE_SPORTS_PROPERTY, true, false, null, null);
                        r = proxy.getPropertyBag(FAVORITE_SPORTS_PROPERTY);
                    } else {
                        errInfo = ServiceHelper.getErrorInfo(re);
                    }
                }

                if (r == null) {
                    if (errInfo == null) {
                        errInfo = new ErrorInfo(ServiceHelper.ERROR_SERVER_DATA, "An error occurred while processing server data.");
                    }

                    throw new AppException(errInfo);
                }

                result = ServiceHelper.getResponse(r, PropertyBagResponse.class);
            } catch (RetrofitError error) {
                throw new AppException(ServiceHelper.getErrorInfo(error), error);
            } catch (AppException ae) {
                throw ae;
            } catch (Exception ex) {
                // Any other exception is logged and wrapped in an unknown error.
                Logger.logException(ex);
                throw new AppException(new ErrorInfo(ServiceHelper.ERROR_UNKNOWN, "An unknown error has occurred."), ex);
            }
        }
        return result;
    }

    /**
     * Queries the database and retrieves a list of sports favorites, represented by sports category ids
     *
     * @return an ArrayList of integer where each element represents a sports category id, or null if none are selected
     */
    private ArrayList<Integer> getSelectedSportsFromDb() {
        // Returns null instead of an empty list when no row is selected, which saveSportsToDb uses
        // to leave is_selected out.
        ArrayList<Integer> sportsIds = null;
        Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports);
        ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();

        // Builds the selection "is_selected=?" with the argument "1", so only selected rows are
        // read.
        String selection = String.format("%s=?", "is_selected");
        String[] selectionArgs = new String[]{String.valueOf(1)};
        String[] projection = new String[]{"_id", "category_id"};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null && (cursor.getCount() != 0) && cursor.moveToFirst()) {
            sportsIds = new ArrayList<Integer>(cursor.getCount());
            do {
                int id = cursor.getInt(cursor.getColumnIndex("category_id"));
                sportsIds.add(id);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return sportsIds;
    }

    /**
     * Returns a comma separated string of sports favorites, represented by sports category ids
     *
     * @return a comma separated string of sports favorites, represented by sports category ids
     */
    private String getCommaSeparatedSelectedSports() {
        // Ids 103 and 109 build "103,109," and the trailing comma is then removed, giving
        // "103,109", the same format updateUserFavouriteSports accepts; with no selection the
        // result is "".
        String sportList = "";
        ArrayList<Integer> sportsIds = getSelectedSportsFromDb();
        if (sportsIds != null && sportsIds.size() > 0) {
            sportList = new String();
            for (int i = 0; i < sportsIds.size(); i++) {
                sportList += String.valueOf(sportsIds.get(i)) + ",";
            }
            if (sportList.endsWith(",")) {
                sportList = sportList.substring(0, sportList.length() - 1);
            }

        }
        return sportList;
    }

    private synchronized long getLastSyncTime() {
        return mLastSync;
    }

    /**
     * The in-memory value is always set, but it is only saved when a user preferences file exists,
     * so without a logged-in user the saved sync time is not changed.
     */
    private synchronized void setLastSyncTime(long syncTime) {
        mLastSync = syncTime;
        String prefFile = getUserPreferencesFile();
        if (!TextUtils.isEmpty(prefFile)) {
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_SYNC_TIME, syncTime);
        }
    }

    private synchronized long getModifiedTime() {
        return mLastUpdated;
    }

    /**
     * Same rule as setLastSyncTime for the modified time: it is stored only while a user is logged
     * in with a non-empty id.
     */
    private synchronized void setModifiedTime(long updateTime) {
        mLastUpdated = updateTime;
        String prefFile = getUserPreferencesFile();
        if (!TextUtils.isEmpty(prefFile)) {
            PreferencesManager.Instance.storeKeyValue(Long.class, prefFile, PREF_FAV_UPDATE_TIME, updateTime);
        }
    }

    /**
     * Names the preference file after the user, e.g. user id 42 gives "user_42"; returns null when
     * no user is logged in or the id is empty.
     */
    public String getUserPreferencesFile() {
        if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER) {
            String userId = AuthManager.Instance.getUserId();

            if (!TextUtils.isEmpty(userId)) {
                return "user_" + userId;
            }
        }

        return null;
    }
}
