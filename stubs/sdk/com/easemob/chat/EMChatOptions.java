// Stand-in for the Easemob IM SDK (com.easemob.chat): chat options (kept, not acted on: the stand-in posts no notifications).
package com.easemob.chat;

public class EMChatOptions {
	private boolean acceptInvitationAlways = true;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private boolean showNotificationInBackground = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackground = value;
	}
}
