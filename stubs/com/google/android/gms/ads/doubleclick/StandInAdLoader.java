/*
 * Stand-in for Google Play services Ads (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. "Loading" fetches nothing: it only answers the ad's
 * listener on the main thread after loadAd returns, with onAdLoaded, or with onAdFailedToLoad when a
 * test has set failWithErrorCode.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class StandInAdLoader {
    /** A test sets an error code (>= 0) to make the following loads fail; -1 loads. */
    public static volatile int failWithErrorCode = -1;

    public interface Target {
        AdListener getAdListener();

        void onLoadResult(boolean loaded);
    }

    private StandInAdLoader() {
    }

    static void load(final Target target) {
        final int error = failWithErrorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLoadResult(error < 0);
                AdListener listener = target.getAdListener();
                if (listener != null) {
                    if (error < 0) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(error);
                    }
                }
            }
        });
    }
}
