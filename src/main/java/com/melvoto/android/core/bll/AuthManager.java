package com.melvoto.android.core.bll;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.android.base.sal.auth.LoginInfo;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;

/**
 * Keeps the login state of the app (0 = not logged in, 1 = registered user, 2 = anonymous user),
 * the signed-in user's AuthInfo (with its token) and the anonymous user id in the preferences, and
 * talks to the auth service (Config 103).
 */
public enum AuthManager {
    Instance;

    private static final String mLogTag = AuthManager.class.getSimpleName();

    public static final int LOGIN_STATE_NONE = 0;
    public static final int LOGIN_STATE_USER = 1;
    public static final int LOGIN_STATE_ANONYMOUS = 2;

    private static final String PREF_FILE = "Auth";
    private static final String PREF_LOGIN_STATE = "login_state";
    private static final String PREF_AUTH_INFO = "auth_info";
    private static final String PREF_ANONYMOUS_ID = "anonymous_id";
    private static final String PREF_PASSWORD = "password";

    private final Gson mGson = new Gson();

    private int mLoginState = LOGIN_STATE_NONE;
    private AuthInfo mAuthInfo;
    private String mAnonymousId;
    private String mPassword;

    /**
     * The answer of every auth service call: success flag, error code and the user it concerns.
     */
    public static class AuthResponse extends ServiceResponse {
        public AuthInfo data;
    }

