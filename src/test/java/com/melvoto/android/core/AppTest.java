package com.melvoto.android.core;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.melvoto.android.core.services.AudioStreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs on its port (fresh data for each test), and
 * the helpers let the main looper, timers and network threads run as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws IOException, InterruptedException {
        // another run on this machine may hold the port for a while: wait for it
        for (int tries = 0; ; tries++) {
            try {
                server = new BackendServer(new File("stubs/backend/data")).start(BackendServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (tries == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * A screen's background task may still wait for its answer on the main looper: the serial queue
     * runs empty before the test's looper is reset, or the next test's tasks would queue behind it.
     */
    @After
    public void stopBackend() {
        finishSerialTasks();
        server.stop();
    }

    /** Lets AsyncTask's serial queue run empty while the main looper runs; false if it did not in time. */
    public static boolean finishSerialTasks() {
        boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        if (settleUntil(() -> done[0], 15000)) {
            return true;
        }
        // Robolectric's SDK 35 main looper now and then loses a message that another thread posts
        // (seen: a Volley answer that a scoreboard task waits for, with nothing left in the queue
        // and Volley idle). The task would wait for good and hold the queue for every later test
        // of this JVM: it is interrupted, as the end of its process would end it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.WAITING) {
                thread.interrupt();
            }
        }
        return settleUntil(() -> done[0], 15000);
    }

    /**
     * Does for the app's audio service what Android does: runs it and answers the screens' binding
     * with its binder; its player plays the streams the backend serves, as live games (hours long).
     */
    public static ServiceController<AudioStreamService> hostAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        // The floating icon's ripple (a view animation, repeatCount infinite) asks for a frame after
        // every frame, and Robolectric's choreographer moves the clock on by itself for each frame
        // asked for, so no idle of the main looper would ever end. Paused, it gives frames only as
        // the clock moves. (The flip animator is no trap: Robolectric caps its infinite repeat.)
        ShadowChoreographer.setPaused(true);
        ServiceController<AudioStreamService> audio = Robolectric.buildService(AudioStreamService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioStreamService.class), audio.get().onBind(null));
        for (File stream : new File("stubs/backend/data/audio").listFiles((dir, name) -> name.endsWith(".wav"))) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/audio/stream/"
                    + stream.getName()), new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        }
        return audio;
    }

    /**
     * Hands the app's startService to the hosted service; false if there was none. Robolectric
     * lists a binding as a started service too: the first start is the app's own.
     */
    public static boolean deliverServiceStart(ServiceController<AudioStreamService> audio) {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start == null) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        audio.withIntent(start).startCommand(0, 0);
        return true;
    }

    /** Runs the main looper (advancing its clock) and waits for background work, until the condition holds. */
    public static boolean settleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Lets the app run for a while with nothing to wait for. */
    public static void settle(long ms) {
        settleUntil(() -> false, ms);
    }

    /** Waits for the next activity the app starts and returns its intent, or null. */
    public static Intent nextStartedActivity(long timeoutMs) {
        Intent[] next = new Intent[1];
        settleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMs);
        return next[0];
    }

    /**
     * Starts the activity an intent names, or the one the manifest's filters pick for it (a
     * deep link), as Android would, and shows it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        Intent target = intent.getComponent() != null ? intent : resolve(intent);
        if (target == null) {
            throw new IllegalArgumentException("no screen for " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(target.getComponent().getClassName());
            return Robolectric.buildActivity(type, target).setup().visible();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Names in the intent the activity that the manifest's filters pick for it, as Android does; null for none. */
    public static Intent resolve(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return target == null ? null : intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** The class name of the activity the manifest's filters pick for an intent (the intent stays as it is). */
    public static String screenOf(Intent intent) {
        Intent target = resolve(new Intent(intent));
        assertNotNull("no screen for " + intent, target);
        return target.getComponent().getClassName();
    }
}
