package com.melvoto.android.core.bll.Appetize;

import android.content.Context;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

/***************************************************************************************************
 * AppetizeManager.java
 *
 * The app's access to the Appetize SDK (wallet / payments): initialization from the app config
 * (49 API key, 50 venue id, 51 source server param, 52 logs, 53 staging API), and registration,
 * login and logout of the app's user with Appetize. Listener results: errorCode 0 is success.
 **************************************************************************************************/
public enum AppetizeManager {
    Instance;

    private static final String mLogTag = "APPETIZE_MGR";
    private static final int ERROR_APPETIZE = 1;

    /**
     * Initializes the SDK session; returns whether it is ready for use.
     */
    public boolean init(Context context) {
        AppetizeSession session = AppetizeSession.getInstance(context);
        if (!session.isInitialized()) {
            boolean initialized = session.initialize(Config.Instance.getConfigStrVal(49),
                    Config.Instance.getConfigStrVal(50), Config.Instance.getConfigStrVal(51),
                    Config.Instance.getConfigBoolVal(52), Config.Instance.getConfigBoolVal(53));
            Logger.d(mLogTag, String.format("Appetize SDK initialized:%s", initialized));
        }
        return session.isInitialized();
    }

    public boolean isLoggedIn(Context context) {
        return AppetizeSession.getInstance(context).isLoggedIn();
    }

    public void loginUserWithAppetize(Context context, String user, String password, final OperationListener listener) {
        init(context);
        Logger.d(mLogTag, "Logging in to Appetize: " + user);
        AppetizeSession.getInstance(context).login(user, password, getCallback("login", listener));
    }

    public void registerUserWithAppetize(Context context, String email, String password, String fullName, String zip,
                                         final OperationListener listener) {
        init(context);
        Logger.d(mLogTag, "Registering with Appetize: " + email);
        AppetizeSession.getInstance(context).register(email, password, fullName, zip, getCallback("registration", listener));
    }

    /**
     * Returns whether the user is logged out of Appetize afterwards.
     */
    public boolean logoutuserFromAppetize(Context context) {
        boolean loggedOut = AppetizeSession.getInstance(context).logout();
        Logger.d(mLogTag, String.format("Logged out from Appetize:%s", loggedOut));
        return loggedOut;
    }

    private AppetizeSession.Callback getCallback(final String operation, final OperationListener listener) {
        return new AppetizeSession.Callback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                if (!success) {
                    Logger.e(mLogTag, String.format("Appetize %s failed: %s", operation, errorMsg));
                }
                if (listener != null) {
                    listener.onOperationComplete(success ? 0 : ERROR_APPETIZE, success ? null : errorMsg);
                }
            }
        };
    }
}
