/*
 * Holds one gift option for the flower grid: an icon resource id and a description string. Two
 * static parallel tables pair each gift image with its count at the same index.
 * FlowerSendViewDimBg reads both tables by position, so they must keep the same length and order.
 */
package com.daldania.xunle.view.chatedit;

import com.daldania.xunle.R;

/**
 * 礼物信息
 */
public class FlowerInfo {

	/**
	 * 礼物图片
	 */
	public static int[] FlowrImageDrawable = {R.drawable.gift_flower_1,R.drawable.gift_flower_9,R.drawable.gift_flower_99,R.drawable.gift_flower_520};
	/**
	 * 礼物数量
	 */
	public static int[] FlowrCountValues = {1, 9, 99,520};
	
	/**
	 * 图标id
	 */
	private int iconResId;
	/**
	 * 赠送信息描述
	 */
	private String infoString;
	
	public FlowerInfo(int iconResId, String infoString) {
		this.setIconResId(iconResId);
		this.setInfoString(infoString);
	}

	public int getIconResId() {
			return iconResId;
	}
	
	public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
	}
	
	public String getInfoString() {
			return infoString;
	}
	
	public void setInfoString(String infoString) {
			this.infoString = infoString;
	}
	
	
}
