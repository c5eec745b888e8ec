/*
 * Shows an athlete's text profile as one scrolling tab inside a header-and-tabs screen. The talent
 * JSON from the host activity's intent extra is parsed into a TalentPojo. For each non-empty
 * field, a row_profile_data row is inflated and appended, with a black label followed by the
 * value. Which fields appear depends on whether the host AtheleteDetailActivity reports a Rebel
 * Spirit athlete. Scroll events go to the shared tab holder, tagged with this tab's position, the
 * same way the gallery tab does it.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symenix.android.base.customviews.profilecardview.NotifyingScrollView;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

/**
 * This fragment is used for showing the scrolling tab.
 */
public class AtheleteProfileFragment extends ScrollTabHolderFragment implements NotifyingScrollView.OnScrollChangedListener {

    private static final String ARG_POSITION = "position";

    private NotifyingScrollView mScrollView;
    private LinearLayout        contentLayout;
    private TalentPojo           profileData;
    /**
     * Read from the host activity; it chooses which rows are built.
     */
    private boolean                    isRebelSpirit;
    private int mPosition;

    public static Fragment newInstance(int position) {
        AtheleteProfileFragment f = new AtheleteProfileFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_athelete_profile, null);
        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
        mScrollView.setOnScrollChangedListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentLayout = (LinearLayout)getView().findViewById(R.id.contentLayout);
        // The host must be an AtheleteDetailActivity, or this cast throws ClassCastException.
        isRebelSpirit = ((AtheleteDetailActivity)getActivity()).isRebelSpiritAthelete();
        bindDataToViews();
        setScrollViewHeight(mScrollView,getView());
        setHeaderHeight(getView());
    }

    private void bindDataToViews() {

         // A null extras bundle skips parsing, and profileData stays as it was; when it is still
         // null, nothing is built.
         Bundle b = getActivity().getIntent().getExtras();
            if (b != null) {
                String data = b.getString("key_extra_data");

                if (TextUtils.isEmpty(data)) {
                    return;
                 }
                profileData = new Gson().fromJson(data, TalentPojo.class);

            }
        if (profileData == null) {
            return;
        }
        // First row: Major for a Rebel Spirit athlete, Hometown otherwise. The row is added only
        // when that field is non-empty.
        View viewRow1 = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
        TextView descriptionTextRow1 = (TextView)viewRow1.findViewById(R.id.description_text);
        if(isRebelSpirit){
            if(!TextUtils.isEmpty(profileData.getMajor()))
            {
                descriptionTextRow1.setText(getCombinedDataBindingText("Major :", profileData.getMajor()));
                contentLayout.addView(viewRow1);
            }
        }else{
            if(!TextUtils.isEmpty(profileData.getHometown()))
            {
                descriptionTextRow1.setText(getCombinedDataBindingText("Hometown:", profileData.getHometown()));
                contentLayout.addView(viewRow1);
            }
        }


        // High school, experience and season news appear only for athletes who are not Rebel
        // Spirit.
        if(!isRebelSpirit && !TextUtils.isEmpty(profileData.getHighSchool()))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
            TextView descriptionText = (TextView)view.findViewById(R.id.description_text);
            descriptionText.setText(getCombinedDataBindingText("High School:" , profileData.getHighSchool()));
            // Adding at getChildCount appends to the end, so rows keep the order: first row, high
            // school, experience, season news, personal info, past info.
            contentLayout.addView(view, contentLayout.getChildCount());
        }

        if(!isRebelSpirit && !TextUtils.isEmpty(profileData.getExperience()))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
            TextView descriptionText = (TextView)view.findViewById(R.id.description_text);
            descriptionText.setText(getCombinedDataBindingText("Experience:" , profileData.getExperience()));
            contentLayout.addView(view, contentLayout.getChildCount());
        }

        if(!isRebelSpirit && !TextUtils.isEmpty(profileData.getSeasonNews()))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
            TextView descriptionText = (TextView)view.findViewById(R.id.description_text);
            descriptionText.setText(getCombinedDataBindingText(getString(R.string.season_news) , profileData.getSeasonNews()));
            contentLayout.addView(view, contentLayout.getChildCount());
        }

        // Personal info and past info appear for both kinds of athlete.
        if(!TextUtils.isEmpty(profileData.getDescription()))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
            TextView descriptionText = (TextView)view.findViewById(R.id.description_text);
            descriptionText.setText(getCombinedDataBindingText("Personal Info:", profileData.getDescription()));
            contentLayout.addView(view, contentLayout.getChildCount());
        }

        if(!TextUtils.isEmpty(profileData.getPastInfo()))
        {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_profile_data, null);
            TextView descriptionText = (TextView)view.findViewById(R.id.description_text);
            descriptionText.setText(getCombinedDataBindingText("Past Info:", profileData.getPastInfo()));
            contentLayout.addView(view, contentLayout.getChildCount());
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerTranslationY) {
        if (mScrollView == null) return;

        // Scrolls to headerTranslationY minus scrollHeight, the same rule the gallery tab uses, so
        // both tabs line up with the header.
        mScrollView.scrollTo(0, headerTranslationY - scrollHeight);
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(mScrollView, 0, 0, 0, 0, mPosition);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(who, l, t, oldl, oldt, mPosition);
    }


    /**
     * Joins the key and the value with a space and colours the key plus that space black. For
     * example, "Major :" (7 chars) and "History" give "Major : History", with the span over
     * indices 0 to 8. An empty value returns null, but every caller checks for an empty value
     * first.
     */
    private SpannableString getCombinedDataBindingText(String key, String value){
        if(TextUtils.isEmpty(value)){
            return null;
        }
        StringBuilder sb = new StringBuilder(key);
        sb.append(" ").append(value);
        SpannableString ss = new SpannableString(sb);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, key.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
