/*
 * Robolectric tests that drive a KDNativeWebWindow made by a KDNativeContext on a freshly set-up
 * Activity, and check it against what the shadow WebView recorded. Page events are simulated by
 * calling the window's WebViewClient and WebChromeClient, taken from its shadow, by hand. Calls
 * into the engine are seen only as exact messages logged under the "KDEngine" tag, which logged
 * looks up. Each test builds its own activity and context through the field initialisers.
 */
package com.kd.bridge;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.util.Base64;
import android.webkit.*;
import android.widget.*;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebWindowTest {
	static { System.loadLibrary("main"); }
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	KDNativeContext c = new KDNativeContext(a);

	/**
	 * True only if some "KDEngine" log message equals s exactly, so a message with extra text does
	 * not count.
	 */
	static boolean logged(String s) {
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("KDEngine")) if (i.msg.equals(s)) return true;
		return false;
	}

	@Test public void engineShowsPagesInMainLayout() {
		AbsoluteLayout l = c.kdGetMainLayout();
		KDNativeWebWindow w = c.kdCreateWebWindow(801);
		assertTrue(w.realize(l));
		assertFalse(w.frameChanged(10, 20, 300, 200));
		assertTrue(w.frameChanged(10, 20, 300, 200));
		w.setLoadingIndicatorEnabled(true);
		ProgressBar bar = w.m_LoadingIndicator;
		Start.runFor(100);
		assertSame(l, w.getParent());
		AbsoluteLayout.LayoutParams f = (AbsoluteLayout.LayoutParams) w.getLayoutParams();
		assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {f.x, f.y, w.getMeasuredWidth(), w.getMeasuredHeight()});
		// The bar sits centred in the 300-wide frame: a 150-pixel bar starts at (300 - 150) / 2 =
		// 75 and ends at 225.
		assertTrue(bar.getParent() == w && !bar.isIndeterminate() && bar.getLeft() == 75 && bar.getRight() == 225 && bar.getTop() == 90);
		w.kdLoadHtml("<p>hi</p>");
		ShadowWebView.LoadData d = shadowOf(w).getLastLoadData();
		// kdLoadHtml hands the markup over base64-encoded, so it is decoded with flags 0 before
		// the compare.
		assertEquals("<p>hi</p> text/html base64", new String(Base64.decode(d.data, 0)) + " " + d.mimeType + " " + d.encoding);
		WebViewClient p = shadowOf(w).getWebViewClient();
		WebChromeClient h = shadowOf(w).getWebChromeClient();
		// Page events go straight into the clients; kdGetUrl, kdGetTitle and the bar's progress
		// must then reflect them.
		p.onPageStarted(w, "http://kd.test/b", null);
		h.onReceivedTitle(w, "B");
		h.onProgressChanged(w, 40);
		assertEquals("http://kd.test/b B 40", w.kdGetUrl() + " " + w.kdGetTitle() + " " + bar.getProgress());
		p.onPageFinished(w, "http://kd.test/b");
		assertEquals(INVISIBLE, bar.getVisibility());
		assertTrue(logged("kdHandlePageStarted 801") && logged("kdHandlePageFinished 801"));
		w.kdLoadUrl("http://kd.test/a");
		assertEquals("http://kd.test/a", shadowOf(w).getLastLoadedUrl());
		assertEquals(VISIBLE, bar.getVisibility());
		w.setLoadingIndicatorEnabled(false);
		assertNull(bar.getParent());
		c.kdWebWindowFlushCache();
		w.destroy();
		assertEquals(-1, l.indexOfChild(w));
		assertTrue(shadowOf(w).wasDestroyCalled());
	}

	@Test public void youtubeLinkFallsBackToMobilePageOtherLinksGoToEngine() {
		// With activity checking on, startActivity fails for an intent that nothing resolves, so
		// only the registered mobile-page intent can start.
		shadowOf(a.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?v=kd1"));
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = r.activityInfo.name = "b";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, r);
		KDNativeWebWindow w = c.kdCreateWebWindow(802);
		WebViewClient p = shadowOf(w).getWebViewClient();
		assertTrue(p.shouldOverrideUrlLoading(w, "vnd.youtube:kd1"));
		assertTrue(web.filterEquals(shadowOf(a.getApplication()).getNextStartedActivity()));
		assertFalse(p.shouldOverrideUrlLoading(w, "vnd.other:x"));
		assertFalse(p.shouldOverrideUrlLoading(w, "http://kd.test/c"));
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
		// The youtube scheme is handled here and never reaches the engine; the other scheme and
		// the plain link do.
		assertFalse(logged("kdHandleUrlLoad 802 vnd.youtube:kd1"));
		assertTrue(logged("kdHandleUrlLoad 802 vnd.other:x") && logged("kdHandleUrlLoad 802 http://kd.test/c"));
	}

	@Test public void runScriptReturnsPageResultOrNullAfterWait() throws Exception {
		KDNativeWebWindow w = c.kdCreateWebWindow(803);
		ScriptResultBridge b = (ScriptResultBridge) shadowOf(w).getJavascriptInterface("KDWebWindow");
		new Thread(() -> {
			// Polls every 5 ms, up to 400 times, until the script has been loaded as a javascript:
			// URL, then answers through the bridge as the page would.
			for (int i = 0; i < 400 && shadowOf(w).getLastLoadedUrl() == null; i++) LockSupport.parkNanos(5000000);
			b.onScriptResult("42");
		}).start();
		long t = System.nanoTime();
		assertEquals("42", w.kdRunScript("a='x'"));
		// The answer must arrive in under 1.5 s, well before any wait runs out.
		assertTrue(System.nanoTime() - t < 1500000000L);
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:try{KDWebWindow.onScriptResult(eval('a=\\'x\\''));}"));
		// No thread answers this time, so kdRunScript has to give up and return null.
		assertNull(w.kdRunScript("\"a\\nb\".length"));
		// Inside eval('...') the quote and the backslash of the script come out escaped.
		assertTrue(shadowOf(w).getLastLoadedUrl().contains("eval('\"a\\\\nb\".length')"));
	}

	@Test public void pagePopupOpensDialogThatWindowCloseDismisses() {
		KDNativeWebWindow w = c.kdCreateWebWindow(804);
		WebView.WebViewTransport t = w.new WebViewTransport();
		// The transport travels in a Message whose target is a main-looper handler.
		assertTrue(shadowOf(w).getWebChromeClient().onCreateWindow(w, false, true, Message.obtain(new Handler(getMainLooper()), 0, t)));
		WebDialog d = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertSame(d.webView, t.getWebView());
		shadowOf(d.webView).getWebChromeClient().onCloseWindow(d.webView);
		assertFalse(d.isShowing());
	}
}
