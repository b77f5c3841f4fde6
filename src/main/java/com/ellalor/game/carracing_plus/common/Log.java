/*
 * Wraps android.util.Log behind one static switch, HAYABUSA_DEBUG_LOG. While it is false, every
 * method returns -1 and logs nothing; otherwise each forwards to the platform logger and returns
 * its result.
 */
package com.ellalor.game.carracing_plus.common;

public class Log {
	public static boolean HAYABUSA_DEBUG_LOG = false;

	private  static final String TAG = "WAE TEST"; 

	public static int d(String tag, String message) {
		if (!HAYABUSA_DEBUG_LOG) return  -1;

		return android.util.Log.d(tag, message); 
	}

	public static int e(String tag, String message) {
		if (!HAYABUSA_DEBUG_LOG) return  -1;
		String tag2 = tag;
		// Unlike d, this method and i, v and w replace a null or blank tag with the default TAG
		// before logging.
		if (null == tag || tag.trim().equals("")) {
			tag2 = TAG;
		}

		return android.util.Log.e(tag2, message);
	}

	public static int i(String tag, String message) {
		if (! HAYABUSA_DEBUG_LOG ) return  -1;
		String tag2 = tag;
		if (null == tag || tag.trim().equals("")) {
			tag2 = TAG;
		}
		return  android.util.Log.i(tag2, message);
	}

	public static int v(String tag, String message) {
		if (!HAYABUSA_DEBUG_LOG) return  -1;
		String tag2 = tag;
		if (null == tag || tag.trim().equals("")) {
			tag2 = TAG;
		}
		return android.util.Log.v(tag2, message);
	}

	public static int w(String tag, String message) {
		if (!HAYABUSA_DEBUG_LOG) return  -1;
		String tag2 = tag;
		if (null == tag || tag.trim().equals("")) {
			tag2 = TAG;
		}
		return android.util.Log.w(tag2, message);
	}
}
