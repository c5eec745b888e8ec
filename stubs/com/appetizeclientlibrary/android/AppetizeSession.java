/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. No traffic and no payments: accounts registered here
 * are kept in memory; login fails for empty credentials or a password other than the one registered
 * for that email; results arrive on the main thread. The payment-settings module is the stand-in's
 * PaymentSettingsActivity, which holds no card.
 */
package com.appetizeclientlibrary.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.appetizeclientlibrary.android.proxy.MenuProxy;

import java.util.HashMap;
import java.util.Map;

public class AppetizeSession {

    public interface Callback {
        void onResult(boolean success, String errorMsg);
    }

    /** The saved card the stand-in reports; only a test sets it (the SDK answers unpaid: null). */
    public static volatile String savedCreditCard;

    private static AppetizeSession sInstance;

    private final Map<String, String> mAccounts = new HashMap<>();
    private final Map<String, String[]> mProfiles = new HashMap<>();
    private boolean mInitialized;
    private String mApiKey;
    private String mVenueId;
    private String mSourceServerParam;
    private boolean mLogsEnabled;
    private boolean mStaging;
    private String mLoggedInEmail;
    private MenuProxy mMenuProxy;
    private CustomNavigationProxy mNavigationProxy;
    private int mPaymentSettingsOpened;

    public static synchronized AppetizeSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppetizeSession();
        }
        return sInstance;
    }

    public synchronized boolean initialize(String apiKey, String venueId, String sourceServerParam,
                                           boolean enableLogs, boolean useStagingApi) {
        mApiKey = apiKey;
        mVenueId = venueId;
        mSourceServerParam = sourceServerParam;
        mLogsEnabled = enableLogs;
        mStaging = useStagingApi;
        mInitialized = true;
        return true;
    }

    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized String getApiKey() {
        return mApiKey;
    }

    public synchronized String getVenueId() {
        return mVenueId;
    }

    public synchronized void register(String email, String password, String fullName, String zip, Callback callback) {
        boolean success;
        String error = null;
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            success = false;
            error = "Email and password are required";
        } else if (mAccounts.containsKey(email)) {
            success = false;
            error = "An account with this email already exists";
        } else {
            mAccounts.put(email, password);
            mProfiles.put(email, new String[]{fullName, zip});
            mLoggedInEmail = email;
            success = true;
        }
        answer(callback, success, error);
    }

    public synchronized void login(String email, String password, Callback callback) {
        boolean success;
        String error = null;
        String registered = email == null ? null : mAccounts.get(email);
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)
                || (registered != null && !registered.equals(password))) {
            success = false;
            error = "Invalid email or password";
        } else {
            mLoggedInEmail = email;
            success = true;
        }
        answer(callback, success, error);
    }

    public synchronized boolean isLoggedIn() {
        return mLoggedInEmail != null;
    }

    public synchronized String getLoggedInEmail() {
        return mLoggedInEmail;
    }

    public synchronized boolean logout() {
        mLoggedInEmail = null;
        return true;
    }

    public synchronized void setMenuProxy(MenuProxy menuProxy) {
        mMenuProxy = menuProxy;
    }

    public synchronized MenuProxy getMenuProxy() {
        return mMenuProxy;
    }

    public synchronized void setCustomNavigationProxy(CustomNavigationProxy proxy) {
        mNavigationProxy = proxy;
    }

    public synchronized CustomNavigationProxy getCustomNavigationProxy() {
        return mNavigationProxy;
    }

    public void openPaymentSettingsModule(Activity activity) {
        synchronized (this) {
            mPaymentSettingsOpened++;
        }
        activity.startActivity(new Intent(activity, PaymentSettingsActivity.class));
    }

    public synchronized int getPaymentSettingsOpenedCount() {
        return mPaymentSettingsOpened;
    }

    private void answer(final Callback callback, final boolean success, final String error) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(success, error);
                }
            });
        }
    }
}
