package com.melvoto.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.melvoto.android.core.services.AudioStreamService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend stand-in, then the app as Android would (the
 * Application from the manifest, then the launcher activity, or the activity a deep-link URI given
 * as -Dstart.uri=... opens), follows each activity that the app starts and saves a PNG of every
 * screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    private static final int MAX_SCREENS = 8;
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent = inApp(intent);
        ServiceController<AudioStreamService> audio = hostAudioService();
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            System.out.println("SCREEN: " + intent.getComponent().getClassName() + (intent.getData() == null ? "" : " " + intent.getData()));
            Activity activity = launch(intent).get();
            Intent[] next = new Intent[1];
            settleUntil(() -> {
                deliverServiceStart(audio);
                return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }, 10000);
            intent = next[0] == null || next[0].getComponent() != null ? next[0] : inApp(next[0]);
            settle(3000);   // what the screen loads from the backend meanwhile
            save(activity);
        }
    }

    /** The intent with the activity Android would pick for it; null, and told, when none of the app's takes it. */
    private static Intent inApp(Intent intent) {
        Intent target = resolve(intent);
        if (target == null) {
            System.out.println("OUTSIDE THE APP: " + intent);
        }
        return target;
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
        // the paused choreographer may not have laid out the last changes yet
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SAVED: " + file);
    }
}
