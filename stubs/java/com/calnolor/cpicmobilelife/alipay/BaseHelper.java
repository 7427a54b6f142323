/*
 * Stand-in for the helper class of the Alipay mobile payment SDK sample: only chmod, which the app
 * runs on a downloaded package before installing it.
 */
package com.calnolor.cpicmobilelife.alipay;

import java.io.IOException;

public class BaseHelper {

	/** Sets the file mode of path, as the chmod command does. */
	public static void chmod(String permission, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", permission, path })
					.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
