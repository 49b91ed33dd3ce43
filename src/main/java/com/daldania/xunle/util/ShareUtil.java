/*
 * Shares content through two routes: the Umeng share board for every platform, and direct WeChat
 * timeline posts of a web page. The WeChat result arrives later in WXEntryActivity, so each WeChat
 * share first writes the static SHARE_TYPE (and NEWS_ID for news) that the callback reads. Both
 * shared routes then build the same webpage request.
 */
package com.daldania.xunle.util;

import android.app.Activity;
import android.content.Context;

import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Sharing: Umeng's share board for all platforms, and WeChat timeline shares whose result
 * WXEntryActivity handles by WXEntryActivity.SHARE_TYPE (set here before each request).
 */
public class ShareUtil {

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	private final Context context;
	private final IWXAPI wxApi;
	private final UMSocialService umService;

	public ShareUtil(Context context) {
		this.context = context;
		// The WeChat API object is created and then registered with the app id before any sendReq
		// call; both use the same id so requests match the registration.
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		wxApi.registerApp(WX_APP_ID);
		umService = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	public UMSocialService getUmService() {
		return umService;
	}

	/** Opens the share board with the title, text and link, and the picture when there is one. */
	public void shareToAllPlatforms(Activity activity, String title, String text, String shareUrl, String imageUrl) {
		// Title, text and link are joined with single spaces, e.g. title "A", text "B", link "u"
		// give "A B u".
		umService.setShareContent(title + " " + text + " " + shareUrl);
		if (StringUtil.isNotEmpty(imageUrl)) {
			// With an empty or null imageUrl no media is set, so the board shares text only (or
			// whatever media the shared service already holds).
			umService.setShareMedia(new UMImage(activity, imageUrl));
		}
		umService.openShare(activity, false);
	}

	/** The lucky-draw page from the H5 screens; WXEntryActivity reports the share and tells the page ("SendLuckDraw"). */
	public void shareWebpage(String url, String text) {
		// Set before sending because WXEntryActivity reads this static field when WeChat returns
		// the result.
		WXEntryActivity.SHARE_TYPE = WXEntryActivity.SHARE_LUCK_DRAW;
		sendWebpage(url, text, null);
	}

	/** A flower-task news page; on success WXEntryActivity reports newsId as shared. */
	public void shareNews(String url, String text, byte[] thumb, String newsId) {
		WXEntryActivity.SHARE_TYPE = WXEntryActivity.SHARE_FLOWER;
		// The id goes into a static field as well, so only the most recent shareNews id is
		// available to the callback.
		WXEntryActivity.NEWS_ID = newsId;
		sendWebpage(url, text, thumb);
	}

	private void sendWebpage(String url, String text, byte[] thumb) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = text;
		message.description = text;
		message.thumbData = thumb;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Adds the current millisecond time to tell this request apart from earlier ones.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		// Always posts to the WeChat timeline, never to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// sendReq returning false means WeChat did not take the request, so a failure toast is
		// shown at once; a true result only means it was handed over.
		if (!wxApi.sendReq(req)) {
			ToastUtils.showToast("分享失败", context);
		}
	}
}
