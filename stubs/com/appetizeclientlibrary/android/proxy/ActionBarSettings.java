/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. Action bar settings handed to a navigation proxy.
 */
package com.appetizeclientlibrary.android.proxy;

public class ActionBarSettings {
    public String title;
}
