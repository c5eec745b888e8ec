/*
 * Loads roster entries for one selected category from the feed service and stores them as local
 * list rows through ListProvider. loadFeedFromServer sends the URL-encoded category name with the
 * page request. On a non-empty successful reply it starts FeedDataLoadTask, which turns each
 * TalentPojo into a row and clears the category's rows first unless the request is a PAGE request.
 * It then inserts unseen items and updates changed ones. Category name and id are shared state:
 * call setCategoryName and setCategoryId before loading, since the id is read again as sort number
 * 1 and in row matching.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Roster feed manager: the category fields select what is requested and how stored rows are keyed
 * and sorted.
 */
public class RosterManager extends FeedManager {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static RosterManager instance;

    /**
     * Sent to the server as the category filter; null is sent as an empty value.
     */
    private String selectedCategory = null;
    /**
     * Stored in every row as feed_sort_number_1 and used when clearing and matching rows, so it
     * must match the name above.
     */
    private int selectedCategoryId = 0;
    private String mLogTag = "RosterManager";

    /**
     * Page size for each server request; the task asks for the next page while pages remain.
     */
    private final int PAGE_COUNT = 500;

    public RosterManager(){}

    public static RosterManager getInstance(){
        if(instance == null){
            instance = new RosterManager();
        }
        return instance;
    }

    //Base URI of the dropdown links for the current environment
    public static String getBaseUriForDropdown(Context context) {
        // Resolves the array for the current environment; only the first entry is returned, so
        // each array must hold at least one item.
        int uriId = getEnvSpecificUri();

        String[] uriArray = context.getResources().getStringArray(uriId);
        return uriArray[0];
    }

