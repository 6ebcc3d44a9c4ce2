/*
 * Stand-in for the Fiksu ad-tracking service, whose class the bridge hands to the engine. It is
 * empty: there is no ad-tracking service here.
 */
package com.fiksu.asotracking;

public final class FiksuTrackingManager {
}
