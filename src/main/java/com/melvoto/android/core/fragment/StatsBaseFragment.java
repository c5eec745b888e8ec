package com.melvoto.android.core.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.sal.stats.StatsRequestType;

/**
 * A fragment whose data of type T comes from StatsManager through a loader: the loader delivers the
 * latest stats of the fragment's request type and category, and again after each update broadcast.
 */
public abstract class StatsBaseFragment<T> extends Fragment implements LoaderManager.LoaderCallbacks<T> {

    /** Loader ids; they also key TeamAppProvider's content URIs. */
    public enum LoaderID {
        NewsFeed(1), SocialFeed(2), ListenLive(3), ScheduleOlemiss(4), ScoreBoard(5), SelectedSports(6),
        MyGroupsList(7), Images(8), Designer(9), DesignerEvent(10), Event(11);

        private final int mValue;

        LoaderID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private StatsRequestType mRequestType;
    private String mCategory;

    protected abstract void updateUI(T data);

    /** Starts (or reconnects to) the loader of the given stats; nudgeRefresh and pageSize are kept for the request. */
    protected void initLoader(int loaderId, StatsRequestType requestType, String category, boolean nudgeRefresh, int pageSize) {
        mRequestType = requestType;
        mCategory = category;
        getLoaderManager().initLoader(loaderId, null, this);
        if (nudgeRefresh) {
            StatsManager.Instance.nudgeRefresh(requestType, category);
        }
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        return new StatsLoader<T>(getActivity(), mRequestType, mCategory);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        updateUI(data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }

    private static class StatsLoader<T> extends Loader<T> {
        private final StatsRequestType mType;
        private final String mCategory;
        private BroadcastReceiver mReceiver;

        StatsLoader(Context context, StatsRequestType type, String category) {
            super(context);
            mType = type;
            mCategory = category;
        }

        @Override
        protected void onStartLoading() {
            if (mReceiver == null) {
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onContentChanged();
                    }
                };
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,
                        new IntentFilter(StatsManager.ACTION_STATS_UPDATED));
            }
            forceLoad();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onForceLoad() {
            // nothing is delivered until the first stats of this request have come
            T data = (T) StatsManager.Instance.getStats(mType, mCategory);
            if (data != null) {
                deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }
}
