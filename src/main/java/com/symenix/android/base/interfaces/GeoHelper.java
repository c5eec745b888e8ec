/*
 * The geo feature contract: starting and enabling it, geofence and visit handling, reaction to
 * location-service availability, and access to the Lemon and Gimbal helpers and SDK credentials.
 */
package com.symenix.android.base.interfaces;

public interface GeoHelper {

    public void start();

    public boolean isGeoEnabled();

    public boolean insideGeoFence();

    /** handles a visit to/enter/exit of an event */
    void handleVisit(long eventId, boolean isEnter);

    LemonHelper getLemonHelper();

    GimbalHelper getGimbalHelper();

    public String getLemonSDKAPIKey();

    public String getLemonSDKPassword();

    public void onLocationServicesAvailability(boolean isAvailable);

    public void enableGeo();
}
