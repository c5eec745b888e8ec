/*
 * Robolectric tests for the main screen's news and social feeds, opened through deep links and
 * served by BackendServer from its data files. open sets main and list; position, row and tap find
 * a block's row by reading feed_item_id from the list adapter's cursor, and count queries the rows
 * stored through ListProvider. The HTTP requests recorded by server show which pages were fetched.
 * Tests that must change the served data first call dataCopy, which restarts the server on a
 * temporary copy that addNewsBlock can edit. serverParams must succeed before every test, and
 * closeMain pauses the screen after it.
 */
package com.melvoto.android.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GalleryActivity;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.doverspeedway.FeedGalleryDoverActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.symenix.android.base.interfaces.DeepLinkType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The news and social feeds of the main screen, against the backend stand-in (news.json: 30
 * blocks, pages of 25; social.json: 6 blocks for target 1, tweets, an Instagram post and two
 * segment rows).
 */
public class FeedsTest extends AppTest {

    /**
     * Controller of the screen from the last open; stays null in tests that never call open.
     */
    private ActivityController<MainActivity> main;
    /**
     * The feed ListView of main; row, position, tap and flingToEnd all read it.
     */
    private ListView list;

    @org.junit.After
    public void closeMain() {
        if (main != null) {
            main.pause();
        }
    }

    /**
     * loadBackground must succeed first, or the feed has no base URLs to load from.
     */
    @Before
    public void serverParams() {
        // what startup loads before the main screen (image and page base URLs)
        assertTrue(ServerManager.Instance.loadBackground());
    }

    @Test
    public void newsFeedShowsTheBackendBlocksInTheirRowKinds() {
        open("melvotopba://home", 30);
        // page 1 (25 blocks) stored in dynamic_feed, plus an in-feed ad row every 5 blocks from the 4th
        assertEquals(25, count("group_type = 1 AND feed_item_id > 0"));
        assertEquals(30, list.getCount());
        assertTrue(requests("/feed/feeds/news").get(0).contains("page=1&pageSize=25"));

        View story = row(1001);
        assertEquals("News story 1", ((TextView) story.findViewById(R.id.name)).getText().toString());
        assertNotNull(story.findViewById(R.id.twitterInstgramLayout));
        ViewPager gallery = row(1002).findViewById(R.id.galleryPager);
        assertEquals(3, gallery.getAdapter().getCount());
        // Ad rows are looked up by this fixed feed_item_id.
        View ad = row(-999999);   // the native-ad row: image only, no titles
        assertNotNull(ad.findViewById(R.id.mainImage));
        assertNull(ad.findViewById(R.id.name));
    }

