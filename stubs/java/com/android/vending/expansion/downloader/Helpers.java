/*
 * Stand-in for the expansion downloader library: where the external storage is, under which the
 * expansion files live.
 */
package com.android.vending.expansion.downloader;

import android.os.Environment;

import java.io.File;

public class Helpers {

    /** The external storage root. */
    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
