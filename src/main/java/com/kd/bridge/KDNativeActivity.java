package com.kd.bridge;

public class KDNativeActivity extends KDActivity implements Runnable
{
  /**
   * True only between onResume and onPause. resumeNative also requires window focus.
   */
  protected boolean m_IsActive;
  protected KDNativeContext m_NativeContext;


  KDNativeWindow kdMainWindow()
  {
    return (KDNativeWindow) this.findViewById(KDNativeContext.MAIN_VIEW_ID);
  }


  public KDNativeActivity()
  {
    this.m_IsActive = false;
  }


  /**
   * Back presses are swallowed. Super is never called, so the back key never finishes the
   * activity.
   */
  @Override
  public void onBackPressed()
  {
  }


  @Override
  protected void onDestroy()
  {
    if (m_NativeContext != null)
    {
      // Destroy the main window, run the native side until it is done and
      // stop the context.
      if (kdMainWindow() != null)
        kdMainWindow().onDestroy();

      while (m_NativeContext.yield())
        ;
      m_NativeContext.stop();
    }
    super.onDestroy();
    // Terminate the process.
    // Exiting the process means the next launch loads the library and starts a fresh native
    // context.
    System.exit(0);
  }


  @Override
  protected void onPause()
  {
    m_IsActive = false;
    if (m_NativeContext != null)
    {
      pauseNative();
      // Stops the native loop until onResume posts it again.
      m_Handler.removeCallbacks(this);
    }

    super.onPause();
  }


  @Override
  protected void onResume()
  {
    m_IsActive = true;
    if (m_NativeContext != null)
    {
      resumeNative();
      // Restart the native loop, once: onStart has posted it too.
      m_Handler.removeCallbacks(this);
      m_Handler.post(this);
    }

    super.onResume();
  }


  /**
   * On first start the context is still null, so onResume posts nothing and this delayed run
   * creates it.
   */
  @Override
  protected void onStart()
  {
    // Start the native loop after a delay.
    m_Handler.postDelayed(this, 1000);
    super.onStart();
  }


  @Override
  protected void onStop()
  {
    super.onStop();
  }


  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Resume the native side once focus is gained.
    if (hasFocus == true && m_NativeContext != null)
      resumeNative();
    super.onWindowFocusChanged(hasFocus);
  }


  /**
   * The pending count is read once, so events queued during these yields are left for later.
   */
  protected void pauseNative()
  {
    // Tell the main window it lost focus.
    if (kdMainWindow() != null)
      kdMainWindow().onFocusChanged(false);

    // Notify our application that it's about to be paused.
    m_NativeContext.kdPauseNative();

    // Run one iteration for each pending event.
    for (int left = m_NativeContext.kdEventsPendingNative(); left > 0; --left)
      m_NativeContext.yield();
  }


  protected void resumeNative()
  {
    // Only resume if the activity has focus and is active.
    if (this.hasWindowFocus() && m_IsActive)
    {
      m_NativeContext.kdResumeNative();

      if (kdMainWindow() != null)
        kdMainWindow().onFocusChanged(true);
    }
  }


  @Override
  public void run()
  {
    boolean created = m_NativeContext == null;
    if (created)
    {
      try
      {
        // Load the native library and create the native context.
        System.loadLibrary("main");
        m_NativeContext = new KDNativeContext(this);
        m_NativeContext.start();
      }
      catch (Throwable e)
      {
        m_NativeContext = null;
        e.printStackTrace();
        this.finish();
        return;
      }
    }

    // If an exit is requested, stop.
    if (m_NativeContext.yield() == false)
      this.finish();
    else
    {
      // onResume ran before the context existed and could not resume it, so that is done here.
      if (created && m_IsActive)
        resumeNative();
      // Schedule the next iteration.
      m_Handler.post(this);
    }
  }
}
