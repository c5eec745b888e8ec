/*
 * Provides a base activity that runs login and logout work off the main thread through LoginTask.
 * On login it initializes the user and transfers any anonymous data. It then picks the next screen
 * from the "nextintent" extra, falling back to the main activity when that intent does not
 * qualify, and may reload favourite sports first. onPostExecute starts that screen and finishes
 * this activity. On logout it clears the user and then calls navigateToLandingPage.
 */
package com.melvoto.android.core.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

public class LoginHelperActivity extends BaseActivity {
    public void handleUserLogout(){
        LoginTask loginTask = new LoginTask(this, false);
        loginTask.execute();
    }

    protected void handleUserLogin(){
        LoginTask loginTask = new LoginTask(this, true);
        loginTask.execute();
    }


    /**
     * A simple async task that initializes the logged in user and assigns/transfers any anonymous
     * data to that user, or clears the user on logout.
     */
    public class LoginTask extends AsyncTask<Void, Void, Intent>{
        /**
         * Used to resolve the next intent against the package manager and to build fallback
         * intents.
         */
        Context mContext;

        boolean mLogin;

        public LoginTask(Context context, boolean login){
            mContext = context;
            mLogin = login;
        }

        @Override
        protected Intent doInBackground(Void... voids) {
            Intent nextIntent = null;
            // Names the worker thread so it can be told apart in thread dumps.
            Thread.currentThread().setName("BaseActivityLoginAsyncTask");

            if (mLogin) {
                UserManager.Instance.initUser();
                String anonymousId = AuthManager.Instance.getAnonymousUserId();
                // Anonymous data is moved only when an anonymous id exists.
                if (!TextUtils.isEmpty(anonymousId)) {
                    UserManager.Instance.transferUsersData(anonymousId);
                }
                if (getIntent()!= null){
                    nextIntent = (Intent) getIntent().getParcelableExtra("nextintent");
                }
                // Falls back to the main activity when the extra is missing, when it resolves to
                // no activity in this package, or when it is a myprofile link and the user is not
                // logged in.
                if (null == nextIntent || !isOwnActivity(nextIntent) || !qualifyNextIntent(nextIntent)) {
                    nextIntent = new Intent(mContext, CoreApplication.getInstance().getMainActivity());
                }
                // Clears the four URI-grant flags whatever the caller set, so the forwarded intent
                // carries no URI permission grants.
                nextIntent.setFlags(nextIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                // Runs only when the feature is on and the next screen is SportsSelectionActivity.
                // A stored favourites response replaces the local favourites and redirects to the
                // main activity. An AppException leaves favourites empty and keeps the selection
                // screen.
                if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported) &&
                        nextIntent !=null  && (null != nextIntent.getComponent()) &&
                        (nextIntent.getComponent().getClassName() != null) && nextIntent.getComponent().getClassName().equals(SportsSelectionActivity.class.getName())) {
                    //we have to clear the old favorite sport data and replace it with the user's saved favorites.
                    SportSelectionManager.Instance.clearCategoriesPreferences();
                    try {
                        PropertyBagResponse response = SportSelectionManager.Instance.getUserFavoriteSports();
                        if (null != response) {
                            String newSportString = response.getValue();
                            SportSelectionManager.Instance.deleteAllFavorites();
                            SportSelectionManager.Instance.updateUserFavouriteSports(newSportString);
                            nextIntent.setClass(LoginHelperActivity.this, CoreApplication.getInstance().getMainActivity());
                        }
                    } catch (AppException e) {
                        Logger.d(LoginHelperActivity.class.getName(), "No favourite user sports");
                        SportSelectionManager.Instance.deleteAllFavorites();
                    }
                }

                // NEW_TASK with CLEAR_TASK starts the target in a fresh task, so Back does not
                // return to the login screens.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            } else {
                UserManager.Instance.clearUser();
            }
            // This is null on logout, and onPostExecute does not use it then.
            return nextIntent;
        }

        @Override
        protected void onPostExecute(Intent nextIntent) {
            if (mLogin) {
                try {
                    startActivity(nextIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.w("The intent (" + nextIntent.toString() + ") could not be handled by any activity.");
                    // If nothing can handle the chosen intent, the main activity opens instead.
                    // This activity finishes either way.
                    startActivity(new Intent(mContext, CoreApplication.getInstance().getMainActivity()));
                }
                finish();
            } else {
                navigateToLandingPage();
            }
        }

        /**
         * A next intent pointing to the MyProfile screen only qualifies when the user is logged in;
         * otherwise, we respect the next intent passed.
         *
         * @param intent The next intent passed
         * @return False if the intent should be overridden.
         */
        private boolean isOwnActivity(Intent intent) {
            // resolveActivity returns null when no activity handles the intent, which fails the
            // check. A match also needs this app's package name.
            ComponentName target = intent.resolveActivity(mContext.getPackageManager());
            return target != null && mContext.getPackageName().equals(target.getPackageName());
        }

        private boolean qualifyNextIntent(Intent intent) {
            boolean qualify = true;

            IntentUri intentUri = new IntentUri(intent);
            String linkType = intentUri.getHost();

            // The host is compared case-insensitively, so a "MyProfile" link qualifies only when
            // the login state is LOGIN_STATE_USER. Any other host always qualifies.
            if (null != linkType && "myprofile".compareToIgnoreCase(linkType) == 0) {
                qualify = (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER);
            }

            return qualify;
        }
    }
}
