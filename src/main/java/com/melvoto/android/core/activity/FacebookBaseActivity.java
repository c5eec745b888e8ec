/*
 * Runs the Facebook sign-in for subclasses. onCreate registers a login callback, loginToFacebook
 * starts the login, and the result comes back through onActivityResult. A successful login
 * triggers an asynchronous Graph "me" request, and its reply goes to onFacebookLoginSuccess. A
 * cancel or an error goes straight to the matching abstract method.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs the user in to Facebook and reads the user's profile ("me"); the subclass gets the token and
 * the profile, an error or the cancellation.
 */
public abstract class FacebookBaseActivity extends LoginHelperActivity {

    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created and registered in onCreate, before a subclass can call loginToFacebook, so a
        // login started later has a callback to reach.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                onFacebookLoginCancelled();
            }

            @Override
            public void onError(FacebookException error) {
                onFacebookLoginError(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the login result never reaches the callback registered in
        // onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    protected void loginToFacebook() {
        // Asks only for the public profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void requestUserInfo(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                // Called when the request completes without checking response for an error, so the
                // subclass has to check response itself.
                onFacebookLoginSuccess(accessToken, me, response);
            }
        });
        Bundle parameters = new Bundle();
        // Limits the returned profile to id, name and email.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    protected abstract void onFacebookLoginSuccess(AccessToken loginResult, JSONObject me, GraphResponse response);

    protected abstract void onFacebookLoginError(FacebookException error);

    protected abstract void onFacebookLoginCancelled();
}
