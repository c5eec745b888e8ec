package com.melvoto.android.core.interfaces;

/**
 * Host of a list that supports Instagram: the URL Instagram sends the user back to after sign-in.
 */
public interface InstagramCallback {
    String getInstagramCallbackUrl();
}
