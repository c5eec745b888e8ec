/*
 * Reads and writes single typed values (String, Boolean, Integer, Long, Float) in private
 * SharedPreferences files named by the caller, and derives each user's file name from the login
 * state. The per-user file name ties stored values to whoever is signed in.
 */
package com.melvoto.android.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.PreferencesHelper;

/**
 * Typed values in named SharedPreferences files. A null file name keeps nothing: reads give the
 * default and writes are dropped.
 */
public enum PreferencesManager implements PreferencesHelper
{
    Instance;

    private SharedPreferences getPreferences(String fileName)
    {
        return BaseApplication.theInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    @Override
    public <T> T retrieveValue(Class<T> cls, String fileName, String key, T defaultValue)
    {
        if (fileName == null)
            return defaultValue;

        SharedPreferences prefs = getPreferences(fileName);

        // Checking the key first makes a missing key return the caller's default instead of the
        // zero values the typed getters fall back to below.
        if (!prefs.contains(key))
            return defaultValue;

        try
        {
            Object value;

            // Only these five classes are read; any other class returns the default.
            if (cls == String.class)
                value = prefs.getString(key, null);
            else if (cls == Boolean.class)
                value = prefs.getBoolean(key, false);
            else if (cls == Integer.class)
                value = prefs.getInt(key, 0);
            else if (cls == Long.class)
                value = prefs.getLong(key, 0L);
            else if (cls == Float.class)
                value = prefs.getFloat(key, 0f);
            else
                return defaultValue;

            return cls.cast(value);
        }
        catch (ClassCastException e)
        {
            // the key holds a value of another type
            return defaultValue;
        }
    }

    @Override
    public <T> void storeKeyValue(Class<T> cls, String fileName, String key, T value)
    {
        if (fileName == null)
            return;

        SharedPreferences.Editor editor = getPreferences(fileName).edit();

        // Storing null removes the key, so later reads return the caller's default. A non-null
        // value of an unsupported class puts nothing, leaving the file unchanged.
        if (value == null)
            editor.remove(key);
        else if (cls == String.class)
            editor.putString(key, (String) value);
        else if (cls == Boolean.class)
            editor.putBoolean(key, (Boolean) value);
        else if (cls == Integer.class)
            editor.putInt(key, (Integer) value);
        else if (cls == Long.class)
            editor.putLong(key, (Long) value);
        else if (cls == Float.class)
            editor.putFloat(key, (Float) value);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.apply();
    }

    /**
     * The signed in user's file ("user_" + user id), the anonymous user's file when signed in
     * anonymously, null when nobody is signed in.
     */
    @Override
    public String getUserPreferencesFileName()
    {
        String userId = null;

        // Any login state other than 1 or 2 leaves userId null, giving a null file name.
        switch (AuthManager.Instance.getLoginState())
        {
            case 1:
                userId = AuthManager.Instance.getUserId();
                break;

            case 2:
                userId = AuthManager.Instance.getAnonymousUserId();
                break;
        }

        // An empty id is treated like a missing one, so no file named just "user_" is used.
        return userId == null || userId.isEmpty() ? null : "user_" + userId;
    }
}
