/*
 * Robolectric tests that drive the app against a local stub backend to check banner rotation,
 * banner taps, full-screen event ads, in-feed native ads and DFP slots. Each test first runs the
 * launcher activity through startApp() so the app fetches its ads, then opens the screen under
 * test with open(). It moves the main looper's clock with idle() to trigger rotations and
 * refreshes, and reads view state through reflection with holderField(). Results are checked
 * against the ad reports the backend recorded under "ads.reports" and against row counts in the
 * app's database. Before each test the static database helper is cleared, and afterwards every
 * opened controller is torn down and any temporary data directory is deleted.
 */
package com.melvoto.android.core.bll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.JsonObject;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.AdFullScreenDialog;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.fragment.AdBannerFragment;
import com.melvoto.android.core.fragment.ListGridFragmentFragment;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.ui.ModelType;
import com.symenix.android.events.activity.cuisine.ExhibitorFeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Ads (issue 6): banners, banner taps, full-screen event ads, in-feed native ads and DFP. */
public class AdsTest extends AppTest {

    @Before
    public void freshDatabase() throws Exception {
        // DatabaseManager keeps its helper (and so the previous test's database) in a static
        java.lang.reflect.Field helper = com.melvoto.android.core.db.DatabaseManager.class.getDeclaredField("mDbHelper");
        // setAccessible allows the reflective write whatever the field's access modifier is, and
        // null works as the target because the field is static.
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The app's start (launcher): initialization loads the ads the backend serves. */
    private void startApp() {
        // Asks the package manager for the launch intent, so startup goes through the same
        // activity a home-screen launch would start.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Activity> startup = launch(launcher);
        // The backend's request log having a "GET /ads?" line is the sign that initialization has
        // fetched the ads; the extra second after it lets the response be handled before any
        // screen opens.
        assertTrue("ads loaded", settleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /ads?")), 20000));
        settle(1000);
        // The startup controller is paused and stopped but not kept in opened, so closeScreens
        // never destroys it.
        startup.pause().stop(); // the next screen comes up
        // Drops the intents queued during startup, so nextStartedActivity in a test sees only what
        // the screen under test starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Every controller created by open(), torn down in closeScreens after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(uri));
        }
        ActivityController<T> controller = AppTest.<T>launch(intent);
        opened.add(controller);
        return controller.get();
    }

    /**
     * Set only by tests that serve a modified copy of the backend data; when it stays null,
     * cleanup skips the deletion.
     */
    private Path tempData;

    /** Closes this test's screens, so their ads stop rotating. */
    @After
    public void closeScreens() throws Exception {
        // Going through pause, stop and destroy in that order runs each screen's normal teardown
        // callbacks.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (tempData != null) {
            try (java.util.stream.Stream<Path> paths = Files.walk(tempData)) {
                // Reverse path order deletes children before their parent directories, because
                // File.delete does not remove a directory that still has entries.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Lets the main thread's clock run on by the given time (rotation periods). */
    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs every task due in that window,
        // so idle(10000) covers exactly one 10 s rotation period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first launch shows the coach-mark tutorial; closing it runs the main screen's startup work. */
    static void closeTutorial(Activity act) {
        // Waits for the activity the screen started for a result, then hands RESULT_OK back as if
        // that activity had been closed.
        assertTrue(settleUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null, 5000));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    /** Reports the backend received, as "action:adId:destination:position:event". */
    @SuppressWarnings("unchecked")
    private List<String> reports() {
        // The list lives in the server's shared state and is filled from the server's side, so it
        // is read under its own lock and copied into a new list before being returned.
        List<JsonObject> list = (List<JsonObject>) server.state.get("ads.reports");
        synchronized (list) {
            // Absent fields print as "null"; for example {action: View, adId: 101, destination:
            // ExhibitorFeed, position: Bottom} with no event becomes
            // "View:101:ExhibitorFeed:Bottom:null".
            return list.stream().map(r -> str(r, "action") + ":" + str(r, "adId") + ":" + str(r, "destination") + ":"
                    + str(r, "position") + ":" + str(r, "event")).collect(Collectors.toList());
        }
    }

    private static String str(JsonObject o, String key) {
        // Treats a missing key and an explicit JSON null alike, returning null for both.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private String bannerUrl(ExhibitorFeedActivity act) {
        // Returns null while no banner fragment exists or its view is not built yet, which is the
        // condition the tests poll on.
        Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.BottomBannerFragContainer);
        if (!(f instanceof AdBannerFragment) || f.getView() == null) {
            return null;
        }
        return imageUrl(f.getView().findViewById(R.id.ad_banner_image));
    }

    /** The URL a NetworkImageView was given. */
    static String imageUrl(View view) {
        // A null URL is returned as "" so that callers can run contains() on the result without a
        // null check.
        Object url = holderField(view, "mUrl");
        return url == null ? "" : url.toString();
    }

    private static int rows(String table) {
        // Counts on the app's own database through DatabaseManager; the table name is joined
        // straight into the SQL.
        android.database.Cursor c = com.melvoto.android.core.db.DatabaseManager
                .getWritableDatabase(CoreApplication.getInstance()).rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void bannersRotateOnTheConfiguredPeriodAndReportViewsAndCloses() {
        startApp();
        ExhibitorFeedActivity act = open(ExhibitorFeedActivity.class, null);
        // The first banner shown is ad 101, the one whose image URL contains "banner_store".
        assertTrue(settleUntil(() -> bannerUrl(act) != null && bannerUrl(act).contains("banner_store"), 5000));
        assertEquals("running ads kept in the ads table", 5, rows("ads"));

        // Config 504 = 10 s: 102 (video), then 103 (image); 101 is due again (frequency 0) but 102
        // (every 5 min) and 103 (every 1 min) are not yet.
        idle(10000);
        assertTrue(bannerUrl(act), bannerUrl(act).contains("banner_video"));
        idle(10000);
        assertTrue(bannerUrl(act), bannerUrl(act).contains("banner_photo"));
        idle(10000);
        assertTrue(bannerUrl(act), bannerUrl(act).contains("banner_store"));
        idle(10000);
        // The fourth tick still shows 101, because 102 has not reached its 5-minute frequency.
        assertTrue("102 not due yet: " + bannerUrl(act), bannerUrl(act).contains("banner_store"));

        // Nine reports come from four banner changes (a View and a Close for each) plus the View
        // of the current banner; the check also waits until the ad_reports table is empty.
        assertTrue(settleUntil(() -> reports().size() >= 9 && rows("ad_reports") == 0, 5000));
        assertEquals(List.of("View:101:ExhibitorFeed:Bottom:null", "Close:101:ExhibitorFeed:Bottom:null",
                "View:102:ExhibitorFeed:Bottom:null", "Close:102:ExhibitorFeed:Bottom:null",
                "View:103:ExhibitorFeed:Bottom:null", "Close:103:ExhibitorFeed:Bottom:null",
                "View:101:ExhibitorFeed:Bottom:null", "Close:101:ExhibitorFeed:Bottom:null",
                "View:101:ExhibitorFeed:Bottom:null"), reports().subList(0, 9));
    }

    @Test
    public void bannerTapOpensWebPageVideoPlayerOrGallery() {
        startApp();
        ExhibitorFeedActivity act = open(ExhibitorFeedActivity.class, null);
        assertTrue(settleUntil(() -> bannerUrl(act) != null, 5000));

        // Ad 101 links to a web page, so the tap starts WebViewActivity with the link in WEBLINK.
        act.findViewById(R.id.ad_banner_image).performClick();
        Intent web = nextStartedActivity(2000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("WEBLINK"), web.getStringExtra("WEBLINK").endsWith("/ads/team-store.html"));

        idle(10000);
        act.findViewById(R.id.ad_banner_image).performClick();
        Intent video = nextStartedActivity(2000);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString().endsWith("/ads/images/highlights.mp4"));

        // A further period brings ad 103, which opens in GalleryActivity with the image passed in
        // IMAGE_URL.
        idle(10000);
        act.findViewById(R.id.ad_banner_image).performClick();
        Intent gallery = nextStartedActivity(2000);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("GALLERY_MODE", 0));
        assertTrue(gallery.getStringExtra("IMAGE_URL").endsWith("/ads/images/gallery_photo.png"));

        assertTrue(settleUntil(() -> reports().stream().filter(r -> r.startsWith("Click:")).count() == 3, 5000));
        assertEquals(List.of("Click:101:ExhibitorFeed:Bottom:null", "Click:102:ExhibitorFeed:Bottom:null",
                "Click:103:ExhibitorFeed:Bottom:null"),
                reports().stream().filter(r -> r.startsWith("Click:")).collect(Collectors.toList()));
    }

    @Test
    public void emptyAdListShowsNoBanner() throws Exception {
        // the backend serves no ads at all
        Path data = tempData = Files.createTempDirectory("ads-data");
        // Works on a copy of the stub data, so rewriting ads.json leaves the shared stub files
        // untouched for other tests.
        copy(new File("stubs/backend/data").toPath(), data);
        Files.write(data.resolve("ads/ads.json"), "[]".getBytes());
        // The server is restarted on its default port, serving the copied directory, before the
        // app starts and asks for ads.
        server.stop();
        server = new BackendServer(data.toFile()).start(BackendServer.DEFAULT_PORT);

        startApp();
        ExhibitorFeedActivity act = open(ExhibitorFeedActivity.class, null);
        // Eleven seconds is longer than one 10 s rotation period, so a banner would have had a
        // chance to appear.
        settle(11000);
        assertNull(act.getSupportFragmentManager().findFragmentById(R.id.BottomBannerFragContainer));
        assertEquals(0, rows("ads"));
        assertTrue(reports().isEmpty());
    }

    @Test
    public void bannersGoWhenTheAdsRunOutAndComeBackWithTheNextAds() throws Exception {
        Path data = tempData = Files.createTempDirectory("ads-data");
        copy(new File("stubs/backend/data").toPath(), data);
        server.stop();
        server = new BackendServer(data.toFile()).start(BackendServer.DEFAULT_PORT);
        startApp();
        ExhibitorFeedActivity act = open(ExhibitorFeedActivity.class, null);
        assertTrue(settleUntil(() -> bannerUrl(act) != null, 5000));

        // the next refresh (Config 507: 300 s) finds no ads: the next rotation tick takes the banner away
        byte[] ads = Files.readAllBytes(data.resolve("ads/ads.json"));
        // The original ads.json bytes are kept so they can be written back for the second refresh.
        Files.write(data.resolve("ads/ads.json"), "[]".getBytes());
        // 300 s reaches the next refresh; the ads table emptying shows the empty list was stored,
        // and one more 10 s tick is needed before the banner fragment goes.
        idle(300000);
        assertTrue(settleUntil(() -> rows("ads") == 0, 5000));
        idle(10000);
        assertNull(act.getSupportFragmentManager().findFragmentById(R.id.BottomBannerFragContainer));

        // the refresh after it brings ads again, and with them the banner
        Files.write(data.resolve("ads/ads.json"), ads);
        // With the original file restored, the following refresh reloads the ads and the banner
        // returns.
        idle(300000);
        assertTrue(settleUntil(() -> bannerUrl(act) != null, 5000));
    }

    private static void copy(Path from, Path to) throws Exception {
        try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each target directory is
            // created before any file is copied into it.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so the target location is built under
                // "to" from the source's relative path.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    @Test
    public void appEventShowsFullScreenAdOnceForItsFrequency() {
        startApp();
        ExhibitorFeedActivity act = open(ExhibitorFeedActivity.class, null);
        settle(500);

        // GAME_START is sent through LocalBroadcastManager, the channel the app listens on for
        // game events.
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(CoreApplication.GAME_START));
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() instanceof AdFullScreenDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        AdFullScreenDialog dialog = (AdFullScreenDialog) ShadowDialog.getLatestDialog();
        NetworkImageView image = dialog.findViewById(R.id.ad_full_screen_image);
        assertTrue(imageUrl(image).contains("fullscreen_gameday"));
        // Tapping the full-screen image counts as a click, and the check right after expects the
        // dialog to be gone.
        image.performClick();
        assertFalse(dialog.isShowing());

        // GAME_END has its own ad, closed with the close button
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(CoreApplication.GAME_END));
        // The wait needs a dialog other than the first one, so the first dialog still being the
        // latest does not pass.
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 3000));
        AdFullScreenDialog second = (AdFullScreenDialog) ShadowDialog.getLatestDialog();
        assertTrue(imageUrl(second.findViewById(R.id.ad_full_screen_image)).contains("fullscreen_thanks"));
        second.findViewById(R.id.ad_full_screen_close).performClick();
        assertFalse(second.isShowing());

        // the game-start ad comes again only after its 30 minutes
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(CoreApplication.GAME_START));
        settle(1000);
        // The latest dialog is still the GAME_END one, which shows that no new full-screen ad
        // opened for the repeated GAME_START.
        assertSame(second, ShadowDialog.getLatestDialog());

        String start = CoreApplication.GAME_START;
        String end = CoreApplication.GAME_END;
        // The ":20" filter keeps only reports for ads numbered 20x, such as "View:201:...", and
        // leaves out banner reports like "View:101:..."; event ads carry no destination or
        // position, so those fields read "null".
        assertTrue(settleUntil(() -> reports().stream().filter(r -> r.contains(":20")).count() == 4, 5000));
        assertEquals(List.of("View:201:null:null:" + start, "Click:201:null:null:" + start,
                "View:202:null:null:" + end, "Close:202:null:null:" + end),
                reports().stream().filter(r -> r.contains(":20")).collect(Collectors.toList()));
    }

    /** The feed blocks (row models) of the native-ad rows on screen. */
    private static List<FeedBlockData> nativeAdRows(ListView list) {
        // The list holds at most one entry: the model of the first native-ad row found among the
        // visible rows.
        List<FeedBlockData> rows = new ArrayList<>();
        View row = nativeAdRowView(list);
        if (row != null) {
            rows.add((FeedBlockData) holderField(row.getTag(), "model"));
        }
        return rows;
    }

    /**
     * Reflection failures are rethrown as AssertionError, so a missing field fails the test
     * directly and callers need no checked exceptions.
     */
    private static Object holderField(Object holder, String name) {
        try {
            java.lang.reflect.Field f = findField(holder.getClass(), name);
            f.setAccessible(true);
            return f.get(holder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on the class itself, so the loop walks up the
        // superclass chain until it finds the class that declares the field.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void inFeedAdRowsTakeTheAdsImageAndLinkRotateAndReport() throws Exception {
        startApp();
        MainActivity act = open(MainActivity.class, "melvotopba://home");
        ListGridFragmentFragment feed = (ListGridFragmentFragment) act.getSupportFragmentManager().findFragmentByTag("main_content");
        ListView list = (ListView) feed.getView().findViewById(android.R.id.list);
        // the first in-feed ad slot is row 3 (Config 502): scroll it to the top
        assertTrue(settleUntil(() -> list.getCount() > 5, 10000));
        // Scrolling to position 3 brings the first in-feed ad slot on screen, so its row view
        // exists among the list's children.
        list.setSelection(3);
        settle(500);
        // An id above 0 means the row's model has been filled with an ad and is no longer empty.
        assertTrue(settleUntil(() -> !nativeAdRows(list).isEmpty() && nativeAdRows(list).get(0).getId() > 0, 10000));
        FeedBlockData row = nativeAdRows(list).get(0);
        int first = row.getId();
        // The test accepts either of the two in-feed ads, 101 or 103, as the first one shown.
        assertTrue(first == 101 || first == 103);
        // Removing the local backend prefix leaves the part of detailsURL that is checked.
        assertEquals(first == 101 ? "ads/team-store.html" : "/ads/images/gallery_photo.png",
                row.detailsURL.replace("http://127.0.0.1:18080", ""));

        // the list comes to rest with the ad on screen; it stays there past 3 s, then after
        // Config 505 (10 s) the row rotates to the other in-feed ad and the first one's view and
        // close are reported
        feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Thread.sleep lets real time pass, which idle() does not do; the looper clock is then
        // moved on by its own 10 s.
        Thread.sleep(3200);
        idle(10000);
        FeedBlockData rotated = nativeAdRows(list).get(0);
        assertEquals(first == 101 ? 103 : 101, rotated.getId());
        assertTrue(settleUntil(() -> reports().containsAll(List.of("View:" + first + ":MainFeed:InFeed:null",
                "Close:" + first + ":MainFeed:InFeed:null")), 5000));

        // a tap opens the ad and is reported
        int pos = list.getPositionForView(nativeAdRowView(list));
        list.performItemClick(nativeAdRowView(list), pos, list.getItemIdAtPosition(pos));
        Intent opened = nextStartedActivity(2000);
        assertNotNull(opened);
        assertTrue(settleUntil(() -> reports().contains("Click:" + rotated.getId() + ":MainFeed:InFeed:null"), 5000));
    }

    private static View nativeAdRowView(ListView list) {
        // Only the list's current children are checked, so a native-ad row that has scrolled off
        // screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ListGridFragmentFragment.ViewHolder && holderField(tag, "modelType") == ModelType.NativeAd) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void dfpBannerAndInterstitialOnTheScreensConfiguredForThem() {
        startApp();
        // The static last is cleared so the wait below only sees an interstitial created during
        // this test.
        PublisherInterstitialAd.last = null;
        MainActivity home = open(MainActivity.class, "melvotopba://home");
        LinearLayout slot = home.findViewById(R.id.dfp_ad_layout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The slot is visible at once, but the PublisherAdView is added to it only afterwards,
        // hence the wait.
        assertTrue(settleUntil(() -> slot.getChildCount() == 1, 3000));
        PublisherAdView view = (PublisherAdView) slot.getChildAt(0);
        assertEquals("/0000000/app_generic_activity", view.getAdUnitId());
        // The first requested size must be 320 by 50.
        assertEquals(320, view.getAdSizes()[0].getWidth());
        assertEquals(50, view.getAdSizes()[0].getHeight());
        assertNotNull(view.getLastRequest());
        assertTrue(view.isLoaded());

        // the interstitial once the main screen's startup work runs
        closeTutorial(home);
        // The wait passes only once the interstitial has been shown exactly one time.
        assertTrue(settleUntil(() -> PublisherInterstitialAd.last != null && PublisherInterstitialAd.last.getShowCount() == 1, 10000));
        PublisherInterstitialAd interstitial = PublisherInterstitialAd.last;
        assertEquals("/0000000/app_interstitial", interstitial.getAdUnitId());
        assertEquals(1, interstitial.getShowCount());

        // the wallet (fragment 8) is not among dfpAdFragments [1, 2, 4]
        MainActivity wallet = open(MainActivity.class, "melvotopba://wallet");
        LinearLayout none = wallet.findViewById(R.id.dfp_ad_layout);
        // On a screen that gets no DFP ad, the slot is hidden and has no ad view added.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
    }
}
