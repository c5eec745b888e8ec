/*
 * Tests the sports features. These are the favourite-sports picker and syncing the picks to the
 * account's property bag on the backend. Also covered are the sports screen with its category and
 * section drop-downs, how sport-news pages are stored, and the schedule list and box scores.
 * Before each test the category catalogue and favourites are cleared, and each test then starts
 * the app, which loads the catalogue again. The helpers read selected categories through the
 * content provider, tap list rows and pick drop-down entries by their displayed title, and collect
 * text from view trees. With these, assertions compare what a user would see.
 */
package com.melvoto.android.core.activity.olemiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.OlemissFeedManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.olemiss.OlemissFeedFragment;
import com.melvoto.android.core.fragment.olemiss.ScheduleOlemissListFragment;
import com.melvoto.android.core.fragment.olemiss.SpinnerFragment;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;
import com.melvoto.android.core.fragment.tlg.TalentListFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symenix.android.base.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 7, sports I: sports selection, sport news with section drop-downs, schedule, box score. */
public class SportsTest extends AppTest {

    @Before
    public void freshSports() {
        // the app's singletons outlive a test, the database does not
        SportSelectionManager.Instance.clearCategories();
        // Clears both before every test, so a choice made in one test cannot show up as selected
        // in the next.
        SportSelectionManager.Instance.deleteAllFavorites();
    }

