/*
 * Replacement for TutorialView's TutorialIntentBuilder (library not served): working; builds the
 * intent of the overlay activity (TutorialActivity), which finishes with RESULT_OK once closed.
 */
package com.braunster.tutorialview.object;

import android.app.Activity;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

public class TutorialIntentBuilder {

    public static final String EXTRA_TUTORIAL = "tutorial";
    public static final String EXTRA_CHANGE_SYSTEM_UI_COLOR = "change_system_ui_color";

    private final Intent mIntent;

    public TutorialIntentBuilder(Activity activity) {
        mIntent = new Intent(activity, TutorialActivity.class);
    }

    public void changeSystemUiColor(boolean change) {
        mIntent.putExtra(EXTRA_CHANGE_SYSTEM_UI_COLOR, change);
    }

    public void setTutorial(Tutorial tutorial) {
        mIntent.putExtra(EXTRA_TUTORIAL, tutorial);
    }

    public Intent getIntent() {
        return mIntent;
    }
}
