/*
 * Holds a task's name, reward count and status; only the status can be read back, and unset ints
 * read 0.
 */
package com.daldania.xunle.model;

public class LoginFlowerTask {
	private int status;
	private int rewardCount;
	private String taskName;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}

	public int getStatus() {
		return status;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
