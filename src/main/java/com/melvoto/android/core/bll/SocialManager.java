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
 * that service: without one, the service's sign-in page is opened and the action waits until the
 * app is called back on its callback URL (processTwitterCallback / processInstagramCallback).
 */
public enum SocialManager {
    Instance;

    /** Facebook steps a feed list asks for (FacebookBaseFragment). */
    public enum FacebookOperation {
        Login,
        Like
    }

    private static final String mLogTag = "SocialManager";
    private static final String PREFS_FILE = "Settings";
    private static final String TWITTER_TOKEN = "twitter_token";
    private static final String INSTAGRAM_TOKEN = "instagram_token";

    private enum SocialAction {Retweet, Favourite, Reply, InstagramLike}

    private Context mContext;
    private SocialAction mPendingAction;
    private String mPendingId;
    private String mPendingText;

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    public void shareText(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public void retweet(Activity activity, String callbackUrl, long tweetId) {
        runTwitterAction(activity, callbackUrl, SocialAction.Retweet, String.valueOf(tweetId), null);
    }

    public void addTweetToFavs(Activity activity, String callbackUrl, long tweetId) {
        runTwitterAction(activity, callbackUrl, SocialAction.Favourite, String.valueOf(tweetId), null);
    }

    public void replyToTweet(Activity activity, String callbackUrl, long tweetId, String status) {
        runTwitterAction(activity, callbackUrl, SocialAction.Reply, String.valueOf(tweetId), status);
    }

    public void likeOnInstagram(Activity activity, String callbackUrl, String mediaId) {
        String token = getToken(INSTAGRAM_TOKEN);
        if (TextUtils.isEmpty(token)) {
            setPending(SocialAction.InstagramLike, mediaId, null);
            openSignIn(activity, InstagramApi.Instance.getAuthorizationUrl(Config.Instance.getConfigStrVal(105),
                    Config.Instance.getConfigStrVal(25), callbackUrl));
        } else {
            perform(activity, token, SocialAction.InstagramLike, mediaId, null);
        }
    }

    /** Twitter called the app back after sign-in: keeps the token and runs the waiting action. */
    public void processTwitterCallback(Activity activity, String callbackUrl, Uri uri) {
        String token = TwitterApi.Instance.getAccessToken(Config.Instance.getConfigStrVal(23), Config.Instance.getConfigStrVal(24),
                uri.getQueryParameter("oauth_verifier"));
        if (TextUtils.isEmpty(token)) {
            Logger.e(mLogTag, "Twitter sign-in was not completed.");
            setPending(null, null, null);
            return;
        }
        PreferencesManager.Instance.storeKeyValue(String.class, PREFS_FILE, TWITTER_TOKEN, token);
        runPending(activity, token, SocialAction.Retweet, SocialAction.Favourite, SocialAction.Reply);
    }

    /** Instagram called the app back after sign-in (token in the fragment): keeps it and runs the waiting like. */
    public void processInstagramCallback(Activity activity, String callbackUrl, Uri uri) {
        String token = null;
        String fragment = uri.getFragment();
        if (fragment != null && fragment.startsWith("access_token=")) {
            token = fragment.substring("access_token=".length());
        }
        if (TextUtils.isEmpty(token)) {
            Logger.e(mLogTag, "Instagram sign-in was not completed.");
            setPending(null, null, null);
            return;
        }
        PreferencesManager.Instance.storeKeyValue(String.class, PREFS_FILE, INSTAGRAM_TOKEN, token);
        runPending(activity, token, SocialAction.InstagramLike);
    }

    private void runTwitterAction(Activity activity, String callbackUrl, SocialAction action, String id, String text) {
        String token = getToken(TWITTER_TOKEN);
        if (TextUtils.isEmpty(token)) {
            setPending(action, id, text);
            openSignIn(activity, TwitterApi.Instance.getAuthorizationUrl(Config.Instance.getConfigStrVal(23), callbackUrl));
        } else {
            perform(activity, token, action, id, text);
        }
    }

    private void runPending(Activity activity, String token, SocialAction... actions) {
        for (SocialAction action : actions) {
            if (action == mPendingAction) {
                perform(activity, token, mPendingAction, mPendingId, mPendingText);
                break;
            }
        }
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

    private void openSignIn(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            Logger.logException(mLogTag, ex);
        }
    }

    private void perform(final Activity activity, final String token, final SocialAction action, final String id, final String text) {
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
                        return InstagramApi.Instance.like(token, id);
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                Context context = activity != null ? activity : mContext;
                if (context != null) {
                    Toast.makeText(context, done ? getDoneText(action) : "Unable to complete the request.", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static String getDoneText(SocialAction action) {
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
