/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the "me" request: it answers (on the main thread) with the id and name of the token's user.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookRequestError error = null;
                if (accessToken == null || accessToken.getUserId() == null) {
                    error = new FacebookRequestError("An active access token must be used to query information about the current user.");
                } else {
                    try {
                        me = new JSONObject();
                        me.put("id", accessToken.getUserId());
                        if (accessToken.getUserName() != null) {
                            me.put("name", accessToken.getUserName());
                        }
                    } catch (JSONException e) {
                        error = new FacebookRequestError(e.getMessage());
                        me = null;
                    }
                }
                callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }
}
