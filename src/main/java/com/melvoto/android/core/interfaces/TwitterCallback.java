package com.melvoto.android.core.interfaces;

/**
 * Host of a list that supports Twitter: the URL Twitter sends the user back to after sign-in.
 */
public interface TwitterCallback {
    String getTwitterCallbackUrl();
}
