/*
 * Ties the video view's player to its surface. Creating the surface stores the holder and opens
 * the video. A size change records the new size and may start playback. Destroying the surface
 * clears the holder, hides the controller and releases the player.
 */
package com.kd.bridge;

import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
	
	final KDVideoView video;
	
	VideoSurfaceCallback(KDVideoView video) {
		this.video = video;
	}

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        video.mSurfaceWidth = w;
        video.mSurfaceHeight = h;
        
        boolean isValidState = (video.mTargetState == 3);
        boolean hasValidSize = (video.mVideoWidth == w && video.mVideoHeight == h);
        // Starts only when a player exists, the target state is 3 and the surface matches the
        // video size exactly, e.g. 640x360 on 640x360; a nonzero pending seek is applied first.
        if (video.mMediaPlayer != null && isValidState && hasValidSize) {
            if (video.mSeekWhenPrepared != 0) 
                video.seekTo(video.mSeekWhenPrepared);

            video.start();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        video.mSurfaceHolder = holder;
        video.openVideo();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        video.mSurfaceHolder = null;
        
        if (video.mMediaController != null)
            video.mMediaController.hide();
        
        video.release(true);
    }
}
