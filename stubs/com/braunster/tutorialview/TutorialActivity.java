/*
 * Replacement for TutorialView's overlay activity (library not served): working; shows the
 * Tutorial passed in the intent over the app and finishes with RESULT_OK when it is closed.
 */
package com.braunster.tutorialview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialIntentBuilder;
import com.braunster.tutorialview.view.TutorialView;

public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tutorial tutorial = (Tutorial) getIntent().getSerializableExtra(TutorialIntentBuilder.EXTRA_TUTORIAL);
        if (tutorial == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(TutorialIntentBuilder.EXTRA_CHANGE_SYSTEM_UI_COLOR, false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(tutorial.getBackgroundColor());
        }
        TutorialView view = new TutorialView(this);
        setContentView(view);
        view.setOnTutorialClosedListener(new TutorialView.OnTutorialClosedListener() {
            @Override
            public void onClosed() {
                setResult(RESULT_OK);
                finish();
            }
        });
        view.show(tutorial);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
