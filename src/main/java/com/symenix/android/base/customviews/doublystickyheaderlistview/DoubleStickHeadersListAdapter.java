package com.symenix.android.base.customviews.doublystickyheaderlistview;

import android.widget.ListAdapter;

/**
 * Adapter of a DoubleStickyHeadersListView: each row tells its header level. Rows of level 0 are
 * the top headers that stay pinned while their section scrolls; other rows scroll normally.
 */
public interface DoubleStickHeadersListAdapter extends ListAdapter {

    int getHeaderLevel(int position);
}
