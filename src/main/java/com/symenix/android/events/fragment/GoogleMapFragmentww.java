package com.symenix.android.events.fragment;

import android.os.Bundle;
import android.view.View;

import com.melvoto.android.core.ui.ModelType;
import com.symenix.android.events.R;
import com.symenix.android.maps.fragment.GoogleMapFragment;

/**
 * The winter wonderland map tab: the attractions of its map object as pins; a tap on a pin's name
 * opens the attraction (Attractions) in place of the map, back returns to the map.
 */
public class GoogleMapFragmentww extends GoogleMapFragment {

    @Override
    protected int getMapObjectId() {
        return getResources().getInteger(R.integer.map_ww_object_id);
    }

    @Override
    protected void onPlaceClicked(Place place) {
        Bundle args = new Bundle();
        args.putInt("data", ModelType.Attraction.getViewType());
        args.putParcelable("parceldata", place.block);
        Attractions attraction = new Attractions();
        attraction.setArguments(args);

        getFragmentManager().beginTransaction()
                .replace(((View) getView().getParent()).getId(), attraction)
                .addToBackStack(null)
                .commit();
    }
}
