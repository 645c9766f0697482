/*
 * Writes debug, info, error and warning messages to the Android log under one fixed tag, skipping
 * each call while the shared static switch is off.
 */
package com.quavovex.lib.log;

import android.util.Log;

public class Logger {
	
	private static final String TAG_NAME = "NeenahCabinet";
	/**
	 * Process-wide, so setEnabled affects every later call from any caller.
	 */
	private static boolean isEnabled = true;
	
	public static void debug(String msg){
		if(isEnabled){
			Log.d(TAG_NAME, msg);
		}
	}
	
	public static boolean isEnabled() {
		return isEnabled;
	}

	public static void setEnabled(boolean isEnabled) {
		Logger.isEnabled = isEnabled;
	}

	public static void info(String msg){
		if(isEnabled){
			Log.i(TAG_NAME, msg);
		}
	}
	
	public static void error(String msg){
		if(isEnabled){
			Log.e(TAG_NAME, msg);
		}	
	}
	
	public static void warning(String msg){
		if(isEnabled){
			Log.w(TAG_NAME, msg);
		}
	}
}
