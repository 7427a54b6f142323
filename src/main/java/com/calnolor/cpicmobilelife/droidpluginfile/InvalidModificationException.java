/*
 * A checked exception that carries only a message, with no cause.
 */
package com.calnolor.cpicmobilelife.droidpluginfile;

public class InvalidModificationException extends Exception {
	public InvalidModificationException(String message) {
		super(message);
	}
}
