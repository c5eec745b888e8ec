package com.melvoto.android.core.bll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockResponse;
import com.melvoto.android.core.sal.feed.FeedService;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged feed engine: loads a feed page by page from the feed service into the dynamic_feed table
 * (ListProvider) and tells the lists what happened through local broadcasts (FEED_ACTION_*).
 * A refresh (manual, invalidate, nudge, auto) reloads from the first page and replaces the stored
 * rows; a PAGE request adds the next page. A request made while a load runs waits in
 * mPendingRequest and runs when the load ends.
 */
public abstract class FeedManager {

    public static final String FEED_ACTION_NEWCONTENT = "com.melvoto.android.core.feed.NEWCONTENT";
    public static final String FEED_ACTION_UPDATING = "com.melvoto.android.core.feed.UPDATING";
    public static final String FEED_ACTION_UPDATE_ERROR = "com.melvoto.android.core.feed.UPDATE_ERROR";
    public static final String FEED_ACTION_UPDATE_FINISHED_BACKGROUND = "com.melvoto.android.core.feed.UPDATE_FINISHED_BACKGROUND";
    public static final String FEED_ACTION_UPDATE_FINISHED_MANUAL = "com.melvoto.android.core.feed.UPDATE_FINISHED_MANUAL";
    public static final String FEED_ACTION_UPDATE_FINISHED_INVALIDATE = "com.melvoto.android.core.feed.UPDATE_FINISHED_INVALIDATE";
    public static final String FEED_ACTION_UPDATE_FINISHED_NEXTPAGE = "com.melvoto.android.core.feed.UPDATE_FINISHED_NEXTPAGE";

    /** The feed a row of dynamic_feed belongs to (column group_type). */
    public enum FeedGroupType {
        None(0),
        News(1),
        Social(2),
        Roster(3),
        ListenLive(4),
        Event(5),
        Attraction(6),
        Restaurant(7),
        Designer(8),
        DesignerEvent(9);

        private final int mValue;

        FeedGroupType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static FeedGroupType fromInt(int value) {
            for (FeedGroupType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return None;
        }
    }

    /** What a row holds besides its model (column content_type). */
    public enum FeedContentType {
        Unknown(0),
        Segment(1);

        private final int mValue;

        FeedContentType(int value) {
            mValue = value;
        }

