/*
 * Robolectric tests that drive the app from its launcher screen into the main screen's scoreboard
 * drawer, then into the sports roster, athlete screens and favourites list, against the backend
 * server held in the inherited server field. Tests open screens through open or startAndOpen,
 * which record each controller in opened. After each test, closeScreens waits briefly and then
 * tears those screens down. Before each test, freshSports clears the sports categories singleton
 * and the static database helper, so each test works on its own database. The helpers read results
 * back from cards and rows built by adapters, from the scoreboard table through the content
 * provider, and from the backend's recorded requests and state. restartBackend swaps in a server
 * running on an edited copy of the data, and most checks wait with settleUntil because loads
 * finish on other threads.
 */
package com.melvoto.android.core.fragment.olemiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteGalleryActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.adapter.olemiss.ScoreBoardPagerAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.olemiss.RosterManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.services.AudioStreamService;
import com.symenix.android.push.bll.PushNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import backend.BackendServer;

/** Issue 8, the scoreboard drawer of the main screen, run from the app's start. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScoreboardRosterTest extends AppTest {

    /**
     * Controllers of every screen a test opens through open or adds itself. closeScreens pauses,
     * stops and destroys each one in the order it was opened, so a screen left out of this list
     * keeps running past the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs before each test. Clearing the stored categories keeps one test's sports catalogue from
     * leaking into the next, whose database starts empty.
     */
    @Before
    public void freshSports() {
        // the app's singletons outlive a test, the database does not
        SportSelectionManager.Instance.clearCategories();
        // and so does the database helper: let it open this test's database
        try {
            // getDeclaredField looks the field up by its exact name, so renaming it in
            // DatabaseManager makes this throw and fails every test at setup through the
            // AssertionError below.
            java.lang.reflect.Field helper = DatabaseManager.class.getDeclaredField("mDbHelper");
            helper.setAccessible(true);
            // Passing null as the target works only because the field is static. With the helper
            // nulled, the next database access has to build a new one against the current test's
            // database.
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the scoreboard's fetches end, then closes the screens (and their timers). */
    @After
    public void closeScreens() {
        // The fixed wait comes before any teardown, so late responses reach screens that still
        // exist rather than destroyed ones.
        settle(1500);
        for (ActivityController<?> controller : opened) {
            // pause, stop, destroy follows Android's lifecycle order, letting each screen cancel
            // its timers in its own callbacks.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Registers the screen for teardown and returns the activity that AppTest's launch created.
     */
    Activity open(Intent intent) {
        ActivityController<Activity> controller = launch(intent);
        opened.add(controller);
        return controller.get();
    }

    /** The launcher screen (it stores the sports catalogue and the sports' push groups), then a deep link. */
    Activity startAndOpen(String uri) {
        // Limiting the launcher intent to the app's package makes Robolectric resolve the app's
        // own launcher activity.
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The start screen has to start another activity within the time limit, otherwise the test
        // stops here. The started intent is only checked for being there.
        assertNotNull("the start screen moves on", nextStartedActivity(20000));
        // The deep link opens as a second screen, and its activity is what callers get back. For
        // the home link, the casts to MainActivity in the helpers below rely on this.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private static ScoreCardFragment scoreboard(Activity main) {
        // Throws a ClassCastException when the activity is not MainActivity, and returns null
        // while no fragment carries the tag.
        return (ScoreCardFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("main_scoreboard");
    }

    private static ViewPager pager(Activity main) {
        // Needs the scoreboard fragment's view to exist already; otherwise getView returns null
        // and this throws.
        return (ViewPager) scoreboard(main).getView().findViewById(R.id.pager);
    }

    private static ScoreBoardPagerAdapter loaded(Activity main, int games) {
        ViewPager pager = pager(main);
        // Waits until the pager has an adapter holding exactly the given number of games, so a
        // shorter and a longer list both fail once the time limit passes. For example,
        // loaded(main, 10) keeps waiting while the adapter holds only 3 games.
        assertTrue("scoreboard shows " + games + " games",
                settleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == games, 30000));
        return (ScoreBoardPagerAdapter) pager.getAdapter();
    }

    private static int indexOf(ScoreBoardPagerAdapter adapter, String id) {
        // Linear search in adapter order. The first match wins, so a game whose id equals another
        // game's start time would hide that game.
        for (int i = 0; i < adapter.getCount(); i++) {
            // the football schedule's future games carry no id: found by their start time
            if (id.equals(adapter.getItemAtIndex(i).getId()) || id.equals(adapter.getItemAtIndex(i).getUtcStartTime())) {
                return i;
            }
        }
        // A missing game fails the test instead of returning -1, so callers never index with a
        // negative position.
        throw new AssertionError("no game " + id);
    }

    /** The card the pager builds for a game. */
    private static View card(Activity main, ScoreBoardPagerAdapter adapter, String id) {
        // A throwaway parent. instantiateItem builds a new card from the adapter's data at call
        // time, which is why tests call card again after a state change instead of reusing an
        // earlier card.
        FrameLayout parent = new FrameLayout(main);
        return (View) adapter.instantiateItem(parent, indexOf(adapter, id));
    }

    private static String text(View card, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView, and a
        // NullPointerException if the card has no such view.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** id -> {seen_status, json} of the score_board table. */
    private static Map<String, String[]> stored() {
        Map<String, String[]> rows = new HashMap<>();
        // Asks the content provider for every row of the scoreboard table, with no selection and
        // no sort order. try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.ScoreBoard), null, null, null, null)) {
            // A null cursor yields an empty map rather than an exception.
            while (c != null && c.moveToNext()) {
                // Rows are keyed by id. A row whose id is null gets the key "null" plus its cursor
                // position, e.g. "null7" for the eighth row, so such rows don't overwrite each
                // other and size() counts every row.
                rows.put(c.getString(c.getColumnIndex("id")) + (c.isNull(c.getColumnIndex("id")) ? c.getPosition() : ""), new String[]{
                        c.getString(c.getColumnIndex("seen_status")), c.getString(c.getColumnIndex("json"))});
            }
        }
        return rows;
    }

    @Test
    public void drawerShowsPastCurrentAndFutureCardsAndStartupRunsAfterTheTutorial() {
        Activity main = startAndOpen("melvotopba://home");
        // v2: 3 games; v3 football: 4 past, the live game and 2 future
        ScoreBoardPagerAdapter adapter = loaded(main, 10);
        // The table fills asynchronously after the cards appear, so its row count is waited for
        // separately. Ten rows means each game was stored once.
        assertTrue(settleUntil(() -> stored().size() == 10, 5000));
        // opens on the first current or future game of the merged list: the live baseball game
        assertEquals("9102", adapter.getItemAtIndex(pager(main).getCurrentItem()).getId());

        View past = card(main, adapter, "9101");
        // A finished game's card shows the two-button footer and hides the three-button one.
        assertEquals(View.VISIBLE, past.findViewById(R.id.ll_bottom_with_twoButtons).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.ll_bottom_with_threeButtons).getVisibility());
        assertEquals("78", text(past, R.id.txt_score_teamB));
        assertEquals("71", text(past, R.id.txt_score_teamA));
        assertTrue(text(past, R.id.match_type_text2).contains("Final"));

        // The live card gets the three-button footer. Its period may be either half of the first
        // inning, because a poll can land before this check.
        View live = card(main, adapter, "9102");
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_bottom_with_threeButtons).getVisibility());
        assertTrue(text(live, R.id.match_type_text2).matches("(Top|Bot) 1st"));
        // teamA_text3 carries the team's record in parentheses.
        assertEquals("(8-5)", text(live, R.id.teamA_text3));

        // away game 2.5 hours off: the countdown
        View soon = card(main, adapter, "9103");
        assertEquals("@", text(soon, R.id.opposite_teamText));
        assertEquals("Valley Tech", text(soon, R.id.team_state));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.team_info_layout_row2).getVisibility());
        assertEquals(View.GONE, soon.findViewById(R.id.date_layout).getVisibility());
        // 2.5 hours off shows whole hours with two digits, so 2 becomes "02", next to the HRS
        // label.
        assertEquals("02", text(soon, R.id.time_hrs));
        assertEquals("HRS", text(soon, R.id.hours_text));
        // further off: the date, and TBD for a game without a time
        View later = card(main, adapter, "2027-01-01T18:00:00");
        // A game far enough off shows its date block instead of the countdown.
        assertEquals(View.VISIBLE, later.findViewById(R.id.date_layout).getVisibility());
        // The expected month and day come from the UTC start instant, formatted in the JVM's
        // default time zone and locale, so the expected value moves with the machine's zone.
        assertEquals(new java.text.SimpleDateFormat("MMM d").format(java.util.Date.from(java.time.Instant.parse("2027-01-01T18:00:00Z"))),
                text(later, R.id.month_and_day));
        // This game has no id and is found by its start time. Its card shows TBD in place of a
        // time.
        assertEquals("TBD", text(card(main, adapter, "2027-09-04T23:00:00"), R.id.time));

        // first run: the coach mark over the drawer handle; closing it runs the startup tasks
        ShadowActivity.IntentForResult tutorial = shadowOf(main).getNextStartedActivityForResult();
        // The first run starts the tutorial screen for a result, not as a plain start.
        assertEquals("com.braunster.tutorialview.TutorialActivity", tutorial.intent.getComponent().getClassName());
        // Clearing the run-once flag before delivering the result means hasRun afterwards proves
        // the result handler ran the startup tasks.
        RunOnce.GeoLocationsPrompt.resetHasRun();
        shadowOf(main).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        assertTrue(RunOnce.GeoLocationsPrompt.hasRun());
    }

    @Test
    public void liveGamesArePolledMergedAndOpenTheDrawerOnce() {
        Activity main = startAndOpen("melvotopba://home");
        ScoreBoardPagerAdapter adapter = loaded(main, 10);
        SlidingDrawer drawer = (SlidingDrawer) scoreboard(main).getView().findViewById(R.id.slidingDrawer);
        // The drawer is closed right after the first load.
        assertFalse(drawer.isOpened());

        // next poll (every 15 s): both live games move on, the unseen one opens the drawer
        assertTrue(settleUntil(() -> "Bot 1st".equals(adapter.getItemAtIndex(indexOf(adapter, "9102")).getPeriod()), 25000));
        // The drawer opened by itself because that live game had not been seen.
        assertTrue(drawer.isOpened());
        assertEquals("11:15", adapter.getItemAtIndex(indexOf(adapter, "2090")).getPeriodTime());
        // The merge updates games in place, so the count stays at 10 instead of growing with the
        // polled games.
        assertEquals(10, adapter.getCount());
        // Opening the drawer on that game marks it seen in memory.
        assertTrue(adapter.getItemAtIndex(indexOf(adapter, "9102")).isSeen());
        // the row may be missing for a moment while the app's thread writes the scores back
        assertTrue(settleUntil(() -> {
            String[] row = stored().get("9102");
            // row[0] is seen_status and row[1] the stored json. Both the new period and the seen
            // flag "1" must have been written back.
            return row != null && row[1].contains("Bot 1st") && "1".equals(row[0]);
        }, 5000));
        // A freshly built card shows the polled period.
        assertEquals("Bot 1st", text(card(main, adapter, "9102"), R.id.match_type_text2));

        // seen: closed again, the next poll leaves it closed
        drawer.close();
        // Waits for a second request to the current-games endpoint, which is the poll made after
        // the drawer was closed.
        assertTrue(settleUntil(() -> server.requests().stream().filter(r -> r.startsWith("POST /stats/scoreboard/v2/current")).count() >= 2, 20000));
        // A short settle so that poll's response is merged before it is checked.
        settle(500);
        assertEquals("Top 2nd", adapter.getItemAtIndex(indexOf(adapter, "9102")).getPeriod());
        // The game is already seen, so its new period does not reopen the drawer.
        assertFalse(drawer.isOpened());
    }

    @Test
    public void viewingALiveGameInTheOpenDrawerMarksItSeen() throws Exception {
        // no live football game: the polls merge nothing, so only viewing marks a game seen
        restartBackend(data -> Files.delete(data.resolve("sports2/live_v3.json")));
        Activity main = startAndOpen("melvotopba://home");
        // With the live football file gone, only the three games of the v2 feed remain.
        ScoreBoardPagerAdapter adapter = loaded(main, 3);
        ViewPager pager = pager(main);
        int live = indexOf(adapter, "9102");
        // The pager still starts on the live baseball game.
        assertEquals(live, pager.getCurrentItem());
        // drawer closed: paging does not mark it
        pager.setCurrentItem(live - 1);
        pager.setCurrentItem(live);
        settle(500);
        assertFalse(adapter.getItemAtIndex(live).isSeen());

        // opened (its refetch done), the page marks it seen, in the table too
        ((SlidingDrawer) scoreboard(main).getView().findViewById(R.id.slidingDrawer)).open();
        // Waits for the refetch that opening the drawer starts.
        settle(3000);
        // The pager's adapter is read again after the refetch instead of reusing the earlier
        // reference. The live game is addressed by its earlier index.
        ScoreBoardPagerAdapter cards = (ScoreBoardPagerAdapter) pager.getAdapter();
        // Paging away and back with the drawer open selects the live page again.
        pager.setCurrentItem(live - 1);
        pager.setCurrentItem(live);
        assertTrue(cards.getItemAtIndex(live).isSeen());
        // getOrDefault with a one-element array whose slot is null keeps the check false, instead
        // of throwing a NullPointerException, while the row is missing.
        assertTrue(settleUntil(() -> "1".equals(stored().getOrDefault("9102", new String[1])[0]), 5000));
    }

    @Test
    public void cardSwitchesTheSportsNotificationsAndOpensBoxScoreAndListenLive() {
        Activity main = startAndOpen("melvotopba://home");
        ScoreBoardPagerAdapter adapter = loaded(main, 10);
        View live = card(main, adapter, "9102");

        // the baseball push tags: on (with the dialog), then off, each card showing the state
        if (switchOf(live).isChecked()) {
            // Brings the switch to off first, whatever state was stored before, so the steps below
            // always start with no baseball tags.
            switchOf(live).performClick();
        }
        assertFalse(baseballTags());
        // Each check builds a new card, so the switch shows the state the card reads when it is
        // built.
        switchOf(card(main, adapter, "9102")).performClick();
        assertTrue(baseballTags());
        // Turning the switch on shows a dialog that names the sport.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Baseball"));
        // Confirms the dialog. The settle after it lets the resulting switch state land.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertTrue(switchOf(card(main, adapter, "9102")).isChecked());
        switchOf(card(main, adapter, "9102")).performClick();
        // The failure message lists the current tags.
        assertFalse(String.valueOf(PushNotificationManager.Instance.getTags()), baseballTags());
        assertFalse(switchOf(card(main, adapter, "9102")).isChecked());

        live.findViewById(R.id.txtViewBoxScore).performClick();
        Intent box = nextStartedActivity(3000);
        assertEquals(ViewBoxScoreActivity.class.getName(), box.getComponent().getClassName());
        // The box score screen receives the game id and a flag for baseball and softball games.
        assertEquals("9102", box.getStringExtra(ViewBoxScoreFragment.INTENT_GAME_ID));
        assertTrue(box.getBooleanExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL, false));
        // turned, the box score screen still shows one box score
        ActivityController<Activity> boxScreen = launch(box);
        // Registered so that teardown destroys this screen too.
        opened.add(boxScreen);
        // recreate tears the activity down and builds it again, as a rotation does. One child in
        // the frame afterwards means the box score was not added twice.
        boxScreen.recreate();
        settle(300);
        assertEquals(1, ((ViewGroup) boxScreen.get().findViewById(R.id.box_score_frame)).getChildCount());

        // listen live: Android creates the service on bind and hands the screen its binder
        AudioStreamService audio = Robolectric.buildService(AudioStreamService.class).create().get();
        // Robolectric hands this binder to any bindService call for the service's component, so
        // the screen connects to the instance created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioStreamService.class), audio.onBind(null));
        TextView listen = (TextView) live.findViewById(R.id.txtListen);
        assertEquals("Listen Live", listen.getText().toString());
        // The tap changes the label at once and starts the service.
        listen.performClick();
        assertEquals("Playing", listen.getText().toString());
        assertEquals(AudioStreamService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        settle(300);
        // Identity check: the application holds the very service object that was bound.
        assertTrue(CoreApplication.getInstance().audioService == audio);
        // The stream URL points at the local backend's audio path.
        assertEquals("http://127.0.0.1:18080/audio/stream/game.wav",
                CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL());
        // without the overlay permission the card asks for it first
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    private static CheckBox switchOf(View card) {
        // The card's notification switch. The cast fails if that view is not a CheckBox.
        return (CheckBox) card.findViewById(R.id.mSwitch);
    }

    private static boolean baseballTags() {
        // Any push tag that starts with "baseball" counts.
        return PushNotificationManager.Instance.getTags().stream().anyMatch(t -> t.startsWith("baseball"));
    }

    /**
     * Works like a Consumer of the data directory, but may throw the checked exceptions that file
     * operations raise.
     */
    interface DataChange {
        void apply(Path data) throws Exception;
    }

    /** Runs the backend on a copy of its data with a change. */
    private void restartBackend(DataChange change) throws Exception {
        // A new temporary directory on each call, so the source data stays untouched for other
        // tests.
        Path data = Files.createTempDirectory("sports2-data");
        // Resolved against the working directory the tests run in.
        Path source = new File("stubs/backend/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each directory is created
            // before files are copied into it. The root maps to the temporary directory itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing against the source and resolving under data keeps the same tree
                // layout.
                Path to = data.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The change runs on the copy before the new server starts, so the server never serves the
        // unchanged files.
        change.apply(data);
        // The old server stops first so the new one can bind the same default port the app already
        // uses.
        server.stop();
        server = new BackendServer(data.toFile()).start(BackendServer.DEFAULT_PORT);
    }

    @Test
    public void emptyScoreboardKeepsTheLoadingImageAndStillRunsStartup() throws Exception {
        // a backend with no games at all
        restartBackend(data -> {
            // The v2 feed answers with an empty game list, and the football schedule is deleted.
            Files.write(data.resolve("sports2/scoreboard_v2.json"), "{\"Games\": []}".getBytes(StandardCharsets.UTF_8));
            Files.delete(data.resolve("sports/schedule/football.json"));
        });

        Activity main = startAndOpen("melvotopba://home");
        // Waits for the football scoreboard request. The result of the wait is not asserted; the
        // fixed settle after it gives the response time to be handled.
        settleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /stats/scoreboard/v3/cfb")), 10000);
        settle(2000);
        // With no games, no adapter is ever set and the loading image stays.
        assertNull(pager(main).getAdapter());
        assertEquals(View.VISIBLE, scoreboard(main).getView().findViewById(R.id.loading_imageview).getVisibility());
        // Nothing is stored either.
        assertTrue(stored().isEmpty());
        // No drawer is open, so there is nothing to close and the call returns false.
        assertFalse(scoreboard(main).closeScoreboardDrawer());

        // Startup still runs through the tutorial result even though the scoreboard is empty.
        ShadowActivity.IntentForResult tutorial = shadowOf(main).getNextStartedActivityForResult();
        RunOnce.GeoLocationsPrompt.resetHasRun();
        shadowOf(main).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        assertTrue(RunOnce.GeoLocationsPrompt.hasRun());
    }

    // --- roster, athlete detail and photos, favourites ---

    private void signIn() {
        // A one-element array so the callback lambda can write the result. -1 means the callback
        // has not run yet.
        int[] result = {-1};
        AuthManager.Instance.loginUser(0, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] != -1, 10000));
        // 0 is the result code expected for a successful sign-in.
        assertEquals(0, result[0]);
    }

    private static void choose(Spinner spinner, String title) {
        // Waits until the spinner's adapter lists the title. If the title appears more than once,
        // indexOf selects the first.
        assertTrue(settleUntil(() -> spinner.getAdapter() != null && titles(spinner).contains(title), 10000));
        spinner.setSelection(titles(spinner).indexOf(title));
        // Gives the selection listener time to load the chosen section.
        settle(300);
    }

    private static List<String> titles(Spinner spinner) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Category items are read by display title, and any other item by its String.valueOf
            // text.
            titles.add(item instanceof Categories ? ((Categories) item).getDisplayTitle() : String.valueOf(item));
        }
        return titles;
    }

    /** The rows of a list as the list builds them: the name (title1) or the header text. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list without an adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row afresh, including rows that are off
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.title1);
            // A row without title1 is read as a header through tvTopRow. A row with neither view
            // throws.
            rows.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.tvTopRow)).getText().toString());
        }
        return rows;
    }

    private static ListView content(Activity main) {
        Fragment content = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Returns null while the container holds no fragment or the fragment's view is not yet
        // created. The cast expects a ListView under listView.
        return content == null || content.getView() == null ? null : (ListView) content.getView().findViewById(R.id.listView);
    }

    /** Sports > Football > Team: the football roster, as the drop-downs open it. */
    private Activity footballRoster() {
        Activity main = startAndOpen("melvotopba://sports/Football");
        // The deep link opens Football, and choosing the Team section shows the roster.
        choose((Spinner) main.findViewById(R.id.spinner_subcategory), "Team");
        // The roster counts as ready once the list shows 4 athletes.
        assertTrue(settleUntil(() -> content(main) != null && content(main).getAdapter() != null
                && content(main).getAdapter().getCount() == 4, 10000));
        return main;
    }

    @Test
    public void aSportWithoutAStringIdIsChosenLikeAnyOther() throws Exception {
        restartBackend(data -> {
            Path file = data.resolve("sports/categories.json");
            // Removes the stringId entry together with its trailing comma, which keeps the JSON
            // valid.
            Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                    .replace("\"stringId\": \"WOMENS_TENNIS\",", "").getBytes(StandardCharsets.UTF_8));
        });
        Activity main = startAndOpen("melvotopba://sports/Football");
        // The sport is chosen through the category spinner, like any other sport.
        choose((Spinner) main.findViewById(R.id.spinner_category), "Women's Tennis");
        // The selected-category preference then holds "107" for it. It is read with a null
        // default, so a missing value fails the check.
        assertEquals("107", PreferencesManager.Instance.retrieveValue(String.class, "Settings",
                SpinnerFragment.PREF_SELECTED_CATEGORY_IDS, (String) null));
    }

    @Test
    public void theRefreshedScheduleReplacesTheStoredOne() throws Exception {
        // A one-element array so the lambda can hand the copy's path back to the test.
        Path[] data = new Path[1];
        restartBackend(copy -> data[0] = copy);
        Activity main = startAndOpen("melvotopba://sports/Football");
        Spinner sections = (Spinner) main.findViewById(R.id.spinner_subcategory);
        // Returns all text of the content fragment when it is the schedule list with a view, and
        // an empty string otherwise. The waits below therefore see nothing while another section
        // is shown.
        java.util.function.Supplier<String> shown = () -> {
            Fragment content = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            return content instanceof ScheduleOlemissListFragment && content.getView() != null ? allText(content.getView()) : "";
        };
        choose(sections, "Schedule");
        assertTrue(settleUntil(() -> shown.get().contains("State Tech"), 10000));
        // the opponent's new name: the next visit shows the stored schedule, then the refreshed one
        Path file = data[0].resolve("sports/schedule/football.json");
        // Edits the file in the copy the running server was started on.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("State Tech", "State Poly")
                .getBytes(StandardCharsets.UTF_8));
        // Leaving for Team and coming back makes the schedule load again.
        choose(sections, "Team");
        choose(sections, "Schedule");
        // The new name appears once the refreshed schedule replaces the stored one.
        assertTrue(settleUntil(() -> shown.get().contains("State Poly"), 10000));
    }

    @Test
    public void rosterIsSortedByJerseyAndATapOpensTheAthlete() {
        ListView list = content(footballRoster());
        assertEquals(Arrays.asList("Alex Carter", "Chris Alvarez", "Jordan Miles", "Sam Brooks"), rows(list));
        // The roster came from the person feed for the football category.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /feed/feeds/person/category/football")));

        // Taps the third row, which opens the athlete screen.
        list.getAdapter().getView(2, null, list).performClick();
        Intent detail = nextStartedActivity(3000);
        assertEquals(AtheleteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the athlete as JSON, including its playerId.
        assertTrue(detail.getStringExtra(AtheleteDetailActivity.KEY_EXTRA_DATA).contains("\"playerId\":\"5012\""));

        // a sport code with a space or a symbol is asked for the same way on every reload
        RosterManager.getInstance().setCategoryName("men's basketball");
        // Two forced refreshes. After refresh i, exactly i requests for the category exist, so
        // each refresh makes one request.
        for (int i = 1; i <= 2; i++) {
            // A final copy of i for the lambda.
            int asked = i;
            RosterManager.getInstance().forceRefresh();
            assertTrue(settleUntil(() -> server.requests().stream().filter(r -> r.contains("/person/category/men")).count() == asked, 5000));
        }
        // Both requests are the same string, so the category is encoded the same way on each
        // reload.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("/person/category/men")).distinct().count());
    }

    @Test
    public void athleteDetailShowsItsTabsProfileAndTogglesTheFavourite() {
        // Signs in first, because the favourite toggle is tested below.
        signIn();
        ListView list = content(footballRoster());
        list.getAdapter().getView(2, null, list).performClick();
        Activity detail = open(nextStartedActivity(3000));

        // The tab strip's first child holds one TextView per tab.
        LinearLayout tabs = (LinearLayout) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Profile", "Stats", "Photos", "Twitter", "Instagram"), names);
        assertEquals("Jordan Miles", ((TextView) detail.findViewById(R.id.player_name)).getText().toString());
        // Lets the profile page fill before its text is read.
        settle(500);
        assertTrue(allText(detail.findViewById(R.id.pager)).contains("Oxford, MS"));

        // the Stats tab loads the player's stats page
        tabs.getChildAt(1).performClick();
        settle(500);
        // Searches every view under the pager for a WebView whose last loaded URL ends with the
        // player's stats path.
        assertTrue(views(detail.findViewById(R.id.pager)).stream().anyMatch(v -> v instanceof WebView
                && String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).endsWith("/api/v2/OLMS/stats/player/profile/5012")));

        // the star of the action bar (the menu as Android builds it from the activity)
        assertFalse(FavoriteManager.Instance.isFavorite(2101));
        MenuItem star = star(detail);
        assertFalse(star.isChecked());
        // Selecting the star toggles the favourite.
        detail.onOptionsItemSelected(star);
        assertTrue(FavoriteManager.Instance.isFavorite(2101));
        // A freshly built menu shows the star checked.
        assertTrue(star(detail).isChecked());
        // Selecting the same item again removes the favourite.
        detail.onOptionsItemSelected(star);
        assertFalse(FavoriteManager.Instance.isFavorite(2101));
    }

    private static MenuItem star(Activity activity) {
        // Builds a new menu on each call through the activity's own onCreateOptionsMenu, so the
        // item reflects the state at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_favourite);
    }

    /** The view and all views under it. */
    private static List<View> views(View view) {
        // Depth-first: the view itself, then each child's subtree in child order.
        List<View> all = new ArrayList<>(Arrays.asList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    private static String allText(View view) {
        StringBuilder text = new StringBuilder();
        // The text of every TextView in that order, one per line.
        views(view).stream().filter(v -> v instanceof TextView).forEach(v -> text.append(((TextView) v).getText()).append('\n'));
        return text.toString();
    }

    @Test
    public void athletePhotosOpenFullScreenAtTheTappedPhoto() {
        ListView list = content(footballRoster());
        list.getAdapter().getView(2, null, list).performClick();
        Activity detail = open(nextStartedActivity(3000));
        LinearLayout tabs = (LinearLayout) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        // The third tab is Photos.
        tabs.getChildAt(2).performClick();
        settle(500);
        // The photo grid is looked up under the pager.
        GridView grid = (GridView) detail.findViewById(R.id.pager).findViewById(R.id.gvPhotos);
        assertEquals(3, grid.getAdapter().getCount());
        // Taps the second photo, at position 1 with id 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent photos = nextStartedActivity(3000);
        assertEquals(AtheleteGalleryActivity.class.getName(), photos.getComponent().getClassName());
        Activity gallery = open(photos);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The gallery starts at the tapped index, 1, which it shows one-based as "2 of 3 photos".
        assertEquals(1, pager.getCurrentItem());
        assertTrue(allText(pager).contains("2 of 3 photos"));
    }

    @Test
    public void favouritesAreGroupedBySportRemovedWithConfirmOpenedAndSynced() throws Exception {
        signIn();
        Activity sports = footballRoster();
        // Switching to baseball loads that sport's roster. Waiting for one of its athletes makes
        // sure it has loaded before favourites are added.
        choose((Spinner) sports.findViewById(R.id.spinner_category), "Baseball");
        assertTrue(settleUntil(() -> rows(content(sports)).contains("Ryan Diaz"), 10000));
        FavoriteManager.Instance.addToFavorite(2201);
        FavoriteManager.Instance.addToFavorite(2101);
        FavoriteManager.Instance.addToFavorite(2102);

        ActivityController<Activity> favorites = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://favorites")));
        opened.add(favorites);
        ListView list = content(favorites.get());
        // Five rows: two sport headers and three athletes.
        assertTrue(settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
        assertEquals(Arrays.asList("Football", "Chris Alvarez", "Jordan Miles", "Baseball", "Ryan Diaz"), rows(list));

        // Row 2 is an athlete, and tapping it opens the detail screen.
        list.getAdapter().getView(2, null, list).performClick();
        assertTrue(nextStartedActivity(3000).getStringExtra(AtheleteDetailActivity.KEY_EXTRA_DATA).contains("Jordan"));

        // the star asks first; cancel keeps the athlete, OK removes it and its empty sport
        list.getAdapter().getView(4, null, list).findViewById(R.id.icon).performClick();
        // Cancelling keeps the favourite.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertTrue(FavoriteManager.Instance.isFavorite(2201));
        list.getAdapter().getView(4, null, list).findViewById(R.id.icon).performClick();
        // Confirming removes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertFalse(FavoriteManager.Instance.isFavorite(2201));
        // The baseball header goes together with its last athlete.
        assertEquals(Arrays.asList("Football", "Chris Alvarez", "Jordan Miles"), rows(list));

        // leaving the screen sends the favourites to the user's account
        favorites.pause();
        // After the pause, the account property holds the remaining ids joined by commas.
        assertTrue(settleUntil(() -> "2101,2102".equals(accountProperty("FavoriteAthletes")), 5000));
    }

    @Test
    public void removingTheLastFavouriteLeavesTheEmptyView() {
        signIn();
        footballRoster();
        // A single favourite, so the list shows one header and one athlete.
        FavoriteManager.Instance.addToFavorite(2103);
        Activity favorites = open(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://favorites")));
        ListView list = content(favorites);
        assertTrue(settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Row 1 is that athlete, and its icon is the star.
        list.getAdapter().getView(1, null, list).findViewById(R.id.icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertEquals(0, list.getAdapter().getCount());
        // With no rows left, the list's empty view is the error text view.
        assertEquals(R.id.tvError, list.getEmptyView().getId());
        assertFalse(FavoriteManager.Instance.isFavorite(2103));
    }

    @Test
    public void favouritesThatLoadAfterTheScreenWasReplacedAreLeftUnshown() {
        ActivityController<Activity> favorites = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://favorites")));
        opened.add(favorites);
        ListView list = content(favorites.get());
        // Waits for the first load.
        assertTrue(settleUntil(() -> list.getAdapter() != null, 10000));
        // Pausing lets the resume below start the load again.
        favorites.pause();
        // the load the screen starts on its return waits for the sports while another screen replaces it
        synchronized (SportSelectionManager.Instance) {
            // The resume and the replacement both happen while the test holds the
            // SportSelectionManager monitor, so the replacement is committed before the monitor is
            // released.
            favorites.resume();
            ((MainActivity) favorites.get()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new Fragment()).addToBackStack(null).commit();
            ((MainActivity) favorites.get()).getSupportFragmentManager().executePendingTransactions();
        }
        // Gives the held-back load time to finish.
        settle(1000);
        // The plain Fragment that replaced the list has no view, so content returns null: the late
        // favourites did not bring a list back.
        assertNull(content(favorites.get()));
    }

    /** A property the backend keeps for the signed-in user (the stand-in's state). */
    @SuppressWarnings("unchecked")
    private String accountProperty(String name) {
        try {
            // Reads the backend's users map, or an empty map if none is stored. Each user's
            // private properties field is read by reflection.
            for (Object user : ((Map<String, Object>) server.state.getOrDefault("accounts.users", new HashMap<>())).values()) {
                java.lang.reflect.Field field = user.getClass().getDeclaredField("properties");
                field.setAccessible(true);
                Object value = ((Map<String, String>) field.get(user)).get(name);
                // The first user holding the property wins.
                if (value != null) {
                    return (String) value;
                }
            }
            // Returns null when no user holds the property.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
