/*
 * Result returned by postComment and sendFlower: the updated comment list, exposed as getItems,
 * plus integral, num and singleIntegral counts.
 */
package com.daldania.xunle.model.friendRing;

import java.util.List;

public class FriendRingSummary {
	private List<FriendRingMember> comments;
	private int integral;
	private int num;
	private int singleIntegral;

	public void setComments(List<FriendRingMember> comments) {
		this.comments = comments;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public List<FriendRingMember> getItems() {
		return comments;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	/**
	 * The int fields are widened to long on read, so callers get long values although only int
	 * range is ever stored.
	 */
	public long getIntegral() {
		return integral;
	}

	public void setSingleIntegral(int singleIntegral) {
		this.singleIntegral = singleIntegral;
	}

	public long getSingleIntegral() {
		return singleIntegral;
	}
}
