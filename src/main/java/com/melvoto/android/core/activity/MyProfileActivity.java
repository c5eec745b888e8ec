/*
 * Shows the signed-in user's details in five text fields and sends four of them back as a profile
 * update. The screen config chooses between the navigation-menu layout and the Up layout, and the
 * fields are filled once from AuthManager's current AuthInfo. On save, an EditUser is built from
 * that AuthInfo with the edited first name, last name, zip and phone, and passed to
 * AuthManager.updateUser. A progress widget covers the form until the callback runs. The callback
 * then shows a dialog with either a success message or an error text chosen for the error code.
 * Email is displayed but never read back from the form.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.auth.AuthInfo;
import com.symenix.android.base.sal.auth.EditUser;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.MyProfileActivityConfig;
import com.melvoto.android.core.interfaces.OperationListener;

/**
 * Shows the signed-in user's profile (AuthInfo) and saves the edited fields as an EditUser.
 * Reached through the login-gated "myprofile" deep link.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * May be null; the code then treats left navigation as off and uses the Up layout.
     */
    private MyProfileActivityConfig mConfig;
    private EditText mEmailView;
    private EditText mFNameView;
    private EditText mLNameView;
    private EditText mZipView;
    private EditText mPhoneView;
    private ProgressWidget mProgress;

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, since the views exist only
        // after it is inflated.
        mConfig = ConfigLoader.getConfigObject(this, R.raw.activity_my_profile_config, MyProfileActivityConfig.class);
        if (mConfig != null && mConfig.isLeftNavigationEnabled()) {
            setContentViewWithNavigationMenu(R.layout.activity_my_profile);
        } else {
            setContentViewWithUp(R.layout.activity_my_profile);
        }

        mEmailView = (EditText) findViewById(R.id.email);
        mFNameView = (EditText) findViewById(R.id.fname);
        mLNameView = (EditText) findViewById(R.id.lname);
        mZipView = (EditText) findViewById(R.id.zip);
        mPhoneView = (EditText) findViewById(R.id.phone);

        mProgress = new ProgressWidget();
        // The progress widget is attached to the form's scroll view and toggled around the update
        // call.
        mProgress.loadWidget(this, findViewById(R.id.scrollview_form));

        // Null when nobody is signed in; the fields then stay empty, and saveProfile will do
        // nothing.
        AuthInfo authInfo = AuthManager.Instance.getUserInfo();
        if (authInfo != null) {
            WidgetHelper.setSafeText(mEmailView, authInfo.email);
            WidgetHelper.setSafeText(mFNameView, authInfo.firstName);
            WidgetHelper.setSafeText(mLNameView, authInfo.lastName);
            WidgetHelper.setSafeText(mZipView, authInfo.zipCode);
            WidgetHelper.setSafeText(mPhoneView, authInfo.phone);
        }

        findViewById(R.id.save_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen counts as another view. This happens
        // only when config value 1010 is true.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_PROFILE_EDIT.toString(), null);
            AnalyticsManager.Instance.trackGoogleScreenView("My Profile", this);
        }
    }

    private void saveProfile() {
        // The user is read again at save time; if it is gone by then, nothing is sent and no
        // dialog appears.
        AuthInfo authInfo = AuthManager.Instance.getUserInfo();
        if (authInfo == null) {
            return;
        }
        // The four form fields overwrite the values taken from AuthInfo; the email field is not
        // copied.
        EditUser editUser = new EditUser(authInfo);
        editUser.firstName = mFNameView.getText().toString();
        editUser.lastName = mLNameView.getText().toString();
        editUser.zipCode = mZipView.getText().toString();
        editUser.phone = mPhoneView.getText().toString();

        // Shown before the asynchronous call and hidden first thing in the callback, on both
        // success and failure.
        mProgress.showProgress(true);
        AuthManager.Instance.updateUser(editUser, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                mProgress.showProgress(false);
                // The save event is recorded whatever the outcome.
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_PROFILE_SAVE.toString(), null);
                }
                ErrorDialog dlg = new ErrorDialog(MyProfileActivity.this);
                // Error code 0 is success; any other code gets a mapped message.
                if (errorCode == 0) {
                    dlg.setValues(R.string.title_activity_my_profile, R.string.my_profile_saved);
                } else {
                    // ServerManager picks a string resource for the code, with the generic
                    // profile-save error passed as its default.
                    dlg.setValues(R.string.title_activity_my_profile,
                            getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_profile_save)));
                }
                // The callback can arrive after the user has left the screen; no dialog is shown
                // for a finishing activity.
                if (!isFinishing()) {
                    dlg.show();
                }
            }
        });
    }
}
