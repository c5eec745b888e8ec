/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
