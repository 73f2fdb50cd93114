package com.quatelix.ihealthkeeper.utils.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.PackageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: logs an uncaught exception with the app version and device, then hands it on to
 * the handler that was installed before, so the crash itself still happens as usual.
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static CustomCrashHandler instance = new CustomCrashHandler();

	private Context mContext;
	/** The default handler found when this one was installed. */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return instance;
	}

	/**
	 * Installs this handler as the default uncaught-exception handler. Installing it again (a new
	 * Application in the same process) keeps the handler found the first time, so a crash is never
	 * handed back to this handler itself.
	 */
	public void setCustomCrashHanler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(crashInfo(thread, ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String crashInfo(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("crash at ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
				.append(" in thread ").append(thread.getName()).append('\n');
		sb.append("version: ").append(PackageUtil.getVersionName(mContext))
				.append(" (").append(PackageUtil.getVersionCode(mContext)).append(")\n");
		sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", SDK ").append(Build.VERSION.SDK_INT).append('\n');
		sb.append(Log.getStackTraceString(ex));
		return sb.toString();
	}
}
