/*
 * Static helpers that report the total and free bytes of the external storage and of the data
 * partition through StatFs, and that format a byte count as text. The external figures are -1 when
 * that storage is not mounted.
 */
package com.zenvovex.yybs.file;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class HIMA_MemeryAdmin extends Activity {

	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#.0");

	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static long getExternalAvailableSize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Both values are widened to long before multiplying, so large volumes do not overflow
			// int.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	public static long getDataAvailableSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Picks the unit by integer division. For example, 1536 / 1024 = 1 and 1536 / 1048576 = 0, so
	 * 1.5 is printed as "1.5KB". Below 1024 bytes no decimals appear, so -1 from the size methods
	 * prints as "-1B".
	 */
	public static String formatSize(long size) {
		String fileSizeString = "";
		if (size / 1024 == 0) {
			fileSizeString = size + "B";
		} else if (size / 1048576 == 0) {
			fileSizeString = fileDecimalFormat.format((double) size / 1024)
					+ "KB";
		} else if (size / 1073741824 == 0) {
			fileSizeString = fileDecimalFormat.format((double) size / 1048576)
					+ "MB";
		} else {
			fileSizeString = fileDecimalFormat
					.format((double) size / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	public static long getExternalTotalSize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}

	public static long getDataTotalSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

}
