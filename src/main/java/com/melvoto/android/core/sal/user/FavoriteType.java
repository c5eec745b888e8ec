package com.melvoto.android.core.sal.user;

/**
 * Kinds of user data items; the value is stored in user_feed.item_type.
 */
public enum FavoriteType {
    MyShows(1),
    MyGroups(2);

    private final int value;

    FavoriteType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
