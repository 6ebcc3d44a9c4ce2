/*
 * Runs the video window's completion handler, passing null as its argument.
 */
package com.kd.bridge;

class VideoCompletionRunnable implements Runnable {

    final KDNativeVideoWindow videoWindow;

    VideoCompletionRunnable(KDNativeVideoWindow videoWindow) {
        this.videoWindow = videoWindow;
    }

    @Override
    public void run() {
        videoWindow.onCompletion(null);
    }

}
