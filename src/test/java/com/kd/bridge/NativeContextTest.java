/*
 * Checks the services KDNativeContext gives the engine: message boxes, URL opening, metadata
 * lookup, storage paths, locale, assets, agent classes, the hi-res command-line flag and the main
 * overlay layout. It also checks DeviceBenchmarkTable lookups and RecordReader field splitting.
 * The native library loads once in the static initializer, and each context wraps a freshly set-up
 * activity. Results are read from the last KDEngine log line or from Robolectric shadows.
 */
package com.kd.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeContextTest {
	static { System.loadLibrary("main"); }

	static Activity activity(Intent i) { return Robolectric.buildActivity(Activity.class, i).setup().get(); }
	static KDNativeContext context() { return new KDNativeContext(activity(null)); }
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	/**
	 * Returns the newest KDEngine message; it throws if nothing was logged under that tag.
	 */
	static String lastLog() { List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("KDEngine"); return l.get(l.size() - 1).msg; }

	@Test public void messageBoxShowsTitleAndMessageAndReportsTheButton() {
		KDNativeContext c = context();
		// The arguments are message, title, then buttons, and the dialog cannot be cancelled.
		c.kdShowMessage("Saved", "Game", new String[] {"OK", "Cancel"});
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game", shadowOf(d).getTitle().toString());
		assertEquals("Saved", shadowOf(d).getMessage().toString());
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Clicking the second button, Cancel, logs index 1, and the dialog closes.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("kdShowMessageNative 1", lastLog());
		assertFalse(d.isShowing());
	}

	@Test public void openUrlStartsViewOrFails() {
		KDNativeContext c = context();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.browser", "org.browser.View");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("http");
		shadowOf(c.m_Activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(c.m_Activity.getPackageManager()).addIntentFilterForActivity(browser, f);
		assertEquals(0, c.kdOpenURL("http://localhost/x"));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://localhost/x", i.getDataString());
		assertEquals(-1, c.kdOpenURL("nothing://x"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test public void configPathsAndLocale() throws Exception {
		KDNativeContext c = context();
		Activity a = c.m_Activity;
		// kdGetenv reads application metadata, so it returns null until the key is set.
		assertNull(c.kdGetenv("KD_SPLASH_FILL"));
		Bundle m = new Bundle();
		m.putString("KD_SPLASH_FILL", "true");
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = m;
		assertEquals("true", c.kdGetenv("KD_SPLASH_FILL"));
		assertEquals(a.getFilesDir().getAbsolutePath(), c.kdGetInternalDataPath());
		assertEquals(a.getCacheDir().getAbsolutePath(), c.kdGetInternalCachePath());
		assertEquals(a.getExternalFilesDir(null).getAbsolutePath(), c.kdGetExternalDataPath());
		// A KD_LAUNCH_DATAPATH extra in the launch intent replaces the external files directory.
		assertEquals("/sd/game", new KDNativeContext(activity(new Intent().putExtra("KD_LAUNCH_DATAPATH", "/sd/game"))).kdGetExternalDataPath());
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		// The locale is formatted as language_COUNTRY, and the default is restored in finally so
		// later tests are unaffected.
		try { assertEquals("fr_FR", c.kdGetLocale()); } finally { Locale.setDefault(old); }
		assertSame(a.getAssets(), c.kdGetAssets());
		assertTrue(c.kdGetFlurryAgentClass() == FlurryAgent.class && c.kdGetFiksuAgentClass() == FiksuTrackingManager.class);
	}

	@Test public void hiResFollowsScreenAndBenchmark() {
		DeviceBenchmarkTable t = new DeviceBenchmarkTable();
		assertEquals(1040, (int) t.get("iphone4"));
		assertEquals(620, (int) t.get("mahimahi"));
		assertEquals(1600, (int) t.get("tuna"));
		assertEquals(2100, (int) t.get("JZO54K"));
		// The rating for the current device may be null when its name is not in the table.
		Integer rating = t.get(DeviceBenchmarkTable.deviceName);
		// On an 800x480 landscape mdpi screen, -2x is added only when the rating is absent or at
		// least 1040. A 480x800 portrait or 700x480 landscape screen gives just the package name.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		List<String> args = Arrays.asList(context().m_CommandLine);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), args.get(0));
		assertEquals(rating == null || rating >= 1040, args.contains("-2x"));
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-mdpi");
		assertEquals(1, context().m_CommandLine.length);
		RuntimeEnvironment.setQualifiers("w700dp-h480dp-land-mdpi");
		assertEquals(1, context().m_CommandLine.length);
	}

	@Test public void recordReaderSplitsFields() throws Exception {
		// Fields split on ';' only, so "b,c" stays whole, and a trailing ';' yields an empty last
		// field. A blank line gives one empty field, and end of input returns null.
		RecordReader r = new RecordReader(new StringReader("a;;b,c;\n\nx"), ';');
		assertArrayEquals(new String[] {"a", "", "b,c", ""}, r.readRecord());
		assertArrayEquals(new String[] {""}, r.readRecord());
		assertArrayEquals(new String[] {"x"}, r.readRecord());
		assertNull(r.readRecord());
		r.close();
	}

	@Test public void mainLayoutIsAddedOnceOverTheContent() {
		KDNativeContext c = context();
		View game = new View(c.m_Activity);
		c.m_Activity.setContentView(game);
		AbsoluteLayout l = c.kdGetMainLayout();
		// A second call returns the same layout. After the looper idles, the content holds the
		// game view followed by the layout, which fills the parent both ways.
		assertSame(l, c.kdGetMainLayout());
		idle();
		ViewGroup content = c.m_Activity.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		assertSame(game, content.getChildAt(0));
		assertSame(l, content.getChildAt(1));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, l.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, l.getLayoutParams().height);
	}
}
