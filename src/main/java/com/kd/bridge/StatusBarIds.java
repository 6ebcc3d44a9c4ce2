/*
 * Constants-only holder with one fixed int identifier and a no-op constructor.
 */
package com.kd.bridge;

public final class StatusBarIds {

	public StatusBarIds() { }
	
	public static final int status_bar_ongoing_event_progress_bar = 2130903040;
}
