/*
 * The launcher scans the expansion directory as soon as it is created. When the main expansion
 * file is there, it starts KDNativeActivity with that file's path and finishes. Otherwise it
 * places a status text, a progress bar and a byte count over the splash layout, then starts and
 * binds KDDownloadService. Once bound, it registers itself as the service's listener. State
 * reports update the text and either start the game on completion or raise a dialog through ask,
 * which keeps at most one open. Progress reports move the bar, and onDestroy detaches the listener
 * before unbinding.
 */
package com.kd.bridge;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity: shows the splash, then starts the game with its expansion files, fetching
 * them through KDDownloadService first when the main one is not in the expansion directory.
 */
public class KDLauncherActivity extends SplashActivity implements ServiceConnection, DownloaderService.Listener {
	
	/**
	 * The running download while the launcher is bound to it, else null.
	 */
	DownloaderService downloaderService;
	
	/**
	 * Whether bindService succeeded, so that onDestroy unbinds only a binding that exists.
	 */
	private boolean bound;
	/**
	 * The last state the service reported; the back-press dialog reuses its text.
	 */
	private int state;
	private TextView stateView;
	private ProgressBar progressBar;
	private TextView bytesView;
	/**
	 * The single dialog that ask shows; the next dialog replaces it.
	 */
	private AlertDialog dialog;
	
	/**
	 * The files that AssetFileFilter accepts in the directory, with their sizes. Subdirectories
	 * are scanned by the filter, but their files are not part of the result.
	 */
	static List<AssetDescriptor> scanAssetDirectory(File dir) throws IOException {
		// listFiles returns null when the directory is missing or cannot be read; that becomes an
		// IOException, and startGame turns it into the download path.
		File[] files = dir.listFiles(new AssetFileFilter());
		if (files == null)
			throw new IOException("can't list " + dir);
		
		List<AssetDescriptor> assets = new ArrayList<AssetDescriptor>();
		for (File file : files) {
			AssetDescriptor asset = new AssetDescriptor();
			asset.file = file;
			// Length in bytes, read once at scan time.
			asset.size = file.length();
			assets.add(asset);
		}
		return assets;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When startGame succeeds, it has already called finish(), so onCreate returns without
		// building the download views or starting the service.
		if (startGame())
			return;
		
		DisplayMetrics metrics = getDisplayMetrics();
		// Views span the middle 80% of the width: on a 1080-pixel-wide screen, x = 108 and width =
		// 864.
		int x = metrics.widthPixels / 10;
		int width = metrics.widthPixels * 8 / 10;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		AbsoluteLayout layout = getContentLayout();
		
		this.stateView = new TextView(this);
		this.stateView.setGravity(Gravity.CENTER);
		this.stateView.setText(StringIds.state_unknown);
		// The status text, bar and byte count sit at 55%, 70% and 77% of the height; on a
		// 1920-pixel screen that is 1056, 1344 and 1478.
		layout.addView(this.stateView, new AbsoluteLayout.LayoutParams(width, height, x, metrics.heightPixels * 55 / 100));
		
		this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setMax(100);
		layout.addView(this.progressBar, new AbsoluteLayout.LayoutParams(width, height, x, metrics.heightPixels * 70 / 100));
		
		this.bytesView = new TextView(this);
		this.bytesView.setGravity(Gravity.CENTER);
		layout.addView(this.bytesView, new AbsoluteLayout.LayoutParams(width, height, x, metrics.heightPixels * 77 / 100));
		
		Intent intent = new Intent(this, KDDownloadService.class);
		// Starting the service as well as binding it keeps the download running after the launcher
		// unbinds in onDestroy; the binding only supplies the binder for the listener.
		startService(intent);
		this.bound = bindService(intent, this, BIND_AUTO_CREATE);
	}
	
	/**
	 * Starts KDNativeActivity with the expansion files and finishes, when the main one is in the
	 * expansion directory; otherwise returns false.
	 */
	private boolean startGame() {
		File dir = getExpansionDir();
		List<AssetDescriptor> assets;
		try {
			assets = scanAssetDirectory(dir);
		} catch (IOException e) {
			return false;
		}
		
		// Stays 0 when the package lookup fails, and the expected file names are then built with
		// 0.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		
		// The expected path is dir joined with the name the call returns. findAsset accepts it
		// only if the scan listed that exact file, so the file must sit directly in dir and pass
		// AssetFileFilter.
		AssetDescriptor main = findAsset(assets, new File(dir, com.android.vending.expansion.downloader.l.a(this, true, versionCode)));
		if (main == null)
			return false;
		
		Intent intent = new Intent(this, KDNativeActivity.class);
		intent.putExtra("KD_OBB_PATH", main.file.getAbsolutePath());
		// The patch file is optional: its extra is added only when the scan found it.
		AssetDescriptor patch = findAsset(assets, new File(dir, com.android.vending.expansion.downloader.l.a(this, false, versionCode)));
		if (patch != null)
			intent.putExtra("KD_OBB_PATCH_PATH", patch.file.getAbsolutePath());
		startActivity(intent);
		// Finishing removes the launcher, so going back from the game does not return to it.
		finish();
		return true;
	}
	
	/**
	 * File.equals compares path names. Both sides are built from the same dir, so a matching name
	 * is enough. Returns null when nothing matches.
	 */
	private static AssetDescriptor findAsset(List<AssetDescriptor> assets, File file) {
		for (AssetDescriptor asset : assets) {
			if (asset.file.equals(file))
				return asset;
		}
		return null;
	}
	
