/*
 * Process-wide singleton that init installs in front of the previous default uncaught-exception
 * handler. On a crash it writes the stack trace to the log file together with the package name,
 * device model, OS release and thread name. It then hands the exception to the previous handler
 * when there was one, so the default crash behaviour still follows.
 */
package com.cytarix.pec.exception;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import singlewolf.logtofile.Log;

/**
 * 未捕获异常处理：把异常信息写入日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Log.e("程序异常退出，包名：" + mContext.getPackageName() + "，机型：" + Build.MODEL + "，系统："
				+ Build.VERSION.RELEASE + "，线程：" + thread.getName() + "\n" + writer.toString());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
