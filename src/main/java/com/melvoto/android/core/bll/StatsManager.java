package com.melvoto.android.core.bll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.stats.StatsDataService;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches stats from the stats service and keeps the latest result of each request type and
 * category; StatsBaseFragment's loader reads them after the ACTION_STATS_UPDATED broadcast.
 */
public enum StatsManager {
    Instance;

    public static final String ACTION_STATS_UPDATED = "StatsManager.ACTION_STATS_UPDATED";

    private final Map<String, Object> mStats = new HashMap<String, Object>();
    private String mCategory;

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public synchronized Object getStats(StatsRequestType type, String category) {
        return mStats.get(type + "/" + category);
    }

    /** Starts a fetch of the stats of this type and category; the result is broadcast when it comes. */
    public void nudgeRefresh(final StatsRequestType type, final String category) {
        if (type == StatsRequestType.ScheduleOlemiss) {
            StatsDataService.Instance.makeStatsServiceCall(ScheduleData.class, new OperationDataListener<ScheduleData>() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg, ScheduleData data) {
                    if (errorCode == 0) {
                        synchronized (StatsManager.this) {
                            mStats.put(type + "/" + category, data);
                        }
                    }
                    Context context = CoreApplication.getInstance();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_STATS_UPDATED));
                }
            }, category);
        }
    }
}
