/*
 * Lets a user ask for a password-reset email. onCreate picks a layout with or without up
 * navigation from a resource flag, prefills the email from the intent's "data" extra, and wires
 * both the keyboard action and the button to requestPasswordReset. That method checks the address
 * locally, shows progress, and calls AuthManager.resetPassword. The callback hides progress and
 * then either confirms and closes the screen, marks the email field, or shows an error dialog.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.ProgressWidget;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText mEmailView;

    private ProgressWidget mProgress;

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource flag, so each build can choose whether this screen shows an up arrow.
        boolean shouldNavUp = getResources().getBoolean(R.bool.forgot_password_up_navigation_enabled);

        if (shouldNavUp){
            setContentViewWithUp(R.layout.activity_forgot_password);
        }
        else{
            setContentView(R.layout.activity_forgot_password);
        }

        // Set up the email form.
        mEmailView = (EditText) findViewById(R.id.email);

        // Prepopulate the email from the intent data
        Intent intentData = getIntent();
        // append adds to whatever text the layout already put in the field; an empty or missing
        // extra leaves it unchanged.
        if (mEmailView != null && intentData != null){
            String strData=intentData.getStringExtra("data");
            if (!TextUtils.isEmpty(strData)){
                mEmailView.append(strData);
            }
        }

        if ( null != mEmailView ) {
            mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Handles the email field's IME action or a plain enter key (IME_NULL). An
                    // empty field returns false so default handling applies and no request is
                    // sent. A hardware enter key comes down and up: only its down sends.
                    if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // Consumed so the key-up half of an enter key does not send a second
                        // request.
                        return true;
                    }
                    if (textView.getId() == R.id.email || id == EditorInfo.IME_NULL) {
                        if (TextUtils.isEmpty(mEmailView.getText()) == false) {
                            requestPasswordReset();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        // Overlays progress on the form container; requestPasswordReset shows it before the server
        // call and the callback hides it.
        mProgress = new ProgressWidget();
        mProgress.loadWidget(this, findViewById(R.id.scrollview_form));

        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPasswordReset();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen records the view again.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)){

            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_FORGOT_PASSWORD.toString(), null);
            AnalyticsManager.Instance.trackGoogleEvent("Onboarding","Forgot Password","Send Password Reset",1,"Forgot Password");
            AnalyticsManager.Instance.trackGoogleScreenView("Forgot Password", this);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }

    /**
     * Public entry point used by both the button and the editor action; it relies on mEmailView
     * having been found in onCreate.
     */
    public void requestPasswordReset() {
        // Reset errors.
        mEmailView.setError(null);
        final String emailVal = mEmailView.getText().toString();

        boolean cancel = false;

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailVal)) {
            mEmailView.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!emailVal.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the email field.
            mEmailView.requestFocus();
        } else {
            mProgress.showProgress(true);

            AuthManager.Instance.resetPassword(emailVal, new OperationListener() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg) {

                    // Hidden before branching so every result, success or error, stops the
                    // progress.
                    mProgress.showProgress(false);

                    // Code 0 is success; code 6 is shown on the email field with the
                    // email-not-found text as fallback; any other code gets a dialog with the
                    // generic forgot-password text as fallback.
                    if (errorCode == 0) {
                        // Show a dialog and close the activity once it is dismissed
                        ErrorDialog errDlg = new ErrorDialog(ForgotPasswordActivity.this, new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                // Any dismissal of the confirmation closes this screen and returns
                                // to the previous one.
                                finish();
                            }
                        });

                        errDlg.setValues(R.string.Forgot_Password, R.string.forgot_password_success);
                        errDlg.show();
                    }
                    else if (errorCode == 6) {
                        mEmailView.setError(ForgotPasswordActivity.this.getString(ServerManager.getErrorStringResource(errorCode,R.string.error_email_not_found)));
                        mEmailView.requestFocus();
                    }
                    else{
                        ErrorDialog errDlg = new ErrorDialog(ForgotPasswordActivity.this);
                        errDlg.setValues(R.string.Forgot_Password, getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_forgot_password)));
                        errDlg.show();
                    }
                }
            });
        }
    }
}
