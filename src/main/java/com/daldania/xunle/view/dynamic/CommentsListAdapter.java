/*
 * Binds a list of FriendRingItem objects to comment rows. Each row shows the nickname with
 * expression images, a relative time, an avatar, the comment text or a praise icon for comments
 * without text, and a thumbnail of the first attached image. The item list is the caller's own
 * list, so rows the activity appends show after notifyDataSetChanged. setAsynLoadMode rebinds the
 * image loader to the list view and redraws every row.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.AvatarView;

import java.util.List;

public class CommentsListAdapter extends MCBaseAdapter<FriendRingItem> {

	private LayoutInflater inflater = null;
	private List<FriendRingItem> items = null;
	private Context context = null;
	/**
	 * One holder field shared by all getView calls; it is overwritten on each call and only points
	 * at the row being bound.
	 */
	CommentHolder holder = null;
	private ImageLoader asyncImageLoader;
	private ListView listView = null;
	
	public CommentsListAdapter(Context context, List<FriendRingItem> c,
			ListView listView) {
		super(c);
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = c;
		this.listView = listView;
		asyncImageLoader = ImageLoader.getInstance();
	}

	/**
	 * 设置是异步加载图片模式，还是同步
	 */
	public void setAsynLoadMode() {
		// Binds the loader to the list view, then redraws all rows so their images load again.
		if (null != asyncImageLoader) {
			asyncImageLoader.bind(listView, null);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_comments_list_item, null);
			holder = new CommentHolder();
			holder.avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickNameTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.filesImageView = (ImageView) convertView.findViewById(R.id.filesImageView);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		
		// A null item leaves a recycled row showing whatever it last displayed.
		FriendRingItem item = items.get(position);

		if (item != null) {
			holder.nickNameTextView
					.setText(ExpressionUtil.getExpressionString(context,
							item.getNickName(), false));

			holder.timeTextView.setText(DateUtil.formatRelativeDay(item
					.getCreateTime(), false));

			holder.avatarView.showView(item.getUserId(), item
					.getAvatar(), false);

			SpannableString spannableStr = null;
			// Text comments arrive as "<name>: <text>", and the part after the first ": " is
			// shown. For example, "Ann: hi" shows "hi", and "Ann: a: b" shows "a: b". Text
			// with no separator is shown whole.
			if (StringUtil.isNotEmpty(item.getCommentText())) { // 文字评论

				// 在这里，评论的内容与动态的用户名是一起的
				String content = "";
				if (item.getCommentText() != null) {
					String cmtText = item.getCommentText();
					int sepIndex = cmtText.indexOf(": ");
					content = sepIndex != -1 ? cmtText.substring(sepIndex + 2) : cmtText;
				}

				spannableStr = ExpressionUtil.getExpressionString(context,
						content, true);
			} else {
				// Comments with no text show the praise drawable, drawn by an ImageSpan over the
				// four placeholder characters in place of any text.
				String no = "imag";
				spannableStr = new SpannableString(no);
				// 给指定范围字符设置图片效果
				spannableStr.setSpan(new ImageSpan(context,
						R.drawable.timeline_praise), 0, no.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.contentTextView.setPadding(5, 10, 5, 5);
			}
			holder.contentTextView.setText(spannableStr);

			// Images arrive as a comma-separated string, and only the first is shown:
			// "a.jpg,b.jpg" gives "a.jpg". A value without a comma is used whole.
			String url = item.getImages();
			// 如果第一张图片地址合法，传递第一张图片URL
			if (StringUtil.isNotEmpty(item.getImages())) { // 此条评论有图
				url = item.getImages().indexOf(",") != -1 ? item.getImages()
						.split(",")[0] : url;
			}
			// The thumbnail URL is built from the commenter's user id and that first image.
			String commentImageUrl = ImageUrlUtil.getPhotoUrl150(item
					.getUserId(), url, true);
			DebugLog.logInfo("MC", "dynamicImageUrl : " + item.getCommentText());
			DebugLog.logInfo("MC", "dynamicImageUrl : " + commentImageUrl);

			holder.filesImageView.setTag(commentImageUrl);
			// The view is tagged with its URL before loading starts; default_image_bg shows until
			// the image arrives.
			asyncImageLoader.displayWithPlaceholder(commentImageUrl,
					holder.filesImageView, R.drawable.default_image_bg);
		}

		return convertView;
	}

	class CommentHolder {
		AvatarView avatarView;

		TextView contentTextView;

		TextView nickNameTextView;

		TextView timeTextView;

		ImageView filesImageView;

		ImageView vipImageView;

	}
}
