/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. The app's handler of the SDK screens' back press.
 */
package com.appetizeclientlibrary.android.proxy;

import android.support.v7.app.AppCompatActivity;

import java.io.Serializable;

public interface CustomNavigationProxy extends Serializable {
    void onNavigationPress(AppCompatActivity activity);

    void setupActionBar(ActionBarSettings actionBarSettings);
}