	/**
	 * Maps a downloader state code to the id of its message; any code not listed falls back to
	 * state_unknown.
	 */
	private static int stateText(int state) {
		switch (state) {
		case DownloaderService.STATE_IDLE: return StringIds.state_idle;
		case DownloaderService.STATE_FETCHING_URL: return StringIds.state_fetching_url;
		case DownloaderService.STATE_CONNECTING: return StringIds.state_connecting;
		case DownloaderService.STATE_DOWNLOADING: return StringIds.state_downloading;
		case DownloaderService.STATE_COMPLETED: return StringIds.state_completed;
		case DownloaderService.STATE_PAUSED_NETWORK_UNAVAILABLE: return StringIds.state_paused_network_unavailable;
		case DownloaderService.STATE_PAUSED_WIFI_DISABLED: return StringIds.state_paused_wifi_disabled;
		case DownloaderService.STATE_PAUSED_NEED_CELLULAR_PERMISSION: return StringIds.state_paused_need_cellular_permission;
		case DownloaderService.STATE_FAILED_UNLICENSED: return StringIds.state_failed_unlicensed;
		case DownloaderService.STATE_FAILED_FETCHING_URL: return StringIds.state_failed_fetching_url;
		case DownloaderService.STATE_FAILED_CANCELLED: return StringIds.state_failed_cancelled;
		case DownloaderService.STATE_FAILED: return StringIds.state_failed;
		default: return StringIds.state_unknown;
		}
	}
	
	/**
	 * Shows the dialog titled with the app name instead of any earlier one; cancelling it closes
	 * the launcher.
	 */
	private void ask(AlertDialog.Builder builder) {
		// Dismissing first keeps a single dialog open, for example when a failure follows a
		// paused-download prompt.
		if (this.dialog != null)
			this.dialog.dismiss();
		this.dialog = builder.setTitle(StringIds.app_name)
				.setOnCancelListener(new LauncherCancelListener(this))
				.show();
	}
	
	public void onStateChanged(int state) {
		// A quit stops the download after finish(), and its last state needs no answer.
		if (isFinishing())
			return;
		this.state = state;
		this.stateView.setText(stateText(state));
		
		switch (state) {
		case DownloaderService.STATE_COMPLETED:
			// The service says the download completed, but the main file is still not found under
			// its expected name, so the launcher reports failure.
			if (!startGame())
				ask(new AlertDialog.Builder(this).setMessage(StringIds.state_failed)
						.setPositiveButton(StringIds.text_close, new LauncherCloseListener(this)));
			break;
		// Both pause reasons get the same choices: resume over cellular, open Wi-Fi settings, or
		// quit.
		case DownloaderService.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case DownloaderService.STATE_PAUSED_WIFI_DISABLED:
			ask(new AlertDialog.Builder(this).setMessage(StringIds.text_paused_cellular)
					.setPositiveButton(StringIds.text_button_resume_cellular, new LauncherRetryListener(this))
					.setNeutralButton(StringIds.text_button_wifi_settings, new WifiSettingsClickListener(this))
					.setNegativeButton(StringIds.text_button_cancel, new LauncherQuitListener(this)));
			break;
		// Every failure state shows its own text with only a close button. States not listed here,
		// such as downloading, only update the status text.
		case DownloaderService.STATE_FAILED_UNLICENSED:
		case DownloaderService.STATE_FAILED_FETCHING_URL:
		case DownloaderService.STATE_FAILED_CANCELLED:
		case DownloaderService.STATE_FAILED:
			ask(new AlertDialog.Builder(this).setMessage(stateText(state))
					.setPositiveButton(StringIds.text_close, new LauncherCloseListener(this)));
			break;
		}
	}
	
	public void onProgress(long done, long total) {
		// The guard avoids dividing by zero before the total is known. The product is a long, so
		// large files do not overflow: 25,000,000 of 100,000,000 bytes gives 25.
		if (total > 0)
			this.progressBar.setProgress((int) (done * 100 / total));
		this.bytesView.setText(done + " / " + total);
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is assumed to be the service's LocalBinder. Setting the listener is what
		// routes onStateChanged and onProgress to this activity.
		this.downloaderService = ((DownloaderService.LocalBinder) binder).getService();
		this.downloaderService.setListener(this);
	}
	
	public void onServiceDisconnected(ComponentName name) {
		// With no service, a back press leaves as usual.
		this.downloaderService = null;
	}
	
	/**
	 * During a download, asks whether to leave; the download goes on in its service.
	 */
	@Override
	public void onBackPressed() {
		// Without a bound service there is no download to warn about, so the default back
		// behaviour runs.
		if (this.downloaderService == null) {
			super.onBackPressed();
			return;
		}
		// The dialog shows the current state's text. Yes leaves through LauncherExitListener; No
		// goes to LauncherDismissListener.
		ask(new AlertDialog.Builder(this).setMessage(stateText(this.state))
				.setPositiveButton(StringIds.text_button_yes, new LauncherExitListener(this))
				.setNegativeButton(StringIds.text_button_no, new LauncherDismissListener(this)));
	}
	
	@Override
	protected void onDestroy() {
		// The listener is cleared before unbinding so the service stops calling into a destroyed
		// activity.
		if (this.bound) {
			if (this.downloaderService != null)
				this.downloaderService.setListener(null);
			unbindService(this);
		}
		super.onDestroy();
	}
}
