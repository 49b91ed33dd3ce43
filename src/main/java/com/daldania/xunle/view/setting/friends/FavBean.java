/*
 * Carries the outcome of a follow or unfollow for one person: the new follow count and status,
 * which the presenters copy onto that Person, and a blacklist flag.
 */
package com.daldania.xunle.view.setting.friends;

public class FavBean {
	private int focus_number;// 关注数量
	private int focus_status;// TA的状态
	private boolean is_black; // 被Ta拉黑状?

	public int getFocusNum() {
		return focus_number;
	}

	public void setFocusNum(int focus_number) {
		this.focus_number = focus_number;
	}

	public int getFocusStatus() {
		return focus_status;
	}

	public void setFocusStatus(int focus_status) {
		this.focus_status = focus_status;
	}

	public void setIsBlack(boolean is_black) {
		this.is_black = is_black;
	}

	public boolean getIsBlack() {
		return is_black;
	}
}
