/*
 * Copies each buffering progress report, a percentage, into the video view's
 * mCurrentBufferPercentage field.
 */
package com.kd.bridge;

import android.media.MediaPlayer;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	final KDVideoView video;
	
	VideoBufferingListener(KDVideoView video) {
		this.video = video;
	}

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        video.mCurrentBufferPercentage = percent;
    }
}
