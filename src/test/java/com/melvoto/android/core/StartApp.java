package com.melvoto.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.melvoto.android.core.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (see README): starts the backend stand-in, then the app as Android would (the
 * Application from the manifest, then the launcher activity, or the activity a deep-link URI given
 * as -Dstart.uri=... opens), follows each activity that the app starts and saves a PNG of every
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final int MAX_SCREENS = 8;
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/backend/data")).start(BackendServer.DEFAULT_PORT);
        try {
            screens.mkdirs();
            String uri = System.getProperty("start.uri", "");
            Intent intent = uri.isEmpty()
                    ? new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class)
                            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
            for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
                Activity activity = launch(intent);
                intent = settle();
                save(activity);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("SCREEN: " + type.getName() + (intent.getData() == null ? "" : " " + intent.getData()));
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Lets the main looper, timers and network threads run until the app starts another activity or goes quiet. */
    private Intent settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void save(Activity activity) throws Exception {
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void draw(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SAVED: " + file);
    }
}
