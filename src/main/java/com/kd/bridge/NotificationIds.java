/*
 * Constants-only holder with a no-op public constructor. It holds eight fixed int identifiers
 * named for notification parts, such as the progress bar, progress text and time remaining.
 */
package com.kd.bridge;

public final class NotificationIds {

	public NotificationIds() { }
	
	public static final int appIcon = 2131099648;
	
	public static final int description = 2131099654;
	public static final int paused_text = 2131099655;
	public static final int progress_bar = 2131099653;
	public static final int progress_bar_frame = 2131099652;
	public static final int progress_text = 2131099649;
	public static final int time_remaining = 2131099651;
	public static final int title = 2131099650;
}
