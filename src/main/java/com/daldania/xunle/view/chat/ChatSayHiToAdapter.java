/*
 * Binds sent greetings and video-verification invites to list rows, showing the recipient's
 * nickname and avatar, a fixed line saying what was sent, and the send time. It reads the caller's
 * list directly, reuses recycled rows through a Holder stored as the view's tag, and attaches no
 * click handlers of its own.
 */
package com.daldania.xunle.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.List;

public class ChatSayHiToAdapter extends BaseAdapter{
	
	/**
	 * The caller's list; the count and items are read from it on each call.
	 */
	private List<ChatConversation> dataList;
	private Context context;
	private ImageLoader asyncImageLoader;
	
	public ChatSayHiToAdapter(Context context, List<ChatConversation> dataList, ListView listView){
		this.dataList = dataList;
		this.context = context;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return index;
	}

	@Override
	public View getView(int position, View conView, ViewGroup vg) {
		Holder holder = new Holder();
		// Only a new row inflates the layout and looks up its views; a recycled row gets them back
		// from the Holder in its tag.
		if (conView == null) {
			conView = LayoutInflater.from(context).inflate(R.layout.chat_sayhi_to_list_item, null);
			holder.avatarImageView = (ImageView) conView.findViewById(R.id.avatarImageView);
			holder.authImageView = (ImageView)conView.findViewById(R.id.videoAuthImage);
			holder.nicknameTextView = (TextView) conView.findViewById(R.id.nickNameTextView);
			holder.lastmsgTextView = (TextView) conView.findViewById(R.id.latestMsgTextView);
			holder.chattimeTextView = (TextView) conView.findViewById(R.id.chattimeTextView);
			holder.vipiImageView = (ImageView) conView.findViewById(R.id.vipImageView);
			conView.setTag(holder);
		} else {
			holder = (Holder) conView.getTag();
		}
		
		final ChatConversation sayHiBean= dataList.get(position);
		if (sayHiBean != null) {
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, sayHiBean.getNickname(),false));
			// Type 1 rows read as an invite to video verification and every other type as a
			// greeting; unlike the received list, the time goes in its own view.
			if(sayHiBean.getType() == 1){
				holder.lastmsgTextView.setText("你邀请了Ta进行视频认证");
			}else{
				holder.lastmsgTextView.setText("你给Ta打了个招呼  Hi~~");
			}
			// The avatar comes from the recipient's uid, since these rows are messages this user
			// sent.
			String imageUrl = ImageUrlUtil.getAvatarUrl150(sayHiBean.getToUid(), sayHiBean.getAvatar());
			
			// The view is tagged with the URL it is bound to before the loader is asked to fill
			// it, and the default avatar is shown as a placeholder.
			holder.avatarImageView.setTag(imageUrl);
			asyncImageLoader.displayWithPlaceholder(imageUrl, holder.avatarImageView, R.drawable.avatar_default);
			// Visibility is set in both branches, so a recycled row never keeps the badge of its
			// previous item.
			if (sayHiBean.isVideoAuth()) {
				holder.authImageView.setVisibility(View.VISIBLE);
			}else {
				holder.authImageView.setVisibility(View.GONE);
			}
			
			holder.chattimeTextView.setText(DateUtil.formatSmartDate(sayHiBean.getTime()));
		}
		
		return conView;
	}

	private class Holder {
		private ImageView avatarImageView;
		private TextView nicknameTextView;
		private TextView lastmsgTextView;
		private ImageView authImageView;
		private TextView chattimeTextView;
		private ImageView vipiImageView;
	}
}
