/*
 * Fetches a configured feed from the server through FeedService, filtered by the category the user
 * has selected, and stores the returned blocks as rows in ListProvider. The response callback
 * hands the blocks to FeedDataLoadTask, an AsyncTask. On a background thread it clears or keeps
 * earlier rows, turns each block into ContentValues, inserts unseen items and updates items whose
 * modified date changed. Back on the UI thread it broadcasts an action chosen by the request type.
 * The selected category id, read from the "Settings" preferences, serves as feed_sort_number_1 and
 * scopes the clear, the lookup query and the updates. The static FeedConfig is loaded once by
 * getInstance and is shared by the feed name and group type lookups.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.config.bll.FeedConfig;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

import java.util.ArrayList;
import java.util.List;

public class OlemissFeedManager extends FeedManager {

    /**
     * Created lazily on the first getInstance call; later calls return this same object.
     */
    private static OlemissFeedManager instance = null;
    private static String mLogTag = OlemissFeedManager.class.getSimpleName();
    /**
     * Static, so setFeedName and getFeedName on the single instance read and write one shared
     * config object.
     */
    private static FeedConfig mConfig;

    public static OlemissFeedManager getInstance() {
        if (instance == null) {
            // The config is loaded before the instance exists, so every overridden getter below
            // can read mConfig.
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.feed_config, FeedConfig.class);
            instance = new OlemissFeedManager();
        }

        return instance;
    }

    @Override
    public FeedManager.FeedGroupType getFeedGroupType() {
        return mConfig.getMainFeedGroupType();
    }

    public void setFeedName(String name) {
        // Writes into the shared config, so the next getFeedName call, and any load started after
        // it, uses this name.
        mConfig.setMainFeedName(name);
    }

    @Override
    public String getFeedName() {
        String feedName = mConfig.getMainFeedName();
        // TextUtils.isEmpty is true for null as well as "", so both fall back to the "full" feed.
        if (TextUtils.isEmpty(feedName))
            feedName = "full";

        return feedName;
    }

    @Override
    /**
     * The default implementation of SortNumber1 returns the Category ID
     * Override this method in a child class to return something else if needed
     */ protected long getSortNumber1ForBlock(FeedBlockData block) {
        // The block argument is not read: every block in a load gets the same number, the stored
        // preference parsed as an int. "12" gives 12, while text that is not a single integer,
        // such as "12,15", throws in parseInt and gives -1.
        int categorySelectedIntId;
        String categorySelectedId = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids",
                                                                              "-1");
        try {
            categorySelectedIntId = Integer.parseInt(categorySelectedId);
        } catch (Exception ex) {
            categorySelectedIntId = -1;
        }

        return categorySelectedIntId;
    }

    @Override protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, final int startPage,
                                                final int pageSize) {
        // Read once when the request is sent, so the callback and the load task use this name even
        // if the config changes while the request is in flight.
        final String feedName = getFeedName();
        final String categorySelected = getSubCategoryCode();

        // A missing preference or unparsable text gives -1, as in getSortNumber1ForBlock.
        String categorySelectedId = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", "-1");
        int categorySelectedIntId;
        try {
            categorySelectedIntId = Integer.parseInt(categorySelectedId);
        } catch (Exception ex) {
            categorySelectedIntId = -1;
        }

        // categorySelectedIntId is assigned in two places, so it is not effectively final; the
        // anonymous listener can only capture this final copy.
        final int finalCategoryId = categorySelectedIntId;
        FeedService.Instance  .getFeedByName(feedName, targets, startPage, pageSize, TalentBlockResponse.class, categorySelected, new OperationDataListener<TalentBlockResponse>() {
            @Override
            public void onOperationComplete(int operationId, String message, TalentBlockResponse result) {
                // When mPendingRequest is set, this response is dropped without storing anything,
                // the status goes back to Idle and processPendingRequest runs next.
                if (null == mPendingRequest) {
                    // A null result or one with isSuccess false sets Error and broadcasts the
                    // error action; nothing is written to the provider.
                    if (result != null && result.isSuccess) {
                        TalentPojo[] feedBlocks = result.getData();
                        // loadMoreFromServer is false, so onLoadSuccess sets the status to Idle
                        // and onPostExecute takes the finished branch rather than paging on.
                        // totalCount feeds the new LoadInfo.
                        FeedDataLoadTask<FeedBlockData> dataLoadTask =
                                new FeedDataLoadTask<FeedBlockData>(FeedBlockData.class, requestType, feedName, getFeedGroupType(), finalCategoryId, targets,
                                                                    false    /* loadMoreFromServer */, result.totalCount);
                        // If getData returns null, doInBackground receives a null params array;
                        // its null checks turn that into an empty load.
                        dataLoadTask.execute(feedBlocks);
                    } else {
                        setStatus(LoadStatus.Error);
                        broadcast(FEED_ACTION_UPDATE_ERROR);
                    }
                } else {
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                }
            }
        });
    }

    /**
     * Empty by default, and that empty code is passed to getFeedByName as the category filter.
     */
    public String getSubCategoryCode() {
        return PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_code", "");
    }

    /**
     * Stores one server response. doInBackground builds and writes the rows, and onPostExecute
     * broadcasts the result on the UI thread. All status changes go to the enclosing manager,
     * whose getStatus value is what the task returns.
     */
    protected class FeedDataLoadTask<T extends FeedBlockData> extends AsyncTask<T, Void, LoadStatus> {

        protected REQUEST_TYPE mRequestType;
        protected String mFeedName;
        protected Class<T> mClassName;
        protected FeedGroupType mFeedGroupType;
        /**
         * The category id at request time; it scopes clearFeedTable and every query and update in
         * insertOrUpdate.
         */
        protected int mCategoryId;
        protected String mTargets;
        protected boolean mLoadMoreFromServer;
        /**
         * The server's total item count, stored in LoadInfo by onLoadSuccess.
         */
        protected int mTotalCount;

        public FeedDataLoadTask (Class<T> className, REQUEST_TYPE reqType, String feedName, FeedGroupType feedGroupType, int categoryId,
                                 String targets, boolean loadMoreFromServer, int totalCount) {

            mClassName = className;
            mRequestType = reqType;
            mFeedName = feedName;
            mFeedGroupType = feedGroupType;
            mCategoryId = categoryId;
            mTargets = targets;
            mLoadMoreFromServer = loadMoreFromServer;
            mTotalCount = totalCount;
        }

        protected LoadStatus doInBackground(T... params) {
            boolean success = true;

            // Names the worker thread so its log lines and stack traces can be told apart.
            Thread.currentThread().setName("FeedMgrLoadAsyncTask");

            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

            // Any exception not caught by an inner try, such as a null source type or a failing
            // sort-text hook, aborts the whole batch. Nothing is inserted and the status becomes
            // Error.
            try {
                // For every request type except PAGE, clearFeedTable is called with the group
                // type, category id and feed name before any row is built.
                if (clearExistingData()) {
                    ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType, mCategoryId, getFeedName());
                }

                Integer[] itemIds = null;
                // itemIds stays null for an empty or null params array. That is harmless because
                // the loop does not run, valuesList stays empty and insertOrUpdate is never
                // called.
                if (null != params && 0 != params.length) {
                    itemIds = new Integer[params.length];
                }

                int paramsCount = 0;
                if (null != params && 0 != params.length) {
                    paramsCount = params.length;
                }

                for (int i = 0; i < paramsCount; i++) {
                    T block = params[i];

                    // itemIds[i] lines up with params[i]; insertOrUpdate uses the whole array for
                    // its IN clause.
                    itemIds[i] = block.getId();

                    String json = new Gson().toJson(block, mClassName);

                    ContentValues values = new ContentValues();
                    values.put("feed_name", mFeedName);
                    values.put("feed_item_id", block.getId());
                    values.put("title", block.getTitle());
                    values.put("sub_title", getSubTitleForBlock(block));
                    values.put("model_def_id", block.modelDefinitionID);
                    values.put("content_type", 0);
                    values.put("json", json);
                    values.put("targets", block.getTargetsCSV());
                    SourceType srcType = block.getSourceType();
                    values.put("group_type", mFeedGroupType.getValue());
                    values.put("source_type", srcType.getValue());
                    values.put("source", block.source);
                    try {
                        // If the conversion throws, start_date is left out of the values rather
                        // than stored as null; the same holds for end_date and modified_date
                        // below.
                        values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(block.startDate));
                    } catch (Exception ex) {
                        // do nothing
                    }

                    long msTime;
                    // A null start date is stored as 0 ms so the column always has a number.
                    if (null == block.startDate) {
                        msTime = 0;
                    } else {
                        msTime = block.startDate.getTime();
                    }
                    values.put("start_date_ms", msTime);

                    try {
                        values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(block.endDate));
                    } catch (Exception ex) {
                        // do nothing
                    }

                    try {
                        values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(block.modifiedDate));
                    } catch (Exception ex) {
                        // do nothing
                    }

                    if (null == block.modifiedDate) {
                        msTime = 0;
                    } else {
                        msTime = block.modifiedDate.getTime();
                    }
                    values.put("modified_date_ms", msTime);

                    //The below code assumes that the date only needs to be in millis.  If the format needs to be changed, then the below
                    //code needs to be updated
                    long feedItemDate1;
                    // Each date and sort hook that throws stores 0 for its column instead of
                    // failing the block.
                    try {
                        feedItemDate1 = getDate1ForBlock(block);
                    } catch (Exception ex) {
                        feedItemDate1 = 0;
                    }
                    values.put("feed_item_date_1_ms", feedItemDate1);

                    //The below code assumes that the date only needs to be in millis.  If the format needs to be changed, then the below
                    //code needs to be updated
                    long feedItemDate2;
                    try {
                        feedItemDate2 = getDate2ForBlock(block);
                    } catch (Exception ex) {
                        feedItemDate2 = 0;
                    }
                    values.put("feed_item_date_2_ms", feedItemDate2);

                    //The below code assumes that the date only needs to be in millis.  If the format needs to be changed, then the below
                    //code needs to be updated
                    long feedItemDate3;
                    try {
                        feedItemDate3 = getDate3ForBlock(block);
                    } catch (Exception ex) {
                        feedItemDate3 = 0;
                    }
                    values.put("feed_item_date_3_ms", feedItemDate3);

                    //The below code assumes that the date only needs to be in millis.  If the format needs to be changed, then the below
                    //code needs to be updated
                    long feedItemDate4;
                    try {
                        feedItemDate4 = getDate4ForBlock(block);
                    } catch (Exception ex) {
                        feedItemDate4 = 0;
                    }
                    values.put("feed_item_date_4_ms", feedItemDate4);

                    long feedSortDate1;
                    try {
                        feedSortDate1 = getSortDate1ForBlock(block);
                    } catch (Exception ex) {
                        feedSortDate1 = 0;
                    }
                    values.put("feed_sort_date_1_ms", feedSortDate1);

                    long feedSortDate2;
                    try {
                        feedSortDate2 = getSortDate2ForBlock(block);
                    } catch (Exception ex) {
                        feedSortDate2 = 0;
                    }
                    values.put("feed_sort_date_2_ms", feedSortDate2);

                    long feedSortNumber1;
                    try {
                        // Calls this class's override, so the column holds the category preference
                        // as read here; insertOrUpdate matches rows on it using mCategoryId, which
                        // loadFeedFromServer read from the same preference.
                        feedSortNumber1 = getSortNumber1ForBlock(block);
                    } catch (Exception ex) {
                        feedSortNumber1 = 0;
                    }
                    values.put("feed_sort_number_1", feedSortNumber1);

                    long feedSortNumber2;
                    try {
                        feedSortNumber2 = getSortNumber2ForBlock(block);
                    } catch (Exception ex) {
                        feedSortNumber2 = 0;
                    }
                    values.put("feed_sort_number_2", feedSortNumber2);

                    try {
                        getSortNumber2ForBlock(block);
                    } catch (Exception ex) {
                        // do nothing
                    }

                    // The sort-text hooks are not guarded, so an exception here falls to the outer
                    // catch.
                    values.put("feed_sort_text_1", getSortText1ForBlock(block));

                    values.put("feed_sort_text_2", getSortText2ForBlock(block));


                    values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

                    valuesList.add(values);
                }

                // Ad blocks and the database write happen only when at least one block was built.
                if (!valuesList.isEmpty()) {
                    if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
                        insertAdBlocks(valuesList);
                    }

                    insertOrUpdate(itemIds, valuesList);
                }
            } catch (Exception ex) {

                Logger.e(getLogTag(), String.format("Exception while executing feed[%s] " + "data load task in the background", getFeedName()));
                ex.printStackTrace();
                Logger.logException(getLogTag(), ex);
                success = false;
            }

            if (success) {
                // Counts every block the server sent, including ones insertOrUpdate later finds
                // unchanged.
                onLoadSuccess(null == params ? 0 : params.length);
            } else {
                setStatus(LoadStatus.Error);
            }

            // Returns the manager's status, not a local value: Idle or Error as set above, or the
            // earlier status if onLoadSuccess left it alone.
            return OlemissFeedManager.this.getStatus();
        }

        @Override
        protected void onPostExecute(LoadStatus loadStatus) {
            // Idle broadcasts a finished action picked by request type; a request type not listed
            // in the switch broadcasts nothing.
            if (loadStatus == LoadStatus.Idle) {

                switch (mRequestType) {
                    case MANUAL:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_MANUAL);
                        break;
                    case INVALIDATE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
                        break;
                    case PAGE:
                    case NUDGE:
                    case AUTO:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        break;
                }
            } else if (loadStatus == LoadStatus.Error) {
                broadcast(FEED_ACTION_UPDATE_ERROR);
            } else {
                // Any status other than Idle or Error (onLoadSuccess leaves it unchanged when
                // mLoadMoreFromServer is true) broadcasts next-page and requests the following
                // page with the same targets.
                broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
                loadNextFeedPage(REQUEST_TYPE.PAGE, mTargets);
            }

        }

        /**
         * Cancelling neither changes the status nor broadcasts anything.
         */
        @Override
        protected void onCancelled() {

        }

        protected void onLoadSuccess(int itemsInResponse) {

            LoadInfo loadInfo = getListLoadInfo();

            // Advances the page and adds this response's items. With lastPage 2, 40 items loaded
            // and 20 in the response, the new LoadInfo holds page 3, 60 items and mTotalCount.
            setListLoadInfo(new LoadInfo(loadInfo.getLastPage() + 1, loadInfo.getItemsLoaded() + itemsInResponse, mTotalCount));

            if (!mLoadMoreFromServer) {
                updateListTimestamp();
                setStatus(LoadStatus.Idle);
            }
        }

        /**
         * Override this method in a child class to return 'false' if you don't want existing data to be deleted
         */
        protected boolean clearExistingData() {
            // PAGE loads keep the rows of earlier pages; every other request type clears first.
            return mRequestType != REQUEST_TYPE.PAGE;
        }

        /**
         * Override this method in a child class if you need to do additional processing to insert/update (e.g. process blocks for ads, etc.
         */
        protected void insertAdBlocks(List<ContentValues> valuesList) {

        }

        /**
         * Builds an ad placeholder row with the fixed item id -999999 and the model definition
         * from Config; start_date is added only when createdDate is not null.
         */
        private ContentValues getAdBlockValues(String createdDate) {
            FeedBlockData block = new FeedBlockData();
            block.modelDefinitionID = Config.Instance.getConfigIntVal(ConfigValue.NativeAdFeedBlockModelDef);
            String json = new Gson().toJson(block, FeedBlockData.class);

            ContentValues adValues = new ContentValues();

            adValues.put("feed_item_id", -999999);
            adValues.put("model_def_id", block.modelDefinitionID);
            adValues.put("content_type", 0);
            adValues.put("group_type", mFeedGroupType.getValue());
            adValues.put("json", json);

            if (null != createdDate) {
                adValues.put("start_date", createdDate);
            }

            return adValues;
        }

        /**
         * Splits the built rows into new and changed ones. Rows already stored for this group,
         * category, feed name and item id are taken out of valuesList; they are updated only when
         * their modified_date text differs. What is left in valuesList is bulk-inserted.
         */
        private void insertOrUpdate(Integer[] itemIds, List<ContentValues> valuesList) {
            ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();

            Uri uri = ListProvider.getContentUri();
            String primaryKeyCol = "feed_item_id";
            String modifiedDateCol = "modified_date";

            String[] projection = {"_id", primaryKeyCol, modifiedDateCol};

            // Numbers and the id list are formatted into the SQL; only the feed name goes in as an
            // argument. Group 1, category 12 and ids 5 and 7 give "group_type = 1 AND
            // feed_sort_number_1 = 12 AND feed_item_id IN (<CSV of 5 and 7>) AND feed_name LIKE
            // ?". Because of LIKE, % or _ in a feed name match more than one name.
            String selection = String.format("%s = %d AND %s = %s AND %s IN (%s) AND %s LIKE ?", "group_type", mFeedGroupType.getValue(), "feed_sort_number_1", mCategoryId, primaryKeyCol, StringHelper.getCSV(itemIds), "feed_name");

            String[] selectionArgs = {getFeedName()};
            String sortOrder = null;

            List<ContentValues> modifiedItems = new ArrayList<ContentValues>();

            // A null cursor throws at moveToFirst. The catch logs it and, with nothing removed
            // from valuesList, every row is bulk-inserted.
            Cursor c = cr.query(uri, projection, selection, selectionArgs, sortOrder);

            try {
                if (c.moveToFirst()) {
                    do {
                        int itemId = c.getInt(c.getColumnIndex(primaryKeyCol));

                        for (ContentValues localItem : valuesList) {
                            // The Integer is unboxed, so this is a numeric comparison of the ids.
                            if (((Integer) localItem.get(primaryKeyCol) != itemId)) {
                                continue;
                            }

                            // Removing while iterating is safe here only because the loop breaks
                            // right after it; iterating on would throw
                            // ConcurrentModificationException.
                            valuesList.remove(localItem);

                            String modifiedDt = c.getString(c.getColumnIndex(modifiedDateCol));
                            String localModifiedDt = localItem.getAsString(modifiedDateCol);

                            // A missing date (no modified date sent or stored) compares as "null".
                            int result = String.valueOf(localModifiedDt).compareToIgnoreCase(String.valueOf(modifiedDt));

                            // The comparison ignores case, but any other difference in text counts
                            // as a change, even the same moment written differently. Equal dates
                            // mean the row is neither inserted nor updated.
                            if (result != 0) {
                                modifiedItems.add(localItem);
                            }
                            break;
                        }

                    } while (c.moveToNext());

                }
            } catch (Exception ex) {
                Logger.logException(mLogTag, ex);
            } finally {
                if (c != null)
                    c.close();
            }

            // By now valuesList holds only items with no stored row.
            if (valuesList.isEmpty()) {
                Logger.d(getLogTag(), String.format("No new feed[%s] items to insert", getFeedName()));
            } else {
                Logger.d(getLogTag(), String.format("[%d] new feed[%s] items to insert", valuesList.size(), getFeedName()));

                //Insert new values to DB
                ContentValues[] contentValuesList = new ContentValues[valuesList.size()];
                valuesList.toArray(contentValuesList);

                cr.bulkInsert(uri, contentValuesList);
            }

            if (modifiedItems.isEmpty()) {
                Logger.d(getLogTag(), String.format("No modified feed[%s] items to " + "update in the database.", getFeedName()));
            } else {
                Logger.d(getLogTag(), String.format("[%d] modified feed[%s] items to " + "update in the database", modifiedItems.size(), getFeedName()));

                for (ContentValues item : modifiedItems) {
                    // The id is read before the key column is removed below, since the where
                    // clause needs it.
                    String itemId = String.valueOf((Integer) item.get(primaryKeyCol));
                    String groupType = String.valueOf(mFeedGroupType.getValue());
                    // The key column is dropped from the values, so the update never rewrites
                    // feed_item_id. The where clause matches the row as the query above found it:
                    // group type, item id, category and feed name, so the item's rows in other
                    // categories or feeds stay as they are.
                    item.remove(primaryKeyCol);
                    // Each update also stamps rec_updated_date with the database-side modified
                    // timestamp.
                    item.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());

                    Logger.d(getLogTag(), String.format("Updating feed[%s] item[%s] in the database.", getFeedName(), itemId));
                    cr.update(uri, item, String.format("%s = ? AND %s = ? AND %s = ? AND %s LIKE ?", "group_type", primaryKeyCol, "feed_sort_number_1", "feed_name"),
                            new String[]{groupType, itemId, String.valueOf(mCategoryId), getFeedName()});
                }
            }
        }
    }
}
