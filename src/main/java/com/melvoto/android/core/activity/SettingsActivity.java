/*
 * Builds the settings screen as one vertical list in settings_container, appending a header and
 * then a row for each item of every group present. Groups appear in a fixed order: my profile,
 * connections, geo (only when config value 1008 is true), then learn. A tap first records the
 * item's analytics event. Settings items then branch on actionType, while learn items open a deep
 * link segment or a URL. Deep links and activity names are resolved to explicit intents. A
 * login-gated screen opened while the login state is not 1 is handed off in a local
 * ACTION_FORCE_AUTH broadcast instead of being started.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.config.activity.SettingsActivityConfig;
import com.melvoto.android.core.interfaces.OperationListener;

/**
 * The settings groups of SettingsActivityConfig (my profile, connections, proximity, learn). An
 * item's actionType tells what a tap does with its actionData; learn items open their deep link
 * segment or their url in the browser screen.
 */
public class SettingsActivity extends LoginHelperActivity {

    /** actionData is a deep link segment, opened as <scheme>://actionData. */
    private static final int ACTION_DEEP_LINK = 1;
    /** actionData is the class name of an activity of this app. */
    private static final int ACTION_ACTIVITY = 2;
    /** Turns the location based services on or off. */
    private static final int ACTION_GEO_LOCATION = 3;
    /** Signs the user out. */
    private static final int ACTION_SIGN_OUT = 4;

    /**
     * Null leaves the screen with no groups and the Up layout.
     */
    private SettingsActivityConfig mConfig;
    private ViewGroup mContainer;

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfig = ConfigLoader.getConfigObject(this, R.raw.activity_settings_config, SettingsActivityConfig.class);
        if (mConfig != null && mConfig.isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(R.layout.activity_settings);
        } else {
            setContentViewWithUp(R.layout.activity_settings);
        }
        // Every header and row is appended here in build order, so the call order in onCreate is
        // the on-screen order.
        mContainer = (ViewGroup) findViewById(R.id.settings_container);

