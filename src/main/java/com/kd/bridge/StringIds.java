/*
 * Constants-only holder of fixed int identifiers with a no-op public constructor. By name, they
 * fall into the application name, notification texts, download-state texts and button or prompt
 * texts. Each constant is a plain int, so callers compare and pass them by value, and only the
 * names tell the groups apart.
 */
package com.kd.bridge;

public final class StringIds {
	
	public StringIds() { }
	
	public static final int app_name = 2130968604;
	
	/**
	 * Three identifiers named for notification texts: download complete, download failed and time
	 * remaining.
	 */
	public static final int notification_download_complete = 2130968576;
	public static final int notification_download_failed = 2130968577;
	public static final int notification_time_remaining = 2130968578;
	
	/**
	 * Eighteen identifiers, one per named download state, from idle and connecting through the
	 * paused and failed variants to completed. Their values do not follow declaration order.
	 */
	public static final int state_completed = 2130968584;
	public static final int state_connecting = 2130968582;
	public static final int state_downloading = 2130968583;
	public static final int state_failed = 2130968596;
	public static final int state_failed_cancelled = 2130968595;
	public static final int state_failed_fetching_url = 2130968593;
	public static final int state_failed_sdcard_full = 2130968594;
	public static final int state_failed_unlicensed = 2130968592;
	public static final int state_fetching_url = 2130968581;
	public static final int state_idle = 2130968580;
	public static final int state_paused_by_request = 2130968587;
	public static final int state_paused_need_cellular_permission = 2130968588;
	public static final int state_paused_network_setup_failure = 2130968586;
	public static final int state_paused_network_unavailable = 2130968585;
	public static final int state_paused_roaming = 2130968590;
	public static final int state_paused_sdcard_unavailable = 2130968591;
	public static final int state_paused_wifi_disabled = 2130968589;
	public static final int state_unknown = 2130968579;
	
	/**
	 * Identifiers named for button labels and the paused-on-cellular prompt text.
	 */
	public static final int text_button_cancel = 2130968603;
	public static final int text_button_no = 2130968602;
	public static final int text_button_resume_cellular = 2130968598;
	public static final int text_button_wifi_settings = 2130968599;
	public static final int text_button_yes = 2130968601;
	public static final int text_close = 2130968600;
	public static final int text_paused_cellular = 2130968597;
}
