/*
 * Mutable data holder with five public String fields and no behavior.
 */
package com.dradatra.cpic.assessment;

public class Fit {
	public String objectName;
	public String lossNumber;
	public String lossPrice;
	public String ifRemain;
	public String remainAmount;
}
