package com.melvoto.android.core.sal.ads;

import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.sal.ImageInfo;

/**
 * An ad as the ad service sends it (Gson). types lists the AdType names it can be shown as,
 * destinations the AdDestination strings of the screens it is for, events the event names a
 * full-screen ad is shown for, and frequency the minutes before it may show again. The show
 * timestamps are kept on the device (ads table), not sent by the server.
 */
public class Ad
{
    private int id;
    private String title;
    private String adUrl;
    private String adUrlType;
    private String[] types;
    private String[] destinations;
    private String[] events;
    private String frequency;
    private String startDate;
    private String endDate;
    private String modifiedDate;
    private ImageInfo bannerImage;
    private ImageInfo fullScreenImage;
    private ImageInfo feedImage;
    private transient long nextShowTimestamp;
    private transient long lastShowTimestamp;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAdUrl()
    {
        return adUrl;
    }

    public String getAdUrlType()
    {
        return adUrlType;
    }

    public String[] getDestinations()
    {
        return destinations;
    }

    public String[] getEvents()
    {
        return events;
    }

    public String getFrequency()
    {
        return frequency;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public String getModifiedDate()
    {
        return modifiedDate;
    }

    public ImageInfo getBannerImage()
    {
        return bannerImage;
    }

    public ImageInfo getFullScreenImage()
    {
        return fullScreenImage;
    }

    public ImageInfo getFeedImage()
    {
        return feedImage;
    }

    public boolean isType(AdType type)
    {
        if (types != null)
        {
            for (String t : types)
            {
                if (type.toString().equalsIgnoreCase(t))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBannerAd()
    {
        return isType(AdType.Banner);
    }

    public boolean isFullScreenAd()
    {
        return isType(AdType.FullScreen);
    }

    public boolean isForDestination(String destination)
    {
        if (destinations != null && destination != null)
        {
            for (String d : destinations)
            {
                if (destination.equalsIgnoreCase(d))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public long getNextShowTimestamp()
    {
        return nextShowTimestamp;
    }

    public void setNextShowTimestamp(long nextShowTimestamp)
    {
        this.nextShowTimestamp = nextShowTimestamp;
    }

    public long getLastShowTimestamp()
    {
        return lastShowTimestamp;
    }

    public void setLastShowTimestamp(long lastShowTimestamp)
    {
        this.lastShowTimestamp = lastShowTimestamp;
    }
}
