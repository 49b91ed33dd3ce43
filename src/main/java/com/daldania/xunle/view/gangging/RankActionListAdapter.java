/*
 * Turns FlashDateInfo rows into rank list item views and reuses views through a holder kept in
 * each view's tag. The first three positions get a badge image and the rest show their position
 * plus one as text; row backgrounds cycle through five shapes. Avatars load through the shared
 * ImageLoader, which is bound to the list view when the adapter is built and again when
 * setAsynLoadMode is called. Clicks on a row or an avatar check at click time whether the user is
 * offline and open the login screen if so; otherwise the row opens ActionInfoActivity and the
 * avatar opens OtherProfileActivity. The row list is the same object the activity appends to, so
 * new rows show after notifyDataSetChanged.
 */
package com.daldania.xunle.view.gangging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.action.ActionInfoActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

/**
 * Adapter for the ranked action list
 */
public class RankActionListAdapter extends BaseAdapter {
	/**
	 * The list is not copied; getCount and getItem read the caller's list directly, so changes
	 * made by the activity show on the next redraw.
	 */
	private List<FlashDateInfo> items = null;

	private UserMediator mUserMediator;

	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Holds the holder for the view being bound and is valid only within one getView call.
	 */
	ActionHolder holder;
	private ImageLoader asyncImageLoader;
	private ListView listView;


	public RankActionListAdapter(Context context, UserMediator mUserMediator,
			List<FlashDateInfo> data, ListView listView) {
		this.context = context;
		this.mUserMediator = mUserMediator;
		this.inflater = LayoutInflater.from(context);
		this.items = data;
		this.listView = listView;
    this.asyncImageLoader = ImageLoader.getInstance();
	 	setAsynLoadMode();
	}

  /**
   * Binds the image loader to this list view with a null second argument, then redraws every row;
   * it is called by the constructor and by the activity's onResume.
   */
  public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(listView, null);
		}
    this.notifyDataSetChanged();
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
		// Row ids are just positions, so an id changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		// A new view is inflated and its children looked up once; recycled views get the holder
		// back from their tag.
		if (convertView == null) {		
			convertView = inflater.inflate(R.layout.rank_action_list_item, null);
			holder = new ActionHolder();
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
			holder.numberImgView = (ImageView)convertView.findViewById(R.id.find_rank_number_icon);
			holder.numberTextView = (TextView)convertView.findViewById(R.id.find_rank_number_text);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarView);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.location_promt_textview = (TextView)convertView.findViewById(R.id.location_promt_textview);
			holder.beansTextView = (TextView)convertView.findViewById(R.id.beansTextView);
			convertView.setTag(holder);
		} else {
			holder = (ActionHolder) convertView.getTag();			
			// Resets a recycled avatar so the previous row's picture is not shown while the new
			// one loads.
			holder.avatarView.setImageResource(R.drawable.avatar_default_circle);			
	    }
	
		final FlashDateInfo info = items.get(position);
		if (info != null) {
			String url = ImageUrlUtil.getAvatarUrl150(info.getImageUrl(),
					info.getLinkUrl());
			holder.avatarView.setTag(url);			
			asyncImageLoader.displayWithPlaceholder(url, holder.avatarView,
					R.drawable.avatar_default);
            
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (mUserMediator.isOffline()) {
						showlogininActivity();
					} else {
						Intent intent = new Intent(context,ActionInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ACTION_INFO_ID", info.getTitle());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
					}
				}
			});
			
			holder.avatarView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					if (mUserMediator.isOffline()) {
							showlogininActivity();
					} else {
						Intent intent = new Intent(context,OtherProfileActivity.class);
						// The avatar's getImageUrl value is passed under "o_uid".
						intent.putExtra("o_uid", info.getImageUrl());
						context.startActivity(intent);
					}					
				}
			});
			
			holder.location_promt_textview.setText("我在" + info.getStartTime() + "等你");
			holder.titleTextView.setText(info.getSubtitle());
			holder.timeTextView.setText(info.getExtra());	
			
			// INVISIBLE keeps the label's space in the layout, and the text is reset so a recycled
			// view does not keep an earlier count.
			if (info.getWidth()>0) {
				holder.beansTextView.setVisibility(View.VISIBLE);
				holder.beansTextView.setText("赏" + info.getWidth() + "枚红豆");
			}else {
				holder.beansTextView.setVisibility(View.INVISIBLE);
				holder.beansTextView.setText("赏0枚红豆");
			}
			
			// Positions 0 to 2 show badge images; from 3 on, the text shows position plus one, so
			// position 3 shows "4".
			switch (position) {
			case 0:
				holder.numberImgView.setImageResource(R.drawable.find_rank_1);
				holder.numberImgView.setVisibility(View.VISIBLE);
				holder.numberTextView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.numberImgView.setImageResource(R.drawable.find_rank_2);
				holder.numberImgView.setVisibility(View.VISIBLE);
				holder.numberTextView.setVisibility(View.INVISIBLE);
				break;
			case 2:
				holder.numberImgView.setImageResource(R.drawable.find_rank_3);
				holder.numberImgView.setVisibility(View.VISIBLE);
				holder.numberTextView.setVisibility(View.INVISIBLE);
				break;

			default:
				holder.numberImgView.setVisibility(View.INVISIBLE);
				holder.numberTextView.setVisibility(View.VISIBLE);
				holder.numberTextView.setText(position + 1 + "");
				break;
			}
				
			// Backgrounds repeat every five rows; position 7 gives 7 % 5 = 2 and uses shape 3.
			switch (position%5) {
			case 0:				
				holder.contentLayout.setBackgroundResource(R.drawable.find_rank_item_bg_shape_1);
			    break;				     
			  case 1:
				  holder.contentLayout.setBackgroundResource(R.drawable.find_rank_item_bg_shape_2);
				  break;			
			  case 2:
				  holder.contentLayout.setBackgroundResource(R.drawable.find_rank_item_bg_shape_3);
				  break;			
			  case 3:
				  holder.contentLayout.setBackgroundResource(R.drawable.find_rank_item_bg_shape_4);
				  break;
			  default:
				  holder.contentLayout.setBackgroundResource(R.drawable.find_rank_item_bg_shape_5);
				  break;
			}            		

		}
		return convertView;
	}

    /**
     * Opened from either click listener when the user is offline.
     */
    private void showlogininActivity() {
	 	Intent intent = new Intent();
	 	intent.setClass(context, LoginMainActivity.class);
	 	context.startActivity(intent);
	}
	/**
	 * Caches the child views of one row so they are not looked up again each time the row is
	 * bound.
	 */
	class ActionHolder {	
		RelativeLayout contentLayout;
		ImageView numberImgView;
		TextView  numberTextView;
		ImageView avatarView;
		TextView location_promt_textview;
		TextView timeTextView;
		TextView beansTextView;
		TextView titleTextView;
	}
}
