package com.symenix.android.base.interfaces;

import android.app.Activity;

import com.symenix.android.base.exceptions.AppException;

/**
 * A interface that defines DeepLink handler APIs
 * implementers can override base implementations for DeepLink
 * handling OR extend fully the app defined DeepLinkHandler
 *
 */
public interface DeepLinkHandler {

    /**
     * Method used typically from a launch activity to handle a deep
     * link navigation.
     *
     * @param context         Normally this is the launch activity to end on...
     * */
    void handleDeepLink(Activity context, int intentType, int moduleType, String ref) throws AppException;
}
