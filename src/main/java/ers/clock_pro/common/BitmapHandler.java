package ers.clock_pro.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: Base64 in and out, scaling, app-private image files and downloads.
 */
public class BitmapHandler {
	private static final String TAG = BitmapHandler.class.getSimpleName();

	/**
	 * The file fileName in the app-private directory dirName; the directory is created when
	 * missing.
	 */
	public static File getFile(Context context, String fileName, String dirName) {
		return new File(context.getDir(dirName, Context.MODE_PRIVATE), fileName);
	}

	/**
	 * Decodes a Base64 image; null when the text is not a decodable image.
	 */
	public static Bitmap decodeBase64(String input) {
		try {
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "decodeBase64(): " + e.getMessage());
			return null;
		}
	}

	/**
	 * Scales the bitmap so that its longer side is at most maxImageSize, keeping its aspect ratio.
	 * A bitmap that is small enough is returned as it is.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
		if (ratio >= 1) {
			return realImage;
		}
		int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
		int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}

	/**
	 * Compresses the bitmap in the given format and returns it as Base64 without line breaks.
	 */
	public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
		ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		image.compress(compressFormat, quality, byteArrayOS);
		return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Downloads an image with a blocking GET; null when the download or decoding fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoInput(true);
			connection.connect();
			try (InputStream input = connection.getInputStream()) {
				return BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {
			Log.e(TAG, "getBitmapFromURL(): " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
