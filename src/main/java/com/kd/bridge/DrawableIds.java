/*
 * Fixed int identifiers; SplashActivity uses logo as the image and view id.
 */
package com.kd.bridge;

public final class DrawableIds {
	
	public DrawableIds () { }
	
	public static final int logo = 2130837506;
	public static final int lite = 2130837505;
	public static final int icon = 2130837504;
}
