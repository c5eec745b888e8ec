/*
 * Turns a path into an absolute http or https url, joining it to a base url when it is not one
 * already, and returns null when no url with a host results.
 */
package com.symenix.android.base.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class HttpHelper
{
    private static Context mContext = null;

    public static void init(Context context)
    {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return path itself when it is an absolute http(s) url, else baseUrl + "/" + path; null when
     *         path is empty or no valid url results.
     */
    public static String getValidUrl(String path, String baseUrl)
    {
        if (TextUtils.isEmpty(path))
            return null;

        String url = path.trim();

        if (!URLUtil.isNetworkUrl(url))
        {
            if (TextUtils.isEmpty(baseUrl))
                return null;

            String base = baseUrl.trim();

            // Keeps exactly one slash at the joint: when both sides have one, one is dropped, and
            // when neither has one, one is added.
            if (base.endsWith("/") && url.startsWith("/"))
                url = base + url.substring(1);
            else if (!base.endsWith("/") && !url.startsWith("/"))
                url = base + "/" + url;
            else
                url = base + url;
        }

        // Checked again after joining, because the base itself may not be a network url, or may
        // give a url with no host.
        if (!URLUtil.isNetworkUrl(url) || TextUtils.isEmpty(Uri.parse(url).getHost()))
            return null;

        return url;
    }
}
