package com.symenix.android.base.interfaces;

/**
 * Typed access to named preference files (String, Boolean, Integer, Long values).
 */
public interface PreferencesHelper
{
    <T> T retrieveValue(Class<T> cls, String fileName, String key, T defaultValue);

    <T> void storeKeyValue(Class<T> cls, String fileName, String key, T value);

    /**
     * @return the preference file of the current user.
     */
    String getUserPreferencesFileName();
}
