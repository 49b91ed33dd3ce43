/*
 * Renders a list in which each row holds up to two nearby people, taken from a TwoNearbyPeaple
 * pair (first and second), each shown with avatar, nickname, age and a gender icon. getView
 * inflates a row or recycles one, keeps its child views in a NearbyPeapleHolder stored as the
 * row's tag, then fills each half from its person, or hides or blanks that half when the person is
 * null. Avatars load through the ImageLoader singleton, which the constructor binds to the
 * ListView. Tapping a filled half sends offline users to the login screen and everyone else to
 * that person's profile.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.nearby.TwoNearbyPeaple;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class NearbyPersonListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private ImageLoader asyncImageLoader;
	private ListView listView;
	private UserMediator mUserMediator;

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it only has
	 * meaning inside a single call.
	 */
	NearbyPeapleHolder holder;

	private List<TwoNearbyPeaple> items = null;

	public NearbyPersonListAdapter(Context context,UserMediator userMediator,
			List<TwoNearbyPeaple> items, ListView listView) {
		this.context = context;
		this.mUserMediator = userMediator;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;

		asyncImageLoader = ImageLoader.getInstance();
		// Binding happens here, before the first getView, and is repeated whenever a caller
		// invokes setAsynLoadMode again.
		setAsynLoadMode();
	}

	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(listView, null);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces only the list reference and does not notify, so a caller must call
	 * notifyDataSetChanged afterwards for the ListView to redraw with the new pairs.
	 */
	public void setListView(List<TwoNearbyPeaple> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are plain positions, so an id does not follow a pair if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// For a new row the ten child views are looked up once and kept on the tag, so
			// recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.nearby_list_item, null);
			holder = new NearbyPeapleHolder();
			
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.nearby_item_layout1);
			holder.avatarImageView1 = (ImageView) convertView.findViewById(R.id.avatarImageView1);
			holder.nickNameTextView1 = (TextView) convertView.findViewById(R.id.nickName_tv1);
			holder.ageTextView1 = (TextView) convertView.findViewById(R.id.ageTextView1);
			holder.genderImageView1 = (ImageView) convertView.findViewById(R.id.genderImageView1);
			
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.nearby_item_layout2);
			holder.avatarImageView2 = (ImageView) convertView.findViewById(R.id.avatarImageView2);
			holder.nickNameTextView2 = (TextView) convertView.findViewById(R.id.nickName_tv2);
			holder.ageTextView2 = (TextView) convertView.findViewById(R.id.ageTextView2);
			holder.genderImageView2 = (ImageView) convertView.findViewById(R.id.genderImageView2);
			
			convertView.setTag(holder);

		} else {
			holder = (NearbyPeapleHolder) convertView.getTag();
			// A recycled row still shows the previous pair's avatars, and resetting both to the
			// default image stops an old face from showing while the new one loads.
			holder.avatarImageView1.setImageResource(R.drawable.avatar_default);
			holder.avatarImageView2.setImageResource(R.drawable.avatar_default);
		}
		TwoNearbyPeaple twoNearbyPeaple = items.get(position);
		// A null pair leaves a recycled row exactly as it was last bound.
		if (twoNearbyPeaple != null) {
			final NearbyPeaple nearbyPeaple1 = twoNearbyPeaple.getFirst();
			final NearbyPeaple nearbyPeaple2= twoNearbyPeaple.getSecond();
			
			if (nearbyPeaple1 != null) {
				holder.nickNameTextView1.setText(ExpressionUtil
						.getExpressionString(context, nearbyPeaple1
								.getNickName(), false));
				holder.ageTextView1.setText(String.valueOf(nearbyPeaple1.getAge()));
				// Only sex 1 gets the male icon, and any other value, such as 0 or 2, gets the
				// female icon.
				if (nearbyPeaple1.getSex() == 1) {
					holder.genderImageView1
							.setImageResource(R.drawable.setting_img_male);
				} else {
					holder.genderImageView1
							.setImageResource(R.drawable.setting_img_female);
				}

				String avatarUrl = ImageUrlUtil.getAvatarUrl300(nearbyPeaple1
						.getUid(), nearbyPeaple1.getAvatar());
				// The avatar URL is stored on the ImageView as its tag before the asynchronous
				// load is requested.
				holder.avatarImageView1.setTag(avatarUrl);
				asyncImageLoader.displayWithPlaceholder(avatarUrl,
						holder.avatarImageView1, R.drawable.avatar_default);
				// The listener captures the final nearbyPeaple1, so a tap opens the person bound
				// at this moment, and rebinding the row installs a new listener. The offline check
				// runs at tap time, not at bind time.
				holder.layout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mUserMediator.isOffline()){
							showlogininActivity();
						}else{
							Intent intent = new Intent(context,OtherProfileActivity.class);
							intent.putExtra("o_uid", nearbyPeaple1.getUid());
							context.startActivity(intent);
						}						
					}
				});
				holder.layout1.setVisibility(View.VISIBLE);
			}else{
				// GONE takes the first half out of the row's layout entirely, whereas a missing
				// second half keeps its place and is only blanked.
				holder.layout1.setVisibility(View.GONE);
			}
			
			if (nearbyPeaple2 != null) {
				// The background is set back to white because a blank second half earlier in this
				// row's life switched it to transparent.
				holder.layout2.setBackgroundResource(R.color.white);
				holder.avatarImageView2.setVisibility(View.VISIBLE);
				holder.nickNameTextView2.setText(ExpressionUtil.getExpressionString(context, nearbyPeaple2.getNickName(), false));
				holder.ageTextView2.setText(String.valueOf(nearbyPeaple2.getAge()));
				if (nearbyPeaple2.getSex() == 1) {
					holder.genderImageView2.setImageResource(R.drawable.setting_img_male);
				} else {
					holder.genderImageView2.setImageResource(R.drawable.setting_img_female);
				}
				String avatarUrl = ImageUrlUtil.getAvatarUrl300(nearbyPeaple2
						.getUid(), nearbyPeaple2.getAvatar());
				holder.avatarImageView2.setTag(avatarUrl);
				asyncImageLoader.displayWithPlaceholder(avatarUrl,
						holder.avatarImageView2, R.drawable.avatar_default);
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mUserMediator.isOffline()){
							showlogininActivity();
						}else{
							Intent intent = new Intent(context,OtherProfileActivity.class);
							intent.putExtra("o_uid", nearbyPeaple2.getUid());
							context.startActivity(intent);
						}						
					}
				});
				
				holder.layout2.setVisibility(View.VISIBLE);
			} else {
				// With no second person the half stays in the layout but is cleared: transparent
				// background, invisible avatar, empty texts and the setting_img_sex_trans icon.
				holder.layout2.setBackgroundResource(R.color.transparent);
				holder.avatarImageView2
						.setImageResource(R.drawable.avatar_default);
				holder.avatarImageView2.setVisibility(View.INVISIBLE);
				holder.nickNameTextView2.setText("");
				holder.ageTextView2.setText("");
				holder.genderImageView2
						.setImageResource(R.drawable.setting_img_sex_trans);
				// The empty listener replaces any listener a recycled row still carries, so
				// tapping the blank half cannot open the previous person's profile.
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		}
		return convertView;
	}
	
	class NearbyPeapleHolder {
		LinearLayout layout1;
		LinearLayout layout2;
		ImageView avatarImageView1;
		TextView nickNameTextView1;
		TextView ageTextView1;
		ImageView genderImageView1;
		ImageView avatarImageView2;
		TextView nickNameTextView2;
		TextView ageTextView2;
		ImageView genderImageView2;
	}
	
	/**
	 * Starts LoginMainActivity from the adapter's context, and both halves' click handlers call it
	 * when the user is offline.
	 */
	private void showlogininActivity() {
		Intent intent = new Intent();
		intent.setClass(context, LoginMainActivity.class);
		context.startActivity(intent);
	}

	
}
