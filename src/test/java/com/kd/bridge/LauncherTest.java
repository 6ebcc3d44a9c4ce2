/*
 * Tests KDLauncherActivity, which looks for expansion OBB files, shows licensing or download
 * dialogs, and starts KDNativeActivity with the file paths. start creates empty files with the
 * given names in the expansion directory and binds one KDDownloadService controller that is shared
 * by every launch in a test, so a paused download outlives its activity. It runs the start command
 * only when the launcher asked for the service. until pumps the main looper while background
 * threads work; shows and click inspect the latest AlertDialog, and text and progress read the
 * content layout's children. The download test serves random bytes from a local HttpServer in two
 * halves separated by a latch.
 */
package com.kd.bridge;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * This is the main expansion file name, whose absolute path must reach the game as
	 * KD_OBB_PATH.
	 */
	static final String MAIN = "main.1.com.kd.bridge.obb";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first start of a test instance and reused by later launches in the same test.
	 */
	ServiceController<KDDownloadService> service;

	KDLauncherActivity launch(String... files) throws IOException {
		return start(files).get();
	}

	ActivityController<KDLauncherActivity> start(String... files) throws IOException {
		ActivityController<KDLauncherActivity> c = Robolectric.buildActivity(KDLauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		// The expansion directory is read before setup, so the files exist before the launcher
		// looks for them.
		File dir = c.get().getExpansionDir();
		dir.mkdirs();
		for (String f : files)
			new FileOutputStream(new File(dir, f)).close();
		if (service == null) {
			service = Robolectric.buildService(KDDownloadService.class).create();
			// Binding to the service's component now returns this controller's binder.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KDDownloadService.class), service.get().onBind(null));
		}
		c.setup();
		// The start command is delivered to the shared controller only if the launcher actually
		// started the service.
		if (shadowOf(app).getNextStartedService() != null)
			service.startCommand(0, 1);
		return c;
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s, before the final assertion fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	boolean shows(int text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && app.getString(text).equals(shadowOf(d).getMessage().toString());
	}

	// Checks the showing dialog's positive, negative, neutral buttons as given, then clicks one.
	void click(int which, int... buttons) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < buttons.length; i++)
			assertEquals(app.getString(buttons[i]), d.getButton(-1 - i).getText().toString());
		d.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static String text(KDLauncherActivity l, int child) {
		// In the tests, child 0 holds the state text, child 1 the progress bar, and child 2 the
		// "done / total" byte count.
		return ((TextView) l.getContentLayout().getChildAt(child)).getText().toString();
	}

	static int progress(KDLauncherActivity l) {
		return ((ProgressBar) l.getContentLayout().getChildAt(1)).getProgress();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void unlicensedWithoutExpansionFileElseStartsGame() throws Exception {
		KDLauncherActivity l = launch();
		// With no expansion file and no download URL, only the unlicensed message appears, and
		// closing it finishes without starting the game.
		until(() -> shows(StringIds.state_failed_unlicensed));
		assertFalse(l.isFinishing());
		click(BUTTON_POSITIVE, StringIds.text_close);
		assertTrue(l.isFinishing());
		assertNull(started());
		// With the main and patch files present, the game starts at once with both absolute paths.
		l = launch(MAIN, "patch.1.com.kd.bridge.obb");
		Intent game = started();
		assertEquals(KDNativeActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(new File(l.getExpansionDir(), MAIN).getAbsolutePath(), game.getStringExtra("KD_OBB_PATH"));
		assertEquals(new File(l.getExpansionDir(), "patch.1.com.kd.bridge.obb").getAbsolutePath(), game.getStringExtra("KD_OBB_PATCH_PATH"));
		assertTrue(l.isFinishing());
	}

	@Test
	public void nookDownloadAsksForCellularThenCompletesAndStartsGame() throws Exception {
		byte[] data = new byte[200000];
		new Random(9).nextBytes(data);
		int n = data.length;
		CountDownLatch gate = new CountDownLatch(1);
		ExecutorService pool = Executors.newCachedThreadPool();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		server.createContext("/", x -> {
			// A HEAD request gets only the length (-1 means no body). A GET sends the first half,
			// flushes, waits up to 10 s on the gate, then sends the rest, so progress can be
			// checked midway.
			boolean get = x.getRequestMethod().equals("GET");
			x.getResponseHeaders().set("Content-Length", "" + n);
			x.sendResponseHeaders(200, get ? n : -1);
			try (OutputStream o = x.getResponseBody()) {
				if (get) {
					o.write(data, 0, n / 2);
					o.flush();
					gate.await(10, TimeUnit.SECONDS);
					o.write(data, n / 2, n - n / 2);
				}
			} catch (Exception e) { }
		});
		server.start();
		// Brand nook, a KD_EXPANSION_URL in the metadata and a connected mobile network are the
		// conditions under which the launcher is expected to pause and ask about cellular data.
		ShadowBuild.setBrand("nook");
		try {
			Bundle meta = new Bundle();
			meta.putString("KD_EXPANSION_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			ActivityController<KDLauncherActivity> c = start();
			KDLauncherActivity a = c.get();
			until(() -> shows(StringIds.text_paused_cellular));
			// The neutral button opens Wi-Fi settings.
			click(BUTTON_NEUTRAL, StringIds.text_button_resume_cellular, StringIds.text_button_cancel, StringIds.text_button_wifi_settings);
			assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
			// Back asks about cellular permission; No keeps the activity, and a second Back
			// answered Yes finishes it.
			a.onBackPressed();
			assertTrue(shows(StringIds.state_paused_need_cellular_permission));
			click(BUTTON_NEGATIVE, StringIds.text_button_yes, StringIds.text_button_no);
			assertFalse(a.isFinishing());
			a.onBackPressed();
			click(BUTTON_POSITIVE);
			assertTrue(a.isFinishing());
			c.destroy();
			// Back through the icon: the service still holds the paused download.
			KDLauncherActivity b = launch();
			until(() -> shows(StringIds.text_paused_cellular));
			click(BUTTON_POSITIVE);
			// The test waits until some bytes are counted while the server is held at the gate.
			until(() -> text(b, 2).matches("[1-9]\\d* / " + n));
			assertEquals(app.getString(StringIds.state_downloading), text(b, 0));
			// Progress is bytes * 100 / n; for example, 100000 of 200000 bytes gives 50.
			assertEquals(Long.parseLong(text(b, 2).split(" ")[0]) * 100 / n, progress(b));
			gate.countDown();
			until(b::isFinishing);
			assertEquals(n + " / " + n, text(b, 2));
			assertEquals(100, progress(b));
			File f = new File(b.getExpansionDir(), MAIN);
			assertEquals(f.getAbsolutePath(), started().getStringExtra("KD_OBB_PATH"));
			assertArrayEquals(data, Files.readAllBytes(f.toPath()));
			// The receiver, even with a null intent, starts the download service.
			new KDDownloadReceiver().onReceive(app, null);
			assertEquals(KDDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		} finally {
			// The gate is released and the server stopped even when an assertion failed, so
			// handler threads do not hang.
			gate.countDown();
			server.stop(0);
			pool.shutdownNow();
			ShadowBuild.reset();
		}
	}

	@Test
	public void scanKeepsReadableFilesSkipsOriginAndDownloadsThrowsWhenUnlistable() throws Exception {
		File dir = new File(app.getCacheDir(), "assets"), dl = new File(dir, "Downloads");
		dl.mkdirs();
		for (File f : new File[] { new File(dir, "a.obb"), new File(dir, "a.obb.origin"), new File(dl, "b.obb") })
			Files.write(f.toPath(), new byte[3]);
		// Only a.obb is kept, with its size; the .origin file and the Downloads directory are
		// skipped.
		assertEquals("[AssetDescriptor [file=" + new File(dir, "a.obb") + ", size=3]]", KDLauncherActivity.scanAssetDirectory(dir).toString());
		assertTrue(KDLauncherActivity.scanAssetDirectory(dl).isEmpty());
		// A directory that cannot be listed throws IOException instead of returning an empty list.
		assertThrows(IOException.class, () -> KDLauncherActivity.scanAssetDirectory(new File(dir, "none")));
	}
}
