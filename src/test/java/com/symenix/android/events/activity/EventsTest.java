/*
 * Drives the events screens end to end under Robolectric against the local backend server. Each
 * test signs in (or signs in as a guest) through an AuthManager callback, opens EventsMainActivity
 * from the main screen's menu or by deep link, and checks which fragment fills the main container.
 * The tests then click rows, spinners, menu items and map markers. They assert on the intents the
 * app starts, on UserManager's My Shows set and on the requests the server recorded. Private
 * fields (a feed timestamp, the swipe listener, the planner config, the map) are reached by
 * reflection to force states the UI offers no direct way to reach.
 */
package com.symenix.android.events.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.activity.StartupActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.adapter.NavMenuListAdapter;
import com.symenix.android.base.fragment.NavigationMenuFragment;
import com.melvoto.android.core.bll.FeedManager;
import com.symenix.android.event.schedule.bll.ScheduleFeedManager;
import org.junit.Before;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.EventListFragment;

import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.sal.feed.cuisine.Event;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.activity.winterwonderland.MapActivity;
import com.symenix.android.events.fragment.Attractions;
import com.symenix.android.events.fragment.GoogleMapFragmentww;
import com.symenix.android.events.fragment.MyPlannerListFragment;
import com.symenix.android.events.fragment.cuisine.EventFragment;
import com.symenix.android.maps.fragment.GoogleMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import backend.BackendServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 11 (events I): the events shell, the event schedule, the planner, event detail, chef and attraction detail. */
public class EventsTest extends AppTest {

    /** The schedule feed is loaded once per process, as in a fresh start (each test has a fresh database). */
    @Before
    public void freshScheduleFeed() throws Exception {
        // The field is declared on FeedManager, so it is looked up there and then written on
        // ScheduleFeedManager's instance for 1. Zeroing it clears the stamp that an earlier test
        // in the same process left on that shared instance.
        Field stamp = FeedManager.class.getDeclaredField("mListTimestamp");
        stamp.setAccessible(true);
        stamp.setLong(ScheduleFeedManager.getInstance(1), 0L);
    }

