/*
 * A single-instance enum that applies slide animations to activity changes, since
 * overridePendingTransition only affects the transition just started or finished.
 */
package com.symenix.android.base.helper;

import android.app.Activity;

import com.symenix.android.base.R;

public enum TransitionHelper {
    Instance;

    public void activitySlideRightToLeft(Activity context) {
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void activitySlideLeftToRight(Activity context) {
        context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
