package com.symenix.android.base.util;

import android.content.Intent;
import android.net.Uri;

import com.symenix.android.base.app.BaseApplication;

import java.util.List;

/**
 * The data uri an activity was started with, e.g. "scheme://myprofile" or "scheme://designer/12".
 * The host counts as the first segment.
 */
public class IntentUri
{
    private final Intent mIntent;
    private final Uri mUri;

    public IntentUri(Intent intent)
    {
        mIntent = intent;
        mUri = intent == null ? null : intent.getData();
    }

    /**
     * @return true when the intent is a VIEW intent with a uri of the app's scheme.
     */
    public boolean launchedByUri()
    {
        if (mUri == null || !Intent.ACTION_VIEW.equals(mIntent.getAction()))
            return false;

        String scheme = BaseApplication.theInstance().getAppScheme();
        return scheme != null && scheme.equalsIgnoreCase(mUri.getScheme());
    }

    public String getHost()
    {
        return mUri == null ? null : mUri.getHost();
    }

    public boolean containsSegment(String segment)
    {
        if (mUri == null || segment == null)
            return false;

        if (segment.equalsIgnoreCase(mUri.getHost()))
            return true;

        for (String s : mUri.getPathSegments())
        {
            if (segment.equalsIgnoreCase(s))
                return true;
        }

        return false;
    }

    /**
     * @return the last path segment, or the host when the uri has no path.
     */
    public String getLastSegment()
    {
        if (mUri == null)
            return null;

        List<String> segments = mUri.getPathSegments();
        return segments.isEmpty() ? mUri.getHost() : segments.get(segments.size() - 1);
    }

    @Override
    public String toString()
    {
        return mUri == null ? null : mUri.toString();
    }
}
