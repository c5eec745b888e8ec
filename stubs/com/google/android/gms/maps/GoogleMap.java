/* Stand-in for Google Maps (the service can't be reached here): keeps what the app hands it in memory so a run or test can read it back.
 * Nothing is drawn or fetched: markers and the camera are kept in memory; tapMarker / tapInfoWindow
 * do what a user's tap does (marker: the listener, else its info window opens and the camera
 * centres on it; info window: the listener). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(null, 2f);
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Stand-in only: the markers added so far. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Stand-in only: a user's tap on a marker. */
    public void tapMarker(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        for (Marker other : mMarkers) {
            other.hideInfoWindow();
        }
        marker.showInfoWindow();
        mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom);
    }

    /** Stand-in only: a user's tap on a marker's info window. */
    public void tapInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
