/* Stand-in for Google Maps (the service can't be reached here): keeps what the app hands it in memory so a run or test can read it back. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
