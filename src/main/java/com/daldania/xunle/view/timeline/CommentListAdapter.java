/*
 * Binds a list of FriendRingMember entries into comment rows of three kinds: flower gifts, plain
 * text comments and split lines, chosen for each item by the sign of its num. getView inflates a
 * layout for the item's kind only when no recycled view is given and caches its child views in a
 * ChatHolder tag. It then rebinds the row's fields on every call so a recycled row does not show
 * its last item. The CommentType passed in decides whether avatars are shown. Avatar taps open the
 * login screen when the user is offline, or a profile screen otherwise, and find the item through
 * a position stored in the avatar's tag.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.AUTH;
import com.daldania.xunle.model.CommentType;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.chat.FlowerUtils;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.AvatarView;
import com.daldania.xunle.view.common.TextViewWithClickSpan;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<FriendRingMember> items = null;
	
	/**
	 * Compared with each item's uid to tell the current user's own flower gifts and comments apart
	 * from other users'.
	 */
	private String curUserId = null;
	private ImageLoader asyncImageLoader;
	private UserMediator userMediator = null;
    /**
     * Only the first constructor sets this, so the image loader is bound to a list only when that
     * constructor is used.
     */
    private ListView listView=null;
    /**
     * TIMELINE hides row avatars and DYNAMIC shows them; the value is also passed to the helpers
     * that build gift and reply strings.
     */
    private CommentType type;
    
    /**
     * These are the values returned by getItemViewType. They must stay within 0 to
     * getViewTypeCount() - 1, here 0, 1 and 2, so the list recycles views of each kind separately.
     */
    private static final int FLOWER_GIFT = 1;
    private static final int TEXT_COMMNET = 2;
    private static final int SPLIT_LINE = 0;
    
	public CommentListAdapter(Context context, ListView listview,
			List<FriendRingMember> items, String curUserId,
			ImageLoader asyncImageLoader, CommentType type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.curUserId = curUserId;
		this.asyncImageLoader = asyncImageLoader;
		this.type = type;
		this.listView=listview;
		// Look up the user mediator. The avatar click handlers read it.
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		
		setAsynLoadMode();
	}
	
	/**
	 * Leaves listView null, so setAsynLoadMode skips binding the loader and only refreshes.
	 */
	public CommentListAdapter(Context context, List<FriendRingMember> items, String curUserId,
	        ImageLoader asyncImageLoader, CommentType type) {
	    this.context = context;
	    inflater = LayoutInflater.from(context);
	    this.items = items;
	    this.curUserId = curUserId;
	    this.asyncImageLoader = asyncImageLoader;
	    this.type = type;
	    userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	    
	    setAsynLoadMode();
	}
	
	/**
	 * Binds the loader to the list when both are present, then calls notifyDataSetChanged so the
	 * rows are redrawn.
	 */
	public void setAsynLoadMode() {
		if( asyncImageLoader != null && listView != null) {
			asyncImageLoader.bind(listView, null);
		}
		
		notifyDataSetChanged();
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
		// The row index doubles as the item id.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
	    FriendRingMember item = items.get(position);
	    // A positive num gives a flower gift row, and the value is passed to the gift text,
	    // credits and flower image helpers. A negative num gives a split line, and zero gives a
	    // text comment.
	    if (item.getNum() > 0) {
            return FLOWER_GIFT;
        } else if (item.getNum() < 0) {
            return SPLIT_LINE;
        } else {
            return TEXT_COMMNET;
        }
	}
	
	@Override
	public int getViewTypeCount() {
	    // Must match the three kinds getItemViewType can return, so any convertView passed to
	    // getView comes from a row of the same kind.
	    return 3;
	}
	
    /**
     * Set on each getView call to the holder of the row being bound, and read only within that
     * call.
     */
    static ChatHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New views are inflated only here; a recycled convertView already has the layout for this
		// position's kind because the type count is declared.
		if (convertView == null) {
		    holder = new ChatHolder();
		    if (getItemViewType(position) == FLOWER_GIFT) {
		        convertView = inflater.inflate(R.layout.timeline_comment_flower_view, null);
		        holder.flowerLayout = convertView.findViewById(R.id.flowerLayout);
		        holder.giftTextView = (TextView) convertView.findViewById(R.id.giftTextView);
		        holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		        holder.flowerImageView = (ImageView) convertView.findViewById(R.id.flowerImageView);
		        holder.creditsTextView = (TextView) convertView.findViewById(R.id.creditsTextView);
	            holder.giftTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getInstance());
	            holder.avatar_flower = (AvatarView) convertView.findViewById(R.id.img_flowerAvatar);
	            // The listener is attached once for each inflated row, so it finds the item
	            // through the position tag that each bind rewrites, not through a captured
	            // position.
	            holder.avatar_flower.setOnClickListener(new OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    
	                    if( userMediator.isOffline() )  {
	                        Intent intent = new Intent();
	                        intent.setClass(context, LoginMainActivity.class);
	                        context.startActivity(intent);
	                    } else {
	                        // The commenter's uid is what goes out as the "o_uid" extra.
	                        String uid = items.get((Integer) v.getTag(R.id.img_flowerAvatar)).getUid();
	                        Intent intent = new Intent(context, OtherProfileActivity.class);
	                        intent.putExtra("o_uid", uid);
	                        context.startActivity(intent);
	                    }
	                }
	            });
		    } else if (getItemViewType(position) == TEXT_COMMNET) {
		        convertView = inflater.inflate(R.layout.timeline_comment_text_view, null);
		        holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
		        holder.avatar_comment = (AvatarView) convertView.findViewById(R.id.img_commentAvatar);
		        holder.time_comment=(TextView) convertView.findViewById(R.id.comment_time);
		        // Unlike the flower avatar, this reads the uid before the offline check. A uid
		        // equal to curUserId, ignoring case, opens the user's own timeline with the UID
		        // extra instead of another user's profile.
		        holder.avatar_comment.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	
                        Intent intent = new Intent();
                        String uid = items.get((Integer) v.getTag(R.id.img_commentAvatar)).getUid();
                        if( userMediator.isOffline() )  {
                        	
                            intent.setClass(context, LoginMainActivity.class);
                            context.startActivity(intent);
                        } else if (uid.equalsIgnoreCase(curUserId)) {
                        	
                            intent.setClass(context, DynamicTimelineActivity.class);
                            intent.putExtra("UID", uid);
                            context.startActivity(intent);
                        } else {
                        	
                            intent.setClass(context, OtherProfileActivity.class);
                            intent.putExtra("o_uid", uid);
                            context.startActivity(intent);
                        }
                    }
                });
                holder.contentTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getInstance());
		    } else if (getItemViewType(position) == SPLIT_LINE) {
		        convertView = inflater.inflate(R.layout.timeline_comment_splitor_view, null);
		        holder.spliteImageView = (ImageView) convertView.findViewById(R.id.spliteImageView);
		    }
            // Storing the holder on the row lets a later call with this recycled view reach its
            // child views without lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
		
		FriendRingMember item = items.get(position);
        // Gift text colour, credits visibility and background are reset first, since a recycled
        // row may still have the white-on-highlight look of another user's unclaimed gift.
        if (getItemViewType(position) == FLOWER_GIFT) {
            holder.avatar_flower.setTag(R.id.img_flowerAvatar, position);
            holder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, item.getNickname(), item.getUid(), item.getNum(), type));
            holder.giftTextView.setTextColor(Color.BLACK);
            holder.creditsTextView.setVisibility(View.VISIBLE);
            holder.flowerLayout.setBackgroundResource(R.drawable.transparent_bg);
            // Taken and expired gifts show a grey status label in place of the time and hide the
            // credits.
            if (item.getGiftStatus() == FriendRingMember.GIFT_TAKEN) {
                holder.creditsTextView.setVisibility(View.GONE);
                holder.timeTextView.setTextColor(0xffafafaf);
                holder.timeTextView.setText("已领取");
            } else if (item.getGiftStatus() == FriendRingMember.GIFT_EXPIRED) {
                holder.creditsTextView.setVisibility(View.GONE);
                holder.timeTextView.setTextColor(0xffafafaf);
                holder.timeTextView.setText("已过期");
            } else {
                holder.timeTextView.setTextColor(0xffff6a00);
                holder.timeTextView.setText(DateUtil.formatTimeAgoOrDate(item.getCreateTime()));
                if (item.getUid().equals(curUserId)) {
                    holder.creditsTextView.setVisibility(View.GONE);
                } else {
                    holder.creditsTextView.setVisibility(View.VISIBLE);
                    holder.giftTextView.setText(CommentsExpressionUtil.getGiftInfoString(context, item.getNickname(), item.getUid(), item.getNum(), type, 1));
                    holder.creditsTextView.setText(CommentsExpressionUtil.getCreditsCountString(context, item.getNum(), 1));
                    holder.flowerLayout.setBackgroundResource(R.drawable.sel_comment_flower_bg);
                    holder.timeTextView.setTextColor(convertView.getResources().getColor(R.color.white));
                    holder.creditsTextView.setTextColor(convertView.getResources().getColor(R.color.white));
                    holder.giftTextView.setTextColor(convertView.getResources().getColor(R.color.white));
                }
            }
            
            if (type == CommentType.TIMELINE) {
            	holder.avatar_flower.setVisibility(View.GONE);
			} else if(type == CommentType.DYNAMIC){
				holder.avatar_flower.setVisibility(View.VISIBLE);
                // The third argument is true only when the auth info's string equals that of
                // VIDEO_AUTH_STATE_PASSED.
                holder.avatar_flower.showView(items.get(position).getUid(), items.get(position).getAvatar(), items.get(position).getAuthInfo().toString()
                        .equals(AUTH.VIDEO_AUTH_STATE_PASSED.toString()));
			}
            
            // The icon depends on both the gift count and the item's colour value.
            int res = FlowerUtils.getFlowerResource(item.getNum(), item.getColor());
            holder.flowerImageView.setImageResource(res);
        } else if (getItemViewType(position) == TEXT_COMMNET) {
            // The tag is rewritten on each bind so the listener attached when this row was
            // inflated reads the current item.
            holder.avatar_comment.setTag(R.id.img_commentAvatar, position);
            if (type == CommentType.TIMELINE) {
            	holder.avatar_comment.setVisibility(View.GONE);
			} else if(type == CommentType.DYNAMIC){
				holder.avatar_comment.setVisibility(View.VISIBLE);
	            holder.avatar_comment.showView(items.get(position).getUid(), items.get(position).getAvatar(), items.get(position).getAuthInfo().toString()
	                    .equals(AUTH.VIDEO_AUTH_STATE_PASSED.toString()));
			}
            holder.time_comment.setText(DateUtil.formatTimeAgoOrDate(item.getCreateTime()));
            // The reply text built from the item and the CommentType goes through the expression
            // helper before it is shown.
            holder.contentTextView.setText(ExpressionUtil.getExpressionString(context,
                    CommentsExpressionUtil.getTextReplyString(context, item, type),
                    true));
        }
        return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row; only the fields for that row's kind are set, and
	 * the rest stay null.
	 */
	class ChatHolder
    {
        View flowerLayout;
        TextView giftTextView;
        TextView timeTextView;
        TextView creditsTextView;
        ImageView flowerImageView;
        TextView  contentTextView;
        ImageView spliteImageView;
        AvatarView avatar_comment;
        AvatarView avatar_flower;
        TextView  time_comment;
    }
}