    @Test
    public void refreshFromTheMenuLoadsNewBlocks() throws IOException {
        // The copy is made before open, so the screen loads from data the test can edit.
        File data = dataCopy();
        open("melvotopba://home", 30);
        // Added after the first load, so only a refresh can bring the block in.
        addNewsBlock(data, 1100, "Breaking news", "2026-12-02T08:00:00");

        shadowOf(main.get()).clickMenuItem(R.id.action_refresh);
        // page 1 now starts with the new block
        assertTrue(settleUntil(() -> position(1100) == 0, 10000));
        // The new block takes position 0 and the count stays 30, although only a second request to
        // the news path was made. The block sits last in the file, so its place comes from the app
        // or the server, not the file's order.
        assertEquals(30, list.getCount());
        assertEquals(2, requests("/feed/feeds/news").size());
        assertEquals("Breaking news", ((TextView) row(1100).findViewById(R.id.name)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.melvoto.android.core.bll")
    public void theTimerRefreshesAStaleFeed() throws IOException {
        File data = dataCopy();
        // the feed manager (package bll, instrumented here) reads the test's clock, which starts
        // near the epoch where a device's is long past it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000));
        open("melvotopba://home", 30);
        addNewsBlock(data, 1100, "Breaking news", "2026-12-02T08:00:00");
        settle(500);
        // Half a second without a refresh: the new block must still be absent (-1).
        assertEquals(-1, position(1100));

        // the auto-refresh interval (config 205: 5 minutes) passes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
        assertTrue(settleUntil(() -> position(1100) == 0, 10000));
    }

    @Test
    public void nextPageNearTheEndThenNoMoreAfterTheLastPage() {
        open("melvotopba://home", 30);
        // Dragging near the end loads page 2. It holds the remaining 5 of the 30 blocks, so 30 are
        // stored and the list shows 36 rows (30 blocks plus 6 ads).
        flingToEnd();
        assertTrue(settleUntil(() -> list.getCount() == 36, 10000));
        assertEquals(30, count("group_type = 1 AND feed_item_id > 0"));

        // A second drag to the end must make no third request; page 2 was the last.
        flingToEnd();
        settle(2000);
        List<String> pages = requests("/feed/feeds/news");
        assertEquals(2, pages.size());
        assertTrue(pages.get(1).contains("page=2"));
        assertEquals(36, list.getCount());
    }

    @Test
    public void anEmptyFeedShowsNoRowsAndCanBeRefreshed() throws IOException {
        File data = dataCopy();
        // An empty blocks array. open is called with 0 rows so it skips the row wait; the test
        // waits for the request instead.
        Files.write(new File(data, "feeds/news.json").toPath(), "{\"blocks\": []}".getBytes(StandardCharsets.UTF_8));
        open("melvotopba://home", 0);
        assertTrue(settleUntil(() -> requests("/feed/feeds/news").size() == 1, 10000));
        settle(1000);
        assertEquals(0, list.getCount());

        addNewsBlock(data, 1100, "First news", "2026-12-02T08:00:00");
        shadowOf(main.get()).clickMenuItem(R.id.action_refresh);
        assertTrue(settleUntil(() -> list.getCount() == 1, 10000));
    }

    @Test
    public void tappingAFeedItemOpensItsDestination() {
        open("melvotopba://home", 30);

        Intent link = tap(1003);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pages/news/1003", link.getStringExtra("WEBLINK"));

        Intent video = tap(1004);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("http://127.0.0.1:18080/video/highlights_1004.mp4", video.getDataString());

        Intent html = tap(1006);
        assertEquals(WebViewActivity.class.getName(), html.getComponent().getClassName());
        assertTrue(html.getStringExtra("WEBDATA").length() > 0);

        Intent image = tap(1005);
        // A single image opens GalleryActivity in mode 2 with one page, and that page's fragment
        // receives the image's URL as an argument.
        assertEquals(2, image.getIntExtra("GALLERY_MODE", 0));
        GalleryActivity shown = (GalleryActivity) launch(image).get();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.pager)).getAdapter().getCount());
        settle(300);
        android.support.v4.app.Fragment page = shown.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof GalleryImageViewFragment);
        assertEquals("http://127.0.0.1:18080/images/news_2.png", page.getArguments().getString("IMAGE_URL"));

