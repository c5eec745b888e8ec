/*
 * Replacement for TutorialView's TutorialBuilder (library not served): working, with the setters
 * the app calls.
 */
package com.braunster.tutorialview.object;

import android.view.View;

public class TutorialBuilder {

    private View mViewToSurround;
    private final Tutorial mTutorial = new Tutorial();

    public TutorialBuilder setViewToSurround(View view) {
        mViewToSurround = view;
        return this;
    }

    public TutorialBuilder setBackgroundColor(int color) {
        mTutorial.mBackgroundColor = color;
        return this;
    }

    public TutorialBuilder setTutorialTextColor(int color) {
        mTutorial.mTextColor = color;
        return this;
    }

    public TutorialBuilder setTutorialInfoLayoutId(int layoutId) {
        mTutorial.mInfoLayoutId = layoutId;
        return this;
    }

    /**
     * Where the info sits beside the surrounded view: 1 left, 2 below, 3 above (anything else:
     * right).
     */
    public TutorialBuilder setTutorialInfoTextPosition(int position) {
        mTutorial.mInfoTextPosition = position;
        return this;
    }

    /** Takes the surrounded view's place on screen as it is now. */
    public Tutorial build() {
        if (mViewToSurround != null) {
            int[] location = new int[2];
            mViewToSurround.getLocationOnScreen(location);
            mTutorial.mViewRect = new int[]{location[0], location[1], mViewToSurround.getWidth(), mViewToSurround.getHeight()};
        }
        return mTutorial;
    }
}
