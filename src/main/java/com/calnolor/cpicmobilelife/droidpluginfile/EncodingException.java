/*
 * A checked exception that carries only a message, with no cause.
 */
package com.calnolor.cpicmobilelife.droidpluginfile;

public class EncodingException extends Exception {
	public EncodingException(String message) {
		super(message);
	}
}