    /**
     * return resource id for an environment specific web uri
     *
     * @return int
     */
    private static int getEnvSpecificUri() {
        int resId = 0;
        // environment setting
        int env = Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment);
        // resId always starts at 0, so prod is the default for any environment value not matched
        // below.
        if (resId == 0)
            resId = R.array.dropdown_link_base_uri_prod;
        // Example: env 3 picks the staging array, env 4 keeps prod, and env 7 falls through with
        // prod still set.
        if (env == 1)
            resId = R.array.dropdown_link_base_uri_dev;
        else if (env == 2)
            resId = R.array.dropdown_link_base_uri_demo;
        else if (env == 3)
            resId = R.array.dropdown_link_base_uri_staging;
        else if (env == 5)
            resId = R.array.dropdown_link_base_uri_qa;
        else if (env == 4)
            resId = R.array.dropdown_link_base_uri_prod;
        return resId;
    }

    @Override
    public FeedManager.FeedGroupType getFeedGroupType() {
        // Marks every row this manager writes with the Roster group type, which insertOrUpdate
        // uses in its queries.
        return FeedGroupType.Roster;
    }

    /**
     * Read each time a request is built, so it affects only requests made after it is set.
     */
    public void setCategoryName(String name) {
        this.selectedCategory = name;
    }

    /**
     * Read when rows are built and matched, so it should not change while a load is running.
     */
    public void setCategoryId(int id){
        this.selectedCategoryId = id;
    }

    @Override
    protected String getFeedName() {
        // Also stored in the feed_name column of every row.
        return "person";
    }

    @Override
    protected long getSortNumber1ForBlock(FeedBlockData block) {
        // Every block in a load gets the same value, the selected category id, so rows sort and
        // filter by category.
        return selectedCategoryId;
    }

    @Override
    protected long getSortNumber2ForBlock(FeedBlockData block) {
        // Stays -1 for blocks that are not TalentPojo or whose jersey number does not parse.
        int jerseyNumber = -1;
        if(block instanceof TalentPojo)
        {
            TalentPojo talentPojo = (TalentPojo) block;

            try{
                // Example: "23" gives 23 and "07" gives 7; null, blank or text such as "N/A"
                // throws, the exception is ignored, and the result stays -1.
                jerseyNumber = Integer.parseInt(talentPojo.getJerseyNumber());
            }catch (Exception ex){

            }
        }
        return jerseyNumber;
    }

    @Override
    protected String getSortText1ForBlock(FeedBlockData block) {
        // Builds "title2 title1"; for title2 "Smith" and title1 "John" this is "Smith John". If
        // only one is set it is used alone, and with neither the result is null.
        String text = null;
        if(block instanceof TalentPojo){
            TalentPojo talentPojo = (TalentPojo)block;
            if(TextUtils.isEmpty(talentPojo.getTitle2()) == false)
            {
                text = talentPojo.getTitle2();
            }
            if(TextUtils.isEmpty(talentPojo.getTitle1()) == false)
            {
                // The space is added only when title2 was already set, so a lone title1 has no
                // leading space.
                text = text == null ? talentPojo.getTitle1() : text + " " + talentPojo.getTitle1();
            }
        }
        return text;
    }

    @Override
    protected String getSortText2ForBlock(FeedBlockData block) {
        String text = null;
        if(block instanceof TalentPojo)
        {
            TalentPojo talentPojo = (TalentPojo)block;
            // Position is stored as the second sort text and may be null.
            text = talentPojo.getPosition();
        }
        return text;
    }

    @Override
    protected int getServerRequestPageSize() {
        // Passed to the base class as the number of items to request per page.
        return PAGE_COUNT;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, int pageItemCount) {
        // Read once so the request and the load task use the same feed name.
        final String feedName = getFeedName();

        // The name set stays as it is: each request encodes it afresh (no name set as an empty one).
        String category = selectedCategory;
        try {
            // If encoding fails, category keeps the raw name set earlier, which may be null.
            category = URLEncoder.encode(selectedCategory == null ? "" : selectedCategory, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedService.Instance.getFeedByCategory(feedName, targets, pageNumber, pageItemCount,category, TalentBlockResponse.class,
                new OperationDataListener<TalentBlockResponse>(){
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, TalentBlockResponse response) {
                        // A newer request is waiting, so this reply is dropped unsaved and the
                        // waiting request runs instead.
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                            return;
                        }

                        if (response != null && response.isSuccess) {
                            TalentPojo[] data = response.getData();
                            // An empty page still counts as a refresh: the timestamp is updated
                            // and the load ends as idle.
                            if (data == null || data.length == 0) {
                                updateListTimestamp();
                                setStatus(LoadStatus.Idle);
                                broadcast(FeedManager.FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                                return;
                            }

                            // loadMoreFromServer is true, so onLoadSuccess leaves the status alone
                            // and onPostExecute decides from it whether to fetch the next page.
                            new FeedDataLoadTask<TalentPojo>(TalentPojo.class, requestType, feedName, getFeedGroupType(), selectedCategoryId, targets, true, response.totalCount).execute(data);
                        } else {
                            // Covers a null response and one whose isSuccess flag is false.
                            setStatus(LoadStatus.Error);
                            broadcast(FeedManager.FEED_ACTION_UPDATE_ERROR);
                        }
                    }
                });
    }

    /**
     * Writes one page of blocks to the list provider off the main thread and reports the outcome
     * by broadcast. It may chain the next page request.
     */
    protected class FeedDataLoadTask<T extends TalentPojo> extends AsyncTask<T, Void, LoadStatus> {
        protected Class<T> mClassName;
        protected REQUEST_TYPE mRequestType;
        protected String mFeedName;
        protected FeedManager.FeedGroupType mFeedGroupType;
        /**
         * Copied when the task is created, so later category changes do not affect the clear step.
         */
        protected int mCategoryId;
        protected String mTargets;
        /**
         * When false, a successful load marks the list refreshed and idle; when true, the current
         * status is left for onPostExecute to read.
         */
        protected boolean mLoadMoreFromServer;
        /**
         * Total item count reported by the server, saved in the list load info.
         */
        protected int mTotalCount;

        public FeedDataLoadTask(Class<T> classNameIn, REQUEST_TYPE requestTypeIn, String feedNameIn, FeedManager.FeedGroupType feedGroupTypeIn, int categoryIdIn, String targetsIn, boolean loadMoreFromServerIn, int totalRecordCount) {
            mClassName = classNameIn;
            mRequestType = requestTypeIn;
            mFeedName = feedNameIn;
            mFeedGroupType = feedGroupTypeIn;
            mCategoryId = categoryIdIn;
            mTargets = targetsIn;
            mLoadMoreFromServer = loadMoreFromServerIn;
            mTotalCount = totalRecordCount;

        }

        @Override
        protected LoadStatus doInBackground(T... params) {
            // Renames the pool thread, which makes this work easy to spot in thread dumps.
            Thread.currentThread().setName("FeedMgrLoadAsyncTask");
            boolean success = true;

            // build a values array for all the block items in this batch
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
            try {
                // clear existing data if we need to
                if (clearExistingData()) {
                    // Removes only rows of this group and category. It runs for every request type
                    // except PAGE, so later pages add to the earlier ones.
                    ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType, mCategoryId);
                }

                // Holds the ids in the same order as the rows, for the IN query in insertOrUpdate.
                Integer[] blockIds = null;
                if (params != null && params.length != 0) {
                    blockIds = new Integer[params.length];
                }
                for (int i = 0; i < params.length; i++) {
                    T block = params[i];
                    blockIds[i] = block.getId();

                    // Each row keeps the full block as JSON, so it can be rebuilt later.
                    String blockJson = new Gson().toJson(block, mClassName);

                    final ContentValues values = new ContentValues();
                    values.put("feed_name", mFeedName);
                    values.put("feed_item_id", block.getId());
                    values.put("title", block.getTitle());
                    values.put("sub_title", getSubTitleForBlock(block));
                    values.put("model_def_id", block.modelDefinitionID);
                    values.put("content_type", 0);
                    values.put("json", blockJson);
                    values.put("targets", block.getTargetsCSV());
                    SourceType sourceType = block.getSourceType();
                    values.put("group_type", mFeedGroupType.getValue());
                    values.put("source_type", sourceType.getValue());
                    values.put("source", block.source);
                    // If formatting fails the column is left out of the row; the matching _ms
                    // column below falls back to 0 when the date is null.
                    try{
                        values.put("start_date", DateTimeHelper.getServerModifiedTimestamp(block.startDate));
                    } catch(Exception ex){
                    }
                    values.put("start_date_ms", block.startDate == null ? 0 : block.startDate.getTime());
                    try{
                        values.put("end_date", DateTimeHelper.getServerModifiedTimestamp(block.endDate));
                    }catch(Exception ex){
                    }
                    try{
                        values.put("modified_date", DateTimeHelper.getServerModifiedTimestamp(block.modifiedDate));
                    } catch (Exception ex){
                    }
                    values.put("modified_date_ms", block.modifiedDate == null ? 0 : block.modifiedDate.getTime());

                    // add additional optional fields to the database
                    long longVal = 0;
                    // Each optional value below starts at 0 and stays 0 if its getter throws, so
                    // one bad field never drops the row.
                    try{
                        longVal = getDate1ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_item_date_1_ms", longVal);
                    longVal = 0;
                    try{
                        longVal = getDate2ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_item_date_2_ms", longVal);
                    longVal = 0;
                    try{
                        longVal = getDate3ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_item_date_3_ms", longVal);
                    longVal = 0;
                    try{
                        longVal = getDate4ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_item_date_4_ms", longVal);
                    longVal = 0;
                    try{
                        longVal = getSortDate1ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_sort_date_1_ms", longVal);
                    longVal = 0;
                    try{
                        longVal = getSortDate2ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_sort_date_2_ms", longVal);
                    longVal = 0;
                    // Uses the selected category id, so rows can be looked up per category.
                    try{
                        longVal = getSortNumber1ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_sort_number_1", longVal);
                    longVal = 0;
                    // Jersey number, or -1 when missing; insertOrUpdate compares it to spot
                    // changed rows.
                    try{
                        longVal = getSortNumber2ForBlock(block);
                    }
                    catch(Exception ex){

                    }
                    values.put("feed_sort_number_2", longVal);
                    // Either text can be null; ContentValues stores the null as is.
                    values.put("feed_sort_text_1", getSortText1ForBlock(block));
                    values.put("feed_sort_text_2", getSortText2ForBlock(block));
                    // Marks each row ready as it is written.
                    values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());

                    valuesList.add(values);
                }

                // Nothing is inserted or queried for an empty batch.
                if (!valuesList.isEmpty()) {
                    // ad blocks setting
                    if (Config.Instance.getConfigBoolVal(ConfigValue.NativeAdsSupported)) {
                        insertAdBlocks(valuesList);
                    }

                    // After a clear (any non-PAGE request) no stored row matches, so every item is
                    // inserted as new.
                    insertOrUpdate(blockIds, valuesList);
                }
            } catch (Exception ex) {
                Logger.e(getLogTag(), String.format("Exception while executing feed[%s] data load task in the background", getFeedName()));
                ex.printStackTrace();
                Logger.logException(getLogTag(), ex);

                // Any failure while building or writing rows sets the status to Error in place of
                // a success update.
                success = false;
            }

            if (success) {
                // The count is the batch size, including items that were already stored and
                // unchanged.
                onLoadSuccess(params == null ? 0 : params.length);
            } else {
                setStatus(LoadStatus.Error);
            }


            // The manager's shared status is returned, so onPostExecute acts on whatever
            // onLoadSuccess or the error path left there.
            return RosterManager.this.getStatus();
        }

        @Override
        protected void onPostExecute(LoadStatus loadStatus) {
            // Idle means loading is finished; the broadcast tells listeners which kind of request
            // ended.
            if (loadStatus == LoadStatus.Idle) {
                switch (mRequestType) {
                    case MANUAL:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_MANUAL);
                        break;
                    case INVALIDATE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
                        break;
                    case PAGE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        break;
                    case AUTO:
                    case NUDGE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        break;
                    default:
                        break;
                }
            } else if (loadStatus == LoadStatus.Error) {
                broadcast(FEED_ACTION_UPDATE_ERROR);
            } else { // there is more data to load
                // Any status other than Idle or Error means more pages may remain, so listeners
                // are told about this page first.
                broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
                // The follow-up uses PAGE, so its task skips the clear and adds to the rows
                // already saved.
                loadNextFeedPage(REQUEST_TYPE.PAGE, mTargets);
            }
        }

        @Override
        protected void onCancelled() {
        }

        protected void onLoadSuccess(int resultCount) {
            LoadInfo listInfo = getListLoadInfo();
            // Example: last page 2 with 1000 loaded, plus 500 results, gives page 3 with 1500
            // loaded and the server total.
            setListLoadInfo(new LoadInfo(listInfo.getLastPage() + 1, (listInfo.getItemsLoaded() + resultCount), mTotalCount));

            // Only then is the load marked finished here.
            if (!mLoadMoreFromServer) {
                updateListTimestamp();
                setStatus(LoadStatus.Idle);
            }
        }

        protected boolean clearExistingData() {
            // PAGE requests append; all other request types replace the category's rows.
            return (mRequestType != REQUEST_TYPE.PAGE);
        }

        /**
         * Called only when native ads are enabled in config; here it changes nothing in the list.
         */
        protected void insertAdBlocks(List<ContentValues> inList) {

        }

        private ContentValues getAdBlockValues(String startDate) {
            // create the ad block feed item and add a timestamp to it
            FeedBlockData block = new FeedBlockData();
            // The ad row gets its model definition from config and holds only a default block as
            // JSON.
            block.modelDefinitionID = Config.Instance.getConfigIntVal(ConfigValue.NativeAdFeedBlockModelDef);
            String blockJson = new Gson().toJson(block, FeedBlockData.class);

            final ContentValues values = new ContentValues();
            // A fixed item id is used here, not a server id.
            values.put("feed_item_id", -999999);
            values.put("model_def_id", block.modelDefinitionID);
            values.put("content_type", 0);
            values.put("group_type", mFeedGroupType.getValue());
            values.put("json", blockJson);
            // The start date is added only when one is given.
            if (startDate != null) {
                values.put("start_date", startDate);
            }

            return values;
        }

        private void insertOrUpdate(Integer[] serverFeedItemIds, List<ContentValues> serverFeedItems) {
            final ContentResolver cr = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            final Uri uri = ListProvider.getContentUri();

            // query all the matching offered feed items from the database
            final String[] projection = {
                    "_id",
                    "feed_item_id",
                    "modified_date",
                    "feed_sort_number_1",
                    "feed_sort_number_2"
            };
            // Ids are joined into the SQL text, so only stored rows of this group with ids from
            // this batch are read.
            final String selection = String.format("%s = %d AND %s IN (%s)", "group_type", mFeedGroupType.getValue(), "feed_item_id", StringHelper.getCSV(serverFeedItemIds));
            final String[] selectionArgs = null;
            final String sortOrder = null;

            // collect all the changed and new feed items
            final List<ContentValues> newItems = serverFeedItems;
            // newItems is the same list object as serverFeedItems, so removing from it also
            // shrinks the list that is later inserted.
            final List<ContentValues> changedItems = new ArrayList<ContentValues>();

            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int curItemId = cursor.getInt(cursor.getColumnIndex("feed_item_id"));

                        for (ContentValues values : serverFeedItems) {
                            // A stored row counts as a match only if its category (sort number 1)
                            // is the selected one, so the same id stored under another category
                            // still gets a new row.
                            if (((Integer) values.get("feed_item_id")) == curItemId && cursor.getInt(cursor.getColumnIndex("feed_sort_number_1")) == selectedCategoryId) {
                                // current serverFeedItem is found in the db so the values in it is not new
                                newItems.remove(values);

                                // check if this item has changed
                                String curDate = cursor.getString(cursor.getColumnIndex("modified_date"));
                                String newDate = values.getAsString("modified_date");

                                String curSortNum2 = cursor.getString(cursor.getColumnIndex("feed_sort_number_2"));
                                String newSortNum2 = values.getAsString("feed_sort_number_2");

                                // Example: if the stored modified date equals the new one and both
                                // jersey strings are "23", the row is left alone; any difference
                                // in either triggers an update.
                                if (newDate.compareToIgnoreCase(curDate) != 0 || !curSortNum2.equals(newSortNum2)) {
                                    changedItems.add(values);
                                }
                                // The break is needed as well as useful: the list was just changed
                                // during the for-each, and going on would break the iteration.
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch(Exception e){
                Logger.logException(mLogTag, e);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }


            // What is left in the list has no stored row for this category and is inserted in one
            // call.
            if (newItems.isEmpty()) {
                Logger.d(getLogTag(), String.format("No new feed[%s] items to insert", getFeedName()));
            } else {
                Logger.d(getLogTag(), String.format("[%d] new feed[%s] items to insert", newItems.size(), getFeedName()));
                ContentValues[] valuesArray = new ContentValues[newItems.size()];
                newItems.toArray(valuesArray);
                // bulkInsert writes all new rows in a single provider call.
                cr.bulkInsert(uri, valuesArray);
            }

            if (changedItems.isEmpty()) {
                Logger.d(getLogTag(), String.format("No modified feed[%s] items to update in the database.", getFeedName()));
            } else {
                Logger.d(getLogTag(), String.format("[%d] modified feed[%s] items to update in the database", changedItems.size(), getFeedName()));
                for (ContentValues newValues : changedItems) {
                    // get the item id string so we can use it for identifying the record
                    String itemId = String.valueOf((Integer) newValues.get("feed_item_id"));
                    String feedGroupType = String.valueOf(mFeedGroupType.getValue());

                    // remove the ID so we don't change it
                    newValues.remove("feed_item_id");

                    // set the record updated date
                    newValues.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());

                    // log it
                    Logger.d(getLogTag(), String.format("Updating feed[%s] item[%s] in the database.", getFeedName(), itemId));

                    // update the database
                    String updateSelection = String.format("%s = ? AND %s = ?", "group_type", "feed_item_id");
                    String[] updateSelectionArgs = {feedGroupType, itemId};
                    // The item id was taken out of the values, so only the other columns change;
                    // the row is found by group type and item id.
                    cr.update(uri, newValues, updateSelection, updateSelectionArgs);
                }
            }
        }
    }

}
