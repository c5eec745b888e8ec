/*
 * Validates the email and password fields, then signs in through AuthManager while a progress
 * widget covers the form. On success, when CoreApplication reports usingAppetizeSDK, the same
 * credentials also go to AppetizeManager before handleUserLogin finishes the login; a failure
 * there is only reported to analytics. Failures of the main sign-in are shown on the field they
 * concern or in an error dialog. Each outcome goes through reportAnalytics, which records only
 * while config flag 1010 is on.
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

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.ProgressWidget;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Email sign-in. On success the login is finished by LoginHelperActivity, which honours the
 * "nextintent" extra; forgot password opens ForgotPasswordActivity with the typed email as "data".
 */
public class LoginActivity extends LoginHelperActivity {

    /**
     * Auth source of email accounts.
     */
    private static final int AUTH_SOURCE_EMAIL = 65536;

    private EditText mEmailView;
    private EditText mPasswordView;
    private ProgressWidget mProgress;

    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithUp(R.layout.activity_login);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        // The keyboard's done action, or Enter (IME_NULL), submits the form just like the sign-in
        // button.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mProgress = new ProgressWidget();
        // Bound to the form's scroll view; attemptLogin turns it on before the sign-in call, and
        // every completion path below turns it off again.
        mProgress.loadWidget(this, findViewById(R.id.scrollview_form));

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                intent.putExtra("data", mEmailView.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, and only while config flag 1010 is on.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_SIGNIN.toString(), null);
            AnalyticsManager.Instance.trackGoogleScreenView("Sign In", this);
        }
    }

    private void attemptLogin() {
        // Earlier errors are cleared first, so only the errors of this attempt remain.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        final String emailVal = mEmailView.getText().toString();
        final String passwordVal = mPasswordView.getText().toString();

        View focusView = null;
        if (TextUtils.isEmpty(passwordVal)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        }
        // The email is checked after the password so that focus lands on the email field when both
        // fail: an empty email with an empty password marks both fields and focuses the email.
        if (TextUtils.isEmpty(emailVal)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!emailVal.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }

        // Any field error stops the attempt before a network call is made.
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        mProgress.setStatus(R.string.login_progress_signing_in);
        mProgress.showProgress(true);

        AuthManager.Instance.loginUser(AUTH_SOURCE_EMAIL, emailVal, passwordVal, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                // errorCode 0 means success; any other code is a failure of the main sign-in.
                if (errorCode == 0) {
                    if (CoreApplication.getInstance().usingAppetizeSDK()) {
                        // Reached only after the main sign-in succeeded, so handleUserLogin runs
                        // whatever this second sign-in returns.
                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), emailVal, passwordVal, new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                // Success is recorded as the plain email login; a failure is
                                // recorded under ACTION_LOGIN_EMAIL_APPETIZE, together with its
                                // message.
                                reportAnalytics(errorCode == 0 ? AnalyticsEvent.ACTION_LOGIN_EMAIL : AnalyticsEvent.ACTION_LOGIN_EMAIL_APPETIZE,
                                        errorCode == 0 ? "success" : "fail", errorMsg);
                                mProgress.showProgress(false);
                                handleUserLogin();
                            }
                        });
                    } else {
                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL, "success", null);
                        mProgress.showProgress(false);
                        handleUserLogin();
                    }
                } else {
                    mProgress.showProgress(false);
                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_EMAIL, "fail", errorMsg);
                    // A wrong password (7) or an unknown email (6) is shown on its field.
                    if (errorCode == 7) {
                        mPasswordView.setError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_incorrect_password)));
                        mPasswordView.requestFocus();
                    } else if (errorCode == 6) {
                        mEmailView.setError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_email_not_found)));
                        mEmailView.requestFocus();
                    } else {
                        ErrorDialog errDlg = new ErrorDialog(LoginActivity.this);
                        errDlg.setValues(R.string.Sign_In, getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_login)));
                        // Skips the dialog when the activity is already finishing, since the reply
                        // can arrive after the user has left the screen.
                        if (!isFinishing()) {
                            errDlg.show();
                        }
                    }
                }
            }
        });
    }

    private void reportAnalytics(AnalyticsEvent event, String result, String msg) {
        if (Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();
            params.put(AnalyticsEventProperty.result, result);
            // A null or empty message is left out of the parameters rather than sent empty.
            if (!TextUtils.isEmpty(msg)) {
                params.put(AnalyticsEventProperty.msg, msg);
            }
            AnalyticsManager.Instance.recordFlurryAnalytics(event.toString(), params);
        }
    }
}
