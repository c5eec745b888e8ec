/*
 * A lifecycle contract for the Gimbal helper, covering initialize with a Context, start, stop, and
 * isStarted.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;

public interface GimbalHelper {
    public void initialize(Context context);
    public boolean isStarted();
    public void start();
    public void stop();
}
