package com.melvoto.android.core.sal;

/**
 * Common part of the server answers. The services spell the success flag "isSuccess" (v1
 * services) or "IsSuccess" (stats services); both are kept.
 */
public class ServiceResponse
{
    public boolean isSuccess;
    public boolean IsSuccess;
    public String errorMsg;
    public int errorCode;

    /**
     * @return true when either success flag is set.
     */
    public boolean isSuccessful()
    {
        return isSuccess || IsSuccess;
    }

    /**
     * @return 0 on success, else the server's error code (12 when the server sent none).
     */
    public int getErrorCode()
    {
        if (isSuccessful())
            return 0;

        return errorCode != 0 ? errorCode : 12;
    }
}
