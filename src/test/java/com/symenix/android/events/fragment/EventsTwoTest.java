/*
 * Opens events deep links as Android routes them and checks what each screen shows: the map tabs
 * and their pins, the attraction's own map, the designer galleries, the exhibitor feed with its ad
 * banner, the cuisine and schedule feeds, and a chef's detail with its My Shows menu. Every screen
 * comes through open, which clears the queue of started activities, so nextStartedActivity only
 * sees what a test's own taps start. Hidden state is read by reflection: feed row ids from mIDArr,
 * config values from mValues, and the map through its fragment's getMapAsync. The @Before step
 * loads the server parameters that the asserted URLs start with.
 */
package com.symenix.android.events.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.fashion.GalleryDesignerActivity;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.fragment.AdBannerFragment;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.event.schedule.fragment.ScheduleListFragment;
import com.symenix.android.events.R;
import com.symenix.android.events.activity.EventsMainActivity;
import com.symenix.android.events.activity.cuisine.EventActivity;
import com.symenix.android.events.activity.cuisine.ExhibitorFeedActivity;
import com.symenix.android.events.activity.fashion.CollectionGalleryActivity;
import com.symenix.android.events.activity.winterwonderland.MapActivity;
import com.symenix.android.events.fragment.cuisine.ChefFragment;
import com.symenix.android.events.fragment.cuisine.CuisineFragment;
import com.symenix.android.events.fragment.cuisine.EventScheduleFeedFragment;
import com.symenix.android.maps.fragment.GoogleMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Events II (issue 12): the map tabs and the attraction's map, the designer collection gallery,
 * the exhibitor feed, and the cuisine / schedule feeds, each opened by its deep link as Android
 * routes it (data: events/map.json, events/events.json, events2/*.json).
 */
public class EventsTwoTest extends AppTest {

    @Before
    public void serverParams() {
        // what startup loads before the main screen (image and page base URLs)
        assertTrue(ServerManager.Instance.loadBackground());
    }

    @Test
    public void eachEventsLinkOpensItsFragmentInTheEventsMainScreen() {
        // A LinkedHashMap keeps the hosts in insertion order, and each key is the assertion
        // message.
        Map<String, Class<?>> hosts = new LinkedHashMap<>();
        hosts.put("map", GoogleMapFragment.class);
        hosts.put("mapww", GoogleMapFragmentww.class);
        hosts.put("exhibitors", ExhibitorFeedFragment.class);
        hosts.put("cuisine", CuisineFragment.class);
        hosts.put("eventschedulefeed", EventScheduleFeedFragment.class);
        hosts.put("schedulelist", ScheduleListFragment.class);
        hosts.put("eventfeedlist", EventFeedListFragment.class);
        for (Map.Entry<String, Class<?>> host : hosts.entrySet()) {
            // Each host gets a fresh activity, which must be the events shell holding the host's
            // fragment.
            FragmentActivity main = open("melvotopba://" + host.getKey());
            assertEquals(host.getKey(), EventsMainActivity.class, main.getClass());
            assertEquals(host.getKey(), host.getValue(), content(main).getClass());
        }
    }

    @Test
    public void mapTabPinsThePlacesOfItsMapObject() {
        FragmentActivity main = open("melvotopba://map");
        GoogleMap map = map(content(main));
        // The map object has two places, so two pins are awaited before any is read.
        assertTrue(settleUntil(() -> map.getMarkers().size() == 2, 10000));
        // the tab's centre (map_tab_lat / map_tab_lng)
        assertEquals(39.1901, map.getCameraPosition().target.latitude, 1e-6);

        Marker rink = marker(map, "Ice Rink");
        assertEquals(-75.5310, rink.getPosition().longitude, 1e-6);
        // a place without coordinates stands at its map pin (902), and its page is the pin's
        Marker kitchen = marker(map, "The Harbour Kitchen");
        assertEquals(39.1912, kitchen.getPosition().latitude, 1e-6);
        map.tapMarker(kitchen);
        assertTrue(kitchen.isInfoWindowShown());
        map.tapInfoWindow(kitchen);
        Intent page = nextStartedActivity(2000);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The full URL checks that the page base from loadBackground was applied.
        assertEquals("http://127.0.0.1:18080/feed/model/pages/902", page.getStringExtra("WEBLINK"));
        // no page of its own nor a pin: nothing opens
        map.tapInfoWindow(rink);
        // A null result after half a second shows that nothing started.
        assertNull(nextStartedActivity(500));
    }

    @Test
    public void parkMapPinOpensTheAttractionWhichShowsItOnItsOwnMap() {
        FragmentActivity main = open("melvotopba://mapww");
        GoogleMap map = map(content(main));
        assertTrue(settleUntil(() -> map.getMarkers().size() == 2, 10000));
        // Tapping the rink's info window swaps the map tab for the Attractions fragment in the
        // same activity.
        map.tapInfoWindow(marker(map, "Ice Rink"));
        settle(300);
        Fragment attraction = content(main);
        assertEquals(Attractions.class, attraction.getClass());
        assertEquals("Ice Rink", ((TextView) attraction.getView().findViewById(R.id.title)).getText().toString());

        attraction.getView().findViewById(R.id.view_on_map_button).performClick();
        Intent intent = nextStartedActivity(2000);
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The started MapActivity is launched to inspect its own map, which it keeps under the tag
        // "map".
        MapActivity place = AppTest.<MapActivity>launch(intent).get();
        assertEquals("Ice Rink", place.getTitle().toString());
        GoogleMap own = map(place.getSupportFragmentManager().findFragmentByTag("map"));
        Marker pin = own.getMarkers().get(0);
        assertEquals(1, own.getMarkers().size());
        assertEquals(39.1895, pin.getPosition().latitude, 1e-6);
        // The single pin is at the rink's latitude (39.1895). Its info window is open and the
        // camera is centred on it.
        assertTrue(pin.isInfoWindowShown());
        assertEquals(39.1895, own.getCameraPosition().target.latitude, 1e-6);

        // back: the map again; the restaurant has only a map pin, which gives its place
        main.onBackPressed();
        settle(300);
        GoogleMap again = map(content(main));
        assertTrue(settleUntil(() -> again.getMarkers().size() == 2, 10000));
        again.tapInfoWindow(marker(again, "The Harbour Kitchen"));
        settle(300);
        View button = content(main).getView().findViewById(R.id.view_on_map_button);
        assertTrue(settleUntil(() -> button.getVisibility() == View.VISIBLE, 5000));
        button.performClick();
        // The latitude passed on is the kitchen pin's 39.1912, shown earlier in the map tab.
        assertEquals(39.1912, nextStartedActivity(2000).getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void designerLinkLoadsTheDesignerThenATapOpensThatPhoto() {
        CollectionGalleryActivity gallery = openDesigner("melvotopba://designer/501");
        // The grid is awaited because it exists only after the designer has loaded.
        assertTrue(settleUntil(() -> gallery.findViewById(R.id.gvDesignerPhotos) != null, 10000));
        AbsListView grid1 = gallery.findViewById(R.id.gvDesignerPhotos);
        AbsListView grid2 = gallery.findViewById(R.id.gvGallery2);
        AbsListView grid3 = gallery.findViewById(R.id.gvGallery3);
        settle(300);
        // The counts of grid2 and grid3 equal their pager sizes below, so those grids hold photos
        // only. Grid1 starts with its header.
        assertEquals(2, grid2.getAdapter().getCount());
        assertEquals(3, grid3.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tvGallery1title).getVisibility());

        // the third photo of gallery 1, below the header
        int third = firstPhoto(grid1) + 2;
        tap(grid1, third);
        // its thumbnail (a photo of gallery 1 only) was fetched
        assertTrue(settleUntil(() -> server.requests().stream().anyMatch(r -> r.contains("designer_3.png") && r.contains("size=thumb")), 5000));
        Intent intent = nextStartedActivity(2000);
        assertEquals(GalleryDesignerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gallery1", intent.getStringExtra("type"));
        // The pager for gallery1 has four photos and opens at index 2.
        assertEquals(2, intent.getIntExtra("Position", -1));
        ViewPager pager = AppTest.<Activity>launch(intent).get().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // Grid2 has no header, so position 1 is its second photo and becomes pager item 1 of 2.
        tap(grid2, 1);
        Intent second = nextStartedActivity(2000);
        assertEquals("gallery2", second.getStringExtra("type"));
        ViewPager pager2 = AppTest.<Activity>launch(second).get().findViewById(R.id.pager);
        assertEquals(2, pager2.getAdapter().getCount());
        assertEquals(1, pager2.getCurrentItem());
    }

    @Test
    public void designerWithAnEmptyFirstGalleryStillShowsTheOtherTwo() {
        CollectionGalleryActivity gallery = openDesigner("melvotopba://designer/502");
        assertTrue(settleUntil(() -> gallery.findViewById(R.id.gvDesignerPhotos) != null, 10000));
        settle(300);
        // An empty first gallery hides its title but leaves its grid visible.
        assertEquals(View.GONE, gallery.findViewById(R.id.tvGallery1title).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gvDesignerPhotos).getVisibility());
        assertTrue(gallery.findViewById(R.id.gvGallery2).isShown());
        assertTrue(gallery.findViewById(R.id.gvGallery3).isShown());
        // getChildCount counts the cell views laid out on screen, two here.
        assertEquals(2, ((AbsListView) gallery.findViewById(R.id.gvGallery2)).getChildCount());

        // an unknown designer, and a link without a designer id: the screen closes with a message
        for (String link : Arrays.asList("melvotopba://designer/599", "melvotopba://designer/list")) {
            // The toast shadow is reset so that the toast checked belongs to this link.
            ShadowToast.reset();
            CollectionGalleryActivity none = openDesigner(link);
            assertTrue(link, settleUntil(none::isFinishing, 10000));
            assertEquals(link, RuntimeEnvironment.getApplication().getString(R.string.designer_load_error),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exhibitorFeedListsTheExhibitorsWithABannerAndOpensTheirPages() {
        // the app's start loads the ads the banner shows
        launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The app is started from its launcher intent until a GET /ads? request is seen, which is
        // what loads the banner's ads.
        assertTrue(settleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /ads?")), 20000));
        settle(1000);
        ExhibitorFeedActivity feed = AppTest.<ExhibitorFeedActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), ExhibitorFeedActivity.class)).get();
        ListView list = feed.findViewById(android.R.id.list);
        assertTrue(settleUntil(() -> list.getCount() >= 3, 15000));
        assertTrue(settleUntil(() -> feed.getSupportFragmentManager()
                .findFragmentById(R.id.BottomBannerFragContainer) instanceof AdBannerFragment, 10000));
        // ids skips ad rows, so only the three exhibitors are compared, in list order.
        assertEquals(Arrays.asList(7001, 7002, 7003), ids(content(feed, R.id.FragContainer)));

        FragmentActivity main = open("melvotopba://exhibitors");
        ListView list2 = main.findViewById(android.R.id.list);
        assertTrue(settleUntil(() -> list2.getCount() >= 3, 15000));
        // position counts every row, ad rows included, so the tap lands on the row of exhibitor
        // 7002.
        tap(list2, position(content(main), 7002));
        assertEquals("http://127.0.0.1:18080/feed/events2/pages/exhibitor-7002", nextStartedActivity(2000).getStringExtra("WEBLINK"));

        // ads off (config 501): no banner
        Map<Integer, String> config = new HashMap<>(configValues());
        config.put(501, "false");
        setConfigValues(config);
        ExhibitorFeedActivity plain = AppTest.<ExhibitorFeedActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), ExhibitorFeedActivity.class)).get();
        // A fixed wait is used because the check is for something that must not appear.
        settle(2000);
        assertNull(plain.getSupportFragmentManager().findFragmentById(R.id.BottomBannerFragContainer));
    }

    @Test
    public void cuisineAndScheduleFeedsShowTheirBlocks() {
        FragmentActivity cuisine = open("melvotopba://cuisine");
        assertTrue(settleUntil(() -> ids(content(cuisine)).containsAll(Arrays.asList(8101, 8102)), 15000));

        for (String host : Arrays.asList("eventschedulefeed", "eventfeedlist")) {
            FragmentActivity main = open("melvotopba://" + host);
            ListView events = main.findViewById(android.R.id.list);
            assertTrue(host, settleUntil(() -> ids(content(main)).equals(Arrays.asList(501, 502, 503, 504, 505)), 15000));
            tap(events, position(content(main), 503));
            Intent detail = nextStartedActivity(2000);
            assertEquals(EventActivity.class.getName(), detail.getComponent().getClassName());
            // In the feed order 501 to 505, id 503 is at index 2, which is the "data2" the pager
            // receives.
            assertEquals(2, detail.getIntExtra("data2", -1));
        }

        FragmentActivity schedule = open("melvotopba://schedulelist");
        ListView rows = schedule.findViewById(R.id.scheduleList);
        // The schedule list is only checked to fill with at least the five events.
        assertTrue(settleUntil(() -> rows.getCount() >= 5, 15000));
    }

    @Test
    public void aChefOfTheCuisineFeedShowsItsDetailAndGoesToMyShows() {
        final int[] result = {-1};
        // A guest session is what triggers the sign-in prompt below.
        AuthManager.Instance.loginAnonymousUser((code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
        FragmentActivity main = open("melvotopba://cuisine");
        assertTrue(settleUntil(() -> ids(content(main)).contains(8103), 15000));
        tap(main.findViewById(android.R.id.list), position(content(main), 8103));
        settle(300);
        assertTrue(content(main) instanceof ChefFragment);
        View chef = content(main).getView();
        assertEquals("Chef Tom Lind", ((TextView) chef.findViewById(R.id.title)).getText().toString());
        assertEquals("Lind's Bakery", ((TextView) chef.findViewById(R.id.restaurant)).getText().toString());
        assertEquals("Tom bakes rye bread and cardamom buns the old way.", ((TextView) chef.findViewById(R.id.detail)).getText().toString());

        // a guest is asked once to sign in for My Shows
        RunOnce.MyShowLoginPrompt.resetHasRun();
        shadowOf(main).clickMenuItem(R.id.designer_add);
        assertTrue(UserManager.Instance.isAddedToMyShows(8103));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(300);
        // The options menu is rebuilt into a RoboMenu to see which of add and remove it now
        // offers.
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNull(menu.findItem(R.id.designer_add));
        assertNotNull(menu.findItem(R.id.designer_Remove));
        shadowOf(main).clickMenuItem(R.id.designer_Remove);
        assertFalse(UserManager.Instance.isAddedToMyShows(8103));
        // Adding again must not raise a new dialog, so the latest dialog is still the first
        // prompt.
        shadowOf(main).clickMenuItem(R.id.designer_add);
        assertTrue(UserManager.Instance.isAddedToMyShows(8103));
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens a deep link as Android does (the activity its manifest filter names). */
    private FragmentActivity open(String uri) {
        // The intent names no activity, so the link's routing picks the screen. Clearing the
        // started activities afterwards keeps any startup launches from being seen as results of a
        // tap.
        FragmentActivity activity = AppTest.<FragmentActivity>launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
        settle(300);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    private CollectionGalleryActivity openDesigner(String uri) {
        Activity activity = open(uri);
        assertEquals(CollectionGalleryActivity.class, activity.getClass());
        return (CollectionGalleryActivity) activity;
    }

    private static Fragment content(FragmentActivity activity) {
        // The fragment in the shell's main container, or null if there is none.
        return content(activity, com.melvoto.android.core.R.id.main_fragment_container);
    }

    private static Fragment content(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The map the fragment's map stand-in holds. */
    private static GoogleMap map(Fragment host) {
        // MapActivity's fragment is itself a SupportMapFragment, while the tab fragments hold one
        // as a child tagged "map".
        SupportMapFragment fragment = host instanceof SupportMapFragment ? (SupportMapFragment) host
                : (SupportMapFragment) host.getChildFragmentManager().findFragmentByTag("map");
        GoogleMap[] map = new GoogleMap[1];
        // The callback is expected to run before getMapAsync returns, because the map is asserted
        // right after the call.
        fragment.getMapAsync(m -> map[0] = m);
        assertNotNull(map[0]);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // The AssertionError names the missing pin title.
        throw new AssertionError("no pin " + title);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, String> configValues() {
        try {
            // Reflective failures are rethrown as AssertionError, so callers need no checked
            // exceptions.
            return (Map<Integer, String>) configField().get(Config.Instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setConfigValues(Map<Integer, String> values) {
        try {
            configField().set(Config.Instance, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field configField() throws NoSuchFieldException {
        Field field = Config.class.getDeclaredField("mValues");
        field.setAccessible(true);
        return field;
    }

    /** The feed item ids of a feed list's rows (not its ad rows), in list order. */
    private static List<Integer> ids(Fragment feed) {
        // Ad rows carry ids of 0 or less and are filtered out. The remaining ids keep their list
        // order.
        return Arrays.stream(rowIds(feed)).filter(id -> id > 0).boxed().collect(Collectors.toList());
    }

    /** The list position of a feed item's row. */
    private static int position(Fragment feed, int id) {
        // This searches the unfiltered array, so the index counts ad rows and matches list
        // positions. An id that is not present gives -1.
        return Arrays.stream(rowIds(feed)).boxed().collect(Collectors.toList()).indexOf(id);
    }

    private static int[] rowIds(Fragment feed) {
        try {
            Field field = ListGridFragmentFragment.class.getDeclaredField("mIDArr");
            field.setAccessible(true);
            int[] ids = (int[]) field.get(feed);
            // A feed that has no ids yet gives an empty array, so ids and position work before
            // loading.
            return ids == null ? new int[0] : ids;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the row or cell at a position, scrolled into view. */
    private static void tap(AbsListView list, int position) {
        // setSelection scrolls the position into view. The child index below is then the position
        // minus the first visible position, because only visible rows have child views.
        list.setSelection(position);
        settle(300);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The grid position of a gallery's first photo (the grid's adapter puts its header first). */
    private static int firstPhoto(AbsListView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The first ImageInfo item is the first photo, and anything before it is header.
            if (grid.getAdapter().getItem(i) instanceof ImageInfo) {
                return i;
            }
        }
        throw new AssertionError("no photos in the grid");
    }
}
