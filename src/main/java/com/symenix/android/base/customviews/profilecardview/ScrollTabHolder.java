/*
 * Callback contract that passes scroll positions, together with a page index, between scroll views
 * and their holder.
 */
package com.symenix.android.base.customviews.profilecardview;

import android.widget.ScrollView;

public interface ScrollTabHolder {
	public void adjustScroll(int scrollHeight, int currentPage);
	public void onScroll(ScrollView view, int l, int t, int oldl, int oldt, int pagePosition);
}
