/*
 * Shows an athlete's photo gallery as one scrolling tab inside a header-and-tabs screen. The
 * talent JSON in the host activity's intent extra is parsed into a TalentPojo, and its gallery
 * fills a grid. A tap on a photo opens AtheleteGalleryActivity with the tapped index and the data
 * serialised again as JSON. Scroll changes go to the shared tab holder, tagged with this tab's
 * position, and adjustScroll lets the holder bring this tab in line with the header.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.symenix.android.base.customviews.ExpandableHeightGridView;
import com.symenix.android.base.customviews.profilecardview.NotifyingScrollView;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteGalleryActivity;
import com.melvoto.android.core.adapter.olemiss.AtheleteGridAdapter;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

/**
 * This fragment is used for showing the scrolling tab.
 */
public class AtheleteGalleryFragment extends ScrollTabHolderFragment implements NotifyingScrollView.OnScrollChangedListener, AdapterView.OnItemClickListener {

    /**
     * Argument key for the tab index.
     */
    private static final String ARG_POSITION = "position";

    private NotifyingScrollView       mScrollView;
    private ExpandableHeightGridView gvGallery;
    private AtheleteGridAdapter         photoGridAdapter;
    private TalentPojo                   profileData;
    /**
     * Tab index; it tags every scroll callback so the holder knows which tab moved.
     */
    private int     mPosition;

    public static AtheleteGalleryFragment newInstance(int position) {
        AtheleteGalleryFragment f = new AtheleteGalleryFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle exists when the fragment is built through newInstance, which always
        // puts the position in it.
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_athelete_gallery, null);
        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
        mScrollView.setOnScrollChangedListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData(getView());
        setScrollViewHeight(mScrollView, getView());
        setHeaderHeight(getView());
    }

    private void bindData(View v) {
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            String data = b.getString("key_extra_data");

            // When the extra is missing or empty, no adapter is set and gvGallery stays null.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            profileData = new Gson().fromJson(data, TalentPojo.class);

            // A null or empty gallery also returns before the grid is wired, so no click listener
            // is attached either.
            if (profileData == null || profileData.getGallery() == null || profileData.getGallery().length <= 0) {
                return;
            }
            gvGallery = (ExpandableHeightGridView) v.findViewById(R.id.gvPhotos);
            gvGallery.setOnItemClickListener(this);
            gvGallery.setExpanded(true);
            photoGridAdapter = new AtheleteGridAdapter(getActivity(), profileData.getGallery());
            gvGallery.setAdapter(photoGridAdapter);
        }
    }

    public void startViewPagerWithImages(int position, String type) {
        Intent i = new Intent(getActivity(), AtheleteGalleryActivity.class);
        i.putExtra("Position", position);
        // The whole profile is passed again as JSON; the tapped grid position is passed as the
        // start index.
        i.putExtra("parceldata", new Gson().toJson(profileData, TalentPojo.class));
        startActivity(i);
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerTranslationY) {
        if (mScrollView == null) return;

        // Scrolls to headerTranslationY minus scrollHeight. For example, 400 and 100 give y = 300.
        // ScrollView clamps the value to its scrollable range.
        mScrollView.scrollTo(0, headerTranslationY - scrollHeight);
        // A call with all-zero offsets tells the holder about the programmatic scroll for this
        // position.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(mScrollView, 0, 0, 0, 0, mPosition);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(who, l, t, oldl, oldt, mPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position doubles as the image index in the gallery activity.
        startViewPagerWithImages(position, "");
    }
}
