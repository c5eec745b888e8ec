package com.melvoto.android.core.sal.user;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * A user property read back from the server, e.g. FavoriteSports = "103,109".
 */
public class PropertyBagResponse extends ServiceResponse {

    private String value;

    public String getValue() {
        return value;
    }
}
