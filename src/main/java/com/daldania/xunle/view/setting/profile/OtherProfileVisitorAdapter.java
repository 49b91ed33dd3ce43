/*
 * A grid adapter shows visitor avatars from a list of TaskDetail. getView first checks the grid's
 * isOnMeasure flag. While the grid is measuring, each call inflates a fresh item and returns it
 * without binding any data. Otherwise convertView is reused through its VisitorHolder tag, and the
 * item is bound. An item whose extension equals "more" shows the text cell, which opens
 * VisitorActivity. Other items show the avatar. Tapping an avatar opens OtherProfileActivity for
 * that visitor's uid. The holder is a static field, so it is shared by every instance and
 * overwritten on every getView call.
 */
package com.daldania.xunle.view.setting.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.model.TaskDetail;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.nearby.VisitorActivity;

import java.util.ArrayList;

public class OtherProfileVisitorAdapter extends BaseAdapter {
	/**
	 * This static holder is reassigned on each getView before it is read. It only carries views
	 * between the lines of one call.
	 */
	static VisitorHolder holder;
	private ArrayList<TaskDetail> visitorList;
	private LayoutInflater inflater;
	private Context mContext;
	private FullHeightGridView fullHeightGridView;

	public OtherProfileVisitorAdapter(Context context,
			ArrayList<TaskDetail> list, FullHeightGridView fullheightgridview) {
		super();
		visitorList = list;
		mContext = context;
		fullHeightGridView = fullheightgridview;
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
		View view;
		// During measuring, a new item is inflated each time and its tag set, but the data-binding
		// branch is skipped. The measure pass therefore sizes items as laid out in the resource.
		if (fullHeightGridView.isOnMeasure) {
			holder = new VisitorHolder();
			view = inflater.inflate(R.layout.profile_grid_item, null);
			holder.visitorImageView = (ImageView) view
					.findViewById(R.id.profile_item_image);
			holder.moreTextView = (TextView) view
					.findViewById(R.id.moreVisitor);
			 view.setTag(holder);
		} else {
			view = convertView;
			if (view == null) {
				holder = new VisitorHolder();
				view = inflater.inflate(R.layout.profile_grid_item, null);
				holder.visitorImageView = (ImageView) view
						.findViewById(R.id.profile_item_image);
				holder.moreTextView = (TextView) view
						.findViewById(R.id.moreVisitor);
				view.setTag(holder);
			} else {
				// The tag set when the view was first inflated gives back its ImageView and
				// TextView without another findViewById.
				holder = (VisitorHolder) view.getTag();
			}
			// The value is final so the click listeners below can capture this position's item.
			final TaskDetail visitorBean = visitorList.get(position);
			// The null check comes first, so a null extension counts as a normal visitor.
			if (visitorBean.getExtension() != null&&visitorBean.getExtension().equals("more")) {
				holder.visitorImageView.setVisibility(View.GONE);
				holder.moreTextView.setVisibility(View.VISIBLE);
				// The listener is set again on each bind, because a recycled view may have been a
				// different item before.
				holder.moreTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext,
								VisitorActivity.class));
					}
				});
			} else {
				holder.visitorImageView.setVisibility(View.VISIBLE);
				holder.moreTextView.setVisibility(View.GONE);
			}
			DebugLog.logInfo("visitorAdapter", "position:" + position + "  --path:"
					+ visitorBean.getPath());
			// The avatar URL is built and loaded even for the "more" item, although its image view
			// is hidden.
			String imageUrl = ImageUrlUtil.getAvatarUrl150(visitorBean.getUid(),
					visitorBean.getAvatar());
			// The tag records the URL this reused view now shows before the load starts.
			holder.visitorImageView.setTag(imageUrl);
			ImageLoader.getInstance().displayWithResource(imageUrl,
					holder.visitorImageView, R.drawable.avatar_default);
			holder.visitorImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, OtherProfileActivity.class);
					// The clicked visitor's uid is passed under "o_uid".
					i.putExtra("o_uid", visitorBean.getUid());
					mContext.startActivity(i);
				}
			});
		}
		return view;
	}

	class VisitorHolder {
		ImageView visitorImageView;
		TextView moreTextView;
	}
}
