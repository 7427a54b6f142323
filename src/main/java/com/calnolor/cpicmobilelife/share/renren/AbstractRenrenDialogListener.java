/*
 * Supplies default page-event behaviour that RenrenDialogListener implementations can inherit.
 */
package com.calnolor.cpicmobilelife.share.renren;

import com.calnolor.cpicmobilelife.share.renren.view.RenrenDialogListener;

/**
 * 为{@link RenrenDialogListener}提供部分方法实现.
 * 
 */
abstract class AbstractRenrenDialogListener implements RenrenDialogListener {
  @Override
  public int onPageBegin(String url) {
    // This is a plain substring test: any URL containing display, even in its query, gives 2, and
    // all others give 0.
    return url.contains("display") ? 2 : 0;
  }

  @Override
  public boolean onPageStart(String url) {
    return false;
  }

  @Override
  public void onPageFinished(String url) {
  }
}
