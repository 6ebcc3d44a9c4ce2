/*
 * Full-screen video view driven by native code through m_NativeHandle, with a bold caption
 * TextView laid over its bottom edge. setURL stores the source and hands this object to the view
 * as its source setter; setDataSource then opens either a URI or an APK asset. Completion and
 * errors both end in kdHandlePlaybackFinished. Key and touch input go through the static helpers
 * in KDNativeWindow. Playback pauses while the window lacks focus and resumes on return only if it
 * was playing.
 */
package com.kd.bridge;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

public class KDNativeVideoWindow extends KDVideoView
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
MediaSourceSetter
{
    protected int       m_NativeHandle;
    protected boolean   m_WasPlayingWhenFocusLost;
    protected String    m_URL;
    protected TextView  m_TextView;
    
    public KDNativeVideoWindow(Activity activity, int nativeHandle)
    {
        super(activity);
        m_NativeHandle = nativeHandle;
        
        setZOrderMediaOverlay(true);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        
        m_TextView = new TextView(getContext());
        m_TextView.setGravity(Gravity.CENTER);
        m_TextView.setTextColor(Color.WHITE);
        m_TextView.setTypeface(null, Typeface.BOLD);
        // Tablets get a larger caption: 32 against 18, in the TextView's default scaled-pixel
        // unit.
        m_TextView.setTextSize(AppUtils.isTablet(activity) ? 32 : 18);
        m_TextView.setShadowLayer(2, 0, 0, Color.BLACK); // a 2px blur, not offset
    }
    
    static native void kdHandlePlaybackFinished(int nativeHandle);
    
    /**
     * The caption must be removed first, while this view still has a parent. Once this view is
     * removed, getParent() no longer reaches the content frame that realize() added both views to.
     * Afterwards the handle is zeroed, so later callbacks pass 0 to native code.
     */
    public void destroy()
    {
        ((ViewGroup) this.getParent()).removeView(m_TextView);
        ((ViewGroup) this.getParent()).removeView(this);
        m_NativeHandle = 0;
    }
    
    public int getPlaybackTime()
    {
        return getCurrentPosition();
    }
    
    public String getText()
    {
        return m_TextView.getText().toString();
    }
    
    public String getURL()
    {
        return m_URL;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        kdHandlePlaybackFinished(m_NativeHandle);
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Errors are reported to native code as an ordinary finish. Returning true also keeps
        // MediaPlayer from calling onCompletion a second time.
        onCompletion(mp);
        return true; // suppress error dialog
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return KDNativeWindow.processKeyDown(keyCode, event, m_NativeHandle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Passing no view skips coordinate scaling, so native code gets raw view coordinates.
        return KDNativeWindow.processTouchEvent(event, m_NativeHandle, null);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(!hasFocus)
        {
            // The playing state is captured before pausing, so a video the user had already paused
            // stays paused when focus returns.
            if((m_WasPlayingWhenFocusLost = isPlaying()))
                pause();
        }
        else
        {
            if(m_WasPlayingWhenFocusLost)
                start();
        }
        
        super.onWindowFocusChanged(hasFocus);
    }
    
    public void play()
    {
        start();
    }
    
    public void realize()
    {
        Activity activity = (Activity) getContext();
        activity.addContentView(this, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER));
        activity.addContentView(m_TextView, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM));
        
        requestFocus();
    }
    
    @Override
    public void setDataSource(MediaPlayer mediaPlayer) throws IOException
    {
        if(m_URL.indexOf("://") >= 0)
        {
            mediaPlayer.setDataSource(getContext(), Uri.parse(m_URL));
        }
        else
        {
            AssetFileDescriptor afd = getContext().getAssets().openFd(m_URL);
            try
            {
                // The asset is addressed by offset and length within the package's file
                // descriptor. The descriptor is closed in finally once MediaPlayer has been given
                // it.
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            }
            finally
            {
                afd.close();
            }
        }
    }
    
    public void setText(String text)
    {
        m_TextView.setText(text);
    }
    
    public void setURL(String url)
    {
        // m_URL must be set before this setter is handed over, because setDataSource reads it.
        m_URL = url;
        setVideoDataSource(this);
    }
    
    public void stop()
    {
        // After playback stops, a VideoCompletionRunnable built on this view is posted to the UI
        // thread.
        stopPlayback();
        AppUtils.postToUiThread(new VideoCompletionRunnable(this));
    }
}
