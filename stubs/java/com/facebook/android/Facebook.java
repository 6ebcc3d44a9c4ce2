/*
 * Stand-in for the Facebook sign-in library's session object. There is no sign-in service here:
 * authorize opens a new session (a random token that expires an hour later), and dialogs complete
 * while a session is set and fail with a FacebookError when there is none. Every answer reaches
 * the listener later on the main thread, as the service's does.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
            final DialogListener listener) {
        handler.post(new Runnable() {
            public void run() {
                setAccessToken(UUID.randomUUID().toString());
                setAccessExpires(System.currentTimeMillis() + 3600000);
                Bundle values = new Bundle();
                values.putString("access_token", accessToken);
                values.putString("expires_in", "3600");
                listener.onComplete(values);
            }
        });
    }

    public void dialog(Context context, String action, Bundle params, final DialogListener listener) {
        final boolean session = accessToken != null;
        handler.post(new Runnable() {
            public void run() {
                if (session)
                    listener.onComplete(new Bundle());
                else
                    listener.onFacebookError(new FacebookError("no session"));
            }
        });
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public long getAccessExpires() {
        return accessExpires;
    }
}
