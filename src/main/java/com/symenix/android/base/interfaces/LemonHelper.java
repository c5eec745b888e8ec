package com.symenix.android.base.interfaces;

import android.content.Context;

/**
 * The Lemon (ZDA) geofencing SDK as the app drives it: initialize starts monitoring, unInitialize stops it.
 */
public interface LemonHelper {
    public void initialize(Context context);
    public void unInitialize();
}
