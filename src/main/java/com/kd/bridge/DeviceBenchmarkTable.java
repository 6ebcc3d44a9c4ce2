package com.kd.bridge;

import android.os.Build;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Maps device, board and build names to a performance rating; a later entry with the same name
 * overwrites an earlier one.
 */
public final class DeviceBenchmarkTable extends Hashtable<String, Integer> {
	
	// deviceName is the Build.BOARD, and if that doesn't exist, then the build device.
	public static final String deviceName = (!Build.BOARD.equals("unknown")) ? Build.BOARD : Build.DEVICE;
	
	// Initialize table with some device benchmarks and load the benchmark table resource.
	public DeviceBenchmarkTable() {
		this.put("iphone", 470);
		this.put("iphone3gs", 1080);
		this.put("iphone4", 1040);
		this.put("ipad", 900);
		this.put("ipad2", 1700);

		try {
			InputStream stream = this.getClass().getResourceAsStream("KDBenchmark.csv");
			// Records are separated by ';'. Field 2 holds the rating, and fields 4 and 6 hold
			// comma-separated names.
			RecordReader reader = new RecordReader(new InputStreamReader(stream), ';');
			try {
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			
				reader.readRecord(); // skip first line
			
				String[] record;
				while ((record = reader.readRecord()) != null) {
					// A record with fewer than seven fields or a non-numeric rating throws and stops
					// loading, but the entries already added remain.
					int rating = Integer.parseInt(record[2]);
				
					splitter.setString(record[4]);
					for (String device : splitter)
						this.put(device, rating);
				
					splitter.setString(record[6]);
					for (String build : splitter)
						this.put(build, rating);
				}
			} finally {
				reader.close();
				stream.close();
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		// Do not use the benchmark for Nook devices.
		if (Build.BRAND.equals("nook"))
			this.remove(deviceName);
	}
}
