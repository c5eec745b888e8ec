/*
 * Keeps the signed-in user's item ids for each FavoriteType in the user_feed table and syncs them
 * with the user service at config string 111. Local reads and writes use AuthManager's current
 * user id on each call; mUserId only ties initUser to clearUser. All server work runs one task at
 * a time on mSyncExecutor: refreshes, pushes after an add or remove, and the anonymous-data
 * transfer, which the caller waits for. getServerData returns null when the server cannot be read,
 * and callers then leave the local data as it is. A refresh sends four local broadcasts around its
 * work.
 */
package com.melvoto.android.core.bll;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.DatabaseManager.TABLE_USER_FEED;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.melvoto.android.core.sal.user.UserDataProxy;
import com.melvoto.android.core.sal.user.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's data items (My Shows, My Groups) in the user_feed table, kept per user id and synced
 * with the user service (Config 111).
 */
public enum UserManager {
    Instance;

    private static final String mLogTag = "USER_MGR";

    /**
     * These action names are built when the enum class is first loaded, so the CoreApplication
     * instance must already exist then.
     */
    public static final String USER_FAVORITES_REFRESHING =
            CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_REFRESHING";
    public static final String USER_FAVORITES_REFRESHED =
            CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_REFRESHED";
    public static final String USER_FAVORITES_UPDATING =
            CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_UPDATING";
    public static final String USER_FAVORITES_UPDATED =
            CoreApplication.getInstance().getAppPackageName() + ".USER_FAVORITES_UPDATED";

    /**
     * The user whose data is handled; set by initUser, dropped by clearUser.
     */
    private String mUserId;

    /**
     * Runs the server syncs one after the other, so a refresh and a transfer never mix.
     */
    private final ExecutorService mSyncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Takes the current user and reloads its My Shows from the server.
     */
    public synchronized void initUser() {
        // An empty id means no one is signed in, and then no refresh is queued.
        mUserId = AuthManager.Instance.getUserId();
        Logger.d(mLogTag, "Current user: " + mUserId);
        if (!TextUtils.isEmpty(mUserId)) {
            // Only queues the refresh; it runs later on the sync thread.
            refreshUserMyShows();
        }
    }

    /**
     * Moves the items of the anonymous user to the current user, then merges them with the items
     * the server keeps for that user. Returns when done (call it off the main thread).
     */
    public void transferUsersData(final String anonymousUserId) {
        try {
            // submit().get() blocks the caller until moveUsersData has run on the sync thread,
            // after any syncs already queued.
            mSyncExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    moveUsersData(anonymousUserId);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            Logger.e(mLogTag, "Exception while transferring the anonymous user's data.");
            Logger.logException(mLogTag, e);
        }
    }

    private void moveUsersData(String anonymousUserId) {
        String userId = getUserId();
        // There is nothing to move when no user is signed in or the anonymous id is already the
        // current one.
        if (TextUtils.isEmpty(userId) || userId.equals(anonymousUserId)) {
            return;
        }
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(CoreApplication.getInstance());
        // UPDATE OR IGNORE skips any row whose new user id would break a constraint of the table,
        // leaving it under the anonymous id.
        db.execSQL("UPDATE OR IGNORE " + DatabaseManager.TABLE_NAME_USER_FEED + " SET " + TABLE_USER_FEED.USER_ID
                + "=? WHERE " + TABLE_USER_FEED.USER_ID + "=?", new Object[]{userId, anonymousUserId});
        // Removes whatever the update skipped, so no rows stay under the anonymous id.
        db.delete(DatabaseManager.TABLE_NAME_USER_FEED, TABLE_USER_FEED.USER_ID + "=?", new String[]{anonymousUserId});

        for (FavoriteType type : FavoriteType.values()) {
            List<Integer> local = getUserDataByType(type);
            List<Integer> server = getServerData(type);
            // When the server cannot be read, the local items of this type, moved rows included,
            // stay as they are and nothing is pushed.
            if (server == null) {
                continue;
            }
            // Keeps the server's order, then adds local-only ids. For example, server [3,5] and
            // local [5,8] give [3,5,8].
            List<Integer> merged = new ArrayList<Integer>(server);
            for (Integer id : local) {
                if (!merged.contains(id)) {
                    merged.add(id);
                }
            }
            // Brings local rows up to the merged list; in the example, 3 is inserted.
            updateUserData(type, local, merged);
            // The sizes differ only when some local id was added to the list; in the example 3≠2,
            // so [3,5,8] is pushed.
            if (merged.size() != server.size()) {
                saveServerData(type, merged);
            }
        }
    }

    /**
     * Forgets the data of the user that has logged out.
     */
    public synchronized void clearUser() {
        // Deletes rows of the user set by initUser, which may differ from AuthManager's current id
        // by now.
        if (!TextUtils.isEmpty(mUserId)) {
            SQLiteDatabase db = DatabaseManager.getWritableDatabase(CoreApplication.getInstance());
            db.delete(DatabaseManager.TABLE_NAME_USER_FEED, TABLE_USER_FEED.USER_ID + "=?", new String[]{mUserId});
        }
        mUserId = null;
    }

    public List<Integer> getUserDataByType(FavoriteType type) {
        List<Integer> ids = new ArrayList<Integer>();
        String userId = getUserId();
        // With no signed-in user, the result is an empty list, not null.
        if (TextUtils.isEmpty(userId)) {
            return ids;
        }
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(CoreApplication.getInstance());
        // No order is asked for, so callers must not rely on the order of the ids.
        Cursor cursor = db.query(DatabaseManager.TABLE_NAME_USER_FEED, new String[]{TABLE_USER_FEED.ITEM_ID},
                TABLE_USER_FEED.USER_ID + "=? AND " + TABLE_USER_FEED.ITEM_TYPE + "=?",
                new String[]{userId, String.valueOf(type.getValue())}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading fails.
            cursor.close();
        }
        return ids;
    }

