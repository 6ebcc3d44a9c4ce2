/*
 * When playback ends, sets the video view's current and target states to 5 and hides its media
 * controller if there is one. It then forwards the event to the view's own completion listener, if
 * set.
 */
package com.kd.bridge;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final KDVideoView video;
	
	VideoCompletionListener(KDVideoView video) {
		this.video = video;
	}

    public void onCompletion(MediaPlayer mp) {
    	this.video.mCurrentState = 5;
    	this.video.mTargetState = 5;
    	
        if (this.video.mMediaController != null)
            this.video.mMediaController.hide();

        // Passes the view's own player on, not the mp argument.
        if (this.video.mOnCompletionListener != null)
        	this.video.mOnCompletionListener.onCompletion(this.video.mMediaPlayer);
    }
}
