/*
 * Reports the end of an asynchronous Facebook logout request to native code via
 * kdFacebookEndLogout with the wrapper's native handle. A completed request clears the stored
 * session and reports 2. A Facebook error, missing file, I/O failure or malformed URL each reports
 * 1 and leaves the stored session as it was.
 */
package com.kd.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookLogoutListener implements AsyncFacebookRunner.RequestListener {

	final KDNativeFacebook facebook;
	
	FacebookLogoutListener(KDNativeFacebook facebook) {
		this.facebook = facebook;
	}

	@Override
	public void onComplete(String response, Object state) {
        SharedPreferences.Editor editor = this.facebook.m_Context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        // Drops every key in facebook-session, including the access_token and expires_in values
        // FacebookLoginListener saved, and commits before native code is notified, so a later read
        // of these preferences finds no token.
        editor.clear();
        editor.commit();
        
		KDNativeFacebook.kdFacebookEndLogout(
				this.facebook.m_NativeHandle, 2);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		KDNativeFacebook.kdFacebookEndLogout(
				this.facebook.m_NativeHandle, 1);	
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		KDNativeFacebook.kdFacebookEndLogout(
				this.facebook.m_NativeHandle, 1);		
	}

	@Override
	public void onIOException(IOException e, Object state) {
		KDNativeFacebook.kdFacebookEndLogout(
				this.facebook.m_NativeHandle, 1);		
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		KDNativeFacebook.kdFacebookEndLogout(
				this.facebook.m_NativeHandle, 1);		
	}
}
