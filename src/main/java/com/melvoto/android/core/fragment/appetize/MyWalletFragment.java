/*
 * Shows a wallet screen that switches between an add-card prompt and edit/sign-out links,
 * depending on whether the Appetize User holds a stored credit card. A tap on either the add
 * button or the edit link goes to checkAppetizeLogin, which may first log in to Appetize.
 * validateAndStartAppetize then checks the app sign-in state through ensureLogin, and
 * startAppetize initialises Appetize and opens its payment settings module. Sign out runs
 * AuthManager's logout and shows the result in a dialog; when that dialog is dismissed, analytics
 * are recorded, Appetize is logged out and the hosting LoginHelperActivity is told. setupWidgets
 * must run before setUpUI, because setUpUI writes to the views that setupWidgets binds.
 */
package com.melvoto.android.core.fragment.appetize;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appetizeclientlibrary.android.AppUtil;
import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.proxy.ActionBarSettings;
import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.LoginHelperActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

public class MyWalletFragment extends Fragment {

    /**
     * Add-card button; it is visible only while no card is stored.
     */
    private Button mButton;

    private TextView mTvInstructions;
    private TextView mTvTitleInstructions;
    /**
     * The edit and sign-out links are visible only when a card is stored.
     */
    private TextView mTvEditCard;
    private TextView mTvSignout;


    public MyWalletFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wallet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On devices that AppUtil reports as small, the host activity is held to portrait. The
        // second request lets the sensor pick between normal and reverse portrait.
        if (AppUtil.isSmallDevice(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // getView() returns the layout that onCreateView inflated, so the widget fields are set
        // before setUpUI touches them.
        setupWidgets(getView());

        // The view event is sent only when AnalyticsSupported is true. The same check guards every
        // analytics call in this class.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MY_WALLET);
        }


        // The stored card is read each time the activity is created, so the screen shows the card
        // state at that moment.
        setUpUI();
    }


