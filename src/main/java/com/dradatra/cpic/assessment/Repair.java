/*
 * Mutable data holder with two public String fields and no behavior.
 */
package com.dradatra.cpic.assessment;

public class Repair {
	public String objectName;
	public String lossAmount;
}
