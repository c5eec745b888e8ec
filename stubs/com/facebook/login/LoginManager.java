/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Keeps the callback the app registers and the login it asks for. The result is handed in by a test
 * or run: deliverLogin / deliverCancel / deliverError answer the pending login, and a result set
 * beforehand with setNextLogin answers the next login at once. A run can name the account with the
 * system property "facebook.standin.user" ("id" or "id:name"), which then answers every login.
 */
public class LoginManager {
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private boolean mLoginPending;
    private AccessToken mNextLogin;
    private Collection<String> mLastPermissions;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mLastPermissions = permissions;
        mLoginPending = true;
        String setting = System.getProperty("facebook.standin.user");
        if (mNextLogin == null && setting != null && !setting.isEmpty()) {
            String[] parts = setting.split(":", 2);
            mNextLogin = new AccessToken("standin-token-" + parts[0], parts[0], parts.length > 1 ? parts[1] : null);
        }
        if (mNextLogin != null) {
            final AccessToken token = mNextLogin;
            mNextLogin = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliverLogin(token);
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean isLoginPending() {
        return mLoginPending;
    }

    public Collection<String> getLastPermissions() {
        return mLastPermissions;
    }

    public void setNextLogin(AccessToken token) {
        mNextLogin = token;
    }

    public void deliverLogin(AccessToken token) {
        mLoginPending = false;
        AccessToken.setCurrentAccessToken(token);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(token));
        }
    }

    public void deliverCancel() {
        mLoginPending = false;
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    public void deliverError(FacebookException error) {
        mLoginPending = false;
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }
}
