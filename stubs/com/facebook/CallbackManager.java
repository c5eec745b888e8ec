/* Stand-in for the Facebook SDK (service can't be reached here): it never signs in on its own;
 * a test or run hands LoginManager the login result, and the "me" request answers from that token. */
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of Facebook screens; the stand-in opens none, so it has nothing
 * to handle (results come through LoginManager).
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
