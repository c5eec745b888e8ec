package com.symenix.android.base.sal;

/**
 * A pin on a map that an item points at; its details come from the model service.
 */
public class MapPin {

    private int id;

    public int getId() {
        return id;
    }
}
