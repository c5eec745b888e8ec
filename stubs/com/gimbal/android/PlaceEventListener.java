/*
 * Stand-in for the Gimbal beacon / geofence SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. Receiver of place visits.
 */
package com.gimbal.android;

public abstract class PlaceEventListener {
    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
