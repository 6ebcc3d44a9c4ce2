/*
 * Activity that shows a fullscreen, titleless splash view when created and offers cached helpers:
 * the expansion-file directory, meta-data lookup, an absolute-position overlay layout and
 * landscape display metrics. onCreate fixes the orientation and window features first, then
 * installs the splash view and only then calls the superclass. Each cached helper builds its value
 * on first call and returns the same object afterwards. onDestroy finds the logo by id and clears
 * its drawable.
 */
package com.kd.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.File;

class SplashActivity extends Activity {
	
	/**
	 * Created in the constructor, so it binds to the thread that builds the activity, which for
	 * activities is the main thread.
	 */
	protected final Handler handler;

	public SplashActivity() {
		this.handler = new Handler();
	}
	
	private File expansionDir;
	
	/**
	 * Builds <external storage>/Android/data/<package>/files on first call and caches it; it only
	 * composes the path, and nothing on disk is checked or created.
	 */
	File getExpansionDir() {
		if (this.expansionDir == null) {
			File extDir = com.android.vending.expansion.downloader.Helpers.getExternalStorageDirectory();
			File androidDir = new File(extDir, "Android");
			File dataDir = new File(androidDir, "data");
			File packageDir = new File(dataDir, getPackageName());
			this.expansionDir = new File(packageDir, "files");
		}		
		return this.expansionDir;
	}
	
	/**
	 * Returns the string form of the value under key in this activity's manifest meta-data. It
	 * returns null when the component is unknown, there is no meta-data bundle or the key is
	 * absent. Non-string values come back through toString, e.g. a boolean true gives "true".
	 */
	String readMetaData(String key) {
		try {
			ComponentName comp = getIntent().getComponent();
			PackageManager packman = getPackageManager();
			ActivityInfo info = packman.getActivityInfo(comp, PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				Object value = bundle.get(key);
				if (value != null)
					return value.toString();
			}
		} catch (NameNotFoundException ex) { }
		
		return null;
	}
	
	private AbsoluteLayout contentLayout;
	
	/**
	 * Creates the overlay on first use and adds it above the current content, filling the window;
	 * later calls reuse it, so it is added only once.
	 */
	AbsoluteLayout getContentLayout() {
		if (this.contentLayout == null) {		
			this.contentLayout = new AbsoluteLayout(this);
			addContentView(this.contentLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL));
		}
		return this.contentLayout;
	}
	
	/**
	 * Returns the view that onCreate installs as the content. Subclasses can override it, and a
	 * null return leaves the content unset.
	 */
	protected View createSplashView() {
		ImageView logo = new ImageView(this);
		logo.setImageResource(DrawableIds.logo);
		// The same id lets onDestroy find this view again and release its drawable.
		logo.setId(DrawableIds.logo);
		
		String fillValue = readMetaData("KD_SPLASH_FILL");
		// A missing KD_SPLASH_FILL entry means no fill, and any value other than a
		// case-insensitive "true" also parses to false. With fill on, FIT_XY stretches the image
		// to the view without keeping its aspect ratio.
		boolean fillSplash = (fillValue != null) ? Boolean.parseBoolean(fillValue) : false;
		if (fillSplash)
			logo.setScaleType(ScaleType.FIT_XY);
		
		return logo;
	}
	
	private DisplayMetrics metrics;
	
	// Display metrics in landscape orientation, reduced by the system bars on some devices.
	public DisplayMetrics getDisplayMetrics() {
        if (this.metrics == null) {
	    	this.metrics = new DisplayMetrics();
			WindowManager man = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = man.getDefaultDisplay();
			display.getMetrics(this.metrics);
	    	int width = this.metrics.widthPixels;
	    	int height = this.metrics.heightPixels;
	    	// Puts the larger side in width so the result is landscape in any orientation, e.g.
	    	// 800x1280 becomes 1280x800.
	    	this.metrics.widthPixels = Math.max(width, height);
	    	this.metrics.heightPixels = Math.min(width, height);
	    	
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB ||
               Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
            	// On both Honeycomb releases 48 pixels come off the height, e.g. 1280x800 becomes
            	// 1280x752.
            	this.metrics.heightPixels -= 48;
	    	} else {
		    	String model = Build.MODEL;
		    	// One device model, matched by its exact model string, loses 20 pixels instead,
		    	// e.g. 1024x600 becomes 1024x580.
		    	if (model.equals("Kindle Fire"))
		    		this.metrics.heightPixels -= 20;
	    	}        	
        }
		return this.metrics;
	}
    
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
    	// Use the sensor-based variant of a fixed orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// The sensor variants exist from Gingerbread on, hence the version check; any other
			// requested orientation is left unchanged.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);		
		}
    
    	// Window features must be requested before content is set, so this precedes setContentView
    	// below.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	getWindow().setFormat(PixelFormat.RGBA_8888);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	View splashView = createSplashView();
    	if (splashView != null)
    		setContentView(splashView);
    	
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Finds the view by the id createSplashView gave the logo and drops its image. The null
		// check skips the step when no view has that id, e.g. when an override returned a
		// different view.
		ImageView logo = (ImageView) findViewById(DrawableIds.logo);
		if (logo != null)		
			logo.setImageDrawable(null);
	}
}
