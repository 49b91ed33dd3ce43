/*
 * Gathers app-wide constants: small integer codes, page and retry sizes, broadcast and key names,
 * credential and salt strings, and a pair of sort arrays. Every field is static final, so each int
 * and String set from a literal is a compile-time constant copied into the classes that read it. A
 * changed value only takes effect in those classes once they are rebuilt.
 */
package com.daldania.xunle;

public class AppConstants {
	//签名的key
	public static final String signKey = "YOUR_SIGN_KEY";
	/**
	 * Constants in different groups share values (optionOne, typeOne, modeOne and others are all
	 * 1), so code comparing a raw int can't tell which group it came from.
	 */
	public static final int optionOne = 1;
	public static final int optionTwo = 2;
	public static final int optionThree = 3;
	public static final int optionFour = 4;
	public static final int optionFive = 5;
	public static final int optionSix = 6;
	public static final int optionSeven = 7;
	public static final int optionEight = 8;
	public static final int levelThree = 3;
	/**
	 * pageLimit (50) and pageSize (20) are separate values, and changing one leaves code that uses
	 * the other unaffected.
	 */
	public static final int pageLimit = 50;
	public static final int retryLimit = 3;
	//数字2
	public static final int countTwo = 2;
	//数字10
	public static final int countTen = 10;
	//商家列表中的点击列表项效果的广播
	public static final String merchantSelectFinishAction = "MERCHANT_SELECT_FINISH";
	//商家列表中的点击列表项效果的广播中携带的id
	public static final String merchantSelectFinishIdExtra = "MERCHANT_SELECT_FINISH_ID";
	//商家列表中的点击列表项效果的广播中携带的商家名称
	public static final String merchantSelectFinishNameExtra = "MERCHANT_SELECT_FINISH_NAME";
	/**
	 * typeZero, typeOne and typeTwo equal typeZeroAlt, typeOneAlt and typeTwoAlt, so a constant
	 * and its Alt twin can't both label separate cases in the same switch.
	 */
	public static final int typeOne = 1;
	public static final int typeTwo = 2;
	public static final int typeZero = 0;
	public static final int stateOne = 1;
	public static final int stateTwo = 2;
	public static final int modeOne = 1;
	public static final int modeTwo = 2;
	public static final String appId = "YOUR_TX_APP_ID";

	public static final int sortDefaultZero = 0;
	public static final int sortOne = 1;
	public static final int sortTwo = 2;

	public static final int rankZero = 0;
	public static final int rankOne = 1;
	public static final int rankTwo = 2;
	public static final int rankThree = 3;
	
	/**
	 * Unlike the int groups, these tags are Strings, so they must be compared with equals rather
	 * than ==.
	 */
	public static final String msgType = "msg";
	public static final String giftType = "gift";
	public static final String sayHiType = "sayhi";
	public static final String focusType = "focus";
	public static final String actType = "act";

	public static final int kindOne = 1;
	public static final int kindTwo = 2;
	public static final int kindThree = 3;
	public static final int kindFour = 4;
	public static final int kindFive = 5;

	public static final int gradeZero = 0;
	public static final int gradeOne = 1;
	public static final int gradeTwo = 2;
	public static final int gradeThree = 3;

	public static final int scopeZero = 0;
	public static final int scopeOne = 1;
	public static final int scopeTwo = 2;
	public static final int scopeThree = 3;
	public static final int scopeFour = 4;

	/**
	 * levelThreeAlt has the same value, 3, as levelThree.
	 */
	public static final int levelThreeAlt = 3;
	public static final int levelFour = 4;

	public static final int stageZero = 0;
	public static final int stageOne = 1;
	public static final int stageTwo = 2;

	public static final int flagZero = 0;
	public static final int flagOne = 1;
	public static final int flagTwo = 2;

	public static final int roleOne = 1;
	public static final int roleTwo = 2;
	public static final int roleThree = 3;
	
	public static final int channelOne = 1;
	public static final int channelTwo = 2;
	public static final int channelThree = 3;

	public static final int payZero = 0;
	public static final int payOne = 1;
	public static final int payTwo = 2;
	public static final int payThree = 3;
	public static final int payFour = 4;
	public static final int payFive = 5;
	public static final int paySix = 6;
	public static final int paySeven = 7;
	
	public static final int codeTwo = 2;
	
	public static final int pageSize = 20;
	
	public static final int viewZero = 0;
	public static final int viewOne = 1;
	
	public static final String encodingKey = "YOUR_ENCODING_KEY";
	
	public static final int typeZeroAlt = 0;
	public static final int typeOneAlt = 1;
	public static final int typeTwoAlt = 2;
	public static final int typeThree = 3;
	
	public static final String allFilter = "all";
	
	//微信APP_ID
	public static final String wxAppId = "YOUR_WX_APP_ID";
	public static final String wxAppSecret = "YOUR_WX_APP_SECRET";
	public static final String wxSignKey = "YOUR_WX_SIGN_KEY";
	
	//QQAPP_ID
	public static final String qqAppId = "YOUR_QQ_APP_ID";
	
	/**
	 * timeoutShort is 100 and timeoutLong is 10 * 1000 = 10000; the retry pair below holds the
	 * same two values, and the unit depends on the caller.
	 */
	public static final int timeoutShort = 100;
	public static final int timeoutLong = 10 * 1000;
	
	public static final int retryShort = 100;
	public static final int retryLong = 10 * 1000;
	
	//配置域名业务标识
	public static final String downDomainNameKey = "down_domain_name";
	/**
	 * The key strings below are looked up by their exact text, so changing a value changes which
	 * entry is read.
	 */
	public static final String uploadDomainNameKey = "upload_domain_name";
	//拍照原图片路径
	public static final String shootImgPathKey = "shoot_img_path";
	//拍照录像视频路径
	public static final String shootVideoPathKey = "shoot_video_path";
	//域名更新成功标识
	public static final String domainInitKey = "domain_init";
	//配置用户头像缓存路径
	public static final String userAvatarPathKey = "user_avatar_path";
	//配置聊天缓存图片路径
	public static final String chatImgPathKey = "chat_img_path";
	//配置聊天缓存视频路径	
	public static final String chatVideoPathKey = "chat_video_path";
	//配置聊天缓存录音路径
	public static final String chatAudioPathKey = "chat_audio_path";
	//配置背景图片路径
	public static final String backgroundImgPathKey = "background_img_path";
	
	//空字符
	public static final String emptyString = "";
	
	//salt
	public static final String saltOne = "YOUR_SALT_1";
	public static final String saltTwo = "YOUR_SALT_2";
	public static final String saltThree = "YOUR_SALT_3";
	public static final String saltFour = "YOUR_SALT_4";
	
	/**
	 * sortLabels and sortValues are parallel: the label at index i goes with value i + 1, e.g.
	 * index 6 (距离近优先) pairs with 7. Both hold nine entries and must stay the same length; final
	 * fixes only the array references, so elements can still be reassigned.
	 */
	public static final String[] sortLabels={"默认排序", "星级优先", "产品评价优先", "环境评价高优先", "服务评价高优先","点评数量多优先", "距离近优先", "人均价格低优先", "人均价格高优先" };
	public static final int[] sortValues={1,2,3,4,5,6,7,8,9};
	
}
