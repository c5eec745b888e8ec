/*
 * Stand-in for the Twitter API (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. Sign-in is never done on its own: a token exists only
 * after the app hands back a verifier from its callback URL.
 */
package twitter;

import java.util.ArrayList;
import java.util.List;

public enum TwitterApi {
    Instance;

    public final List<Long> retweets = new ArrayList<Long>();
    public final List<Long> favourites = new ArrayList<Long>();
    public final List<String> replies = new ArrayList<String>();

    /** The page where the user would sign in; Twitter then opens callbackUrl with oauth_verifier. */
    public String getAuthorizationUrl(String consumerKey, String callbackUrl) {
        return "http://127.0.0.1:18080/twitter/oauth/authorize?consumer_key=" + consumerKey + "&oauth_callback=" + callbackUrl;
    }

    /** The access token for a verifier, or null when there is none. */
    public synchronized String getAccessToken(String consumerKey, String consumerSecret, String verifier) {
        return verifier == null || verifier.length() == 0 ? null : "token-" + verifier;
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
