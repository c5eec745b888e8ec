/*
 * Stand-in for the Instagram API (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. It never signs in on its own: a run or test hands it
 * the sign-in result (deliverSignIn).
 */
package instagram;

import java.util.ArrayList;
import java.util.List;

public enum InstagramApi {
    Instance;

    /** The answer to a sign-in: the user's token, or null when the user refused. */
    public interface SignInCallback {
        void onSignIn(String token);
    }

    public final List<String> likes = new ArrayList<String>();
    private SignInCallback mSignIn;

    /** Asks the user to sign in to the app (clientId); the answer goes to the callback. */
    public synchronized void signIn(String clientId, SignInCallback callback) {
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

    public synchronized boolean like(String token, String mediaId) {
        return token != null && mediaId != null && likes.add(mediaId);
    }
}