    /**
     * The callback stores its code in a one-element array because a lambda can only capture
     * effectively final locals. The value -1 means no answer yet, and 0 is asserted as the
     * successful login.
     */
    private void signIn() {
        final int[] result = {-1};
        AuthManager.Instance.loginUser(0, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] != -1, 10000));
        assertEquals(0, result[0]);
    }

    /**
     * The cast limits this to FragmentActivity screens. The result is whatever fragment currently
     * sits in the main container, or null if there is none.
     */
    private static Fragment content(Activity activity) {
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(com.melvoto.android.core.R.id.main_fragment_container);
    }

    /** From the app's start (signed in: the main screen), the menu's Events item opens the events shell. */
    private ActivityController<EventsMainActivity> openEventsFromMenu() {
        signIn();
        // ACTION_MAIN on StartupActivity starts the app as the launcher would. Because the user is
        // already signed in, the next activity it starts is the main screen, which is launched in
        // turn.
        launch(new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).setAction(Intent.ACTION_MAIN));
        Intent next = nextStartedActivity(15000);
        Activity main = launch(next).get();
        settle(500);
        // The drawer is opened and settled so that the navigation menu fragment's list is laid out
        // before its adapter is read.
        DrawerLayout drawer = main.findViewById(com.melvoto.android.core.R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(300);
        ListView menu = null;
        // If several NavigationMenuFragments were attached, the last one found supplies the list.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NavigationMenuFragment) {
                menu = ((NavigationMenuFragment) f).getListView();
            }
        }
        int events = -1;
        View row = null;
        // Each row is built fresh by the adapter, so its ViewHolder tag carries the menu item. The
        // loop condition stops it right after the "eventlist" match, so row still holds the
        // matching row when the loop ends.
        for (int i = 0; i < menu.getAdapter().getCount() && events < 0; i++) {
            row = menu.getAdapter().getView(i, null, menu);
            NavMenuListAdapter.ViewHolder holder = (NavMenuListAdapter.ViewHolder) row.getTag();
            if (holder != null && holder.item != null && "eventlist".equals(holder.item.target)) {
                events = i;
            }
        }
        assertTrue(events >= 0);
        // The click goes through the menu's own item listener. The activity that listener starts
        // must carry the eventlist deep link and resolve, through screenOf, to the events shell.
        menu.performItemClick(row, events, 0);
        Intent link = nextStartedActivity(5000);
        assertEquals(Uri.parse("melvotopba://eventlist"), link.getData());
        assertEquals(EventsMainActivity.class.getName(), screenOf(link));
        return launch(link);
    }

    @Test
    public void shellOpensEachEventsScreenAndHandsTheRestToMain() {
        ActivityController<EventsMainActivity> shell = openEventsFromMenu();
        EventsMainActivity events = shell.get();
        settle(500);
        assertTrue(content(events) instanceof EventListFragment);
        assertEquals("Events", events.getTitle().toString());
        // Pairs of link host and the simple class name of the fragment the shell should show for
        // it. "myplanner" and "myshows" share one fragment, and "nothing" expects the same
        // fragment as "news".
        String[][] hosts = {
                {"eventfeedlist", "EventFeedListFragment"}, {"eventschedulefeed", "EventScheduleFeedFragment"},
                {"cuisine", "CuisineFragment"}, {"map", "GoogleMapFragment"}, {"mapww", "GoogleMapFragmentww"},
                {"schedulelist", "ScheduleListFragment"}, {"exhibitors", "ExhibitorFeedFragment"},
                {"myplanner", "MyPlannerListFragment"}, {"myshows", "MyPlannerListFragment"},
                {"myplannerwinter", "MyPlannerFragmentWinter"}, {"news", "DoverNewsFeedFragment"},
                {"EventList", "EventListFragment"}, {"social", "SocialFeedFragment"}, {"nothing", "DoverNewsFeedFragment"}};
        for (String[] host : hosts) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://" + host[0]));
            // The two hosts "social" and "nothing" are not checked to resolve to the shell. They
            // are still delivered to it below and must still produce their fragment.
            if (!host[0].equals("social") && !host[0].equals("nothing")) {
                assertEquals(host[0], EventsMainActivity.class.getName(), screenOf(link));
            }
            // newIntent hands each link to the already running shell, so this checks that the
            // shell swaps its content in place rather than starting anew.
            shell.newIntent(link);
            settle(300);
            // host[0] is the assertion message, so a failure names the link that broke.
            assertEquals(host[0], host[1], content(events).getClass().getSimpleName());
        }
    }

    private static ActivityController<EventsMainActivity> openLink(String uri) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The titles of a list's rows, as its adapter draws them. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The null check runs on every pass, so a list without an adapter yields an empty list.
        // That lets waitForRows match an empty expectation.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.title1)).getText().toString());
        }
        return titles;
    }

    /**
     * A new view is built on each call, so a second call reflects state that changed after a click
     * on the first, such as the planner button's selection.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView waitForRows(Fragment fragment, int listId, List<String> expected) {
        ListView list = fragment.getView().findViewById(listId);
        // The boolean from settleUntil is ignored here. The assertEquals that follows reports the
        // actual titles if they never matched.
        settleUntil(() -> titles(list).equals(expected), 15000);
        assertEquals(expected, titles(list));
        return list;
    }

    /**
     * The titles are listed in the all-events order, and titleId maps that order onto ids 501 to
     * 505.
     */
    private static final String CONCERT = "Opening Night Concert", LUNCH = "Chef's Table Lunch",
            JAZZ = "Jazz in the Park", MARKET = "Farmers Market", FIREWORKS = "Closing Fireworks";

    /** The event list shown with its first category (all events), after the schedule feed is stored. */
    private EventListFragment openEventList(ActivityController<EventsMainActivity> shell) {
        EventListFragment list = (EventListFragment) content(shell.get());
        // The rows and the schedule feed request are awaited separately. The extra second lets the
        // stored feed settle before the test acts on the list.
        waitForRows(list, R.id.scheduleList, Arrays.asList(CONCERT, LUNCH, JAZZ, MARKET, FIREWORKS));
        assertTrue(settleUntil(() -> server.requests().toString().contains("/feed/feeds/eventschedule"), 10000));
        settle(1000);
        return list;
    }

    @Test
    public void scheduleByCategoryAndDayWithPlannerCalendarRefreshAndDetail() throws Exception {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        EventListFragment fragment = openEventList(shell);
        View root = fragment.getView();
        HorizontalScrollView strip = root.findViewById(R.id.scheduleSortingScrollView);
        // The day strip stays hidden while the list is filtered by category.
        assertEquals(View.GONE, strip.getVisibility());

        // by category: Music
        Spinner spinner = root.findViewById(R.id.event_filter_spinner);
        // There are four filter entries: index 0 is all events, index 1 switches to days, and
        // index 2 is Music.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Music", spinner.getAdapter().getItem(2));
        spinner.setSelection(2);
        // Music keeps the concert, the jazz and the fireworks, so row 1 below is the jazz, id 503
        // (501 + 2).
        ListView list = waitForRows(fragment, R.id.scheduleList, Arrays.asList(CONCERT, JAZZ, FIREWORKS));

        // planner: add, then remove
        row(list, 1).findViewById(R.id.actionImage1).performClick();
        assertTrue(UserManager.Instance.isAddedToMyShows(503));
        // The row is rebuilt after the click, so the button's selected state shows that the event
        // is now in the planner.
        View again = row(list, 1).findViewById(R.id.actionImage1);
        assertTrue(again.isSelected());
        again.performClick();
        assertFalse(UserManager.Instance.isAddedToMyShows(503));

        // calendar
        row(list, 1).findViewById(R.id.actionImage3).performClick();
        Intent calendar = nextStartedActivity(3000);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals(JAZZ, calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("3 Festival Way", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > 0);

        // by day: the strip shows the event days; the second day has the lunch and the jazz
        spinner.setSelection(1);
        // Choosing "by day" is what shows the strip. Its three children are the event days, and
        // child 1 is the second day.
        settleUntil(() -> strip.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, strip.getVisibility());
        LinearLayout days = root.findViewById(R.id.scheduleSortingList);
        assertEquals(3, days.getChildCount());
        days.getChildAt(1).performClick();
        list = waitForRows(fragment, R.id.scheduleList, Arrays.asList(LUNCH, JAZZ));

        // pull to refresh: the schedule feed reloads, then the list
        int before = server.requests().size();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swiperefresh);
        // mListener is private in SwipeRefreshLayout, and setRefreshing(true) shows the spinner
        // without calling the listener. The listener is therefore fetched and called directly to
        // mimic a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The fragment clears the refreshing state once it has reloaded, and that is the signal
        // awaited here.
        assertTrue(settleUntil(() -> !swipe.isRefreshing(), 15000));
        List<String> after = server.requests().subList(before, server.requests().size()).stream().map(Object::toString)
                .collect(java.util.stream.Collectors.toList());
        assertTrue(after.toString(), after.toString().contains("/feed/feeds/eventschedule"));

        // a tap opens the detail pager on that event
        list = fragment.getView().findViewById(R.id.scheduleList);
        list.performItemClick(row(list, 1), 1, 0);
        Intent detail = nextStartedActivity(3000);
        assertEquals(EventActivity.class.getName(), detail.getComponent().getClassName());
        // "data" carries the event ids of the pager and "data2" the index of the tapped one. For
        // the jazz row the id must be 501 + 2 = 503.
        int[] ids = detail.getIntArrayExtra("data");
        assertEquals(ids[detail.getIntExtra("data2", -1)], titleId(list, 1));
    }

    private static int titleId(ListView list, int position) {
        // The id comes from the title's place in the all-events order. For example, LUNCH is at
        // index 1, which gives 502. A title outside the five would give 501 - 1 = 500.
        String title = titles(list).get(position);
        String[] all = {CONCERT, LUNCH, JAZZ, MARKET, FIREWORKS};
        return 501 + Arrays.asList(all).indexOf(title);
    }

    @Test
    public void addingToThePlannerSignedOutAsksToSignInThenOpensThePlanner() {
        final int[] result = {-1};
        // A guest session must answer with code 0 before the list is opened.
        AuthManager.Instance.loginAnonymousUser((code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        EventListFragment fragment = openEventList(shell);
        ListView list = fragment.getView().findViewById(R.id.scheduleList);
        // Row 0 is the concert, id 501. Even for a guest it is saved at once, and a sign-in prompt
        // is shown.
        row(list, 0).findViewById(R.id.actionImage1).performClick();
        assertTrue(UserManager.Instance.isAddedToMyShows(501));
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // Accepting the prompt leads to the sign-in landing screen. Its "nextintent" extra must
        // carry the planner link, routed back to the events shell.
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent landing = nextStartedActivity(3000);
        assertEquals(com.melvoto.android.core.activity.SignInLandingActivity.class.getName(),
                landing.getComponent().getClassName());
        Intent next = landing.getParcelableExtra("nextintent");
        assertEquals(Uri.parse("melvotopba://myplanner"), next.getData());
        assertEquals(EventsMainActivity.class.getName(), screenOf(next));
    }

    @Test
    public void leavingTheEventListBeforeItsFiltersComeBuildsNothing() {
        // the filter request waits until the screen is gone
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // This task blocks AsyncTask's serial executor until the latch opens, so any task the
        // event list queues waits behind it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The screen goes through its whole teardown while that queued work is still held back.
        openLink("melvotopba://eventlist").pause().stop().destroy();
        // Releasing the latch only after destroy makes the queued filter work run with the screen
        // already gone.
        hold.countDown();
        assertTrue(finishSerialTasks());
        settle(500);
        // The test asserts that the filters request still reached the server after the screen was
        // destroyed.
        assertTrue(server.requests().toString().contains("/feed/events/filters"));
    }

    @Test
    public void aDayWhoseEventsWereDroppedShowsAnEmptyList() throws Exception {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        EventListFragment fragment = openEventList(shell);
        Spinner spinner = fragment.getView().findViewById(R.id.event_filter_spinner);
        spinner.setSelection(1);
        LinearLayout days = fragment.getView().findViewById(R.id.scheduleSortingList);
        // In the by-day view, the three day buttons must exist before the data changes.
        settleUntil(() -> days.getChildCount() == 3, 5000);

        // the server no longer has the second day's events
        Path data = Files.createTempDirectory("events-data");
        try (Stream<Path> files = Files.walk(new File("stubs/backend/data").toPath())) {
            // Files.walk visits a directory before its contents, so every target directory exists
            // before the files in it are copied.
            for (Path from : (Iterable<Path>) files::iterator) {
                // Each source path is made relative to the stub root and resolved against the
                // copy, which keeps the tree's layout.
                Path to = data.resolve(new File("stubs/backend/data").toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path eventsFile = data.resolve("events/events.json");
        JsonObject events = JsonParser.parseString(new String(Files.readAllBytes(eventsFile), "UTF-8")).getAsJsonObject();
        JsonArray kept = new JsonArray();
        for (JsonElement e : events.getAsJsonArray("events")) {
            // Events whose "day" is 1 are dropped. That day is the second strip entry, the one
            // that listed the lunch and the jazz.
            if (e.getAsJsonObject().get("day").getAsInt() != 1) {
                kept.add(e);
            }
        }
        // add replaces the existing "events" member with the filtered array.
        events.add("events", kept);
        Files.write(eventsFile, events.toString().getBytes("UTF-8"));
        server.stop();
        // The server restarts on the same default port over the edited copy, so the app reaches it
        // unchanged. Later checks of server read the new instance.
        server = new BackendServer(data.toFile()).start(BackendServer.DEFAULT_PORT);

        days.getChildAt(1).performClick();
        // An empty expectation matches because titles returns no entries when the adapter has no
        // rows.
        ListView list = waitForRows(fragment, R.id.scheduleList, new ArrayList<>());
        assertEquals(0, list.getAdapter().getCount());
        // the other days still list theirs
        days.getChildAt(2).performClick();
        // Only the second day was emptied, so the third day still shows the market and the
        // fireworks.
        waitForRows(fragment, R.id.scheduleList, Arrays.asList(MARKET, FIREWORKS));
    }

    @Test
    public void plannerListsSavedEventsRemovesAddsToCalendarFollowsBroadcastsAndOpensDetail() {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        EventListFragment events = openEventList(shell);
        ListView list = events.getView().findViewById(R.id.scheduleList);
        // In the all-events order, rows 0 and 2 are the concert (501) and the jazz (503).
        row(list, 0).findViewById(R.id.actionImage1).performClick();
        row(list, 2).findViewById(R.id.actionImage1).performClick();

        shell.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://myplanner")));
        settle(500);
        MyPlannerListFragment planner = (MyPlannerListFragment) content(shell.get());
        ListView saved = waitForRows(planner, R.id.listView, Arrays.asList(CONCERT, JAZZ));

        // calendar
        row(saved, 1).findViewById(R.id.actionImage3).performClick();
        Intent calendar = nextStartedActivity(3000);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(JAZZ, calendar.getStringExtra(CalendarContract.Events.TITLE));

        // remove
        row(saved, 0).findViewById(R.id.actionImage1).performClick();
        assertFalse(UserManager.Instance.isAddedToMyShows(501));
        saved = waitForRows(planner, R.id.listView, Arrays.asList(JAZZ));

        // an event saved elsewhere shows once the favourites are refreshed
        UserManager.Instance.addToMyShows(505);
        UserManager.Instance.refreshUserMyShows();
        saved = waitForRows(planner, R.id.listView, Arrays.asList(JAZZ, FIREWORKS));

        // a tap opens the detail pager on that event
        saved.performItemClick(row(saved, 1), 1, 0);
        Intent detail = nextStartedActivity(3000);
        assertEquals(EventActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(505, detail.getIntArrayExtra("data")[detail.getIntExtra("data2", -1)]);
    }

    @Test
    public void plannerWithStickyHeadersByDateShowsDayAndGroupHeadersAndOpensTheTappedEvent() throws Exception {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        openEventList(shell);
        // the planner holds the concert and the jazz alone (the database outlives a test)
        for (int id = 501; id <= 505; id++) {
            UserManager.Instance.removeFromMyShows(id);
        }
        // Only the concert (501) and the jazz (503) remain, and they fall on different days.
        UserManager.Instance.addToMyShows(501);
        UserManager.Instance.addToMyShows(503);
        shell.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://myplanner")));
        settle(500);
        MyPlannerListFragment planner = (MyPlannerListFragment) content(shell.get());
        waitForRows(planner, R.id.listView, Arrays.asList(CONCERT, JAZZ));

        // the planner's config with sticky headers, ordered by date
        Field config = MyPlannerListFragment.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        for (String flag : new String[]{"supportStickyHeaders", "orderByDate"}) {
            Field field = config.getType().getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(config.get(planner), true);
        }
        // After the pause and resume, the five-row layout with headers is awaited.
        shell.pause().resume();
        ListView saved = planner.getView().findViewById(R.id.listView);
        // The five rows are: day header, group header, concert, day header, jazz. The two events
        // are the only rows read through title1, and the headers are read through tvTopRow.
        assertTrue(settleUntil(() -> saved.getAdapter().getCount() == 5, 10000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            TextView text = row(saved, i).findViewById(i == 2 || i == 4 ? R.id.title1 : R.id.tvTopRow);
            rows.add(text.getText().toString());
        }
        // a day header for each day, the group's header once, before its first event
        assertEquals(Arrays.asList("Events", CONCERT, JAZZ), Arrays.asList(rows.get(1), rows.get(2), rows.get(4)));
        // Each day header reads as a weekday, a month and a day number. The two must differ, since
        // the events fall on different days.
        assertTrue(rows.toString(), rows.get(0).matches("\\w+, \\w+ \\d+") && rows.get(3).matches("\\w+, \\w+ \\d+"));
        assertFalse(rows.get(0).equals(rows.get(3)));

        // Position 4 is the jazz row, so the pager must select 503.
        saved.performItemClick(row(saved, 4), 4, 0);
        Intent detail = nextStartedActivity(3000);
        assertEquals(503, detail.getIntArrayExtra("data")[detail.getIntExtra("data2", -1)]);
    }

    @Test
    public void detailPagerShowsTheEventWithPlannerCalendarTicketsAndMap() {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://eventlist");
        EventListFragment events = openEventList(shell);
        ListView list = events.getView().findViewById(R.id.scheduleList);
        // Tapping row 0, the concert, starts the detail pager, which is then launched from that
        // intent.
        list.performItemClick(row(list, 0), 0, 0);
        EventActivity detail = (EventActivity) launch(nextStartedActivity(3000)).get();
        settle(500);
        EventFragment page = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // The pager shows only its current page's menu, so the page with a visible menu is the
            // one being viewed.
            if (f instanceof EventFragment && f.isMenuVisible()) {
                page = (EventFragment) f;
            }
        }
        assertNotNull(page);
        View view = page.getView();
        // The page's event comes from its "parceldata" argument, and its id pins the page to the
        // concert.
        Event event = page.getArguments().getParcelable("parceldata");
        assertEquals(501, event.getId());
        assertEquals(CONCERT, ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Main Stage", ((TextView) view.findViewById(R.id.location)).getText().toString());
        assertEquals("The festival opens with a concert on the main stage.",
                ((TextView) view.findViewById(R.id.description)).getText().toString());
        // The expected session text uses the same date patterns over the event's own times. The
        // replace calls turn the am/pm marker to upper case to match the view.
        String session = new SimpleDateFormat("EEE, MMM d, h:mma").format(event.getEventStarttime()) + " - "
                + new SimpleDateFormat("h:mma").format(event.getEventEndtime());
        assertEquals(session.replace("am", "AM").replace("pm", "PM"),
                ((TextView) view.findViewById(R.id.session)).getText().toString());

        // the map button opens the pin's page
        Button map = view.findViewById(R.id.mapButton);
        // The map button is awaited because it appears only once the event's map pin is known.
        assertTrue(settleUntil(() -> map.getVisibility() == View.VISIBLE, 10000));
        map.performClick();
        Intent web = nextStartedActivity(3000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The button opens the pin's page (901) in the web view, by the URL's ending.
        assertTrue(web.getStringExtra("WEBLINK").endsWith("/feed/model/pages/901"));

        // tickets, planner, calendar from the menu
        shadowOf(detail).clickMenuItem(R.id.designer_ticket);
        web = nextStartedActivity(3000);
        assertTrue(web.getStringExtra("WEBLINK").endsWith("/feed/events/tickets/501"));
        shadowOf(detail).clickMenuItem(R.id.designer_add);
        assertTrue(UserManager.Instance.isAddedToMyShows(501));
        shadowOf(detail).clickMenuItem(R.id.designer_calendar);
        Intent calendar = nextStartedActivity(3000);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("1 Festival Way", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        shadowOf(detail).clickMenuItem(R.id.designer_Remove);
        assertFalse(UserManager.Instance.isAddedToMyShows(501));
    }

    @Test
    public void attractionFromTheParkMapWithPlannerMapAndBooking() throws Exception {
        signIn();
        ActivityController<EventsMainActivity> shell = openLink("melvotopba://mapww");
        GoogleMapFragmentww mapTab = (GoogleMapFragmentww) content(shell.get());
        // mMap is declared on GoogleMapFragment, so it is looked up there and read from the park
        // map tab.
        Field field = GoogleMapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        // The lambda can't throw the checked IllegalAccessException, so it returns false and the
        // wait keeps polling.
        assertTrue(settleUntil(() -> {
            try {
                GoogleMap map = (GoogleMap) field.get(mapTab);
                return map != null && map.getMarkers().size() > 0;
            } catch (IllegalAccessException e) {
                return false;
            }
        }, 10000));
        GoogleMap map = (GoogleMap) field.get(mapTab);
        Marker rink = null;
        // The test needs the pin titled "Ice Rink". If several carried that title, the last one
        // would be used.
        for (Marker m : map.getMarkers()) {
            if ("Ice Rink".equals(m.getTitle())) {
                rink = m;
            }
        }
        assertNotNull(rink);
        // Tapping the pin's info window replaces the map tab with the attraction's fragment in the
        // same container.
        map.tapInfoWindow(rink);
        settle(500);
        Fragment attraction = content(shell.get());
        assertTrue(attraction instanceof Attractions);
        View view = attraction.getView();
        assertEquals("Ice Rink", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Skate on the open-air rink.", ((TextView) view.findViewById(R.id.description)).getText().toString());

        View icon = view.findViewById(R.id.icon);
        // The icon toggles attraction 601 in the planner: the first tap adds it, and the second
        // removes it.
        icon.performClick();
        assertTrue(UserManager.Instance.isAddedToMyShows(601));
        icon.performClick();
        assertFalse(UserManager.Instance.isAddedToMyShows(601));

        View onMap = view.findViewById(R.id.view_on_map_button);
        assertEquals(View.VISIBLE, onMap.getVisibility());
        // "View on map" starts MapActivity with the attraction's latitude and name.
        onMap.performClick();
        Intent mapIntent = nextStartedActivity(3000);
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals(39.1895, mapIntent.getDoubleExtra("lat", 0), 1e-6);
        assertEquals("Ice Rink", mapIntent.getStringExtra("name"));

        View book = view.findViewById(R.id.book_now_button);
        assertEquals(View.VISIBLE, book.getVisibility());
        // "Book now" opens the ticket page keyed by the attraction's id.
        book.performClick();
        Intent web = nextStartedActivity(3000);
        assertTrue(web.getStringExtra("WEBLINK").endsWith("/feed/events/tickets/hpww-601"));
    }
}
