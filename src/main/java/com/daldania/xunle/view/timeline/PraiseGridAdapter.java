/*
 * Grid adapter for the avatars of FriendRingPair items. Each cell loads its avatar URL through the
 * ImageLoader with a default avatar placeholder, and a tap opens that user's profile, or the login
 * screen when the user mediator reports offline. The constructor that takes a GridView binds the
 * loader to it before the first refresh. The other constructor leaves parentView null, so no
 * binding takes place.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.IUserMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class PraiseGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<FriendRingPair> items = null;
	/**
	 * Static and shared across instances; only meaningful during the getView call that set it.
	 */
	static PraiseHolder holder;
	private ImageLoader asyncImageLoader;
	private GridView parentView;
	
	
	public PraiseGridAdapter(Context context,GridView parentView,List<FriendRingPair> items, ImageLoader asyncImageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.asyncImageLoader = asyncImageLoader;
		this.parentView = parentView;
		setAsynLoadMode();
	}
	
	public PraiseGridAdapter(Context context, List<FriendRingPair> items, ImageLoader asyncImageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.asyncImageLoader = asyncImageLoader;
		setAsynLoadMode();
	}

	/**
	 * Binding needs both a loader and parentView; the list is refreshed either way.
	 */
	public void setAsynLoadMode() {

		if (this.asyncImageLoader != null && this.parentView != null) {
			
			this.asyncImageLoader.bind(parentView,null);
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_praise_grid_view,null);
			holder = new PraiseHolder();
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			convertView.setTag(holder);
		} else {
			holder = (PraiseHolder) convertView.getTag();
		}
		// Offline users are sent to login. Otherwise the profile opens with getUid()
		// passed as "o_uid".
		holder.avatarImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				IUserMediator userMediator = (IUserMediator) MediatorManager.getInstance().getMediator("UserMediator");
				if(userMediator.isOffline()) {
					Intent intent = new Intent();
					intent.setClass(context, LoginMainActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,OtherProfileActivity.class);
					// The list is read at click time at the position captured for this bind. A
					// recycled view gets a new listener on every getView, so it never keeps an old
					// position.
					intent.putExtra("o_uid", items.get(position).getUid());
					context.startActivity(intent);
				}
			}
		});
		
		String avatarUrl = ImageUrlUtil.getAvatarUrl150(this.items.get(position).getUid(),this.items.get(position).getAvatar());
		
		// This tag sits on the ImageView, while the holder tag sits on the row view, so the URL
		// does not disturb recycling.
		holder.avatarImageView.setTag(avatarUrl);
		
		this.asyncImageLoader.displayWithPlaceholder(avatarUrl, holder.avatarImageView,R.drawable.avatar_default );

		return convertView;
	}

	class PraiseHolder {

		ImageView avatarImageView;

	}

}
