/*
 * Holds the app settings as strings keyed by id and converts them on read. load must run before
 * the getters, which until then see an empty map. load parses the whole section into a new map and
 * swaps it in with one assignment.
 */
package com.symenix.android.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.symenix.android.base.R;
import com.symenix.android.base.util.ConfigParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app wide settings, read from raw app_config (section "ApplicationConfig") and keyed by the
 * ConfigValue ints. A key that is not in the file reads as null / 0 / false.
 */
public enum Config
{
    Instance;

    private static final String CONFIG_SECTION = "ApplicationConfig";

    /**
     * Volatile, with the map replaced whole, so a reader sees either the old values or the new
     * ones.
     */
    private volatile Map<Integer, String> mValues = new HashMap<Integer, String>();

    public void load(Context context) throws XmlPullParserException, IOException
    {
        Map<Integer, String> values = new HashMap<Integer, String>();
        List<ConfigParser.ConfigEntry> entries = new ConfigParser().parse(context, R.raw.app_config, CONFIG_SECTION);

        for (ConfigParser.ConfigEntry entry : entries)
        {
            // A duplicate id keeps the last entry's value.
            values.put(entry.id, entry.defaultValue);
        }

        mValues = values;
    }

    public String getConfigStrVal(int key)
    {
        return mValues.get(key);
    }

    public boolean getConfigBoolVal(int key)
    {
        String val = mValues.get(key);
        // Trimmed "true" (any case) or "1" read as true; "yes", "0" and a missing key read as
        // false.
        return val != null && (Boolean.parseBoolean(val.trim()) || "1".equals(val.trim()));
    }

    public int getConfigIntVal(int key)
    {
        String val = mValues.get(key);

        if (TextUtils.isEmpty(val))
            return 0;

        try
        {
            // Example: " 42 " gives 42; a blank value or "abc" gives 0.
            return Integer.parseInt(val.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
