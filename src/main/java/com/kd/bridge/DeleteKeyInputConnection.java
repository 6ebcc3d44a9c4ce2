package com.kd.bridge;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * The soft keyboard's input connection for a native window: a backspace arrives as
 * deleteSurroundingText and goes on as a DEL key, committed text as key events for characters.
 */
class DeleteKeyInputConnection extends BaseInputConnection {

	final KDNativeWindow window;

	DeleteKeyInputConnection(KDNativeWindow window, View target, boolean fullEditor) {
		super(target, fullEditor);
		this.window = window;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		return this.window.dispatchKeyEvent(event);
	}
}
