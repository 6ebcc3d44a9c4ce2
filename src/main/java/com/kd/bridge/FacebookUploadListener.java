/*
 * Relays the result of an asynchronous Facebook upload request to native code through
 * kdFacebookEndUpload, keyed by the wrapper's native handle. Only onComplete reports 2. The
 * Facebook error, missing file, I/O error and malformed URL callbacks each report 1. The response
 * text, exceptions and state object are never forwarded, so native code learns only success or
 * failure.
 */
package com.kd.bridge;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookUploadListener implements AsyncFacebookRunner.RequestListener {

	final KDNativeFacebook facebook;
	
	FacebookUploadListener(KDNativeFacebook facebook) {
		this.facebook = facebook;
	}

	@Override
	public void onComplete(String response, Object state) {
		KDNativeFacebook.kdFacebookEndUpload(
				this.facebook.m_NativeHandle, 2);
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		KDNativeFacebook.kdFacebookEndUpload(
				this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		KDNativeFacebook.kdFacebookEndUpload(
				this.facebook.m_NativeHandle, 1);		
	}

	@Override
	public void onIOException(IOException e, Object state) {
		KDNativeFacebook.kdFacebookEndUpload(
                this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		KDNativeFacebook.kdFacebookEndUpload(
				this.facebook.m_NativeHandle, 1);
	}
}
