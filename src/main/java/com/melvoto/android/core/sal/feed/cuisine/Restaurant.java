package com.melvoto.android.core.sal.feed.cuisine;

import com.melvoto.android.core.sal.feed.BusinessFeedBlock;

/**
 * A restaurant (a place with a detail page).
 */
public class Restaurant extends BusinessFeedBlock {

    /**
     * @return the restaurants' names joined by ", "; "" for none.
     */
    public static String getCSV(Restaurant[] restaurants) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; restaurants != null && i < restaurants.length; i++) {
            if (restaurants[i] != null && restaurants[i].getTitle() != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(restaurants[i].getTitle());
            }
        }
        return sb.toString();
    }
}
