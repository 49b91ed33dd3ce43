/*
 * Lists push message types with the integer codes found in a payload's "type" field. getCode
 * returns the value given to the constructor, and fromCode maps codes 1 to 11 back to the matching
 * constants.
 */
package com.daldania.xunle.push;

public enum PushType{
	NORMAL(0),
	//私信推送
	MESSAGE(1),
	//私信转聊天
	MESSAGE_BOX(2),
	//最近访客
	VISITOR(3),
	//动态消息
	DYNAMIC(4),
	//链接到HTML5页面
	BANNER(5),
	//花
	FLOWERTASK(6),
	//活动评论
	ACTCOMM(7),
	//活动增量
	ACTPART(8),
	//活动投诉
	ACTCOMPLAINT(9),
	//活动直播通知
	ACTLIVE(10),
	//我的信息
	MEMINFO(11);
	
	private int code=0;
	
	private PushType(int code) {
		this.code=code;
	}

	public static PushType fromCode(int code){
		// Any code outside 1 to 11, such as 0, -1 or 12, falls back to NORMAL, so fromCode never
		// returns null.
		PushType type = PushType.NORMAL;
		switch (code) {
		case 1:
			type = PushType.MESSAGE;
			break;

		case 2:
			type = PushType.MESSAGE_BOX;
			break;

		case 3:
			type = PushType.VISITOR;
			break;

		case 4:
			type = PushType.DYNAMIC;
			break;
			
		case 5:
			type = PushType.BANNER;
			break;
			
		case 6:
			type=PushType.FLOWERTASK;
			break;
			
		case 7:
			type=PushType.ACTCOMM;
			break;
			
		case 8:
			type=PushType.ACTPART;
			break;
			
		case 9:
			type=PushType.ACTCOMPLAINT;
			break;
					
		case 10:
			type=PushType.ACTLIVE;
			break;
			
		case 11:
			type=PushType.MEMINFO;
			break;
			
		default:
			type = PushType.NORMAL;
			break;
		}

		return type;
	}

	public int getCode() {
		return code;
	}
	
}
