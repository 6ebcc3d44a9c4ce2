/*
 * Single-method interface through which an implementer reports whether it can be shown.
 */
package com.kd.bridge;

interface ReadyCheck {

	boolean isReadyToShow();
}
