/*
 * Builds styled SpannableStrings for timeline comment lines, gift notices and credit prompts. Each
 * method first joins plain text in a StringBuilder from member fields and the class's fixed text
 * pieces, then places spans at offsets computed from the lengths of those same pieces. Names
 * become NickNameClickableSpan links, which open the user's profile or, when the user is offline,
 * the login screen. Counts get the orange COUNT_COLOR. Any change to a constant or to the order of
 * appends must be matched in the offset arithmetic that follows it.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.IUserMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.CommentType;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

public class CommentsExpressionUtil {

	/**
	 * Used both to join the two names when building a reply line and to recognise a reply prefix
	 * when parsing one; several offsets below add its length.
	 */
	private static String REPLAY_SYMBOL = "回复";
	
	/**
	 * Opaque orange in ARGB form, used for the highlighted numbers and for the cash note.
	 */
	private static int COUNT_COLOR = 0xFFFF6A00;
	
	private static String GIVE_GIFT = "送出";
	
	private static String COUNT_GIFT = "枚红豆";
	
	/**
	 * Ends in "+", so the coloured range in getCreditsCountString can start one character early
	 * and take in the sign.
	 */
	private static String INFO_CREDITS = "48小时内点击回复本条评论  +";
	
	private static String UNIT_CREDITS = "积分 ";
	
	private static String CASH_CREDITS = "(积分可提现)";
	
	/**
	 * 获取评论信息
	 */
	public static SpannableString getTextReplyString(Context context,FriendRingMember member,CommentType type) {
		
		SpannableString sp = null;
		
		// A non-empty getToNickname() means the line is rebuilt from parts. Otherwise the raw
		// getContent() text is shown as is.
		if( member.getToNickname() != null  && !TextUtils.isEmpty(member.getToNickname())) {
			
			boolean isReply = true;
			
			String avatarUrl = member.getContent();
			
			String content = null;
			
			// getContent() holds the comment text here. The text before the first ": " decides
			// the kind: it is a reply if that prefix contains REPLAY_SYMBOL. With no ": ", the
			// whole text is the content and counts as a reply.
			int index = avatarUrl.indexOf(": ");
			
			// Example: in "A回复B: hi" the ": " is at 4, so the prefix "A回复B" marks a reply and the
			// content is "hi". "A: hi" gives the prefix "A", a plain message with content "hi".
			if( index  > -1 ) {
				
				String replyFlag = avatarUrl.substring(0,index);
				
				if( replyFlag.indexOf(REPLAY_SYMBOL) > -1 ) {
					
					isReply  = true;
					
				} else {
					
					isReply = false;
				
				}
				
				index  = index + 2;
				
				content = avatarUrl.substring(index);
				
			} else {
				
				isReply = true;
				
				content = avatarUrl;
			}
			
			//回帖
			StringBuilder sb = new StringBuilder();
			
			// TIMELINE keeps everything on one line. DYNAMIC breaks after the name plus a space,
			// and that space is where the VIP icon goes. Any other type leaves the builder empty.
			if( isReply  ) {
			
				if( type == CommentType.TIMELINE ) {
				
					sb.append(member.getNickname());
					
					sb.append(REPLAY_SYMBOL);
					
					sb.append(member.getToNickname());
					
					sb.append(": ");
					
					sb.append(content);
					
				} else if( type == CommentType.DYNAMIC ){
					
					sb.append(member.getNickname());
					
					sb.append(" ");
					
					sb.append("\n");
					
					sb.append(REPLAY_SYMBOL);
					
					sb.append(member.getToNickname());
					
					sb.append(": ");
					
					sb.append(content);
				}
				
			//留言	
			} else {
				
				if( type == CommentType.TIMELINE ) {
					
					sb.append(member.getNickname());
					
					sb.append(": ");
					
					sb.append(content);
					
				} else if( type == CommentType.DYNAMIC ) {
					
					sb.append(member.getNickname());
					
					sb.append(" ");
					
					sb.append("\n");
					
					sb.append(content);
				}
			}
			
			// The commenter's name always occupies offsets 0 to getNickname().length(), and the
			// spans that follow rely on this.
			sp = new SpannableString(sb.toString());
			
			// 设置评论人
			sp.setSpan(new NickNameClickableSpan(context,member.getUid()), 0,member.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Only DYNAMIC text has a space right after the name, and the ImageSpan replaces that
			// one character. getVipLevel() must be non-null here.
			if( type == CommentType.DYNAMIC &&  VIPLevel.VIP.toString().equals(member.getVipLevel().toString())) {
			
				Drawable d = context.getResources().getDrawable(R.drawable.vip_icon);
				
				// A top of 5 starts the drawn box 5 pixels lower and makes it 5 pixels shorter
				// than the intrinsic height.
				d.setBounds(0, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				
				sp.setSpan( new ImageSpan(d, ImageSpan.ALIGN_BASELINE),member.getNickname().length(), member.getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
			}
			
			if( isReply ) {// 回复
				
				if( type == CommentType.DYNAMIC ) {
					
					// Skips the name, the space, the newline and REPLAY_SYMBOL. For "Ann \n回复Bo:
					// hi" this is 3+1+1+2 = 7, the offset of "B".
					index = member.getNickname().length() + REPLAY_SYMBOL.length() + 1 + 1;
					
				} else {
					
					// TIMELINE has no space or newline: "Ann回复Bo: hi" puts the target name at 3+2
					// = 5.
					index = member.getNickname().length() + REPLAY_SYMBOL.length();
				}
				
				// 设置被评论人
				
				sp.setSpan(new NickNameClickableSpan(context,member.getUid()),index, index + member.getToNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			}
			
		} else {
			
			// On the raw text path, spans are located by matching getNickname() at the start of the
			// text.
			sp = new SpannableString(member.getContent());
			
			//  设置评论人
			NickNameClickableSpan ncs = new NickNameClickableSpan(context,member.getUid());
			
			// The reply test must run before the plain prefix test, because a reply also starts
			// with getNickname().
			if( member.getContent().startsWith(member.getNickname() + REPLAY_SYMBOL)	) {//回复
				
				// 设置评论人
				sp.setSpan(ncs, 0,member.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// With no separate target name on this path, the target runs from just after the
				// marker to the first ':' after it.
				int index = member.getNickname().length() + REPLAY_SYMBOL.length();
				
				int end = member.getContent().indexOf(":",index);
				
				// 设置被评论人
				sp.setSpan(new NickNameClickableSpan(context,member.getUid()),index , end  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			} else if( member.getContent().startsWith(member.getNickname()) ) {// 留言
				
				// 设置评论人
				sp.setSpan(ncs, 0,member.getNickname().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return sp;
	}
	
	/**
	 * 获取送红豆信息
	 */
	public static SpannableString getGiftInfoString(Context context,String sendName,String sendUID,int num,CommentType type) {
		
		// The text is sendName, then ":" for TIMELINE or a newline for DYNAMIC, then GIVE_GIFT,
		// num and COUNT_GIFT. Other types get no separator. The name span below takes in the
		// separator character.
		StringBuilder sb = new StringBuilder(sendName);
		
		if( type ==  CommentType.TIMELINE ) {
			
			sb.append(":");
			
		} else if( type ==  CommentType.DYNAMIC ) {
			
			sb.append("\n");
		}
		
		sb.append(GIVE_GIFT).append(num).append(COUNT_GIFT);
		
		SpannableString sp = new SpannableString(sb.toString());
		
		// 设置评论人
		sp.setSpan(new NickNameClickableSpan(context,sendUID), 0,sendName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The count starts after the name, the one-character separator (the +1) and GIVE_GIFT.
		// Example: "Ann", num 12 and TIMELINE give "Ann:送出12枚红豆", index 3+1+2 = 6, so offsets 6 to
		// 8 are coloured.
		int index = new StringBuilder(sendName).
						append(GIVE_GIFT).
						toString().length() + 1;
		
		// 设置颜色
		sp.setSpan(new ForegroundColorSpan( COUNT_COLOR ), index,String.valueOf(num).length() + index , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
	}
	
	/**
	 * 获取送红豆信息
	 */
	public static SpannableString getGiftInfoString(Context context,String sendName,String sendUID,int num,CommentType type, int name_len) {
		
		// Same text as the five-argument overload. Only the name link is set, with span type 1 so
		// it draws white, and the count is left uncoloured.
		StringBuilder sb = new StringBuilder(sendName);
		
		if( type ==  CommentType.TIMELINE ) {
			
			sb.append(":");
			
		} else if( type ==  CommentType.DYNAMIC ) {
			
			sb.append("\n");
		}
		
		sb.append(GIVE_GIFT).append(num).append(COUNT_GIFT);
		
		SpannableString sp = new SpannableString(sb.toString());
		
		// 设置评论人
		sp.setSpan(new NickNameClickableSpan(context,sendUID,1), 0,sendName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
	}
	
	/**
	 * 获取评论积分信息
	 */
	public static SpannableString getCreditsCountString(Context context,int num) {
		
		StringBuilder sb = new StringBuilder(INFO_CREDITS).append(num).append(UNIT_CREDITS).append(CASH_CREDITS);
		
		SpannableString sp = new SpannableString(sb.toString());
		
		// Starts at the "+" that ends INFO_CREDITS. The end adds the digit count plus one for the
		// sign, so num 5 colours "+5".
		int index = INFO_CREDITS.length() - 1;
		
		// 设置颜色
		sp.setSpan(new ForegroundColorSpan( COUNT_COLOR ), index,String.valueOf(num).length() + index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// CASH_CREDITS is appended last, so it starts at the total length minus its own length.
		index = sp.length() - CASH_CREDITS.length();
		
		sp.setSpan(new ForegroundColorSpan( COUNT_COLOR ), index,CASH_CREDITS.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sp;
	}
	
	public static SpannableString getCreditsCountString(Context context,int num,int i) {
	
		// Same text as getCreditsCountString(Context,int), returned with no spans.
		StringBuilder sb = new StringBuilder(INFO_CREDITS).append(num).append(UNIT_CREDITS).append(CASH_CREDITS);
		SpannableString sp = new SpannableString(sb.toString());
		return sp;
	}

	/**
	 * Link span for one user name. A click routes on the login state, and type selects the link
	 * colour.
	 */
	static class NickNameClickableSpan extends ClickableSpan {
		
		private String uid;
		private Context context;
		/**
		 * 0 gives the dark blue link colour set in updateDrawState; any other value draws white.
		 */
		private int type = 0;
		
		public NickNameClickableSpan(Context context,String uid) {
			
			this.context = context;
			
			this.uid = uid;
		}
		
		public NickNameClickableSpan(Context context,String uid, int type) {
			
			this.context = context;
			
			this.uid = uid;
			
			this.type = type;
		}
		
		@Override
		public void onClick(View widget) {
			
			// The mediator is fetched on every click, so the offline check uses the login state at
			// the moment of the tap.
			IUserMediator userMediator = (IUserMediator) MediatorManager.getInstance().getMediator("UserMediator");
			
			if (userMediator.isOffline()) {
				
				Intent intent = new Intent();
				
				intent.setClass(context, LoginMainActivity.class);
				
				context.startActivity(intent);

			} else {
				
				Intent intent = new Intent(context,OtherProfileActivity.class);
				
				// The profile screen reads the user id from the "o_uid" extra.
				intent.putExtra("o_uid", uid);
				
				context.startActivity(intent);
			}
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			
			if(this.type == 0){
				ds.linkColor = 0xFF246183;
			} else {
				ds.linkColor = Color.WHITE;
			}
			
			// ClickableSpan's default drawing uses ds.linkColor as the text colour and turns
			// underlining on. So the colour is chosen before this call and the underline is
			// removed after it.
			super.updateDrawState(ds);
			
			ds.setUnderlineText(false);
		}
	}
	

}
