/*
 * Stand-in for singlewolf.logtofile.Log (a log-to-file library): each line goes to logcat and is
 * appended to the log file set by setArgument, one file a day; the log upload zips that folder.
 * setArgument(path, toFile, toLogcat, keepDays): the day's file is the given path, earlier days are
 * renamed to "<name>.yyyyMMdd" and only the last keepDays of them are kept.
 */
package singlewolf.logtofile;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Log {

	private static final String TAG = "logtofile";
	private static File logFile;
	private static boolean toFile = false;
	private static boolean toLogcat = true;
	private static int keepDays = 2;

	public Log(Context context) {
	}

	public void setArgument(String logFilePath, boolean writeFile, boolean writeLogcat, int days) {
		synchronized (Log.class) {
			logFile = new File(logFilePath);
			toFile = writeFile;
			toLogcat = writeLogcat;
			keepDays = days;
		}
	}

	public static void i(String msg) {
		write("I", msg, null);
	}

	public static void i(String msg, Throwable tr) {
		write("I", msg, tr);
	}

	public static void d(String msg) {
		write("D", msg, null);
	}

	public static void e(String msg) {
		write("E", msg, null);
	}

	public static void e(String msg, Throwable tr) {
		write("E", msg, tr);
	}

	private static synchronized void write(String level, String msg, Throwable tr) {
		if (toLogcat) {
			if ("E".equals(level)) {
				android.util.Log.e(TAG, String.valueOf(msg), tr);
			} else {
				android.util.Log.i(TAG, String.valueOf(msg), tr);
			}
		}
		if (!toFile || logFile == null) {
			return;
		}
		Date now = new Date();
		FileWriter fw = null;
		try {
			roll(now);
			fw = new FileWriter(logFile, true);
			fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
					+ " " + level + " " + msg + "\n");
			if (tr != null) {
				StringWriter sw = new StringWriter();
				tr.printStackTrace(new PrintWriter(sw));
				fw.write(sw.toString());
			}
		} catch (IOException e) {
			android.util.Log.e(TAG, "write log file failed", e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** 跨天时把旧文件改名为 name.yyyyMMdd，并只保留最近 keepDays 个 */
	private static void roll(Date now) {
		File dir = logFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		if (logFile.exists() && !day.format(new Date(logFile.lastModified())).equals(day.format(now))) {
			logFile.renameTo(new File(dir, logFile.getName() + "." + day.format(new Date(logFile.lastModified()))));
		}
		final String prefix = logFile.getName() + ".";
		String[] old = dir == null ? null : dir.list();
		if (old == null) {
			return;
		}
		Arrays.sort(old);
		int count = 0;
		for (int i = old.length - 1; i >= 0; i--) {
			if (old[i].startsWith(prefix) && ++count > keepDays) {
				new File(dir, old[i]).delete();
			}
		}
	}
}
