/*
 * Handles the app's share and social actions on feed items. A plain share opens the system
 * chooser. Twitter and Instagram actions read the user's token for that service from the
 * "Settings" preferences. With a token, perform calls the service API on a background thread and
 * shows the result as a toast. Without one, the action is parked in a single shared pending slot,
 * the service's signIn is started, and its callback hands the answer to runPending. initialize
 * should run first so a toast can still be shown when no activity is passed.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvoto.android.core.db.PreferencesManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

import instagram.InstagramApi;
import twitter.TwitterApi;

/**
 * Share and social actions on feed blocks. Twitter and Instagram actions need the user's token of
 * that service: without one, the user is asked to sign in to it and the action waits for the answer;
 * a token is kept and runs it, a refusal drops it.
 */
public enum SocialManager {
    /**
     * The only instance, so every caller shares the one pending slot below.
     */
    Instance;

    /** Facebook steps a feed list asks for (FacebookBaseFragment). */
    public enum FacebookOperation {
        Login,
        Like
    }

    /**
     * The preferences file and the keys the two service tokens are stored under; getToken reads
     * them with "" as the default, so a missing token counts as empty.
     */
    private static final String mLogTag = "SocialManager";
    private static final String PREFS_FILE = "Settings";
    private static final String TWITTER_TOKEN = "twitter_token";
    private static final String INSTAGRAM_TOKEN = "instagram_token";

    /**
     * perform and getDoneText treat InstagramLike as their default branch, so a new action needs
     * its own case in both switches.
     */
    private enum SocialAction {Retweet, Favourite, Reply, InstagramLike}

    /**
     * Application context set by initialize; perform falls back to it for the toast when no
     * activity was given.
     */
    private Context mContext;
    /**
     * Holds one action at a time: setPending overwrites any earlier waiting action, and runPending
     * clears it.
     */
    private SocialAction mPendingAction;
    private String mPendingId;
    private String mPendingText;

    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so the reference does not hold
        // on to a screen.
        mContext = context.getApplicationContext();
    }

    public void shareText(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The title becomes the subject only when it is non-empty; it is also passed as the
        // chooser title.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public void retweet(Activity activity, String callbackUrl, long tweetId) {
        // The tweet id is carried as a String so it fits the pending slot; perform turns it back
        // with Long.parseLong.
        runTwitterAction(activity, callbackUrl, SocialAction.Retweet, String.valueOf(tweetId), null);
    }

    public void addTweetToFavs(Activity activity, String callbackUrl, long tweetId) {
        runTwitterAction(activity, callbackUrl, SocialAction.Favourite, String.valueOf(tweetId), null);
    }

    public void replyToTweet(Activity activity, String callbackUrl, long tweetId, String status) {
        runTwitterAction(activity, callbackUrl, SocialAction.Reply, String.valueOf(tweetId), status);
    }

    public void likeOnInstagram(final Activity activity, String callbackUrl, String mediaId) {
        String token = getToken(INSTAGRAM_TOKEN);
        // An empty result covers both a missing token and an empty stored one, and either starts a
        // sign-in.
        if (TextUtils.isEmpty(token)) {
            // The action is parked before signIn is called, so the callback finds it even if it
            // answers at once.
            setPending(SocialAction.InstagramLike, mediaId, null);
            InstagramApi.Instance.signIn(Config.Instance.getConfigStrVal(25), new InstagramApi.SignInCallback() {
                @Override
                public void onSignIn(String token) {
                    // Only a waiting InstagramLike is run with the new token; the slot is cleared
                    // whatever was waiting.
                    runPending(activity, INSTAGRAM_TOKEN, token, SocialAction.InstagramLike);
                }
            });
        } else {
            perform(activity, token, SocialAction.InstagramLike, mediaId, null);
        }
    }

    /** Sign-in answers through the service's sign-in (runPending), not a callback URL: nothing to do. */
    public void processTwitterCallback(Activity activity, String callbackUrl, Uri uri) {
    }

    /** Sign-in answers through the service's sign-in (runPending), not a callback URL: nothing to do. */
    public void processInstagramCallback(Activity activity, String callbackUrl, Uri uri) {
    }

    private void runTwitterAction(final Activity activity, String callbackUrl, SocialAction action, String id, String text) {
        // Same token check as likeOnInstagram, but with the Twitter key and config string 23.
        String token = getToken(TWITTER_TOKEN);
        if (TextUtils.isEmpty(token)) {
            setPending(action, id, text);
            TwitterApi.Instance.signIn(Config.Instance.getConfigStrVal(23), new TwitterApi.SignInCallback() {
                @Override
                public void onSignIn(String token) {
                    // Any of the three Twitter actions may be waiting, so all three are accepted
                    // here.
                    runPending(activity, TWITTER_TOKEN, token, SocialAction.Retweet, SocialAction.Favourite, SocialAction.Reply);
                }
            });
        } else {
            perform(activity, token, action, id, text);
        }
    }

    /** The answer to a sign-in: a token is kept and runs the waiting action if it is one of these; a refusal runs nothing. */
    private void runPending(Activity activity, String tokenKey, String token, SocialAction... actions) {
        // A null or empty token means the sign-in was refused or cancelled: nothing is stored or
        // run.
        if (TextUtils.isEmpty(token)) {
            Logger.e(mLogTag, "Sign-in was not completed.");
        } else {
            // The token is saved, so later actions for this service skip the sign-in.
            PreferencesManager.Instance.storeKeyValue(String.class, PREFS_FILE, tokenKey, token);
            for (SocialAction action : actions) {
                if (action == mPendingAction) {
                    perform(activity, token, mPendingAction, mPendingId, mPendingText);
                    break;
                }
            }
        }
        // Runs on both branches, so a later sign-in answer cannot run the same action again.
        setPending(null, null, null);
    }

    private void setPending(SocialAction action, String id, String text) {
        mPendingAction = action;
        mPendingId = id;
        mPendingText = text;
    }

    private String getToken(String key) {
        return PreferencesManager.Instance.retrieveValue(String.class, PREFS_FILE, key, "");
    }

    private void perform(final Activity activity, final String token, final SocialAction action, final String id, final String text) {
        // doInBackground makes the network call off the main thread; onPostExecute shows the
        // result on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                switch (action) {
                    case Retweet:
                        return TwitterApi.Instance.retweet(token, Long.parseLong(id));
                    case Favourite:
                        return TwitterApi.Instance.favourite(token, Long.parseLong(id));
                    case Reply:
                        return TwitterApi.Instance.reply(token, Long.parseLong(id), text);
                    default:
                        // Reached only for InstagramLike; its media id stays a String, unlike the
                        // tweet ids.
                        return InstagramApi.Instance.like(token, id);
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // The activity is preferred for the toast; when both it and mContext are null, no
                // toast is shown.
                Context context = activity != null ? activity : mContext;
                if (context != null) {
                    Toast.makeText(context, done ? getDoneText(action) : "Unable to complete the request.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static String getDoneText(SocialAction action) {
        // Mirrors perform's switch, so each action gets its own success text.
        switch (action) {
            case Retweet:
                return "Retweeted.";
            case Favourite:
                return "Added to favorites.";
            case Reply:
                return "Reply sent.";
            default:
                return "Liked on Instagram.";
        }
    }
}
