/*
 * Implements SaverInterface on Android: save writes the JSON to levels.json in the app's files
 * folder, and load reads levels.json from the packaged assets in 512-character chunks.
 */
package pl.evrelia.jelly_feed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Saver implements SaverInterface {

	public Saver(Context c) {
		context = c;
	}

	Context context;

	public void save(String json) {
		File file;
		try {
			// The app's own files folder: the working directory is not writable on Android.
			file = new File(context.getFilesDir(), "levels.json");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(json);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public String load() {
		String ret;
		try (InputStream is = context.getAssets().open("levels.json")) {
			InputStreamReader isr = new InputStreamReader(is);
			StringBuffer sb = new StringBuffer();
			char[] b = new char[512];
			int n;
			while ((n = isr.read(b)) != -1)
				sb.append(b, 0, n);
			isr.close();
			ret = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null when the asset is missing or cannot be read.
			ret = null;
		}
		return ret;
	}
}
