package com.melvoto.android.core.bll;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.interfaces.GimbalHelper;
import com.symenix.android.base.interfaces.LemonHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.PreferencesManager;

import java.util.Stack;

/**
 * Enum singleton. Its static initialization reads the package name through CoreApplication, so it
 * must not be loaded before the application instance exists.
 */
public enum GeoManager {

    Instance;

    private static String mLogTag = "GEO_MGR";

    /**
     * Local broadcast action sent when the geo state changes. Supports both Lemon and Gimbal
     * Geo location sdks.
     **/
    public static final String GEO_UPDATE = CoreApplication.getInstance().getApplicationContext().getPackageName() + ".GEO_ACTION_UPDATE";

    private boolean mStarted = false;
    private boolean mGeoPermitted = false;
    /**
     * Defaults to true and is only read from and saved to preferences on the Gimbal path.
     */
    private boolean mGeoLocationsEnabled = true;
    private Context mAppContext;
    private String mGeoStr;
    private BroadcastHandler mBroadcastHandler;
    private GeoStack mGeoStack;

    /**
     * These are preference keys inside the GeoConfig file; renaming them drops stored state.
     */
    private final String GEO_IDS = "geoids";
    private final String GEO_PERMITTED = "geopermitted";
    private final String GEO_LOCATION_SERVICES_ENABLED = "locationenabled";
    private LemonHelper mLemonHelper = null;
    private GimbalHelper mGimbalHelper = null;

    final String prefFile = "GeoConfig";


    /**
     * On the Gimbal path the helper is always created here. load(), enable() and disable()
     * dereference it, so this must run before start().
     */
    public void initialize(Context appContext) {

        mAppContext = appContext;

        if (CoreApplication.getInstance().usingLemonSDK()) {
            loadGeoInfo();
            if (isEnabled())
                // connect to Lemon sdk and listen for location updates
                initLemonSDK();

        } else {
            // Using Gimbal sdk instead
            initGimbalSDK();
            // Resumes monitoring at launch when geo was permitted before.
            start();
        }
    }

    /**
     * Runs once; later calls return immediately. new Handler() binds to the calling thread's
     * Looper, so the first caller must have one, and broadcasts are delivered on that thread.
     */
    public synchronized void start() {
        // Nothing starts while geofencing is off (initialize() has not run).
        if (!isStarted() && mAppContext != null) {
            Logger.d(mLogTag, "Geo Manager Starting...");
            mBroadcastHandler = new BroadcastHandler();
            mGeoStack = new GeoStack();
            // load() can reach enable() or disable(), which schedule broadcasts, so the handler
            // and stack must exist before it runs.
            load();
            setStarted();
        }
    }

    public GeoStack createGeoStack() {
        return new GeoStack();
    }

    /**
     * Evaluates if the user has opted in for location based services or not
     *
     * @return true if user is opted in for location based services otherwise
     * false
     */
    public synchronized boolean isEnabled() {
        return mGeoPermitted;
    }

    /**
     * Get event when a location based segment is entered or exited
     */
    public void enable() {

        saveGeoPermission(true);

        if (CoreApplication.getInstance().usingLemonSDK()) {
            initLemonSDK();
        } else {
            mGimbalHelper.start();

            // haveFences() is false until start() creates the stack, so nothing is scheduled
            // against a missing handler.
            if (haveFences())
                scheduleGeoEvent();
        }
    }

    /**
     * Doesn't receive event when a location based segment is entered or exited
     */

    public void disable() {

        saveGeoPermission(false);

        if (CoreApplication.getInstance().usingLemonSDK()) {
            uninitLemonSDK();
        } else {
            mGimbalHelper.stop();

            if (haveFences())
                scheduleGeoEvent();
        }
    }

    public GeoStack getGeoTargets() {

        // Returns a copy so callers cannot change the internal stack. Returns null when not
        // started, not permitted, or when location services are off.
        if (isStarted() && isEnabled() && areGeoLocationServicesEnabled())
            return (GeoStack) getGeoIDs().clone();

        return null; /* not enabled */
    }

