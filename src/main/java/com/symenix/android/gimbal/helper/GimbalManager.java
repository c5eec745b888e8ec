package com.symenix.android.gimbal.helper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.GimbalHelper;
import com.symenix.android.base.util.Logger;

/**
 * Geofencing through the Gimbal SDK: place visits (the place identifier is the app's place id) go to
 * the application's GeoHelper.handleVisit on the main thread. The API key is Config 39.
 */
public class GimbalManager implements GimbalHelper
{
    private static final String mLogTag = "GIMBAL_MGR";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final PlaceEventListener mPlaceListener = new PlaceEventListener()
    {
        @Override
        public void onVisitStart(Visit visit)
        {
            handleVisit(visit, true);
        }

        @Override
        public void onVisitEnd(Visit visit)
        {
            handleVisit(visit, false);
        }
    };

    @Override
    public void initialize(Context context)
    {
        Gimbal.setApiKey((Application) context.getApplicationContext(), Config.Instance.getConfigStrVal(39));
        PlaceManager.getInstance().addListener(mPlaceListener);
        Logger.d(mLogTag, "Gimbal SDK initialized.");
    }

    @Override
    public boolean isStarted()
    {
        return PlaceManager.getInstance().isMonitoring();
    }

    @Override
    public void start()
    {
        // The helper in use may be another instance than the one initialized, so the listener is
        // (re)attached here too; the SDK keeps one copy of each listener.
        PlaceManager.getInstance().addListener(mPlaceListener);
        PlaceManager.getInstance().startMonitoring();
        Logger.d(mLogTag, "Gimbal place monitoring started.");
    }

    @Override
    public void stop()
    {
        PlaceManager.getInstance().stopMonitoring();
        Logger.d(mLogTag, "Gimbal place monitoring stopped.");
    }

    private void handleVisit(Visit visit, final boolean enter)
    {
        if (visit == null || visit.getPlace() == null)
        {
            return;
        }
        final long placeId;
        try
        {
            placeId = Long.parseLong(visit.getPlace().getIdentifier());
        }
        catch (NumberFormatException e)
        {
            Logger.e(mLogTag, "Error - Invalid Gimbal place id: " + visit.getPlace().getIdentifier());
            return;
        }
        Logger.d(mLogTag, String.format("Place %s [ID:%d]", enter ? "entered" : "exited", placeId));
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BaseApplication.theInstance().getGeoHelper().handleVisit(placeId, enter);
            }
        });
    }
}
