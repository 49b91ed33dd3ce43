/*
 * Callback for header bar taps, reporting the pressed button as a ClickType.
 */
package com.daldania.xunle.view.timeline;

public interface ITimelineHeaderOnClick {
	
	public static enum ClickType {
		NONE, COMMENTS, NEWMESSAGE, FAVORIATE, CHAT, AVATAR, BGIMAGE, BACK, JOIN
	}

	void onHeaderButtonClick(ClickType clickType);
	
}