        public static FeedContentType fromInt(int value) {
            for (FeedContentType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public enum REQUEST_TYPE {
        MANUAL,
        INVALIDATE,
        PAGE,
        NUDGE,
        AUTO
    }

    /** How far the list has been loaded: last page fetched, blocks received, server's total. */
    public static class LoadInfo {
        private final int mLastPage;
        private final int mItemsLoaded;
        private final int mTotalCount;

        public LoadInfo(int lastPage, int itemsLoaded, int totalCount) {
            mLastPage = lastPage;
            mItemsLoaded = itemsLoaded;
            mTotalCount = totalCount;
        }

        public int getLastPage() {
            return mLastPage;
        }

        public int getItemsLoaded() {
            return mItemsLoaded;
        }

        public int getTotalCount() {
            return mTotalCount;
        }
    }

    /** A request that came while a load was running; it runs when that load ends. */
    protected REQUEST_TYPE mPendingRequest;

    private LoadStatus mStatus = LoadStatus.Idle;
    private LoadInfo mListLoadInfo = new LoadInfo(0, 0, 0);
    private long mListTimestamp;
    private boolean mActive;

    public abstract FeedGroupType getFeedGroupType();

    protected abstract String getFeedName();

    public void initialize() {
        mPendingRequest = null;
        mStatus = LoadStatus.Idle;
        mListLoadInfo = new LoadInfo(0, 0, 0);
        mListTimestamp = 0;
    }

    public void activate() {
        mActive = true;
    }

    public void deActivate() {
        mActive = false;
    }

    /** Reloads the feed from the first page (the list's refresh menu item). */
    public boolean forceRefresh() {
        return requestLoad(REQUEST_TYPE.MANUAL);
    }

    /** Drops the stored rows and reloads from the first page (the feed's selection changed). */
    public void invalidateRefresh() {
        requestLoad(REQUEST_TYPE.INVALIDATE);
    }

    /** Loads the next page, unless a load runs or every block is loaded. */
    public void nextPage() {
        if (mStatus == LoadStatus.Loading) {
            return;
        }
        if (!hasMorePages()) {
            broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
            return;
        }
        setStatus(LoadStatus.Loading);
        broadcast(FEED_ACTION_UPDATING);
        loadNextFeedPage(REQUEST_TYPE.PAGE, getTargets());
    }

    /** Reloads the feed in the background while a list shows it. */
    public void autoRefresh() {
        if (mActive) {
            requestLoad(REQUEST_TYPE.AUTO);
        }
    }

    /** Tells the lists there is new content when the stored list is older than the refresh interval. */
    public void refreshFeedInfo() {
        if (mActive && mStatus != LoadStatus.Loading && isListStale()) {
            broadcast(FEED_ACTION_NEWCONTENT);
        }
    }

    /**
     * Loads the feed when it was never loaded or is stale; otherwise (or while a load runs) just
     * reports where it stands.
     */
    public void nudgeRefresh() {
        if (mStatus == LoadStatus.Loading) {
            broadcast(FEED_ACTION_UPDATING);
        } else if (isListStale()) {
            requestLoad(REQUEST_TYPE.NUDGE);
        } else {
            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        }
    }

    /** Sets the rec_status of one stored block of this feed (e.g. hidden once its segment is joined). */
    public void setFeedBlockStatus(int feedItemId, DatabaseManager.DB_REC_STATUS status) {
        ContentValues values = new ContentValues();
        values.put("rec_status", status.toString());
        values.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());
        getContext().getContentResolver().update(ListProvider.getContentUri(), values,
                String.format("%s = ? AND %s = ?", "group_type", "feed_item_id"),
                new String[]{String.valueOf(getFeedGroupType().getValue()), String.valueOf(feedItemId)});
    }

    public LoadStatus getStatus() {
        return mStatus;
    }

    protected void setStatus(LoadStatus status) {
        mStatus = status;
    }

    protected LoadInfo getListLoadInfo() {
        return mListLoadInfo;
    }

    protected void setListLoadInfo(LoadInfo loadInfo) {
        mListLoadInfo = loadInfo;
    }

    /** Marks the stored list as fresh (a load has finished). */
    protected void updateListTimestamp() {
        mListTimestamp = System.currentTimeMillis();
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    protected void broadcast(String action) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
    }

    /** Runs the request that waited for the last load, if any. */
    protected void processPendingRequest() {
        if (mPendingRequest != null) {
            REQUEST_TYPE request = mPendingRequest;
            mPendingRequest = null;
            requestLoad(request);
        }
    }

    /**
     * Fetches the page after the last one loaded, or ends the load when every block is loaded.
     */
    protected void loadNextFeedPage(REQUEST_TYPE requestType, String targets) {
        if (!hasMorePages()) {
            setStatus(LoadStatus.Idle);
            updateListTimestamp();
            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
            processPendingRequest();
            return;
        }
        loadFeedFromServer(requestType, targets, mListLoadInfo.getLastPage() + 1, getServerRequestPageSize());
    }

    /** One page of a feed of plain blocks. */
    public static class BlockResponse extends FeedBlockResponse<FeedBlockData> {
    }

    /**
     * Asks the feed service for one page. The default loads this manager's feed by name as plain
     * FeedBlockData blocks; managers of other block types override it.
     */
    protected void loadFeedFromServer(REQUEST_TYPE requestType, String targets, int startPage, int pageSize) {
        loadFeedFromServer(requestType, targets, startPage, pageSize, BlockResponse.class, FeedBlockData.class, false);
    }

    /**
     * Asks the feed service for one page of this manager's feed by name, read as responseClass; its
     * blocks are kept as blockClass, so their own fields survive in the stored json. loadMore loads
     * the pages after it too.
     */
    protected <T extends FeedBlockData, R extends FeedBlockResponse<T>> void loadFeedFromServer(final REQUEST_TYPE requestType,
            final String targets, int startPage, int pageSize, Class<R> responseClass, final Class<T> blockClass, final boolean loadMore) {
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, startPage, pageSize, responseClass, null,
                new OperationDataListener<R>() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, R response) {
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else if (response != null && response.isSuccess) {
                            new FeedDataLoadTask<T>(blockClass, requestType, feedName, getFeedGroupType(), 0,
                                    targets, loadMore, response.totalCount).execute(response.getData());
                        } else {
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);
                            processPendingRequest();
                        }
                    }
                });
    }

    protected int getServerRequestPageSize() {
        int size = Config.Instance.getConfigIntVal(202);
        return size > 0 ? size : 20;
    }

    /** The targets (audiences) the feed is asked for: the app's default target. */
    protected String getTargets() {
        return Config.Instance.getConfigStrVal(20);
    }

    protected String getSubTitleForBlock(FeedBlockData block) {
        return block.getSubtitle();
    }

    protected long getDate1ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getDate2ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getDate3ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getDate4ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getSortDate1ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getSortDate2ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getSortNumber1ForBlock(FeedBlockData block) {
        return 0;
    }

    protected long getSortNumber2ForBlock(FeedBlockData block) {
        return 0;
    }

    protected String getSortText1ForBlock(FeedBlockData block) {
        return null;
    }

    protected String getSortText2ForBlock(FeedBlockData block) {
        return null;
    }

    private boolean requestLoad(REQUEST_TYPE requestType) {
        if (mStatus == LoadStatus.Loading) {
            mPendingRequest = requestType;
            return false;
        }
        setStatus(LoadStatus.Loading);
        broadcast(FEED_ACTION_UPDATING);
        mListLoadInfo = new LoadInfo(0, 0, 0);
        loadFeedFromServer(requestType, getTargets(), 1, getServerRequestPageSize());
        return true;
    }

    private boolean hasMorePages() {
        return mListLoadInfo.getLastPage() == 0 || mListLoadInfo.getItemsLoaded() < mListLoadInfo.getTotalCount();
    }

    private boolean isListStale() {
        int interval = Config.Instance.getConfigIntVal(205);
        return System.currentTimeMillis() - mListTimestamp >= interval;
    }

    private static Context getContext() {
        return CoreApplication.getInstance().getApplicationContext();
    }

    /**
     * Writes one page of blocks to dynamic_feed off the main thread (a refresh first clears the
     * feed's rows), then broadcasts the outcome on the main thread.
     */
    protected class FeedDataLoadTask<T extends FeedBlockData> extends AsyncTask<T, Void, LoadStatus> {

        protected Class<T> mClassName;
        protected REQUEST_TYPE mRequestType;
        protected String mFeedName;
        protected FeedGroupType mFeedGroupType;
        protected int mCategoryId;
        protected String mTargets;
        protected boolean mLoadMoreFromServer;
        protected int mTotalCount;

        public FeedDataLoadTask(Class<T> className, REQUEST_TYPE reqType, String feedName, FeedGroupType feedGroupType, int categoryId,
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

        @Override
        protected LoadStatus doInBackground(T... params) {
            try {
                if (mRequestType != REQUEST_TYPE.PAGE) {
                    ListProvider.clearFeedTable(getContext(), mFeedGroupType, mCategoryId, mFeedName);
                }
                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                List<Integer> itemIds = new ArrayList<Integer>();
                for (int i = 0; params != null && i < params.length; i++) {
                    T block = params[i];
                    itemIds.add(block.getId());
                    valuesList.add(getBlockValues(block));
                }
                if (!valuesList.isEmpty()) {
                    if (Config.Instance.getConfigBoolVal(501)) {
                        insertAdBlocks(valuesList);
                    }
                    insertOrUpdate(itemIds, valuesList);
                }
                int count = params == null ? 0 : params.length;
                setListLoadInfo(new LoadInfo(getListLoadInfo().getLastPage() + 1, getListLoadInfo().getItemsLoaded() + count, mTotalCount));
                if (!mLoadMoreFromServer) {
                    updateListTimestamp();
                    setStatus(LoadStatus.Idle);
                }
            } catch (Exception ex) {
                Logger.e(getLogTag(), String.format("Exception while executing feed[%s] data load task in the background", mFeedName));
                Logger.logException(getLogTag(), ex);
                setStatus(LoadStatus.Error);
            }
            return FeedManager.this.getStatus();
        }

        @Override
        protected void onPostExecute(LoadStatus loadStatus) {
            if (loadStatus == LoadStatus.Idle) {
                switch (mRequestType) {
                    case MANUAL:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_MANUAL);
                        break;
                    case INVALIDATE:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
                        break;
                    default:
                        broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                        break;
                }
                processPendingRequest();
            } else if (loadStatus == LoadStatus.Error) {
                broadcast(FEED_ACTION_UPDATE_ERROR);
                processPendingRequest();
            } else {
                broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
                loadNextFeedPage(REQUEST_TYPE.PAGE, mTargets);
            }
        }

        private ContentValues getBlockValues(T block) {
            ContentValues values = new ContentValues();
            values.put("feed_name", mFeedName);
            values.put("feed_item_id", block.getId());
            values.put("title", block.getTitle());
            values.put("sub_title", getSubTitleForBlock(block));
            values.put("model_def_id", block.modelDefinitionID);
            values.put("content_type", block.getSegmentID() != 0 ? 1 : 0);
            values.put("json", new Gson().toJson(block, mClassName));
            values.put("targets", block.getTargetsCSV());
            values.put("group_type", mFeedGroupType.getValue());
            values.put("source_type", block.getSourceType().getValue());
            values.put("source", block.source);
            putDate(values, "start_date", block.startDate);
            values.put("start_date_ms", block.startDate == null ? 0 : block.startDate.getTime());
            putDate(values, "end_date", block.endDate);
            putDate(values, "modified_date", block.modifiedDate);
            values.put("modified_date_ms", block.modifiedDate == null ? 0 : block.modifiedDate.getTime());
            values.put("feed_item_date_1_ms", getDate1ForBlock(block));
            values.put("feed_item_date_2_ms", getDate2ForBlock(block));
            values.put("feed_item_date_3_ms", getDate3ForBlock(block));
            values.put("feed_item_date_4_ms", getDate4ForBlock(block));
            values.put("feed_sort_date_1_ms", getSortDate1ForBlock(block));
            values.put("feed_sort_date_2_ms", getSortDate2ForBlock(block));
            values.put("feed_sort_number_1", getSortNumber1ForBlock(block));
            values.put("feed_sort_number_2", getSortNumber2ForBlock(block));
            values.put("feed_sort_text_1", getSortText1ForBlock(block));
            values.put("feed_sort_text_2", getSortText2ForBlock(block));
            values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
            return values;
        }

        /**
         * Adds a native-ad row (model definition config 38) at the first in-feed ad position
         * (config 502) and then after every config 503 blocks, counted over the whole list. Each ad
         * row takes the start date of the block it stands before, so it sorts next to it.
         */
        protected void insertAdBlocks(List<ContentValues> valuesList) {
            int first = Config.Instance.getConfigIntVal(502);
            int frequency = Config.Instance.getConfigIntVal(503);
            int loadedBefore = getListLoadInfo().getItemsLoaded();
            List<ContentValues> withAds = new ArrayList<ContentValues>();
            for (int i = 0; i < valuesList.size(); i++) {
                int position = loadedBefore + i;
                if (frequency > 0 && position >= first && (position - first) % frequency == 0) {
                    withAds.add(getAdBlockValues(valuesList.get(i).getAsString("start_date")));
                }
                withAds.add(valuesList.get(i));
            }
            valuesList.clear();
            valuesList.addAll(withAds);
        }

        private ContentValues getAdBlockValues(String startDate) {
            FeedBlockData block = new FeedBlockData();
            block.modelDefinitionID = Config.Instance.getConfigIntVal(38);
            ContentValues values = new ContentValues();
            values.put("feed_name", mFeedName);
            values.put("feed_item_id", -999999);
            values.put("model_def_id", block.modelDefinitionID);
            values.put("content_type", 0);
            values.put("group_type", mFeedGroupType.getValue());
            values.put("json", new Gson().toJson(block, FeedBlockData.class));
            values.put("feed_sort_number_1", mCategoryId);
            values.put("rec_status", DatabaseManager.DB_REC_STATUS.ready.toString());
            if (startDate != null) {
                values.put("start_date", startDate);
            }
            return values;
        }

        /** A date column is left out when the block has no date or it cannot be converted. */
        private void putDate(ContentValues values, String column, java.util.Date date) {
            try {
                if (date != null) {
                    values.put(column, DateTimeHelper.getServerModifiedTimestamp(date));
                }
            } catch (Exception ex) {
                Logger.logException(getLogTag(), ex);
            }
        }

        /** Inserts the blocks not stored yet and rewrites the stored ones (status kept). */
        private void insertOrUpdate(List<Integer> itemIds, List<ContentValues> valuesList) {
            ContentResolver cr = getContext().getContentResolver();
            Uri uri = ListProvider.getContentUri();
            List<String> args = new ArrayList<String>();
            StringBuilder in = new StringBuilder();
            for (Integer id : itemIds) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(String.valueOf(id));
            }
            args.add(0, String.valueOf(mFeedGroupType.getValue()));
            args.add(1, mFeedName);
            List<Integer> storedIds = new ArrayList<Integer>();
            Cursor c = cr.query(uri, new String[]{"feed_item_id"},
                    String.format("%s = ? AND %s = ? AND %s IN (%s)", "group_type", "feed_name", "feed_item_id", in),
                    args.toArray(new String[args.size()]), null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        storedIds.add(c.getInt(0));
                    }
                } finally {
                    c.close();
                }
            }
            List<ContentValues> newItems = new ArrayList<ContentValues>();
            for (ContentValues values : valuesList) {
                Integer itemId = values.getAsInteger("feed_item_id");
                if (storedIds.contains(itemId)) {
                    values.remove("rec_status");
                    values.put("rec_updated_date", DateTimeHelper.getDBModifiedTimestamp());
                    cr.update(uri, values, String.format("%s = ? AND %s = ? AND %s = ?", "group_type", "feed_name", "feed_item_id"),
                            new String[]{String.valueOf(mFeedGroupType.getValue()), mFeedName, String.valueOf(itemId)});
                } else {
                    newItems.add(values);
                }
            }
            if (!newItems.isEmpty()) {
                cr.bulkInsert(uri, newItems.toArray(new ContentValues[newItems.size()]));
            }
            Logger.d(getLogTag(), String.format("feed[%s]: %d new, %d updated", mFeedName, newItems.size(), valuesList.size() - newItems.size()));
        }
    }
}