    private void setupWidgets(View view) {
        mButton = (Button) view.findViewById(R.id.button);

        mTvInstructions = (TextView) view.findViewById(R.id.instructions);
        mTvTitleInstructions = (TextView) view.findViewById(R.id.title_instructions);
        mTvEditCard = (TextView) view.findViewById(R.id.edit_cc);
        mTvSignout = (TextView) view.findViewById(R.id.sign_out);

        // The add button and the edit link share one flow; the text shown is the only difference
        // between the two states.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAppetizeLogin();
            }
        });

        mTvEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppetizeLogin();
            }
        });

        mTvSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignOutClicked();
            }
        });
    }


    /**
     * Chooses between the two widget states using the stored credit card. A null or empty string
     * counts as not saved. The not-saved state is applied first, so the views start from a known
     * state before the check.
     */
    private void setUpUI() {
        hideAllWidgetsInCaseOfCreditCardNotSaved();// by default

        User appetizeUser = new User(getActivity());

        String creditCardNum = appetizeUser.getCreditCard();

        if (TextUtils.isEmpty(creditCardNum)) {
            hideAllWidgetsInCaseOfCreditCardNotSaved();

        } else {
            hideAllWidgetsInCaseOfCreditCardSaved();

        }

    }


    /**
     * Not-saved state: sets the pre-save title and description, hides the edit and sign-out links,
     * and shows the add button.
     */
    private void hideAllWidgetsInCaseOfCreditCardNotSaved() {
        mTvTitleInstructions.setText(getResources().getString(R.string.mywallet_instruction_title_before_card_saved));
        mTvInstructions.setText(getResources().getString(R.string.mywallet_desc_text));
        mTvEditCard.setVisibility(View.GONE);
        mTvSignout.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
    }


    /**
     * Saved state is the mirror of the not-saved state: post-save texts, edit and sign-out
     * visible, add button gone.
     */
    private void hideAllWidgetsInCaseOfCreditCardSaved() {
        mTvTitleInstructions.setText(getResources().getString(R.string.mywallet_instruction_title_after_card_saved));
        mTvInstructions.setText(getResources().getString(R.string.mywallet_instruction_after_card_saved));
        mTvEditCard.setVisibility(View.VISIBLE);
        mTvSignout.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
    }


    /**
     * The add button and the edit link both come here. Nothing happens when the signed-in account
     * has no stored first password or no email.
     */
    private void checkAppetizeLogin() {
        // Only the first element of the password array is read, both in the guard below and as the
        // Appetize password.
        String[] accPasswords = AuthManager.Instance.getPasswords();
        // getUserInfo is checked for null before email is read, so a missing profile leaves
        // accEmail null instead of throwing.
        String accEmail = AuthManager.Instance.getUserInfo() == null ? null : AuthManager.Instance.getUserInfo().email;

        // Only the Appetize login needs them; a user not signed in goes on to the sign-in prompt.
        if ((accPasswords[0] == null || accEmail == null) && AuthManager.LOGIN_STATE_USER == AuthManager.Instance.getLoginState())
            return;

        // Only LOGIN_STATE_USER counts as signed in. When signed in but not yet logged in to
        // Appetize, the Appetize login runs first with the account email and first stored
        // password. Otherwise the flow goes straight on.
        if (AuthManager.LOGIN_STATE_USER == AuthManager.Instance.getLoginState() &&
                (!AppetizeManager.Instance.isLoggedIn(getActivity()))) {
            //Login to Appetize first
            AppetizeManager.Instance.loginUserWithAppetize(getActivity(),
                    accEmail, accPasswords[0], new OperationListener() {
                        @Override
                        public void onOperationComplete(int errorCode, String errorMsg) {
                            // An error code of 0 means success, as it does for every
                            // OperationListener in this class; only then does the flow go on to
                            // the sign-in check and the Appetize launch.
                            if (errorCode == 0) {
                                validateAndStartAppetize();

                            } else {
                                // A failed Appetize login is shown; retrying with the same stored
                                // credentials would only fail again. The button can be tapped again.
                                ErrorDialog errorDlg = new ErrorDialog(getActivity());
                                errorDlg.setValues(R.string.mywallet_appetize_login_failed, errorMsg);
                                errorDlg.show();
                            }
                        }
                    });
        } else {
            // Reached when the user is not signed in, in which case ensureLogin prompts, or when
            // Appetize already has a session.
            validateAndStartAppetize();
        }
    }


    private void onSignOutClicked() {
        // The result of logging out is always shown in a dialog. Any follow-up work waits until
        // the user dismisses it.
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(final int errorCode, final String errorMsg) {
                // Code 0 shows the localised success text; any other code shows errorMsg as it was
                // returned.
                String s = errorCode == 0
                        ? MyWalletFragment.this.getResources().getString(R.string.sign_out_success_msg) : errorMsg;

                ErrorDialog errorDlg = new ErrorDialog(getActivity(),
                        new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                // Analytics, the Appetize logout and the activity hand-off run
                                // only after dismissal, and only on success; any button press
                                // counts as a dismissal.
                                if (errorCode == 0) {
                                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                        Map<AnalyticsEventProperty, String> map = new HashMap<>();
                                        map.put(AnalyticsEventProperty.result, "success");
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT, map);

                                    }

                                    // When Appetize logout returns false, the failure is logged
                                    // and recorded under the profile sign-out event with a fail
                                    // result. The app-level logout below still proceeds.
                                    if (!AppetizeManager.Instance.logoutuserFromAppetize(CoreApplication.getInstance())) {
                                        Logger.d("Error logging out from Appetize");
                                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                            map.put(AnalyticsEventProperty.result, "fail");
                                            map.put(AnalyticsEventProperty.msg, "Appetize logout failure");
                                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, map);

                                        }
                                    }


                                    ((LoginHelperActivity) getActivity()).handleUserLogout();
                                } else {
                                    // A failed app logout records the wallet sign-out event with a
                                    // fail result and the error text; no further action follows.
                                    if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                        map.put(AnalyticsEventProperty.result, "fail");
                                        map.put(AnalyticsEventProperty.msg, errorMsg);
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT, map);

                                    }

                                }
                            }
                        });
                errorDlg.setValues(R.string.Sign_Out, s);
                errorDlg.show();
            }
        });
    }


    /**
     * Builds a VIEW intent from the first entry of the action_my_wallet string array, with
     * CLEAR_TOP and SINGLE_TOP. The intent is not started here; it only rides along with the
     * sign-in prompt so the wallet action can resume after sign-in.
     */
    private void validateAndStartAppetize() {
        int nAuthCode = 0;

        Intent clickIntent = new Intent(Intent.ACTION_VIEW);
        String[] actions = getResources().getStringArray(R.array.action_my_wallet);
        clickIntent.setData(Uri.parse(actions[0]));
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            nAuthCode = ensureLogin(clickIntent);
            // Any state other than LOGIN_STATE_USER stops here; the prompt shown by ensureLogin
            // takes over from there.
            if (AuthManager.LOGIN_STATE_USER != nAuthCode)
                return;
        } catch (ActivityNotFoundException ex) {
            // If ActivityNotFoundException is raised, it is logged with the action URI and the
            // flow falls through to startAppetize.
            Logger.w(String.format("%s not handled by any activity", actions[0]));
        }


        // Now Call startAppetize()
        startAppetize();

    }


    private void startAppetize() {
        // init reports whether Appetize is ready. On false, nothing opens and no message is shown.
        boolean isAppetizeInitialized = AppetizeManager.Instance.init(getActivity());

        if (isAppetizeInitialized) {
            // The session is configured before openPaymentSettingsModule: the menu proxy is
            // cleared and the custom navigation proxy is installed, so a navigation press inside
            // the module finishes its activity.
            AppetizeSession.getInstance(getActivity()).setMenuProxy(null);
            AppetizeSession.getInstance(getActivity()).setCustomNavigationProxy(new AppetizeOnBackPressProxy());
            AppetizeSession.getInstance(getActivity()).openPaymentSettingsModule(getActivity());

            // The slide transition is applied after the module is asked to open, so it animates
            // that launch.
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }


    /**
     * Returns the login state read on entry. When that state is not LOGIN_STATE_USER, a sign-in
     * dialog is shown and the method returns without waiting for it.
     */
    private int ensureLogin(final Intent nextIntent) {
        int loginState = AuthManager.Instance.getLoginState();

        if (AuthManager.LOGIN_STATE_USER != AuthManager.Instance.getLoginState()) {
            ErrorDialog errDialog = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    // Only the positive button acts. It broadcasts ACTION_FORCE_AUTH locally, with
                    // the pending intent under "nextintent"; cancel does nothing.
                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                        Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                        intent.putExtra("nextintent", nextIntent);
                        CoreApplication.getInstance().localBroadcast(intent);
                    }
                }
            });
            errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_text, R.string.Sign_In, R.string.cancel);
            errDialog.show();
        }
        return loginState;
    }


    // Appetize on back press proxy - for handling custom back press
    private class AppetizeOnBackPressProxy implements CustomNavigationProxy {

        private static final long serialVersionUID = 1L;

        @Override
        public void onNavigationPress(AppCompatActivity activity) {
            // finish is wrapped so that any exception it throws is printed instead of reaching the
            // Appetize navigation handler.
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Leaves the action bar settings unchanged.
         */
        @Override
        public void setupActionBar(ActionBarSettings actionBarSettings) {

        }

    }
}
