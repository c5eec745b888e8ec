/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token.
 * The places search answers from the places a test or run hands in; posts are kept, not sent. */
package com.facebook;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "me" request, the places search and post requests; each answers on the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Places known to the stand-in: id, name and location {latitude, longitude}. */
    public static final List<JSONObject> places = new ArrayList<>();
    /** The graph objects that post requests sent, with their "path" added. */
    public static final List<JSONObject> posts = new ArrayList<>();

    private interface Answer {
        void answer(AccessToken token) throws JSONException;
    }

    private final AccessToken accessToken;
    private final Answer answer;
    private final Callback failure;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, Answer answer, Callback failure) {
        this.accessToken = accessToken;
        this.answer = answer;
        this.failure = failure;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, new Answer() {
            @Override
            public void answer(AccessToken token) throws JSONException {
                JSONObject me = new JSONObject();
                me.put("id", token.getUserId());
                if (token.getUserName() != null) {
                    me.put("name", token.getUserName());
                }
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        }, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(null, response);
            }
        });
    }

    /** Places within the radius of the location, nearest first. */
    public static GraphRequest newPlacesSearchRequest(AccessToken accessToken, final Location location, final int radiusInMeters,
                                                      final int resultsLimit, String searchText, final GraphJSONArrayCallback callback) {
        if (location == null && (searchText == null || searchText.isEmpty())) {
            throw new FacebookException("Either location or searchText must be specified.");
        }
        return new GraphRequest(accessToken, new Answer() {
            @Override
            public void answer(AccessToken token) throws JSONException {
                // Unlike the real SDK, which asks the Graph API, the search answers only from the
                // static places list, and searchText is used only by the check above. A place
                // without a location object, or without latitude and longitude, throws
                // JSONException, which reaches the failure callback.
                final Map<JSONObject, Float> distances = new HashMap<>();
                for (JSONObject place : places) {
                    JSONObject at = place.getJSONObject("location");
                    float[] metres = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            at.getDouble("latitude"), at.getDouble("longitude"), metres);
                    if (metres[0] <= radiusInMeters) {
                        distances.put(place, metres[0]);
                    }
                }
                List<JSONObject> found = new ArrayList<>(distances.keySet());
                Collections.sort(found, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Float.compare(distances.get(a), distances.get(b));
                    }
                });
                JSONArray result = new JSONArray(found.subList(0, Math.min(resultsLimit, found.size())));
                callback.onCompleted(result, new GraphResponse(new JSONObject().put("data", result), null));
            }
        }, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(null, response);
            }
        });
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, final String graphPath, final JSONObject graphObject,
                                              final Callback callback) {
        return new GraphRequest(accessToken, new Answer() {
            @Override
            public void answer(AccessToken token) throws JSONException {
                // Nothing is sent, unlike the real SDK: a copy of the object, with its path added,
                // is appended to posts. The answered id is the user id, an underscore and the
                // number of posts kept so far, so user "42" posting a third time gets "42_3".
                posts.add(new JSONObject(graphObject.toString()).put("path", graphPath));
                JSONObject result = new JSONObject().put("id", token.getUserId() + "_" + posts.size());
                callback.onCompleted(new GraphResponse(result, null));
            }
        }, callback);
    }

    /**
     * No answer reads these parameters, unlike the real SDK, which sends them with the request
     * (for example the fields a "me" request asks for).
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /**
     * This returns nothing, whereas the real SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.getUserId() == null) {
                    failure.onCompleted(new GraphResponse(null,
                            new FacebookRequestError("An active access token must be used to query information about the current user.")));
                    return;
                }
                try {
                    answer.answer(accessToken);
                } catch (JSONException e) {
                    failure.onCompleted(new GraphResponse(null, new FacebookRequestError(e.getMessage())));
                }
            }
        });
    }
}
