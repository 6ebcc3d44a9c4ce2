/*
 * Stand-in for the Flurry analytics service, whose class the bridge hands to the engine. It is
 * empty: there is no analytics service here.
 */
package com.flurry.android;

public final class FlurryAgent {
}
