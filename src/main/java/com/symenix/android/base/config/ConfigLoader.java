package com.symenix.android.base.config;

import android.content.Context;

import com.google.gson.Gson;
import com.symenix.android.base.util.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads a JSON config bundled as a raw resource into an object of the given class.
 */
public class ConfigLoader
{
    /**
     * @return the object read from the raw JSON resource, or null when the resource can't be
     *         read or parsed.
     */
    public static <T> T getConfigObject(Context context, int rawResId, Class<T> cls)
    {
        if (context == null || rawResId == 0)
            return null;

        Reader reader = null;

        try
        {
            InputStream in = context.getResources().openRawResource(rawResId);
            reader = new InputStreamReader(in, "UTF-8");
            return new Gson().fromJson(reader, cls);
        }
        catch (Exception e)
        {
            Logger.e("ConfigLoader", String.format("Could not load config resource %d: %s", rawResId, e.getMessage()));
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    // nothing to do
                }
            }
        }
    }
}
