/*
 * Shows the sign-in landing screen with a looping background video, a stored image and buttons for
 * creating an email account, signing in, skipping with an anonymous login, and optional Facebook
 * and Google login. onCreate loads the screen config, binds the widgets and applies a stored
 * image, and onResume records a screen view and starts the video. The create-account and sign-in
 * paths pass on any "nextintent" extra the screen received, but skip passes it on only when
 * favourite-sport selection is enabled. The Facebook path shows progress, and the overridden
 * callbacks then check the Graph result and log in to the server, creating the account when the
 * server returns error code 6. When the app uses the Appetize SDK they also sign in there, and
 * each path ends in either handleUserLogin or an error dialog from handleLoginError.
 */
package com.melvoto.android.core.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.sal.auth.FacebookUser;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.RunOnce;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the login options to the user.
 */
public class SignInLandingActivity extends FacebookBaseActivity {


    /**
     * Progress overlay, shown when skip or Facebook login starts and hidden by the skip callback,
     * by cancellation and by handleLoginError.
     */
    private ProgressWidget mProgress;
    /**
     * Its visibility decides whether playVideo does anything, and skip sets it to GONE.
     */
    private VideoView videoView;
    private ImageView landing_img;
    private ImageView iv_TeamLogo;
    /**
     * Integer ids read from R.array.array_remote_images_screens, used only to fill
     * mapOfScreenImageIds.
     */
    private int mServerImagesArray[];
    /**
     * The ids from the array kept as keys mapped to true; applyRemoteImage only calls containsKey,
     * so duplicate ids collapse into one key and the values are never read.
     */
    private Map<Integer, Boolean> mapOfScreenImageIds;
    /**
     * Screen config parsed from R.raw.activity_main_config by initConfig; applyRemoteImage reads
     * its background colour.
     */
    private SignInLandingActivityConfig mConfig;

