/*
 * Stand-in for the Renren SDK's RenrenError: the error the Renren server reports to a
 * RequestListener.
 */
package com.calnolor.cpicmobilelife.share.renren.exception;

public class RenrenError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
