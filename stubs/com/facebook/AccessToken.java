/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

/**
 * The token of a Facebook login and the id of the user it belongs to.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The name the "me" request answers with (stand-in only). */
    public String getUserName() {
        return userName;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }
}
