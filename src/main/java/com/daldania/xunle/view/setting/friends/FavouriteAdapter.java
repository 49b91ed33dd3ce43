/*
 * Lays out followed people two per row. The constructor turns the Person list into TwoPerson rows
 * through RelationUtils. getView fills the left half of one relation_item_view row from the pair's
 * first person and the right half from its second. Each half shows the avatar, nickname, a
 * sex-coloured age badge and the last dynamic text. Tapping a half opens OtherProfileActivity with
 * that person's uid under "o_uid", and recycled rows reuse a ViewHolder stored in the row's tag.
 */
package com.daldania.xunle.view.setting.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.TwoPerson;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 我的关注adapter
 */
public class FavouriteAdapter extends BaseAdapter{
	
	/**
	 * Holds the rows after pairing, so getCount and getItem work on TwoPerson rows rather than on
	 * single people.
	 */
	private ArrayList<TwoPerson> dataList;
	private Context mContext;
	private LayoutInflater inflater;
	//删除关注操作
	private FavButtonClickListener.FavOpration favOpration;
	
	public FavouriteAdapter(Context mContext ,List<Person> dataList , FavButtonClickListener.FavOpration favOpration) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.favOpration=  favOpration;
		// The pairing is computed once here, so people added to the caller's Person list later do
		// not change the rows shown.
		this.dataList = RelationUtils.getTwoPersonListByPersonList(dataList);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) 	{
		Resources resources = mContext.getResources();

		ViewHolder holder;

		// Inflation and findViewById run only for a fresh row; a recycled convertView gets back
		// the holder stored in its tag, so both branches end with a filled holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.relation_item_view,
					null);
			//第一个人
			holder.item = (RelativeLayout) convertView.findViewById(R.id.relation_view_item);
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.relation_avatar);
			holder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.relation_nickname);
			holder.ageTextView = (TextView) convertView
					.findViewById(R.id.relation_age);
			holder.dynamicTextView = (TextView) convertView
					.findViewById(R.id.relation_lastDynamic);
			
			//第二个人
			holder.item2 = (RelativeLayout) convertView.findViewById(R.id.relation_view_item2);
			holder.avatarImageView2 = (ImageView) convertView
					.findViewById(R.id.relation_avatar2);
			holder.nicknameTextView2 = (TextView) convertView
					.findViewById(R.id.relation_nickname2);
			holder.ageTextView2 = (TextView) convertView
					.findViewById(R.id.relation_age2);
			holder.dynamicTextView2 = (TextView) convertView
					.findViewById(R.id.relation_lastDynamic2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TwoPerson t = dataList.get(arg0);
		
		if(t != null){
			final Person person = t.getFirst();
			if(person != null){
				RelationUtils.showRelationAvatar(holder.avatarImageView, person.getUid(), person.getAvatar());
				
				holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, person.getNickName(), false));
				// VIP members get a tighter nickname limit of 6 ems, against 10 for everyone else.
				holder.nicknameTextView.setMaxEms(person.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				
				// Sex 0 picks the girl badge, and any other value falls through to the boy badge.
				if(person.getSex() == 0) {
					holder.ageTextView.setBackground(resources.getDrawable(R.drawable.setting_girl));
				}
				else {
					holder.ageTextView.setBackground(resources.getDrawable(R.drawable.setting_boy));
				}
				
				// The age is shown with two trailing spaces appended, so age 23 is set as "23  ".
				holder.ageTextView.setText(String.valueOf(person.getAge()) + "  ");
				holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext, person.getLastDynamic(), false));
				// The listener is set again on every bind so that a recycled row opens the profile
				// of the person it now shows; person is final so the anonymous class can capture
				// it.
				holder.item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, OtherProfileActivity.class);
						intent.putExtra("o_uid",person.getUid());
						mContext.startActivity(intent);
					}
				});
				// Visibility is set in both branches because a recycled row may come from an
				// earlier bind where this half was hidden.
				holder.item.setVisibility(View.VISIBLE);
			}
			else {
				holder.item.setVisibility(View.GONE);
			}
			
			// The second half mirrors the first against the item2 views, and a null second person
			// hides the right half.
			final Person person2 = t.getSecond();
			if(person2 != null){
				RelationUtils.showRelationAvatar(holder.avatarImageView2, person2.getUid(), person2.getAvatar());
				
				holder.nicknameTextView2.setText(ExpressionUtil.getExpressionString(mContext, person2.getNickName(), false));
				holder.nicknameTextView2.setMaxEms(person2.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				
				if(person2.getSex() == 0) {
					holder.ageTextView2.setBackground(resources.getDrawable(R.drawable.setting_girl));
				}
				else {
					holder.ageTextView2.setBackground(resources.getDrawable(R.drawable.setting_boy));
				}
				
				holder.ageTextView2.setText(String.valueOf(person2.getAge()) + "  ");
				holder.dynamicTextView2.setText(ExpressionUtil.getExpressionString(mContext, person2.getLastDynamic(), false));
				
				holder.item2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, OtherProfileActivity.class);
						intent.putExtra("o_uid",person2.getUid());
						mContext.startActivity(intent);
					}
				});
				holder.item2.setVisibility(View.VISIBLE);
			}
			else {
				holder.item2.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Caches the five views of each half so that rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {	
		RelativeLayout item;
		ImageView avatarImageView;
		TextView nicknameTextView;
		TextView ageTextView;
		TextView dynamicTextView;
		RelativeLayout item2;
		ImageView avatarImageView2;
		TextView nicknameTextView2;
		TextView ageTextView2;
		TextView dynamicTextView2;
	}
}
