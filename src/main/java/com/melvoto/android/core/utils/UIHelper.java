package com.melvoto.android.core.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.melvoto.android.core.R;

/**
 * Applies the app's splash styling to a view: the background colour to layouts, the caption
 * colour to text.
 */
public class UIHelper
{
    private final Context mContext;

    public UIHelper(Context context)
    {
        mContext = context;
    }

    public void setStyle(View view)
    {
        if (view == null)
            return;

        if (view instanceof TextView)
            ((TextView) view).setTextColor(ContextCompat.getColor(mContext, R.color.startup_caption));
        else if (view.getId() == R.id.main_layout)
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.startup_background));
    }
}
