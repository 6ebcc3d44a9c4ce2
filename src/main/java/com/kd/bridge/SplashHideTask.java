package com.kd.bridge;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the splash once the content under it is ready to show; while it is not, asks again a
 * little later.
 */
class SplashHideTask implements Runnable {

	final KDActivity activity;
	final View splash;

	SplashHideTask(KDActivity activity, View splash) {
		this.activity = activity;
		this.splash = splash;
	}

	@Override
	public void run() {
		ViewGroup content = (ViewGroup) this.activity.findViewById(android.R.id.content);
		Boolean ready = this.activity.checkReadyToShow(content);
		if (ready != null && !ready)
			this.activity.m_Handler.postDelayed(this, 100);
		else if (this.splash.getParent() != null)
			((ViewGroup) this.splash.getParent()).removeView(this.splash);
	}
}
