/*
 * Routes the outcome of a Facebook dialog to native code through
 * KDNativeFacebook.kdFacebookEndDialog, keyed by the wrapper's native handle. Completion reports
 * 2, while cancel, dialog errors and Facebook errors all report 1, so the native side sees only
 * success or failure and the result bundle is not passed on.
 */
package com.kd.bridge;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FacebookDialogListener implements Facebook.DialogListener {
	
	final KDNativeFacebook facebook;
	
	FacebookDialogListener(KDNativeFacebook facebook) {
		this.facebook = facebook;
	}

	@Override
	public void onCancel() {
		KDNativeFacebook.kdFacebookEndDialog(
				this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onComplete(Bundle values) {
		KDNativeFacebook.kdFacebookEndDialog(
				this.facebook.m_NativeHandle, 2);
	}

	@Override
	public void onError(DialogError error) {
		KDNativeFacebook.kdFacebookEndDialog(
				this.facebook.m_NativeHandle, 1);
	}

	@Override
	public void onFacebookError(FacebookError fbError) {
		KDNativeFacebook.kdFacebookEndDialog(
				this.facebook.m_NativeHandle, 1);
	}
}
