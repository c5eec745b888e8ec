package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

/**
 * The sports catalogue answer of the server.
 */
public class CategoryData {

    private ArrayList<Categories> categories;

    public ArrayList<Categories> getCategories() {
        return categories;
    }
}
