/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. The app's menu for the SDK screens (null: no menu).
 */
package com.appetizeclientlibrary.android.proxy;

import java.io.Serializable;

public interface MenuProxy extends Serializable {
}
