/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. The signed-in Appetize user; it answers unpaid: no
 * saved card, unless a test has put one in AppetizeSession.savedCreditCard.
 */
package com.appetizeclientlibrary.android.data;

import android.content.Context;

import com.appetizeclientlibrary.android.AppetizeSession;

public class User {
    private final String mEmail;

    public User(Context context) {
        mEmail = AppetizeSession.getInstance(context).getLoggedInEmail();
    }

    public String getEmail() {
        return mEmail;
    }

    /** The masked saved card number, or null when no card is saved. */
    public String getCreditCard() {
        return AppetizeSession.savedCreditCard;
    }
}
