/*
 * Shows an AlertDialog built from values set beforehand with setValues and, optionally, setFont.
 * show builds a new dialog on each call and records which button was pressed. The dismiss listener
 * then reports that button, so the listener fires once per dismissal. Fonts are applied after the
 * dialog is shown, because only then do its title, message and button views exist.
 */
package com.symenix.android.base.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.symenix.android.base.R;
import com.symenix.android.base.util.Logger;

/**
 * A message dialog with a title, a message, a positive button and an optional negative button.
 * The listener learns which button closed it (Negative when it is cancelled).
 */
public class ErrorDialog
{
    public enum ErrorDialogButton
    {
        Positive,
        Negative
    }

    public interface ErrorDialogListener
    {
        void onDismissed(ErrorDialogButton buttonClicked);
    }

    private Context mContext;
    private ErrorDialogListener mListener;
    private AlertDialog mDialog;
    /**
     * Starts as Negative, so closing by back or by touching outside reports Negative.
     */
    private ErrorDialogButton mButtonClicked = ErrorDialogButton.Negative;

    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;

    private String mTitleFont;
    private String mMessageFont;
    private String mButtonFont;

    /**
     * Without a listener the dialog still works, but nobody learns how it closed.
     */
    public ErrorDialog(Context context)
    {
        this(context, null);
    }

    public ErrorDialog(Context context, ErrorDialogListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public void setValues(int titleResId, int messageResId)
    {
        // The shorter overloads clear both button texts, giving an "OK" button and no negative
        // button.
        setValues(mContext.getString(titleResId), mContext.getString(messageResId), null, null);
    }

    public void setValues(int titleResId, String message)
    {
        setValues(mContext.getString(titleResId), message, null, null);
    }

    public void setValues(int titleResId, int messageResId, int positiveResId, int negativeResId)
    {
        // A negative string resource always yields a negative button unless that string is empty.
        setValues(mContext.getString(titleResId), mContext.getString(messageResId),
            mContext.getString(positiveResId), mContext.getString(negativeResId));
    }

    /**
     * A null title shows no title; a null positive text shows "OK"; a null negative text shows no
     * negative button.
     */
    public void setValues(String title, String message, String positiveText, String negativeText)
    {
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
    }

    /**
     * Font file names under assets/fonts; null keeps the default font.
     */
    public void setFont(String titleFont, String messageFont, String buttonFont)
    {
        mTitleFont = titleFont;
        mMessageFont = messageFont;
        mButtonFont = buttonFont;
    }

    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(mTitle))
            builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        // An empty positive text also falls back to the default "OK" string, not only null.
        builder.setPositiveButton(TextUtils.isEmpty(mPositiveText) ? mContext.getString(R.string.error_dialog_ok) : mPositiveText,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The click handler runs before the dialog dismisses, so onDismiss sees the
                    // updated button.
                    mButtonClicked = ErrorDialogButton.Positive;
                }
            });
        if (!TextUtils.isEmpty(mNegativeText))
        {
            builder.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mButtonClicked = ErrorDialogButton.Negative;
                }
            });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mListener != null)
                    mListener.onDismissed(mButtonClicked);
            }
        });

        // Reset on each show so a Positive from an earlier showing is not reported again.
        mButtonClicked = ErrorDialogButton.Negative;
        mDialog = builder.create();
        mDialog.show();
        // Must follow show(): before it, getButton and findViewById return no views to style.
        applyFonts();
    }

    public void dismiss()
    {
        // Does nothing before the first show or once the dialog has already closed.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    private void applyFonts()
    {
        // The title view's id is looked up by name in the platform package; an id of 0 means it
        // was not found, and the title is left unstyled.
        int titleId = mContext.getResources().getIdentifier("alertTitle", "id", "android");
        setFont(titleId == 0 ? null : (TextView) mDialog.findViewById(titleId), mTitleFont);
        setFont((TextView) mDialog.findViewById(android.R.id.message), mMessageFont);
        setFont(mDialog.getButton(DialogInterface.BUTTON_POSITIVE), mButtonFont);
        // With no negative button this view is null, and setFont skips it.
        setFont(mDialog.getButton(DialogInterface.BUTTON_NEGATIVE), mButtonFont);
    }

    private void setFont(TextView view, String fontName)
    {
        if (view == null || TextUtils.isEmpty(fontName))
            return;
        try
        {
            // Example: "Bold.ttf" loads "fonts/Bold.ttf" from the assets.
            view.setTypeface(Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s", fontName)));
        }
        catch (RuntimeException ex)
        {
            // A font that cannot be loaded leaves the default typeface and only logs a warning.
            Logger.w("ErrorDialog", "Font not found: " + fontName);
        }
    }
}
