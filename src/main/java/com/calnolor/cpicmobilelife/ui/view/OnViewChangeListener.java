package com.calnolor.cpicmobilelife.ui.view;

/** 滚动监听接口 */
public interface OnViewChangeListener
{
	/** 跳转到某页 */
	public void OnViewChange(int view, boolean isNext);
}
