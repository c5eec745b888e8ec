/*
 * Shows a single place on a Google map. onCreate sets the title and attaches the map fragment;
 * onMapReady later reads the same intent extras to add one marker with its info window open and
 * move the camera onto it. The up button finishes the activity.
 */
package com.symenix.android.events.activity.winterwonderland;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.events.R;

/**
 * One place on a map: extras "lat" and "long" (double), "name" (the pin's and the screen's title)
 * and "id" (the place's object id, kept on the pin). The pin's name shows from the start.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String MAP_FRAGMENT_TAG = "map";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_map);

        String name = getIntent().getStringExtra("name");
        if (name != null) {
            setTitle(name);
        }

        // Looked up by tag first, so after re-creation the fragment the system restored is reused
        // rather than a second one being added to the container.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment, MAP_FRAGMENT_TAG).commit();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Missing extras default to 0, which puts the pin at latitude 0, longitude 0.
        LatLng place = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("long", 0));
        Marker marker = map.addMarker(new MarkerOptions().position(place).title(getIntent().getStringExtra("name")));
        // The id is stored on the marker as an Integer tag, 0 when the extra is absent.
        marker.setTag(getIntent().getIntExtra("id", 0));
        marker.showInfoWindow();
        // The zoom level comes from the map_tab_zoom integer resource.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, getResources().getInteger(R.integer.map_tab_zoom)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
