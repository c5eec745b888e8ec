/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
