/*
 * Application subclass that runs one-time startup, answers the base framework's hooks, and watches
 * activity lifecycles to show or hide a floating icon. onCreate registers itself for lifecycle
 * callbacks, fills the five event-name statics from the package name, then calls initialize.
 * initialize runs initAppComponents and records either success in mInitialized or a user-facing
 * message in mErr. Several hooks read flags from Config.Instance, which initAppComponents loads
 * before any flag-dependent manager starts. The lifecycle callbacks share one Handler and
 * Runnable: a pause schedules the remove-icon broadcast, and any create, start or resume cancels
 * it.
 */
package com.melvoto.android.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.HttpHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AppEventAction;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.GimbalHelper;
import com.symenix.android.base.interfaces.LemonHelper;
import com.symenix.android.base.interfaces.NativeAdHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.PreferencesHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.gimbal.helper.GimbalManager;
import com.symenix.android.lemon.helper.ZDAHelper;
import com.symenix.android.push.bll.PushNotificationManager;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.FacebookPlacesOfInterestActivity;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.MyProfileActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.ActivityAdHelper;
import com.melvoto.android.core.bll.AdManager;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.DeepLinkManager;
import com.melvoto.android.core.bll.DfpManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.NetworkManager;
import com.melvoto.android.core.bll.NewsFeedManager;
import com.melvoto.android.core.bll.SocialFeedManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.services.AudioStreamService;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class CoreApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks
{
    /**
     * Sentinel for selectedIdx in the five-argument launchImageGallery: -1 leaves
     * GALLERY_SELECTED_POSITION out of the intent. It is not final, so a subclass can change it.
     */
    protected int NO_SELECTION = -1;
    private String mErr;                    // Initialization error message.

    /**
     * Set true only after initAppComponents returns without throwing; read through isInitialized.
     */
    private boolean mInitialized = false;
    private boolean mStartupComplete = false; // Application startup and configuration completed.
    /**
     * Set by bluetoothPromptShown and never cleared in this class.
     */
    private boolean mBluetoothPromptShown = false;

    /**
     * Density bucket code from setupDisplayInfo, 1 through 6; it stays 0 until that method runs.
     */
    private int mDisplayDensity         = 0;
    /**
     * Pixel sizes from setScreenHeightWidthInfo; both stay 0 until it runs and are not refreshed
     * afterwards by this class.
     */
    private int mScreenWidth            = 0;
    private int mScreenHeight           = 0;

    /**
     * Created lazily and cached by getGeoHelper.
     */
    private GeoHelper mGeoHelper = null;

    /**
     * These stay null until the application is created. After that each holds the package name
     * plus a suffix, e.g. "<package>.GAME_START".
     */
    public static String GAME_START = null;
    public static String GAME_END = null;
    public static String PERIOD_START = null;
    public static String PERIOD_END = null;
    public static String SCORE_CHANGE = null;
    // Listen Live
    public ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
    /**
     * Returns whatever object setListenLiveData last stored; the setter replaces the whole object
     * rather than copying fields into it.
     */
    public ListenLiveBroadcastData getListenLiveData()
    {
        return listenLiveData;
    }
    public void setListenLiveData(ListenLiveBroadcastData listenLiveData)
    {
        this.listenLiveData = listenLiveData;
    }
    public AudioStreamService audioService;

    private final String mLogTag = "APP";

    /**
     * Created with the constructing thread's Looper, which is the main thread for an Application;
     * it is shared by the lifecycle callbacks to schedule and cancel appExitThread.
     */
    private Handler handler = new Handler();
    /**
     * Posted by onActivityPaused and cancelled by the created, started and resumed callbacks, so
     * it runs only when no activity comes back within the delay.
     */
    private Runnable appExitThread = new Runnable()
    {
        @Override
        public void run()
        {
            // Sent with sendBroadcast, not through localBroadcast, so it goes out as a normal
            // system broadcast rather than through LocalBroadcastManager.
            getApplicationContext().sendBroadcast(new Intent(
                    "com.symenix.audioservice.action.removefloatingicon"
            ));
        }
    };

    /**
     * Casts the base class's shared instance, so it throws ClassCastException if that instance is
     * not a CoreApplication.
     */
    public static CoreApplication getInstance(){
        return (CoreApplication)BaseApplication.theInstance();
    }

    @Override
    public String getAppVersionName()
    {
        String versionName = null;
        // Any failure, such as the package lookup throwing, is swallowed and null is returned.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception ex)
        {
        }

        return versionName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks are registered and the event names set before initialize, so code run during
        // startup sees the five names filled in.
        registerActivityLifecycleCallbacks(this);
        setAppEventNames();
        initialize();
    }
    // Run from onCreate: in the constructor the package name is not known yet.
    private void setAppEventNames() {
        GAME_START = BaseApplication.theInstance().getAppPackageName() + ".GAME_START";
        GAME_END = BaseApplication.theInstance().getAppPackageName() + ".GAME_END";
        PERIOD_START = BaseApplication.theInstance().getAppPackageName() + ".PERIOD_START";
        PERIOD_END = BaseApplication.theInstance().getAppPackageName() + ".PERIOD_END";
        SCORE_CHANGE = BaseApplication.theInstance().getAppPackageName() + ".SCORE_CHANGE";
    }
    @Override
    public void initialize() 
    {
        // No Exception escapes initialize: mInitialized stays false and mErr holds a string
        // resource message chosen by the exception type.
        try {
            initAppComponents();

            mInitialized = true;
        }
        catch (XmlPullParserException ex) {
            // XML parse failures map to the invalid-configuration message; the specific catches
            // come before the final Exception catch, which would otherwise take them.
            mErr = getResources()
                .getString(R.string.startup_invalid_configuration_error);

            try {
                // Logging errors are swallowed so a logger failure cannot replace the original
                // error.
                Logger.logException(mLogTag, ex);
            } catch (Exception ex2) {
            }
        }
        catch (IOException ex) {
            // A missing or unreadable configuration gets its own message, separate from a parse
            // failure.
            mErr = getResources()
                .getString(R.string.startup_missing_configuration_error);

            ex.printStackTrace();

            try {
                Logger.logException(mLogTag, ex);
            } catch (Exception ex2) {
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();

            // Sets the generic message only when mErr is null or empty, so a message left by an
            // earlier call is kept.
            if (TextUtils.isEmpty(mErr))
                mErr = getResources()
                    .getString(R.string.startup_error_load_configuration);

            try {
                Logger.logException(mLogTag, ex);
            } catch (Exception ex2) {
            }
        }
    }

    @Override
    public boolean isInitialized() {
        // False until initialize succeeds; a failed initialize leaves it false.
        return mInitialized;
    }

    @Override
    public String getInitError() {
        return mErr;
    }

    @Override
    public Class getLandingActivity() {
        return SignInLandingActivity.class;
    }

    @Override
    public NavigationMenuHelper getNavigationMenuHelper()
    {
        // A new helper is built on each call; nothing is cached, unlike the geo helper.
        return new NavigationMenuHelperImpl();
    }

    @Override
    public DeepLinkHandler getDeepLinkManager()
    {
        return new DeepLinkManager();
    }

    @Override
    public NativeAdHelper getNativeAdHelper(FragmentActivity act)
    {
        // Bound to the given activity, so each activity needs its own helper.
        return new ActivityAdHelper(act);
    }

    @Override
    public boolean isPushNotificationsSupported(){
        // These flags are read from Config on every call, so the answer follows the loaded
        // configuration rather than a cached copy.
        return Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported);
    }

    @Override
    public boolean isDFPAdSupported(){
        return Config.Instance.getConfigBoolVal(ConfigValue.DfpAdsSupported);
    }

    @Override
    public boolean usingUAPush(){
        return Config.Instance.getConfigBoolVal(ConfigValue.UrbanAirshipPushSupported);
    }

    @Override
    public boolean usingLemonSDK(){
        return Config.Instance.getConfigBoolVal(ConfigValue.LemonMobileSupported);
    }

    @Override
    public PushNotificationHelper getPushNotificationHelper()
    {
        // Returns a shared instance, unlike the navigation and deep-link helpers, which are new
        // per call.
        return PushNotificationManager.Instance;
    }

    @Override
    public DFPHelper getDFPHelper()
    {
        return DfpManager.INSTANCE;
    }

    @Override
    public synchronized GeoHelper getGeoHelper()
    {
        // The method is synchronized so two threads cannot each build a helper; the first call
        // creates the adapter and later calls return the same one.
        if(mGeoHelper == null)
        {
            // Adapter that forwards geo calls to GeoManager.Instance, except the two helper
            // getters, which build a new object on each call.
            mGeoHelper = new GeoHelper()
            {
                @Override
                public void start()
                {
                    GeoManager.Instance.start();
                }

                @Override
                public void enableGeo()
                {
                    GeoManager.Instance.enable();
                }

                @Override
                public boolean isGeoEnabled()
                {
                    return GeoManager.Instance.isEnabled();
                }

                @Override
                public boolean insideGeoFence()
                {
                    return GeoManager.Instance.insideGeoFence();
                }

                @Override
                public GimbalHelper getGimbalHelper()
                {
                    return new GimbalManager();
                }

                @Override
                public LemonHelper getLemonHelper()
                {
                    return new ZDAHelper();
                }

                @Override
                public String getLemonSDKAPIKey()
                {
                    return GeoManager.Instance.getLemonSDKAPIKey();
                }

                @Override
                public String getLemonSDKPassword()
                {
                    return GeoManager.Instance.getLemonSDKPassword();
                }

                @Override
                public void handleVisit(long locationId, boolean isEntry)
                {
                    GeoManager.Instance.handleVisit(locationId, isEntry);
                }

                @Override
                public void onLocationServicesAvailability(boolean isLocationAvailable)
                {
                    GeoManager.Instance.onLocationServicesAvailability(isLocationAvailable);
                }
            };
        }

        return mGeoHelper;
    }

    @Override
    public PreferencesHelper getPreferencesHelper()
    {
        return PreferencesManager.Instance;
    }

    @Override
    public String[] getAppEventsToRegister() {
        // Built fresh on each call from the statics, so its entries are null if it is called
        // before onCreate has run setAppEventNames.
        return new String[]{GAME_START, GAME_END, PERIOD_START, PERIOD_END, SCORE_CHANGE};
    }

    @Override
    public AppEventAction processAppEvent(Context ctx, Intent i) {
        // No event changes behaviour here: every intent maps to None.
        return AppEventAction.None;
    }

    @Override
    public String getAppEventName(String action) {
        // Action strings serve as their own event names, unchanged.
        return action;
    }

    @Override
    public String getAppScheme()
    {
        return Config.Instance.getConfigStrVal(ConfigValue.AppScheme);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so secondary dex files are available before
        // onCreate loads further classes.
        MultiDex.install(this);
    }

    public boolean isStartupComplete()
    {
        return mStartupComplete;
    }

    public void setStartupComplete(boolean completed)
    {
        // Not set anywhere in this class; callers mark when startup has finished.
        mStartupComplete = completed;
    }

    public String getDestinationID(){
		return Config.Instance.getConfigStrVal(ConfigValue.DestinationID);
    }

    public String getChannelID(){
        return Config.Instance.getConfigStrVal(ConfigValue.ChannelID);
    }

    public Class getMainActivity()
    {
        return MainActivity.class;
    }

    public Class getLaunchActivityFromUri(IntentUri iUri)
    {
        Class launchClass = null;

        // A null or unmatched URI returns null. Checks run in order and the first match wins; for
        // example, a URI with both settings and myprofile segments opens SettingsActivity.
        if(iUri != null)
        {
            if(iUri.containsSegment("browser")
               || iUri.containsSegment("privacypolicy")
               || iUri.containsSegment("termsofservice"))
            {
                launchClass = WebViewActivity.class;
            }
            else if(iUri.containsSegment("settings"))
            {
                launchClass = SettingsActivity.class;
            }
            else if(iUri.containsSegment("myprofile"))
            {
                launchClass = MyProfileActivity.class;
            }
            else if(iUri.containsSegment("checkin"))
            {
                launchClass = FacebookPlacesOfInterestActivity.class;
            }
        }

        return launchClass;
    }

    /*
   This is just to figure out whether the path contains the specific type.
   It would be good probably to make this more generic
  */
    public Class getLaunchActivityFromUriPath(String path)
    {
        if(!TextUtils.isEmpty(path))
        {
            // Matching is by lowercased substring in the same order as getLaunchActivityFromUri:
            // "/Settings/Foo" and "/mysettings" both map to SettingsActivity. A null or empty path
            // returns null.
            String pathToCompare = path.toLowerCase();

            if (pathToCompare.contains("browser")
                || pathToCompare.contains("privacypolicy")
                || pathToCompare.contains("termsofservice"))
            {
                return WebViewActivity.class;
            }
            else if (pathToCompare.contains("settings"))
            {
                return SettingsActivity.class;
            }
            else if (pathToCompare.contains("myprofile"))
            {
                return MyProfileActivity.class;
            }
            else if (pathToCompare.contains("checkin"))
            {
                return FacebookPlacesOfInterestActivity.class;
            }
        }

        return null;
    }

    public boolean isActivityLoginGated(Class launchActivityClass)
    {
        // Only MyProfileActivity requires sign-in; null and every other class return false.
        if(launchActivityClass != null && launchActivityClass == MyProfileActivity.class)
            return true;
        else
            return false;
    }

    public String getDeviceID()
    {
        // Reads ANDROID_ID from secure settings on each call; the value is not cached here.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppInstallID()
    {
        String installID;
        try{

            // Retrieve application installation ID from settings. If not, generate a new one.
            String PREF_KEY_APP_INSTALL_ID = "app_install_id";
            String prefFile = "Settings";

            // A stored non-empty ID is reused; otherwise a random UUID is generated. The value is
            // written back on every call so later calls return it. If the store throws after a
            // UUID was generated, null is returned and the next call generates a different one.
            installID = PreferencesManager.Instance.retrieveValue(
                    String.class, prefFile, PREF_KEY_APP_INSTALL_ID, null);
            if (TextUtils.isEmpty(installID))
                installID = UUID.randomUUID().toString();

            PreferencesManager.Instance.storeKeyValue(
                    String.class, prefFile, PREF_KEY_APP_INSTALL_ID, installID);
        }catch(Exception ex){
            installID = null;
        }

        return installID;
    }

    public String getDeviceMAC()
    {
        String macAddress = null;
        try
        {
            // Any exception from the network manager becomes a null result.
            macAddress = NetworkManager.Instance.getMACAddress();
        }
        catch (Exception ex)
        {
        }

        return macAddress;
    }

    public void setScreenHeightWidthInfo(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics in pixels at call time.
        wm.getDefaultDisplay().getMetrics(metrics);

        mScreenHeight = metrics.heightPixels;
        mScreenWidth = metrics.widthPixels;
    }

    public int getDisplayDensity()
    {
        return mDisplayDensity;
    }

    public void setupDisplayInfo()
    {
        setScreenHeightWidthInfo();

        // Local bucket codes rising with density; only mDisplayDensity keeps the result.
        int DISPLAY_LDPI        = 1;
        int DISPLAY_MDPI        = 2;
        int DISPLAY_HDPI        = 3;
        int DISPLAY_XHDPI       = 4;
        int DISPLAY_XXHDPI      = 5;
        int DISPLAY_XXXHDPI     = 6;

        float density = getResources().getDisplayMetrics().density;
        // Default when density is below 1.0; for example, 0.75 stays LDPI (1).
        mDisplayDensity = DISPLAY_LDPI;

        String densityName = "LDPI";

        // Thresholds are tested from highest down, so each density lands in the first bucket it
        // reaches; for example, 2.625 fails 4.0 and 3.0, passes 2.0 and gives XHDPI (4).
        if (density >= 4.0)
        {
            mDisplayDensity = DISPLAY_XXXHDPI;
            densityName = "XXXHDPI";
        }
        else if (density >= 3.0)
        {
            mDisplayDensity = DISPLAY_XXHDPI;
            densityName = "XXHDPI";
        }
        else if (density >= 2.0)
        {
            mDisplayDensity = DISPLAY_XHDPI;
            densityName = "XHDPI";
        }
        else if (density >= 1.5)
        {
            mDisplayDensity = DISPLAY_HDPI;
            densityName = "HDPI";
        }
        else if (density >= 1.0)
        {
            mDisplayDensity = DISPLAY_MDPI;
            densityName = "MDPI";
        }

        Logger.d(String.format("Device display density: %f : %s", density, densityName));
    }

    public int getScreenHeight(){
        return mScreenHeight;
    }

    public int getScreenWidth(){
        return mScreenWidth;
    }

    public void localBroadcast(Intent intent){
        try {
            // Failures are logged and dropped; the intent reaches only receivers registered with
            // LocalBroadcastManager in this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        catch (Exception ex){
            Logger.e("Exception in local broadcast");
        }
    }

    public void launchImageGallery(Activity context, int galleryMode, String patchBlocks, ImageView imgView)
    {
        // A null activity is logged and the method returns without launching anything.
        if(context == null)
        {
            Logger.e("Error - Cannot launch image gallery as the activity object is null");
            return;
        }

        Intent galleryIntent = new Intent(context, GalleryActivity.class);
        galleryIntent.putExtra("GALLERY_MODE", galleryMode);

        // Mode 3 sends the string as IMAGE_URL; any other mode sends it as BLOCK_JSON.
        if(galleryMode == 3){
            galleryIntent.putExtra("IMAGE_URL", patchBlocks);
        }
        else{
            galleryIntent.putExtra("BLOCK_JSON", patchBlocks);
        }

        // The scale-up animation starts from the image view's bounds and needs API 16 or later;
        // otherwise a plain start is used. Both paths then apply the slide transition.
        if (imgView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeScaleUpAnimation(imgView, 0, 0, imgView.getWidth(), imgView.getHeight());

            Bundle bundle = options.toBundle();
            context.startActivity(galleryIntent, bundle);

            TransitionHelper.Instance.activitySlideRightToLeft(context);
        }
        else
        {
            context.startActivity(galleryIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(context);
        }
    }

    /**
     * Same flow as the four-argument overload, plus an optional starting position for the gallery.
     */
    public void launchImageGallery(Activity context, int galleryMode, String patchBlocks, ImageView imgView, int selectedIdx)
    {
        if(context == null)
        {
            Logger.e("Error - Cannot launch image gallery as the activity object is null");
            return;
        }

        Intent galleryIntent = new Intent(context, GalleryActivity.class);
        galleryIntent.putExtra("GALLERY_MODE", galleryMode);

        if(galleryMode == 3){
            galleryIntent.putExtra("IMAGE_URL", patchBlocks);
        }
        else{
            galleryIntent.putExtra("BLOCK_JSON", patchBlocks);

            // The position is added only for modes other than 3 and only when it differs from
            // NO_SELECTION.
            if(selectedIdx != NO_SELECTION)
                galleryIntent.putExtra("GALLERY_SELECTED_POSITION", selectedIdx);
        }

        if (imgView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeScaleUpAnimation(imgView, 0, 0, imgView.getWidth(), imgView.getHeight());

            Bundle bundle = options.toBundle();
            context.startActivity(galleryIntent, bundle);

            TransitionHelper.Instance.activitySlideRightToLeft(context);
        }
        else
        {
            context.startActivity(galleryIntent);
            TransitionHelper.Instance.activitySlideRightToLeft(context);
        }
    }

    public boolean usingPushWoosh(){
        // True only when push is enabled and neither of the flags read by usingUAPush and
        // usingLemonSDK is set; push on with both off gives true.
        return (Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported) &&
                !Config.Instance.getConfigBoolVal(ConfigValue.UrbanAirshipPushSupported) &&
                !Config.Instance.getConfigBoolVal(ConfigValue.LemonMobileSupported));
    }

    public boolean usingAppetizeSDK(){
        return Config.Instance.getConfigBoolVal(ConfigValue.AppetizeSupported);
    }

    public boolean hasBluetoothPromptBeenShown(){
        return mBluetoothPromptShown;
    }
    /**
     * One-way: nothing in this class resets the flag.
     */
    public void bluetoothPromptShown(){
        mBluetoothPromptShown = true;
    }

    // Init
    private void initAppComponents()
        throws XmlPullParserException, IOException
    {
        // Logger should be initialized first.
        Logger.init(this, "Logger initialized");

        // Logged right after Logger.init. Config is not loaded yet, so no configuration flag is
        // read before Config.Instance.load.
        Logger.i("Application version: " + getAppVersionName());

        // Display info
        setupDisplayInfo();

        // Load user configuration
        Config.Instance.load(this);

        // Init analytics manager.
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
            AnalyticsManager.Instance.init(this);
        else
            Logger.d("Analytics support is not enabled for this application.");

        // HTTP Helper.
        HttpHelper.init(getInstance());

        // Service Helper.
        ServiceHelper.init();

        // Database
        DatabaseManager.init(this);

        // Auth Manager.
        AuthManager.Instance.init(getInstance());

        // Init image manager.
        ImageManager.Instance.init(getInstance());

        // Initialize PushNotificationManager
        if(Config.Instance.getConfigBoolVal(ConfigValue.PushNotificationsSupported)){
            // Started only when the push flag is set; isPushNotificationsSupported reads the same
            // flag.
            PushNotificationManager.Instance.init(this);
        }
        else
            Logger.d("Push notification support is not enabled for this application.");


        // Init network manager.
        NetworkManager.Instance.initialize(this);

        // Social Manager.
        SocialManager.Instance.initialize(this);

        // Geo manager.
        if(Config.Instance.getConfigBoolVal(ConfigValue.GeoLocationsSupported))
            GeoManager.Instance.initialize(this);
        else
            Logger.d("Geo locations support is not enabled for this application.");

        // This manager receives the application context, while the other managers receive this
        // instance.
        if(Config.Instance.getConfigBoolVal(ConfigValue.AppetizeSupported))
            AppetizeManager.Instance.init(getApplicationContext());
        else
            Logger.d("Appetize SDK support is not enabled for this application.");

        // DFP Manager
        if(isDFPAdSupported())
            getDFPHelper().init();

        // AdManager starts in every configuration, after the optional DFP setup.
        AdManager.Instance.init();

        // Core Managers
        NewsFeedManager.getInstance().initialize();
        // The feed managers start after networking, database and auth are set up.
        SocialFeedManager.getInstance().initialize();
        // User setup comes last, after AuthManager and DatabaseManager have been initialized
        // above.
        UserManager.Instance.initUser();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Creating an activity cancels any pending removal, which covers moving from one activity
        // to the next.
        handler.removeCallbacks(appExitThread);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // Each start cancels the removal and sends the add broadcast again.
        handler.removeCallbacks(appExitThread);
        getApplicationContext().sendBroadcast(new Intent(
                "com.symenix.audioservice.action.addfloatingicon"
        ));
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // A resume also cancels the removal, so returning to the same activity keeps the icon.
        handler.removeCallbacks(appExitThread);
    }

    /**
     * Worked case: activity A pauses at time t and B resumes at t+300 ms, so the Runnable is
     * cancelled; if nothing comes back by t+1000 ms, the remove broadcast goes out.
     */
    @Override
    public void onActivityPaused(Activity activity)
    {
        // Remove the floating icon if no activity comes back within a second.
        handler.postDelayed(appExitThread, 1000);
    }

    /**
     * Stop, save-state and destroy need no action; the pause timer alone handles leaving the app.
     */
    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
