/*
 * Holds the shared preference keys and mode strings, plus three file helpers: one checks whether a
 * file exists in the app's private files directory, and a pair writes and reads back a single text
 * file in a hidden folder on external storage. The writer and the reader build the same path,
 * "<external storage root>/.water/.water". So a string saved by externalstorage is returned by
 * readexterbnalstorage, ending in a newline. The key constants are read elsewhere, for example
 * IS_LOGGED_IN and DATA_MODEL in DialogPopup.
 */
package common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AppConstants {

	public final static String APP_MODE_TEST = "test";
	public final static String APP_MODE_LIVE = "live";

	public static final String EMAIL_ADDRESS = "support@app.example";
	public static final String EMAIL_ADDRESS2 = "admin@app.example";

	/**
	 * These strings are used as keys into Prefs, so renaming a value orphans anything already
	 * stored under the old key.
	 */
	public static final String DATA_MODEL = "DATA_MODEL";
	public static final String SIGNUP_MODAL_DATA = "SIGNUP_MODAL_DATA";
	public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
	public static final String IS_FIRST_TIME = "IS_FIRST_TIME";
	public static final String IS_OFFLINE = "IS_OFFLINE";
	public static final String IS_ACTIVATED = "IS_ACTIVATED";
	public static final String ACTIVATED_DAY = "ACTIVATED_DAY";
	public static final String IS_BLOCKED = "IS_BLOCKED";
	public static final String CONTINUE_DAY = "CONTINUE_DAY";
	public static final String TRIAL_DAY = "TRIAL_DAY";

	//***********************************Read Write  ANDROID EXTERNAL STORAGE******************************************************************************************
	public static boolean fileExistance(String fname,Context context){

		// getFileStreamPath resolves fname inside the app's private files directory, not external
		// storage. So this check does not see the file written by externalstorage.
		File file = context.getFileStreamPath(fname);
		return file.exists();
	}


	public static void externalstorage(Context cont, String text) {

		try {
			// Must match the path built in readexterbnalstorage. mkdirs creates both missing
			// levels at once, and its result is not checked.
			File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.water/");
			if(!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, ".water");
			gpxfile.createNewFile();
			// FileOutputStream opened without append truncates the file, so each call replaces the
			// previous text rather than adding to it.
			FileOutputStream f = new FileOutputStream(gpxfile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(f);
			myOutWriter.append(text);
			myOutWriter.close();
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readexterbnalstorage(){
		StringBuffer datax = new StringBuffer();
		String text = "";
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File root = new File(sdCard.getAbsolutePath() + "/.water/");
			File gpxfile = new File(root, ".water");
			if(gpxfile.exists()){
				FileInputStream fIn = new FileInputStream(gpxfile);
				BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));

				String line;
				while ((line = myReader.readLine()) != null) {
					// Every line read gets "\n" appended. For example, a file holding "abc" with
					// no final newline comes back as "abc\n".
					text = text + line + "\n";
				}
				myReader.close();
				return text;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns the empty string when the file does not exist or an IOException occurs, so
		// callers cannot tell a missing file from an empty one.
		return text;
	}
}
