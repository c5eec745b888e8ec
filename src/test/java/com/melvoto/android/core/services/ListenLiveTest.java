/*
 * Robolectric tests open the listen-live screen through deep links into MainActivity, then check
 * the audio stream service, its foreground notification, its floating icon and the schedule list.
 * setUp loads the backend, clears the application's service reference and the feed singleton, and
 * hosts the service so that the screen's binding reaches the same instance the tests hold in
 * service. Helpers open a link and wait for the list to fill, tap Listen and hand the start intent
 * to the service, or tap notification buttons. Waits settle the main looper until a condition
 * holds or a timeout passes, and the teardown stops the screen and drains AsyncTask's serial
 * executor for the tests that follow.
 */
package com.melvoto.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.fragment.ListenLiveFragment;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * Issue 9: the listen-live screen, the audio stream service and its floating icon, against the
 * backend stand-in (audio/listenlive.json: a game on now, two to come, one over).
 */
public class ListenLiveTest extends AppTest {

    /**
     * Every playback assertion compares against this URL on the backend's default port; setUp
     * first checks that it answers 200.
     */
    private static final String STREAM = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/audio/stream/game.wav";

    private Application app;
    /**
     * Set only by open, so it stays null in any test that never launches the screen, which the
     * teardown checks before stopping it.
     */
    private ActivityController<MainActivity> main;
    private ListenLiveFragment fragment;
    private TextView listen;
    /**
     * Created once in setUp; deliverServiceStart passes it the start intents that the screen and
     * the notification buttons send, because Robolectric records a started service but does not
     * run it.
     */
    private ServiceController<AudioStreamService> serviceController;
    private AudioStreamService service;

    @Before
    public void setUp() throws java.io.IOException {
        app = RuntimeEnvironment.getApplication();
        // Setup stops here unless the background load reports success, since every screen below
        // reads what it loads.
        assertTrue(ServerManager.Instance.loadBackground());
        // Without this, a service reference left by an earlier test would make the screen treat a
        // service as already running.
        CoreApplication.getInstance().audioService = null;
        // as in a fresh process: the feed singleton forgets a load the last test left running
        ListenLiveManager.getInstance().initialize();
        // the service as Android runs it: created once, its binder answers the screen's bindService
        serviceController = hostAudioService();
        service = serviceController.get();
        // Overlay permission is what lets the service add its floating icon, so floatingViewAdded
        // can turn true.
        ShadowSettings.setCanDrawOverlays(true);
        // A missing stream fails here, before a playback assertion could fail for a reason that
        // lies outside the app.
        assertEquals(200, ((HttpURLConnection) new URL(STREAM).openConnection()).getResponseCode());
    }

    @After
    public void letBackgroundTasksEnd() {
        // the main screen's scoreboard polls on a timer with a task that waits for an answer the
        // main looper delivers: left waiting at the test's end, it would hold AsyncTask's serial
        // executor for the tests after. Stopping the screen ends the polling; then the rest runs out.
        if (main != null) {
            main.pause().stop();
        }
        for (int i = 0; i < 2; i++) {
            assertTrue(finishSerialTasks());
        }
    }

    @Test
    public void theServicePlaysTheStreamInTheForegroundAndItsNotificationPausesAndStops() {
        play();
        // The player must have been given exactly the stream URL as its data source, not some
        // other URL taken from the feed.
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.floatingViewAdded);
        Notification bar = shadowOf(service).getLastForegroundNotification();
        // A foreground notification needs a registered channel on newer Android, so the test
        // checks that the channel the notification names exists.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(bar.getChannelId()));

        tap(bar, R.id.audio_bar_unmute);        // "Pause": the service pauses and tells the screen
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals("Listen Live", listen.getText().toString());
        tap(bar, R.id.audio_bar_mute);          // "Play"
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("Playing", listen.getText().toString());

