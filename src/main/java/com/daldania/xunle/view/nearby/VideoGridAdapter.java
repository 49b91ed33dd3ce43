/*
 * Fills the video grid: each cell shows a thumbnail, the poster's avatar, a play count and a title
 * from one FindVideo. Both images load through the ImageLoader singleton, bound to the GridView,
 * with avatar_default as the placeholder. Tapping the avatar opens the poster's profile. Tapping
 * the thumbnail opens a player when the user is offline and the post's detail screen otherwise.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private ImageLoader asyncImageLoader;
	private GridView gridView;
	private UserMediator userMediator;

	/**
	 * Overwritten by each getView call with the holder of the cell being bound.
	 */
	NearbyPeapleHolder holder;

	private List<FindVideo> items = null;

	public VideoGridAdapter(Context context, List<FindVideo> items,
			GridView gridView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.gridView = gridView;

		asyncImageLoader = ImageLoader.getInstance();
		// Bound once here and again by setAsynLoadMode, which VideoGridView calls from the
		// activity's onResume.
		asyncImageLoader.bind(gridView, null);
		// The mediator is fetched once, and its offline state is checked at tap time inside each
		// thumbnail listener.
		userMediator = (UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
	}

	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(gridView, null);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Item ids are plain positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.find_video_grid_view, null);
			holder = new NearbyPeapleHolder();
			holder.videoImageView = (ImageView) convertView.findViewById(R.id.videoImageView);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.playImageView = (ImageView) convertView.findViewById(R.id.playImageView);
			holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
			
			convertView.setTag(holder);
		} else {
			// For every cell the title, count, both images and both listeners are rewritten below,
			// so a recycled cell keeps none of them from its previous video.
			holder = (NearbyPeapleHolder) convertView.getTag();
		}

		final FindVideo mFindVideo = items.get(position);
		
		// A null or empty title hides the text view, and a play count of zero or less hides the
		// count, so GONE lets the cell close up around them.
		if (TextUtils.isEmpty(mFindVideo.getTitle())) {
			holder.contentTextView.setVisibility(View.GONE);
		} else {
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.contentTextView.setText(mFindVideo.getTitle());
		}
		if(mFindVideo.getPlayCount() > 0){
			holder.countTextView.setText(String.valueOf(mFindVideo.getPlayCount()));
			holder.countTextView.setVisibility(View.VISIBLE);
		}else{
			holder.countTextView.setVisibility(View.GONE);
		}
		String avatarUrl = ImageUrlUtil.getAvatarUrl150(mFindVideo
				.getUid(), mFindVideo.getAvatar());
		asyncImageLoader.displayWithPlaceholder(avatarUrl,
				holder.avatarImageView, R.drawable.avatar_default);
		// The thumbnail URL comes from getPhotoUrl150 with the picture name and true, separately
		// from the avatar's getAvatarUrl150 URL.
		String photoUrl = ImageUrlUtil.getPhotoUrl150(mFindVideo
				.getUid(), mFindVideo.getPicture(), true);
		asyncImageLoader.displayWithPlaceholder(photoUrl,
				holder.videoImageView, R.drawable.avatar_default);
		// A new listener is made on every bind and holds the uid of the video now in this cell.
		holder.avatarImageView.setOnClickListener(new OnMyClickListener(mFindVideo.getUid()));
		holder.videoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline users get direct playback. The full video URL, its extension and the
				// MIME type MimeTypeMap derives from it are only logged, while the player receives
				// the uid and the raw getVideoUrl value.
				if (userMediator.isOffline()) {
					String url = ImageUrlUtil.getDynamicVideoUrl(mFindVideo.getUid(), mFindVideo.getVideoUrl());
			        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
					DebugLog.logError("MC", "video--url--->" + url);
					DebugLog.logError("MC", "extension--->" + extension);
					DebugLog.logError("MC", "mimeType--->" + mimeType);
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra(VideoPlayActivity.USERID, mFindVideo.getUid());
					intent.putExtra(VideoPlayActivity.VIDEO, mFindVideo.getVideoUrl());
					context.startActivity(intent);
				} else {
					// Signed-in users go to the post detail screen, keyed by user id and dynamic
					// id.
					Intent intent=new Intent(context,DynamicDetailActivity.class);
					intent.putExtra("userId", mFindVideo.getUid());
					intent.putExtra("dynamicId", mFindVideo.getDynamicId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class NearbyPeapleHolder {
		ImageView videoImageView;
		ImageView avatarImageView;
		ImageView playImageView;
		TextView countTextView;
		TextView contentTextView;
	}

	/**
	 * Holds a uid copied at construction, so the profile opened is the one bound when the listener
	 * was made; a rebind replaces the listener.
	 */
	private class OnMyClickListener implements View.OnClickListener {
		private String uid;

		public OnMyClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, OtherProfileActivity.class);
			intent.putExtra("o_uid", uid);
			context.startActivity(intent);
		}
	}
}
