/*
 * Stand-in for Flurry Analytics (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. Result of logEvent.
 */
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