    private static Intent launcherIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).setAction(Intent.ACTION_MAIN);
    }

    /** Runs the app's start (which loads the sports catalogue) and returns the screen it opens next. */
    private static Intent startApp() {
        launch(launcherIntent());
        return nextStartedActivity(15000);
    }

    private void signIn() {
        final int[] result = {-1};
        AuthManager.Instance.loginUser(0, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] != -1, 10000));
        assertEquals(0, result[0]);
    }

    /** The category ids marked selected in sports_categories. */
    private static List<Integer> selectedInDb() {
        List<Integer> ids = new ArrayList<>();
        // Keeps rows whose is_selected is "1", ordered by sort_order. Picking Football then
        // Softball therefore reads back as [103, 105]. A null cursor gives an empty list.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.SelectedSports),
                new String[]{"category_id"}, "is_selected = ?", new String[]{"1"}, "sort_order ASC")) {
            while (c != null && c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    private static ListView sportsList(Activity selection) {
        ListView list = selection.findViewById(R.id.sportsList);
        // The catalogue loads asynchronously, so the test waits until the list has an adapter and
        // has drawn rows.
        assertTrue(settleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));
        return list;
    }

    private static void tapSport(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Categories) list.getAdapter().getItem(i)).getDisplayTitle())) {
                // Matching uses adapter positions, but getChildAt takes an index among visible
                // children, hence the offset by the first visible position. Tapping the same title
                // again toggles it back off.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError("no sport " + title);
    }

    @Test
    public void firstStartPicksFavouriteSportsThenOpensTheMainScreenAndTheirScheduleAndRoster() {
        // Starts signed out, so start-up routes to the landing.
        AuthManager.Instance.logoutUserInternal();
        Intent next = startApp();
        assertEquals(SignInLandingActivity.class.getName(), next.getComponent().getClassName());

        // Skip signs in anonymously and goes on to the picker
        launch(next).get().findViewById(R.id.btn_skip).performClick();
        next = nextStartedActivity(10000);
        assertEquals(SportsSelectionActivity.class.getName(), next.getComponent().getClassName());

        Activity selection = launch(next).get();
        ListView list = sportsList(selection);
        // Named next_ because next already holds the Intent.
        Button next_ = selection.findViewById(R.id.continueButton);
        // Continue stays disabled while nothing is selected.
        assertFalse(next_.isEnabled());
        tapSport(list, "Football");
        // Baseball is tapped twice and so ends deselected. Football and Softball remain, stored as
        // [103, 105] in sort order.
        tapSport(list, "Baseball");
        tapSport(list, "Baseball");
        tapSport(list, "Softball");
        assertTrue(next_.isEnabled());
        next_.performClick();

        next = nextStartedActivity(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(selection.isFinishing());
        assertTrue(settleUntil(() -> selectedInDb().equals(Arrays.asList(103, 105)), 5000));
        // anonymous: nothing goes to the property bag
        assertFalse(server.requests().toString().contains("propertybag"));

        // the menu's Schedule and Roster show the first favourite sport's schedule and team
        MainActivity main = openMain("melvotopba://schedule");
        // Football is the first favourite. The Schedule link shows the schedule fragment with
        // Football in the category drop-down, and the Roster link shows the team list.
        settle(1000);
        assertTrue(content(main) instanceof ScheduleOlemissListFragment);
        assertEquals("Football", ((Categories) ((Spinner) main.findViewById(R.id.spinner_category)).getSelectedItem())
                .getDisplayTitle());
        main = openMain("melvotopba://roster");
        settle(1000);
        assertTrue(content(main) instanceof TalentListFragment);
    }

    /** The menu's "My Sports" target, for the manifest to resolve as Android would. */
    private static Intent mySportsLink() {
        // Setting only the package, with no component, lets this app's manifest choose the
        // activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://sportsselection"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void aFailedPropertyBagSyncKeepsTheChoiceAndTheNextSyncSendsIt() throws Exception {
        // Signing in before the start marks the account's saved favourite, 103, on the picker.
        signIn();
        startApp();
        Activity selection = launch(mySportsLink()).get();
        ListView list = sportsList(selection);
        assertTrue(settleUntil(() -> selectedInDb().equals(Arrays.asList(103)), 5000));

        // With the backend down, adding Softball still saves [103, 105] on the device and moves on
        // to MainActivity. The two-second pause lets the failed sync attempt finish.
        server.stop();
        tapSport(list, "Softball");
        selection.findViewById(R.id.continueButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity(5000).getComponent().getClassName());
        assertTrue(settleUntil(() -> selectedInDb().equals(Arrays.asList(103, 105)), 5000));
        settle(2000);

        // back online: Skip on the picker syncs the choice kept on the device
        server.start(BackendServer.DEFAULT_PORT);
        // No property-bag POST is in the request log before Skip is pressed.
        assertFalse(server.requests().contains("POST /user/propertybag"));
        selection = launch(mySportsLink()).get();
        sportsList(selection);
        selection.findViewById(R.id.skipText).performClick();
        // Skip on the picker posts the choice kept on the device. The stored favourites value
        // becomes "103,105".
        assertTrue(settleUntil(() -> server.requests().contains("POST /user/propertybag"), 5000));
        assertEquals("103,105", SportSelectionManager.Instance.getUserFavoriteSports().getValue());
    }

    @Test
    public void mySportsMenuItemEditsTheFavouritesAndSyncsThemToTheBackend() throws Exception {
        signIn();
        assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());

        Activity selection = launch(mySportsLink()).get();
        ListView list = sportsList(selection);
        // the favourites kept in the user's property bag (103,109) are marked
        assertTrue(settleUntil(() -> selectedInDb().equals(Arrays.asList(103)), 5000));
        // Football deselects the preselected 103 and Men's Basketball adds 106. After Continue,
        // the database and the synced value both hold only 106, and the saved 109 is not kept.
        tapSport(list, "Football");
        tapSport(list, "Men's Basketball");
        selection.findViewById(R.id.continueButton).performClick();

        assertEquals(MainActivity.class.getName(), nextStartedActivity(5000).getComponent().getClassName());
        assertTrue(settleUntil(() -> server.requests().contains("POST /user/propertybag"), 5000));
        assertEquals(Arrays.asList(106), selectedInDb());
        assertEquals("106", SportSelectionManager.Instance.getUserFavoriteSports().getValue());
    }

    // ---- the sports screens of the main screen

    private static MainActivity openMain(String uri) {
        // Sending a URI to MainActivity by explicit class chooses which section it shows.
        return (MainActivity) launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    private static Fragment content(MainActivity main) {
        // The main screen shows each section as the fragment in main_fragment_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Picks the entry with this text in a drop-down, as a user does. */
    private static void pick(MainActivity main, int spinnerId, String title) {
        Spinner spinner = main.findViewById(spinnerId);
        // The category drop-down holds Categories and the section drop-down plain strings. Items
        // are compared by display title or by the item itself, and the pause lets the selection
        // listener swap fragments.
        assertTrue(settleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (title.equals(item instanceof Categories ? ((Categories) item).getDisplayTitle() : item)) {
                spinner.setSelection(i);
                settle(500);
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static List<String> entries(MainActivity main, int spinnerId) {
        Spinner spinner = main.findViewById(spinnerId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            // Any item that is not a Categories is cast to String, which suits the section
            // drop-down.
            titles.add(item instanceof Categories ? ((Categories) item).getDisplayTitle() : (String) item);
        }
        return titles;
    }

    /** The texts of all TextViews under a view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Visits children depth-first in order, so texts come out in layout order, as the
        // box-score row assertions need.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String pref(String key) {
        // Reads the "Settings" preferences as a String with a null default, so an unset key gives
        // null.
        return PreferencesManager.Instance.retrieveValue(String.class, "Settings", key, (String) null);
    }

    @Test
    public void sportsScreenShowsTheChosenSportsNewsAndSwitchesSectionsByTheDropDowns() {
        AuthManager.Instance.logoutUserInternal();
        startApp();
        MainActivity main = openMain("melvotopba://sports");
        assertTrue(content(main) instanceof OlemissFeedFragment);
        // no favourite sport: My Sports is left out of the catalogue
        pick(main, R.id.spinner_category, "Football");
        // All Sports comes first, followed by the catalogue. With no favourite sport there is no
        // My Sports entry.
        assertEquals(Arrays.asList("All Sports", "Football", "Baseball", "Softball", "Men's Basketball",
                "Women's Tennis"), entries(main, R.id.spinner_category));
        assertEquals(Arrays.asList("News", "Schedule", "Team"), entries(main, R.id.spinner_subcategory));
        // Picking a sport stores its code and id in preferences, here "football" and "103".
        assertEquals("football", pref(SpinnerFragment.PREF_SELECTED_CATEGORY_CODE));
        assertEquals("103", pref(SpinnerFragment.PREF_SELECTED_CATEGORY_IDS));

        ListView news = content(main).getView().findViewById(android.R.id.list);
        // The news list shows football items only, fetched with subCategory=football; the baseball
        // item never appears.
        assertTrue(settleUntil(() -> texts(news).contains("Rebels win the home opener 31-10"), 10000));
        assertFalse(texts(news).contains("Pitching staff previewed for spring"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /feed/feeds/sportnews") && r.contains("subCategory=football")));

        // The section drop-down swaps the content fragment. Schedule also sets the screen title,
        // and Team shows the roster list.
        pick(main, R.id.spinner_subcategory, "Schedule");
        assertTrue(content(main) instanceof ScheduleOlemissListFragment);
        assertEquals("Schedule", main.getTitle().toString());
        pick(main, R.id.spinner_subcategory, "Team");
        assertTrue(content(main) instanceof TalentListFragment);

        // another sport keeps the section; the choice is kept for the next visit
        pick(main, R.id.spinner_category, "Baseball");
        // Changing the sport keeps the Team section and stores the new code. A freshly opened
        // sports screen then starts on Baseball.
        assertEquals("Team", ((Spinner) main.findViewById(R.id.spinner_subcategory)).getSelectedItem());
        assertEquals("baseball", pref(SpinnerFragment.PREF_SELECTED_CATEGORY_CODE));
        main = openMain("melvotopba://sports");
        settle(1000);
        assertEquals("Baseball", ((Categories) ((Spinner) main.findViewById(R.id.spinner_category)).getSelectedItem())
                .getDisplayTitle());
    }

    /** The sport-news rows stored for an item under a category. */
    private static int storedNews(int category, int item) {
        // Counts rows by feed name, by the category kept in feed_sort_number_1, and by item id. A
        // count of 1 means the item is stored once for that category.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ListProvider.getContentUri(),
                new String[]{"_id"}, "feed_name = ? AND feed_sort_number_1 = ? AND feed_item_id = ?",
                new String[]{"sportnews", String.valueOf(category), String.valueOf(item)}, null)) {
            return c.getCount();
        }
    }

    /** Loads the sport news of a category as its list does: from the first page, or the next page. */
    private static void loadNews(String categoryId, String code, boolean nextPage) {
        // Writes the same preference keys the category drop-down writes. Then it asks the shared
        // feed manager for the first page (forceRefresh) or the following page (nextPage), and
        // waits until its status leaves Loading.
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SpinnerFragment.PREF_SELECTED_CATEGORY_IDS, categoryId);
        PreferencesManager.Instance.storeKeyValue(String.class, "Settings", SpinnerFragment.PREF_SELECTED_CATEGORY_CODE, code);
        OlemissFeedManager news = OlemissFeedManager.getInstance();
        news.setFeedName("sportnews");
        if (nextPage) {
            news.nextPage();
        } else {
            news.forceRefresh();
        }
        assertTrue(settleUntil(() -> news.getStatus() != LoadStatus.Loading, 10000));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sportNewsPagesKeepOneRowOfAnItemInEachCategory() throws Exception {
        // football's news alone, two a page; its newest item has no modified date
        Field values = Config.class.getDeclaredField("mValues");
        // Sets config entry 202 to "2" in Config's private map.
        values.setAccessible(true);
        ((Map<Integer, String>) values.get(Config.Instance)).put(202, "2");
        // Copies the football feed into a temporary directory and restarts the backend on that
        // directory at the default port. Later writes to this file change what the backend serves.
        Path data = Files.createTempDirectory("sports-data");
        Path file = Files.createDirectories(data.resolve("sports/feeds/football")).resolve("sportnews.json");
        JsonObject feed = JsonParser.parseString(server.data("sports/feeds/football/sportnews.json")).getAsJsonObject();
        JsonArray blocks = feed.getAsJsonArray("blocks");
        blocks.get(0).getAsJsonObject().remove("modifiedDate");
        Files.write(file, feed.toString().getBytes("UTF-8"));
        server.stop();
        server = new BackendServer(data.toFile()).start(BackendServer.DEFAULT_PORT);

        // Loading All Sports (100) then Football (103) stores item 6102 once under each. The same
        // item may live in two categories but only once in each.
        loadNews("100", "all_sports", false);
        loadNews("103", "football", false);
        assertEquals(1, storedNews(100, 6102));
        assertEquals(1, storedNews(103, 6102));

        // two newer items come, and the second one is edited: the next page repeats the first two
        for (int id : new int[]{6106, 6107}) {
            // Each copy of the first block gets a new id and a start date one day apart, computed
            // from id minus 6105, so both sort ahead of the older items.
            JsonObject newer = blocks.get(0).getAsJsonObject().deepCopy();
            newer.addProperty("id", id);
            newer.addProperty("startDate", "2026-11-2" + (id - 6105) + "T15:00:00");
            blocks.add(newer);
        }
        blocks.get(1).getAsJsonObject().addProperty("modifiedDate", "2026-11-21T09:00:00");
        Files.write(file, feed.toString().getBytes("UTF-8"));
        // With two items a page and two newer items added, page 2 now holds the items that page 1
        // held before. Loading it still leaves one row for 6101 and one for 6102 under 103, and
        // one for 6102 under 100.
        loadNews("103", "football", true);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("subCategory=football") && r.contains("page=2")));
        assertEquals(1, storedNews(103, 6101));
        assertEquals(1, storedNews(103, 6102));
        assertEquals(1, storedNews(100, 6102));
    }

    /** Opens the schedule of a sport as a user does: the sports screen, the sport, then its Schedule section. */
    private RecyclerView schedule(MainActivity main, String sport) {
        pick(main, R.id.spinner_category, sport);
        // Opens the schedule the way a user does, through the category drop-down and then the
        // Schedule section. It returns the fragment's RecyclerView.
        pick(main, R.id.spinner_subcategory, "Schedule");
        assertTrue(content(main) instanceof ScheduleOlemissListFragment);
        return content(main).getView().findViewById(R.id.recyclerView);
    }

    private static List<String> rowTexts(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that have been laid out, so the list is
        // scrolled and settled first; a row never laid out would give null.
        list.scrollToPosition(position);
        settle(300);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void scheduleListsPastAndComingGamesUnderMonthsWithTicketsAndBoxScores() {
        AuthManager.Instance.logoutUserInternal();
        startApp();
        MainActivity main = openMain("melvotopba://sports");
        RecyclerView list = schedule(main, "Football");
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // Football's schedule is requested as a POST to the v3 cfb endpoint with allgames=true.
        assertTrue(server.requests().contains("POST /stats/api/v3/pba/stats/schedule/cfb?allgames=true"));

        // 4 past games (Sep, Sep, Oct, Nov 2026), 2 coming ones (Jan, Sep 2027): one header per month
        StringBuilder types = new StringBuilder();
        // Collects each row's view type as one digit.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.append(list.getAdapter().getItemViewType(i));
        }
        // 0 is a month header, 2 a past game and 1 a coming game. Four past games in three months
        // plus two coming games in two months give eleven rows. Position 4 is the third past game,
        // 7 the header of the first coming month, and 8 that month's game.
        assertEquals("02202020101", types.toString());
        assertEquals(Arrays.asList("September 2026"), rowTexts(list, 0));
        // The first game's row shows its score as "10 - 31".
        assertTrue(rowTexts(list, 1).contains("10 - 31"));
        assertEquals(Arrays.asList("January 2027"), rowTexts(list, 7));
        List<String> coming = rowTexts(list, 8);
        assertTrue(coming.toString(), coming.contains("Coast University"));

        // the buy-tickets link opens the in-app browser
        list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.btnBuy).performClick();
        // The buy button clicked above starts an Intent with the browser deep link and the ticket
        // address in the "WEBLINK" extra.
        Intent browser = nextStartedActivity(2000);
        assertEquals(Uri.parse("melvotopba://browser"), browser.getData());
        assertEquals("http://127.0.0.1:18080/tickets/2005", browser.getStringExtra("WEBLINK"));

        // a past game opens its box score: four quarters and an overtime
        rowTexts(list, 4);
        // The rowTexts call above scrolls position 4 into layout so its holder exists. That past
        // game opens a box score with no base/softball flag.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent boxScore = nextStartedActivity(2000);
        assertEquals(ViewBoxScoreActivity.class.getName(), boxScore.getComponent().getClassName());
        assertFalse(boxScore.hasExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL));
        Activity box = launch(boxScore).get();
        TableLayout table = box.findViewById(R.id.boxScoreTable);
        assertEquals(Arrays.asList("Team", "1", "2", "3", "4", "OT", "T"), texts(table.getChildAt(0)));
        // Quarter scores add up to the total column: 7+10+0+10+0 = 27 in the first team row and
        // 0+10+7+10+3 = 30 in the second.
        assertEquals(Arrays.asList("Bay University", "7", "10", "0", "10", "0", "27"), texts(table.getChildAt(1)));
        assertEquals(Arrays.asList("Home U", "0", "10", "7", "10", "3", "30"), texts(table.getChildAt(2)));
        assertEquals("Final", ((TextView) box.findViewById(R.id.boxScoreStatus)).getText().toString());

        // the menu's Schedule item shows the schedule of the sport chosen last, its drop-down on Schedule
        main = openMain("melvotopba://schedule");
        // The Schedule link shows the schedule of the sport chosen last, with Schedule selected in
        // the section drop-down.
        settle(1000);
        assertTrue(content(main) instanceof ScheduleOlemissListFragment);
        assertEquals("Schedule", ((Spinner) main.findViewById(R.id.spinner_subcategory)).getSelectedItem());
    }

    @Test
    public void baseballBoxScoreShowsInningsRunsHitsAndErrorsAndASportWithNoGamesListsNone() {
        AuthManager.Instance.logoutUserInternal();
        startApp();
        MainActivity main = openMain("melvotopba://sports");
        RecyclerView list = schedule(main, "Baseball");
        // Baseball's schedule has exactly seven rows. Row 2 is a game whose box-score Intent
        // carries the base/softball flag as true.
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() == 7, 10000));
        rowTexts(list, 2);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent boxScore = nextStartedActivity(2000);
        assertTrue(boxScore.getBooleanExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL, false));
        TableLayout table = launch(boxScore).get().findViewById(R.id.boxScoreTable);
        // ten innings (extra ones are numbered on), then runs, hits and errors
        assertEquals(Arrays.asList("Team", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "R", "H", "E"),
                texts(table.getChildAt(0)));
        // The innings add up to the R column: 0+0+2+0+0+0+1+0+0+1 = 4, followed by 11 hits and 1
        // error.
        assertEquals(Arrays.asList("Home U", "0", "0", "2", "0", "0", "0", "1", "0", "0", "1", "4", "11", "1"),
                texts(table.getChildAt(1)));

        RecyclerView none = schedule(main, "Women's Tennis");
        // Women's Tennis is requested at the v2 wtennis endpoint. After the reply has settled the
        // list has no rows at all, not even a month header.
        assertTrue(settleUntil(() -> server.requests().contains("POST /stats/api/v2/pba/stats/schedule/wtennis"), 5000));
        settle(1000);
        assertEquals(0, none.getAdapter().getItemCount());
    }
}