        tap(bar, R.id.audio_bar_collapse);      // "Close": the service stops, the screen lets it go
        // After Close the service has dropped its player reference, stopped itself and left the
        // foreground, and the screen has cleared the application's reference.
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.floatingViewAdded);
        assertNull(CoreApplication.getInstance().audioService);
        assertEquals("Listen Live", listen.getText().toString());
    }

    @Test
    public void losingTheNetworkPausesTheStreamAndItsReturnResumesIt() {
        play();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast looks like going offline; the
        // service reacts asynchronously, so the test waits up to three seconds for the button
        // text.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(settleUntil(() -> "Listen Live".equals(listen.getText().toString()), 3000));
        assertTrue(service.inPlayState);        // it was playing: the return resumes it
        assertFalse(service.mediaPlayer.isPlaying());

        // The paused player is kept so that, after the network returns, the test can check it was
        // released rather than reused.
        MediaPlayer paused = service.mediaPlayer;
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(settleUntil(() -> service.mediaPlayer.isPlaying(), 5000));
        assertEquals("Playing", listen.getText().toString());
        // the paused player the new one replaces is let go
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void aStreamThatCannotBeOpenedStopsTheServiceAndLetsThePlayerAndTheAudioFocusGo() {
        // The shadow player throws this IOException when that URL is set as its data source, so
        // the stream never opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new java.io.IOException("unreachable"));
        open("melvotopba://listenlive");
        listen.performClick();
        assertTrue(deliverServiceStart(serviceController));
        // Failure handling runs off the main thread, so the test waits up to ten seconds for the
        // service to stop itself.
        assertTrue(settleUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));
        assertFalse(service.isRunning);
        assertNull(service.mediaPlayer);
        // The shadow AudioManager records the listener passed when focus is given up; a non-null
        // value shows the service abandoned focus on failure.
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void theFloatingIconGoesWhenNoScreenComesBackInTime() {
        play();
        View icon = floatingIcon();
        main.pause();
        main.resume();                          // back within the second: the icon stays
        // Settling for 1.5 seconds runs past the one-second grace period, so a removal would
        // already have happened if the resume had not counted.
        settle(1500);
        assertTrue(service.floatingViewAdded);
        assertTrue(windows().contains(icon));

        main.pause().stop();                    // the app is left
        settle(1500);
        assertFalse(service.floatingViewAdded);
        assertFalse(windows().contains(icon));
        // Removing the icon when the app is left does not stop playback.
        assertTrue(service.mediaPlayer.isPlaying());

        main.restart().start().resume();        // and comes back with it
        settle(300);
        assertTrue(service.floatingViewAdded);
    }

    @Test
    public void screenShowsTheGameOnNowAndTheScheduleUnderMonthHeaders() {
        open("melvotopba://listenlive");
        // the card: the game on now (the one that is over is left out), with its Listen button
        assertEquals("Home vs. Northern State", text(R.id.tv_teams_name));
        assertEquals(View.VISIBLE, listen.getVisibility());
        assertEquals("Listen Live", listen.getText().toString());
        // The future-game title stays hidden while a game is on now.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_future_game_title).getVisibility());

        // the schedule: the games to come under the months of the games, in start order
        ListView list = fragment.getView().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // Strings in the adapter are month headers with view type 0 and their own row layout;
        // ListenLiveData items are games with view type 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof String) {
                headers.add((String) item);
                assertEquals(0, adapter.getItemViewType(i));
                View row = adapter.getView(i, null, list);
                assertEquals(item, ((TextView) row.findViewById(R.id.txv_month_header)).getText().toString());
            } else {
                titles.add(((ListenLiveData) item).getTitle());
                assertEquals(1, adapter.getItemViewType(i));
            }
        }
        assertEquals(List.of("Home at Coastal Tech", "Home vs. River Valley"), titles);
        List<String> months = new ArrayList<>();
        // Expected headers come from now plus these minute offsets (4320 is three days, 44640 is
        // 31 days), formatted as upper-case full month names in the default locale and kept in
        // order without duplicates; if all three fall in one month, only one header is expected.
        for (long minutes : new long[]{-30, 4320, 44640}) {
            String month = new SimpleDateFormat("MMMM", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis() + minutes * 60000L)).toUpperCase();
            if (!months.contains(month)) {
                months.add(month);
            }
        }
        assertEquals(months, headers);
        // The list opens with a header, so the first game always sits under a month.
        assertTrue(adapter.getItem(0) instanceof String);
    }

    @Test
    public void anEntryThatFailedToParseIsLeftOutAndAReusedRowShowsItsGameTime() {
        open("melvotopba://listenlive");
        Gson gson = new Gson();
        ListenLiveData timed = gson.fromJson("{\"title\":\"A\",\"eventStartTime\":\"2027-03-05T19:00:00\","
                + "\"eventEndTime\":\"2027-03-05T22:00:00\"}", ListenLiveData.class);
        ListenLiveData untimed = gson.fromJson("{\"title\":\"B\"}", ListenLiveData.class);
        // A null in the middle shows that getFinalList drops entries that failed to parse but
        // keeps a game that only lacks times.
        ArrayList<Object> rows = fragment.getFinalList(new ArrayList<>(Arrays.asList(timed, null, untimed)));
        assertFalse(rows.contains(null));
        assertTrue(rows.contains(timed) && rows.contains(untimed));

        // the row that hid the time of the game without one shows the time of the next
        ListenLiveFragment.ListenLiveAdapter adapter = fragment.new ListenLiveAdapter();
        adapter.setListData(rows);
        ListView list = fragment.getView().findViewById(R.id.listView);
        View row = adapter.getView(rows.indexOf(untimed), null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_time).getVisibility());
        // The row built for the untimed game is passed back as convertView, so a recycled row must
        // make the time visible again.
        adapter.getView(rows.indexOf(timed), row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void aLinkWithTheStreamSegmentStartsAndBindsTheServiceByItself() {
        // The extra stream path segment makes the screen start and bind the service without a tap
        // on Listen.
        open("melvotopba://listenlive/stream");
        assertEquals("Playing", listen.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioStreamService.START_FOREGROUND_ACTION, started.getAction());
        assertEquals(AudioStreamService.class.getName(), started.getComponent().getClassName());
        assertNotNull(com.melvoto.android.core.utils.ListenLiveSingleton.getInstance().audioServiceConnection);
        assertEquals(STREAM, CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL());
        assertEquals("501", CoreApplication.getInstance().getListenLiveData().getRunningGameId());
    }

    @Test
    public void withNoNetworkListenOnlyTellsSo() {
        open("melvotopba://listenlive");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must show a dialog, leave the button text unchanged
        // and start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        listen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Listen Live", listen.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps Listen and lets Android start the service it asks for, before the binding answers. */
    private void play() {
        open("melvotopba://listenlive");
        listen.performClick();
        // The start intent must reach the hosted controller before isRunning can turn true; the
        // binding is answered afterwards.
        assertTrue(deliverServiceStart(serviceController));
        assertTrue(settleUntil(() -> service.isRunning, 10000));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("Playing", listen.getText().toString());
    }

    /** Taps a button of the notification as the status bar shows it. */
    private void tap(Notification bar, int button) {
        // Applying the notification's RemoteViews inflates a real view tree, so a click fires the
        // button's pending intent just as a status bar tap would.
        bar.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        // Each notification button starts the service with an action, which has to be delivered
        // before its effect shows.
        assertTrue(deliverServiceStart(serviceController));
        settle(300);
    }

    private List<View> windows() {
        // Robolectric records each view added to the window manager in its shadow, so the list
        // includes the floating icon.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View floatingIcon() {
        for (View v : windows()) {
            // The floating icon is recognised by containing click_mask_view; any other window is
            // skipped.
            if (v.findViewById(R.id.click_mask_view) != null) {
                return v;
            }
        }
        throw new AssertionError("no floating icon");
    }

    private void open(String uri) {
        main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // The deep link must route to a ListenLiveFragment placed under the "main_content" tag.
        Fragment content = main.get().getSupportFragmentManager().findFragmentByTag("main_content");
        assertTrue(content instanceof ListenLiveFragment);
        fragment = (ListenLiveFragment) content;
        listen = fragment.getView().findViewById(R.id.txt_Listen_Btn);
        // The feed loads asynchronously; every test waits up to 15 seconds for the list to fill
        // before it reads the card or the rows.
        assertTrue(settleUntil(() -> ((ListView) fragment.getView().findViewById(R.id.listView)).getCount() > 0, 15000));
    }


    private String text(int id) {
        // Reads a text view from the fragment's view; an id that is not a TextView fails the cast.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
