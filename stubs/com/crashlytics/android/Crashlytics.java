/*
 * Stand-in for Crashlytics (service can't be reached here): keeps what the app hands it in memory so
 * a run or test can read it back. The kit given to Fabric.with; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
