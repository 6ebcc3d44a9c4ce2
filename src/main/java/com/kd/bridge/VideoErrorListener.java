/*
 * On a player error, sets the video view's current and target states to -1, hides its controller
 * and offers the error to the view's own error listener.
 */
package com.kd.bridge;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	
	final KDVideoView video;
	
	VideoErrorListener(KDVideoView video) {
		this.video = video;
	}
    
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        video.mCurrentState = -1;
        video.mTargetState = -1;

        if (video.mMediaController != null)
            video.mMediaController.hide();

        // Returns true only when that listener exists and reports the error handled. Otherwise
        // MediaPlayer gets false and then also calls its completion listener.
        if (video.mOnErrorListener != null) 
            if (video.mOnErrorListener.onError(video.mMediaPlayer, framework_err, impl_err)) 
                return true;
        
        return false;
    }
}
