/*
 * Zone enter and exit callbacks from the ZDA SDK arrive at mZoneListener, which passes the zone id
 * and direction to handleVisit; handleVisit logs them and posts a Runnable to mHandler so the
 * application's GeoHelper receives the visit on the main looper. initialize hands the SDK its key,
 * password, developer flag and that listener, and unInitialize tears the SDK down again.
 */
package com.symenix.android.lemon.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lemon.zda.ZDAManager;
import com.lemon.zda.ZoneListener;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.LemonHelper;
import com.symenix.android.base.util.Logger;

/**
 * Geofencing through the Lemon (ZDA) SDK, with the key and password the GeoHelper gives (Config 40,
 * 41) and developer mode from Config 42: zone enter / exit go to GeoHelper.handleVisit on the main
 * thread.
 */
public class ZDAHelper implements LemonHelper
{
    private static final String mLogTag = "ZDA_HELPER";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ZoneListener mZoneListener = new ZoneListener()
    {
        @Override
        public void onZoneEnter(long zoneId)
        {
            handleVisit(zoneId, true);
        }

        @Override
        public void onZoneExit(long zoneId)
        {
            handleVisit(zoneId, false);
        }
    };

    @Override
    public void initialize(Context context)
    {
        ZDAManager zda = ZDAManager.getInstance(context);
        // When the SDK already reports itself initialized, this is skipped, so a repeated call
        // neither reads the key again nor registers mZoneListener a second time.
        if (!zda.isInitialized())
        {
            GeoHelper geoHelper = BaseApplication.theInstance().getGeoHelper();
            zda.initialize(geoHelper.getLemonSDKAPIKey(), geoHelper.getLemonSDKPassword(),
                    Config.Instance.getConfigBoolVal(42), mZoneListener);
            Logger.d(mLogTag, "Lemon SDK initialized.");
        }
    }

    @Override
    public void unInitialize()
    {
        // The manager is looked up through the application instance, not a caller's context, and
        // is uninitialized without checking isInitialized first.
        ZDAManager.getInstance(BaseApplication.theInstance()).unInitialize();
        Logger.d(mLogTag, "Lemon SDK uninitialized.");
    }

    private void handleVisit(final long zoneId, final boolean enter)
    {
        Logger.d(mLogTag, String.format("Zone %s [ID:%d]", enter ? "entered" : "exited", zoneId));
        // Posting makes GeoHelper.handleVisit run on the main looper whatever thread the SDK uses
        // for the listener; zoneId and enter are final so the Runnable can capture them.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseApplication.theInstance().getGeoHelper().handleVisit(zoneId, enter);
            }
        });
    }
}
