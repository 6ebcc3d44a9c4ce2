/*
 * Stand-in for the licence server's client library. There is no licence server here: every check
 * is refused, and the answer reaches the callback later on the main thread, as the server's does.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /** The reason the server gives when it refuses a licence. */
    public static final int NOT_LICENSED = 561;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, t policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
