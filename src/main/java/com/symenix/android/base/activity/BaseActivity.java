package com.symenix.android.base.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.AdType;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;

/**
 * Base of the app's screens: content with up navigation or with the navigation drawer, banner ad
 * slots above and below the content, a progress animation, and the force-auth broadcast that sends
 * the user to the landing (sign-in) page with the intent to open afterwards ("nextintent").
 */
public class BaseActivity extends AppCompatActivity implements NavigationMenuHost
{
    public static final String ACTION_FORCE_AUTH = "com.symenix.android.base.action.FORCE_AUTH";

    private NavigationMenuHelper mNavHelper;
    private NativeAdHelper mAdHelper;
    private ProgressDialog mProgressDialog;
    private final String mLogTag = "BASE_ACTIVITY";

    private BroadcastReceiver mForceAuthReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Intent landing = new Intent(BaseActivity.this, BaseApplication.theInstance().getLandingActivity());
            Intent next = intent.getParcelableExtra("nextintent");
            if (next != null)
                landing.putExtra("nextintent", next);
            startActivity(landing);
        }
    };

    /**
     * The app's events (getAppEventsToRegister, e.g. a game start) may each bring a full-screen ad.
     */
    private BroadcastReceiver mAppEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            BaseApplication app = BaseApplication.theInstance();
            app.processAppEvent(context, intent);
            if (mAdHelper != null)
                mAdHelper.scheduleFullScreenAd(app.getAppEventName(intent.getAction()), intent.getStringExtra("EventID"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Opened on its own (the audio notification), it has no screen: it opens the app instead.
        if (getClass() == BaseActivity.class)
        {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null)
                startActivity(launch);
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the screen in front answers the force-auth request.
        LocalBroadcastManager.getInstance(this).registerReceiver(mForceAuthReceiver,
            new IntentFilter(ACTION_FORCE_AUTH));

        String[] appEvents = BaseApplication.theInstance().getAppEventsToRegister();
        if (appEvents != null && supportAds())
        {
            if (mAdHelper == null)
                mAdHelper = BaseApplication.theInstance().getNativeAdHelper(this);
            mAdHelper.registerForAds(new AdType[] { AdType.FullScreen });
            IntentFilter events = new IntentFilter();
            for (String event : appEvents)
                events.addAction(event);
            LocalBroadcastManager.getInstance(this).registerReceiver(mAppEventReceiver, events);
        }
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForceAuthReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppEventReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        unregisterFromAds();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Override to return false on screens that never show ads.
     */
    protected boolean supportAds()
    {
        return true;
    }

    /**
     * Override to return false on screens that do not follow the live scorecard.
     */
    protected boolean monitorLiveScorecard()
    {
        return true;
    }

    protected void showProgressBar(boolean show)
    {
        showProgressAnimation(show);
    }

    protected void showProgressAnimation(boolean show)
    {
        if (show)
        {
            if (mProgressDialog == null)
                mProgressDialog = ProgressDialog.show(this, "", getString(R.string.progress_loading));
            else if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
        else if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Content inside the ad frame, with the action bar's up button.
     */
    public void setContentViewWithUp(int layoutResID)
    {
        super.setContentView(R.layout.activity_base_up);
        inflateContent(layoutResID);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Content inside the ad frame, in a drawer layout holding the navigation menu fragment.
     */
    public void setContentViewWithNavigationMenu(int layoutResID)
    {
        super.setContentView(R.layout.activity_base_nav_menu);
        inflateContent(layoutResID);
    }

    private void inflateContent(int layoutResID)
    {
        ViewGroup container = (ViewGroup) findViewById(R.id.base_content_container);
        LayoutInflater.from(this).inflate(layoutResID, container, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home opens or closes the navigation drawer, or goes back on screens without one.
        if (item.getItemId() == android.R.id.home)
        {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer == null)
                onBackPressed();
            else if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public NavigationMenuHelper getHelper()
    {
        if (mNavHelper == null)
            mNavHelper = BaseApplication.theInstance().getNavigationMenuHelper();
        return mNavHelper;
    }

    public void registerForAds(AdDestination destination, AdPosition position)
    {
        if (!supportAds())
            return;

        if (mAdHelper == null)
            mAdHelper = BaseApplication.theInstance().getNativeAdHelper(this);
        mAdHelper.registerForAds(destination, position);
    }

    public void unregisterFromAds()
    {
        if (mAdHelper != null)
            mAdHelper.unregisterFromAds();
    }

    public String getActivityTitle()
    {
        return getTitle() == null ? null : getTitle().toString();
    }

    public IntentUri getIntentUri()
    {
        return new IntentUri(getIntent());
    }

    /**
     * Opens the landing page as the only screen of a new task.
     */
    public void navigateToLandingPage()
    {
        Logger.d(mLogTag, "Navigating to the landing page.");
        Intent intent = new Intent(this, BaseApplication.theInstance().getLandingActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
