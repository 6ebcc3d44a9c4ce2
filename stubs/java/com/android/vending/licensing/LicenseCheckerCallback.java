/*
 * Stand-in for the licence server's client library: the answer of a licence check.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
