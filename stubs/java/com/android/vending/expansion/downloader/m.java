/*
 * Stand-in for the expansion downloader library: where the external storage is, under which the
 * expansion files live.
 */
package com.android.vending.expansion.downloader;

import android.os.Environment;

import java.io.File;

public class m {

    /** The external storage root. */
    public static File b() {
        return Environment.getExternalStorageDirectory();
    }
}
