/*
 * Stand-in for the Instagram API (service can't be reached here): keeps what the app hands it in
 * memory so a run or test can read it back. Sign-in is never done on its own: a token exists only
 * after the app hands back the token from its callback URL.
 */
package instagram;

import java.util.ArrayList;
import java.util.List;

public enum InstagramApi {
    Instance;

    public final List<String> likes = new ArrayList<String>();

    /** The page where the user would sign in; Instagram then opens callbackUrl#access_token=... */
    public String getAuthorizationUrl(String authUrl, String clientId, String callbackUrl) {
        return authUrl + "?client_id=" + clientId + "&redirect_uri=" + callbackUrl + "&response_type=token";
    }

    public synchronized boolean like(String token, String mediaId) {
        return token != null && mediaId != null && likes.add(mediaId);
    }
}
