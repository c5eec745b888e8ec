/*
 * Drives the app's account flows end to end against the test backend held in the inherited server
 * field. Each test starts from the launcher or a deep link and taps real views. It then checks
 * three things: which screen the tap started, AuthManager's login state, and the account record
 * the backend keeps. Most helpers follow one pattern: clear the record of started activities,
 * perform the action, and wait for the next started Intent. open then launches that Intent to get
 * the new screen. Replies from the backend arrive asynchronously, so checks wait through
 * settleUntil with a timeout in milliseconds.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.user.FavoriteType;
import com.symenix.android.base.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 4: sign-in landing, email sign-in, create account, forgot password, Facebook, after-login, profile, settings. */
public class AccountsTest extends AppTest {

    /**
     * The seeded account used by most tests; with password "goteam1" it signs in as backend id
     * "user-1", as the email sign-in test asserts.
     */
    private static final String FAN = "fan@example.com";

    /** Starts the app as the launcher does; signed out, it opens the sign-in landing screen. */
    private SignInLandingActivity startToLanding() {
        // The landing screen is read from the next started activity rather than launched directly.
        // The wait is 15000 ms, longer than the 10000 ms used for taps, because start-up talks to
        // the backend before it routes.
        launch(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).setAction(Intent.ACTION_MAIN));
        return open(nextStartedActivity(15000), SignInLandingActivity.class);
    }

    /** Starts the activity Android resolves for a deep link, from the manifest's filters. */
    private static Activity openLink(String uri) {
        // Returns the created activity rather than its Intent, so callers cast it to the screen
        // they expect, such as SettingsActivity for the settings link.
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // The target class is checked before launching. A wrong route then fails as a class-name
        // mismatch instead of a ClassCastException from type.cast.
        assertScreen(type, intent);
        return type.cast(launch(intent).get());
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        // A null Intent means nothing was started within the wait. The next line reads
        // getComponent, so this check only suits explicit Intents that name their class.
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Taps the view and returns the screen the tap started. */
    private static Intent tap(View view) {
        // Clearing first ensures the returned Intent comes from this click and not from an earlier
        // start, such as the landing screen opened by start-up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        // When nothing starts within 10000 ms, callers turn the result into a "no screen started"
        // failure through assertScreen.
        return nextStartedActivity(10000);
    }

    private static Intent tap(Activity activity, int viewId) {
        return tap(activity.findViewById(viewId));
    }

    private static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    private static String text(Activity activity, int viewId) {
        // Casts to TextView, so it reads labels and edit fields alike.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static String awaitError(Activity activity, int viewId) {
        EditText field = activity.findViewById(viewId);
        // Validation may wait on a backend reply, so the field's error is polled for up to 10000
        // ms. The message is returned for comparison with the expected string resource.
        assertTrue("no error on the field", settleUntil(() -> field.getError() != null, 10000));
        return field.getError().toString();
    }

    private static AlertDialog awaitDialog() {
        // The wait passes as soon as any AlertDialog has been shown, and the one shown last is
        // returned.
        assertTrue(settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The settings row with this title. */
    private static TextView row(SettingsActivity settings, String title) {
        ViewGroup rows = settings.findViewById(R.id.settings_container);
        // Rows are matched on their displayed text, so group headers and actionable rows are found
        // alike. Every child of settings_container is cast to TextView.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                return (TextView) rows.getChildAt(i);
            }
        }
        // A missing row becomes a test failure. The header loop in the settings test relies on
        // this as its presence check.
        throw new AssertionError("no settings row " + title);
    }

    /** The account as the backend keeps it. */
    private JsonObject serverUser(String id) {
        // Looks the user up by id in the backend's "accounts.users" map. Gson turns the raw value
        // into a JsonObject so that fields such as "userType" and "items" can be read. The method
        // returns null for an unknown id.
        Object user = ((Map<?, ?>) server.state.get("accounts.users")).get(id);
        return user == null ? null : new Gson().toJsonTree(user).getAsJsonObject();
    }

    private static void signIn(String email, String password) {
        // A one-element array lets the callback lambda write the result code. -1 marks that no
        // reply has come yet, and the later assertion expects 0 for success.
        int[] result = {-1};
        AuthManager.Instance.loginUser(65536, email, password, (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] != -1, 10000));
        assertEquals(0, result[0]);
    }

    @Test
    public void landingOpensEachWayInAndSkipSignsInAnonymously() {
        SignInLandingActivity landing = startToLanding();
        VideoView video = landing.findViewById(R.id.videoView);
        // The landing plays the bundled background video, identified by the URI ending in the raw
        // resource's id.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.background_video));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.rl_connect_fb).getVisibility());
        // The email row leads to account creation; sign-in with an existing account is the
        // separate btn_login.
        assertScreen(CreateAccountActivity.class, tap(landing, R.id.rl_connect_email));
        assertScreen(LoginActivity.class, tap(landing, R.id.btn_login));

        // the terms link opens the terms page
        TextView tos = landing.findViewById(R.id.tos);
        // The terms text carries URLSpans. Clicking the first one must start the in-app
        // WebViewActivity, which loads the URL held in config entry 26.
        URLSpan[] links = ((Spanned) tos.getText()).getSpans(0, tos.getText().length(), URLSpan.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        links[0].onClick(tos);
        Intent terms = nextStartedActivity(5000);
        assertEquals(WebViewActivity.class.getName(), screenOf(terms));
        WebViewActivity page = (WebViewActivity) launch(terms).get();
        assertEquals(Config.Instance.getConfigStrVal(26),
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // skip: an anonymous account, then the sports selection (Config 2000)
        assertScreen(SportsSelectionActivity.class, tap(landing, R.id.btn_skip));
        assertEquals(AuthManager.LOGIN_STATE_ANONYMOUS, AuthManager.Instance.getLoginState());
        // Skip leaves an anonymous login behind. The backend stores that account with userType 2,
        // and the landing finishes itself.
        assertEquals(2, serverUser(AuthManager.Instance.getUserId()).get("userType").getAsInt());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void emailSignInFlagsWrongPasswordAndUnknownEmail() {
        // tap returns the Intent the landing started, and open launches it as the LoginActivity.
        LoginActivity login = open(tap(startToLanding(), R.id.btn_login), LoginActivity.class);
        type(login, R.id.email, FAN);
        type(login, R.id.password, "goteam2");
        login.findViewById(R.id.sign_in_button).performClick();
        // A known email with the wrong password puts the error on the password field.
        assertEquals(login.getString(R.string.error_incorrect_password), awaitError(login, R.id.password));

        // The password field still holds the wrong password. The unknown email is what gets
        // reported, on the email field, and the login state stays NONE.
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_email_not_found), awaitError(login, R.id.email));
        assertEquals(AuthManager.LOGIN_STATE_NONE, AuthManager.Instance.getLoginState());

        // The correct credentials sign in as "user-1", start MainActivity and finish the login
        // screen.
        type(login, R.id.email, FAN);
        type(login, R.id.password, "goteam1");
        assertScreen(MainActivity.class, tap(login, R.id.sign_in_button));
        assertEquals(AuthManager.LOGIN_STATE_USER, AuthManager.Instance.getLoginState());
        assertEquals("user-1", AuthManager.Instance.getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void createAccountKeepsTheButtonOffUntilTheRequiredFieldsAndRejectsATakenEmail() {
        CreateAccountActivity create = open(tap(startToLanding(), R.id.rl_connect_email), CreateAccountActivity.class);
        Button signUp = create.findViewById(R.id.create_account_button);
        // Sign-up starts disabled and stays so with email and password filled. Only the birth date
        // is still missing at that point, and the other fields do not gate the button.
        assertFalse(signUp.isEnabled());
        type(create, R.id.email, FAN);
        type(create, R.id.password, "abc12");
        assertFalse("the birth date is still empty", signUp.isEnabled());

        // The birth-date field opens a DatePickerDialog instead of taking typed text. The date is
        // set through the picker and confirmed with its positive button, and the field then shows
        // it as month/day/year with two-digit month and day.
        create.findViewById(R.id.dob).performClick();
        // Lets the dialog show before it is fetched as the latest dialog.
        settle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MAY, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals("05/14/1990", text(create, R.id.dob));
        assertTrue("zip, names and phone are optional", signUp.isEnabled());

        // field rules: password of six or more, a phone number of 10 to 15 digits
        type(create, R.id.phone, "555123");
        // A five-character password and a six-digit phone number both fail, and one click reports
        // both errors, each on its own field.
        signUp.performClick();
        assertEquals(create.getString(R.string.error_invalid_password), awaitError(create, R.id.password));
        assertEquals(create.getString(R.string.error_invalid_phone_number), awaitError(create, R.id.phone));

        type(create, R.id.password, "abc123");
        // Clearing the phone number makes it valid again because it is optional. That leaves the
        // email, which FAN has already registered, as the only failure.
        type(create, R.id.phone, "");
        signUp.performClick();
        assertEquals(create.getString(R.string.error_email_already_registered), awaitError(create, R.id.email));

        // A new email plus a first name signs up and starts MainActivity. The backend record then
        // holds the email, the first name and the birth date as they were entered.
        type(create, R.id.email, "new.fan@example.com");
        type(create, R.id.fname, "Jo");
        assertScreen(MainActivity.class, tap(signUp));
        assertEquals(AuthManager.LOGIN_STATE_USER, AuthManager.Instance.getLoginState());
        JsonObject user = serverUser(AuthManager.Instance.getUserId());
        assertEquals("new.fan@example.com", user.get("email").getAsString());
        assertEquals("Jo", user.get("firstName").getAsString());
        assertEquals("05/14/1990", user.get("dateOfBirth").getAsString());
    }

    @Test
    public void forgotPasswordFlagsAnUnknownEmailAndConfirmsAKnownOne() {
        LoginActivity login = open(tap(startToLanding(), R.id.btn_login), LoginActivity.class);
        // The email typed on the login screen is carried into the forgot-password screen's email
        // field.
        type(login, R.id.email, "nobody@example.com");
        ForgotPasswordActivity forgot = open(tap(login, R.id.forgot_password), ForgotPasswordActivity.class);
        assertEquals("nobody@example.com", text(forgot, R.id.email));
        forgot.findViewById(R.id.forgot_password_button).performClick();
        // An unknown email is rejected on the field itself, without a dialog.
        assertEquals(forgot.getString(R.string.error_email_not_found), awaitError(forgot, R.id.email));

        type(forgot, R.id.email, FAN);
        forgot.findViewById(R.id.forgot_password_button).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(forgot.getString(R.string.forgot_password_success), shadowOf(dialog).getMessage().toString());
        // The list must equal exactly one entry, FAN. This also proves that the earlier unknown
        // email recorded no password reset.
        assertEquals(Collections.singletonList(FAN), server.state.get("accounts.passwordResets"));
        // Confirming the success dialog finishes the forgot-password screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void facebookSignsInAKnownAccountAndRegistersAnUnknownOne() {
        SignInLandingActivity landing = startToLanding();
        // The next Facebook login is preset to Facebook id fb-10001, which the backend already
        // links to user-2, so tapping the row signs that account in.
        LoginManager.getInstance().setNextLogin(new AccessToken("token-1", "fb-10001", "Sam Social"));
        assertScreen(MainActivity.class, tap(landing, R.id.rl_connect_fb));
        assertEquals("user-2", AuthManager.Instance.getUserId());

        // Signs out without any UI. A freshly launched landing then takes the second Facebook
        // login.
        AuthManager.Instance.logoutUserInternal();
        landing = (SignInLandingActivity) launch(new Intent(landing, SignInLandingActivity.class)).get();
        LoginManager.getInstance().setNextLogin(new AccessToken("token-2", "fb-20002", "New Fan"));
        assertScreen(MainActivity.class, tap(landing, R.id.rl_connect_fb));
        assertEquals(AuthManager.LOGIN_STATE_USER, AuthManager.Instance.getLoginState());
        // An unknown Facebook id registers a new account rather than reusing user-2, and the
        // backend stores that id as its facebookId.
        assertNotEquals("user-2", AuthManager.Instance.getUserId());
        assertEquals("fb-20002", serverUser(AuthManager.Instance.getUserId()).get("facebookId").getAsString());
    }

    @Test
    public void signInTakesTheAnonymousItemsAndTheNextScreenAndSignOutReturnsToTheLanding() {
        SignInLandingActivity landing = startToLanding();
        tap(landing, R.id.btn_skip);
        assertEquals(AuthManager.LOGIN_STATE_ANONYMOUS, AuthManager.Instance.getLoginState());
        // Stores item 205 for the anonymous user; true means it was added.
        assertTrue(UserManager.Instance.addToMyShows(205));

        // an anonymous user opening My Profile from settings is sent to sign in first
        SettingsActivity settings = (SettingsActivity) openLink("melvotopba://settings");
        // For an anonymous user, the My Profile row starts the sign-in landing instead of the
        // profile screen.
        landing = open(tap(row(settings, "My Profile")), SignInLandingActivity.class);
        LoginActivity login = open(tap(landing, R.id.btn_login), LoginActivity.class);
        type(login, R.id.email, FAN);
        type(login, R.id.password, "goteam1");
        // After sign-in, the login screen goes on to the screen that was asked for:
        // MyProfileActivity with the myprofile deep-link data, not MainActivity.
        Intent next = tap(login, R.id.sign_in_button);
        assertScreen(MyProfileActivity.class, next);
        assertEquals(Uri.parse("melvotopba://myprofile"), next.getData());

        // The account already held 101 and 102. Signing in merges the anonymous 205 into them on
        // the device and saves all three on the backend under key "1" of the account's items.
        List<Integer> expected = Arrays.asList(101, 102, 205);
        assertTrue(settleUntil(() -> UserManager.Instance.getUserDataByType(FavoriteType.MyShows).containsAll(expected), 10000));
        assertTrue(settleUntil(() -> serverUser("user-1").getAsJsonObject("items").get("1").toString().equals("[101,102,205]"), 10000));

        // sign-out from the wallet screen of the main activity
        Activity main = openLink("melvotopba://wallet");
        // The wallet link resolves to the main activity, and this pause lets its content, which
        // includes the sign-out button, load.
        settle(1000);
        main.findViewById(R.id.sign_out).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(main.getString(R.string.sign_out_success_msg), shadowOf(dialog).getMessage().toString());
        // Confirming the sign-out dialog returns to the landing and clears the login state.
        assertScreen(SignInLandingActivity.class, tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(AuthManager.LOGIN_STATE_NONE, AuthManager.Instance.getLoginState());
        // Queries the user-feed table for user-1's rows after sign-out; none may remain.
        try (Cursor rows = DatabaseManager.getReadableDatabase(main).query(DatabaseManager.TABLE_NAME_USER_FEED,
                null, DatabaseManager.TABLE_USER_FEED.USER_ID + "=?", new String[]{"user-1"}, null, null, null)) {
            assertEquals("the signed-out user's items are dropped", 0, rows.getCount());
        }
    }

    @Test
    public void signInOnToTheSportsSelectionRestoresSavedFavouritesOrKeepsTheSelection() {
        SignInLandingActivity landing = startToLanding();
        // The catalogue reaches the local database asynchronously. The test waits until it holds
        // more than two categories before changing favourites.
        assertTrue(settleUntil(() -> SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size() > 2, 10000));
        // A local favourite of 105 set before sign-in. The account's saved favourites replace it,
        // so afterwards only 103 is selected.
        SportSelectionManager.Instance.updateUserFavouriteSports("105");
        // a landing asked to go on to the sports selection afterwards
        Intent toSports = new Intent(landing, SignInLandingActivity.class)
                .putExtra("nextintent", new Intent(landing, SportsSelectionActivity.class));
        // The "nextintent" extra names the screen to continue to after sign-in.
        landing = (SignInLandingActivity) launch(toSports).get();
        LoginActivity login = open(tap(landing, R.id.btn_login), LoginActivity.class);
        type(login, R.id.email, FAN);
        type(login, R.id.password, "goteam1");
        // Although the next intent is the sports selection, this account has saved favourites, so
        // sign-in goes to MainActivity instead.
        assertScreen(MainActivity.class, tap(login, R.id.sign_in_button));
        List<Integer> selected = new ArrayList<>();
        for (Categories sport : SportSelectionManager.Instance.getAllSportsCategoriesFromDb()) {
            if (sport.isSelected()) {
                selected.add(sport.getCategoryId());
            }
        }
        assertEquals("the property bag's FavoriteSports (109 is no sport)", Arrays.asList(103), selected);

        // an account with no saved favourites goes on to the selection
        AuthManager.Instance.logoutUserInternal();
        landing = (SignInLandingActivity) launch(new Intent(landing, SignInLandingActivity.class)
                .putExtra("nextintent", new Intent(landing, SportsSelectionActivity.class))).get();
        // fb-10001 is the account user-2 from the Facebook test. Signing it in follows the next
        // intent to the sports selection.
        LoginManager.getInstance().setNextLogin(new AccessToken("token-1", "fb-10001", "Sam Social"));
        assertScreen(SportsSelectionActivity.class, tap(landing, R.id.rl_connect_fb));
    }

    @Test
    public void myProfileShowsTheUserAndSavesChanges() {
        // Signs in through AuthManager without UI. The My Profile row therefore opens the profile
        // directly rather than the landing.
        signIn(FAN, "goteam1");
        SettingsActivity settings = (SettingsActivity) openLink("melvotopba://settings");
        MyProfileActivity profile = open(tap(row(settings, "My Profile")), MyProfileActivity.class);
        // The profile fields are filled from the signed-in account: email, first name and phone.
        assertEquals(FAN, text(profile, R.id.email));
        assertEquals("Alex", text(profile, R.id.fname));
        assertEquals("6625550100", text(profile, R.id.phone));

        // Only first name and zip change. After saving, the backend holds the new values while
        // lastName keeps "Fan", and AuthManager's cached user info has the new first name too.
        type(profile, R.id.fname, "Alexis");
        type(profile, R.id.zip, "38601");
        profile.findViewById(R.id.save_profile_button).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(profile.getString(R.string.my_profile_saved), shadowOf(dialog).getMessage().toString());
        JsonObject user = serverUser("user-1");
        assertEquals("Alexis", user.get("firstName").getAsString());
        assertEquals("38601", user.get("zipCode").getAsString());
        assertEquals("Fan", user.get("lastName").getAsString());
        assertEquals("Alexis", AuthManager.Instance.getUserInfo().firstName);
    }

    @Test
    public void settingsShowsItsGroupsAndRunsEachItemsAction() throws Exception {
        // the basic deep link of the app's links opens settings
        Activity anyScreen = startToLanding();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Calls the deep-link manager directly with the path "settings" and the landing as the
        // current activity. It must start SettingsActivity.
        CoreApplication.getInstance().getDeepLinkManager().handleDeepLink(anyScreen, 1, 0, "settings");
        Intent link = nextStartedActivity(5000);
        assertEquals(SettingsActivity.class.getName(), screenOf(link));
        SettingsActivity settings = (SettingsActivity) launch(link).get();

        // row throws when a title is absent, so this loop checks that each group header is
        // present.
        for (String header : new String[]{"My Account", "Connections", "Proximity", "Learn"}) {
            row(settings, header);
        }
        Intent sports = tap(row(settings, "Favorite Sports"));
        assertScreen(SportsSelectionActivity.class, sports);
        // Opened from settings, the sports selection gets INTENT_FROM_SETTINGS set to true.
        assertTrue(sports.getBooleanExtra(SportsSelectionActivity.INTENT_FROM_SETTINGS, false));

        CheckedTextView geo = (CheckedTextView) row(settings, "Location Based Services");
        // The location row mirrors GeoManager's state. One click flips both the manager and the
        // check mark, whichever state they started in.
        boolean wasOn = GeoManager.Instance.isEnabled();
        assertEquals(wasOn, geo.isChecked());
        geo.performClick();
        assertEquals(!wasOn, GeoManager.Instance.isEnabled());
        assertEquals(!wasOn, geo.isChecked());

        Intent privacy = tap(row(settings, "Privacy Policy"));
        WebViewActivity page = open(privacy, WebViewActivity.class);
        // The privacy row loads the URL held in config entry 27 in the in-app WebView.
        assertEquals(Config.Instance.getConfigStrVal(27),
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Signs in first, so the Sign Out row has a user to sign out. The row then starts the
        // landing and the login state becomes NONE.
        signIn(FAN, "goteam1");
        assertScreen(SignInLandingActivity.class, tap(row(settings, "Sign Out")));
        assertEquals(AuthManager.LOGIN_STATE_NONE, AuthManager.Instance.getLoginState());
    }
}
