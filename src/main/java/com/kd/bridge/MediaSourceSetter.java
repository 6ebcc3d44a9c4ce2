/*
 * Callback that sets a MediaPlayer's data source and may throw IOException.
 */
package com.kd.bridge;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSourceSetter {
	
	public void setDataSource(MediaPlayer player) throws IOException;
}