    /**
     * Get Lemon SDK Key
     */
    public String getLemonSDKAPIKey() {

        return Config.Instance.getConfigStrVal(ConfigValue.LemonMobileAPIKey);
    }

    public String getLemonSDKPassword() {
        return Config.Instance.getConfigStrVal(ConfigValue.LemonMobilePassword);
    }


    /**
     * Handles entry and exit of defined geofence regions
     */
    public void handleVisit(long placeId, boolean enter) {

        // Entering moves the id to the top of the stack and leaving removes it. A broadcast
        // follows only if the resulting list changes.
        start();  /* If not already started */
        // Process the arriving and leaving of places.
        evaluateGeo(enter ? addGeoID(placeId) : removeGeoID(placeId));
    }


    public void onLocationServicesAvailability(boolean available) {

        start(); /* If not already started */

        // Only a change in availability is saved and, when fences exist, broadcast.
        if (areGeoLocationServicesEnabled() != available) {

            Logger.e(mLogTag, String.format("Location services are %s available...", available ? "now" : "NOT"));

            saveGeoLocationsEnabled(available); /* Save state change */

            if (haveFences()) {
                // Some locations exist, broadcast the change
                scheduleGeoEvent();
            }
        }
                /* Otherwise, do nothing */
    }


    public boolean insideGeoFence() {
        /* Method should be called at least once to ensure initializations occur */
        start();
        return haveFences();
    }


    /**
     * ********************
     * Private Methods
     * *********************
     */

    private synchronized boolean haveFences() {

        return mGeoStack != null && !mGeoStack.isEmpty();
    }

    private void initLemonSDK() {

        if (mLemonHelper == null) {
            GeoHelper helper = CoreApplication.theInstance().getGeoHelper();
            mLemonHelper = helper.getLemonHelper();
        }
        mLemonHelper.initialize(mAppContext);
    }

    private void uninitLemonSDK() {

        if (mLemonHelper != null) {
            mLemonHelper.unInitialize();
        }
    }

    /**
     * Initialize Gimbal Geo location based services.
     */
    private void initGimbalSDK() {
        if (mGimbalHelper == null) {
            GeoHelper helper = CoreApplication.theInstance().getGeoHelper();
            mGimbalHelper = helper.getGimbalHelper();
        }
        mGimbalHelper.initialize(mAppContext);
    }

    /*
    * Schedule an broadcast for a target
	 */
    private void evaluateGeo(String newGeoStr) {

        // toString() never yields null, and a null mGeoStr compares unequal, so the first
        // evaluation always saves and broadcasts.
        if (!newGeoStr.equals(mGeoStr)) {

            saveGeo(newGeoStr);

            scheduleGeoEvent();
        }

    }

    private void scheduleGeoEvent() {

        // Each schedule cancels the pending one, so a burst of changes produces a single broadcast
        // after the configured delay in milliseconds.
        int schedule = Config.Instance.getConfigIntVal(ConfigValue.GeoUpdateDelayIntervalMS);

        Logger.d(mLogTag, String.format("Broadcasting Geo Event in %d ms...", schedule));

        mBroadcastHandler.scheduleGeoBroadcast(schedule);
    }

    private synchronized void load() {
        Logger.d(mLogTag, "Initializing Geo Manager...");

        loadGeoInfo();

        if (mGeoPermitted) {
            // With the Lemon SDK there is no Gimbal helper; enable() (re)initializes Lemon.
            if (mGimbalHelper == null || !mGimbalHelper.isStarted()) {
                enable();
            }
        } else {

            // If Gimbal is enable and we are told to disable geo
            // or if the geoStr has been set but not permitted
            //  then evaluate as empty string to ensure notification of exit is generated
            if (!TextUtils.isEmpty(mGeoStr)) {
                // Evaluating the empty string erases the stored ids and schedules a broadcast so
                // listeners see the exit.
                evaluateGeo(clearGeoIDs());
            }

            if (mGimbalHelper != null && mGimbalHelper.isStarted()) {
                disable();
            }
        }

    }

