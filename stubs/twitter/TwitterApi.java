/*
 * Stand-in for the Twitter API (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. It never signs in on its own: a run or test hands it
 * the sign-in result (deliverSignIn).
 */
package twitter;

import java.util.ArrayList;
import java.util.List;

public enum TwitterApi {
    Instance;

    /** The answer to a sign-in: the user's token, or null when the user refused. */
    public interface SignInCallback {
        void onSignIn(String token);
    }

    public final List<Long> retweets = new ArrayList<Long>();
    public final List<Long> favourites = new ArrayList<Long>();
    public final List<String> replies = new ArrayList<String>();
    private SignInCallback mSignIn;

    /** Asks the user to sign in to the app (consumerKey); the answer goes to the callback. */
    public synchronized void signIn(String consumerKey, SignInCallback callback) {
        mSignIn = callback;
    }

    /** The user's answer to the pending sign-in: a token, or null for a refusal. */
    public void deliverSignIn(String token) {
        SignInCallback callback;
        synchronized (this) {
            callback = mSignIn;
            mSignIn = null;
        }
        if (callback != null) {
            callback.onSignIn(token);
        }
    }

    public synchronized boolean retweet(String token, long tweetId) {
        return token != null && retweets.add(tweetId);
    }

    public synchronized boolean favourite(String token, long tweetId) {
        return token != null && favourites.add(tweetId);
    }

    public synchronized boolean reply(String token, long tweetId, String status) {
        return token != null && replies.add(tweetId + ":" + status);
    }
}
