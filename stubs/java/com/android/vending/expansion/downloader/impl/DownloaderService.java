/*
 * Stand-in for the expansion downloader library's service. Each start asks the policy (a(Context))
 * for access, then fetches the policy's files over HTTP into Android/data/<package>/files under
 * the external storage root on a worker thread. It reports its state and progress on the main
 * thread to one Listener (a bound client gets the service from LocalBinder). On a mobile network
 * it waits until FLAGS_DOWNLOAD_OVER_CELLULAR is set (setDownloadFlags, requestContinueDownload);
 * on a lost connection it sets an alarm for the receiver named by getAlarmReceiverClassName(),
 * which starts it again.
 */
package com.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.expansion.downloader.Helpers;
import com.android.vending.expansion.downloader.p;
import com.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public abstract class DownloaderService extends Service implements LicenseCheckerCallback, Runnable {

    public static final int STATE_IDLE = 1;
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    public static final int STATE_PAUSED_WIFI_DISABLED = 7;
    public static final int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 8;
    /** The failed states are this one and above. */
    public static final int STATE_FAILED_UNLICENSED = 9;
    public static final int STATE_FAILED_FETCHING_URL = 10;
    public static final int STATE_FAILED_CANCELLED = 11;
    public static final int STATE_FAILED = 12;

    /** Flag for setDownloadFlags: a mobile network may be used. */
    public static final int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    private static final long RETRY_DELAY = 60 * 1000;

    /** Hears the service on the main thread. */
    public interface Listener {
        void onStateChanged(int state);

        void onProgress(long done, long total);
    }

    public class LocalBinder extends Binder {
        public DownloaderService getService() {
            return DownloaderService.this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private p policy;
    private int state = STATE_IDLE;
    private int flags;
    private boolean allowed;
    // A licence check or a download is under way.
    private boolean busy;
    private volatile boolean cancelled;
    private long done;
    private long total;
    private long reported;

    /** The policy that grants access and names the files. */
    public abstract p a(Context context);

    /** The class name of the receiver of the retry alarm. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestContinueDownload();
        return START_NOT_STICKY;
    }

    /** Sets the listener, which hears the current state and progress at once; null removes it. */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onStateChanged(state);
            listener.onProgress(done, total);
        }
    }

    /** Sets the flags (FLAGS_DOWNLOAD_OVER_CELLULAR). */
    public void setDownloadFlags(int flags) {
        this.flags = flags;
    }

    /** Stops the download for good. */
    public void requestAbortDownload() {
        cancelled = true;
        setState(STATE_FAILED_CANCELLED);
        stopSelf();
    }

    /** Goes on: asks for access, or downloads once access is granted. Nothing while busy or done. */
    public void requestContinueDownload() {
        if (busy || state == STATE_COMPLETED)
            return;
        busy = true;
        cancelled = false;
        if (allowed) {
            download();
            return;
        }
        setState(STATE_FETCHING_URL);
        policy = a(this);
        policy.a(this);
    }

    public void allow(int reason) {
        handler.post(() -> {
            busy = false;
            allowed = true;
            if (!cancelled)
                requestContinueDownload();
        });
    }

    public void dontAllow(int reason) {
        handler.post(() -> end(STATE_FAILED_UNLICENSED));
    }

    public void applicationError(int errorCode) {
        handler.post(() -> end(STATE_FAILED_FETCHING_URL));
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null)
            listener.onStateChanged(state);
    }

    // Main thread: a licence check or a download has ended in the state.
    private void end(int state) {
        busy = false;
        if (cancelled)
            return;
        setState(state);
        if (state == STATE_PAUSED_NETWORK_UNAVAILABLE) {
            Intent intent = new Intent().setClassName(this, getAlarmReceiverClassName());
            PendingIntent retry = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + RETRY_DELAY, retry);
        } else if (state == STATE_COMPLETED || state >= STATE_FAILED_UNLICENSED)
            stopSelf();
    }

    private void download() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE
                && (flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            end(wifi.isWifiEnabled() ? STATE_PAUSED_NEED_CELLULAR_PERMISSION : STATE_PAUSED_WIFI_DISABLED);
            return;
        }
        setState(STATE_CONNECTING);
        new Thread(this).start();
    }

    // Worker thread: fetches the files that are not there yet, a file at a time.
    public void run() {
        File dir = new File(Helpers.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files");
        long total = 0;
        long done = 0;
        for (int i = 0; i < policy.a(); i++)
            total += policy.c(i);
        int result = STATE_COMPLETED;
        a client = a.a("DownloaderService", this);
        try {
            dir.mkdirs();
            for (int i = 0; i < policy.a() && !cancelled; i++) {
                File file = new File(dir, policy.b(i));
                if (file.exists() && file.length() == policy.c(i)) {
                    done += file.length();
                    continue;
                }
                HttpResponse response = client.execute(new HttpGet(policy.a(i)));
                if (response.getStatusLine().getStatusCode() != 200) {
                    result = STATE_FAILED;
                    break;
                }
                handler.post(() -> setState(STATE_DOWNLOADING));
                File part = new File(dir, policy.b(i) + ".tmp");
                InputStream in = response.getEntity().getContent();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[65536];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(done, total);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled && !part.renameTo(file)) {
                    result = STATE_FAILED;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = STATE_PAUSED_NETWORK_UNAVAILABLE;
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = STATE_FAILED;
        } finally {
            client.a();
        }
        progress(done, total);
        final int state = result;
        handler.post(() -> end(state));
    }

    // Worker thread: reports the progress at most every 100 ms, and always once all is done.
    private void progress(long done, long total) {
        long now = SystemClock.uptimeMillis();
        if (now - reported < 100 && done < total)
            return;
        reported = now;
        handler.post(() -> {
            this.done = done;
            this.total = total;
            if (listener != null)
                listener.onProgress(done, total);
        });
    }
}
