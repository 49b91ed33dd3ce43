/*
 * Grid adapter that shows one image per item string. The string is either a local file path
 * decoded on the spot, or a name that the shared ImageLoader turns into a URL together with uid,
 * with from_type choosing the URL builder. Row views are recycled through an ImagesHolder kept as
 * each view's tag.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

public class ImagesGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private String[] items = null;
	/**
	 * Static, so every instance shares it; it is only valid inside the getView call that last
	 * assigned it.
	 */
	static ImagesHolder holder;
	private String uid;
	private int from_type;
	private ImageLoader asyncImageLoader;
	private boolean isLocal;

	public ImagesGridAdapter(Context context, String uid, String[] items,int from_type, ImageLoader asyncImageLoader,boolean isLocal) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.uid = uid;
		this.from_type = from_type;

		this.items = items;
		this.asyncImageLoader = asyncImageLoader;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public Object getItem(int position) {
		
		return this.items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_image_grid_view,null);
			holder = new ImagesHolder();
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);

			convertView.setTag(holder);
		} else {
			holder = (ImagesHolder) convertView.getTag();
		}
		
		// In local mode each item is a path given to BitmapUtil with a 100 by 100 target, and the
		// decode runs on the calling thread.
		if(this.isLocal) {
			
			Bitmap b = BitmapUtil.loadScaledRotated(this.items[position], 100.0F, 100.0F);
			
			holder.avatarImageView.setImageBitmap(b);
			
		} else {
		
			// 1, 2 and 3 choose the 300 avatar, live and large image URLs; any other value uses
			// the 150 photo URL. The -1 fills the loader's placeholder argument.
			switch (from_type) {
			case 1:
				this.asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrl300(this.uid,this.items[position]),holder.avatarImageView,-1);
				break;
			case 2:
				this.asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLiveImageUrl(this.uid,this.items[position], true),holder.avatarImageView,-1);
				break;
			case 3:
				this.asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLargeImageUrl(this.uid,this.items[position], true),holder.avatarImageView,-1);
				break;
			default:
				this.asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getPhotoUrl150(this.uid,this.items[position], true),holder.avatarImageView,-1);
			}
		}
		
		return convertView;
	}

	class ImagesHolder {
		ImageView avatarImageView;
	}

}
