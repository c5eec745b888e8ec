/*
 * Hosts the talent list screen inside the roster layout, with the navigation menu around it.
 */
package com.melvoto.android.core.activity.tlg;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.tlg.TalentListFragment;

public class TalentActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentViewWithNavigationMenu(R.layout.activity_roster);

        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding it again would duplicate it.
        if (savedInstanceState == null)
        {
            TalentListFragment listFragment = new TalentListFragment();

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainter, listFragment)
                .commit();
        }
    }
}
