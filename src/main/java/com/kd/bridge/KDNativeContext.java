/*
 * Bridges the native program and the hosting activity: native code calls the kd* methods to create
 * windows, dialogs, stores and notifications and to read paths, locale and config, while the
 * native methods carry calls back into it. The constructor builds the command line once. start()
 * then exports the KD_* environment variables and calls kdInitNative. Each yield() runs
 * kdMainNative with that command line until it returns false, and stop() calls kdShutdownNative.
 * m_Activity is shared by every factory, and m_MainLayout is created lazily and then reused.
 */
package com.kd.bridge;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KDNativeContext
{
  /* Argument list to pass to the native entry point. */
  final String[] m_CommandLine;
  /* Layout hosting the views that the native side presents. */
  AbsoluteLayout m_MainLayout;
  /* Current activity on foreground. */
  final Activity m_Activity;
  /**
   * Windows from kdCreateWindow get this id, and KDNativeActivity finds its main window through
   * it.
   */
  protected static final int MAIN_VIEW_ID = 0;


  KDNativeFacebook kdCreateFacebook(int kdHandle, String appID)
  {
    return new KDNativeFacebook(m_Activity, kdHandle, appID);
  }


  KDNativeNotification kdCreateNotification(int kdHandle)
  {
    return new KDNativeNotification(m_Activity, kdHandle);
  }


  KDNativeStore kdCreateStore(int kdHandle, String provider)
  {
    return KDNativeStore.create(m_Activity, kdHandle, provider);
  }


  KDNativeVideoWindow kdCreateVideoWindow(int kdHandle)
  {
    return new KDNativeVideoWindow(m_Activity, kdHandle);
  }


  KDNativeWebWindow kdCreateWebWindow(int kdHandle)
  {
    // The window is created through the UI thread helper.
    final KDNativeWebWindow[] result = new KDNativeWebWindow[1];
    // The one-element array lets the runnable hand the window back; result[0] stays null if
    // nothing was stored before runOnUiThread returns.
    AppUtils.runOnUiThread(new NativeWebWindowCreator(this, result, kdHandle));
    return result[0];
  }


  KDNativeWindow kdCreateWindow(int kdHandle)
  {
    KDNativeWindow window = new KDNativeWindow(m_Activity, kdHandle);
    window.setId(MAIN_VIEW_ID);
    return window;
  }


  native int kdEventsPendingNative();


  AssetManager kdGetAssets()
  {
    return m_Activity.getAssets();
  }


  String kdGetExternalDataPath()
  {
    Intent intent = m_Activity.getIntent();
    String result;
    // A KD_LAUNCH_DATAPATH extra in the launch intent overrides both directory lookups, whatever
    // the type of its value, since toString is applied to it.
    if (intent != null && intent.hasExtra("KD_LAUNCH_DATAPATH"))
      result = intent.getExtras().get("KD_LAUNCH_DATAPATH").toString();
    else
    {
      // Prefer the external files directory, fall back to the usual path.
      try
      {
        // getExternalFilesDir can return null when storage is unavailable; the resulting exception
        // is caught, and the fallback builds a path like <external>/Android/data/a.b/files/ for
        // package a.b, which unlike this branch ends in a slash.
        result = m_Activity.getExternalFilesDir(null).getAbsolutePath();
      }
      catch (Throwable e)
      {
        result = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + m_Activity.getPackageName() + "/files/";
      }
    }

    return result;
  }


  Class kdGetFiksuAgentClass()
  {
    return FiksuTrackingManager.class;
  }


  Class kdGetFlurryAgentClass()
  {
    return FlurryAgent.class;
  }


  String kdGetInternalCachePath()
  {
    String result;
    try
    {
      result = m_Activity.getCacheDir().getAbsolutePath();
    }
    catch (Throwable e)
    {
      // Fallback for package a.b: <data dir>/data/a.b/cache/.
      result = Environment.getDataDirectory().getAbsolutePath() +
              "/data/" + m_Activity.getPackageName() + "/cache/";
    }
    return result;
  }


  String kdGetInternalDataPath()
  {
    String result;
    try
    {
      result = m_Activity.getFilesDir().getAbsolutePath();
    }
    catch (Throwable e)
    {
      result = Environment.getDataDirectory().getAbsolutePath() +
              "/data/" + m_Activity.getPackageName() + "/files/";
    }
    return result;
  }


  String kdGetLocale()
  {
    return Locale.getDefault().toString();
  }


  AbsoluteLayout kdGetMainLayout()
  {
    // Only the first call builds the layout; later calls return the same instance, even before it
    // has been attached.
    if (m_MainLayout == null)
    {
      AbsoluteLayout view = new AbsoluteLayout(m_Activity);
      m_MainLayout = view;
      // On a NativeActivity the layout is handled by a hierarchy listener,
      // otherwise it is added through the UI thread helper.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && m_Activity instanceof NativeActivity)
        view.setOnHierarchyChangeListener(new NativeLayoutHostListener(this, view));
      else
        AppUtils.runOnUiThread(new NativeAddViewRunnable(this, view));
    }

    return m_MainLayout;
  }


  String kdGetenv(String var)
  {
    return AppUtils.getConfig(m_Activity, var);
  }


  native void kdInitNative(int sw, int sh, int dpi, String debugID);


  /**
   * One native iteration per call; false means the program asked to exit, which makes
   * KDNativeActivity finish or stop draining.
   */
  native boolean kdMainNative(String[] cmdLine);


  int kdOpenURL(String url)
  {
    int result;
    try
    {
      m_Activity.startActivity(AppUtils.createViewIntent(url));
      // Returns 0 when the view intent starts and -1 when startActivity throws, for example when
      // no app handles the URL.
      result = 0;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }


  native void kdPauseNative();


  native int kdPutenvNative(String str);


  native void kdResumeNative();


  void kdShowMessage(String message, String title, String[] buttons)
  {
    // Create the dialog click listener for informing the native part of the
    // button click results.
    NativeDialogClickListener listener = new NativeDialogClickListener(this);
    // Run within the UI thread.
    AppUtils.postToUiThread(new NativeAlertRunnable(this, title, message,
            buttons, listener));
  }


  native void kdShowMessageNative(int result);


  native void kdShutdownNative();


  void kdWebWindowFlushCache()
  {
    KDNativeWebWindow.flushCache(m_Activity);
  }


  public KDNativeContext(Activity activity)
  {
    m_Activity = activity;
    List<String> cmdline = new ArrayList<String>();
    // The package name is always the first argument, ahead of any flags.
    cmdline.add(m_Activity.getPackageName());

    // Only accept hi-res only on good screens.
    boolean hires = true;
    DisplayMetrics metrics = AppUtils.getDisplayMetrics(m_Activity);
    // Both sizes are checked as reported, so 800x480 keeps hi-res while a portrait 480x800 drops
    // it because its width is below 720.
    if (metrics.widthPixels < 720 || metrics.heightPixels < 480)
      hires = false;
    if (hires)
    {
      cmdline.add("-2x");
      // Drop hi-res if this device ranks below the "iphone4" entry.
      DeviceBenchmarkTable db = new DeviceBenchmarkTable();
      // If either entry is missing from the table, "-2x" is kept; it is only removed when the
      // device's value is lower than the "iphone4" value.
      Integer device = db.get(DeviceBenchmarkTable.deviceName);
      Integer comparison = db.get("iphone4");
      if (device != null && comparison != null && device < comparison)
        cmdline.remove("-2x");
    }

    // The same array is passed on every yield().
    m_CommandLine = cmdline.toArray(new String[cmdline.size()]);
  }


  public void start()
  {
    Intent intent = m_Activity.getIntent();
    if (intent != null)
    {
      // If it's supposed to use expansion files instead, make sure it can
      // access them.
      if (intent.hasExtra("KD_OBB_PATH") == true)
      {
        String obbfile = intent.getExtras().get("KD_OBB_PATH").toString();
        // An Error is thrown here; KDNativeActivity.run catches Throwable, clears the context and
        // finishes the activity.
        if (new File(obbfile).canRead() == false)
          throw new Error("can't read " + obbfile);
        // The prefix is prepended to the absolute path, so /x/main.obb is exported as
        // /native/x/main.obb.
        kdPutenvNative("KD_OBB_PATH=/native" + obbfile);
      }
      if (intent.hasExtra("KD_OBB_PATCH_PATH") == true)
      {
        String patchfile = intent.getExtras().get("KD_OBB_PATCH_PATH").toString();
        if (new File(patchfile).canRead() == false)
          throw new Error("can't read " + patchfile);
        kdPutenvNative("KD_OBB_PATCH_PATH=/native" + patchfile);
      }
    }
    kdPutenvNative("KD_APK_PATH=/native" + (m_Activity.getApplicationInfo().sourceDir));
    // All variables are put before kdInitNative is called below.
    kdPutenvNative("KD_APP_PATH=" + kdGetExternalDataPath());
    kdPutenvNative("KD_DATA_PATH=" + kdGetInternalDataPath());
    kdPutenvNative("KD_CACHE_PATH=" + kdGetInternalCachePath());

    // Initialize the native context.
    DisplayMetrics metrics = AppUtils.getDisplayMetrics(m_Activity);
    kdInitNative(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
            Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID));
  }


  public void stop()
  {
    // Force shutdown.
    kdShutdownNative();
  }


  boolean yield()
  {
    return kdMainNative(m_CommandLine);
  }
}
