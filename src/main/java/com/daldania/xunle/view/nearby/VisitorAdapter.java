/*
 * Lists visitors two per row. The constructor pairs the flat visitor list into TwoVisitor rows
 * through RelationUtils. getView reuses row views through a ViewHolder and fills each half on its
 * own, hiding a half whose visitor is null. Tapping a half opens OtherProfileActivity with that
 * visitor's uid.
 */
package com.daldania.xunle.view.nearby;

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
import com.daldania.xunle.model.TwoVisitor;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.Visitor;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.friends.RelationUtils;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class VisitorAdapter extends BaseAdapter {
	private Context		mContext;
	private LayoutInflater	inflater;
	/**
	 * Each entry is one row holding up to two visitors, so getCount returns the number of rows,
	 * not visitors.
	 */
	private ArrayList<TwoVisitor> dataList;	
	
	public VisitorAdapter(Context context, List<Visitor> data){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		dataList = RelationUtils.getTwoVisitorListByVisitorList(data);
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
		// The row position doubles as the item id.
		return position;
	}
	
	/**
	 * The lint suppression covers View.setBackground, which exists only from API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Resources r = mContext.getResources();
		ViewHolder holder;
		// A new row is inflated and its holder stored as the tag. A recycled row gets its holder
		// back from the tag, so findViewById runs only once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout params declared on the XML root are
			// not applied.
			convertView = inflater.inflate(
					R.layout.relation_item_view, null);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.relation_view_item);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.relation_avatar);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.relation_nickname);
			holder.ageTextView = (TextView) convertView.findViewById(R.id.relation_age);
			holder.dynamicTextView = (TextView) convertView.findViewById(R.id.relation_lastDynamic);
			
			holder.item2 = (RelativeLayout) convertView.findViewById(R.id.relation_view_item2);
			holder.avatarImageView2 = (ImageView) convertView.findViewById(R.id.relation_avatar2);
			holder.nicknameTextView2 = (TextView) convertView.findViewById(R.id.relation_nickname2);
			holder.ageTextView2 = (TextView) convertView.findViewById(R.id.relation_age2);
			holder.dynamicTextView2 = (TextView) convertView.findViewById(R.id.relation_lastDynamic2);
			
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final TwoVisitor twoVisitor = dataList.get(position);
		
		// A null row binds nothing, so a recycled view would keep showing its previous contents.
		if(twoVisitor != null){
			final Visitor visitor = twoVisitor.getFirstVisitor();
			if(visitor != null){
				RelationUtils.showRelationAvatar(holder.avatarImageView, visitor.getUid(), visitor.getAvatar());
				holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, 
						visitor.getNickName(), false));
				holder.nicknameTextView.setMaxEms(visitor.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				// A sex of 0 gets the girl background, and any other value gets the boy
				// background.
				if(visitor.getSex() == 0){
					holder.ageTextView.setBackground(r.getDrawable(R.drawable.setting_girl));
				}else{
					holder.ageTextView.setBackground(r.getDrawable(R.drawable.setting_boy));
				}
				// Two spaces are appended after the age number.
				holder.ageTextView.setText(String.valueOf(visitor.getAge())+"  ");
				holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext, 
							visitor.getLastDynamic(), false));
				// The listener captures this row's visitor and is replaced every time the view is
				// rebound.
				holder.item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, OtherProfileActivity.class);
						intent.putExtra("o_uid", visitor.getUid());
						mContext.startActivity(intent);
					}
				});
				
				// Visibility is set both ways because a recycled row may still be GONE from an
				// earlier binding.
				holder.item.setVisibility(View.VISIBLE);
			}else{
				holder.item.setVisibility(View.GONE);
			}
			
			// The second half repeats the first half's binding on the second set of views.
			final Visitor visitor2 = twoVisitor.getSecondVisitor();
			if(visitor2 != null){
				RelationUtils.showRelationAvatar(holder.avatarImageView2, visitor2.getUid(), visitor2.getAvatar());
				holder.nicknameTextView2.setText(ExpressionUtil.getExpressionString(mContext, 
						visitor2.getNickName(), false));
				holder.nicknameTextView2.setMaxEms(visitor2.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				if(visitor2.getSex() == 0){
					holder.ageTextView2.setBackground(r.getDrawable(R.drawable.setting_girl));
				}else{
					holder.ageTextView2.setBackground(r.getDrawable(R.drawable.setting_boy));
				}
				holder.ageTextView2.setText(String.valueOf(visitor2.getAge())+"  ");
				holder.dynamicTextView2.setText(ExpressionUtil.getExpressionString(mContext, 
						visitor2.getLastDynamic(), false));
				holder.item2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, OtherProfileActivity.class);
						intent.putExtra("o_uid", visitor2.getUid());
						mContext.startActivity(intent);
					}
				});
				
				holder.item2.setVisibility(View.VISIBLE);
			}else{
				holder.item2.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	
	
	/**
	 * Static nested holder that caches the views of both halves of a row.
	 */
	private static class ViewHolder {
		  RelativeLayout		item;
		  ImageView 		avatarImageView;
		  TextView		nicknameTextView;
		  TextView		ageTextView;
		  TextView		dynamicTextView;
		  RelativeLayout		item2;
		  ImageView 		avatarImageView2;
		  TextView		nicknameTextView2;
		  TextView		ageTextView2;
		  TextView		dynamicTextView2;
	 }
}
