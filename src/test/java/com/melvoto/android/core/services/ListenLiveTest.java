package com.melvoto.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import com.melvoto.android.core.AppTest;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MainActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.fragment.ListenLiveFragment;
import com.melvoto.android.core.sal.listenLive.ListenLiveData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * Issue 9: the listen-live screen, the audio stream service and its floating icon, against the
 * backend stand-in (audio/listenlive.json: a game on now, two to come, one over).
 */
public class ListenLiveTest extends AppTest {

    private static final String STREAM = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/audio/stream/game.wav";

    private Application app;
    private ActivityController<MainActivity> main;
    private ListenLiveFragment fragment;
    private TextView listen;
    private ServiceController<AudioStreamService> serviceController;
    private AudioStreamService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(ServerManager.Instance.loadBackground());
        CoreApplication.getInstance().audioService = null;
        // the binding is not answered here: the service's own run draws its floating icon, whose
        // endless animations Robolectric's clock cannot get past
        shadowOf(app).declareActionUnbindable(AudioStreamService.START_FOREGROUND_ACTION);
    }

    @Test
    public void screenShowsTheGameOnNowAndTheScheduleUnderMonthHeaders() {
        open("melvotopba://listenlive");
        // the card: the game on now (the one that is over is left out), with its Listen button
        assertEquals("Home vs. Northern State", text(R.id.tv_teams_name));
        assertEquals(View.VISIBLE, listen.getVisibility());
        assertEquals("Listen Live", listen.getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_future_game_title).getVisibility());

        // the schedule: the games to come under the months of the games, in start order
        ListView list = fragment.getView().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        List<String> headers = new ArrayList<>();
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
        for (long minutes : new long[]{-30, 4320, 44640}) {
            String month = new SimpleDateFormat("MMMM", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis() + minutes * 60000L)).toUpperCase();
            if (!months.contains(month)) {
                months.add(month);
            }
        }
        assertEquals(months, headers);
        assertTrue(adapter.getItem(0) instanceof String);
    }

    @Test
    public void aLinkWithTheStreamSegmentStartsAndBindsTheServiceByItself() {
        open("melvotopba://listenlive/stream");
        assertEquals("Playing", listen.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioStreamService.START_FOREGROUND_ACTION, started.getAction());
        assertEquals(AudioStreamService.class.getName(), started.getComponent().getClassName());
        assertNotNull(com.melvoto.android.core.utils.ListenLiveSingleton.getInstance().audioServiceConnection);
        assertEquals(STREAM, CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL());
        assertEquals("501", CoreApplication.getInstance().getListenLiveData().getRuuningGameId());
    }

    @Test
    public void withNoNetworkListenOnlyTellsSo() {
        open("melvotopba://listenlive");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        listen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Listen Live", listen.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---------------------------------------------------------------------------------------------

    private void open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        main = launch(intent);
        Fragment content = main.get().getSupportFragmentManager().findFragmentByTag("main_content");
        assertTrue(content instanceof ListenLiveFragment);
        fragment = (ListenLiveFragment) content;
        listen = fragment.getView().findViewById(R.id.txt_Listen_Btn);
        assertTrue(settleUntil(() -> ((ListView) fragment.getView().findViewById(R.id.listView)).getCount() > 0, 15000));
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
