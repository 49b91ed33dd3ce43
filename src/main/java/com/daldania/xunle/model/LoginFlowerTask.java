package com.daldania.xunle.model;

public class LoginFlowerTask {
	private int days;
	private int rewardCount;
	private String taskName;

	public void setDays(int days) {
		this.days = days;
	}

	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}

	public int getStatus() {
		return days;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
