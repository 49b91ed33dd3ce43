/*
 * Callback that reports whether a label is now selected and its text.
 */
package com.daldania.xunle.view.setting;

interface ILabelOnCheckedCallback {
	
	/**
	 * 标签选择回调
	 * @param islabel 是否已选中标签
	 * @param label 选中文字
	 */
	public void onCheckCallback(boolean islabel, String label);
}
