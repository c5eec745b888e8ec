/*
 * Shows one ad full screen and reports what the user does with it. onCreate loads the ad image
 * from mImageUrl through ImageManager and wires a tap on the image, the close button and the
 * cancel listener. AdManager gets a Click or a Close report for the ad. When config flag 1010 is
 * on, recordAnalytics also records an analytics event carrying the ad id, including a show event
 * each time onCreate runs.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.volley.toolbox.NetworkImageView;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.AdAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen ad shown for a named event: the ad image with a close button. A tap on the image
 * reports a Click, the close button (or back) a Close, both for the event the ad was shown for.
 */
public class AdFullScreenDialog extends Dialog
{
    /**
     * Set once in the constructor; the ad id and event name go into every AdManager report, and
     * the id also goes into analytics.
     */
    private final String mImageUrl;
    private final int mAdId;
    private final String mEventName;

    public AdFullScreenDialog(Activity activity, String imageUrl, int adId, String eventName)
    {
        // The full-screen theme without a title bar makes the dialog cover the whole activity.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mImageUrl = imageUrl;
        mAdId = adId;
        mEventName = eventName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad_full_screen);

        NetworkImageView image = (NetworkImageView) findViewById(R.id.ad_full_screen_image);
        ImageManager.Instance.setNetworkViewImage(mImageUrl, image, R.drawable.ad_banner_default, R.drawable.ad_banner_default);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AdManager.Instance.reportAdActivity(mAdId, AdAction.Click, mEventName, null, null);
                recordAnalytics(AnalyticsEvent.AD_CLICK);
                // dismiss() rather than cancel(), so a tap reports only the Click: the cancel
                // listener, which sends the Close, does not run.
                dismiss();
            }
        });

        findViewById(R.id.ad_full_screen_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel() runs the cancel listener below, the same path the back key takes, so
                // both end in one Close report.
                cancel();
            }
        });

        setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(android.content.DialogInterface dialog)
            {
                AdManager.Instance.reportAdActivity(mAdId, AdAction.Close, mEventName, null, null);
                recordAnalytics(AnalyticsEvent.AD_FS_CLOSE);
            }
        });

        recordAnalytics(AnalyticsEvent.AD_FS_SHOW);
    }

    private void recordAnalytics(AnalyticsEvent event)
    {
        // Analytics is recorded only while config flag 1010 is true; the AdManager reports are
        // sent either way.
        if (Config.Instance.getConfigBoolVal(1010))
        {
            Map<AnalyticsEventProperty, String> map = new HashMap<>();
            map.put(AnalyticsEventProperty.adid, String.valueOf(mAdId));
            AnalyticsManager.Instance.recordEvent(event, map);
        }
    }
}
