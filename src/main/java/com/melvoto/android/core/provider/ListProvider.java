package com.melvoto.android.core.provider;

import android.content.Context;
import android.net.Uri;

import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider over the feed list table (dynamic_feed), with the same pass-through behaviour as
 * TeamAppProvider.
 */
public class ListProvider extends TeamAppProvider {

    public static final String AUTHORITY = "com.melvoto.android.pba.listprovider";

    public static Uri getContentUri() {
        return Uri.parse("content://" + AUTHORITY + "/" + DatabaseManager.TABLE_NAME_DYNAMICFEED);
    }

    public static void clearFeedTable(Context context, FeedManager.FeedGroupType groupType, int categoryId) {
        clearFeedTable(context, groupType, categoryId, null);
    }

    /**
     * Deletes the stored feed rows of a group (None: every group), of a category (-1: every
     * category, kept in feed_sort_number_1) and of a feed name (null: every feed).
     */
    public static void clearFeedTable(Context context, FeedManager.FeedGroupType groupType, int categoryId, String feedName) {
        StringBuilder selection = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<String>();
        if (groupType != null && groupType != FeedManager.FeedGroupType.None) {
            selection.append(" AND group_type = ?");
            args.add(String.valueOf(groupType.getValue()));
        }
        if (categoryId != -1) {
            selection.append(" AND feed_sort_number_1 = ?");
            args.add(String.valueOf(categoryId));
        }
        if (feedName != null) {
            selection.append(" AND feed_name = ?");
            args.add(feedName);
        }
        context.getContentResolver().delete(getContentUri(), selection.toString(), args.toArray(new String[args.size()]));
    }
}
