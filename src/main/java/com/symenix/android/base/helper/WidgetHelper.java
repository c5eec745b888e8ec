package com.symenix.android.base.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WidgetHelper
{
    /** Passed to setViewDimensions for a dimension to keep as it is. */
    public static final int KEEP_DIMENSION = -1000;

    /**
     * Sets the text when the view exists; a null text clears it.
     */
    public static void setSafeText(TextView textView, String text)
    {
        if (textView != null)
            textView.setText(text == null ? "" : text);
    }

    /**
     * Sets the text of the TextView with the id under root and shows it, or hides it when the
     * text is empty.
     */
    public static void setVisibleText(View root, int id, String text)
    {
        if (root == null)
            return;

        View view = root.findViewById(id);

        if (view instanceof TextView)
        {
            if (TextUtils.isEmpty(text))
                view.setVisibility(View.GONE);
            else
            {
                ((TextView) view).setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the html string resource in the TextView with its links clickable.
     */
    public static void makeTextViewLink(Activity activity, TextView textView, int strResId)
    {
        if (activity == null || textView == null)
            return;

        textView.setText(Html.fromHtml(activity.getString(strResId)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @return the id of the drawable with the given name, 0 when there is none.
     */
    public static int getResourceIdentifierFromStr(Context context, String name)
    {
        if (context == null || TextUtils.isEmpty(name))
            return 0;

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Sets the layout width and height (pixels) of the view; KEEP_DIMENSION (-1000) keeps one.
     */
    public static void setViewDimensions(Context context, View view, int width, int height)
    {
        if (view == null)
            return;

        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (lp == null)
        {
            lp = new ViewGroup.LayoutParams(width == KEEP_DIMENSION ? ViewGroup.LayoutParams.WRAP_CONTENT : width,
                height == KEEP_DIMENSION ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        }
        else
        {
            if (width != KEEP_DIMENSION)
                lp.width = width;
            if (height != KEEP_DIMENSION)
                lp.height = height;
        }

        view.setLayoutParams(lp);
    }
}
