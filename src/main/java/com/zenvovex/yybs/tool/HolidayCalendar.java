/*
 * Looks up holiday names by calendar day from a bundled asset list plus a downloaded copy.
 * ensureLoaded lazily fills a shared map from both sources, and getHoliday reads that map.
 * checkUpdate uses a sync file holding the day value of the last attempt to decide whether to
 * start a background download. The download overwrites the local copy, reloads it into the same
 * map and stamps the sync file. Days are compared as year*372 + month*31 + day.
 */
package com.zenvovex.yybs.tool;

import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.unit.AdHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HolidayCalendar {
	/**
	 * Largest day value found in any loaded line. It only grows, and checkUpdate measures
	 * staleness against it.
	 */
	private static int latestDate = 0;
	private static Map<String, String> holidayCache;

	private static String getJieriFilePath() {
		return AdHelper.getAppDir() + "jieri";
	}
	private static String getJieriFileName() {
		return "jieri.txt";
	}
	private static String getSynFilePath() {
		return AdHelper.getAppDir() + "jierisyn";
	}
	
	/**
	 * The body goes into a fixed 512 KiB buffer, so at most that many bytes are decoded as UTF-8.
	 * A single read may return only part of the body, hence the loop. A connect timeout of 0 waits
	 * without limit.
	 */
	private static String fetchUrl(String address) throws IOException {
		URL url = new URL(address);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(0);
		con.setDoInput(true);
		con.connect();
		InputStream is = con.getInputStream();
		byte buff[] = new byte[512 * 1024];
		int len = is.read(buff);
		// 一次read可能读不全，继续读到缓冲区满或流结束
		while (len > 0 && len < buff.length) {
			int more = is.read(buff, len, buff.length - len);
			if (more <= 0)
				break;
			len += more;
		}
		is.close();
		con.disconnect();
		return new String(Arrays.copyOfRange(buff, 0, len), "UTF-8");
	}

	public static void checkUpdate() {
		try {
			ensureLoaded();
			File synfile = new File(getSynFilePath());
			if (!synfile.exists()) {
				synfile.createNewFile();
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(synfile), "UTF-8"));
				bw.write("0");
				bw.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(synfile), "UTF-8"));
			String line = br.readLine();
			br.close();
			if (line == null)
				line = "0";
			int lastDate = Integer.valueOf(line);
			GregorianCalendar gc = new GregorianCalendar();
			Date date = new Date();
			gc.setTime(date);
			// Same scale as the file data: month 3, day 5 adds 3*31 + 5 = 98 to year*372, so 30
			// units is about a month and 2 about two days.
			int currDate = gc.get(GregorianCalendar.YEAR) * 12 * 31
					+ (gc.get(GregorianCalendar.MONTH) + 1) * 31
					+ gc.get(GregorianCalendar.DAY_OF_MONTH);
			// 超过一定时间，就进行更新，避免同步太频繁
			if (currDate - latestDate > 30) {
				// Together with the check above, a download needs the data to be over 30 units
				// behind today and the last attempt over 2 units ago. A new sync file holds 0,
				// which passes this check.
				if (currDate - lastDate > 2) {
					new Thread() {
						@Override
						public void run() {
							downloadAndCache();
						}
					}.start();
				}
			}
		} catch (Exception e) {
		}
	}

	private static void downloadAndCache() {
		try {
			String text = fetchUrl("http://holiday-data.example/tianqi/weather/"+getJieriFileName());
			if (text != null) {
				// 保存文本下来
				File currFile = new File(getJieriFilePath());
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(currFile), "UTF-8"));
				bw.write(text);
				bw.close();
				// Reloading merges into the existing map: new days are added, matching days are
				// overwritten, and nothing is removed.
				loadHolidays();
			}
		} catch (Exception e) {
		}
		// Runs even when the download or save failed, so a failed attempt also postpones the next
		// one by the 2-unit gap in checkUpdate.
		try {
			GregorianCalendar gc = new GregorianCalendar();
			Date date = new Date();
			gc.setTime(date);
			int currDate = gc.get(GregorianCalendar.YEAR) * 12 * 31
					+ (gc.get(GregorianCalendar.MONTH) + 1) * 31
					+ gc.get(GregorianCalendar.DAY_OF_MONTH);
			String synPath = getSynFilePath();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(synPath), "UTF-8"));
			bw.write(String.valueOf(currDate));
			bw.close();
		} catch (Exception e) {
		}
	}

	private static void loadHolidays() {
		// The asset is read first and the downloaded file second, so for the same day the
		// downloaded name wins. A missing or unreadable source only skips that source.
		for (String filePath : new String[] { getJieriFileName(), getJieriFilePath() }) {
			BufferedReader br = null;
			try {
				if (filePath.contains("/")) {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
				} else {
					InputStream is = CustomApplication.instance.getAssets().open("jieri.txt");
					br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				}
				String line = null;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;
					// Only lines with exactly four '-'-separated fields, year-month-day-name, are
					// used, so a name containing '-' skips its line. A non-numeric field throws
					// and ends reading of that source.
					String[] bits = line.split("-");
					if (bits.length == 4) {
						int year = Integer.valueOf(bits[0]);
						int month = Integer.valueOf(bits[1]);
						int day = Integer.valueOf(bits[2]);
						int dateValue = year * 12 * 31 + month * 31 + day;
						if (dateValue > latestDate)
							latestDate = dateValue;
						// Integer.valueOf drops leading zeros, so a month written "03" becomes
						// "3", matching the unpadded key that getHoliday builds.
						String date = Integer.valueOf(bits[0]) + "-";
						date += Integer.valueOf(bits[1]);
						date += "-";
						date += Integer.valueOf(bits[2]);
						holidayCache.put(date, bits[3]);
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String getHoliday(Date date) {
		ensureLoaded();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		String curDate = String.valueOf(gc.get(GregorianCalendar.YEAR)) + "-";
		curDate += String.valueOf(gc.get(GregorianCalendar.MONTH) + 1);
		curDate += "-";
		curDate += String.valueOf(gc.get(GregorianCalendar.DAY_OF_MONTH));
		String name = holidayCache.get(curDate);
		if (name == null)
			return "";
		else
			return name;
	}

	private static void ensureLoaded() {
		if (holidayCache == null) {
			// The download thread reloads it while the calendar reads it.
			holidayCache = new ConcurrentHashMap<String, String>();
			loadHolidays();
		}
	}
}
