/*
 * Runnable that builds a KDNativeWebWindow for a native handle on the context's activity. Because
 * run returns nothing, it hands the window back through slot 0 of the caller's one-element array.
 */
package com.kd.bridge;

class NativeWebWindowCreator implements Runnable {
	
	final KDNativeContext context;
	final KDNativeWebWindow[] result;
	final int nativeHandle;
	
	NativeWebWindowCreator(KDNativeContext context, KDNativeWebWindow[] result,
			int nativeHandle) {
		this.context = context;
		this.result = result;
		this.nativeHandle = nativeHandle;
	}

	@Override
	public void run() {
		this.result[0] = new KDNativeWebWindow(
				context.m_Activity, this.nativeHandle);
	}
}
