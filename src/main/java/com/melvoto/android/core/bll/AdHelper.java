package com.melvoto.android.core.bll;

import android.content.Intent;
import android.os.Handler;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ads.Ad;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * In-feed counterpart of ActivityAdHelper: keeps the ads AdManager delivers for a destination and
 * hands them out per feed slot, and while ads are on screen broadcasts AdManager.ROTATE_IN_FEED_AD
 * every Config 505 seconds. init() must run on a thread with a Looper.
 */
public class AdHelper
{
    private AdDestination mAdDestination;
    private AdPosition mAdPosition;
    private AdManager.Callback mAdCB;
    private List<Ad> mAds;
    private Handler mHandler;

    private final Runnable mRotationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.d("ADS", "Rotating in-feed ads");
            CoreApplication.getInstance().localBroadcast(new Intent(AdManager.ROTATE_IN_FEED_AD));
            scheduleRotation();
        }
    };

    public void init()
    {
        mHandler = new Handler();
    }

    public void registerForAds(AdDestination destination, AdPosition adPosition)
    {
        if (null != mAdCB)
        {
            unregisterFromAds();
        }

        mAdDestination = destination;
        mAdPosition = adPosition;
        mAdCB = new AdManager.Callback()
        {
            @Override
            public void availableAds(List<Ad> ads)
            {
                Logger.d("ADS", String.format("Received [%d] %s %s ads from Ad Manager",
                        ads == null ? 0 : ads.size(), mAdDestination, mAdPosition));
                mAds = ads;
            }
        };
        AdManager.Instance.registerForAds(destination, mAdCB);
    }

    public void unregisterFromAds()
    {
        stopInFeedAdRotation();
        if (null != mAdCB)
        {
            AdManager.Instance.unregisterFromAds(mAdDestination, mAdCB);
            mAdCB = null;
            mAdDestination = null;
            mAds = null;
        }
    }

    /**
     * The ads of the given type with a feed image, in the order AdManager delivered them; the slot
     * wraps around the list, so any growing rotation count gives an ad.
     */
    public Ad getAdForPos(int slot, AdType type)
    {
        List<Ad> ads = new ArrayList<>();
        if (null != mAds)
        {
            for (Ad ad : mAds)
            {
                if (null != ad && ad.isType(type) && null != ad.getFeedImage())
                {
                    ads.add(ad);
                }
            }
        }

        if (ads.isEmpty() || slot < 0)
        {
            return null;
        }
        return ads.get(slot % ads.size());
    }

    public void startInFeedAdRotation()
    {
        stopInFeedAdRotation();
        scheduleRotation();
    }

    public void stopInFeedAdRotation()
    {
        if (null != mHandler)
        {
            mHandler.removeCallbacks(mRotationRunnable);
        }
    }

    private void scheduleRotation()
    {
        int period = Config.Instance.getConfigIntVal(505);
        if (null != mHandler && period > 0)
        {
            mHandler.postDelayed(mRotationRunnable, period * 1000L);
        }
    }
}
