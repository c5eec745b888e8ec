/*
 * Robolectric tests for five areas: the wallet screen and the sign-up and Facebook flows that sign
 * in to AppetizeSession; analytics events reaching Flurry, Google Analytics, Branch or Segment;
 * GeoManager's geofence stack fed by Gimbal or ZDAManager; and PermissionHelper's request,
 * rationale and go-to-settings flow. Before each test, reset clears the AppetizeSession singleton,
 * the saved card and the recorded Flurry events. Helpers write private state by reflection
 * (Config's value map, GeoManager's fields), so a test can pick configuration and then re-run
 * initialization as a fresh launch would. Time passes only when a test idles or settles the main
 * looper, so delayed work such as geo broadcasts runs only then.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.PaymentSettingsActivity;
import com.flurry.android.FlurryAgent;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.google.android.gms.analytics.Tracker;
import com.lemon.zda.ZDAManager;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.CreateAccountActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.GeoHelper;

import io.branch.referral.Branch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Wallet, analytics, geofencing and permissions (issue 13). */
public class WalletAnalyticsGeoTest extends AppTest {

    /**
     * Application context, taken again before every test in reset.
     */
    private Context app;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the stand-ins and singletons live for the whole class: start each test afresh
        setField(AppetizeSession.class, null, "sInstance", null);
        AppetizeSession.savedCreditCard = null;
        // Without this, anyMatch checks on FlurryAgent.events could pass on events recorded by an
        // earlier test.
        FlurryAgent.events.clear();
    }

    /**
     * Reflection write for a declared, possibly private, field of exactly this class; inherited
     * fields are not found and give NoSuchFieldException. Pass a null target for a static field.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Puts a value straight into Config.Instance's private map, keyed by number and stored as text
     * such as "true". Only code that reads Config afterwards sees it, which is why callers re-run
     * initialization after setting a key.
     */
    @SuppressWarnings("unchecked")
    private static void setConfig(int key, String value) throws Exception {
        Field f = Config.class.getDeclaredField("mValues");
        f.setAccessible(true);
        ((Map<Integer, String>) f.get(Config.Instance)).put(key, value);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every posted task that falls due in
     * that window, including delayed ones.
     */
    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * The code starts at -1 so the wait can tell "no callback yet" from success (0); the
     * one-element array lets the lambda write a result that a captured local could not. The test
     * fails if success does not arrive within 10 s.
     */
    private void signIn() {
        int[] result = {-1};
        AuthManager.Instance.loginUser(65536, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
    }

    /**
     * Opens MainActivity through the wallet deep link with the class set explicitly, lets the
     * screen build for 500 ms, then drops already-started activities so a later
     * nextStartedActivity sees only what the test's own clicks start.
     */
    private MainActivity openWallet() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://wallet")).setClass(app, MainActivity.class);
        MainActivity act = AppTest.<MainActivity>launch(intent).get();
        settle(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return act;
    }

    // == wallet ==================================================================================

    @Test
    public void walletAddCardSignsInToAppetizeAndOpensPaymentSettings() {
        signIn();
        MainActivity act = openWallet();
        // With no saved card, only the add button shows; the edit and sign-out controls stay
        // hidden and the title is the before-card text.
        assertEquals(View.VISIBLE, act.findViewById(R.id.button).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.edit_cc).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.sign_out).getVisibility());
        assertEquals(act.getString(R.string.mywallet_instruction_title_before_card_saved),
                ((TextView) act.findViewById(R.id.title_instructions)).getText().toString());

        // The click signs in to Appetize with the app user's email first; only then does
        // PaymentSettingsActivity start, so the wait allows 3 s.
        act.findViewById(R.id.button).performClick();
        Intent next = nextStartedActivity(3000);
        assertEquals(PaymentSettingsActivity.class.getName(), next.getComponent().getClassName());
        AppetizeSession appetize = AppetizeSession.getInstance(app);
        assertEquals("fan@example.com", appetize.getLoggedInEmail());
        assertTrue(appetize.isInitialized());
    }

    @Test
    public void walletAsksAGuestToSignInFirst() {
        int[] result = {-1};
        // A guest (anonymous) login, so the wallet has an app session but no user to hand to
        // Appetize.
        AuthManager.Instance.loginAnonymousUser((code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
        MainActivity act = openWallet();

        act.findViewById(R.id.button).performClick();
        settle(200);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.sign_in_prompt_text), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent landing = nextStartedActivity(2000);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        // The landing screen carries the wallet link as "nextintent", so after sign-in the user
        // can be taken back to the wallet.
        Intent after = landing.getParcelableExtra("nextintent");
        assertEquals("melvotopba://wallet", after.getDataString());
        assertFalse(AppetizeSession.getInstance(app).isLoggedIn());
    }

    @Test
    public void failedAppetizeSignInShowsAnErrorAndOpensNothing() {
        // Appetize already knows the email with another password
        AppetizeSession.getInstance(app).register("fan@example.com", "another1", "Alex Fan", "38655", null);
        AppetizeSession.getInstance(app).logout();
        signIn();
        MainActivity act = openWallet();

        act.findViewById(R.id.button).performClick();
        settle(500);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        assertEquals(act.getString(R.string.mywallet_appetize_login_failed), shadowOf(error).getTitle().toString());
        // A failed Appetize login must start no activity; null here means nothing was queued after
        // openWallet cleared the list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(AppetizeSession.getInstance(app).isLoggedIn());
    }

    @Test
    public void savedCardOffersEditAndSignOutWhichLeavesTheAppAndAppetize() {
        // Set before the wallet opens, so the screen builds in its saved-card state: edit shown,
        // add button hidden.
        AppetizeSession.savedCreditCard = "**** 1111";
        signIn();
        AppetizeSession.getInstance(app).login("fan@example.com", "goteam1", null);
        settle(100);
        MainActivity act = openWallet();
        assertEquals(View.GONE, act.findViewById(R.id.button).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.edit_cc).getVisibility());

        // Sign-out asks for confirmation. Confirming must undo three things: the Appetize session,
        // the app's login state, and the backend session (seen as a POST to the logout path).
        act.findViewById(R.id.sign_out).performClick();
        assertTrue(settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent landing = nextStartedActivity(5000);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertFalse(AppetizeSession.getInstance(app).isLoggedIn());
        assertEquals(AuthManager.LOGIN_STATE_NONE, AuthManager.Instance.getLoginState());
        assertTrue(server.requests().contains("POST /auth/logout"));
    }

    @Test
    public void signUpRegistersWithAppetizeAndReportsTheAge() {
        CreateAccountActivity act = AppTest.<CreateAccountActivity>launch(new Intent(app, CreateAccountActivity.class)).get();
        ((EditText) act.findViewById(R.id.email)).setText("newfan@example.com");
        ((EditText) act.findViewById(R.id.password)).setText("secret1");
        // Feeds the birth date straight to the date listener instead of through the picker dialog.
        act.onDateSet(null, 1990, 4, 14);
        act.findViewById(R.id.create_account_button).performClick();
        assertTrue(settleUntil(() -> AppetizeSession.getInstance(app).isLoggedIn(), 10000));
        assertEquals("newfan@example.com", AppetizeSession.getInstance(app).getLoggedInEmail());
        // The registration event must carry result "success", and the age derived from the birth
        // date must reach Flurry.
        assertTrue(FlurryAgent.events.stream().anyMatch(e -> e.name.equals(AnalyticsEvent.ACTION_EMAIL_REGISTRATION.toString())
                && "success".equals(e.parameters.get("result"))));
        assertEquals(36, FlurryAgent.getAge());
        assertNotNull(nextStartedActivity(5000));
    }

    @Test
    public void facebookSignInAlsoSignsInToAppetize() {
        SignInLandingActivity landing = AppTest.<SignInLandingActivity>launch(new Intent(app, SignInLandingActivity.class)).get();
        // Queues a token so the next Facebook login completes at once with this user id and name.
        com.facebook.login.LoginManager.getInstance().setNextLogin(new com.facebook.AccessToken("fb-token", "fb-10001", "Sam Social"));
        landing.findViewById(R.id.rl_connect_fb).performClick();
        assertNotNull(nextStartedActivity(10000));
        assertEquals(AuthManager.LOGIN_STATE_USER, AuthManager.Instance.getLoginState());
        // Appetize ends up keyed by the Facebook user id, since this login supplies no email.
        assertEquals("fb-10001", AppetizeSession.getInstance(app).getLoggedInEmail());
    }

    // == analytics ===============================================================================

    @Test
    public void eventsIdentityAgeAndScreensReachFlurryGoogleAndBranch() throws Exception {
        Tracker tracker = AnalyticsManager.Instance.getDefaultTracker(app);
        // Hits counted before the launch, so the subList below checks only hits sent during this
        // test.
        int hits = tracker.getHits().size();
        // Starts the app as the launcher would. Startup must route to the landing screen within 40
        // s; the failure message carries the recorded requests and the latest dialog for
        // diagnosis.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launcher);
        Intent landing = nextStartedActivity(40000);
        assertNotNull("startup routed nowhere; requests: " + server.requests()
                + ", dialog: " + ShadowAlertDialog.getLatestAlertDialog(), landing);
        // Launching the landing screen produces VIEW_LANDING, a screenview hit and the screen name
        // asserted below.
        launch(landing);
        List<String> names = FlurryAgent.events.stream().map(e -> e.name).collect(Collectors.toList());
        assertTrue(names.toString(), names.containsAll(List.of("VIEW_LOADING", "VIEW_LANDING")));
        assertTrue(Branch.getInstance(app).getCompletedActions().contains("VIEW_LOADING"));
        List<Map<String, String>> sent = tracker.getHits().subList(hits, tracker.getHits().size());
        assertTrue(sent.toString(), sent.stream().anyMatch(h -> "screenview".equals(h.get("hitType"))));
        assertEquals("Landing Page", tracker.getScreenName());

        // After sign-in, the backend's user id becomes the identity in both Flurry and Branch.
        signIn();
        assertEquals("user-1", FlurryAgent.getUserId());
        assertEquals("user-1", Branch.getInstance(app).getIdentity());

        // the wallet screen's view event
        openWallet();
        assertTrue(FlurryAgent.events.stream().anyMatch(e -> e.name.equals("VIEW_MY_WALLET")));
        assertTrue(Branch.getInstance(app).getCompletedActions().contains("VIEW_MY_WALLET"));

        // with Segment picked (1011), the events go to Segment instead
        setConfig(1011, "true");
        // setConfig changes only the stored value; init must run again so AnalyticsManager picks
        // Segment.
        AnalyticsManager.Instance.init(app);
        // Both recorders are cleared so that the Flurry check below cannot be satisfied or broken
        // by the earlier VIEW_MY_WALLET.
        FlurryAgent.events.clear();
        com.segment.android.Analytics.tracked.clear();
        openWallet();
        assertTrue(com.segment.android.Analytics.tracked.stream().anyMatch(e -> e.event.equals("VIEW_MY_WALLET")));
        // With Segment selected, the same screen event must not also go to Flurry.
        assertFalse(FlurryAgent.events.stream().anyMatch(e -> e.name.equals("VIEW_MY_WALLET")));
    }

    // == geofencing ==============================================================================

    private static final String GEO_PREFS = "GeoConfig";

    /** Starts GeoManager afresh as the app's initialization does (Config 1008, 1012 as given). */
    private void restartGeo(boolean geoOn, boolean lemon) throws Exception {
        // The flags go in first because GeoManager.initialize reads them.
        setConfig(1008, String.valueOf(geoOn));
        setConfig(1012, String.valueOf(lemon));
        // Clearing the started and permitted flags and every held reference makes initialize treat
        // the manager as new, as on a fresh launch. The preferences are left alone, so a saved
        // stack survives the restart.
        for (String f : new String[]{"mStarted", "mGeoPermitted"}) {
            setField(GeoManager.class, GeoManager.Instance, f, false);
        }
        for (String f : new String[]{"mAppContext", "mGeoStr", "mGeoStack", "mBroadcastHandler", "mLemonHelper", "mGimbalHelper"}) {
            setField(GeoManager.class, GeoManager.Instance, f, null);
        }
        setField(GeoManager.class, GeoManager.Instance, "mGeoLocationsEnabled", true);
        // With geofencing off, initialize is skipped and GeoManager keeps the cleared state; the
        // off-case checks below rely on that.
        if (geoOn) {
            GeoManager.Instance.initialize(CoreApplication.getInstance());
        }
    }

    /**
     * Registers a receiver for GEO_UPDATE and returns a one-element counter it increments. The
     * caller keeps reading the array, so broadcasts sent after this method returns are still
     * counted.
     */
    private int[] countGeoBroadcasts() {
        int[] count = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(GeoManager.GEO_UPDATE));
        return count;
    }

    /** The proximity switch of the settings screen, or null when it has none. */
    private static CheckedTextView geoSwitch(SettingsActivity settings) {
        // Returns the first CheckedTextView among the container's direct children; nested views
        // are not searched.
        ViewGroup rows = settings.findViewById(R.id.settings_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof CheckedTextView) {
                return (CheckedTextView) rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void gimbalVisitsKeepAStackInPreferencesAndBroadcastOnceAfterTheDelay() throws Exception {
        // Lemon off, so GeoManager uses Gimbal's PlaceManager as the visit source.
        restartGeo(true, false);
        GeoHelper geo = CoreApplication.theInstance().getGeoHelper();
        SettingsActivity settings = AppTest.<SettingsActivity>launch(new Intent(app, SettingsActivity.class)).get();
        CheckedTextView proximity = geoSwitch(settings);
        assertFalse(proximity.isChecked());
        // Checking the switch turns on Gimbal monitoring; until then, visits would not be watched.
        proximity.performClick();
        assertTrue(proximity.isChecked());
        assertTrue(PlaceManager.getInstance().isMonitoring());
        int[] broadcasts = countGeoBroadcasts();

        // Trace: start 7, start 9, start 7 again (no second 7 entry), end 9. The stack is left
        // holding just "7", stored at once, while the broadcast still waits.
        PlaceManager.getInstance().visitStarted(new Place("7", "Gate A"));
        PlaceManager.getInstance().visitStarted(new Place("9", "Stadium"));
        PlaceManager.getInstance().visitStarted(new Place("7", "Gate A"));
        PlaceManager.getInstance().visitEnded(new Place("9", "Stadium"));
        idle(500);
        assertEquals("7", PreferencesManager.Instance.retrieveValue(String.class, GEO_PREFS, "geoids", ""));
        assertEquals(0, broadcasts[0]);
        // Four changes in a row produce one broadcast, sent only once 1000 ms have passed since
        // the last change: 500 + 600 = 1100 ms.
        idle(600); // Config 206: 1000 ms after the last change
        assertEquals(1, broadcasts[0]);
        assertTrue(geo.insideGeoFence());

        // Re-entering 9 puts it on top. The stored text lists it first ("9,7"), while
        // getGeoTargets returns 7 then 9.
        PlaceManager.getInstance().visitStarted(new Place("9", "Stadium"));
        idle(1500);
        assertEquals(2, broadcasts[0]);
        assertEquals("9,7", PreferencesManager.Instance.retrieveValue(String.class, GEO_PREFS, "geoids", ""));
        assertEquals(List.of(7L, 9L), GeoManager.Instance.getGeoTargets());

        // next launch: the stack comes back from the preferences
        restartGeo(true, false);
        assertEquals(List.of(7L, 9L), GeoManager.Instance.getGeoTargets());

        // opting out stops Gimbal and gives no targets
        proximity.performClick();
        assertFalse(proximity.isChecked());
        assertFalse(PlaceManager.getInstance().isMonitoring());
        assertNull(GeoManager.Instance.getGeoTargets());
    }

    @Test
    public void lemonSdkOrGeofencingOff() throws Exception {
        // Lemon on, so ZDAManager replaces Gimbal; it is set up only once enableGeo runs.
        restartGeo(true, true);
        GeoHelper geo = CoreApplication.theInstance().getGeoHelper();
        geo.enableGeo();
        ZDAManager zda = ZDAManager.getInstance(app);
        assertTrue(zda.isInitialized());
        int[] broadcasts = countGeoBroadcasts();
        // One zone entry gives one broadcast after the 1000 ms delay, and zone 5 becomes the only
        // target.
        zda.zoneEntered(5);
        idle(1500);
        assertEquals(1, broadcasts[0]);
        assertTrue(geo.insideGeoFence());
        assertEquals(List.of(5L), GeoManager.Instance.getGeoTargets());
        // disable tears down ZDAManager as well.
        GeoManager.Instance.disable();
        assertFalse(zda.isInitialized());

        // With geofencing off: the helper reports geo off and outside any fence, the settings
        // screen has no proximity switch, and losing location services leaves no targets.
        restartGeo(false, false);
        geo = CoreApplication.theInstance().getGeoHelper();
        assertFalse(geo.isGeoEnabled());
        assertFalse(geo.insideGeoFence());
        assertNull(geoSwitch(AppTest.<SettingsActivity>launch(new Intent(app, SettingsActivity.class)).get()));
        geo.onLocationServicesAvailability(false);
        assertNull(GeoManager.Instance.getGeoTargets());
    }

    // == permissions =============================================================================

    @Test
    public void permissionRequestsAndGoToSettingsAfterRefusals() {
        signIn();
        MainActivity act = AppTest.<MainActivity>launch(new Intent(app, MainActivity.class)).get();
        // the main screen asks for location once
        AdsTest.closeTutorial(act);
        assertTrue(settleUntil(() -> shadowOf(act).getLastRequestedPermission() != null, 5000));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        assertEquals(PermissionHelper.REQUEST_CODE_LOCATION_PERMISSION, shadowOf(act).getLastRequestedPermission().requestCode);

        // Each helper asks for its own permission under its own request code; the codes tell the
        // three requests apart.
        PermissionHelper.Instance.onRequestContactPermission(act, false);
        assertEquals(PermissionHelper.REQUEST_CODE_READ_PHONE_STATE, shadowOf(act).getLastRequestedPermission().requestCode);
        PermissionHelper.Instance.onRequestWritePermission(act, false);
        assertEquals(PermissionHelper.REQUEST_CODE_WRITE_PERMISSION, shadowOf(act).getLastRequestedPermission().requestCode);

        // camera refused once (rationale), then "don't ask again": go to the app's settings
        ShadowAlertDialog.reset();
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // While the system would show a rationale, the call returns true and asks again without
        // any dialog of its own.
        assertTrue(PermissionHelper.Instance.onRequestCameraPermission(act, false));
        assertEquals(PermissionHelper.REQUEST_CODE_CAMERA_PERMISSION, shadowOf(act).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale flag cleared, the refusal is taken as "don't ask again". The helper
        // shows a dialog whose positive button opens the app's details page in system settings.
        PermissionHelper.Instance.onRequestCameraPermission(act, true);
        settle(100);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.camera_permission), shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = nextStartedActivity(1000);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + app.getPackageName(), open.getDataString());

        // location refused with a rationale, then the settings dialog after the fifth refusal
        ShadowAlertDialog.reset();
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // One request with a rationale, then three without. No dialog appears through these four
        // calls; the next call (the fifth here, the sixth counting the main screen's request)
        // shows the settings dialog.
        PermissionHelper.Instance.onRequestLocationPermission(act, true);
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        for (int i = 0; i < 3; i++) {
            PermissionHelper.Instance.onRequestLocationPermission(act, true);
        }
        settle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PermissionHelper.Instance.onRequestLocationPermission(act, true);
        settle(100);
        assertEquals(act.getString(R.string.location_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // phone state and storage alike (each asked once above): a rationale, then the fifth refusal
        for (boolean phone : new boolean[]{true, false}) {
            String permission = phone ? Manifest.permission.READ_PHONE_STATE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ShadowAlertDialog.reset();
            for (int i = 0; i < 5; i++) {
                shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(permission, i == 0);
                if (phone) {
                    PermissionHelper.Instance.onRequestContactPermission(act, false);
                } else {
                    PermissionHelper.Instance.onRequestWritePermission(act, false);
                }
                settle(100);
                assertEquals(i == 4, ShadowAlertDialog.getLatestAlertDialog() != null);
            }
            assertEquals(act.getString(phone ? R.string.read_phone_state : R.string.write_permission),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }
}
