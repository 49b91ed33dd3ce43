/*
 * Backs a full-height grid of people who joined an action, one avatar per person, and each avatar
 * opens that person's profile. getView asks the FullHeightGridView whether it is measuring. While
 * it is, getView returns a newly inflated cell with no data bound. Otherwise it reuses or inflates
 * a cell and binds the person at that position.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class ActionInfoPartListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Kept by reference from the caller; getCount and getView read it directly.
	 */
	private List<Person> visitorList;
	/**
	 * Static, so it is shared across instances and only holds the holder of the cell being built
	 * at that moment.
	 */
	static VisitorHolder holder;
	private FullHeightGridView fullHeightGridView;

	public ActionInfoPartListAdapter(Context context, List<Person> visitorList,FullHeightGridView fullHeightGridView) {
		super();
		this.visitorList = visitorList;
		mContext = context;
		this.fullHeightGridView = fullHeightGridView;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// While the grid reports isOnMeasure, a fresh cell is inflated every time and convertView
		// is ignored. The cell is returned without a picture or click listener, and only the
		// layout size is used.
		if (fullHeightGridView.isOnMeasure) {
			holder = new VisitorHolder();
			convertView = inflater.inflate(R.layout.profile_grid_item, null);
			holder.visitorImageView = (ImageView)convertView.findViewById(R.id.profile_item_image);
			holder.moreTextView = (TextView)convertView.findViewById(R.id.moreVisitor);
			convertView.setTag(holder);
		} else {
			if (convertView == null) {
				holder = new VisitorHolder();
				convertView = inflater.inflate(R.layout.profile_grid_item, null);
				holder.visitorImageView = (ImageView)convertView.findViewById(R.id.profile_item_image);
				holder.moreTextView = (TextView)convertView.findViewById(R.id.moreVisitor);
				convertView.setTag(holder);
			} else {
				holder = (VisitorHolder) convertView.getTag();
			}
			final Person visitorBean = visitorList.get(position);
			// The image is made visible and the more label hidden on every bind, so a reused cell
			// never keeps another state.
			holder.visitorImageView.setVisibility(View.VISIBLE);
			holder.moreTextView.setVisibility(View.GONE);
			// The avatar URL is built from the person's uid and avatar field and stored as the
			// image view's tag before loading, with the default avatar as the fallback resource.
			String avatarUrl = ImageUrlUtil.getAvatarUrl150(visitorBean.getUid(),
					visitorBean.getAvatar());
			holder.visitorImageView.setTag(avatarUrl);
			ImageLoader.getInstance().displayWithResource(avatarUrl,
					holder.visitorImageView, R.drawable.avatar_default);

			// The click opens OtherProfileActivity for this cell's person, with the uid passed as
			// o_uid.
			holder.visitorImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, OtherProfileActivity.class);
					intent.putExtra("o_uid", visitorBean.getUid());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class VisitorHolder {
		TextView moreTextView;
		ImageView visitorImageView;
	}

}
