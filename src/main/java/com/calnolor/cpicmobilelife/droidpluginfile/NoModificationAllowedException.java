/*
 * A checked exception that carries only a message, with no cause.
 */
package com.calnolor.cpicmobilelife.droidpluginfile;

public class NoModificationAllowedException extends Exception {
	public NoModificationAllowedException(String message) {
		super(message);
	}
}
