/*
 * Singleton enum that routes analytics to the services enabled in Config. When SegmentIOSupported
 * is true, user data and events go to Segment; otherwise they go to Flurry and Google Analytics,
 * with Branch added when BranchIOSupported is set. init() must run first: it creates the shared
 * Google tracker and sets mInitialized. Most public methods silently do nothing until then, while
 * the trackGoogle* and trackException methods use mTracker directly. All recordEvent overloads end
 * in the three-argument version, which builds the event name and picks the services. The activity
 * lifecycle methods forward to Segment or, before API 14, to Flurry sessions.
 */
package com.symenix.android.base.bll;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.segment.android.Analytics;
import com.segment.android.models.Options;
import com.segment.android.models.Props;
import com.segment.android.models.Traits;

import io.branch.referral.Branch;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public enum AnalyticsManager {

    Instance;

    /**
     * Synchronized, so two threads cannot interleave service setup. Segment and Flurry are
     * exclusive here, but the Google tracker and Branch are set up regardless of which one is
     * chosen.
     */
    public synchronized void init(Context context) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                configureSegmentIO(context);

                // Read after configureSegmentIO so the logged debug and flush settings are the
                // ones just applied from Config.
                com.segment.android.Config configOpts = Analytics.getOptions();
                Logger.d(mLogTag, String.format("Segment.io initialized. Write Key[%s], Debug[%s], FlushAt[%d], FlushAfter[%d], MaxQueueSize[%d], SettingsCacheExpiry[%d]",
                        Analytics.getWriteKey(),
                        String.valueOf(configOpts.isDebug()),
                        configOpts.getFlushAt(),
                        configOpts.getFlushAfter(),
                        configOpts.getMaxQueueSize(),
                        configOpts.getSettingsCacheExpiry()));
            } else{
                FlurryAgent.init(context, Config.Instance.getConfigStrVal(ConfigValue.FlurryAPIKey));
                FlurryAgent.setLogEnabled(false);

                // Needs BaseApplication.theInstance() to be non-null, so init must run after the
                // application object is constructed.
                FlurryAgent.setVersionName(BaseApplication.theInstance().getAppVersionName());

                Logger.d(mLogTag, "Initialized Flurry analytics.");
            }

            if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)){
                // Branch failures are caught and logged, so they do not stop the tracker from
                // being created or mInitialized from being set.
                try{
                    Branch.getAutoInstance(BaseApplication.theInstance());

                    // The key is read only for the log line; a null or empty value logs the
                    // warning text instead.
                    String branchKey = BaseApplication.theInstance().getAppMetadata("io.branch.sdk.BranchKey");
                    Logger.d(mLogTag, String.format("Initialized Branch.io SDK. Branch Key:[%s]", TextUtils.isEmpty(branchKey) ? "Branch Key is EMPTY !!!" : branchKey) );
                } catch (Exception e){
                    Logger.e(mLogTag, "Exception Initializing Branch.io SDK.");
                    Logger.logException(mLogTag, e);
                }
            }

            // getDefaultTracker creates a tracker only when none exists, so calling init again
            // keeps the same tracker.
            mTracker = getDefaultTracker(context);

            // Set last: if Segment or Flurry setup above throws, the flag stays false and every
            // gated method remains a no-op.
            mInitialized = true;
    }

    /**
     * Lazily creates the tracker from the configured property ID, with exception reporting,
     * advertising-ID collection and automatic activity tracking enabled. Synchronized so
     * concurrent first calls cannot create two. Calling it before init gives the ungated track
     * methods a tracker to use.
     */
    public synchronized Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(Config.Instance.getConfigStrVal(ConfigValue.GoogleAnalyticsPropertyID));
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }

        return mTracker;
    }

    /**
     * authInfo must be non-null, since its fields are read directly. With Segment, the user is
     * identified with two traits; with Flurry, only a non-empty id is set. Branch is identified
     * separately, on either path, unless the login is anonymous.
     */
    public void registerUser(AuthInfo authInfo, boolean anonymousAuth) {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                Traits traits = new Traits();
                traits.put("teamappuserid", authInfo.id);
                traits.put("authSrc", authInfo.authSource);
                Analytics.identify(authInfo.id, traits);
            } else{
                // Identify the user to Flurry.
                if (!android.text.TextUtils.isEmpty(authInfo.id)){
                    FlurryAgent.setUserId(authInfo.id);
                }
            }

            if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)
                    && !anonymousAuth){
                try{
                    Branch.getInstance().setIdentity(authInfo.id);
                    Logger.d(mLogTag, "Set user identity for Branch.io: " + authInfo.id);
                } catch (Exception e){
                    Logger.e(mLogTag, "Exception setting user identity for Branch.io");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Only the Flurry path records age; when Segment is enabled the value is dropped.
     */
    public void setUserAge(int age){
        if (mInitialized){
            if (!Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                try{
                    FlurryAgent.setAge(age);
                    Logger.d(mLogTag, String.format("Set user's age to %d in Flurry.", age));
                } catch (Exception e){
                    Logger.e(mLogTag, "Exception setting age in Flurry.");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Only Branch is logged out; identities set in Segment or Flurry by registerUser are left as
     * they are.
     */
    public void logoutUser() {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)){
                try{
                    Branch.getInstance().logout();
                    Logger.d(mLogTag, "Logged user out from Branch.io.");
                } catch (Exception e){
                    Logger.e(mLogTag, "Exception logging user out from Branch.io");
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Re-runs the Segment setup with each created activity as the context, using the same Config
     * values as init.
     */
    public void activityCreated(Activity activity){
        if (mInitialized){
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                configureSegmentIO(activity);
            }
        }
    }

    /**
     * On API 14 and above with Segment disabled, no session call is made here.
     */
    public void activityStarted(Activity activity) {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                Analytics.activityStart(activity);
            }
            else if ( Build.VERSION.SDK_INT < 14){
                // Start a Flurry session on pre-API 14 devices
                FlurryAgent.onStartSession(activity);
            }
        }
    }

    /**
     * Called from init and from every activityCreated; reads SegmentIODebug, SegmentIOFlushAt and
     * SegmentIOWriteKey on each call.
     */
    private void configureSegmentIO(Context context) {
        com.segment.android.Config configOptions = new com.segment.android.Config();
        configOptions.setDebug(Config.Instance.getConfigBoolVal(ConfigValue.SegmentIODebug));
        configOptions.setFlushAt(Config.Instance.getConfigIntVal(ConfigValue.SegmentIOFlushAt));

        // Initialise the analytics client
        Analytics.onCreate(context, Config.Instance.getConfigStrVal(ConfigValue.SegmentIOWriteKey), configOptions);
    }

    public void activityStopped(Activity activity) {
        if (mInitialized) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                Analytics.activityStop(activity);
            }
            else if ( Build.VERSION.SDK_INT < 14){
                // End the Flurry session on pre-API 14 devices
                FlurryAgent.onEndSession(activity);
            }
        }
    }

    public void recordEvent(AnalyticsEvent event){
        if (mInitialized){
            // The (String) cast selects the String overload; a bare null would be ambiguous with
            // the Map overload.
            recordEvent(event, (String)null);
        }
    }

    public void recordEvent(AnalyticsEvent event, String eventSubtitle){
        if (mInitialized){
            recordEvent(event, eventSubtitle, null);
        }
    }

    public void recordEvent(AnalyticsEvent event, Map<AnalyticsEventProperty, String> properties) {
        // No mInitialized check is needed here, because the three-argument overload performs it.
        recordEvent(event, null, properties);
    }

    public void recordEvent(AnalyticsEvent event, String name, Map<AnalyticsEventProperty, String> properties) {
        if (mInitialized) {
            // The suffix is appended with no separator. For example, VIEW_TAB with "News" becomes
            // "VIEW_TABNews", and a null suffix leaves "VIEW_TAB".
            String eventName = event.toString() + (name==null ? "" : name);
            // Send to Segment.io when enabled.
            if (Config.Instance.getConfigBoolVal(ConfigValue.SegmentIOSupported)){
                // On the Segment path, Flurry, Google Analytics and Branch receive nothing.
                recordSegmentIOAnalytics(eventName, properties);
            } else{
                recordFlurryAnalytics(eventName, properties);
                recordGoogleAnalytics(eventName, properties);

                if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)){
                    try{
                        // Any Branch exception is logged without its stack trace and is not
                        // rethrown, so event recording continues.
                        Branch branch = Branch.getInstance(BaseApplication.theInstance());

                        branch.userCompletedAction(eventName);
                    } catch (Exception e){
                        Logger.e(mLogTag, "Exception reporting Branch.io event");
                    }
                }
            }
        }
    }

    /**
     * Public and not gated by mInitialized. Null or empty values are dropped: {itemName:"",
     * type:"x"} becomes {"type":"x"}. If nothing is left, the event is logged without parameters,
     * and only the parameterized call checks the returned status.
     */
    public void recordFlurryAnalytics(String eventName, Map<AnalyticsEventProperty, String> properties) {
        Map<String, String> propertiesString = null;
        if (properties != null && !properties.isEmpty()) {
            propertiesString = new HashMap<>();
            for (AnalyticsEventProperty key : properties.keySet()) {
                String val = properties.get(key);
                if (!android.text.TextUtils.isEmpty(val)){
                    propertiesString.put(key.toString(), val);
                }
            }
        }
        if (propertiesString == null || propertiesString.size() == 0) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, propertiesString);
            Logger.i(mLogTag, String.format("FlurryAgent LogEvent[%s] - %s", eventName, propertiesString.toString()));
            if (status != FlurryEventRecordStatus.kFlurryEventRecorded){
                Logger.e(mLogTag, String.format("Error in FlurryAgent LogEvent[%s] - %s", eventName, status.toString()));
            }
        }
    }

    /**
     * Uses the same empty-value filtering as Flurry; the props stay null when nothing is passed.
     * Each event is stamped with the current time.
     */
    private void recordSegmentIOAnalytics(String eventName, Map<AnalyticsEventProperty, String> properties) {
        Props propertiesString = null;
        if (properties != null && !properties.isEmpty()) {
            propertiesString = new Props();
            for (AnalyticsEventProperty key : properties.keySet()) {
                String val = properties.get(key);
                if (!android.text.TextUtils.isEmpty(val)){
                    propertiesString.put(key.toString(), val);
                }
            }
        }

        Analytics.track(
                eventName,
                propertiesString,
                new Options().setTimestamp(Calendar.getInstance())
        );
    }

    /**
     * The filtered map is used only for setAll. Choosing between an event hit and a screen name
     * depends on the raw map, so a map whose values are all empty still sends an event.
     */
    private void recordGoogleAnalytics(String eventName, Map<AnalyticsEventProperty, String> properties) {
        Map<String, String> propertiesString = null;
        if (properties != null && !properties.isEmpty()) {
            propertiesString = new HashMap<>();
            for (AnalyticsEventProperty key : properties.keySet()) {
                String val = properties.get(key);
                if (!android.text.TextUtils.isEmpty(val)){
                    propertiesString.put(key.toString(), val);
                }
            }
        }

        // A null or empty map only sets the tracker's screen name to the event name; this method
        // sends no hit in that case.
        if (properties != null && properties.size() != 0){
            String action = "";
            String label = "";
            long value = 0;
            // When a source is present, the category is replaced: Instagram, Facebook or Twitter
            // become VIEW_SOCIAL_CONTENT and also send a social hit, and any other source becomes
            // VIEW_NEWS_CONTENT.
            if (properties.get(AnalyticsEventProperty.source) != null ){
                String socialAction = properties.get(AnalyticsEventProperty.action);
                String socialMsg = properties.get(AnalyticsEventProperty.msg);
                String socialNetwork = properties.get(AnalyticsEventProperty.source);
                // The match is case-insensitive against SourceType's toString(). For these three
                // sources the action property must be present, because it is upper-cased below.
                if(String.valueOf(properties.get(AnalyticsEventProperty.source)).equalsIgnoreCase(SourceType.Instagram.toString())
                        || String.valueOf(properties.get(AnalyticsEventProperty.source)).equalsIgnoreCase(SourceType.Facebook.toString())
                        || String.valueOf(properties.get(AnalyticsEventProperty.source)).equalsIgnoreCase(SourceType.Twitter.toString())
                        ){
                    eventName = AnalyticsEvent.VIEW_SOCIAL_CONTENT.toString();
                    //Google analytics social configration setup
                    mTracker.send(new HitBuilders.SocialBuilder()
                            .setNetwork(socialNetwork)
                            .setAction(socialAction.toUpperCase())
                            .setTarget(socialMsg)
                            .build());
                    Logger.i(mLogTag, String.format("Google Analytics LogEvent[%s] - %s", eventName, properties.toString()));
                } else{
                    eventName = AnalyticsEvent.VIEW_NEWS_CONTENT.toString();
                }

            }
            // An explicit action wins. Otherwise result "yes" gives "ON", "no" gives "OFF", any
            // other result is used verbatim, and no result leaves "".
            if (properties.get(AnalyticsEventProperty.action) == null) {
                if (properties.get(AnalyticsEventProperty.result) != null) {
                    if (properties.get(AnalyticsEventProperty.result).equals("yes")) {
                        action = "ON";
                    } else if (properties.get(AnalyticsEventProperty.result).equals("no"))
                        action = "OFF";
                    else
                        action = properties.get(AnalyticsEventProperty.result);
                }
            } else {
                action = properties.get(AnalyticsEventProperty.action);
            }

            // The label comes from the first of msg, itemName and type that is present, or "" if
            // none is.
            if (properties.get(AnalyticsEventProperty.msg) == null) {
                if (properties.get(AnalyticsEventProperty.itemName) != null)
                    label = properties.get(AnalyticsEventProperty.itemName);
                else if (properties.get(AnalyticsEventProperty.type) != null) {
                    label = properties.get(AnalyticsEventProperty.type);
                }
            } else {
                label = properties.get(AnalyticsEventProperty.msg);
            }
            if(properties.get(AnalyticsEventProperty.value)!= null){
                // A non-numeric value throws NumberFormatException, which is not caught here and
                // reaches the recordEvent caller.
                value = Long.valueOf(properties.get(AnalyticsEventProperty.value));
            }

            // app overrides any action derived above. For example, {result:"yes", app:"score"}
            // gives the action "SCORE", not "ON".
            if (properties.get(AnalyticsEventProperty.app) != null) {
                action = properties.get(AnalyticsEventProperty.app);
            }
            // The action is upper-cased here. setAll adds each filtered property as a raw hit
            // parameter, keyed by the property's toString().
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventName)
                    .setAction(action.toUpperCase())
                    .setLabel(label)
                    .setValue(value)
                    .setAll(propertiesString)
                    .build());
            Logger.i(mLogTag, String.format("Google Analytics LogEvent[%s] - %s", eventName, properties.toString()));
        }else{
                // Set screen name.
                mTracker.setScreenName(eventName);
            }
    }

    /**
     * Like trackGoogleScreenView and trackException, this skips the mInitialized check and needs
     * mTracker created by init() or getDefaultTracker() first. dimensionIndex is the custom dimension
     * index.
     */
    public void trackGoogleEvent(String category, String eventName, String eventLabel, int dimensionIndex, String dimensionValue){
        // Unlike recordGoogleAnalytics, the action is sent exactly as given, without upper-casing,
        // and the custom dimension is attached to this hit only.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(eventName)
                .setLabel(eventLabel)
                .setCustomDimension(dimensionIndex, dimensionValue)
                .build());
    }

    public void trackGoogleScreenView(String screenName, Context context){
        // The screen name stays set on the tracker, so later hits from this tracker carry it as
        // well.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A null exception is ignored. Every report is non-fatal, with a description built from the
     * current thread's name and the exception.
     */
    public void trackException(Exception e, Context context){
        if (e != null) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(context, null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }


    /**
     * Shared by every Google Analytics path; it stays null until init or getDefaultTracker creates
     * it.
     */
    private Tracker mTracker;
    /**
     * Set only by init and never reset, so once it is true it stays true for the life of the
     * process.
     */
    private boolean mInitialized = false;
    private final String mLogTag = "ANALYTICS_MGR";
    /**
     * Assigned only inside getDefaultTracker, when the tracker is first created.
     */
    GoogleAnalytics analytics;
}
