/*
 * Stand-in for the expansion downloader library: the policy that grants access to the expansion
 * files and names them (URL, file name, size by index).
 */
package com.android.vending.expansion.downloader;

import com.android.vending.licensing.LicenseCheckerCallback;

public interface p {

    /** The number of files. */
    int a();

    /** The URL of file i. */
    String a(int i);

    /** The name of file i. */
    String b(int i);

    /** The size of file i in bytes. */
    long c(int i);

    /** Asks for access; the answer goes to the callback. */
    void a(LicenseCheckerCallback callback);
}
