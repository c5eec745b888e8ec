/*
 * Base class for the app's Application object. It records itself in a static field when
 * constructed, so any code can reach it through theInstance(), and it declares the hooks a
 * concrete app must supply: initialization, URL scheme, app-event handling, deep links, ads, push,
 * preferences, geo, navigation and the landing activity. theInstance() returns null until the
 * platform has constructed the subclass, and AnalyticsEvent and AnalyticsManager rely on it being
 * set. The few concrete helpers read package data and return null instead of throwing when a
 * lookup fails.
 */
package com.symenix.android.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;

public abstract class BaseApplication extends Application {
    /**
     * Written only by the constructor, so it holds the most recently constructed instance.
     */
    private static BaseApplication instance;
    private static Context mApplication;



    public static BaseApplication theInstance() {
        return instance;
    }
    /**
     * Assigning here rather than in onCreate makes theInstance() usable before onCreate, including
     * during super.onCreate().
     */
    public BaseApplication() {
        instance = this;

    }

    @Override
    public void onCreate()
    {
        // Adds nothing beyond super. The abstract initialize() is not called from here, so the
        // subclass decides when it runs.
        super.onCreate();


    }

    public abstract void initialize();

    public abstract String getAppScheme();

    /**
     * Returns null, not an empty array, so a caller iterating the result must check for null
     * first.
     */
    public String[] getAppEventsToRegister() {
        return null;
    }
    public abstract AppEventAction processAppEvent(Context context, Intent intent);
    public abstract String getAppEventName(String appEvent);
    public abstract String getInitError();

    public abstract boolean usingLemonSDK();
    public abstract boolean usingUAPush();

    public abstract DeepLinkHandler getDeepLinkManager();

    public abstract NativeAdHelper getNativeAdHelper(FragmentActivity fragmentActivity);

    public abstract boolean isDFPAdSupported();
    public abstract DFPHelper getDFPHelper();

    public abstract String getAppVersionName();

   /*
    * search the app manifest for the value of a given meta-data name
     */
    public String getAppMetadata(String name) {

        String metaDataValue = null;
        try {
            // GET_META_DATA is what fills ai.metaData. That bundle is null when the manifest
            // declares no meta-data, which is why the NullPointerException is caught. A missing
            // key just gives null, as AnalyticsManager.init expects when it reads
            // "io.branch.sdk.BranchKey".
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            metaDataValue = ai.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Error - loading meta-data from manifest. Not found exception.");

        } catch (NullPointerException e) {
            Logger.e("Error - loading meta-data from manifest. Null Pointer Exception");
        }
        return metaDataValue;
    }
    /**
     * Returns null by default, as does the matching tag method below; a subclass that supplies a
     * fragment would override both.
     */
    public Fragment getDynamicFragment() {
        return null;
    };
    public String getDynamicFragmentTag(){
        return null;
    } ;

    public abstract NavigationMenuHelper getNavigationMenuHelper();

    public String getAppPackageName() {
        String packageName = null;
        // Any exception is swallowed, leaving null as the result.
        try {
            packageName = this.getPackageName();
        } catch (Exception ex) {
        }
        return packageName;
    }

    public abstract PushNotificationHelper getPushNotificationHelper();
    public abstract PreferencesHelper getPreferencesHelper();
    public abstract GeoHelper getGeoHelper();
    public abstract Class getLandingActivity();

    public abstract boolean isPushNotificationsSupported();

    public abstract boolean isInitialized();
}
