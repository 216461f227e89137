/*
 * Keeps a single log file and appends timestamped lines to it; the file is cleared on creation and
 * again whenever the day changes. It lives in the external storage root when that is mounted,
 * otherwise in the app's private files directory.
 */
package com.talsatra.posonline.baidu.service;

import android.os.Environment;

import com.talsatra.posonline.baidu.PosOnlineApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	/**
	 * Day of the week (Date.getDay, 0 to 6) when the file was last recreated; a write on a
	 * different weekday clears the log.
	 */
	private int mDay;
	private File mSaveFile;

	public LogUtil() throws IOException {
		String path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString();
		} else {
			path = PosOnlineApp.pThis.getFilesDir().toString();
		}
		mSaveFile = new File(path + "/" + "posonline.log");
		resetLog();
	}

	private void resetLog() throws IOException {
		if (mSaveFile.exists()) {
			mSaveFile.delete();
		}
		if (mSaveFile.exists()) {
			mSaveFile.canWrite();
		} else {
			mSaveFile.createNewFile();
			mDay = (new Date(System.currentTimeMillis())).getDay();
		}
	}

	public void writeLog(String log) throws IOException {
		Date now = new Date(System.currentTimeMillis());
		if (now.getDay() != mDay) {
			resetLog();
		}

		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm:ss");

		// Each entry becomes the formatted time, a space, the message and CR LF, so writing
		// "start" yields one line ending in " start\r\n".
		log = fmt.format(now) + " " + log + "\r\n";
		// The writer opens in append mode and is closed after every entry, so nothing stays
		// buffered between calls.
		BufferedWriter mSaveFileWriter = new BufferedWriter(new FileWriter(mSaveFile, true));
		try {
			mSaveFileWriter.write(log);
		} finally {
			if (mSaveFileWriter != null) {
				mSaveFileWriter.close();
			}
		}
	}
}
