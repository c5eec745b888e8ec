package com.melvoto.android.core.interfaces;

/**
 * Completion callback of an asynchronous operation with its result; errorCode 0 means success.
 */
public interface OperationDataListener<T>
{
    void onOperationComplete(int errorCode, String errorMsg, T data);
}
