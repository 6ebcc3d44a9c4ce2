/*
 * Runs the app under Robolectric as a launch from its icon would. It builds the launcher,
 * optionally copies the expansion file named by the kd.obb property into the launcher's expansion
 * directory, and wires the download service's binder to the launcher's bindService. It then drives
 * the main looper in 16 ms frames. If the launcher started KDNativeActivity, that activity is
 * built from the same intent, given focus and a surface, and run further. The views and the
 * showing dialog are printed after each phase, and finally the KDEngine log is printed with
 * repeats collapsed.
 */
package com.kd.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric as a user tapping its icon would: the launcher, then the
 * game activity it starts, whose loop runs for a few seconds. Prints what the screen shows and
 * what reached the engine stand-in. Run it with
 * {@code mvn -B test -Dtest=Start [-Dkd.obb=path/to/main.1.com.kd.bridge.obb]}: an expansion file
 * given there is first put in the expansion directory.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Clears earlier entries so that only this run's KDEngine messages are printed.
		ShadowLog.clear();
		ActivityController<KDLauncherActivity> controller = Robolectric.buildActivity(
				KDLauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// get() creates the activity without calling onCreate, so the file is copied before the
		// launcher scans the directory.
		KDLauncherActivity launcher = controller.get();
		String obb = System.getProperty("kd.obb");
		if (obb != null && !obb.isEmpty()) {
			File dir = launcher.getExpansionDir();
			dir.mkdirs();
			File source = new File(obb);
			// The file keeps its own name; the launcher accepts it only if that is the name it
			// expects.
			Files.copy(source.toPath(), new File(dir, source.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			System.out.println("[start] expansion file put in " + dir);
		}
		// The system's part: the download service that the launcher starts and binds.
		ServiceController<KDDownloadService> service = Robolectric.buildService(KDDownloadService.class).create();
		// Robolectric hands this binder to the launcher's onServiceConnected, so the launcher
		// receives the real service's LocalBinder.
		shadowOf(launcher.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(launcher, KDDownloadService.class), service.get().onBind(null));
		// setup runs create, start and resume. In onCreate, the launcher either starts the game or
		// starts and binds the service.
		controller.setup();
		// The service gets a start command only if the launcher asked for one, which happens only
		// when the game did not start at once.
		if (shadowOf(launcher.getApplication()).getNextStartedService() != null)
			service.startCommand(0, 1);
		// 3000 ms is 188 frames of 16 ms.
		runFor(3000);
		System.out.println("[start] the launcher shows:");
		print(launcher);

		// Null when the launcher started no activity, for example while it is still downloading.
		Intent next = shadowOf(launcher.getApplication()).getNextStartedActivity();
		if (next != null && KDNativeActivity.class.getName().equals(next.getComponent().getClassName())) {
			System.out.println("[start] the launcher started " + next.getComponent().getShortClassName()
					+ " with " + next.getExtras());
			ActivityController<KDNativeActivity> gameController = Robolectric.buildActivity(
					KDNativeActivity.class, next).setup().windowFocusChanged(true);
			KDNativeActivity game = gameController.get();
			runFor(1500);
			KDNativeWindow window = game.kdMainWindow();
			if (window != null)
				window.surfaceCreated(holder(new Surface(new SurfaceTexture(false))));
			runFor(3000);
			System.out.println("[start] the game shows:");
			print(game);
		}
		System.out.println("[start] the engine stand-in's log:");
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KDEngine")) {
			// Only consecutive repeats are dropped: A, A, B, A prints A, B, A.
			if (!item.msg.equals(last))
				System.out.println("  " + item.msg);
			last = item.msg;
		}
	}

	/** Runs the main thread's tasks for the given time, a frame at a time. */
	static void runFor(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < millis; t += 16) {
			// At most five tasks run per frame, so a task that keeps reposting itself cannot stop
			// the clock from advancing; delayed tasks become due as the clock moves.
			for (int tasks = 0; tasks < 5 && !looper.isIdle(); tasks++)
				looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	/** A surface holder that hands in the given surface, as the system does for a window. */
	static SurfaceHolder holder(final Surface surface) {
		return (SurfaceHolder) Proxy.newProxyInstance(Start.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
	}

	/** Prints the activity's views and its showing dialog. */
	static void print(Activity activity) {
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
			if (dialog instanceof AlertDialog)
				for (int which = -1; which >= -3; which--) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE)
						System.out.println("    button: " + button.getText());
				}
		}
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are skipped here; only the dialog's buttons are printed, by the loop above.
		if (view instanceof Button)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + "text: " + ((TextView) view).getText());
		else if (view instanceof ProgressBar)
			System.out.println(indent + "progress: " + ((ProgressBar) view).getProgress() + " of "
					+ ((ProgressBar) view).getMax());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			System.out.println(indent + (view.getId() == DrawableIds.logo || view.getId() == KDActivity.SPLASH_VIEW_ID
					? "splash image" : "image"));
		else if (view instanceof KDNativeWindow)
			System.out.println(indent + "native window " + ((KDNativeWindow) view).m_NativeHandle
					+ (((KDNativeWindow) view).m_Surface != null ? " with its surface" : ""));
		// Children keep the parent's indent, so the output is a flat list.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
