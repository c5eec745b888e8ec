/*
 * Keeps one lazily created shared instance holding an audio service Intent and ServiceConnection,
 * so different callers set and read the same objects.
 */
package com.melvoto.android.core.utils;

import android.content.Intent;
import android.content.ServiceConnection;

public class ListenLiveSingleton {

    private static ListenLiveSingleton instance;
    /**
     * Both fields stay null until a caller assigns them.
     */
    public Intent audioServiceIntent = null;
    public ServiceConnection audioServiceConnection = null;

    public static ListenLiveSingleton getInstance() {
        if (instance == null) {
            instance = new ListenLiveSingleton();
        }
        return instance;
    }

}
