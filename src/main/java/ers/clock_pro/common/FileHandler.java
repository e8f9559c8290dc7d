/*
 * Saves and loads one text blob in the app-private file config.txt. Writing replaces the whole
 * file, and reading returns the contents with the line breaks removed.
 */
package ers.clock_pro.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHandler {

	public static void writeToFile(String data, Context context) {
		// MODE_PRIVATE overwrites any existing content, and try-with-resources closes and flushes
		// the writer even if write throws.
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE))) {
			outputStreamWriter.write(data);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromFile(Context context) {
		String ret = "";
		try (InputStream inputStream = context.openFileInput("config.txt")) {
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				// readLine strips line terminators, so a file holding "a\nb" is returned as "ab".
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				ret = stringBuilder.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
