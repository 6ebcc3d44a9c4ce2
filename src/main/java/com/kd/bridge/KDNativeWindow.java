/*
 * SurfaceView that native code renders into, identified by m_NativeHandle. Surface creation and
 * destruction pass the Surface, or null, to native code. surfaceChanged records the buffer size;
 * onMeasure scales it to fit while keeping its aspect ratio, and touch handling maps coordinates
 * back to the buffer. Key, character and pointer input reach native calls through static helpers
 * that KDNativeVideoWindow also uses. realize() places the view in the activity, and setSize
 * changes the buffer asynchronously, confirmed only on a later call.
 */
package com.kd.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KDNativeWindow extends SurfaceView
implements ReadyCheck, SurfaceHolder.Callback
{
    /**
     * Set for certain device boards in onFocusChanged and never cleared in this class.
     */
    protected boolean           m_DoHTCKeyboardWorkaround;
    protected boolean           m_IsKeyboardShown;
    protected boolean           m_IsRealized;
    protected int               m_NativeHandle;
    /**
     * Buffer size from surfaceChanged. It is 0 until the first change, and zero disables scaling
     * in onMeasure and processTouchEvent.
     */
    protected int               m_NativeHeight;
    protected int               m_NativeWidth;
    protected Surface           m_Surface;
    protected ResultReceiver    m_KeyboardResultReceiver; 
    
    public KDNativeWindow(Context context, int nativeHandle)
    {
        super(context);
        
        setFocusableInTouchMode(true);
        m_NativeHandle = nativeHandle;
        // The Handler binds to the constructing thread's looper, so m_IsKeyboardShown is updated
        // there, some time after showKeyboard. Other result codes leave the flag as it is.
        m_KeyboardResultReceiver = new ResultReceiver(new Handler())
        {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData)
            {
                if(resultCode == InputMethodManager.RESULT_SHOWN)
                    m_IsKeyboardShown = true;
                else if(resultCode == InputMethodManager.RESULT_HIDDEN)
                    m_IsKeyboardShown = false;
            }
        };
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }
    
    static native int kdGetSwapCountNative(int nativeHandle);
    static native boolean kdHandleCharEventNative(int nativeHandle, int unicodeChar);
    static native void kdHandleCloseNative(int nativeHandle);
    static native void kdHandleFocusChangeNative(int nativeHandle, boolean hasFocus);
    static native boolean kdHandleKeyEventNative(int nativeHandle, int action, int keyCode);
    static native boolean kdHandlePointerEventNative(int nativeHandle, int pointerId, int action, float x, float y);
    static native void kdHandleSurfaceReadyNative(int nativeHandle, Surface surface);
    
    public static boolean processKeyDown(int keyCode, KeyEvent event, int nativeHandle)
    {
        // Only the native key result is returned; results of the character events sent afterwards
        // are ignored.
        boolean handled = kdHandleKeyEventNative(nativeHandle,
                event.getAction(), event.getKeyCode());
        
        // also post the key as a character event
        switch(event.getKeyCode())
        {
        case KeyEvent.KEYCODE_ENTER:
            // Enter becomes "\r" then "\n", and Delete becomes a backspace. Other keys send their
            // Unicode character, and keys without one (0) send nothing.
            kdHandleCharEventNative(nativeHandle, '\r');
            kdHandleCharEventNative(nativeHandle, '\n');
            break;
            
        case KeyEvent.KEYCODE_DEL:
            kdHandleCharEventNative(nativeHandle, '\b');
            break;
            
        default:
            int c = event.getUnicodeChar();
            if(c != 0)
                kdHandleCharEventNative(nativeHandle, c);
            break;
        }
        
        return handled;
    }
    
    public static boolean processTouchEvent(MotionEvent event, int nativeHandle, KDNativeWindow view)
    {
        // For a non-move action the loop covers only the pointer whose index is encoded in the
        // action. E.g. a second-finger down gives index 1, so only pointer 1 is sent.
        int nextPointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>
                                    MotionEvent.ACTION_POINTER_ID_SHIFT) + 1;
        
        // communicate *all* of the touch coordinates
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // A plain ACTION_MOVE carries index 0, so this widens the range to every active
            // pointer.
            nextPointerIndex = event.getPointerCount();
        }
        
        for(int i = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >>
                                          MotionEvent.ACTION_POINTER_ID_SHIFT;
                i < nextPointerIndex; i++)
        {
            float x = event.getX(i);
            float y = event.getY(i);
            
            if(view != null && view.m_NativeWidth > 0 && view.m_NativeHeight > 0)
            {
                // View coordinates become buffer coordinates; e.g. a 480x320 buffer shown at
                // 960x640 halves both x and y.
                x *= (float) view.m_NativeWidth / (float) view.getWidth();
                y *= (float) view.m_NativeHeight / (float) view.getHeight();
            }
            
            // The full action value, index bits included, goes to native code. The first pointer
            // native code rejects stops the loop, and the method returns false.
            if(!kdHandlePointerEventNative(
                nativeHandle, event.getPointerId(i), event.getAction(), x, y))
                return false;
        }
        
        return true;
    }
    
    public void destroy()
    {
        if(m_IsRealized)
        {
            Activity activity = (Activity) getContext();
            
            try
            {
                // Any failure while clearing the content view is swallowed, so the flag below is
                // still reset.
                activity.setContentView(null);
            }
            catch(Throwable t)
            {
            }
            
            m_IsRealized = false;
        }
        
        m_NativeHandle = 0;
    }
    
    public boolean isKeyboardShown()
    {
        return m_IsKeyboardShown;
    }
    
    @Override
    public boolean isReadyToShow()
    {
        // The view is ready only with a live surface and a nonzero swap count from native code.
        return m_Surface != null && kdGetSwapCountNative(m_NativeHandle) != 0;
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // The IME shows a Done action and never switches to its full-screen extract editor.
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new DeleteKeyInputConnection(this, this, false);
    }
    
    public void onDestroy()
    {
        kdHandleCloseNative(m_NativeHandle);
    }
   
    /**
     * This is not an override of View.onFocusChanged, whose parameters differ; callers invoke it
     * directly.
     */
    public void onFocusChanged(boolean gainFocus)
    {
        if(gainFocus)
        {
            // Note the grouping: "shooteru" needs an API level below 10, "supersonic" matches at
            // any level, and "inc" needs level 10 or above.
            if(android.os.Build.BOARD.equals("mecha"))
                m_DoHTCKeyboardWorkaround = true;
            else if((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && 
                		android.os.Build.BOARD.equals("shooteru")) || android.os.Build.BOARD.equals("supersonic"))
                m_DoHTCKeyboardWorkaround = true;  
            else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 &&
                        android.os.Build.BOARD.equals("inc"))
                m_DoHTCKeyboardWorkaround = true;
        }
        
        // Native code hears of every focus change, whether or not the flag was set.
        kdHandleFocusChangeNative(m_NativeHandle, gainFocus);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return processKeyDown(keyCode, event, m_NativeHandle);
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // multi-character input arrives as KEYCODE_UNKNOWN
        if(keyCode == KeyEvent.KEYCODE_UNKNOWN)
        {
            String s = event.getCharacters();
            // Each UTF-16 unit is sent on its own, so a character outside the Basic Multilingual
            // Plane arrives as two surrogate values. Returning false leaves the event unconsumed.
            for(int i = 0; i < s.length(); i++)
                kdHandleCharEventNative(m_NativeHandle, (int) s.charAt(i));
        }
        
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Key-up sends only the raw key event, never a character.
        return kdHandleKeyEventNative(m_NativeHandle,
            event.getAction(), event.getKeyCode());
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The native size is the preferred size; until a buffer size is known, the default sizes
        // stand unscaled.
        int width  = getDefaultSize(m_NativeWidth,  widthMeasureSpec);
        int height = getDefaultSize(m_NativeHeight, heightMeasureSpec);
        
        if(m_NativeWidth > 0 && m_NativeHeight > 0)
        {
            // scale to fit the available space
            float scale = Math.min((float)  width /  m_NativeWidth,
                                   (float) height / m_NativeHeight);
            scale = (scale > 1 && scale < 1.1) // snap scales just above 1 to 1
                ? 1 : scale;
            
            // E.g. an 800x480 buffer in 1280x800 gives min(1.6, 1.667) = 1.6, so the view is
            // 1280x768. In 840x520 the scale of 1.05 is snapped, leaving 800x480. Scales below 1
            // always shrink the view.
            width  = (int) (m_NativeWidth  * scale);
            height = (int) (m_NativeHeight * scale);
        }
        
        setMeasuredDimension(width, height);
    }
   
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return processTouchEvent(event, m_NativeHandle, this);
    }
    
    public Surface realize()
    {
        // The view is added once, centered and wrapping its content, so the size from onMeasure
        // letterboxes it. The return value is m_Surface, which stays null until surfaceCreated.
        if(!m_IsRealized)
        {
            ((Activity) getContext()).setContentView(this,
                new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        
            requestFocus();
            m_IsRealized = true;
        }
        
        return m_Surface;
    }
    
    public boolean setSize(int width, int height)
    {
        // True means the buffer already has this size. Otherwise the size is requested and false
        // is returned, and m_NativeWidth and m_NativeHeight change later through surfaceChanged.
        if(width == m_NativeWidth && height == m_NativeHeight)
            return true;
        
        getHolder().setFixedSize(width, height);
        return false;
    }
    
    public void showKeyboard(boolean show)
    {
        InputMethodManager mgr =
                (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        
        // Both calls report back through m_KeyboardResultReceiver.
        if(show)
            mgr.showSoftInput(this, 0, m_KeyboardResultReceiver);
        else
            mgr.hideSoftInputFromWindow(getWindowToken(), 0, m_KeyboardResultReceiver);
    }
    
    // -- SurfaceHolder.Callback Methods --//
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        m_NativeWidth  = width;
        m_NativeHeight = height;
        // The relayout reruns onMeasure with the new buffer size.
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        m_Surface = holder.getSurface();
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Native code is passed null through the same entry that delivers a new surface.
        m_Surface = null;
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }
}
