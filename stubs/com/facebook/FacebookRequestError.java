/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
