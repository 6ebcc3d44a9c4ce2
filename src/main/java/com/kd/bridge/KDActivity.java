package com.kd.bridge;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/* Base activity framework. It shows a splash image (drawable/logo) when
 * created and hides it one second after the first content view is added on
 * top of it.
 * You can override onContentViewAdded if you wish to implement your own startup
 * hook, which allows you to implement you own splash presentation if you wish
 * or any other delayed view. */
public class KDActivity extends Activity
{
  /**
   * Must differ from KDNativeContext.MAIN_VIEW_ID (0), because both views are looked up by id in
   * one activity.
   */
  protected static final int SPLASH_VIEW_ID = 1;


  /* GUI handler. */
  protected final Handler m_Handler = new Handler();


  /* Returns the first non-null readiness reported by a descendant view,
   * or null if none reported anything. */
  protected Boolean checkReadyToShow(ViewGroup group)
  {
    // Null means undecided. Children are scanned last to first, so views drawn on top answer
    // first.
    Boolean ready = null;

    // Process children backwards.
    for (int child = group.getChildCount() - 1; child >= 0; --child)
    {
      View view = group.getChildAt(child);

      // A ReadyCheck view answers for its whole subtree, and its children are not searched.
      if (view instanceof ReadyCheck)
        ready = ((ReadyCheck) view).isReadyToShow();
      else if (view instanceof ViewGroup)
        ready = checkReadyToShow((ViewGroup) view);

      // Stop at the first view that reported anything.
      if (ready != null)
        break;
    }

    return ready;
  }


  protected View createSplash()
  {
    View view = null;
    // Returns 0 when there is no drawable named logo, and then no splash is shown.
    int id = getResources().getIdentifier("drawable/logo", null, getPackageName());
    if (id != 0)
    {
      ImageView v = new ImageView(this);
      v.setImageResource(id);
      v.setId(SPLASH_VIEW_ID);

      // Only "true", in any case, stretches the logo. Any other value, or no value, keeps the
      // default scaling.
      String fillValue = AppUtils.getConfig(this, "KD_SPLASH_FILL");
      if (fillValue != null && Boolean.parseBoolean(fillValue))
        v.setScaleType(ImageView.ScaleType.FIT_XY);
      view = v;
    }
    return view;
  }


  protected void hideSplash(View view)
  {
    // If there's a splash image shown, time the hiding of it, so it won't
    // disappear too fast after a view is added.
    m_Handler.postDelayed(new SplashHideTask(this, view), 1000);
  }


  /**
   * True means the view was already added beside the splash, so the caller must skip its own add.
   */
  protected boolean onContentViewAdded(View view, ViewGroup.LayoutParams params)
  {
    boolean overriden = false;

    if (view != null)
    {
      View splash = findViewById(SPLASH_VIEW_ID);
      if (splash != null)
      {
        // Explicitly add the view in order to avoid the recursion we created
        // by intercepting the View addition functions.
        super.addContentView(view, params);
        splash.bringToFront();
        hideSplash(splash);

        overriden = true;
      }
    }

    return overriden;
  }


  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params)
  {
    // While the splash exists, content is added beside it rather than replacing it.
    if (onContentViewAdded(view, params) == false)
      super.addContentView(view, params);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Let fixed orientations follow the sensor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    {
      if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    // Fullscreen with no title.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFormat(PixelFormat.RGBA_8888);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Window features must be requested before any content is set, so the splash is set after
    // them.
    View splash = createSplash();
    if (splash != null)
      setContentView(splash);
    super.onCreate(savedInstanceState);
  }


  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    if (onContentViewAdded(view, params) == false)
      super.setContentView(view, params);
  }
}
