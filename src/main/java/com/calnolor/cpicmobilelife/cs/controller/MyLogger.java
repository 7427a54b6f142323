/*
 * Wraps android.util.Log behind one shared instance that tags every message "[DroidGap]". Messages
 * below the static logLevel threshold are dropped, and each one that prints is prefixed with the
 * calling thread, file and line, found by walking the stack. logFlag switches all output off at
 * once. Both e overloads also append the message to a log file on external storage through
 * toSDFile before they check the level, so errors reach the file even when logLevel silences
 * Logcat.
 */
package com.calnolor.cpicmobilelife.cs.controller;

import android.os.Environment;
import android.util.Log;

import com.calnolor.cpicmobilelife.CPICPApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLogger {

	/**
	 * Lowest priority that reaches Logcat, compared with the android.util.Log constants; for
	 * example WARN makes i, v and d return early while w and e still print.
	 */
	public static int logLevel = android.util.Log.VERBOSE;
	
	private static boolean logFlag = true;

	private static MyLogger logger = new MyLogger();
	
	private static final String tag = "[DroidGap]";
	
	private MyLogger() {
		// 保证单一
	}

	// 产生一个对数类
	public static MyLogger getLogger() {
		return logger;
	}

	// 根据当前调用此模块的的函数产生标签
	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		// Skips native frames, the frames of Thread (getStackTrace itself) and the frames of this
		// class, so the first frame left is the caller of i, v, w, e or d, rendered like "[ main:
		// Foo.java:42 ]"; if no such frame exists the method returns null and the message is
		// logged without a prefix.
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}
			return "[ " + Thread.currentThread().getName() + ": "+ st.getFileName() + ":" + st.getLineNumber() + " ]";
			
		}

		return null;
	}

	public void i(Object str) {
		if (logFlag) {
			if (logLevel > android.util.Log.INFO) {
				return;
			}
			String name = getFunctionName();
			if (name != null) {
				Log.i(tag, name + " - " + str);
			} else {
				Log.i(tag, str.toString());
			}
		}
	}

	public void v(Object str) {
		if (logFlag) {
			if (logLevel > android.util.Log.VERBOSE) {
				return;
			}
			String name = getFunctionName();
			if (name != null) {
				Log.v(tag, name + " - " + str);
			} else {
				Log.v(tag, str.toString());
			}
		}
	}
	
    public void w(Object str) {
		if (logFlag) {
			if (logLevel > android.util.Log.WARN) {
				return;
			}
			String name = getFunctionName();
			if (name != null) {
				Log.w(tag, name + " - " + str);
			} else {
				Log.w(tag, str.toString());
			}
		}
	}

	public void e(Object str) {
		if (logFlag) {
			// The file write happens before the level check, so raising logLevel above ERROR still
			// leaves the entry in the file.
			toSDFile(str.toString());
			if (logLevel > android.util.Log.ERROR) {
				return;
			}
			String name = getFunctionName();
			if (name != null) {
				Log.e(tag, name + " - " + str);
			} else {
				Log.e(tag, str.toString());
			}
		}
	}

	public void e(Exception ex) {
		if (logFlag) {
			toSDFile(ex);
			if (logLevel > android.util.Log.ERROR) {
				return;
			}
			// Passes the whole exception to Log.e so its stack trace is printed; no caller prefix
			// is added on this path.
			Log.e(tag, "error", ex);
		}
	}

	public void d(Object str) {
		if (logFlag) {
			if (logLevel > android.util.Log.DEBUG) {
				return;
			}
			String name = getFunctionName();
			if (name != null) {
				Log.d(tag, name + " - " + str);
			} else {
				Log.d(tag, str.toString());
			}
		}
	}
	
	/**
	 * 在外置存储卡上写入日志
	 * @param msg:包括类名称和异常堆栈信息
	 */
	public void toSDFile(final Object msg)
	{
		//开发环境不需要将错误存入日志
		if(CPICPApplication.isProDevFlag==true || !android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
		{
			// Nothing is written when the development flag is set or external storage is not
			// mounted for writing.
			return;
		}
		
		String str = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(new Date()).trim();
		File directory = Environment.getExternalStorageDirectory();
		File dir = new File(directory, "cpicEInsuranceAndroidmobile");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File log = new File(dir, CPICPApplication.logFileName);
		// 只保留当前日志文件，删除目录中的其他文件
		if (dir.isDirectory()) {
			// Every other file in the folder is deleted on each call, compared by name without
			// regard to case, so only the current log file survives.
			File files[] = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!(files[i].getName()).equalsIgnoreCase(log.getName()))
					files[i].delete();
			}
		}
		FileWriter fw;
		try {
			// Opened in append mode, so each call adds one timestamped line ending in CRLF; a
			// write failure is only printed and does not reach the caller.
			fw = new FileWriter(log, true);
			fw.write(str + " " + msg.toString() + "\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
