/*
 * Static helpers for an Android app: Java-serialization byte round trips, file writing, unzipping
 * and deleting, version and package lookups, phone-number cleanup and checks, text width measuring
 * and wrapping, MD5 hex digests, and toasts and a logout dialog. Every method is stateless apart
 * from the shared logger, and several read the application singleton. Some helpers chain into
 * others: formatPhoneNoList runs each piece through filterPhoneNo and then checkPhone, encryptMD5
 * hands its digest to parseByte2HexStr, and upZipFile checks each entry with isInsideDir.
 * installAPK ends in exitMobileVideoIncludeNet, which calls exitMobileVideoNotIncludeNet and kills
 * the process, so nothing runs after it.
 */
package com.calnolor.cpicmobilelife.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.cpicmobilelife.CPICPApplication;
import com.calnolor.cpicmobilelife.R;
import com.calnolor.cpicmobilelife.alipay.BaseHelper;
import com.calnolor.cpicmobilelife.cs.controller.Controller;
import com.calnolor.cpicmobilelife.cs.controller.GlobalSetting;
import com.calnolor.cpicmobilelife.cs.controller.MyLogger;
import com.calnolor.cpicmobilelife.cs.controller.MyPreference;
import com.calnolor.cpicmobilelife.ui.view.CMCCDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UIUtils {
	private static final MyLogger logger = MyLogger.getLogger();

	/**
	 * Serializes with Java object serialization, so the object graph must be Serializable.
	 * Otherwise the exception is caught and logged and null is returned. A null argument also
	 * gives null.
	 */
	public static byte[] serialIn(Object object) {

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		byte[] buf = null;
		try {
			if (object != null) {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(object);
				buf = baos.toByteArray();
			}

		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				logger.e(e);
			}
		}

		return buf;

	}

	/**
	 * Reverse of serialIn. Null input, a corrupt stream or a class that cannot be resolved are all
	 * logged and yield null, so callers cannot tell a failure from a stored null.
	 */
	public static Object serialOut(byte[] bytes) {

		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object object = null;
		try {

			if (bytes != null) {
				bais = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bais);
				object = ois.readObject();
				if (object != null) {
					return object;
				}
			}

		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				logger.e(e);
			}
		}
		return null;
	}

	/**
	 * Dumps telephony state to the error log. Several of these getters need the phone-state
	 * permission and throw SecurityException without it, and nothing here catches that.
	 */
	public static void printTM(TelephonyManager t) {
		logger.e(t.getDataActivity());
		logger.e(t.getDataState());
		logger.e(t.getDeviceId());
		logger.e(t.getDeviceSoftwareVersion());
		logger.e(t.getLine1Number());
		logger.e(t.getNetworkCountryIso());
		logger.e(t.getNetworkCountryIso());
		logger.e(t.getNetworkOperator());
		logger.e(t.getNetworkOperatorName());
		logger.e(t.getNetworkType());
		logger.e(t.getPhoneType());

		logger.e(t.getSimCountryIso());
		logger.e(t.getSimOperator());
		logger.e(t.getSimOperatorName());
		logger.e(t.getSimSerialNumber());
		logger.e(t.getSimState());
		logger.e(t.getSubscriberId());
	}

	public static void printModel() {
		logger.e("----MODEL :" + Build.MODEL);
		logger.e("----BRAND :" + Build.BRAND);
		logger.e("----MANUFACTURER :" + Build.MANUFACTURER);
	}

	/**
	 * 将二进制写入文件
	 */
	public static int writeToFile(byte[] data, String path) throws IOException {

		// Empty data returns 0 without touching the file; otherwise any existing file is deleted
		// and recreated, written, and 1 is returned. Null data throws NullPointerException, and a
		// missing parent directory makes createNewFile throw IOException.
		boolean flag = true;
		if (data.length == 0) {
			flag = false;
		} else {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
			flag = true;
		}

		return flag ? 1 : 0;

	}

	/**
	 * Releases the controller, finishes the activity if given, sets the ad flag and then kills the
	 * app's own process, so statements after a call to this method never run.
	 */
	public static void exitMobileVideoNotIncludeNet(Activity acti,
			boolean isFinish) {
		logger.e("-------------exitMobileVideoNotIncludeNet--------------------");

		Controller.getInstance().release();
		if (acti != null) {
			acti.finish();
		}
		GlobalSetting.IS_SHOW_ADV = true;
		// 关闭进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Adds only a log line before delegating to exitMobileVideoNotIncludeNet.
	 */
	public static void exitMobileVideoIncludeNet(Activity acti,
			boolean isFinish) {
		logger.e("-------------user exit application--------------------");
		exitMobileVideoNotIncludeNet(acti, isFinish);
	}

	/**
	 * Reads the stored login user id from preferences through the application singleton.
	 */
	public static String getAppUUID() {
		// 读取本地保存的登录用户ID
		return MyPreference.getInstance(CPICPApplication.getInstance())
				.getLoginUserId();
	}

	/**
	 * return current app version
	 * 
	 * @return String type
	 */
	public static String getAppVersion() {

		StringBuffer curVersion = new StringBuffer();
		CPICPApplication app = CPICPApplication.getInstance();
		try {

			int versionCode = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0).versionCode;
			if (versionCode > 2000000) {
				for (int i = 0; i < 4; i++) {
					int digit = versionCode % 100;
					versionCode = versionCode / 100;
					curVersion.insert(0, "." + digit);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
		}
		logger.i("-------current  version-----" + curVersion);

		return curVersion != null && curVersion.length() > 1 ? curVersion
				.substring(1) : "";
	}

	/**
	 * 资源包名
	 */
	public static String getPackageName() {
		String packageName = "";
		CPICPApplication app = CPICPApplication.getInstance();
		try {
			// Looks up the package info for the app's own package name and returns its
			// packageName; a failed lookup is logged and "" is returned.
			packageName = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e);
		}
		logger.i("packageName" + packageName);
		return packageName;
	}

	/**
	 * 读取config.xml，返回配置表（读取失败时返回null）。
	 */
	public static HashMap<String, Object> initConfig() {
		HashMap<String, Object> hm = null;
		AssetManager am = CPICPApplication.getInstance().getAssets();
		InputStream is;
		try {
			is = am.open("config.xml");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[3072];
			int len = 0;
			try {
				// Copies the asset in 3072-byte chunks until read returns -1. A read failure is
				// logged, both streams are still closed, and the method goes on to build the map.
				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
					baos.flush();
				}
			} catch (IOException e) {
				logger.e("::::::::::::::::::::::: load config file is error : "
						+ e.getMessage());
			} finally {
				if (baos != null) {
					baos.close();
				}
				if (is != null) {
					is.close();
				}
			}
			buf = baos.toByteArray();
			hm = new HashMap<String, Object>();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hm;

	}

	/**
	 * 解压缩功能. 将zipFile文件解压到folderPath目录下.
	 */
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		// The target directory is created if needed. Each entry's path is resolved and checked
		// with isInsideDir before anything is written, and an entry that falls outside the
		// directory aborts the whole extraction with ZipException.
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		// Entry names come already decoded by the zip reader, so entry paths and the base dir are
		// used as they are on both sides of the containment check.
		File baseDir = new File(folderPath + File.separator);
		InputStream in = null;
		OutputStream out = null;
		try {
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			try {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				in = zf.getInputStream(entry);
				String str = folderPath + File.separator + entry.getName();
				File desFile = new File(str);
				if (!isInsideDir(baseDir, desFile)) {
					throw new ZipException("Entry is outside of the target dir: "
							+ entry.getName());
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// The parent folders are created because an entry can name a file inside a folder
				// that has no entry of its own. An existing file is overwritten by the
				// FileOutputStream.
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}
				out = new FileOutputStream(desFile);
				byte buffer[] = new byte[1024];

				int realLength;
				while ((realLength = in.read(buffer)) > 0) {
					out.write(buffer, 0, realLength);
				}
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			}
		}
		} finally {
			zf.close();
		}

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is appended so that a sibling such as "/data/out2" does not pass as being inside
	 * "/data/out".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, and shows hours only when there is at
	 * least one. For example, 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
	 */
	public static String stringForTime(long timeMs) {

		Formatter mFormatter = new Formatter();
		StringBuilder mFormatBuilder = new StringBuilder();

		long totalSeconds = timeMs / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	// 删除文件，或递归删除文件夹中的文件
	public static boolean deletefile(File file) {
		// Deletes plain files, recursing into subfolders. Only files are removed; the folders
		// themselves, including the one passed in, stay. It returns true whatever the delete calls
		// report.
		if (file.isDirectory() == false) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory() == false) {
					filelist[i].delete();
				} else if (filelist[i].isDirectory()) {
					// 若是文件夹，继续递归
					deletefile(filelist[i]);
				}
			}
		}
		return true;
	}

	/**
	 * 安装安装包并退出应用
	 */
	public static void installAPK(String apkPath, Activity acti) {
		if (apkPath != null) {
			File install = new File(apkPath);
			if (install != null) {

				// Mode 644 lets other processes read the file. The MIME type is chosen from the
				// extension; a path ending in neither ".upk" nor ".apk" gets no data set on the
				// intent.
				BaseHelper.chmod("644", install.getAbsolutePath());
				Intent apkintent = new Intent();
				apkintent.setAction(Intent.ACTION_VIEW);
				apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (apkPath.endsWith(".upk")) {
					apkintent.setDataAndType(Uri.fromFile(install),
							"application/vnd.oms.package-archive");
				} else if (apkPath.endsWith(".apk")) {
					apkintent.setDataAndType(Uri.fromFile(install),
							"application/vnd.android.package-archive");
				}

				acti.startActivity(apkintent);
				// Starts the installer and then kills this process through the exit chain, so this
				// call does not return normally.
				UIUtils.exitMobileVideoIncludeNet(acti, true);
			}
		}
	}

	/**
	 * 号码校验
	 */
	public static boolean isValidMobile(String mobile) {
		if ("".equals(mobile)) {
			return false;
		}
		// The string must be exactly 11 digits: "1", then one of 3, 4, 5 or 8, then nine digits. A
		// null argument passes the empty check and throws NullPointerException in matches.
		String regex = "1[3458]{1}[0-9]{9}";
		return mobile.matches(regex);
	}

	/**
	 * 方法描述：判断是否为电话号码
	 * 
	 * @param telNum
	 * @return 是否为电话号码
	 */
	public static boolean checkPhone(String telNum) {
		// matches() tests the whole string against either branch, so the ^ and $ anchors add
		// nothing. For example, "13800138000" passes through the first branch ("1", "38", then
		// eight digits), while the second branch accepts 11-digit numbers starting 1340 to 1348.
		Pattern pattern = Pattern
				.compile("^1((3[5-9]|5[012789]|8[278])\\d{8})|(134[0-8]\\d{7})$");
		Matcher matcher = pattern.matcher(telNum);
		return matcher.matches();
	}

	/**
	 * 过滤电话号码，将有用的取有来，去掉前后的一些字符
	 * 
	 * @param strPhone
	 *            String
	 * @return String
	 */
	private static String filterPhoneNo(String strPhone) {

		// Strips one known prefix ("+86", "17951" or a single "0") and any trailing "[...]"
		// suffix, so "+8613800138000[home]" becomes "13800138000". A value ending in "]" without a
		// "[" makes indexOf return -1, and substring then throws.
		String temp;

		if (strPhone.startsWith("+86")) {
			if (strPhone.endsWith("]")) {
				temp = strPhone.substring(3, strPhone.indexOf("["));
			} else {
				temp = strPhone.substring(3);
			}
		} else if (strPhone.startsWith("17951")) {
			if (strPhone.endsWith("]")) {
				temp = strPhone.substring(5, strPhone.indexOf("["));
			} else {
				temp = strPhone.substring(5);
			}
		} else if (strPhone.startsWith("0")) {
			if (strPhone.endsWith("]")) {
				temp = strPhone.substring(1, strPhone.indexOf("["));
			} else {
				temp = strPhone.substring(1);
			}
		} else if (strPhone.endsWith("]")) {
			temp = strPhone.substring(0, strPhone.indexOf("["));
		} else {
			temp = strPhone;
		}

		return temp;
	}

	/**
	 * 格式化电话号码列表，过滤掉不符合规它的电话号码，保留符合规范的
	 * 
	 * @param strPhoneNoList
	 *            传入的电话号码列表以","隔开
	 * @return String 符合规范的电话号码列表处理后以","隔开
	 */
	public static String formatPhoneNoList(String strPhoneNoList) {
		// Splits on commas, cleans each piece and keeps only those checkPhone accepts, joined
		// again with commas. For example, "+8613800138000,12345" gives "13800138000", and an empty
		// input gives "".
		String phones[] = strPhoneNoList.split(",");
		String phone;
		StringBuffer formatResult = new StringBuffer("");
		for (int i = 0; i < phones.length; i++) {
			phone = filterPhoneNo(phones[i]);
			if (checkPhone(phone)) {
				if (formatResult.length() == 0) {
					formatResult.append(phone);
				} else {
					formatResult.append("," + phone);
				}
			}
		}
		logger.d("" + formatResult.toString());
		return formatResult.toString();
	}

	/**
	 * 初始化描述字符串
	 * 
	 * @param describeList
	 *            包含描述列表的字符串
	 * @param wordSum
	 *            每行的长度
	 */
	public static String initializeDesc(String describeList, int wordSum) {
		// Eight leading spaces indent the first line. Spaces weigh 1, ASCII digits and letters
		// weigh 3, and any other character weighs 4.
		StringBuffer text = new StringBuffer("        " + describeList);
		int charNumber = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == ' ') {
				charNumber += 1;
			} else if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
				charNumber += 3;
			} else if ((text.charAt(i) >= 'a' && text.charAt(i) <= 'z')
					|| (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z')) {
				charNumber += 3;
			} else {
				charNumber += 4;
			}
			// A break is made when the running weight is a multiple of any of wordSum-3 to
			// wordSum. For wordSum 10, a weight of 7, 8, 9 or 10 fires, but a weight of 11 through
			// 13 does not, so a line can run past wordSum. A wordSum from 0 to 3 puts a zero
			// divisor here and throws ArithmeticException.
			if (charNumber % (wordSum - 3) == 0
					|| charNumber % (wordSum - 2) == 0
					|| charNumber % (wordSum - 1) == 0
					|| charNumber % wordSum == 0) {
				// The newline goes in front of the character just counted, and the next loop pass
				// visits that same character again, so it also counts toward the new line.
				text.insert(i, "\n");
				charNumber = 0;
			}
		}
		return text.toString();
	}

	/**
	 * 获得一个字符串的长度,其中汉字算两个字节
	 * 
	 * @param src
	 * @return 字符串的长度
	 */
	public static int getStringAbsLen(String src) {
		// ASCII letters count 1, other letters such as Chinese characters count 2, and everything
		// else counts 1. For example, "a1汉" gives 1 + 1 + 2 = 4. Null or empty input gives 0.
		int totalLen = 0;
		if (src != null && src.length() != 0) {
			for (int i = 0; i < src.length(); i++) {
				char charac = src.charAt(i);
				if ((charac >= 0 && charac <= 9) || (charac >= 'a' && charac <= 'z')
						|| (charac >= 'A' && charac <= 'z')) {
					totalLen++;
				} else {
					if (Character.isLetter(charac)) {
						totalLen += 2;
					} else {
						totalLen++;
					}
				}
			}
		}
		return totalLen;
	}

	private static boolean isNeedFindSpace(int canDisposeTextStartIndex,
			int index, String sourceText, int unUsedTextLength) {
		boolean flag = true;
		sourceText.charAt(index);
		boolean isNeedFindSpace = false;
		// The window from canDisposeTextStartIndex of length unUsedTextLength, and index,
		// must lie within sourceText or charAt throws.
		for (int j = canDisposeTextStartIndex; j < canDisposeTextStartIndex
				+ unUsedTextLength; j++) {
			if (sourceText.charAt(j) == ' ') {
				isNeedFindSpace = true;
				break;
			}
		}
		// The result is false when the window has no space. When it has one, the result is false
		// if the character at index is not an apostrophe and the following character is neither an
		// ASCII letter nor an apostrophe; in every other case it is true.
		if (isNeedFindSpace) {
			if (sourceText.charAt(index) != '\'' && index + 1 < sourceText.length()) {
				char nextChar = sourceText.charAt(index + 1);
				if (!(nextChar >= 0 && nextChar <= 9) && !(nextChar >= 'a' && nextChar <= 'z')
						&& !(nextChar >= 'A' && nextChar <= 'z')
						&& nextChar != '\'') {
					flag = false;
				}
			}
		} else {
			flag = false;
		}
		return flag;
	} // isNeedFindSpace

	/**
	 * Hashes the string's bytes in the platform's default charset and returns 32 uppercase hex
	 * characters, or "" if MD5 is unavailable. A null argument throws NullPointerException.
	 */
	public static String encryptMD5(String fileName) {

		String resultString = "";
		MessageDigest algorithm;
		try {
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(fileName.getBytes());
			resultString = UIUtils.parseByte2HexStr(algorithm.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		return resultString;
	}

	/**
	 * 字节数组转换成十六进制字符编码
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF reads the byte as unsigned, and single digits are padded. For
			// example, byte -1 gives "FF" and byte 10 gives "0A", so the output is always twice
			// the input length.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 网速判断
	 * 
	 */
	public static int speedStandard(int fileSize) {
		logger.e("-----------------"+fileSize);	
		// Values of 40 and above give 1, 10 to 39 give 2, and anything lower, negative values
		// included, gives 3.
		if(fileSize>=40){
			return 1;
		}else if(fileSize>=10){
			return 2;
		}else{
			return 3;
		}	
	}

	public static void showMsg(Context cxt, String msg) {
		// Null context or message is ignored, so callers need no guard.
		if (cxt != null && msg != null) {
			Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showMsg(Context cxt, int msg) {
		// A resource id of 0 is skipped because 0 is never a valid Android resource id.
		if (cxt != null && msg != 0) {
			Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 弹出退出窗口
	 */
	public static Dialog showLogoutDialog(Context context,
			View.OnClickListener confirmListener,
			View.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener) {
		// The layout is inflated without a parent, so its root layout params are not applied from
		// a container. The three listeners are passed to the dialog as they are.
		View mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_notitle, null);
		ImageView mImageView = (ImageView) mView.findViewById(R.id.icon);
		TextView mTextView = (TextView) mView.findViewById(R.id.text2);
		mImageView.setImageResource(R.drawable.cmcc_dialog_question);
		mTextView.setText(R.string.dialogContentExit);
		return new CMCCDialog(context).setView(mView)
				.setPositiveButton(R.string.dialogConfirm, confirmListener)
				.setNegativeButton(R.string.dialogCanncel, negativeListener)
				.setOnCMCCDialogCancelListener(cancelListener);
	}
}
