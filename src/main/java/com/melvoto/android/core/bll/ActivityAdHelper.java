/*
 * Drives the banner and full-screen ads of one FragmentActivity on top of AdManager. Each
 * registerForAds overload subscribes one AdManager callback. The banner callback hands its list to
 * a rotation that shows one banner at a time in an AdBannerFragment and re-arms itself through
 * AdHandler every configured number of seconds; the full-screen callback only stores its list.
 * scheduleFullScreenAd posts a short-delayed message whose handling picks an ad tied to the named
 * event and shows it in an AdFullScreenDialog. Both paths pick the first due ad in ascending
 * last-shown order, then push its next show time forward by its frequency and persist it through
 * AdManager.
 */
package com.melvoto.android.core.bll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdAction;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.AdFullScreenDialog;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.fragment.AdBannerFragment;
import com.melvoto.android.core.sal.ads.Ad;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAdHelper implements NativeAdHelper
{
    protected FragmentActivity mActivity;
    protected AdDestination mAdDestination;
    /**
     * Non-null while a banner subscription is active; registerForAds and unregisterFromBannerAds
     * use it as that flag.
     */
    protected AdManager.Callback mAdBannerCB;
    protected AdManager.Callback mAdFullScreenCB;
    protected AdType[] mAdTypes;
    /**
     * Selects the Top or Bottom banner container in addBannerFragment and is sent as a string with
     * every reported banner activity.
     */
    protected AdPosition mAdPosition;

    /**
     * What-code of the banner rotation message; AdHandler's default branch treats it, and any code
     * other than DISPLAY_FULL_SCREEN_AD_MSG_CODE, as a rotation tick.
     */
    private final int AD_ROTATION_MSG_CODE = 0;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs this helper; both message codes share it.
     */
    private AdHandler mAdHandler;
    /**
     * Latest banner list from AdManager; it is sorted in place on each pick, and a null or empty
     * value stops rotation at the next tick.
     */
    private List<Ad> mBannerAds;
    private List<Ad> mFullScreenAds;
    private AdBannerFragment mBannerFragment;
    /**
     * The banner on screen; null means no rotation is running, which is what lets
     * startBannerRotation begin a new one.
     */
    private Ad mCurrentBannerAd;
    private Ad mCurrentFullScreenAd;
    private final int DISPLAY_FULL_SCREEN_AD_MSG_CODE = 1;

    /**
     * Actions of the local broadcasts sent when a banner is shown (ON) or when it is hidden or
     * none is available (OFF).
     */
    public static final String AD_DISPLAY_ON = "com.symenix.android.core.adsReceivers.YesBannerADS";
    public static final String AD_DISPLAY_OFF = "com.symenix.android.core.adsReceivers.NoBannerADS";

    /**
     * One Intent reused for both broadcasts; only its action is changed before each send.
     */
    Intent bIntent;


    public ActivityAdHelper(FragmentActivity act)
    {
        mActivity = act;
        mAdHandler = new AdHandler();
        bIntent = new Intent();
    }

    /**
     * Called for a tap on the banner; AdBannerFragment receives this helper through setAdHelper.
     * The analytics event is recorded only when the config enables analytics, while the click is
     * handled either way.
     */
    @Override
    public void onAdBannerClick()
    {
        if (null == mCurrentBannerAd)
        {
            Logger.d("ADS", "Error - Banner ad object is null. Cannot respond to click event.");
        }
        else
        {
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.adid, String.valueOf(mCurrentBannerAd.getId()));
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_CLICK, map);
            }

            handleBannerAdClick(mCurrentBannerAd);
        }
    }

    @Override
    public void registerForAds(AdDestination destination, AdPosition adPosition)
    {
        mAdPosition = adPosition;

        // Because mAdBannerCB is non-null whenever a subscription exists, any call made while
        // subscribed tears that subscription down, so a repeated call re-subscribes and rotation
        // restarts from the next delivered list.
        if (null != mAdBannerCB || (null != mAdDestination && mAdDestination!=destination))
        {
            //if a callback is already registered or if it was registered for a different destination, unregister current subscription
            unregisterFromBannerAds();
        }

        // Always true at this point, because unregisterFromBannerAds nulls the callback whenever
        // it was set.
        if (null == mAdBannerCB)
        {
            mAdDestination = destination;

            mAdBannerCB = new AdManager.Callback()
            {
                @Override
                public void availableAds(List<Ad> ads)
                {
                    Logger.d("ADS", String.format("Received [%d] %s ads from Ad Manager",
                        ads == null ? 0 : ads.size() , (null != mAdDestination ? mAdDestination : mAdPosition)));

                    displayAdBanners(ads);
                }
            };

            AdManager.Instance.registerForAds(mAdDestination, mAdBannerCB);
        }
    }

    @Override
    public void registerForAds(AdType[] adTypes)
    {
        // Only a non-empty stored type array triggers an unsubscribe; if the previous call stored
        // a null or empty array, its callback stays, the block below is skipped and the new types
        // are not registered.
        if(mAdTypes!=null && mAdTypes.length!=0)
        {
            unregisterFromFullScreenAds();
        }

        if (null == mAdFullScreenCB)
        {
            mAdTypes = adTypes;

            mAdFullScreenCB = new AdManager.Callback() {

                // Only stores the list; nothing is shown until a message from scheduleFullScreenAd
                // reaches AdHandler.
                @Override
                public void availableAds(List<Ad> ads) {
                    Logger.d("ADS", String.format("Received [%d] ads from Ad Manager for ad types[%s].",
                            ads == null ? 0 : ads.size(), StringHelper.getCSV(mAdTypes)));

                    //no need to do anything here yet
                    mFullScreenAds = ads;
                }
            };

            AdManager.Instance.registerForAds(adTypes, mAdFullScreenCB);
        }

    }

    @Override
    public void unregisterFromAds()
    {
        unregisterFromBannerAds();
        unregisterFromFullScreenAds();
    }

    @Override
    public void scheduleFullScreenAd(String eventName, String eventID)
    {
        // The duplicate check looks only at the what-code, so an event arriving while another is
        // pending is dropped together with its name and ID.
        Message msg = new Message();
        msg.what = DISPLAY_FULL_SCREEN_AD_MSG_CODE;

        if (mAdHandler.hasMessages(msg.what))
        {
            Logger.d("ADS", "Already has display of full screen ad scheduled");
        }
        else
        {
            // Delay in milliseconds before AdHandler looks for a full-screen ad matching the
            // event.
            int delay = 50;
            String schedStmt = "Scheduling full screen ad rotation in %d milliseconds.";
            Logger.d("ADS", String.format(schedStmt, delay));
            Bundle bundle = new Bundle();
            // Keys must match those AdHandler reads; a missing or empty EventName makes the
            // handler log an error instead of showing an ad.
            bundle.putString("EventName",eventName);
            bundle.putString("EventID",eventID);
            msg.setData(bundle);
            mAdHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Does nothing when no banner callback is registered.
     */
    protected void unregisterFromBannerAds()
    {
        if (null != mAdBannerCB)
        {
            // The pending rotation tick and the fragment are removed only when a destination is
            // stored; the callback and banner state below are cleared in either case.
            if (null != mAdDestination)
            {
                AdManager.Instance.unregisterFromAds(mAdDestination, mAdBannerCB);
                mAdDestination = null;
                mAdHandler.removeMessages(AD_ROTATION_MSG_CODE);
                removeBannerFragment();
            }
            mAdBannerCB = null;
            // Clearing the current banner lets the first list of the next subscription start a new
            // rotation.
            mCurrentBannerAd = null;
            mBannerAds = null;
            Logger.d("ADS", "Stopped ad Banners.");
        }
    }

    protected void unregisterFromFullScreenAds()
    {
        if (null != mAdFullScreenCB)
        {
            // Runs before mAdTypes is nulled, since AdManager is told which types this callback
            // was registered for.
            AdManager.Instance.unregisterFromAds(mAdTypes, mAdFullScreenCB);
            mAdTypes = null;
            // Drops a scheduled full-screen display so it cannot fire after unsubscribing.
            mAdHandler.removeMessages(DISPLAY_FULL_SCREEN_AD_MSG_CODE);
            mAdFullScreenCB = null;
            mCurrentFullScreenAd = null;
            mFullScreenAds = null;
            Logger.d("ADS", "Stopped full screen Ads.");
        }
    }

    /**
     * Reports the click only once the URL is known to be non-empty, then dispatches on the ad's
     * URL type, compared ignoring case: video goes to an external player, image to the app's
     * gallery, anything else to the in-app web view.
     */
    protected void handleBannerAdClick(Ad ad)
    {
        String url = ad.getAdUrl();

        if (TextUtils.isEmpty(url))
        {
            Logger.e("ADS", "Error - The Ad's URL is not valid");
        }
        else
        {
            AdManager.Instance.reportAdActivity(ad.getId(), AdAction.Click, null,
                mAdDestination == null ? null : mAdDestination.toString(),
                mAdPosition == null ? null : mAdPosition.toString());

            String type = ad.getAdUrlType();

            if ("video".equalsIgnoreCase(type))
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                try
                {
                    mActivity.startActivity(i);
                    TransitionHelper.Instance.activitySlideRightToLeft(mActivity);
                }
                catch (ActivityNotFoundException anfe)
                {
                    Toast.makeText(mActivity, "Unable to play this video", Toast.LENGTH_SHORT).show();
                }
            }
            else if ("image".equalsIgnoreCase(type))
            {
                CoreApplication.getInstance().launchImageGallery(mActivity,
                        3, url, null);
            }
            else
            {
                try
                {
                    // Builds the final URL from the ad URL and the server-configured content-pages
                    // base URL; a null result means no usable URL, and nothing is opened.
                    String goodUrl = HttpHelper.getValidUrl(url,
                        ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl));

                    if (null == goodUrl)
                    {
                        Logger.e("ADS", "Invalid URL for Ad content");
                    }
                    else
                    {
                        Intent i = new Intent(mActivity, WebViewActivity.class);
                        i.putExtra("WEBLINK", goodUrl);

                        // The title extra is the localized Advertisement string, not the ad's own
                        // title; the ad title only decides whether it is sent.
                        if (ad.getTitle() != null)
                        {
                            i.putExtra("TITLE", mActivity.getString(R.string.Advertisement));
                        }
                        mActivity.startActivity(i);
                        TransitionHelper.Instance.activitySlideRightToLeft(mActivity);
                    }
                }
                catch (Exception e)
                {
                    // Any failure building the URL or starting the web view is logged, and the
                    // click ends there.
                    Logger.e("ADS", "Exception generating Ad content url");
                }
            }
        }
    }

    /**
     * Replaces the list even when the new one is null or empty; a running rotation picks from the
     * new list at its next tick, and an empty one stops it there.
     */
    private void displayAdBanners(List<Ad> ads)
    {
        mBannerAds = ads;

        if (null != mBannerAds && !mBannerAds.isEmpty())
        {
            //stop the existing cycle (if in progress) and trigger a new cycle
            startBannerRotation();
        }
    }

    private void startBannerRotation()
    {
        // While a banner is showing, the running rotation keeps its schedule instead of being
        // restarted.
        if (null == mCurrentBannerAd)
        {
            //no current ad, assume it's a fresh start
            displayNextAdBanner();
        }
    }

    /**
     * One rotation step. The outgoing banner gets its Close report and its new next show time
     * before mCurrentBannerAd is replaced, since both read the old value.
     */
    private void displayNextAdBanner()
    {
        reportBannerClose();
        // Pushing the outgoing ad's next show time forward by its frequency keeps it out of the
        // pick below, unless its frequency is zero.
        setAdNextShowTime(mCurrentBannerAd);
        mCurrentBannerAd = getNextAdBanner();

        // Here removeBannerFragment skips its own Close report because the current banner is
        // already null, so Close is not sent twice.
        if (null == mCurrentBannerAd)
        {
            Logger.d("ADS", "No banner ads available for this screen.");
            removeBannerFragment();

            bIntent.setAction(AD_DISPLAY_OFF);
            CoreApplication.getInstance().localBroadcast(bIntent);

        }
        else
        {
            addBannerFragment();

            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
            {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.adid, String.valueOf(mCurrentBannerAd.getId()));
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.AD_BANNER_SHOW, map);
            }

            mBannerFragment.setBanner(mCurrentBannerAd.getBannerImage());

            bIntent.setAction(AD_DISPLAY_ON);
            CoreApplication.getInstance().localBroadcast(bIntent);
            AdManager.Instance.reportAdActivity(mCurrentBannerAd.getId(), AdAction.View, null,
                mAdDestination == null ? null : mAdDestination.toString(),
                mAdPosition == null ? null : mAdPosition.toString());
            // The new last-show time moves this ad behind the others in the next ascending sort.
            mCurrentBannerAd.setLastShowTimestamp(System.currentTimeMillis());
        }

        // Scheduled whether or not a banner was found, so rotation keeps polling for ads that
        // become due; only an empty list in AdHandler stops it.
        int rotationPeriod = getAdRotationPeriod();
        scheduleAdRotation(rotationPeriod);
    }

    /**
     * Adds at most one fragment; later rotations reuse it and only swap its image.
     */
    private void addBannerFragment()
    {
        if (null == mBannerFragment)
        {
            mBannerFragment = new AdBannerFragment();
            mBannerFragment.setAdHelper(this);

            mActivity.getSupportFragmentManager().beginTransaction()
                    .add(mAdPosition == AdPosition.Top ? R.id.TopBannerFragContainer
                            : R.id.BottomBannerFragContainer, mBannerFragment).commit();
        }
    }

    /**
     * The OFF broadcast and the removal happen only when a fragment exists; nulling it lets
     * addBannerFragment create a fresh one.
     */
    private void removeBannerFragment()
    {
        reportBannerClose();

        if (mBannerFragment != null)
        {
            bIntent.setAction(AD_DISPLAY_OFF);
            CoreApplication.getInstance().localBroadcast(bIntent);

            mActivity.getSupportFragmentManager()
                    .beginTransaction().remove(mBannerFragment).commit();

            mBannerFragment = null;
        }
    }

    /**
     * Seconds; scheduleAdRotation multiplies by 1000, so a value of 20 becomes a 20000 ms delay.
     */
    private int getAdRotationPeriod()
    {
        return Config.Instance.getConfigIntVal(ConfigValue.NativeAdBannerDisplaySec);
    }

    private void reportBannerClose()
    {
        if (null != mCurrentBannerAd)
        {
            AdManager.Instance.reportAdActivity(mCurrentBannerAd.getId(), AdAction.Close, null,
                mAdDestination == null ? null : mAdDestination.toString(),
                mAdPosition == null ? null : mAdPosition.toString());
        }
    }

    /**
     * Sorts the list in place by ascending last-show time and returns the first entry that is a
     * banner ad, is due and has a banner image, or null. For example, with A last shown at 1000
     * and B at 500, B is tried first; if B's next show time is still ahead, A is returned.
     */
    private Ad getNextAdBanner()
    {
        Ad nextAd = null;

        if (null != mBannerAds)
        {
            Collections.sort(mBannerAds, getComparator());
            long currTime = System.currentTimeMillis();

            for (Ad ad : mBannerAds)
            {
                if (null != ad && ad.isBannerAd() && ad.getNextShowTimestamp() <= currTime
                    && null != ad.getBannerImage())
                {
                    nextAd = ad;
                    break;
                }
            }
        }

        return nextAd;
    }

    private void scheduleAdRotation(int rotationPeriod)
    {
        Message msg = new Message();
        msg.what = AD_ROTATION_MSG_CODE;

        // A tick that is already pending is kept, so a new call never shortens or duplicates the
        // current wait.
        if (mAdHandler.hasMessages(msg.what))
        {
            Logger.d("ADS", "Already has ad rotation scheduled");
        }
        else
        {
            String schedStmt = "Scheduling ad rotation in %d seconds.";
            Logger.d("ADS", String.format(schedStmt, rotationPeriod));
            mAdHandler.sendMessageDelayed(msg, rotationPeriod * 1000);
        }
    }

    /**
     * Same ordering and due check as for banners, but the ad must also list eventName among its
     * events, matched ignoring case with empty entries skipped; a null eventName or an ad without
     * events never matches, and null is returned when nothing qualifies.
     */
    private Ad getNextFullScreenAd(String eventName)
    {
        if (null != mFullScreenAds)
        {
            Collections.sort(mFullScreenAds, getComparator());
            long currTime = System.currentTimeMillis();

            for (Ad ad : mFullScreenAds)
            {
                if (null != ad && ad.isFullScreenAd() && ad.getNextShowTimestamp() <= currTime
                    && null != ad.getFullScreenImage())
                {
                    String[] events = ad.getEvents();

                    if (null != events && null != eventName)
                    {
                        for (String event : events)
                        {
                            if (!TextUtils.isEmpty(event) && eventName.compareToIgnoreCase(event) == 0)
                            {
                                return ad;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Besides the checks in getNextFullScreenAd, the chosen image must have a non-empty path.
     */
    private void displayNextFullScreenAd(String eventName,String eventID)
    {
        mCurrentFullScreenAd = getNextFullScreenAd(eventName);

        if (null != mCurrentFullScreenAd && null != mCurrentFullScreenAd.getFullScreenImage()
            && !TextUtils.isEmpty(mCurrentFullScreenAd.getFullScreenImage().path))
        {
            // The last-show time, the View report and the next show time are all recorded before
            // the dialog's image URL is resolved.
            mCurrentFullScreenAd.setLastShowTimestamp(System.currentTimeMillis());
            AdManager.Instance.reportAdActivity(mCurrentFullScreenAd.getId(), AdAction.View,
                    eventName, null, null);

            setAdNextShowTime(mCurrentFullScreenAd);

            try
            {
                // ImageManager turns the stored path into a density-specific URL, which the dialog
                // receives.
                String imageUrl = ImageManager.Instance.getDensitySpecUrl(mCurrentFullScreenAd.getFullScreenImage().path);
                AdFullScreenDialog ad = new AdFullScreenDialog(mActivity, imageUrl, mCurrentFullScreenAd.getId(),eventName);
                ad.show();
            }
            catch(IOException e)
            {

            }
        }
        else
        {
            String logStmt = "No full screen ad currently available for event [%s].";
            Logger.d("ADS", String.format(logStmt, eventName));
        }
    }

    /**
     * Frequency is a string: "15" gives 15 * 60 * 1000 = 900000 ms after now. An empty or
     * non-numeric value leaves the offset at 0, so the ad is due again at once.
     */
    private void setAdNextShowTime(Ad ad)
    {
        if (null != ad)
        {
            long frequency = 0;

            if (!TextUtils.isEmpty(ad.getFrequency()))
            {
                try
                {
                    //Ads's frequency is specified in minutes
                    frequency = Integer.parseInt(ad.getFrequency()) * 60 * 1000;
                }
                catch (NumberFormatException e) {}
            }

            ad.setNextShowTimestamp(System.currentTimeMillis() + frequency);

            //persist information about when the ad is supposed to next be displayed
            AdManager.Instance.saveAd(ad);
        }
    }

    private Comparator<Ad> getComparator()
    {
        return new Comparator<Ad>()
        {
            @Override
            public int compare(Ad ad1, Ad ad2)
            {
                //we are sorting in ascending order of last show time, which means our view method will display the most
                //     overdue ad at the top
                return Long.compare(ad1.getLastShowTimestamp(), ad2.getLastShowTimestamp());
            }
        };
    }

    /**
     * Carries out both scheduled actions on the handler's thread; the full-screen message carries
     * its event in the data bundle, while the banner tick carries no data.
     */
    private class AdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DISPLAY_FULL_SCREEN_AD_MSG_CODE:
                    // A null or empty full-screen list only logs; the message is consumed and
                    // nothing is rescheduled.
                    if (null == mFullScreenAds || mFullScreenAds.isEmpty())
                    {
                        String logStmt = "Available fulls screen ad list is empty - cannot display a full screen ad.";
                        Logger.d("ADS", logStmt);
                    }
                    else
                    {
                        Bundle bundle = msg.getData();

                        if(bundle==null || TextUtils.isEmpty(bundle.getString("EventName")))
                        {
                            Logger.e("ADS","Error - event name is not available to determine next Full Screen Ad.");
                        }
                        else
                        {
                            displayNextFullScreenAd(bundle.getString("EventName"),bundle.getString("EventID"));
                        }
                    }
                    break;
                // Rotation ticks land here; with a non-empty list, displayNextAdBanner schedules
                // the following tick, which keeps the rotation going.
                default:
                    if (null == mBannerAds || mBannerAds.isEmpty())
                    {
                        Logger.d("ADS", "Available ad banner list is empty. Stopping banner rotation.");

                        removeBannerFragment();
                        // No banner is shown now, so the next list the ad manager delivers starts
                        // the rotation again.
                        mCurrentBannerAd = null;
                    }
                    else
                    {
                        displayNextAdBanner();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