        Intent gallery = tap(1002);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, ((ViewPager) launch(gallery).get().findViewById(R.id.pager)).getAdapter().getCount());

        // a page of the row's own swipeable gallery
        ViewPager rowPager = row(1002).findViewById(R.id.galleryPager);
        rowPager.getChildAt(0).performClick();
        Intent dover = nextStartedActivity(2000);
        assertEquals(FeedGalleryDoverActivity.class.getName(), dover.getComponent().getClassName());
        assertTrue(dover.getBooleanExtra("isFeedGalleryContent", false));
        ViewPager photos = launch(dover).get().findViewById(R.id.pager);
        assertEquals(3, photos.getAdapter().getCount());
    }

    @Test
    public void deepLinksToABlockOpenIt() throws Exception {
        signIn();
        open("melvotopba://home", 30);
        // The block JSON that a push would carry; it is passed as the deep link's payload.
        String story = "{\"id\":1003,\"modelDefinitionID\":1,\"title\":\"News story 3\",\"detailsURL\":\"/news/1003\"}";

        // a push's deep link, while the news feed is shown: a new intent to the main screen
        CoreApplication.getInstance().getDeepLinkManager().handleDeepLink(main.get(),
                DeepLinkType.NewsContentFeedBlock.getValue(), 1003, story);
        // The manager does not open the block directly. It starts the home link again, and the
        // running main screen gets that as a new intent (newIntent) and then opens the web view.
        Intent link = nextStartedActivity(2000);
        assertEquals("melvotopba://home", link.getDataString());
        main.newIntent(link);
        Intent web = nextStartedActivity(2000);
        assertEquals("http://127.0.0.1:18080/pages/news/1003", web.getStringExtra("WEBLINK"));

        // the same link for a gallery block, opening the app
        String gallery = "{\"id\":1002,\"modelDefinitionID\":2,\"assets\":[{\"path\":\"gallery_1.png\"},{\"path\":\"gallery_2.png\"}]}";
        CoreApplication.getInstance().getDeepLinkManager().handleDeepLink(main.get(),
                DeepLinkType.NewsGalleryFeedBlock.getValue(), 1002, gallery);
        Intent cold = nextStartedActivity(2000);
        // The class is set so launch opens MainActivity afresh, as a cold start from the link
        // would.
        cold.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        launch(cold);
        // Other activities, such as the tutorial, start first, so the search skips to the gallery.
        // Its two assets give two pages.
        Intent images = nextStarted(GalleryActivity.class);
        assertEquals(GalleryActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(2, ((ViewPager) launch(images).get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void socialFeedShowsTheSocialBlocksOfTheAppsTarget() {
        // The social feed asks only for target 1, so block 2006, meant for another audience, is
        // never shown.
        open("melvotopba://social", 7);
        assertTrue(requests("/feed/feeds/social").get(0).contains("targets=1"));
        assertEquals(-1, position(2006));   // another audience's block
        View tweet = row(2001);
        assertEquals("Team", ((TextView) tweet.findViewById(R.id.socialHeading)).getText().toString());
        assertEquals("@team", ((TextView) tweet.findViewById(R.id.socialText)).getText().toString());
        assertEquals(View.VISIBLE, tweet.findViewById(R.id.btnRetweet).getVisibility());
        assertEquals(View.VISIBLE, row(2002).findViewById(R.id.btnFavorite).getVisibility());
    }

    @Test
    public void socialActionsWhenSignedIn() {
        signIn();
        open("melvotopba://social", 7);

        row(2001).findViewById(R.id.btnShare).performClick();
        Intent share = nextStartedActivity(2000);
        // Sharing starts a chooser wrapping the ACTION_SEND intent, which carries the tweet's link
        // as its text.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://twitter.com/team/status/990000000000000001", sent.getStringExtra(Intent.EXTRA_TEXT));

        // no Twitter / Instagram token yet: each action waits for its sign-in; a refusal runs nothing
        row(2001).findViewById(R.id.btnRetweet).performClick();
        twitter.TwitterApi.Instance.deliverSignIn("token-1");
        assertTrue(settleUntil(() -> "Retweeted.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(twitter.TwitterApi.Instance.retweets.contains(990000000000000001L));
        int likes = instagram.InstagramApi.Instance.likes.size();
        // First like: the sign-in is refused (null), and nothing is sent. Second like: it waits
        // again, and token-2 lets it send exactly one like, added at index likes.
        row(2002).findViewById(R.id.btnFavorite).performClick();
        instagram.InstagramApi.Instance.deliverSignIn(null);
        row(2002).findViewById(R.id.btnFavorite).performClick();
        settle(500);
        assertEquals(likes, instagram.InstagramApi.Instance.likes.size());
        instagram.InstagramApi.Instance.deliverSignIn("token-2");
        assertTrue(settleUntil(() -> "Liked on Instagram.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1234567890_42", instagram.InstagramApi.Instance.likes.get(likes));

        // the kept Twitter token serves the next action at once
        row(2001).findViewById(R.id.btnStar).performClick();
        assertTrue(settleUntil(() -> "Added to favorites.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(twitter.TwitterApi.Instance.favourites.contains(990000000000000001L));
    }

    @Test
    public void socialActionsWhenSignedOutAskForSignIn() {
        // Signed out, a social action shows a prompt and starts nothing. Confirming opens the
        // sign-in landing screen, and the retweet never runs.
        AuthManager.Instance.logoutUserInternal();
        open("melvotopba://social", 7);
        int before = twitter.TwitterApi.Instance.retweets.size();

        row(2001).findViewById(R.id.btnRetweet).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent landing = nextStartedActivity(2000);
        assertEquals(SignInLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(before, twitter.TwitterApi.Instance.retweets.size());
    }

    @Test
    public void subscribingFromASegmentRow() {
        signIn();
        open("melvotopba://social", 7);

        // A successful subscribe removes the row, shows a toast and sends one POST to the user's
        // add path.
        row(2004).findViewById(R.id.btnSubscribe).performClick();
        assertTrue(settleUntil(() -> position(2004) == -1, 10000));
        assertEquals("Successfully subscribed.", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("/user/segments/user/user-1/add").size() == 1);

        // the staff group is managed by the team: refused, and the row stays
        row(2007).findViewById(R.id.btnSubscribe).performClick();
        assertTrue(settleUntil(() -> "Error subscribing.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        settle(500);
        assertTrue(position(2007) >= 0);
        assertEquals(1, count("group_type = 2 AND rec_status = 'hidden'"));
    }

    @Test
    public void checkInSignsInToFacebookListsNearbyPlacesAndChecksInAtATappedOne() throws Exception {
        // The Facebook login is queued, location is granted and a last-known GPS fix is set, so
        // check-in runs without prompts.
        com.facebook.login.LoginManager.getInstance().setNextLogin(new com.facebook.AccessToken("fb-token", "fb-10001", "Sam Social"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(34.3619);
        here.setLongitude(-89.5343);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        GraphRequest.places.clear();
        // Two places are offered; only the one close to the set fix is listed.
        GraphRequest.places.add(new JSONObject("{id:'p-far',name:'Downtown Square',location:{latitude:34.3665,longitude:-89.5192}}"));
        GraphRequest.places.add(new JSONObject("{id:'p-gate',name:'Stadium Gate',location:{latitude:34.3623,longitude:-89.5340}}"));

        ListView places = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://checkin"))).get().findViewById(R.id.list);
        assertTrue(settleUntil(() -> places.getCount() == 1, 3000));
        assertEquals("Stadium Gate", places.getAdapter().getItem(0));

        // Tapping a place posts a check-in with that place's id and confirms it in a toast.
        shadowOf(places).performItemClick(0);
        assertTrue(settleUntil(() -> GraphRequest.posts.size() == 1, 3000));
        assertEquals("p-gate", GraphRequest.posts.get(0).getString("place"));
        assertEquals("Checked in at Stadium Gate.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInAsksForTheLocationOnceAndARefusalLeavesTheListEmpty() {
        // A current token means no Facebook login is needed, so the first thing the screen does is
        // request location.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token", "fb-10001", "Sam Social"));
        android.app.Activity act = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("melvotopba://checkin"))).get();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);

        // Denying under request code 5 records one refusal in the "permission" preferences and
        // leaves the empty view showing.
        act.onRequestPermissionsResult(5, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        settle(300);
        assertEquals(1, (int) com.melvoto.android.core.db.PreferencesManager.Instance.retrieveValue(Integer.class, "permission", "locationPermission", 0));
        assertEquals(View.VISIBLE, act.findViewById(R.id.empty).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the main screen for a deep link, as Android does, and waits for the feed's rows. */
    private void open(String uri, int rows) {
        // Launching the main screen through a deep link, as Android would, selects the feed for
        // that link.
        main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        list = main.get().findViewById(android.R.id.list);
        // Waits until the list holds exactly rows rows, not at least that many, for up to 15 s;
        // with 0 it does not wait.
        if (rows > 0) {
            assertTrue(settleUntil(() -> list.getCount() == rows, 15000));
        }
        settle(500);
        // Drops activities queued during startup, so a tap's nextStartedActivity returns only what
        // the tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The next activity started of a class (others, e.g. the tutorial over the main screen, are passed over). */
    private Intent nextStarted(Class<?> type) {
        // Keeps taking started activities, each with a 3 s wait, until one of the class is found;
        // returns null once none are left.
        for (Intent next; (next = nextStartedActivity(3000)) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private void signIn() {
        int[] result = {-1};
        AuthManager.Instance.loginUser(65536, "fan@example.com", "goteam1", (code, msg) -> result[0] = code);
        assertTrue(settleUntil(() -> result[0] == 0, 10000));
    }

    /** Position in the list of the row of a feed block, or -1. */
    private int position(int feedItemId) {
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        Cursor c = adapter.getCursor();
        // Returns -1 when there is no open cursor yet, as well as when no row has the id. Walking
        // the rows moves the adapter's own cursor.
        for (int i = 0; c != null && !c.isClosed() && i < adapter.getCount(); i++) {
            c.moveToPosition(i);
            if (c.getInt(c.getColumnIndex("feed_item_id")) == feedItemId) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls a block's row into view and returns it. */
    private View row(int feedItemId) {
        // setSelection scrolls the row into view. ListView keeps child views only for visible
        // rows, so the child index is the position minus the first visible position.
        int position = position(feedItemId);
        list.setSelection(position);
        settle(300);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Intent tap(int feedItemId) {
        View row = row(feedItemId);
        int position = position(feedItemId);
        // performItemClick calls the list's item-click listener with the row, its position and its
        // id, as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return nextStartedActivity(2000);
    }

    /** Drags the list up, a screen at a time, until its last row shows. */
    private void flingToEnd() {
        // Up to 60 drags, stopping once the last row shows. Each drag starts 50 px above the
        // bottom and moves up in ten steps of a twelfth of the list's height. For a 600 px list, y
        // goes from 550 to 50. ACTION_UP comes 2000 ms after the down event.
        float x = list.getWidth() / 2f;
        for (int i = 0; i < 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            long down = android.os.SystemClock.uptimeMillis();
            float y = list.getHeight() - 50;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                y -= list.getHeight() / 12f;
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            }
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 2000, android.view.MotionEvent.ACTION_UP, x, y, 0));
            settle(100);
        }
        // Time for a next-page request that the drags set off to load.
        settle(1000);
    }

    private int count(String selection) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.melvoto.android.core.provider.ListProvider.getContentUri(), new String[]{"_id"}, selection, null, null)) {
            return c.getCount();
        }
    }

    private List<String> requests(String path) {
        // Matches by prefix, so entries with query strings are included, as is any longer path
        // that starts the same way.
        return server.requests().stream().filter(r -> r.startsWith("GET " + path) || r.startsWith("POST " + path))
                .collect(Collectors.toList());
    }

    /** Serves a copy of the backend data, which the test may change. */
    private File dataCopy() throws IOException {
        Path from = new File("stubs/backend/data").toPath();
        Path to = Files.createTempDirectory("feeds-data");
        // Files.walk lists each directory before its contents, so each directory exists before any
        // file is copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The running server is replaced by one serving the copy on the default port, so the app's
        // base URL stays the same.
        server.stop();
        server = new BackendServer(to.toFile()).start(BackendServer.DEFAULT_PORT);
        return to.toFile();
    }

    /**
     * Appends a story block (model 1) whose start and modified dates are both set to startDate.
     * The file is rewritten in place, and the tests expect the next feed request to include the
     * block.
     */
    private void addNewsBlock(File data, int id, String title, String startDate) throws IOException {
        Path news = new File(data, "feeds/news.json").toPath();
        JsonObject feed = JsonParser.parseString(new String(Files.readAllBytes(news), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject block = new JsonObject();
        block.addProperty("id", id);
        block.addProperty("title", title);
        block.addProperty("modelDefinitionID", 1);
        block.addProperty("startDate", startDate);
        block.addProperty("modifiedDate", startDate);
        feed.getAsJsonArray("blocks").add(block);
        Files.write(news, feed.toString().getBytes(StandardCharsets.UTF_8));
    }
}
