package com.melvoto.android.core.activity;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;

/**
 * Check-in screen, opened by the "<scheme>://checkin" link.
 */
public class FacebookPlacesOfInterestActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_facebook_places_of_interest);
    }
}
