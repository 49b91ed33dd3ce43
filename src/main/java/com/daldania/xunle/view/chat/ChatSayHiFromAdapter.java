/*
 * Binds a list of received greetings and video-verification invites to list rows, one
 * ChatConversation per row, showing the sender's nickname, avatar and a line of text that starts
 * with the time. The adapter reads the caller's list on every call, so changes the caller makes to
 * it appear after notifyDataSetChanged. Tapping the row's button opens a chat with the sender, and
 * tapping the avatar opens the sender's profile, each built from that row's item.
 */
package com.daldania.xunle.view.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class ChatSayHiFromAdapter extends BaseAdapter{
	
	/**
	 * Shared with the caller, not copied; every count and lookup reads it live.
	 */
	private List<ChatConversation> dataList;
	private Context context;
	private ImageLoader asyncImageLoader;
	
	public ChatSayHiFromAdapter(Context context, List<ChatConversation> dataList, ListView listView){
		this.dataList = dataList;
		this.context = context;
		// The loader is a singleton bound to this list view; the second bind argument is null.
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(listView, null);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is the position itself, so a row's id changes when items are inserted or removed
		// above it.
		return index;
	}

	@Override
	public View getView(int position, View conView, ViewGroup vg) {
		Holder holder = new Holder();
		// A fresh row inflates the layout and stores its child views in a Holder kept as the
		// view's tag; a recycled row takes that Holder back from its tag instead of searching for
		// the views again.
		if (conView == null) {
			conView = LayoutInflater.from(context).inflate(R.layout.chat_sayhi_from_list_item, null);
			holder.avatarImageView = (ImageView) conView.findViewById(R.id.avatarImageView);
			holder.authImageView = (ImageView)conView.findViewById(R.id.videoAuthImage);
			holder.nicknameTextView = (TextView) conView.findViewById(R.id.nickNameTextView);
			holder.lastmsgTextView = (TextView) conView.findViewById(R.id.latestMsgTextView);
			holder.chatiImageButton = (ImageButton) conView.findViewById(R.id.chatImageButton);
			holder.vipImageView = (ImageView) conView.findViewById(R.id.vipImageView);
			conView.setTag(holder);
		} else {
			holder = (Holder) conView.getTag();
		}
		
		final ChatConversation sayHiBean= dataList.get(position);
		if (sayHiBean != null) {
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, sayHiBean.getNickname(),false));
			// Type 1 is shown as a video-verification invite and any other type as a greeting;
			// both lines start with the formatted time.
			if(sayHiBean.getType() == 1){
				holder.lastmsgTextView.setText(DateUtil.formatSmartDate(sayHiBean.getTime())+" 邀请了你进行视频认证");
			}else{
				holder.lastmsgTextView.setText(DateUtil.formatSmartDate(sayHiBean.getTime())+" 给你打了个招呼  Hi~~");
			}
			// The avatar URL is built from the sender's uid and avatar field.
			String imageUrl = ImageUrlUtil.getAvatarUrl150(sayHiBean.getFromUid(), sayHiBean.getAvatar());
			 
			holder.avatarImageView.setTag(imageUrl);
			asyncImageLoader.displayWithPlaceholder(imageUrl, holder.avatarImageView, R.drawable.avatar_default);
			if (sayHiBean.isVideoAuth()) {
				holder.authImageView.setVisibility(View.VISIBLE);
			}else {
				holder.authImageView.setVisibility(View.GONE);
			}
			
			// Listeners are set again on every bind because rows are recycled; each one captures
			// this row's item, so a reused row never opens the previous item's chat or profile.
			holder.chatiImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startChattingActivity(sayHiBean);
				}
			});
			
			holder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startOtherProfileActivity(sayHiBean);
				}
			});
		}
		return conView;
	}

	private void startChattingActivity(ChatConversation savehi){
		Intent intent = new Intent(context, ChattingActivity.class);
		// The chat partner is built from the sender's fields, with the VIP level number mapped
		// through VIPLevel.fromValue and a final false flag.
		ChatUserBean chatFriend = new ChatUserBean(savehi.getId(),savehi.getFromUid(), savehi.getNickname(), savehi.getAvatar(), savehi.getAuthStatus(),
				VIPLevel.fromValue(savehi.getVipLevel()), false);
		intent.putExtra("KEY_CHATUSER", chatFriend);
		context.startActivity(intent);
	}
	
	private void startOtherProfileActivity(ChatConversation sayhi){
		Intent intent = new Intent(context, OtherProfileActivity.class);
		// The profile screen receives the sender's uid under the o_uid key.
		intent.putExtra("o_uid", sayhi.getFromUid());
		context.startActivity(intent);
	}
	
	private class Holder {
		private ImageView avatarImageView;
		private TextView nicknameTextView;
		private TextView lastmsgTextView;
		private ImageView authImageView;
		private ImageButton chatiImageButton;
		ImageView vipImageView;
	}
}
