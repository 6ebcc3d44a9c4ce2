/*
 * File filter that accepts readable files whose path does not end in .origin and whose parent is
 * not named Downloads; readable directories are passed to KDLauncherActivity.scanAssetDirectory
 * and then rejected.
 */
package com.kd.bridge;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

final class AssetFileFilter implements FileFilter {

    public boolean accept(File pathname) {
        if (!pathname.canRead()) 
        	return false;

        // Checked before the directory test, so directories directly inside a Downloads folder are
        // not scanned either.
        if (pathname.getParentFile().getName().equals("Downloads"))
        	return false;
        
        if (pathname.isDirectory()) {
        	try {
        		KDLauncherActivity.scanAssetDirectory(pathname);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return false;
        }
        
		return !pathname.getPath().endsWith(".origin");
	}
}
