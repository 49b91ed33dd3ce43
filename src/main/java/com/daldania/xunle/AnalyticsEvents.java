/*
 * Defines the analytics event names as string constants, which an interface makes implicitly
 * public static final: start, success, failure and cancel for two share targets, start, success
 * and failure for buying, and one event per payment method.
 */
package com.daldania.xunle;

public interface AnalyticsEvents {
	String shareTimelineStartEvent = "share_wx_timeline_start";
	
	String shareTimelineSuccessEvent = "share_wx_timeline_success";
	
	String shareTimelineFailureEvent = "share_wx_timeline_failure";
	
	String shareTimelineCancelEvent = "share_wx_timeline_cancel";
	
	String shareSessionStartEvent = "share_wx_session_start";
	
	String shareSessionSuccessEvent = "share_wx_session_success";
	
	String shareSessionFailureEvent = "share_wx_session_failure";
	
	String shareSessionCancelEvent = "share_wx_session_cancel";
	
	String buyStartEvent = "buy_start";
	
	String buySuccessEvent = "buy_success";
	
	String buyFailureEvent = "buy_failure";
	
	String payByAlipayEvent = "pay_by_alipay";
	
	String payByWeixinEvent = "pay_by_weixin";
	
	String payByMmBillingEvent = "pay_by_mmbilling";
}
