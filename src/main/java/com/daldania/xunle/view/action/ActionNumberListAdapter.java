/*
 * Renders each ActionPartInfo as a list row with avatar, nickname, distance, join time and
 * buttons. The layout of each row depends on whether the viewer (uid) is the publisher
 * (publish_uid) and on the participant's status and appeal status. The image loader is bound to
 * the list view and the data is refreshed at construction time and again on each setAsynLoadMode
 * call from the activity. Clicks on a row's views open that participant's profile, a chat with
 * them or the bean-appeal screen for this action.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class ActionNumberListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater = null;
	
	/**
	 * Shares the list owned by the activity, so entries appended there appear here after
	 * notifyDataSetChanged; it must not be null, since getCount calls size() on it.
	 */
	private List<ActionPartInfo> items = null;
	
	private View listView;
	
	private ImageLoader asyncImageLoader;
	 
	private String uid;
	private String publish_uid;
	private String action_id;
	

	public ActionNumberListAdapter(Context context, String currentUid, String
			publishUid,String actionId, List<ActionPartInfo> items,View listView) {
		this.context = context;
		this.uid = currentUid;
		this.publish_uid = publishUid;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		this.action_id = actionId;
		asyncImageLoader = ImageLoader.getInstance();
		setAsynLoadMode();
	}
	
	public void setAsynLoadMode(){
		if(asyncImageLoader != null){
			asyncImageLoader.bind(listView, null);
		}
		notifyDataSetChanged();
	}
	
	

	public int getCount() {
		 return items.size();
	}

	public Object getItem(int position) {
		 return items.get(position);
	}

	public long getItemId(int position) {
		 return position;
	}

	static ActionDiscussHolder holder;
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no view to recycle; recycled rows reuse the
		// views cached in the holder through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.action_number_list_item, null);
			holder = new ActionDiscussHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarView);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.nicknameTextView);	
			holder.promoterTextView = (TextView) convertView.findViewById(R.id.promoterTextView);
			holder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
			holder.timeTextView     = (TextView) convertView.findViewById(R.id.timeTextView);
			
			holder.beansTextView   = (TextView) convertView.findViewById(R.id.beansTextView);
			holder.talkTextView   = (TextView) convertView.findViewById(R.id.talkTextView);
			holder.appealTextView   = (TextView) convertView.findViewById(R.id.appealTextView);
			convertView.setTag(holder);
		} else {
			holder = (ActionDiscussHolder) convertView.getTag();
			// Resets a recycled avatar to the default so the previous row's image is not shown
			// while the new one loads.
			holder.avatarView.setImageResource(R.drawable.avatar_default);
		}
		
		final ActionPartInfo info = items.get(position);
		if(info != null){
		    final String imageURL = ImageUrlUtil.getAvatarUrl150(info.getPartName(), info.getAvatar());
			holder.avatarView.setTag(imageURL);
			asyncImageLoader.displayWithPlaceholder(imageURL, holder.avatarView, R.drawable.avatar_default);
			// Listeners are set again on every bind because each one captures this position's
			// info; a recycled row would otherwise act for its previous participant.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, OtherProfileActivity.class);
					i.putExtra("o_uid",info.getPartName());
					context.startActivity(i);
				}
			});
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, info.getNickname(), false));	
			holder.distanceTextView.setText(info.getDistance());	
			// Marks the publisher's own row; TextUtils.equals also handles a null publish_uid
			// without throwing.
			if(TextUtils.equals(publish_uid, info.getPartName())){
				holder.promoterTextView.setVisibility(View.VISIBLE);
			}else{
				holder.promoterTextView.setVisibility(View.GONE);
			}
			
			// Publisher view: their own row has no bean line; other rows show received beans plus
			// the appeal state (status 1), sent beans (status 2) or nothing (status 0).
			if(uid.equals(publish_uid)){//发起者
				if(uid.equals(info.getPartName())){
					holder.beansTextView.setVisibility(View.GONE);
					holder.appealTextView.setVisibility(View.GONE);
				}else{
					if(info.getStatus() == 0){
						holder.beansTextView.setVisibility(View.GONE);
						holder.appealTextView.setVisibility(View.GONE);
					}else if(1 == info.getStatus()){
						holder.beansTextView.setVisibility(View.VISIBLE);
						holder.beansTextView.setText("已收"+info.getPrice()+"红豆");
						holder.appealTextView.setVisibility(View.VISIBLE);
						setApplStatus(holder.appealTextView,info.getAppealStatus());
					}else if(2 == info.getStatus()){
						holder.beansTextView.setVisibility(View.VISIBLE);
						holder.beansTextView.setText("已送"+info.getPrice()+"红豆");
						holder.appealTextView.setVisibility(View.GONE);
					}
				}
			}else{//非发起人
				holder.beansTextView.setVisibility(View.GONE);
				holder.appealTextView.setVisibility(View.GONE);
				
				// Non-publisher view: only the publisher's row with status 1 shows beans. For
				// example, uid u2, publisher u1, row u1 with status 1 and price 10 shows the
				// received-10-beans text and the appeal state.
				if(publish_uid.equals(info.getPartName()) && 1 == info.getStatus()){
					holder.beansTextView.setVisibility(View.VISIBLE);
					holder.beansTextView.setText("已收"+info.getPrice()+"红豆");
					holder.appealTextView.setVisibility(View.VISIBLE);
					setApplStatus(holder.appealTextView,info.getAppealStatus());
				}
			}
			
			// The viewer's own row has no chat button.
			if(uid.equals(info.getPartName())){
				holder.talkTextView.setVisibility(View.GONE);
			}else{
				holder.talkTextView.setVisibility(View.VISIBLE);
			}
			
			try{
				// getSign holds a date-time string that is parsed and then shown as a recent-time
				// label; a failure in either step leaves the time empty.
				holder.timeTextView.setText(DateUtil.formatRecentTime(DateUtil.parseDateTime(info.getSign())));
			}catch(Exception e){
				e.printStackTrace();
				holder.timeTextView.setText("");
			}
			
			holder.talkTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChattingActivity.class);
					intent.putExtra("KEY_CHATUSER",new ChatUserBean(info.getLinkUrl(), info.getPartName(), info.getNickname(), info.getAvatar(), 0, null,  true));
					context.startActivity(intent);					
				}
			});

			holder.appealTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActionAppealBeansActivity.class);
					intent.putExtra("ACTION_ID", action_id);
					intent.putExtra("TO_UID", info.getPartName());
					context.startActivity(intent);					
				}
			});
		}
		
		return convertView;
		
	}
	
	/**
	 * Values 1–4 show the button; 2–4 disable it, so the appeal click listener set in getView gets
	 * no taps. 0 hides it, and any other value leaves the text and state from the last bind.
	 */
	private void setApplStatus(TextView textView,int level) {
		switch(level){
		case 0://无申诉
			textView.setText("");
			textView.setEnabled(true);
			textView.setVisibility(ImageView.GONE);
			break;
		case 1://申请退豆
			textView.setText("申诉退豆");
			textView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			break;
		case 2://已申诉退豆
			textView.setText("已申诉退豆");
			textView.setEnabled(false);//已申诉退豆,再次点击无效
			textView.setVisibility(View.VISIBLE);
			break;
		case 3://已退豆
			textView.setText("已退豆");
			textView.setEnabled(false);//已退豆,再次点击无效
			textView.setVisibility(View.VISIBLE);
			break;
		case 4://退豆申诉被拒绝
			textView.setText("退豆申诉被拒绝");
			textView.setEnabled(false);//退豆申诉被拒绝,再次点击无效
			textView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ActionDiscussHolder {
        ImageView avatarView;
        TextView nicknameTextView;
        TextView promoterTextView;
        TextView distanceTextView;
        TextView timeTextView;
        
        TextView beansTextView;
        TextView talkTextView;
        TextView appealTextView;
    }
	
}
