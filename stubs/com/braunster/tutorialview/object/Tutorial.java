/*
 * Replacement for TutorialView's Tutorial (library not served): working. What one tutorial
 * overlay shows: the screen rectangle it surrounds, its colours and the info layout.
 */
package com.braunster.tutorialview.object;

import java.io.Serializable;

public class Tutorial implements Serializable {

    /** Surrounded view on screen: left, top, width, height (px). */
    int[] mViewRect;
    int mBackgroundColor;
    int mTextColor;
    int mInfoLayoutId;
    int mInfoTextPosition;

    public int[] getViewRect() {
        return mViewRect;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getInfoLayoutId() {
        return mInfoLayoutId;
    }

    public int getInfoTextPosition() {
        return mInfoTextPosition;
    }
}
