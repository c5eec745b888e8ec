/*
 * Passes every deep link unchanged to DeepLinkManager's handler, adding no behaviour of its own in
 * this subclass.
 */
package com.symenix.android.events.bll;

import android.app.Activity;

import com.symenix.android.base.exceptions.AppException;
import com.melvoto.android.core.bll.DeepLinkManager;

public class EventsDeepLinkManager extends DeepLinkManager {

    @Override
    public void handleDeepLink(Activity context, int typeId, int objectId, String objectJson) throws AppException {
        super.handleDeepLink(context, typeId, objectId, objectJson);
    }
}
