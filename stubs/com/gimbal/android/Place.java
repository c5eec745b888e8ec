/*
 * Stand-in for the Gimbal beacon / geofence SDK (service can't be reached here): keeps what the app
 * hands it in memory so a run or test can read it back. A place (geofence); its identifier is the
 * app's place id.
 */
package com.gimbal.android;

public class Place {
    private final String mIdentifier;
    private final String mName;

    public Place(String identifier, String name) {
        mIdentifier = identifier;
        mName = name;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }
}
