/*
 * Tests what the app does at launch. StartupActivity loads server parameters and images, then
 * routes to the sign-in landing or the main screen depending on sign-in state. Other tests cover
 * error dialogs when the backend is down or refuses the anonymous login, and opening a database
 * written at a higher version. Further tests cover the main screen's menu and deep links,
 * including gated screens that ask for sign-in first. Private fields and methods of
 * DatabaseManager, Config and StartupActivity are reached through reflection to set up these
 * cases.
 */
package com.melvoto.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.SocialFeedFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.symenix.android.base.adapter.NavMenuListAdapter;
import com.symenix.android.base.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/** Issue 3: the app's start, the main screen's menu and the deep links. */
public class StartTest extends AppTest {

    private Intent startApp(Intent intent) {
        // Returns the screen the start routes to. The 15000 ms wait covers the backend calls made
        // before routing.
        launch(intent);
        return nextStartedActivity(15000);
    }

    private Intent launcherIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).setAction(Intent.ACTION_MAIN);
    }

    private void signIn() {
        // The callback writes its code into a one-element array; -1 means no reply yet, and 0 is
        // the success code the assertion expects.
        final int[] result = {-1};
        AuthManager.Instance.loginUser(0, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] != -1, 10000));
        assertEquals(0, result[0]);
    }

    @Test
    public void startLoadsServerParamsAndImagesThenRoutesBySignIn() {
        CoreApplication app = CoreApplication.getInstance();
        // The application finishes its own initialisation without error before any activity
        // starts.
        assertTrue(app.isInitialized());
        assertNull(app.getInitError());

        // signed out: the splash's queue runs, then the sign-in landing page
        Intent next = startApp(launcherIntent());
        assertNotNull(next);
        assertEquals(SignInLandingActivity.class.getName(), next.getComponent().getClassName());
        // Searches the text of the backend's request log to show that start-up fetched the server
        // parameters.
        assertTrue(server.requests().toString().contains("/config/serverparams"));
        ContentResolver resolver = app.getContentResolver();
        Uri images = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
        // Both background images are already stored in the app's database by the time routing
        // happens. They are read back through the content provider's Images URI.
        assertNotNull("startup background", ImageManager.Instance.getImageFromDB(app, 3, images, resolver));
        assertNotNull("sign-in background", ImageManager.Instance.getImageFromDB(app, 1, images, resolver));

        // signed in: straight to the main screen
        signIn();
        // Once signed in, a fresh launcher start skips the landing and goes straight to
        // MainActivity.
        next = startApp(launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDatabaseLeftByANewerBuildOpensAtThisBuildsVersion() throws Exception {
        // the app's own helper lets the database go, then a newer build (version 10) leaves it
        Field helper = DatabaseManager.class.getDeclaredField("mDbHelper");
        // Closes DatabaseManager's static helper and sets it to null so the file can be rewritten
        // underneath it. init then builds a new helper that opens the rewritten file.
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(null)).close();
        helper.set(null, null);
        File file = RuntimeEnvironment.getApplication().getDatabasePath("core.db");
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(file, null);
        newer.execSQL("DROP TABLE IF EXISTS dynamic_feed");
        // Rebuilds dynamic_feed with a column the app doesn't define and stamps version 10, one
        // above the app's version 9 asserted below.
        newer.execSQL("CREATE TABLE dynamic_feed (_id INTEGER PRIMARY KEY, later_column TEXT)");
        newer.setVersion(10);
        newer.close();

        DatabaseManager.init(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = DatabaseManager.getWritableDatabase(RuntimeEnvironment.getApplication());
        // The database comes back at the app's version. The query would throw if dynamic_feed
        // lacked feed_name or feed_sort_number_1, so it shows the table was rebuilt in the app's
        // layout, and with no rows.
        assertEquals(9, db.getVersion());
        try (Cursor c = db.query("dynamic_feed", new String[]{"feed_name", "feed_sort_number_1"}, null, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void unreachableBackendEndsInTheNetworkErrorDialog() {
        // With the backend stopped, start-up cannot load its data. The dialog is given up to 40000
        // ms, longer than elsewhere, since it appears only after the requests fail.
        server.stop();
        Activity startup = launch(launcherIntent()).get();
        assertTrue(settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // ServerManager records error code 3, the dialog carries the network-error title, and no
        // next screen is started.
        assertEquals(3, ServerManager.Instance.getErrorCode());
        assertEquals(startup.getString(R.string.startup_network_error_title), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Confirming the dialog finishes StartupActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        assertTrue(startup.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedAnonymousLoginEndsInItsErrorDialog() throws Exception {
        // sign-in on demand, with the anonymous login at an address the backend refuses: the
        // splash reloads the settings, so its start-up queue is built and run here
        Field values = Config.class.getDeclaredField("mValues");
        // Edits Config's private value map in place. Entry 1000 becomes "true", and entry 103 has
        // "/auth" replaced with "/noauth", a path the backend refuses.
        values.setAccessible(true);
        Map<Integer, String> config = (Map<Integer, String>) values.get(Config.Instance);
        config.put(1000, "true");
        config.put(103, config.get(103).replace("/auth", "/noauth"));
        // The activity is only created. The private queue methods are then invoked by hand, so the
        // queue built from the edited values is the one that runs.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).create().get();
        Method create = StartupActivity.class.getDeclaredMethod("createStartupQueue");
        Method process = StartupActivity.class.getDeclaredMethod("processStartupQueue", ArrayList.class);
        create.setAccessible(true);
        process.setAccessible(true);
        process.invoke(startup, create.invoke(startup));

        assertTrue(settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000));
        assertEquals(startup.getString(R.string.anonymous_login_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The request log shows the anonymous login was posted to the changed path.
        assertTrue(server.requests().toString().contains("POST /noauth/anonymous"));
    }

    @Test
    public void menuItemOpensItsScreen() {
        // The home link is sent to MainActivity by explicit class. The pauses let the menu
        // fragment fill its list and the drawer open.
        MainActivity main = (MainActivity) launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://home"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        settle(1000);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(500);
        ListView menu = ((ListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_menu_fragment)).getListView();
        // Finds the Social row among the drawn children by the item in its ViewHolder tag; rows
        // without such a tag are skipped, and -1 means not found.
        int social = -1;
        for (int i = 0; i < menu.getChildCount(); i++) {
            Object tag = menu.getChildAt(i).getTag();
            if (tag instanceof NavMenuListAdapter.ViewHolder && ((NavMenuListAdapter.ViewHolder) tag).item != null
                    && "Social".equals(((NavMenuListAdapter.ViewHolder) tag).item.title)) {
                social = i;
            }
        }
        assertTrue(social >= 0);
        // performItemClick takes an adapter position, so the child index is offset by the first
        // visible position.
        menu.performItemClick(menu.getChildAt(social), menu.getFirstVisiblePosition() + social, 0);

        // The menu click starts an Intent with the social deep link rather than swapping fragments
        // itself. Feeding that Intent back through onNewIntent puts SocialFeedFragment in the main
        // container.
        Intent next = nextStartedActivity(5000);
        assertEquals(Uri.parse("melvotopba://social"), next.getData());
        main.onNewIntent(next);
        settle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof SocialFeedFragment);
    }

    @Test
    public void deepLinksOpenTheirScreenAndGatedOnesSignInFirst() {
        // a login-gated screen: the landing page first, with the screen as the next intent
        startApp(launcherIntent());
        // The myprofile link is sent to StartupActivity explicitly. While signed out, routing goes
        // to the landing with MyProfileActivity parcelled in its "nextintent" extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://open/myprofile"))
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        Intent next = startApp(link);
        assertEquals(SignInLandingActivity.class.getName(), next.getComponent().getClassName());
        Intent after = next.getParcelableExtra("nextintent");
        assertEquals(MyProfileActivity.class.getName(), after.getComponent().getClassName());

        // signed in, it opens at once
        signIn();
        // The same link after sign-in starts MyProfileActivity directly.
        next = startApp(link);
        assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());

        // a push-opened launch once started: its hopscotch_data goes to the deep-link manager
        next = startApp(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class)
                .putExtra("hopscotch_data", "{\"dataType\":1,\"data\":\"social\"}"));
        // The "data" value "social" in the JSON becomes the social URI of the started Intent.
        assertEquals(Uri.parse("melvotopba://social"), next.getData());

        assertEquals(SettingsActivity.class, CoreApplication.getInstance().getLaunchActivityFromUriPath("open/Settings"));
        // An unknown path resolves to no activity. Settings is not login-gated, unlike the profile
        // screen above.
        assertNull(CoreApplication.getInstance().getLaunchActivityFromUriPath("open/nothing"));
        assertFalse(CoreApplication.getInstance().isActivityLoginGated(SettingsActivity.class));
    }
}