    /**
     * Makes the local items of the type equal to the server's: adds what only the server has and
     * removes what it no longer has.
     */
    public void updateUserData(FavoriteType type, List<Integer> local, List<Integer> server) {
        List<Integer> localIds = local == null ? new ArrayList<Integer>() : local;
        // A null server list counts as empty, so every local item of the type is deleted; for
        // example, local [4,7] and null removes 4 and 7.
        List<Integer> serverIds = server == null ? new ArrayList<Integer>() : server;
        // contains is a linear search, so each loop costs the product of the two list sizes.
        for (Integer id : serverIds) {
            if (!localIds.contains(id)) {
                insertItem(type, id);
            }
        }
        for (Integer id : localIds) {
            if (!serverIds.contains(id)) {
                deleteItem(type, id);
            }
        }
    }

    public boolean isAddedToMyShows(int itemId) {
        return getUserDataByType(FavoriteType.MyShows).contains(itemId);
    }

    public boolean addToMyShows(int itemId) {
        // An item already present counts as added and still triggers a push; a failed insert
        // returns false and pushes nothing.
        boolean added = isAddedToMyShows(itemId) || insertItem(FavoriteType.MyShows, itemId);
        if (added) {
            syncToServer(FavoriteType.MyShows);
        }
        return added;
    }

    public boolean removeFromMyShows(int itemId) {
        // deleteItem is true only when a row was really removed, so removing an absent item does
        // not push.
        boolean removed = deleteItem(FavoriteType.MyShows, itemId);
        if (removed) {
            syncToServer(FavoriteType.MyShows);
        }
        return removed;
    }

    /**
     * Reloads My Shows from the server in the background, telling listeners through local
     * broadcasts.
     */
    public void refreshUserMyShows() {
        mSyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // REFRESHING and REFRESHED are always sent; UPDATING and UPDATED only when the
                // server answered.
                broadcastEvent(USER_FAVORITES_REFRESHING);
                List<Integer> server = getServerData(FavoriteType.MyShows);
                if (server != null) {
                    broadcastEvent(USER_FAVORITES_UPDATING);
                    updateUserData(FavoriteType.MyShows, getUserDataByType(FavoriteType.MyShows), server);
                    broadcastEvent(USER_FAVORITES_UPDATED);
                }
                broadcastEvent(USER_FAVORITES_REFRESHED);
            }
        });
    }

    private String getUserId() {
        // Read fresh on each call, so local reads and writes follow whoever is signed in now.
        return AuthManager.Instance.getUserId();
    }

    private boolean insertItem(FavoriteType type, int itemId) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(TABLE_USER_FEED.USER_ID, userId);
        values.put(TABLE_USER_FEED.ITEM_ID, itemId);
        values.put(TABLE_USER_FEED.ITEM_TYPE, type.getValue());
        values.put(TABLE_USER_FEED.REC_STATUS, DatabaseManager.DB_REC_STATUS.ready.toString());
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(CoreApplication.getInstance());
        // SQLiteDatabase.insert returns -1 on error, which becomes false here.
        return db.insert(DatabaseManager.TABLE_NAME_USER_FEED, null, values) != -1;
    }

    private boolean deleteItem(FavoriteType type, int itemId) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(CoreApplication.getInstance());
        // True only when at least one matching row was deleted.
        return db.delete(DatabaseManager.TABLE_NAME_USER_FEED,
                TABLE_USER_FEED.USER_ID + "=? AND " + TABLE_USER_FEED.ITEM_ID + "=? AND " + TABLE_USER_FEED.ITEM_TYPE + "=?",
                new String[]{userId, String.valueOf(itemId), String.valueOf(type.getValue())}) > 0;
    }

    private void syncToServer(final FavoriteType type) {
        // The list is read now on the calling thread, so the push sends the items as they were at
        // this call.
        final List<Integer> ids = getUserDataByType(type);
        mSyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveServerData(type, ids);
            }
        });
    }

    private String getToken() {
        AuthInfo info = AuthManager.Instance.getUserInfo();
        // With no user info there is no token, and the server calls below do nothing.
        return info == null ? null : info.token;
    }

    /**
     * The server's items of the type, or null when they could not be read.
     */
    private List<Integer> getServerData(FavoriteType type) {
        // Without a token the result is null, the same as a failed read.
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            UserDataProxy proxy = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserDataProxy.class);
            UserDataResponse response = proxy.getUserData(type.getValue());
            if (response != null && response.isSuccessful()) {
                // A successful answer without data becomes an empty list, which updateUserData
                // reads as the server holding no items.
                return response.data == null ? new ArrayList<Integer>() : response.data;
            }
        } catch (Exception e) {
            Logger.e(mLogTag, "Exception while reading the user data from the server.");
            Logger.logException(mLogTag, e);
        }
        return null;
    }

    private void saveServerData(FavoriteType type, List<Integer> ids) {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            // With no token the push is skipped without any log.
            return;
        }
        try {
            UserDataProxy proxy = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserDataProxy.class);
            // The full list for the type is sent; failures are only logged below, not retried.
            proxy.saveUserData(type.getValue(), ids);
        } catch (Exception e) {
            Logger.e(mLogTag, "Exception while saving the user data to the server.");
            Logger.logException(mLogTag, e);
        }
    }

    private void broadcastEvent(String event) {
        // Sent through CoreApplication's localBroadcast, so only receivers inside the app get
        // these events.
        CoreApplication.getInstance().localBroadcast(new Intent(event));
    }
}
