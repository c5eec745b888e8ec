/*
 * Base for tab fragments hosted by AtheleteDetailActivity that scroll beneath a shared header.
 * onActivityCreated copies the header height from the activity, which must be that activity or the
 * cast fails. Subclasses call setHeaderHeight to size their header placeholder and
 * setScrollViewHeight to decide, after layout, whether a padding view is needed so content can
 * scroll the header away. mScrollTabHolder is set by the owner, and onScroll does nothing here.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.symenix.android.base.customviews.profilecardview.ScrollTabHolder;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;

/**
 * Base abstract class of the tab fragments in the athlete detail ViewPager;
 * sizes the header placeholder and bottom padding from the activity's header height.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;
    /**
     * Stays 0 until onActivityCreated runs, so a setHeaderHeight call before that gives the
     * placeholder a height of 0.
     */
    private int mHeaderHeight = 0;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHeaderHeight = ((AtheleteDetailActivity) getActivity()).getHeaderHeight();
    }

    protected void setHeaderHeight(View layoutView) {
        View headerView = layoutView.findViewById(R.id.header_dummy);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        // The height is written into the existing params without requesting layout, so it applies
        // when the view is next laid out.
        layoutParams.height = mHeaderHeight;
    }

    protected void setScrollViewHeight(final ScrollView scrollView, final View layoutView) {
        ViewTreeObserver viewTreeObs = scrollView.getViewTreeObserver();
        viewTreeObs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself, so the layout callback runs once.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                handleScroll(scrollView, layoutView);
            }
        });
        // When the scroll view already has a height, the check runs at once as well, and may run
        // again from the listener.
        if (scrollView.getHeight() != 0)
            handleScroll(scrollView, layoutView);
    }

    // Shows a padding view when the content is too short to scroll the header away
    private void handleScroll(ScrollView scrollView, View layoutView) {
        if (getActivity() != null) {
            final TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // The measured height of the scroll view's first child is the full content height.
            int scrollHeight = scrollView.getChildAt(0).getMeasuredHeight();
            View contentLayout = layoutView.findViewById(R.id.contentLayout);

            if (contentLayout != null) {
                Log.i("ContentLayout", "" + contentLayout.getHeight());
                int tabsHeight = getResources().getDimensionPixelSize(R.dimen.profile_tabs_height);
                int collapsingToolbarHeight = getResources().getDimensionPixelSize(R.dimen.profile_toolbar_height);
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                int statusBarHeight = getStatusBarHeight();
                DisplayMetrics metrics = new DisplayMetrics();

                if (getActivity() != null) {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenHeight = metrics.heightPixels;
                    int navigationbarHeight = getNavigationBarHeight();
                    // A negative value means the content is taller than the space left after the
                    // bars.
                    int scrollRemainingHeight = screenHeight - actionBarHeight - navigationbarHeight - statusBarHeight - scrollHeight;

                    // Example: screen 1920, navigation 96, status 72, action bar 168 and content
                    // 2000 give -416. With header 600, the right side is 2000 - 600 - 416 = 984.
                    // Since 416 < 984, the padding view is shown.
                    if(scrollRemainingHeight<0 && Math.abs(scrollRemainingHeight)<(scrollHeight-mHeaderHeight+scrollRemainingHeight)){
                        // The padding fills what remains of the screen after the bars, the
                        // content, the tabs and the collapsing toolbar.
                        int requiredHeight = (screenHeight - navigationbarHeight - statusBarHeight) - actionBarHeight - contentLayout.getHeight() - tabsHeight - collapsingToolbarHeight;
                        View view = layoutView.findViewById(R.id.paddingView);
                        view.getLayoutParams().height = requiredHeight;
                        view.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    // A method to find height of the status bar
    public int getStatusBarHeight() {
        int result = 0;
        // The platform status bar dimension is looked up by name, and 0 is returned when it is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as the status bar height, using the platform navigation bar dimension, with 0
     * when it is absent.
     */
    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
