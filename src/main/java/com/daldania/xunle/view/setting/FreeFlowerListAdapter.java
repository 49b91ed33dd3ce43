/*
 * Adapter for a list of share tasks. Row 0 uses a header layout with a large image and a
 * translucent title. Every other row uses an item layout with a thumbnail, a title and content
 * text. In each row the button reflects the task's status and, when clicked, passes the task's
 * share fields to shareUtil.shareNews. The constructor registers a receiver for the TASK_SUCCESS
 * broadcast, so the owner must call unRegisterBroadReceiver when the list goes away. When the
 * broadcast arrives, the receiver opens TaskSuccessActivity, marks matching tasks as received and
 * redraws the list.
 */
package com.daldania.xunle.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.ShareFlowerTask;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.wxapi.WXEntryActivity;

import java.util.List;

public class FreeFlowerListAdapter extends BaseAdapter {

	private Context context;
	@SuppressWarnings("unused")
	private TaskSuccessActivity activiy = new TaskSuccessActivity();
	private List<ShareFlowerTask> items;
	private ShareUtil shareUtil;
	/**
	 * Created and registered in the constructor; kept so unRegisterBroadReceiver can remove the
	 * same instance.
	 */
	private MyBroadCastReceiver broadCastReceiver;
	/**
	 * Holds whichever non-header task getView bound last; it changes with every row drawn, so
	 * click handlers must not read it later.
	 */
	private ShareFlowerTask share;
	/**
	 * Only position 0 assigns this, so it always holds the first item once the header has been
	 * drawn.
	 */
	private ShareFlowerTask heardShare;
	private HolderView holderView;
	private HeardView heard;

	public FreeFlowerListAdapter(Context context, List<ShareFlowerTask> items) {
		this.context = context;
		this.items = items;
		shareUtil = new ShareUtil(context);
		// Registering here means every adapter instance holds a receiver on the caller's context
		// until unRegisterBroadReceiver is called.
		registerBroadReceiver();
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
		return position;
	}

	// The first row uses the header layout, so recycled views must not be mixed
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0 (header) and every other position gives type 1, for example
		// position 3 gives 1; values must stay below getViewTypeCount's 2.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				heard = new HeardView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.free_flower_headerview, null);
				heard.shareImageView = (ImageView) convertView
						.findViewById(R.id.share_imageview);
				heard.heardShareButton = (Button) convertView
						.findViewById(R.id.share_task_button);
				heard.titleTextView = (TextView) convertView
						.findViewById(R.id.title_text);
				// Drawable alpha runs 0–255, so 120 leaves the title background a little under
				// half opaque over the image.
				heard.titleTextView.getBackground().setAlpha(120);
				convertView.setTag(heard);
			} else {
				heard = (HeardView) convertView.getTag();
			}
			heardShare = items.get(position);
			// Status 1 means the reward was already taken, so the button is greyed and disabled.
			if (heardShare.getTaskStatus() == 1) {
				heard.heardShareButton
						.setText(R.string.task_integral_received);
				heard.heardShareButton.setTextColor(context.getResources()
						.getColor(R.color.text_grey_normal));
				heard.heardShareButton.setEnabled(false);
			} else {
				// Text, colour and enabled state are all set again because a reused view may still
				// carry the disabled look from an earlier bind.
				heard.heardShareButton.setText("领取");
				heard.heardShareButton.setTextColor(context.getResources()
						.getColor(R.color.white));
				heard.heardShareButton.setEnabled(true);
			}
			// The task's share content is the image source for the header picture.
			ImageLoader.getInstance().displayWithPlaceholder(
					heardShare.getShareContent(), heard.shareImageView, -1);
			heard.titleTextView.setText(heardShare.getShareUrl());
			// This handler reads the heardShare field when the click happens; that works because
			// only the header branch ever assigns it.
			heard.heardShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUtil.shareNews(heardShare.getShareImageUrl(),
							heardShare.getShareUrl(),
							heardShare.getThumbnail(),
							heardShare.getShareDesc());
				}
			});
		} else {
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.free_flower_list_itme, null);
				holderView.imageView = (ImageView) convertView
						.findViewById(R.id.imgage_view);
				holderView.titleTextView = (TextView) convertView
						.findViewById(R.id.title_text);
				holderView.contentTextView = (TextView) convertView
						.findViewById(R.id.content_text);
				holderView.shareButton = (Button) convertView
						.findViewById(R.id.share_task_button);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			share = items.get(position);
			if (share.getTaskStatus() == 1) {
				holderView.shareButton.setText(R.string.task_integral_received);
				holderView.shareButton.setTextColor(context.getResources()
						.getColor(R.color.text_grey_normal));
				holderView.shareButton.setEnabled(false);
			} else {
				holderView.shareButton.setText("领取");
				holderView.shareButton.setTextColor(context.getResources()
						.getColor(R.color.white));
				holderView.shareButton.setEnabled(true);
			}

			// getThumbnail must not be null, since its length is read directly; the decoded bitmap
			// is set first and the same ImageView is then handed to ImageLoader with the share
			// content.
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					share.getThumbnail(), 0, share.getThumbnail().length);
			holderView.imageView.setImageBitmap(bitmap);
			holderView.titleTextView.setText(share.getShareUrl());
			holderView.contentTextView.setText(share.getShareTitle());
			ImageLoader.getInstance().displayWithPlaceholder(
					share.getShareContent(), holderView.imageView, -1);
			// A final per-row copy is needed because the share field is overwritten on each
			// getView; without it every row would share whichever task was bound last.
			final ShareFlowerTask rowShare = share;
			holderView.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rowShare != null) {
						shareUtil.shareNews(rowShare.getShareImageUrl(),
								rowShare.getShareUrl(), rowShare.getThumbnail(),
								rowShare.getShareDesc());
					}
				}
			});
		}
		return convertView;
	}

	class HeardView {
		private ImageView shareImageView;
		private TextView titleTextView;
		private Button heardShareButton;
	}

	class HolderView {
		private ImageView imageView;
		private TextView titleTextView;
		private TextView contentTextView;
		private Button shareButton;
	}

	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daldania.xunle.TASK_SUCCESS");
		context.registerReceiver(broadCastReceiver, filter);
	}

	/**
	 * The receiver was registered against the constructor's context, so the same context
	 * unregisters it.
	 */
	public void unRegisterBroadReceiver() {
		if (broadCastReceiver != null) {
			context.unregisterReceiver(broadCastReceiver);
		}
	}

	/**
	 * 自定义广播接收者
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the task-success action is handled, even though the filter already limits
			// delivery to it.
			if (intent.getAction().equals("com.daldania.xunle.TASK_SUCCESS")) {
				FreeFlowerListAdapter.this.context.startActivity(new Intent(context,
						TaskSuccessActivity.class));
				// Every task whose share description matches WXEntryActivity.NEWS_ID, compared
				// ignoring case, is set to status 1; getShareDesc must not return null here.
				for (ShareFlowerTask shareFlowerTask : items) {
					if (shareFlowerTask.getShareDesc().equalsIgnoreCase(
							WXEntryActivity.NEWS_ID)) {
						shareFlowerTask.setTaskStatus(1);
					}
				}
				// Redrawing makes getView render the newly marked tasks with disabled buttons.
				FreeFlowerListAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
