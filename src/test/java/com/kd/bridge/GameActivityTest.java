/*
 * Drives KDNativeActivity under Robolectric with the native library loaded, reading engine calls
 * back from KDEngine log lines. start builds the activity, stops any running engine through a
 * throwaway KDNativeContext, clears the log, and only then sets the activity up and gives it
 * window focus. stopEngine stops the activity's context after each test. The tests cover a timed
 * startup behind the splash view, touch, key and text forwarding scaled to the native size, pause
 * and resume ordering around window focus, and an unreadable OBB that finishes the activity.
 */
package com.kd.bridge;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.*;
import android.view.MotionEvent.PointerCoords;
import android.view.inputmethod.*;
import java.io.File;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Messages are joined with "\n", so a test can compare a whole sequence of native calls as one
	 * string.
	 */
	static String log() {
		return ShadowLog.getLogsForTag("KDEngine").stream().map(i -> i.msg).collect(Collectors.joining("\n"));
	}

	KDNativeActivity game;

	// Starts the game activity on a fresh engine (the stand-in keeps its main window until a stop).
	ActivityController<KDNativeActivity> start(Intent intent) {
		ActivityController<KDNativeActivity> c = Robolectric.buildActivity(KDNativeActivity.class, intent);
		System.loadLibrary("main");
		new KDNativeContext(game = c.get()).stop();
		// The log is cleared after the stop, so lines written while stopping never reach the
		// assertions.
		ShadowLog.clear();
		return c.setup().windowFocusChanged(true);
	}

	@After
	public void stopEngine() {
		// The context is null when the activity finished without creating one, as in the
		// unreadable-OBB test.
		if (game.m_NativeContext != null)
			game.m_NativeContext.stop();
	}

	/**
	 * xy holds x,y pairs, one per pointer, and pointer ids come from the fixed array {0, 1}, so at
	 * most two pointers are supported. For example, touch(ACTION_DOWN, 10, 20) builds one pointer
	 * at (10, 20).
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, new int[] { 0, 1 }, pc, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void gameStartsBehindSplashThenShowsMainWindow() throws Exception {
		File obb = File.createTempFile("main", ".obb");
		obb.deleteOnExit();
		KDNativeActivity a = start(new Intent().putExtra("KD_OBB_PATH", obb.getPath())).get();
		assertTrue(a.findViewById(KDActivity.SPLASH_VIEW_ID).isShown());
		// Nothing is logged at 900 ms; the engine start lines appear only by 2500 ms in total.
		Start.runFor(900);
		assertEquals("", log());
		Start.runFor(1600);
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		// The OBB and APK paths reach the engine prefixed with /native; the other paths are passed
		// unchanged.
		for (String s : new String[] { "KD_OBB_PATH=/native" + obb, "KD_APK_PATH=/native" + a.getApplicationInfo().sourceDir,
				"KD_APP_PATH=" + a.getExternalFilesDir(null), "KD_DATA_PATH=" + a.getFilesDir(), "KD_CACHE_PATH=" + a.getCacheDir(),
				"kdInitNative " + m.widthPixels + "x" + m.heightPixels + " dpi " + m.densityDpi, "kdMainNative com.kd.bridge", "kdResumeNative" })
			assertTrue(s, log().contains(s));
		KDNativeWindow w = a.kdMainWindow();
		assertSame(a.findViewById(android.R.id.content), w.getParent());
		assertNotNull(a.findViewById(KDActivity.SPLASH_VIEW_ID));
		// Even with a surface the window is not yet ready, and the splash view is removed only
		// after another 300 ms.
		w.surfaceCreated(Start.holder(new Surface(new SurfaceTexture(false))));
		assertFalse(w.isReadyToShow());
		Start.runFor(300);
		assertNull(a.findViewById(KDActivity.SPLASH_VIEW_ID));
		assertTrue(w.isShown());
	}

	@Test
	public void mainWindowPassesTouchKeysAndTextScaledToNativeSize() {
		KDNativeActivity a = start(new Intent()).get();
		Start.runFor(1500);
		KDNativeWindow w = a.kdMainWindow();
		// For a reported 640x960 surface, the window takes the screen height and keeps the 2:3
		// aspect, with a tolerance of 1 pixel for rounding.
		w.surfaceChanged(null, 0, 640, 960);
		Start.runFor(100);
		assertEquals(a.getResources().getDisplayMetrics().heightPixels, w.getHeight());
		assertEquals(w.getHeight() * 2 / 3, w.getWidth(), 1);
		// A 320x480 layout is half the native 640x960, so touches are doubled: (10, 20) reaches
		// the engine as (20, 40), and (100, 200) as (200, 400).
		w.layout(0, 0, 320, 480);
		ShadowLog.clear();
		w.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		w.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 20, 100, 200));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		InputConnection ic = w.onCreateInputConnection(new EditorInfo());
		ic.deleteSurroundingText(1, 0);
		ic.commitText("a", 1);
		// 261 is ACTION_POINTER_DOWN (5) with pointer index 1 shifted in (1 << 8). Each key logs
		// the key code with action 0 for down and 1 for up, plus its character. B is 30 then 98,
		// and Enter is 66 then both 13 and 10. The deletion becomes key 67 with char 8, and the
		// committed "a" becomes key 29 with char 97.
		assertEquals("kdHandlePointerEventNative 1 0 0 20.0 40.0\nkdHandlePointerEventNative 1 1 261 200.0 400.0\n"
				+ "kdHandleKeyEventNative 1 0 30\nkdHandleCharEventNative 1 98\n"
				+ "kdHandleKeyEventNative 1 0 66\nkdHandleCharEventNative 1 13\nkdHandleCharEventNative 1 10\n"
				+ "kdHandleKeyEventNative 1 0 67\nkdHandleCharEventNative 1 8\nkdHandleKeyEventNative 1 1 67\n"
				+ "kdHandleKeyEventNative 1 0 29\nkdHandleCharEventNative 1 97\nkdHandleKeyEventNative 1 1 29", log());
	}

	@Test
	public void pauseStopsLoopAndResumeNeedsFocusAndPostsLoopOnce() {
		ActivityController<KDNativeActivity> c = start(new Intent());
		KDNativeActivity a = c.get();
		Start.runFor(1500);
		ShadowLog.clear();
		c.pause();
		// Pausing reports the focus loss before kdPauseNative.
		assertTrue(log().startsWith("kdHandleFocusChangeNative 1 0\nkdPauseNative"));
		ShadowLog.clear();
		Start.runFor(100);
		// Stopping, restarting and resuming without window focus makes no native calls.
		c.windowFocusChanged(false).stop().restart().resume();
		assertEquals("", log());
		// Removing the activity's runnable shrinks the main queue by exactly one, which shows that
		// resume posted the loop once.
		ShadowPausedMessageQueue q = Shadow.extract(Looper.getMainLooper().getQueue());
		int n = q.internalGetSize();
		a.m_Handler.removeCallbacks(a);
		assertEquals(n - 1, q.internalGetSize());
		// Regaining focus is what triggers kdResumeNative, followed by the focus change.
		c.windowFocusChanged(true);
		assertEquals("kdResumeNative\nkdHandleFocusChangeNative 1 1", log());
	}

	@Test
	public void unreadableObbFinishesWithoutContext() {
		// A path that cannot be read leaves the activity finishing with no context and nothing
		// logged.
		KDNativeActivity a = start(new Intent().putExtra("KD_OBB_PATH", "/nonexistent/main.obb")).get();
		Start.runFor(1500);
		assertTrue(a.isFinishing());
		assertNull(a.m_NativeContext);
		assertEquals("", log());
	}
}
