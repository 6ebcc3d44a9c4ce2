/*
 * Stand-in for the Facebook library's dialog error: the reason a dialog could not be shown.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
