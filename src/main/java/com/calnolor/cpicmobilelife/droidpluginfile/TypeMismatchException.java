/*
 * A checked exception that carries only a message, with no cause.
 */
package com.calnolor.cpicmobilelife.droidpluginfile;

public class TypeMismatchException extends Exception {
	public TypeMismatchException(String message) {
		super(message);
	}
}
