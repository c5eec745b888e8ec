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
import com.symenix.android.base.sal.MapPin;
import com.symenix.android.base.util.Logger;
import com.symenix.android.events.R;
import com.symenix.android.events.bll.MapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The map tab: the places of the tab's map object (MapManager.getMapAllPinInfo) as pins, the camera
 * on the tab's centre (R.string.map_tab_lat / map_tab_lng) or else on the first place. A place
 * without coordinates is placed by its first map pin (MapManager.getMapPinInfo). A pin shows its
 * place's name; a tap on that opens the place's page (its detailsURL, or its map pin's page).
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
        if (marker.getTag() instanceof Place) {
            onPlaceClicked((Place) marker.getTag());
        }
    }

    /** The map object whose places are shown. */
    protected int getMapObjectId() {
        return getResources().getInteger(R.integer.map_tab_object_id);
    }

    /** Opens the place's page: its own detailsURL, else the page of its map pin. */
    protected void onPlaceClicked(Place place) {
        String url = !TextUtils.isEmpty(place.block.detailsURL) ? place.block.detailsURL : place.pinPageUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WEBLINK", url);
        intent.putExtra("TITLE", place.block.getTitle());
        intent.putExtra("parentactivity", getActivity().getClass().getName());
        startActivity(intent);
    }

    private LatLng getMapCenter() {
        return toLatLng(getString(R.string.map_tab_lat), getString(R.string.map_tab_lng));
    }

    /** @return the place of the two texts, or null when either is blank or not a number. */
    private static LatLng toLatLng(String lat, String lng) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /** A place of the map with where its pin goes and the page of its map pin (if looked up). */
    protected static class Place {
        public final BusinessFeedBlock block;
        final LatLng position;
        final String pinPageUrl;

        Place(BusinessFeedBlock block, LatLng position, String pinPageUrl) {
            this.block = block;
            this.position = position;
            this.pinPageUrl = pinPageUrl;
        }
    }

    /**
     * Loads the places of the map object; a place without coordinates takes those of its first map
     * pin. Places with neither get no pin.
     */
    private class RetrievePlacesTask extends AsyncTask<Integer, Void, List<Place>> {
        @Override
        protected List<Place> doInBackground(Integer... params) {
            BusinessFeedBlock[] blocks = MapManager.Instance.getMapAllPinInfo(params[0]);
            if (blocks == null) {
                return null;
            }
            List<Place> places = new ArrayList<Place>();
            for (BusinessFeedBlock block : blocks) {
                if (block == null) {
                    continue;
                }
                LatLng position = toLatLng(block.getLat(), block.getLongitude());
                MapFeedBlock pin = null;
                MapPin[] pins = block.getMapPins();
                if (pins != null && pins.length > 0 && pins[0] != null && pins[0].getId() > 0
                        && (position == null || TextUtils.isEmpty(block.detailsURL))) {
                    pin = MapManager.Instance.getMapPinInfo(pins[0].getId());
                }
                if (position == null && pin != null) {
                    position = toLatLng(pin.getLat(), pin.getLongitude());
                }
                if (position != null) {
                    places.add(new Place(block, position, pin == null ? null : pin.detailsURL));
                }
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<Place> places) {
            if (!isAdded() || mMap == null) {
                return;
            }
            if (places == null) {
                Logger.e(mLogTag, "No places for the map.");
                return;
            }
            for (Place place : places) {
                Marker marker = mMap.addMarker(new MarkerOptions().position(place.position).title(place.block.getTitle())
                        .snippet(place.block.getSubtitle()));
                marker.setTag(place);
            }
            if (getMapCenter() == null && !places.isEmpty()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(places.get(0).position, getResources().getInteger(R.integer.map_tab_zoom)));
            }
        }
    }
}
