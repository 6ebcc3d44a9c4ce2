/*
 * Stand-in for the expansion downloader library: the names of an application's expansion files.
 */
package com.android.vending.expansion.downloader;

import android.content.Context;

public class l {

    /** "main.<versionCode>.<package>.obb", or "patch.<versionCode>.<package>.obb" when not main. */
    public static String a(Context context, boolean main, int versionCode) {
        return (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }
}
