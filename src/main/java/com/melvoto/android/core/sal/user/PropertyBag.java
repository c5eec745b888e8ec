package com.melvoto.android.core.sal.user;

/**
 * One named user property kept by the server (body of POST /propertybag).
 */
public class PropertyBag {

    private String name;
    private String value;

    public PropertyBag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
