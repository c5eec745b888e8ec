package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * A chef and the restaurants he cooks at. Parcelable through FeedBlockData.
 */
public class Chef extends FeedBlockDataEx {

    private Restaurant[] restaurants;

    public Restaurant[] getRestaurants() {
        return restaurants;
    }

    /**
     * @return the chefs' names joined by ", "; "" for none.
     */
    public static String getCSV(Chef[] chefs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; chefs != null && i < chefs.length; i++) {
            if (chefs[i] != null && chefs[i].getTitle() != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(chefs[i].getTitle());
            }
        }
        return sb.toString();
    }
}
