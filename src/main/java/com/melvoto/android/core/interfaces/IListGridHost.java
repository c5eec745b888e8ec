package com.melvoto.android.core.interfaces;

/**
 * Optional host of a feed list: told when the empty list is tapped and when the list scrolls.
 */
public interface IListGridHost {
    void onEmptyContentClicked();

    void showTabbar();

    void onListScrollChanged(float dy);
}
