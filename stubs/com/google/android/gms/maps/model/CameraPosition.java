/* Stand-in for Google Maps (the service can't be reached here): keeps what the app hands it in memory so a run or test can read it back. */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
