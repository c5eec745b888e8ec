/*
 * Stand-in for the Gimbal beacon / geofence SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. A visit of a place.
 */
package com.gimbal.android;

public class Visit {
    private final Place mPlace;

    public Visit(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }
}
