// Stand-in for Umeng social (com.umeng.socialize.controller): the share service. The share board
// (other apps' share screens) is not here: openShare keeps the content and shares nothing.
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
