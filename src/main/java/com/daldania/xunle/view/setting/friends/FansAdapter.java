/*
 * Lays out people two to a row: the constructor turns the Person list into TwoPerson pairs through
 * RelationUtils, and getView fills the left and right halves of one recycled row from one pair.
 * Each half shows avatar, nickname with expressions, a sex-based age badge and the last dynamic
 * text, and opens OtherProfileActivity for that person's uid when tapped. A null person hides its
 * half, so a pair with one person shows one half.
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
import com.daldania.xunle.view.setting.friends.FavButtonClickListener.FavOpration;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter {
	
	/**
	 * Holds pairs, not people, so every count and position in this adapter is per row of two.
	 */
	private ArrayList<TwoPerson> dataList = null;
	
	private Context context;
	private LayoutInflater inflater = null;
	
	public FansAdapter(Context mContext, List<Person> dataList, FavOpration favOpration) {
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
		this.dataList = RelationUtils.getTwoPersonListByPersonList(dataList);
		
	}
	
	/**
	 * Returns the number of pairs, which is the row count the list view uses.
	 */
	@Override
	public int getCount() {

		int size = dataList.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The lint suppression covers the View.setBackground calls below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Resources res = context.getResources();
		// Inflates and looks up the row's views only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.relation_item_view, null);

			holder.item = (RelativeLayout) convertView
					.findViewById(R.id.relation_view_item);
			
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.relation_avatar);
			holder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.relation_nickname);
			holder.ageTextView = (TextView) convertView
					.findViewById(R.id.relation_age);
			holder.dynamicTextView = (TextView) convertView
					.findViewById(R.id.relation_lastDynamic);
			
			holder.item2 = (RelativeLayout) convertView
					.findViewById(R.id.relation_view_item2);
			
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
		
		// Text, badge, listener and visibility are set again for both halves, because a recycled
		// row still carries the previous pair's values.
		TwoPerson twoPerson = dataList.get(position);
		if( null != twoPerson ) {
			
			final Person firstPerson = twoPerson.getFirstPerson();
			if( null != firstPerson ) {
				RelationUtils.showRelationAvatar(holder.avatarImageView,firstPerson.getUid(),
						firstPerson.getAvatar());
	
				holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, firstPerson.getNickname(),false));
				// VIP nicknames get a width of 6 ems instead of 10.
				holder.nicknameTextView.setMaxEms(firstPerson.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				// Sex 0 picks the girl badge; every other value picks the boy badge.
				if(firstPerson.getSex() == 0) {
					holder.ageTextView.setBackground(res.getDrawable(R.drawable.setting_girl));
				} else {
					holder.ageTextView.setBackground(res.getDrawable(R.drawable.setting_boy));
				}
				// The age is followed by two spaces, so 23 becomes "23  ".
				holder.ageTextView.setText(String.valueOf(firstPerson.getAge()) + "  ");
				holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(context, firstPerson.getLastDynamic(),false));
				
				// The listener is replaced on every bind so a tap opens the person now shown in
				// this half; the uid goes as the "o_uid" extra.
				holder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(context,OtherProfileActivity.class);
						intent.putExtra("o_uid", firstPerson.getUid());
						context.startActivity(intent);
					}
				});
				
				holder.item.setVisibility(View.VISIBLE);
				
			} else {
				holder.item.setVisibility(View.GONE);
			}
			
	
			// The right half repeats the left half's steps with the views whose names end in 2.
			final  Person secondPerson = twoPerson.getSecondPerson();
			
			if(null!=secondPerson)
			{
				
				RelationUtils.showRelationAvatar(holder.avatarImageView2,secondPerson.getUid(),
						secondPerson.getAvatar());
	
				holder.nicknameTextView2.setText(ExpressionUtil.getExpressionString(context, secondPerson.getNickname(),false));
				holder.nicknameTextView2.setMaxEms(secondPerson.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				if(secondPerson.getSex() == 0) {
					holder.ageTextView2.setBackground(res.getDrawable(R.drawable.setting_girl));
				} else {
					holder.ageTextView2.setBackground(res.getDrawable(R.drawable.setting_boy));
				}
				holder.ageTextView2.setText(String.valueOf(secondPerson.getAge()) + "  ");
				holder.dynamicTextView2.setText(ExpressionUtil.getExpressionString(context, secondPerson.getLastDynamic(),false));
				
				holder.item2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(context,OtherProfileActivity.class);
						intent.putExtra("o_uid", secondPerson.getUid());
						context.startActivity(intent);
					}
				});
				
				holder.item2.setVisibility(View.VISIBLE);
				
			} else {
				// Hides the right half when the pair has no second person.
				holder.item2.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Holds one row's child views: the unsuffixed fields are the left half, those ending in 2 the
	 * right half.
	 */
	private static class ViewHolder {
		RelativeLayout item;
		RelativeLayout item2;//第二个窗口item2
		ImageView avatarImageView;//用户头像
		TextView nicknameTextView;//用户昵称
		TextView ageTextView;//用户性别和年龄
		TextView dynamicTextView;//动态内容
		
		ImageView avatarImageView2;//用户头像
		TextView nicknameTextView2;//用户昵称
		TextView ageTextView2;//用户性别和年龄
		TextView dynamicTextView2;//动态内容
	}

	
}
