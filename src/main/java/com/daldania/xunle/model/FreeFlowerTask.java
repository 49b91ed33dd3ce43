/*
 * Groups the login task with a list of share tasks; both are stored and returned as given, and are
 * null until their setters run.
 */
package com.daldania.xunle.model;

import java.util.List;

public class FreeFlowerTask {
	private LoginFlowerTask loginTask;
	private List<ShareFlowerTask> shareTasks;

	public LoginFlowerTask getLoginTask() {
		return loginTask;
	}

	public void setLoginTask(LoginFlowerTask loginTask) {
		this.loginTask = loginTask;
	}

	public List<ShareFlowerTask> getShareTasks() {
		return shareTasks;
	}

	public void setShareTasks(List<ShareFlowerTask> shareTasks) {
		this.shareTasks = shareTasks;
	}
}