    /**
     * The views must be looked up before bindWidgets and applyRemoteImage, which use landing_img,
     * iv_TeamLogo and the buttons; the has-run state of RunOnce.InterStitialAdShown is reset each
     * time this screen is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * Load the screen configuration before the base class is created
         */
        initConfig();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_landing);

        videoView = (VideoView) findViewById(R.id.videoView);
        landing_img = (ImageView) findViewById(R.id.landing_img);
        iv_TeamLogo = (ImageView) findViewById(R.id.iv_TeamLogo);
        /**
         * The following section loads the screen id's from the resources and stores them in an
         * array and combines that said array into a hashmap
         */
        mServerImagesArray = getResources().getIntArray(R.array.array_remote_images_screens);
        mapOfScreenImageIds = new HashMap<Integer, Boolean>();
        if (mServerImagesArray != null) {
            // Copies each id into the map as a key, so for example an array of {2, 5} gives the
            // keys 2 and 5.
            for (int i = 0; i < mServerImagesArray.length; i++) {
                mapOfScreenImageIds.put(mServerImagesArray[i], true);
            }
        }
        bindWidgets();
        applyRemoteImage();
        RunOnce.InterStitialAdShown.resetHasRun();
    }

    /**
     * This screen returns false for this hook and for monitorLiveScorecard below; the base class
     * decides what each flag controls.
     */
    @Override
    protected boolean supportAds() {
        return false;
    }

    @Override
    protected boolean monitorLiveScorecard() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen-view events are sent only when analytics is enabled, and this path calls the
        // Flurry and Google managers directly instead of going through reportAnalytics.
        if(Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LANDING.toString(), null);
            AnalyticsManager.Instance.trackGoogleScreenView("Landing Page",this);
        }

        // playVideo runs on every resume, including the first one after onCreate, so the video
        // starts here and not in onCreate.
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the config at most once per instance; later calls see a non-null mConfig and return
     * without parsing again.
     */
    private void initConfig()
    {
        if (mConfig == null)
        {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(),
                    R.raw.activity_main_config, SignInLandingActivityConfig.class);
        }
    }


    /**
     * Runs only when the screen-id set contains 2. It first asks ImageManager for image 1 and uses
     * it as the landing background. Failing that, it tries image 2 as the team logo and paints the
     * landing view with the configured colour. If neither is found, the layout's own backgrounds
     * stay.
     */
    private void applyRemoteImage() {
        if (mapOfScreenImageIds.containsKey(2)) {
            byte[] imageContent;
            final ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            final Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            try {
                if ((imageContent = ImageManager.Instance.getImageFromDB(this, 1, uri, resolver)) != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
                    BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
                    landing_img.setBackgroundDrawable(d);
                }else{
                    if ((imageContent = ImageManager.Instance.getImageFromDB(this, 2, uri, resolver)) != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
                        BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
                        iv_TeamLogo.setBackgroundDrawable(d);
                        // Color.parseColor accepts forms such as "#RRGGBB" or a colour name and
                        // throws IllegalArgumentException on any other value, which the catch
                        // below absorbs.
                        landing_img.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            } catch (Exception ex) {
            }


        }
    }

    /**
     * Creates the progress overlay over rl_parent before wiring any click, because the skip and
     * Facebook handlers show it. The Facebook and Google rows are hidden when their Config flag is
     * off.
     */
    private void bindWidgets() {
        mProgress = new ProgressWidget();
        mProgress.loadWidget(this, findViewById(R.id.rl_parent));

        findViewById(R.id.rl_connect_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAccountClicked();
            }
        });
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the video before the anonymous login starts, which also keeps playVideo
                // from restarting it on a later resume.
                videoView.setVisibility(View.GONE);
                onSkipClicked();
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInClicked();
            }
        });

        // The same local is reused for the Google row below.
        View bttn = findViewById(R.id.rl_connect_fb);
        if (Config.Instance.getConfigBoolVal(ConfigValue.FacebookLoginSupported)) {
            bttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFacebookClicked();
                }
            });
        } else {
            bttn.setVisibility(View.GONE);
        }

        bttn = findViewById(R.id.rl_connect_google);
        if (Config.Instance.getConfigBoolVal(ConfigValue.GoogleLoginSupported)) {
            bttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoogleClicked();
                }
            });
        } else {
            bttn.setVisibility(View.GONE);
        }

        // Turns the terms text view into a link using the sign_in_landing_tos string.
        WidgetHelper.makeTextViewLink(this, (TextView) findViewById(R.id.tos), R.string.sign_in_landing_tos);
    }

    /**
     * Opens CreateAccountActivity, passing on any "nextintent" Parcelable this screen was started
     * with. This screen is not finished, so it stays on the back stack.
     */
    private void onCreateAccountClicked() {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        Intent next = getIntent().getParcelableExtra("nextintent");
        if (next != null) {
            intent.putExtra("nextintent", next);
        }

        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }

    public void playVideo() {
        if (this.videoView != null && this.videoView.getVisibility() == View.VISIBLE) {

            final String videoFile = "android.resource://" + getPackageName() + "/" + R.raw.background_video;
            this.videoView.setVideoURI(Uri.parse(videoFile));
            this.videoView.start();
            // Looping is set inside onPrepared because that is where VideoView hands over its
            // MediaPlayer.
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }
    }

    /**
     * Starts an anonymous login with progress shown. On error code 0 it opens
     * SportsSelectionActivity when favourite sport is supported, and otherwise the app's main
     * activity, then finishes so that Back does not return here. On any other code it records the
     * failure and shows the anonymous-login error dialog.
     */
    private void onSkipClicked() {
        mProgress.showProgress(true);
        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
                                                    @Override
                                                    public void onOperationComplete(int errorCode, String errorMsg) {
                                                        mProgress.showProgress(false);

                                                        if (errorCode == 0) {
                                                            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_ANONYMOUS.toString(), "success", null);

                                                            final Intent intent;
                                                            if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
                                                                intent = new Intent(SignInLandingActivity.this, SportsSelectionActivity.class);
                                                            } else {
                                                                intent = new Intent(SignInLandingActivity.this,
                                                                        CoreApplication.getInstance().getMainActivity());
                                                            }
                                                            final Intent next = getIntent().getParcelableExtra("nextintent");
                                                            // The "nextintent" extra is forwarded only to the
                                                            // sports selection screen; the main activity never
                                                            // receives it from this path.
                                                            if (next != null && Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
                                                                intent.putExtra("nextintent", next);
                                                            }
                                                            startActivity(intent);
                                                            TransitionHelper.Instance.activitySlideRightToLeft(SignInLandingActivity.this);
                                                            finish();
                                                        } else {
                                                            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_ANONYMOUS.toString(),
                                                                    "fail",
                                                                    errorMsg);
                                                            ErrorDialog mErrDialog = new ErrorDialog(SignInLandingActivity.this);
                                                            mErrDialog.setValues(R.string.SKIP, R.string.anonymous_login_error);
                                                            // Showing a dialog on a finishing activity can fail
                                                            // because its window is going away, so the callback
                                                            // checks first.
                                                            if (!isFinishing()) {
                                                                mErrDialog.show();
                                                            }
                                                        }
                                                    }
                                                }

        );

    }

    /**
     * Opens LoginActivity even when AuthManager reports LOGIN_STATE_USER; that case is only logged
     * as an error. Any "nextintent" extra is passed on as in onCreateAccountClicked.
     */
    private void onSignInClicked() {
        final int loginState = AuthManager.Instance.getLoginState();
        if (loginState == AuthManager.LOGIN_STATE_USER) {
            Logger.e("User is already logged in!");
        }

        Intent intent = new Intent(this, LoginActivity.class);
        final Intent next = getIntent().getParcelableExtra("nextintent");
        if (next != null) {
            intent.putExtra("nextintent", next);
        }
        startActivity(intent);
        TransitionHelper.Instance.activitySlideRightToLeft(this);
    }


    /**
     * Progress is shown before the Facebook flow starts; the cancel and error callbacks below hide
     * it through their handlers.
     */
    private void onFacebookClicked() {
        mProgress.showProgress(true);
        loginToFacebook();
    }

    private void onGoogleClicked() {
    }

    /**
     * Hides the progress only, with no dialog and no analytics event.
     */
    @Override
    protected void onFacebookLoginCancelled() {
        Logger.d("The user has canceled the operation");
        handleUserFbCancelation();
    }

    /**
     * The exception may be null. Either way the user sees the generic Facebook error, and the
     * exception text goes only to the log.
     */
    @Override
    protected void onFacebookLoginError(FacebookException error) {
        if (error == null) {
            Logger.d("Error in Facebook login");
        } else {
            Logger.d(error.toString());
            Logger.logException(error);
        }
        int errorResId = R.string.error_generic_fb_login;
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(errorResId));
        }
        handleLoginError(getString(errorResId));
    }

    /**
     * Checks the Graph result before logging in. A Graph error or a null me fails at once.
     * Otherwise id and name are read if present, and a missing id or access token fails, as does
     * any exception thrown inside the try. Valid data goes to loginToCloud, and every failure ends
     * in the same generic analytics report and error dialog.
     */
    @Override
    protected void onFacebookLoginSuccess(AccessToken loginResult, JSONObject me, GraphResponse response) {
        boolean failedValidation = false;
        if (response.getError() != null || me == null) {
            failedValidation = true;
            Logger.e("Error Getting FB user info...");
            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getErrorMessage())) {
                Logger.e(response.getError().getErrorMessage());
            }
        } else {
            Logger.d(String.format("Obtained FB user info:%s", String.valueOf(me)));
            String id = null;
            String token = null;
            try {
                // A null loginResult leaves the token null, which then fails the check below.
                token = loginResult == null ? null : loginResult.getToken();
                String fullusername = null, zip = null;
                try {
                    id = me.getString("id");

                } catch (JSONException je) {
                    //ignore this - its ok if we did not get this info.

                }
                try {
                    // The name is optional; in this file it is only used when a new user is
                    // registered with Appetize.
                    fullusername = me.getString("name");

                } catch (JSONException je) {
                    //ignore this - its ok if we did not get this info.

                }
                if (id == null || token == null) {
                    failedValidation = true;
                    Logger.e("Error - invalid Facebook credentials.");
                } else {
                    loginToCloud(id, token, fullusername, zip);
                }
            } catch (Exception e) {
                failedValidation = true;
                Logger.e("Exception while logging in using Facebook.");
                Logger.logException(e);
            }
        }
        if (failedValidation) {
            int errorResId = R.string.error_generic_fb_login;
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", getString(errorResId));
            }
            handleLoginError(getString(errorResId));
        }
    }

    /**
     * Logs in through AuthManager with 1 as the first argument, plus the Facebook id and token.
     * Error code 0 goes on to the Appetize login when the app uses that SDK. Code 6 creates a new
     * external user from the Facebook credentials and then registers that user with Appetize. Any
     * other code shows the server's mapped error.
     */
    private void loginToCloud(final String facebookId, final String token, final String fullusername, final String zip) {
        AuthManager.Instance.loginUser(1, facebookId, token, new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, final String errorMsg) {
                //if its success - try logging into appetize
                if (errorCode == 0) {
                    if (CoreApplication.getInstance().usingAppetizeSDK()) {
                        // The Appetize login uses the Facebook id as the user name and a password
                        // made by appending a fixed suffix to it. Its failure is only recorded in
                        // analytics and handleUserLogin still runs, so the server login alone
                        // decides the outcome.
                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), facebookId, facebookId + "<APPETIZE_PASSWORD_SUFFIX>", new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                if (errorCode == 0) {
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);
                                } else {
                                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB_APPETIZE.toString(), "failure", null);
                                }
                                handleUserLogin();
                            }
                        });
                    } else {
                        reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "success", null);
                        handleUserLogin();
                    }
                } else if (errorCode == 6) {

                    /**
                     * Send the new user's information to the server in order to be saved in the database.
                     */
                    FacebookUser fbUser = new FacebookUser(facebookId, token);
                    // Declared final so the nested callback can read its external id for the
                    // Appetize registration.
                    final NewExternalUser newUser = new NewExternalUser(fbUser);
                    AuthManager.Instance.createUser(newUser, new OperationListener() {
                                @Override
                                public void onOperationComplete(int errorCode, String errorMsg) {
                                    if (errorCode == 0) {
                                        if (CoreApplication.getInstance().usingAppetizeSDK()) {
                                            //try registering user with appetize using the externalid
                                            AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(),
                                                    newUser.getExternalId(),
                                                    newUser.getExternalId() + "<APPETIZE_PASSWORD_SUFFIX>", fullusername, zip,
                                                    new OperationListener() {
                                                        @Override
                                                        public void onOperationComplete(int errorCode, String errorMsg) {
                                                            if (errorCode == 0) {
                                                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);
                                                            } else {
                                                                reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION_APPETIZE.toString(), "failure", null);
                                                            }
                                                            // As with login, a failed Appetize registration is
                                                            // only reported, and the user still proceeds through
                                                            // handleUserLogin.
                                                            handleUserLogin();
                                                        }
                                                    });

                                        } else {
                                            reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "success", null);
                                            handleUserLogin();
                                        }
                                    } else {
                                        reportAnalytics(AnalyticsEvent.ACTION_FB_REGISTRATION.toString(), "fail", errorMsg);
                                        // ServerManager maps the error code to a string resource,
                                        // and error_generic_fb_login is given as the fallback.
                                        handleLoginError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)));
                                    }
                                }
                            }
                    );
                } else {
                    reportAnalytics(AnalyticsEvent.ACTION_LOGIN_FB.toString(), "fail", errorMsg);
                    handleLoginError(getString(ServerManager.getErrorStringResource(errorCode, R.string.error_generic_fb_login)));
                }
            }
        });
    }

    /**
     * Hides only the progress, matching the cancellation callback above.
     */
    private void handleUserFbCancelation() {
        mProgress.showProgress(false);
    }

    /**
     * Hides the progress and shows the message under the Sign_In title, skipping the dialog when
     * the activity is finishing, as in the skip flow.
     */
    private void handleLoginError(String errorMsg) {
        mProgress.showProgress(false);
        ErrorDialog mErrDialog = new ErrorDialog(this);
        mErrDialog.setValues(R.string.Sign_In, errorMsg);
        if (!isFinishing()) {
            mErrDialog.show();
        }
    }

    /**
     * Records a Flurry event when analytics is enabled.<br>
     * The result and message are added as parameters when they are not empty.
     *
     * @param action - the event name
     * @param result - the result of the operation
     * @param msg    - this can be any arbitrary message. If it's empty it will be ignored.
     */
    private void reportAnalytics(String action, String result, String msg) {
        // For example, the success report after skip passes a null msg, so the map holds only
        // result -> "success". A map is always passed to recordFlurryAnalytics, even when it is
        // empty.
        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            Map<AnalyticsEventProperty, String> params = new HashMap<AnalyticsEventProperty, String>();

            if (!TextUtils.isEmpty(result)) {
                params.put(AnalyticsEventProperty.result, result);
            }

            if (!TextUtils.isEmpty(msg)) {
                params.put(AnalyticsEventProperty.msg, msg);
            }
            AnalyticsManager.Instance.recordFlurryAnalytics(action, params);
        }
    }

}
