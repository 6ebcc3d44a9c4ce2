/*
 * Stand-in for the Facebook library's background request runner. There is no graph service here:
 * a request completes (with a new object id) while the session is set and fails with a
 * FacebookError when there is none; logout clears the session and completes. Every answer reaches
 * the listener later on the main thread. The last request's parameters are kept for tests
 * (getLastParams).
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private static Bundle lastParams;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        handler.post(new Runnable() {
            public void run() {
                facebook.setAccessToken(null);
                facebook.setAccessExpires(0);
                listener.onComplete("true", null);
            }
        });
    }

    public void request(String graphPath, Bundle params, String httpMethod,
            final RequestListener listener, final Object state) {
        lastParams = params;
        final boolean session = facebook.getAccessToken() != null;
        handler.post(new Runnable() {
            public void run() {
                if (session)
                    listener.onComplete("{\"id\":\"" + UUID.randomUUID() + "\"}", state);
                else
                    listener.onFacebookError(new FacebookError("no session"), state);
            }
        });
    }

    /** The parameters of the last request, or null. */
    public static Bundle getLastParams() {
        return lastParams;
    }
}
