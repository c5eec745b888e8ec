/*
 * Checked exception that carries an ErrorInfo, whose message becomes the exception message; a null
 * ErrorInfo gives a null message instead of failing.
 */
package com.symenix.android.base.exceptions;

import com.symenix.android.base.interfaces.ErrorInfo;

public class AppException extends Exception
{
    private final ErrorInfo mError;

    public AppException(ErrorInfo error)
    {
        super(error == null ? null : error.getErrorMessage());
        mError = error;
    }

    public AppException(ErrorInfo error, Throwable cause)
    {
        super(error == null ? null : error.getErrorMessage(), cause);
        mError = error;
    }

    public ErrorInfo getError()
    {
        return mError;
    }
}
