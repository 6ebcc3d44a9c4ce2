/*
 * Stand-in for the Facebook library's error: the reason a request or dialog failed.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
