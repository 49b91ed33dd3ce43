// Stand-in for Umeng social (com.umeng.socialize.controller): the share service. Umeng's share board
// is not here: openShare hands the share content (text and link) to Android's own share sheet,
// ACTION_SEND as text/plain in a chooser; the picture set with setShareMedia is not passed on.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareContent(String content);

	void setShareMedia(UMImage media);

	void openShare(Activity activity, boolean forceShowBoard);
}
