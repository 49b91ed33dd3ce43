/*
 * Shows a user's own timeline posts in a list, with one row layout that switches between an
 * add-image tile, a 1/2/3/4-image grid and a video thumbnail. getItemViewType sorts each post into
 * one of three kinds, and getView shows the matching layout and hides the others, because recycled
 * rows keep the visibility left by an earlier post. Posts still stored locally show resend/delete
 * buttons, and their images are decoded from file paths rather than fetched by URL. Click
 * listeners keep a list position and read the shared items list when clicked, so list changes made
 * elsewhere move what they act on.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.dynamic.DynamicIssueService;
import com.daldania.xunle.view.dynamic.PublishDialogActivity;
import com.daldania.xunle.view.viewimage.ViewImagesLocalActivity;

import java.util.List;

public class TimeLineSelfListAdapter extends BaseAdapter
{

	/**
	 * Used to inflate rows, start activities and the upload service, and build emoji spans.
	 */
	private Context context;
	/**
	 * Backing list, held by reference: the resend and delete handlers reorder or remove entries in
	 * it directly, then call notifyDataSetChanged.
	 */
	private List<TLDynamic> items = null;
	private ImageLoader asyncImageLoader = null;
	
	/**
	 * Looked up once by name from MediatorManager; only the delete-local handler uses it, to
	 * remove the stored post.
	 */
	private DynamicMediator dynamicMediator;
	
	/**
	 * Overwritten on every getView call with the current row's holder; the click listeners never
	 * read it.
	 */
	DynamicHolder holder;

	public TimeLineSelfListAdapter(Context context, List<TLDynamic> newsItems, ImageLoader asyncImageLoader)
	{
		this.context = context;
		this.items = newsItems;
		this.asyncImageLoader = asyncImageLoader;
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the number of values getItemViewType can return (0, 1, 2), so ListView keeps
		// a separate recycle pool for each kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Video wins over images: a post with type 2 is kind 2 even if getImages is non-empty, and
		// the video branch later reads getImages()[0] as the video path or name.
		TLDynamic dynamic = items.get(position);
		if (dynamic.getType() == 2)
		{//视频
			return 2;
		}
		// A non-video post with a null or empty image array is kind 0, the add-image tile.
		if (dynamic.getImages() != null && dynamic.getImages().length != 0)
		{//图片
			return 1;
		}
		// 其他
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		if (convertView == null)
		{
			// 以后的亦可用holder
			holder = new DynamicHolder();
			// A row inflated here holds all four image grids and the video block at once; the
			// branches below pick which one is visible.
			convertView = LayoutInflater.from(context).inflate(R.layout.timeline_self_list_item, null);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);// 一张
			holder.imageView2_1 = (ImageView) convertView.findViewById(R.id.imageView2_1);// 两张
			holder.imageView2_2 = (ImageView) convertView.findViewById(R.id.imageView2_2);
			holder.imageView3_1 = (ImageView) convertView.findViewById(R.id.imageView3_1);// 三张
			holder.imageView3_2 = (ImageView) convertView.findViewById(R.id.imageView3_2);
			holder.imageView3_3 = (ImageView) convertView.findViewById(R.id.imageView3_3);
			holder.imageView4_1 = (ImageView) convertView.findViewById(R.id.imageView4_1);// 四张
			holder.imageView4_2 = (ImageView) convertView.findViewById(R.id.imageView4_2);
			holder.imageView4_3 = (ImageView) convertView.findViewById(R.id.imageView4_3);
			holder.imageView4_4 = (ImageView) convertView.findViewById(R.id.imageView4_4);
			holder.videoImageView = (ImageView) convertView.findViewById(R.id.videoImageView);
			holder.imageLayout1 = convertView.findViewById(R.id.imageLayout1);
			holder.imageLayout2 = convertView.findViewById(R.id.imageLayout2);
			holder.imageLayout3 = convertView.findViewById(R.id.imageLayout3);
			holder.imageLayout4 = convertView.findViewById(R.id.imageLayout4);
			holder.videoLayout = convertView.findViewById(R.id.videoLayout);
			
			holder.parentLayout = convertView.findViewById(R.id.parentLayout);
			
			holder.resendButton = (Button) convertView.findViewById(R.id.button_resend);
			holder.deleteButton = (Button) convertView.findViewById(R.id.button_del);
			holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.layout_button);
			
			holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
			
			
				
			// The holder rides on the view so a recycled convertView can skip the findViewById
			// calls.
			convertView.setTag(holder);

		}
		else
		{
			holder = (DynamicHolder) convertView.getTag();
		}

		TLDynamic dynamic = items.get(position);
		
		// Local posts are ones not yet accepted by the server: while sending, delete is hidden and
		// resend is unclickable with a "sending" label; otherwise resend and delete get listeners
		// bound to this position.
		if(dynamic.isLocal()){
			holder.buttonLayout.setVisibility(View.VISIBLE);
			if(dynamic.isSending()){
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.resendButton.setText("发送中");
				holder.resendButton.setClickable(false);
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.resendButton.setText("重新发送");
				holder.resendButton.setClickable(true);
				holder.resendButton.setOnClickListener(new OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType.RESEND, position));
				holder.deleteButton.setOnClickListener(new OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL, position));
			}
		}else{
			holder.buttonLayout.setVisibility(View.GONE);
		}
		
		// Only the hour and minute of the post time are shown.
		holder.dateTextView.setText(DateUtil.formatTimeHourMinute(dynamic.getTime()));
		// Kind 0 reuses the single-image layout to show the add-image drawable, and hides the text
		// fields.
		if (type == 0)
		{
			holder.imageLayout1.setVisibility(View.VISIBLE);
			holder.imageLayout2.setVisibility(View.GONE);
			holder.imageLayout3.setVisibility(View.GONE);
			holder.imageLayout4.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.GONE);
			holder.contentTextView.setVisibility(View.GONE);
			holder.countTextView.setVisibility(View.GONE);
			holder.imageView1.setImageResource(R.drawable.timeline_add_image);
			// Position 0 is hardcoded here, so OnMyClickListener opens the publish dialog for this
			// tile wherever it sits.
			holder.imageLayout1.setOnClickListener(new OnMyClickListener(0));
			
						
		}
		else if (type == 1)
		{
			// For image and video rows the whole row is clickable, with the click handled by
			// OnMyClickListener at this position.
			holder.parentLayout.setOnClickListener(new OnMyClickListener(position));
			// Emoji codes in the text are turned into image spans for image posts; video posts
			// below set the plain text.
			holder.contentTextView.setText(ExpressionUtil.getExpressionString(context, dynamic.getContent(), false));
			holder.contentTextView.setVisibility(View.VISIBLE);
			// The image count picks one of four grids: for example 2 images shows imageLayout2 and
			// "共2张" ("2 in total"), and 7 images shows the four-cell grid with only the first four
			// images and "共7张".
			if (dynamic.getImages().length == 1)
			{
				holder.countTextView.setText("共1张");
				holder.imageLayout1.setVisibility(View.VISIBLE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					// Local images are decoded on the UI thread from the stored path, scaled to
					// fit 100×100 and rotated; remote ones load asynchronously with a placeholder.
					holder.imageView1.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[0], 100.0f, 100.0f));
				}else{
					// The URL is built from the poster's id and the image name with the 150-size
					// helper, passing true for photos and false for the video thumbnail below.
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[0], true),
							holder.imageView1, R.drawable.default_image_bg);
				}
				
			}
			else if (dynamic.getImages().length == 2)
			{
				holder.countTextView.setText("共2张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.VISIBLE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					holder.imageView2_1.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[0], 100.0f, 100.0f));
					holder.imageView2_2.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[1], 100.0f, 100.0f));
				}else{
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[0], true),
							holder.imageView2_1, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[1], true),
							holder.imageView2_2, R.drawable.default_image_bg);
				}
				
			}
			else if (dynamic.getImages().length == 3)
			{
				holder.countTextView.setText("共3张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.VISIBLE);
				holder.imageLayout4.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					holder.imageView3_1.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[0], 100.0f, 100.0f));
					holder.imageView3_2.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[1], 100.0f, 100.0f));
					holder.imageView3_3.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[2], 100.0f, 100.0f));
				}else{
				
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[0], true),
							holder.imageView3_1, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[1], true),
							holder.imageView3_2, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[2], true),
							holder.imageView3_3, R.drawable.default_image_bg);
				}
				
			}
			else if (dynamic.getImages().length > 3)
			{
				holder.countTextView.setText("共" + dynamic.getImages().length + "张");
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.GONE);
				holder.imageLayout3.setVisibility(View.GONE);
				holder.imageLayout4.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					holder.imageView4_1.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[0], 100.0f, 100.0f));
					holder.imageView4_2.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[1], 100.0f, 100.0f));
					holder.imageView4_3.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[2], 100.0f, 100.0f));
					holder.imageView4_4.setImageBitmap(BitmapUtil.loadScaledRotated(dynamic.getImages()[3], 100.0f, 100.0f));
				}else{
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[0], true),
							holder.imageView4_1, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[1], true),
							holder.imageView4_2, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[2], true),
							holder.imageView4_3, R.drawable.default_image_bg);
					asyncImageLoader.displayWithPlaceholder(
							ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[3], true),
							holder.imageView4_4, R.drawable.default_image_bg);
				}
			}
		}
		else if (type == 2)
		{
			holder.parentLayout.setOnClickListener(new OnMyClickListener(position));
			holder.contentTextView.setText(dynamic.getContent());
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.countTextView.setVisibility(View.GONE);
			holder.imageLayout1.setVisibility(View.GONE);
			holder.imageLayout2.setVisibility(View.GONE);
			holder.imageLayout3.setVisibility(View.GONE);
			holder.imageLayout4.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			if (dynamic.isLocal())
			{
				// The local video's thumbnail is made from the file at 150×200, using the stored
				// orientation.
				holder.videoImageView.setImageBitmap(BitmapUtil.loadVideoThumbnail(
						dynamic.getImages()[0], 150, 200, dynamic.getVideoOrientation()));
			}
			else
			{
				asyncImageLoader.displayWithPlaceholder(
						ImageUrlUtil.getPhotoUrl150(dynamic.getUserId(), dynamic.getImages()[0], false),
						holder.videoImageView, R.drawable.default_image_bg);
			}
		}

		return convertView;
	}

	/**
	 * Opens the screen for a row: position 0 opens the publish dialog, a local image post opens
	 * the local image viewer with its paths, a server post opens the detail screen by user and
	 * post id, and a local video does nothing.
	 */
	private class OnMyClickListener implements View.OnClickListener
	{

		private int position;

		public OnMyClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			if (position == 0)
			{//点击上传按钮
				intent.setClass(context, PublishDialogActivity.class);
				
			}
			else
			{//查看大图、视频等
				// The post is read from items at click time, so the position must still be valid
				// when the user taps.
				TLDynamic dynamic = items.get(position);
				if (dynamic.getType() == 2)
				{
					if(dynamic.isLocal()){
						
						return ;
					}
					//视频
					intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("userId", dynamic.getUserId());
					intent.putExtra("dynamicId", dynamic.getDynamicId());
				}
				else
				{//图片
					if(dynamic.isLocal()){
						
						intent = new Intent(context, ViewImagesLocalActivity.class);
						intent.putExtra("images", dynamic.getImages());
						context.startActivity(intent);
						return;
					}
					
					intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("userId", dynamic.getUserId());
					intent.putExtra("dynamicId", dynamic.getDynamicId());
				}
			}
			
			context.startActivity(intent);
		}

	}

	/**
	 * Caches all sub-views of one row; every field is filled once when the row is inflated.
	 */
	class DynamicHolder
	{
		TextView dateTextView;
		TextView contentTextView;
		TextView countTextView;
		ImageView imageView1;
		View imageLayout1;
		ImageView imageView2_1;
		ImageView imageView2_2;
		View imageLayout2;
		ImageView imageView3_1;
		ImageView imageView3_2;
		ImageView imageView3_3;
		View imageLayout3;
		ImageView imageView4_1;
		ImageView imageView4_2;
		ImageView imageView4_3;
		ImageView imageView4_4;
		View imageLayout4;
		ImageView videoImageView;
		View videoLayout;
		
		View parentLayout;
		
		Button resendButton;
		Button deleteButton;
		RelativeLayout buttonLayout;
	}
	
	/**
	 * Handles the resend and delete-local buttons on an unsent post, using the position captured
	 * when the row was bound.
	 */
	private class OnFailedItemClickListener implements View.OnClickListener{
		
		private TimeLineListAdapter.TimeLineClickType type;
		private int position;
		
		public OnFailedItemClickListener(TimeLineListAdapter.TimeLineClickType type, int position){
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			TLDynamic dynamic = items.get(position);
			if(type == TimeLineListAdapter.TimeLineClickType.RESEND){
				// The button label is checked rather than the post's sending flag, so a tap on a
				// button already showing "sending" is ignored.
				if(!((Button)v).getText().equals("发送中")){
					
					Intent intent = new Intent(context, DynamicIssueService.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dynamic", dynamic);
					intent.putExtras(bundle);
					intent.putExtra("type", 1);
					// A post not at index 1 is moved to index 1 and marked sending, and the whole
					// list redraws; for example, resending from index 4 removes it there and
					// inserts it at 1. At index 1 only this button is switched to the sending
					// state.
					if(position != 1){
						items.remove(dynamic);// 先移除
						dynamic.setSending(true);
						items.add(1, dynamic);// 下标为1
						notifyDataSetChanged();// 通知列表更新
					}else{
						dynamic.setSending(true);
						((Button)v).setText("发送中");
						v.setClickable(false);
					}
					// The service gets the whole post as a Serializable under "dynamic" with
					// "type" set to 1; it is started after the list change.
					context.startService(intent);
				}
			}else if(type == TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL){
				// 删除本地
				dynamicMediator.deleteDynamic(dynamic.getId());//删除本地数据
				items.remove(dynamic);
				notifyDataSetChanged();
			}
		}
		
	}
	
}
