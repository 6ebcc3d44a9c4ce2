package com.kd.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the bridge: manifest configuration, the main thread, display and messages.
 */
public final class AppUtils {

	/**
	 * Set by the game for development builds; stores then use their developer or test modes.
	 */
	public static boolean developerMode = false;

	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private static final Map<String, String> messages = new HashMap<String, String>();
	static {
		messages.put("STORE_PURCHASE_COMPLETE", "Thank you! Your purchase is complete.");
		messages.put("STORE_PURCHASE_UNABLE", "Unable to complete the purchase. Please try again later.");
		messages.put("STORE_PURCHASE_UNAVAILABLE", "Purchases are not available on this device.");
		messages.put("LICENSE_DONT_ALLOW", "This copy is not licensed. Please buy it from the store.");
		messages.put("LICENSE_ERROR_UNKNOWN_ERROR", "The licence check failed.");
		messages.put("LICENSE_ERROR_INVALID_PACKAGE_NAME", "The application's package name is not valid.");
		messages.put("LICENSE_ERROR_NON_MATCHING_UID", "The application's user id does not match.");
		messages.put("LICENSE_ERROR_NOT_MARKET_MANAGED", "The application is not managed by the store.");
		messages.put("LICENSE_ERROR_CHECK_IN_PROGRESS", "A licence check is already in progress.");
		messages.put("LICENSE_ERROR_INVALID_PUBLIC_KEY", "The application's public key is not valid.");
		messages.put("LICENSE_ERROR_MISSING_PERMISSION", "The application lacks the licence check permission.");
	}

	private AppUtils() { }

	/**
	 * The application's manifest meta-data value for the key as a string, or null when absent.
	 */
	public static String getConfig(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(key);
				if (value != null)
					return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) { }
		return null;
	}

	/**
	 * The store or licence message for the key, the key itself when there is none.
	 */
	public static String getString(String key) {
		String message = messages.get(key);
		return message != null ? message : key;
	}

	public static Intent createViewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * Runs at once on the main thread, else posts the runnable there.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			uiHandler.post(runnable);
	}

	/**
	 * Returns once the runnable has run on the main thread.
	 */
	public static void runOnUiThreadAndWait(final Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		final boolean[] done = new boolean[1];
		uiHandler.post(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Always posted to the main thread, so it runs later.
	 */
	public static void postToUiThread(Runnable runnable) {
		uiHandler.post(runnable);
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The display's metrics as the window manager gives them, in the current orientation.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
