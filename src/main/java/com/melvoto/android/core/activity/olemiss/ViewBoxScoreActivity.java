/*
 * Hosts ViewBoxScoreFragment in box_score_frame under an action bar with an Up arrow. When
 * analytics are enabled, onCreate records a box-score event through the Flurry call. Pressing Up
 * finishes the screen.
 */
package com.melvoto.android.core.activity.olemiss;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;

import java.util.HashMap;
import java.util.Map;

public class ViewBoxScoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_box_score);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0f);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ViewBoxScoreFragment fragment = new ViewBoxScoreFragment();
            transaction.add(R.id.box_score_frame, fragment).commit();
        }
        //Analytics Integrations for Box Score Viewed
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported) == true) {
            final Map<AnalyticsEventProperty, String> parameter = new HashMap<AnalyticsEventProperty, String>();
            parameter.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_BOXSCORE.toString());
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), parameter);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen rather than navigating to a fixed parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
