/*
 * Lists nearby Facebook places and posts a check-in to the one tapped. onCreate reuses the current
 * access token or starts a login; in both cases searchPlaces runs once a token exists, and it runs
 * again after the location permission is granted. The search result fills mPlaces and the list
 * adapter side by side. onItemClick reads the tapped place from mPlaces by position and posts it
 * to me/feed.
 */
package com.melvoto.android.core.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Check-in screen, opened by the "<scheme>://checkin" link: signs in to Facebook when needed, lists
 * the Facebook places near the device's last known location, and a tap checks the user in there.
 */
public class FacebookPlacesOfInterestActivity extends FacebookBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * The search covers a 1000-metre radius around the device and returns at most 25 places per
     * request.
     */
    private static final int SEARCH_RADIUS_METERS = 1000;
    private static final int SEARCH_RESULTS_LIMIT = 25;

    /**
     * Kept index for index with mAdapter, so a list position picks the same place here; both are
     * cleared and filled together.
     */
    private final List<JSONObject> mPlaces = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_facebook_places_of_interest);
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // A token left from an earlier login skips the login step.
        mAccessToken = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null) {
            loginToFacebook();
        } else {
            searchPlaces();
        }
    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken loginResult, JSONObject me, GraphResponse response) {
        mAccessToken = loginResult;
        searchPlaces();
    }

    @Override
    protected void onFacebookLoginError(FacebookException error) {
        Toast.makeText(this, R.string.checkin_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onFacebookLoginCancelled() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a refusal leaves the list empty rather than asking again at once
        if (requestCode == PermissionHelper.REQUEST_CODE_LOCATION_PERMISSION && mAccessToken != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The token check stops a grant that arrives before the login has finished from
            // searching without a token; onFacebookLoginSuccess starts the search then.
            searchPlaces();
        }
    }

    /** Without the location permission it asks for it; without a location the list stays empty. */
    private void searchPlaces() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.Instance.onRequestLocationPermission(this, true);
            return;
        }
        Location location = null;
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Picks the newest last known fix among the enabled providers: with a GPS fix timed 100
        // and a network fix timed 200, the network fix wins.
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            return;
        }
        GraphRequest.newPlacesSearchRequest(mAccessToken, location, SEARCH_RADIUS_METERS, SEARCH_RESULTS_LIMIT, null,
                new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                // Both lists are cleared first, so a repeated search replaces the rows rather than
                // appending to them, and an error leaves the list empty behind the toast.
                mPlaces.clear();
                mAdapter.clear();
                if (response.getError() != null) {
                    Toast.makeText(FacebookPlacesOfInterestActivity.this, R.string.checkin_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject place = objects.optJSONObject(i);
                    mPlaces.add(place);
                    // The row shows the place name; a place without one shows an empty string.
                    mAdapter.add(place.optString("name"));
                }
            }
        }).executeAsync();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String name = mPlaces.get(position).optString("name");
        JSONObject checkin = new JSONObject();
        try {
            // getString throws for a place without an id, and the tap then does nothing.
            checkin.put("place", mPlaces.get(position).getString("id"));
        } catch (JSONException e) {
            return;
        }
        GraphRequest.newPostRequest(mAccessToken, "me/feed", checkin, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // name was read before the request, so the toast names the place that was tapped.
                String text = response.getError() == null ? getString(R.string.checkin_done, name) : getString(R.string.checkin_failed);
                Toast.makeText(FacebookPlacesOfInterestActivity.this, text, Toast.LENGTH_LONG).show();
            }
        }).executeAsync();
    }
}
