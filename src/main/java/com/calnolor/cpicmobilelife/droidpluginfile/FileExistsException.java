/*
 * A checked exception that carries only a message, with no cause.
 */
package com.calnolor.cpicmobilelife.droidpluginfile;

public class FileExistsException extends Exception {
	public FileExistsException(String msg) {
		super(msg);
	}
}
