/*
 * Plays a video through a MediaPlayer on this view's surface. mCurrentState tracks the player
 * itself, while mTargetState records what the caller asked for. start, pause and seekTo act at
 * once only in a playback state; otherwise they just record the request, and the prepared listener
 * applies it. setVideoDataSource calls openVideo, which does nothing until mSurfaceHolder is also
 * set.
 */
package com.kd.bridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays a video on its surface; the player is made once both a source and a surface exist.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class KDVideoView extends SurfaceView {

    /**
     * Puts the data source into each new player that openVideo creates.
     */
    MediaSourceSetter mSource;
    MediaPlayer mMediaPlayer;
    SurfaceHolder mSurfaceHolder;
    MediaController mMediaController;
    MediaPlayer.OnCompletionListener mOnCompletionListener;
    MediaPlayer.OnErrorListener mOnErrorListener;
    int mCurrentState;
    /**
     * 3 when the caller wants playback, 4 when paused, 0 after stopPlayback.
     */
    int mTargetState;
    int mSurfaceWidth;
    int mSurfaceHeight;
    int mVideoWidth;
    int mVideoHeight;
    /**
     * A seek requested before the player could take it; 0 means none.
     */
    int mSeekWhenPrepared;
    int mCurrentBufferPercentage;

    final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // The state must become 2 before seekTo and start, because both check
            // isInPlaybackState, which rejects states -1, 0 and 1.
            mCurrentState = 2;
            // Passing the size through the same listener sets the surface size even if the player
            // reports no separate size change.
            mSizeChangedListener.onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
            if (mSeekWhenPrepared != 0)
                seekTo(mSeekWhenPrepared);
            // A start requested while preparing only set the target; playback begins here.
            if (mTargetState == 3)
                start();
        }
    };

    final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            // A width or height of 0 leaves the surface size unchanged.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
        }
    };

    public KDVideoView(Context context) {
        super(context);
        getHolder().addCallback(new VideoSurfaceCallback(this));
        // Focusable so that the window gets keys after requestFocus.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    void openVideo() {
        if (mSource == null || mSurfaceHolder == null)
            return;
        // Passing false keeps mTargetState, so a start requested before reopening still applies
        // after preparation.
        release(false);
        // Created before the try so that the catch can report through the same listener.
        VideoErrorListener errorListener = new VideoErrorListener(this);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
            mMediaPlayer.setOnErrorListener(errorListener);
            mMediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mSource.setDataSource(mMediaPlayer);
            mMediaPlayer.prepareAsync();
            mCurrentState = 1;
        } catch (IOException | IllegalArgumentException e) {
            // A source that cannot be set is reported like a player error, with
            // MEDIA_ERROR_UNKNOWN and extra 0.
            errorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = 0;
            if (clearTargetState)
                mTargetState = 0;
        }
    }

    private boolean isInPlaybackState() {
        // True for states 2 to 5: prepared, playing, paused and completed.
        return mMediaPlayer != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = 3;
        }
        // Recorded even when the player is not ready, so the prepared listener starts playback
        // later.
        mTargetState = 3;
    }

    public void pause() {
        // The pause target is kept even when nothing was playing, so a later preparation will not
        // start playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = 4;
        }
        mTargetState = 4;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Held until onPrepared; a new source clears it in setVideoDataSource.
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        // reset (in release) stops the player and is allowed in every state, stop is not
        release(true);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoDataSource(MediaSourceSetter source) {
        mSource = source;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
    }
}
