/*
 * Tests KDNativeVideoWindow through a context on one set-up activity. video() sets the URL and
 * caption, realizes and plays, but the MediaPlayer exists only after surface() runs each holder
 * callback's surfaceCreated and advances the looper 10 ms. media registers a 1000 ms duration with
 * a 5 ms preparation delay, and finished counts the kdHandlePlaybackFinished lines for a handle.
 * The tests cover URL playback with a caption and focus handling, asset and missing-asset sources,
 * and completion reported by an error or by stop().
 */
package com.kd.bridge;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest {
	static { System.loadLibrary("main"); }
	/**
	 * The controller is kept so tests can change window focus.
	 */
	ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).setup();
	Activity act = ac.get();

	KDNativeVideoWindow video(int h, String url) {
		KDNativeVideoWindow w = new KDNativeContext(act).kdCreateVideoWindow(h);
		w.setURL(url);
		w.setText("Chapter " + h);
		w.realize();
		w.play();
		return w;
	}

	void surface(KDNativeVideoWindow w) {
		for (SurfaceHolder.Callback c : ((FakeSurfaceHolder) w.getHolder()).getCallbacks())
			c.surfaceCreated(w.getHolder());
		run(10);
	}

	void run(int ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	ShadowMediaPlayer player(KDNativeVideoWindow w) { return shadowOf(w.mMediaPlayer); }

	long finished(int h) {
		return ShadowLog.getLogsForTag("KDEngine").stream()
				.filter(i -> i.msg.equals("kdHandlePlaybackFinished " + h)).count();
	}

	DataSource media(DataSource ds) {
		// Each source lasts 1000 ms with a 5 ms preparation delay, so 900 ms of play leaves it
		// unfinished and 200 ms more completes it.
		ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(1000, 5));
		return ds;
	}

	DataSource url(String u) { return media(DataSource.toDataSource(act, Uri.parse(u))); }

	// The engine plays a URL video with its caption once the surface exists, pauses it on focus loss, runs it to the end, destroys it.
	@Test
	public void urlVideoPlaysWithCaptionFollowsFocusAndEnds() {
		String u = "http://example.com/v.mp4";
		DataSource ds = url(u);
		KDNativeVideoWindow w = video(901, u);
		run(10);
		// No player exists until the surface is created.
		assertNull(w.mMediaPlayer);
		surface(w);
		assertEquals(ds, player(w).getDataSource());
		assertEquals(STARTED, player(w).getState());
		assertEquals(u, w.getURL());
		assertEquals("Chapter 901", w.getText());
		assertEquals("Chapter 901", w.m_TextView.getText().toString());
		assertSame(act.findViewById(android.R.id.content), w.getParent());
		assertSame(w.getParent(), w.m_TextView.getParent());
		run(300);
		assertTrue(w.getPlaybackTime() >= 300);
		// Losing focus pauses and regaining it restarts, but after an explicit pause(), regaining
		// focus keeps the video paused.
		ac.windowFocusChanged(false);
		assertEquals(PAUSED, player(w).getState());
		ac.windowFocusChanged(true);
		assertEquals(STARTED, player(w).getState());
		w.pause();
		ac.windowFocusChanged(false);
		ac.windowFocusChanged(true);
		assertEquals(PAUSED, player(w).getState());
		w.play();
		run(600);
		assertEquals(0, finished(901));
		run(200);
		assertEquals(PLAYBACK_COMPLETED, player(w).getState());
		assertEquals(1, finished(901));
		w.destroy();
		// destroy detaches both the video window and its caption view.
		assertNull(w.getParent());
		assertNull(w.m_TextView.getParent());
	}

	// An asset's descriptor reaches the player and plays; a missing asset finishes.
	@Test
	public void assetVideoReachesPlayerAndMissingAssetFinishes() throws Exception {
		// The transform makes the descriptor compare as "fd@offset", so two opens of the same
		// asset give equal data sources.
		DataSource.setFileDescriptorTransform((fd, off) -> "fd@" + off);
		AssetFileDescriptor afd = act.getAssets().openFd("intro.mp4");
		DataSource ds = media(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
		KDNativeVideoWindow w = video(902, "intro.mp4");
		surface(w);
		assertEquals(STARTED, player(w).getState());
		assertEquals(ds, player(w).getDataSource());
		// A missing asset reports playback finished once.
		surface(video(904, "missing.mp4"));
		assertEquals(1, finished(904));
	}

	// A player error and stop() each report playback finished once.
	@Test
	public void errorAndStopReportFinished() {
		url("http://example.com/e.mp4");
		url("http://example.com/s.mp4");
		KDNativeVideoWindow e = video(903, "http://example.com/e.mp4");
		surface(e);
		// The error on e and the stop() on s each report finished once, and stop() also releases
		// the player.
		player(e).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		KDNativeVideoWindow s = video(905, "http://example.com/s.mp4");
		surface(s);
		s.stop();
		assertNull(s.mMediaPlayer);
		run(10);
		assertEquals(1, finished(903));
		assertEquals(1, finished(905));
	}
}
