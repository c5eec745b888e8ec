package com.symenix.android.base.interfaces;

/**
 * An error code with its message, carried by AppException.
 */
public class ErrorInfo
{
    private int mError;
    private String mErrorMessage;

    public ErrorInfo(int error, String errorMessage)
    {
        mError = error;
        mErrorMessage = errorMessage;
    }

    public int getError()
    {
        return mError;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
