/*
 * Stand-in for the Renren SDK's RenrenDialogListener: callbacks of the Renren web dialog's pages.
 */
package com.calnolor.cpicmobilelife.share.renren.view;

public interface RenrenDialogListener {
	int onPageBegin(String url);

	boolean onPageStart(String url);

	void onPageFinished(String url);
}
