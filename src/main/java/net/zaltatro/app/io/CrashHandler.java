/*
 * Process-wide handler for uncaught exceptions, created lazily as a singleton whose constructor
 * installs it as the thread default and keeps the previous default. Until enable() is called it
 * only forwards to that previous handler. Once enabled, it shows a toast on a helper thread,
 * writes version, optional device build info and stack traces to a crash file, calls the listener,
 * then pauses and kills the process.
 */
package net.zaltatro.app.io;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import net.zaltatro.nuorui.R;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.SystemInfo;
import net.zaltatro.app.util.ToastUtil;

/**
 * 捕捉运行时应用程序崩溃，并在崩溃后结束应用程序进程。
 * 崩溃异常信息会被保存在本地
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 接口回调 */
	private CrashListener listener;

	/** 单例对象 */
	private static volatile CrashHandler instance = null;

	/** 捕捉程序崩溃是否可用，默认不启用此功能 */
	private boolean enabled;

	/** 默认异常处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/** 是否捕获系统构建信息 */
	private boolean includeSystemInfo = true;

	/**
	 * 对外的单例快速访问接口
	 *
	 * @return 获取一个单例的应用程序全局崩溃异常捕获对象
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * 私有的构造函数，保证类的单例
	 */
	private CrashHandler() {
		// The previous default is captured before it is replaced, so it can be forwarded to;
		// getInstance must run before a crash for this handler to be installed at all.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}


	public void enable() {
		this.enabled = true;
	}


	public void setIncludeSystemInfo(boolean includeSystemInfo) {
		this.includeSystemInfo = includeSystemInfo;
	}

	/**
	 * 发生异常时的处理方法
	 */
	@Override public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();

		if (!enabled) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// handleException returns false only for a null throwable, which is forwarded; when no
			// previous handler was captured, the condition short-circuits, handleException is not
			// called, and the process ends without a log.
			if ((defaultHandler != null) && !handleException(ex)) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				// 退出程序进程
				if (AppUtil.isDebug())
					LogWriter.getInstance().debug("crash thread:" + Thread.currentThread().toString());

				try {
					// The toast thread started in handleException runs during this two-second
					// pause, before the process is killed.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	}

	/**
	 * 本地捕获异常崩溃
	 *
	 * @param ex 崩溃的异常信息
	 * @return 对保存的异常进行处理
	 */
	private boolean handleException(Throwable ex) {
		if ((ex == null)) {
			return false;
		}
		new Thread(new Runnable() {
			@Override public void run() {
				// Toast needs a thread with a Looper, so this helper thread prepares its own and
				// then loops.
				Looper.prepare();
				ToastUtil.showShortText(
						AppUtil.getAppContext().getString(R.string.base_error_crash));
				Looper.loop();
			}
		}).start();

		saveCrashLog(ex);
		if (listener != null) {
			listener.onCrash();
		}
		return true;
	}

	/**
	 * 收集、保存日志
	 */
	private void saveCrashLog(Throwable ex) {
		StringBuilder log = new StringBuilder();
		log.append("VersionName").append(" = ").append(AppUtil.getVersionName()).append("\n");
		log.append("VersionCode").append(" = ").append(AppUtil.getVersionCode()).append("\n");

		if (includeSystemInfo) {
			Map<String, String> info = SystemInfo.getDeviceBuildInfo();
			for (Map.Entry<String, String> entry : info.entrySet()) {
				String key = entry.getKey();
				String val = entry.getValue();
				log.append(key).append(" = ").append(val).append("\n");
			}
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// printStackTrace already prints the "Caused by" chain, so each cause appears again here
		// as its own full trace.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		log.append(writer.toString());

		if (AppUtil.isDebug())
			LogWriter.getInstance().debug(log.toString());

		// 外部存储已挂载时保存日志文件
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			String tm = DateUtil.formatDate(new Date(), "yyyy-MM-dd_hh-mm-ss");
			// The name joins the app suffix, "_CrashLog_" and the timestamp; writeToFile appends
			// the text with no permission check.
			String fileName = AppUtil.getAppSuffix() + "_CrashLog_" + tm + ".log";
			File saveFile = new File(AppUtil.getCrashDir(), fileName);
			FileUtils.writeToFile(saveFile, log.toString());
		}
	}


	public interface CrashListener {
		void onCrash();
	}

	/**
	 * 设置崩溃异常回调，在异常后，并且需要在应用崩溃前执行的回调
	 */
	public void setCrashListener(CrashListener listener) {
		this.listener = listener;
	}
}