        if (mConfig != null) {
            addGroup(mConfig.getMyProfile());
            addGroup(mConfig.getConnections());
            // The geo group is added only when config value 1008 is true.
            if (Config.Instance.getConfigBoolVal(1008)) {
                addGroup(mConfig.getGeo());
            }
            addLearnGroup(mConfig.getLearn());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_SETTINGS.toString(), null);
            AnalyticsManager.Instance.trackGoogleScreenView("Settings", this);
        }
    }

    private void addHeader(String title) {
        // The row is inflated against the container so it gets the container's layout params, but
        // not attached; addView attaches it.
        TextView header = (TextView) LayoutInflater.from(this).inflate(R.layout.row_settings_header, mContainer, false);
        header.setText(title);
        mContainer.addView(header);
    }

    private void addGroup(SettingsActivityConfig.SettingsGroup group) {
        // A missing group, or one with no item list, adds nothing, not even its header.
        if (group == null || group.getItems() == null) {
            return;
        }
        addHeader(group.getTitle());
        for (final SettingsActivityConfig.SettingsItem item : group.getItems()) {
            // Final so the click listener can pass this exact row on, letting the geo toggle
            // update its own check mark.
            final TextView row;
            // Geo items use the switch layout, checked from GeoManager's current state; all other
            // action types use the plain row.
            if (item.getActionType() == ACTION_GEO_LOCATION) {
                row = (TextView) LayoutInflater.from(this).inflate(R.layout.row_settings_switch, mContainer, false);
                ((CheckedTextView) row).setChecked(GeoManager.Instance.isEnabled());
            } else {
                row = (TextView) LayoutInflater.from(this).inflate(R.layout.row_settings_item, mContainer, false);
            }
            row.setText(item.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item, row);
                }
            });
            mContainer.addView(row);
        }
    }

    private void addLearnGroup(SettingsActivityConfig.LearnGroup group) {
        if (group == null || group.getItems() == null) {
            return;
        }
        addHeader(group.getTitle());
        // Learn items carry no actionType; their target is a deep link segment or a URL.
        for (final SettingsActivityConfig.LearnItem item : group.getItems()) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.row_settings_item, mContainer, false);
            row.setText(item.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordEvent(item.getAnalyticsEvent());
                    // A deep link segment wins when both it and a URL are set. When both are
                    // empty, the tap only records the event.
                    if (!TextUtils.isEmpty(item.getDeepLinkSegment())) {
                        openDeepLink(item.getDeepLinkSegment());
                    } else if (!TextUtils.isEmpty(item.getUrl())) {
                        Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
                        // WebViewActivity loads the WEBLINK extra and uses TITLE as the screen
                        // title.
                        intent.putExtra("WEBLINK", item.getUrl());
                        intent.putExtra("TITLE", item.getBrowserTitle());
                        startActivity(intent);
                    }
                }
            });
            mContainer.addView(row);
        }
    }

    private void onItemClicked(SettingsActivityConfig.SettingsItem item, TextView row) {
        // Recorded before the action, for every actionType, including unknown ones.
        recordEvent(item.getAnalyticsEvent());
        switch (item.getActionType()) {
            case ACTION_DEEP_LINK:
                openDeepLink(item.getActionData());
                break;
            case ACTION_ACTIVITY:
                try {
                    // actionData must be a fully qualified class name. An unknown name is logged
                    // and nothing opens. The INTENT_FROM_SETTINGS extra is added whatever activity
                    // is started.
                    Intent intent = new Intent(this, Class.forName(item.getActionData()));
                    intent.putExtra(SportsSelectionActivity.INTENT_FROM_SETTINGS, true);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    Logger.e("Settings item names an unknown activity: " + item.getActionData());
                }
                break;
            case ACTION_GEO_LOCATION:
                // Toggles the current state, then reads it back for the check mark, so the row
                // shows what GeoManager reports rather than the assumed result.
                if (GeoManager.Instance.isEnabled()) {
                    GeoManager.Instance.disable();
                } else {
                    GeoManager.Instance.enable();
                }
                ((CheckedTextView) row).setChecked(GeoManager.Instance.isEnabled());
                break;
            case ACTION_SIGN_OUT:
                // Logout is asynchronous; handleUserLogout runs in the callback whatever error
                // code comes back.
                AuthManager.Instance.logoutUser(new OperationListener() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg) {
                        handleUserLogout();
                    }
                });
                break;
            // Unknown action types do nothing beyond the analytics event.
            default:
                break;
        }
    }

    /**
     * Opens the app screen of the link <scheme>://segment; a login-gated screen goes through the
     * sign-in landing screen first when the user is not signed in.
     */
    private void openDeepLink(String segment) {
        // For example, the segment "myprofile" becomes <scheme>://myprofile, with the scheme taken
        // from CoreApplication.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(CoreApplication.getInstance().getAppScheme() + "://" + segment));
        // The application maps the URI to an activity class. With no mapping, a warning is logged
        // and nothing opens.
        Class target = CoreApplication.getInstance().getLaunchActivityFromUri(new IntentUri(intent));
        if (target == null) {
            Logger.w("No screen for the settings link " + segment);
            return;
        }
        // Makes the intent explicit, so it goes to the resolved class rather than through system
        // intent resolution.
        intent.setClass(this, target);
        // When the target is login-gated and the login state is anything but 1, the intent is not
        // started here. It rides in the broadcast as extra "nextintent".
        if (CoreApplication.getInstance().isActivityLoginGated(target) && AuthManager.Instance.getLoginState() != 1) {
            Intent forceAuth = new Intent(ACTION_FORCE_AUTH);
            forceAuth.putExtra("nextintent", intent);
            CoreApplication.getInstance().localBroadcast(forceAuth);
        } else {
            startActivity(intent);
        }
    }

    private void recordEvent(String event) {
        // Null or empty event names are skipped. Recording also requires config value 1010 to be
        // true.
        if (!TextUtils.isEmpty(event) && Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(event, null);
        }
    }
}
