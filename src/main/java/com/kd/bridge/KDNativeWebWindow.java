/*
 * WebView that native code controls through m_NativeHandle. Navigation, layout and teardown
 * requests are posted to the UI thread through AppUtils, and some callers wait for them to finish.
 * Page events are handled by WebPageClient and WebChromeHandler. A JavaScript interface named
 * "KDWebWindow" lets page scripts call ScriptResultBridge, which kdRunScript relies on for
 * results. The view sits in an AbsoluteLayout whose frame frameChanged updates, and isReadyToShow
 * reports when layout has settled.
 */
package com.kd.bridge;

import android.content.Context;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class KDNativeWebWindow extends WebView implements ReadyCheck
{
    protected String m_PageTitle;
    protected String m_PageUrl;
    protected WebDialog m_SubWindow;
    protected int m_NativeHandle;
    /**
     * A one-slot array that serves as both the lock and the result holder for kdRunScript.
     */
    protected String[] m_ScriptResult = new String[1];
    protected ProgressBar m_LoadingIndicator;
    protected boolean m_IsRealized;

    public KDNativeWebWindow(Context context, int nativeHandle)
    {
        super(context);

        m_NativeHandle = nativeHandle;

        // The view starts by filling its parent at origin 0,0; frameChanged later edits these same
        // params in place.
        setLayoutParams(new AbsoluteLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            0, 0));
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        setWebViewClient(new WebPageClient(this));
        setWebChromeClient(new WebChromeHandler(this));

        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(context.getDatabasePath("web").getParent());
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if(AppUtils.isTablet(context))
        {
            // report a tablet user agent on tablets
            String userAgent = settings.getUserAgentString();
            // A marker is inserted before the first ")", so in "Mozilla/5.0 (Linux; Android 4.0)"
            // it lands just inside that parenthesis.
            settings.setUserAgentString(
                userAgent.replaceFirst("\\)", " like Xoom)"));
        }

        addJavascriptInterface(new ScriptResultBridge(this), "KDWebWindow");
    }

    public static void flushCache(Context context)
    {
        AppUtils.runOnUiThread(new ClearCacheTask(context));
    }
    
    static native void kdHandlePageFinished(int nativeHandle);
    static native void kdHandlePageStarted(int nativeHandle);
    static native void kdHandleReceivedError(int nativeHandle);
    static native boolean kdHandleUrlLoad(int nativeHandle, String url);

    @Override
    public void destroy()
    {
        // Teardown runs on the UI thread while the caller waits for it.
        AppUtils.runOnUiThreadAndWait(new DestroyWebWindowRunnable(this));
    }

    static void deleteRef(KDNativeWebWindow window)
    {
        // WebView.destroy() is reached through destroyWebView, because calling destroy() here
        // would hit this class's override and post the teardown again.
        window.destroyWebView();
    }

    private void destroyWebView()
    {
        super.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.isSystem())
        {
            // System keys go first to a hosting NativeActivity, which is possible from API 9.
            if(
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD &&
                        android.app.NativeActivity.class.isInstance(getContext())
            )
            {
                return ((android.app.NativeActivity) getContext())
                        .dispatchKeyEvent(event);
            }

            // find peer view to pass event to as a last resort
            if(getParent() != null && getParent().getParent() instanceof ViewGroup)
            {
                ViewGroup parent = (ViewGroup) getParent().getParent();
                // The loop looks for our parent among the grandparent's children and sends the key
                // to the child just before it. E.g. with children [A, P], where P is our parent, A
                // gets the event. If our parent is first or is not found, the key falls through to
                // super.
                for(int i = 0; i < parent.getChildCount() - 1; i++)
                {
                    if(parent.getChildAt(i + 1) == getParent())
                    {
                        return parent.getChildAt(i).dispatchKeyEvent(event);
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public boolean frameChanged(int x, int y, int width, int height)
    {
        AbsoluteLayout.LayoutParams frame = (AbsoluteLayout.LayoutParams) getLayoutParams();

        // True means the frame already matches. Otherwise the new frame is written into the
        // existing params and a relayout is posted, and false tells the caller the change is still
        // pending.
        if(frame.x != x || frame.y != y ||
                frame.width != width || frame.height != height)
        {
            frame.x      = x;
            frame.y      = y;
            frame.width  = width;
            frame.height = height;
            AppUtils.runOnUiThread(new RequestLayoutRunnable(this));

            return false;
        }

        return true;
    }

    @Override
    public boolean isReadyToShow()
    {
        // The view is not ready while a layout pass is pending, even if it is visible.
        if(isLayoutRequested()) return false;

        return isShown();
    }

    /**
     * Both getters lock this window, so reads see values written under the same lock.
     */
    public synchronized String kdGetTitle()
    {
        return m_PageTitle;
    }

    public synchronized String kdGetUrl()
    {
        return m_PageUrl;
    }

    public void kdGoBack()
    {
        AppUtils.runOnUiThread(new GoBackRunnable(this));
    }

    public void kdGoForward()
    {
        AppUtils.runOnUiThread(new GoForwardRunnable(this));
    }

    public void kdLoadHtml(String html)
    {
        // The HTML is turned into bytes with the platform default charset and then Base64, so the
        // runnable receives only Base64 text.
        AppUtils.runOnUiThread(new LoadHtmlRunnable(this, Base64.encodeToString(html.getBytes(), Base64.DEFAULT)));
    }

    public void kdLoadUrl(String url)
    {
        AppUtils.runOnUiThread(new LoadUrlRunnable(this, url));
    }

    public String kdRunScript(String script) throws InterruptedException
    {
        // The script is escaped for a single-quoted JS string. Backslashes are doubled first, so
        // the backslashes added before quotes are not doubled again, and newlines become spaces;
        // e.g. a='b' becomes eval('a=\'b\''). A thrown exception is logged and reported as null.
        String url = "javascript:try{"                                                +
                "KDWebWindow.onScriptResult(eval('" +
                script.replace("\\", "\\\\").replace('\n', ' ').replace("'", "\\'") +
                "'));}catch(e){"                                           +
                "console.log(e);"                                          +
                "KDWebWindow.onScriptResult(null);"                        +
                "}"                                                         ;

        // The slot is cleared under the lock, then wait releases the lock so the bridge can store
        // a result. After at most 2000 ms the slot is returned, or null if nothing arrived.
        synchronized(m_ScriptResult)
        {
            m_ScriptResult[0] = null;

            kdLoadUrl(url);
            m_ScriptResult.wait(2000);

            return m_ScriptResult[0];
        }
    }

    public boolean realize(AbsoluteLayout layout)
    {
        // The view is added only once, and the flag is returned as it stands after the wait.
        if(!m_IsRealized)
            AppUtils.runOnUiThreadAndWait(new AddViewRunnable(this, layout));

        return m_IsRealized;
    }

    public boolean setLoadingIndicatorEnabled(boolean enabled)
    {
        AppUtils.runOnUiThreadAndWait(new LoadingIndicatorRunnable(this, enabled));
        // Both setters return their argument unchanged; only this one waits for the UI thread.
        return enabled;
    }

    public boolean setScrollingEnabled(boolean enabled)
    {
        AppUtils.runOnUiThread(new ScrollBarRunnable(this, enabled));
        return enabled;
    }
}
