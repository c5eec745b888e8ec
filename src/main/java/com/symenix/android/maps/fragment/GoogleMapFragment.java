package com.symenix.android.maps.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.MapManager;

/**
 * The map tab: the places of the tab's map object (MapManager.getMapAllPinInfo) as pins, the camera
 * on the tab's centre (R.string.map_tab_lat / map_tab_lng) or else on the first place. A pin shows
 * its place's name; a tap on that opens the place's page (its detailsURL, or the page of its first
 * map pin).
 */
public class GoogleMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private static final String MAP_FRAGMENT_TAG = "map";

    protected final String mLogTag = "MAP_TAB";

    protected GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment, MAP_FRAGMENT_TAG).commit();
        }
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setOnInfoWindowClickListener(this);

        LatLng center = getMapCenter();
        if (center != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, getResources().getInteger(R.integer.map_tab_zoom)));
        }
        new RetrievePlacesTask().execute(getMapObjectId());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() instanceof BusinessFeedBlock) {
            onPlaceClicked((BusinessFeedBlock) marker.getTag());
        }
    }

    /** The map object whose places are shown. */
    protected int getMapObjectId() {
        return getResources().getInteger(R.integer.map_tab_object_id);
    }

    /** Opens the place's page: its own detailsURL, else the page of its first map pin. */
    protected void onPlaceClicked(BusinessFeedBlock place) {
        if (!TextUtils.isEmpty(place.detailsURL)) {
            openPage(place.detailsURL, place.getTitle());
        } else if (place.getMapPins() != null && place.getMapPins().length > 0 && place.getMapPins()[0] != null) {
            new RetrievePinPageTask(place.getTitle()).execute(place.getMapPins()[0].getId());
        }
    }

    private void openPage(String url, String title) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBLINK", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("parentactivity", getActivity().getClass().getName());
        startActivity(intent);
    }

    private LatLng getMapCenter() {
        return toLatLng(getString(R.string.map_tab_lat), getString(R.string.map_tab_lng));
    }

    /** @return the place of the two texts, or null when either is blank or not a number. */
    protected static LatLng toLatLng(String lat, String lng) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    private void showPlaces(BusinessFeedBlock[] places) {
        Marker first = null;
        for (BusinessFeedBlock place : places) {
            LatLng position = place == null ? null : toLatLng(place.getLat(), place.getLongitude());
            if (position == null) {
                continue;
            }
            Marker marker = mMap.addMarker(new MarkerOptions().position(position).title(place.getTitle()).snippet(place.getSubtitle()));
            marker.setTag(place);
            if (first == null) {
                first = marker;
            }
        }
        if (getMapCenter() == null && first != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first.getPosition(), getResources().getInteger(R.integer.map_tab_zoom)));
        }
    }

    private class RetrievePlacesTask extends AsyncTask<Integer, Void, BusinessFeedBlock[]> {
        @Override
        protected BusinessFeedBlock[] doInBackground(Integer... params) {
            return MapManager.Instance.getMapAllPinInfo(params[0]);
        }

        @Override
        protected void onPostExecute(BusinessFeedBlock[] places) {
            if (!isAdded() || mMap == null) {
                return;
            }
            if (places == null) {
                Logger.e(mLogTag, "No places for the map.");
                return;
            }
            showPlaces(places);
        }
    }

    private class RetrievePinPageTask extends AsyncTask<Integer, Void, MapFeedBlock> {
        private final String mTitle;

        RetrievePinPageTask(String title) {
            mTitle = title;
        }

        @Override
        protected MapFeedBlock doInBackground(Integer... params) {
            return MapManager.Instance.getMapPinInfo(params[0]);
        }

        @Override
        protected void onPostExecute(MapFeedBlock pin) {
            if (isAdded() && pin != null && !TextUtils.isEmpty(pin.detailsURL)) {
                openPage(pin.detailsURL, mTitle);
            }
        }
    }
}