    /**
     * Reads the saved session back from the preferences.
     */
    public synchronized void init(Context context) {
        mLoginState = PreferencesManager.Instance.retrieveValue(Integer.class, PREF_FILE, PREF_LOGIN_STATE, LOGIN_STATE_NONE);
        String json = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_AUTH_INFO, null);
        mAuthInfo = TextUtils.isEmpty(json) ? null : mGson.fromJson(json, AuthInfo.class);
        mAnonymousId = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_ANONYMOUS_ID, null);
        mPassword = PreferencesManager.Instance.retrieveValue(String.class, PREF_FILE, PREF_PASSWORD, null);
        if (mAuthInfo == null) {
            mLoginState = LOGIN_STATE_NONE;
        }
        Logger.d(mLogTag, "Login state: " + mLoginState);
    }

    public synchronized int getLoginState() {
        return mLoginState;
    }

    /**
     * Id of the current user, registered or anonymous; null when nobody is logged in.
     */
    public synchronized String getUserId() {
        return mAuthInfo == null ? null : mAuthInfo.id;
    }

    /**
     * Id of the last anonymous session, kept after a registered login so its data can be moved.
     */
    public synchronized String getAnonymousUserId() {
        return mAnonymousId;
    }

    public synchronized AuthInfo getUserInfo() {
        return mAuthInfo;
    }

    /**
     * The password the user signed in or registered with (email accounts).
     */
    public synchronized String[] getPasswords() {
        return new String[]{mPassword};
    }

    public void loginAnonymousUser(final OperationListener listener) {
        post("/anonymous", LoginInfo.class, new LoginInfo(), new AuthResult() {
            @Override
            public void onSuccess(AuthInfo info) {
                saveSession(LOGIN_STATE_ANONYMOUS, info, null);
            }
        }, listener);
    }

    /**
     * @param authSrc 1 = Facebook (id = Facebook id, token = its access token), 65536 = email
     *                (id = email, token = password)
     */
    public void loginUser(final int authSrc, String id, final String token, final OperationListener listener) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.authSource = authSrc;
        loginInfo.email = id;
        loginInfo.password = token;
        post("/login", LoginInfo.class, loginInfo, new AuthResult() {
            @Override
            public void onSuccess(AuthInfo info) {
                saveSession(LOGIN_STATE_USER, info, authSrc == 1 ? null : token);
            }
        }, listener);
    }

    /**
     * Registers the user (email or external account) and logs it in; error 5 = email taken.
     */
    public void createUser(final NewUser newUser, final OperationListener listener) {
        // Gson writes no anonymous class (the sign-up form fills one), so it is sent as its superclass.
        Class reqClass = newUser.getClass().isAnonymousClass() ? newUser.getClass().getSuperclass() : newUser.getClass();
        post("/register", reqClass, newUser, new AuthResult() {
            @Override
            public void onSuccess(AuthInfo info) {
                saveSession(LOGIN_STATE_USER, info, newUser.password);
            }
        }, listener);
    }

    /**
     * Saves the edited profile on the server and keeps the answer as the current user info.
     */
    public void updateUser(EditUser editUser, final OperationListener listener) {
        post("/update", EditUser.class, editUser, new AuthResult() {
            @Override
            public void onSuccess(AuthInfo info) {
                synchronized (AuthManager.this) {
                    saveSession(mLoginState, info, mPassword);
                }
            }
        }, listener);
    }

    /**
     * Asks the server to send a password reset mail; error 6 = unknown email.
     */
    public void resetPassword(String email, final OperationListener listener) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.authSource = 65536;
        loginInfo.email = email;
        post("/resetpassword", LoginInfo.class, loginInfo, null, listener);
    }

    /**
     * Ends the session on the server, then locally (whatever the server said).
     */
    public void logoutUser(final OperationListener listener) {
        post("/logout", LoginInfo.class, new LoginInfo(), null, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                logoutUserInternal();
                if (listener != null) {
                    listener.onOperationComplete(0, null);
                }
            }
        });
    }

    /**
     * Forgets the session on this device only.
     */
    public synchronized void logoutUserInternal() {
        mLoginState = LOGIN_STATE_NONE;
        mAuthInfo = null;
        mAnonymousId = null;
        mPassword = null;
        PreferencesManager.Instance.storeKeyValue(Integer.class, PREF_FILE, PREF_LOGIN_STATE, mLoginState);
        storeString(PREF_AUTH_INFO, null);
        storeString(PREF_ANONYMOUS_ID, null);
        storeString(PREF_PASSWORD, null);
        AnalyticsManager.Instance.logoutUser();
    }

    private synchronized void saveSession(int loginState, AuthInfo info, String password) {
        mLoginState = loginState;
        mAuthInfo = info;
        mPassword = password;
        if (loginState == LOGIN_STATE_ANONYMOUS) {
            mAnonymousId = info.id;
        }
        PreferencesManager.Instance.storeKeyValue(Integer.class, PREF_FILE, PREF_LOGIN_STATE, mLoginState);
        storeString(PREF_AUTH_INFO, mGson.toJson(info));
        storeString(PREF_ANONYMOUS_ID, mAnonymousId);
        storeString(PREF_PASSWORD, mPassword);
        AnalyticsManager.Instance.registerUser(info, loginState == LOGIN_STATE_ANONYMOUS);
    }

    private void storeString(String key, String value) {
        PreferencesManager.Instance.storeKeyValue(String.class, PREF_FILE, key, value == null ? "" : value);
    }

    private interface AuthResult {
        void onSuccess(AuthInfo info);
    }

    private void post(String path, Class reqClass, Object request, final AuthResult result, final OperationListener listener) {
        String url = Config.Instance.getConfigStrVal(103) + path;
        Response.Listener<AuthResponse> respListener = new Response.Listener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse response) {
                if (response == null || !response.isSuccessful()) {
                    listener.onOperationComplete(response == null ? 12 : response.getErrorCode(),
                            response == null ? null : response.errorMsg);
                    return;
                }
                if (result != null) {
                    result.onSuccess(response.data);
                }
                listener.onOperationComplete(0, null);
            }
        };
        try {
            ServiceHelper.logServerRequest(mLogTag, url, true, true, request, reqClass);
            ServiceHelper.invokePostAPI(url, true, reqClass, request, AuthResponse.class, respListener,
                    ServiceHelper.getErrorListener(listener));
        } catch (MalformedURLException e) {
            Logger.logException(mLogTag, e);
            listener.onOperationComplete(12, e.getMessage());
        }
    }
}
