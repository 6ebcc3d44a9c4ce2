/*
 * Reports the end of a Facebook login to native code via kdFacebookEndLogin with the wrapper's
 * native handle. It passes 2 on completion and 1 on cancel, dialog error or Facebook error. Only
 * the completion path touches storage, and it saves the session before notifying.
 */
package com.kd.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FacebookLoginListener implements Facebook.DialogListener {
	
	final KDNativeFacebook facebook;
	
	FacebookLoginListener(KDNativeFacebook facebook) {
		this.facebook = facebook;
	}

	@Override
	public void onCancel() {
		KDNativeFacebook.kdFacebookEndLogin(
				this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onComplete(Bundle values) {
        // Stores the access token and its expiry in the private facebook-session preferences, the
        // same store FacebookLogoutListener clears; commit writes synchronously, so the values are
        // saved before native code hears the login finished.
        SharedPreferences.Editor editor = this.facebook.m_Context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", this.facebook.getAccessToken());
        editor.putLong("expires_in", this.facebook.getAccessExpires());
        editor.commit();
        
		KDNativeFacebook.kdFacebookEndLogin(
				this.facebook.m_NativeHandle, 2);
	}

	@Override
	public void onError(DialogError error) {
		KDNativeFacebook.kdFacebookEndLogin(
				this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onFacebookError(FacebookError fbError) {
		KDNativeFacebook.kdFacebookEndLogin(
				this.facebook.m_NativeHandle, 1);
	}
}
