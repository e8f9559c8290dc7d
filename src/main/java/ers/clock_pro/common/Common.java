/*
 * Static helpers that convert values to and from string forms: booleans to "1" or "0", "HH:mm"
 * times to seconds, and templates between Base64 text and bytes.
 */
package ers.clock_pro.common;

import android.util.Base64;
import android.util.Log;

public class Common {
	private static final String TAG = Common.class.getSimpleName();

	public static String booleanToStr(boolean bool) {
		Log.d(TAG, "booleanToStr()");

		return bool ? "1" : "0";
	}

	public static int timeStringToIntSeconds(String time) {
		Log.d(TAG, "timeStringToSeconds");

		// Only hours and minutes count, and any seconds part is ignored, so "08:30" and "08:30:15"
		// both give 8*3600 + 30*60 = 30600. Input without a colon throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = time.split(":");
		return (Integer.parseInt(parts[0]) * 60 * 60) + (Integer.parseInt(parts[1]) * 60);
	}

	public static byte[] templateToBytes(String templateString) {
		Log.d(TAG, "templateToBytes()");

		// "%2B" is the URL-encoded plus sign, and restoring it keeps Base64 plus characters intact
		// before decoding.
		templateString = templateString.replace("%2B", "+");

		return Base64.decode(templateString, Base64.NO_WRAP);
	}

	public static String bytesToTemplate(byte[] template) {
		Log.d(TAG, "bytesToTemplate()");

		return Base64.encodeToString(template, Base64.NO_WRAP);
	}


}