    private void loadGeoInfo() {

        try {

            mGeoPermitted = PreferencesManager.Instance.retrieveValue(Boolean.class, prefFile, GEO_PERMITTED, false);

            if (!CoreApplication.getInstance().usingLemonSDK()) {

                mGeoLocationsEnabled = PreferencesManager.Instance.retrieveValue(Boolean.class, prefFile, GEO_LOCATION_SERVICES_ENABLED, true);

                // Read and populate IDs
                mGeoStr = PreferencesManager.Instance.retrieveValue(String.class, prefFile, GEO_IDS, "");

                if (!TextUtils.isEmpty(mGeoStr)) {
                    String[] tokens = mGeoStr.split(",");
                    // Tokens are pushed last to first because toString() writes the top first. A
                    // stack A,B,C with C on top is saved as "C,B,A" and reloads as A,B,C again.
                    for (int i = tokens.length; i > 0; i--) {
                        try {
                            addGeoID(Long.valueOf(tokens[i - 1]));
                        } catch (NumberFormatException e) {
                            Logger.e(mLogTag, "Error - Invalid Geo ID found");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fields already read before the failure keep their values.
            Logger.e(mLogTag, "Exception while loading Geo IDs.");
        }

    }

    private void saveGeo(String geo) {
        mGeoStr = geo;
        PreferencesManager.Instance.storeKeyValue(String.class, prefFile, GEO_IDS, mGeoStr);
    }

    private synchronized void saveGeoPermission(boolean val) {
        mGeoPermitted = val;
        PreferencesManager.Instance.storeKeyValue(Boolean.class, prefFile, GEO_PERMITTED, mGeoPermitted);
    }

    private synchronized void saveGeoLocationsEnabled(boolean val) {
        mGeoLocationsEnabled = val;
        PreferencesManager.Instance.storeKeyValue(Boolean.class, prefFile, GEO_LOCATION_SERVICES_ENABLED, mGeoLocationsEnabled);
    }

    private synchronized boolean areGeoLocationServicesEnabled() {
        return mGeoLocationsEnabled;
    }

    private synchronized boolean isStarted() {
        return mStarted;
    }

    private synchronized void setStarted() {
        mStarted = true;
    }

    private synchronized GeoStack getGeoIDs() {
        return (mGeoStack);
    }

    private synchronized String addGeoID(long id) {

        // A repeated id is moved to the top rather than stored twice. The removal matches the
        // element equal to the id, not an index.
        if (mGeoStack.contains(id)) {
            mGeoStack.remove(Long.valueOf(id));
        }
        mGeoStack.push(id);

        return (mGeoStack.toString());
    }

    private synchronized String removeGeoID(long id) {
        mGeoStack.remove(Long.valueOf(id));
        return (mGeoStack.toString());
    }

    private synchronized String clearGeoIDs() {
        mGeoStack.removeAllElements(); /* discard current segments and re-evaluate */
        // The caller persists this value through evaluateGeo().
        return ""; /* empty string means no segments in the stack */
    }

    class BroadcastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // create intent object
            Intent i = new Intent(GEO_UPDATE);
            CoreApplication.getInstance().localBroadcast(i);
            super.handleMessage(msg);
        }

        public void scheduleGeoBroadcast(int schedule) {

            Message msg = new Message();
            // The what value 1 marks geo broadcasts so cancelPendingGeoBroadcasts can find them.
            msg.what = 1;

            cancelPendingGeoBroadcasts();

            // Uses mBroadcastHandler, which is this same handler once start() has run.
            mBroadcastHandler.sendMessageDelayed(msg, schedule);
        }

        public void cancelPendingGeoBroadcasts() {
            int what = 1;
            if (mBroadcastHandler.hasMessages(what)) {
                mBroadcastHandler.removeMessages(what);
            }
        }
    }

    /**
     * toString() pops a clone, so the stack itself is untouched. Pushing 5 then 9 reads "9,5", and
     * an empty stack reads "".
     */
    public class GeoStack extends Stack<Long> {

        @Override
        public String toString() {
            // create a comma separated list

            GeoStack clone = (GeoStack) clone();
            StringBuilder sb = new StringBuilder();
            while (!clone.isEmpty()) {
                sb.append(clone.pop());
                sb.append(',');
            }
            return (size() == 0 ? "" : sb.substring(0, sb.length() - 1).toString());
        }
    }
}
