package com.symenix.android.base.service;

import android.app.Service;

/**
 * Base of the app's services. Subclasses supply onBind; the rest of the Service plumbing
 * (onUnbind, onDestroy ...) comes from android.app.Service.
 */
public abstract class ServiceBase extends Service {

    public ServiceBase() {
        super();
    }
}
