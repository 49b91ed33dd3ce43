package com.daldania.xunle.view.chat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.emoji.EmojiSpanner;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatRecord;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.setting.TipsUtils;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.HashMap;
import java.util.List;

public class ChatHistoryListAdapter extends BaseAdapter {

    protected static final String TAG = "ChatHistoryListAdapter";

    private LayoutInflater inflater = null;
    private List<ChatRecord> items = null;
    /**
     * Selection is keyed by row position, not by record, so entries stay with the index if items
     * are reordered or removed.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    /**
     * Reassigned on every getView call, so it is only meaningful for the row currently being
     * bound.
     */
    private ViewHolder holder;
    private Context context;
    private ImageLoader asyncImageLoader;
    private ListView listView;
    private OnCheckedAllListener onCheckedAllListener;
	protected boolean isCheckBoxShow;

    public ChatHistoryListAdapter(Context ctx,
            List<ChatRecord> items, ListView listView) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        this.items = items;
        this.listView = listView;
		isCheckBoxShow = false;

        asyncImageLoader = ImageLoader.getInstance();
        asyncImageLoader.bind(listView, null);
        initSelect();
    }

    /**
     * Seeds an unchecked entry for each index present at this moment; records added later have no
     * entry until one is stored.
     */
    protected void initSelect() {
        for(int i = 0; i < items.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public void setOnCheckedAllListener(
			OnCheckedAllListener onCheckedAllListener) {
    	this.onCheckedAllListener = onCheckedAllListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Writes every index, then refreshes so visible checkboxes rebind to the new state.
     */
    protected void checkAll(boolean isCheck) {
        for(int i = 0; i < items.size(); i++) {
        	isSelected.put(i, isCheck);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, null);
            holder = new ViewHolder();
            holder.avatarImageView = (ImageView) convertView
                    .findViewById(R.id.avatarImageView);
            holder.authImageView = (ImageView)convertView
                    .findViewById(R.id.videoAuthImage);
            holder.msgCountTextView = (TextView) convertView
                    .findViewById(R.id.msgCountTextView);
            holder.nickNameTextView = (TextView) convertView
                    .findViewById(R.id.nickNameTextView);
            holder.timeTextView = (TextView) convertView
                    .findViewById(R.id.timeTextView);
            holder.latestMsgTextView = (TextView) convertView
                    .findViewById(R.id.latestMsgTextView);
            holder.infoTextView = (TextView) convertView
                    .findViewById(R.id.infoTextView);
            holder.noticeImageView = (ImageView) convertView
                    .findViewById(R.id.notice_imageview);
            holder.deleteCheckBox = (CheckBox) convertView
                    .findViewById(R.id.delete_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isCheckBoxShow) {
        	holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.GONE);
        }

        // The listener must be replaced before setChecked, because setChecked can fire it; with
        // the old listener, a recycled checkbox would write into its previous row's position.
        holder.deleteCheckBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
        // Only positions with a stored entry set the checkbox; others keep whatever state the
        // recycled view had.
        if (getIsSelected().get(position) != null) {
        	holder.deleteCheckBox.setChecked(getIsSelected().get(position));
		}

        ChatRecord chatRecord = items.get(position);
        holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context,chatRecord.getChatUserNickname(),false));
        holder.timeTextView.setText(DateUtil.formatRelativeDay(chatRecord.getUpdateTime(), false));

        // A non-empty saved draft for this chat user replaces the last-message preview, prefixed
        // with a red marker through Html.fromHtml.
        String craft = PreferenceHelper.getString(chatRecord.getUserId(), "craft_" + chatRecord.getSessionId(), "");
        if(craft!=null && craft.length()>0){
            String craftStr = "<font color='red'>[草稿]</font>" + ExpressionUtil.getExpressionString(context,craft,true);
            holder.latestMsgTextView.setText(Html.fromHtml(craftStr));
        }else{
            SpannableString str = new SpannableString(chatRecord.getPreview());
            holder.latestMsgTextView.setText(EmojiSpanner.addEmojiSpans(this.context, str));
        }
        // The auth icon shows only when the auth status equals 1.
        if (chatRecord.getAuthStatus() == 1) {
            holder.authImageView.setVisibility(View.VISIBLE);
        } else {
            holder.authImageView.setVisibility(View.GONE);
        }
        TipsUtils.showTipsCountView(chatRecord.getUnreadCount(), holder.msgCountTextView);
        
        // The text is cleared explicitly so a recycled row does not keep another row's points
        // text.
        if(chatRecord.getSendState() > 0) {
        	holder.infoTextView.setText("回复+"+chatRecord.getSendState()+"积分（积分可提现）");
        } else {
        	holder.infoTextView.setText("");
        }

        UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        User user = userMediator.getCurrentUser();
        // Hidden by default because views are recycled; the branches below turn it back on where
        // needed.
        holder.noticeImageView.setVisibility(View.GONE);
        // These three session ids, compared ignoring case, get fixed icons and non-clickable
        // avatars instead of a loaded avatar.
        if (chatRecord.getSessionId() != null && chatRecord.getSessionId().equalsIgnoreCase("sendBox")) {
            holder.avatarImageView.setTag("sendBox");
            holder.avatarImageView.setImageResource(R.drawable.message_send_icon);
            holder.avatarImageView.setClickable(false);
        } else if (chatRecord.getSessionId() != null && chatRecord.getSessionId().equalsIgnoreCase("receiveBox")) {
            holder.avatarImageView.setTag("receiveBox");
            holder.avatarImageView.setImageResource(R.drawable.message_receive_icon);
            holder.avatarImageView.setClickable(false);
            // The notice icon is hidden only when the fan count is exactly 1.
            if (user.getFansCount() == 1) {
                holder.noticeImageView.setVisibility(View.GONE);
            } else {
                holder.noticeImageView.setVisibility(View.VISIBLE);
            }
        } else if (chatRecord.getSessionId() != null && chatRecord.getSessionId().equalsIgnoreCase("systemBox")) {
            holder.avatarImageView.setTag("systemBox");
            holder.avatarImageView.setImageResource(R.drawable.message_system_icon);
            holder.avatarImageView.setClickable(false);
            // The notice icon is hidden only when the follow count is exactly 1.
            if (user.getFollowCount() == 1) {
                holder.noticeImageView.setVisibility(View.GONE);
            } else {
                holder.noticeImageView.setVisibility(View.VISIBLE);
            }
        } else {
            // The tag holds the URL being displayed; the fixed rows above tag with their box name
            // instead.
            String avatarUrl150 = ImageUrlUtil.getAvatarUrl150(chatRecord.getSessionId(), chatRecord.getChatUserAvatar());
            holder.avatarImageView.setTag(avatarUrl150);

            asyncImageLoader.displayWithPlaceholder(avatarUrl150, holder.avatarImageView, R.drawable.avatar_default);

            holder.avatarImageView.setOnClickListener(new onAvatarClick(chatRecord.getSessionId(), chatRecord.isGroup()));
            // When isGroup is false, no notice icon is shown for this row.
            if (chatRecord.isGroup()) {
                // An unread count of exactly 1 hides the icon, unless the blocked-group check
                // below clears the flag.
                boolean isNotice = user.getUnreadCount() == 1 ? true : false;
                // groups whose notices the user has blocked always show the notice icon
                String[] blockIds = BlockNoticeGroupCache.getBlocks(user.getUid(), false);
                if (blockIds != null) {
                    for (String id : blockIds) {
                        if (id.equalsIgnoreCase(chatRecord.getHxId())) {
                            isNotice = false;
                        }
                    }
                }

                if (isNotice) {
                    holder.noticeImageView.setVisibility(View.GONE);
                } else {
                    holder.noticeImageView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.noticeImageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * When isGroup is true, opens the group profile with the id under "GROUP_UID"; otherwise opens
     * a user profile under "o_uid".
     */
    private class onAvatarClick implements View.OnClickListener {

        String uid;
        boolean isGroup;
        public onAvatarClick(String uid, boolean isGroup) {
            this.uid = uid;
            this.isGroup = isGroup;
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (isGroup) {
                intent = new Intent(context, GroupProfileActivity.class);
                intent.putExtra("GROUP_UID", uid);
            } else {
                intent = new Intent(context, OtherProfileActivity.class);
                intent.putExtra("o_uid", uid);
            }
            context.startActivity(intent);
        }

    }


    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    	
    	int position;
    	
    	public MyOnCheckedChangeListener(int position) {
			this.position = position;
		}
		
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView,
    			boolean isChecked) {
    		// Stores the new state, recounts selected positions, and reports whether every index
    		// is selected.
    		isSelected.put(position, isChecked);
    		int count = 0;
    		for(int i = 0; i < items.size(); i++) {
    		    if(isSelected.get(i)) {
    		        count += 1 ;
    		    }
    		}
    		// For example, with 3 items and all 3 entries true, the count is 3 and isAll is true.
    		boolean isAll = count == items.size() ? true : false;
    		if(onCheckedAllListener != null) {
    			onCheckedAllListener.onCheckedAllCallBack(isAll);
        	}
    		// Rebinding rows calls setChecked again; this only fires the listener if a checkbox's
    		// state actually changes.
    		notifyDataSetChanged();
    	}
    }
    
    protected interface OnCheckedAllListener {
    	void onCheckedAllCallBack(boolean isAll);
    }
    
    /**
     * Returns the live map, so changes made by callers affect what getView shows.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map wholesale; it must hold an entry for every index, because the listener's
     * loop reads each one.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public class ViewHolder {
        ImageView avatarImageView;
        ImageView authImageView;
        TextView nickNameTextView;
        TextView latestMsgTextView;
        TextView timeTextView;
        TextView msgCountTextView;
        TextView infoTextView;
        ImageView noticeImageView;
        CheckBox deleteCheckBox;
    }
}
