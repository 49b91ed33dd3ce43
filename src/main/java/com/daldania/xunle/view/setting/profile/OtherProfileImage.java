/*
 * A frame that inflates other_profile_image and shows one picture, with a play icon over it for
 * videos. The three display methods differ in where the URL comes from. The first builds a
 * 150-size photo URL from a user id and a file name, the second uses a URL as given, and the third
 * takes the first entry of a comma-separated value and loads it only through displayIfCached.
 */
package com.daldania.xunle.view.setting.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

public class OtherProfileImage extends FrameLayout {

	private Context mContext;
	//展示的view
	private ImageView dynamicImageView;
	//播放图标
	private ImageView videoplay_icon;
	
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_IMAGE = 2;
	
	public OtherProfileImage(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public OtherProfileImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}
	public OtherProfileImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	/**
	 * Every constructor calls this, so the inner views exist before any display method runs.
	 */
	private void initView() {
		View otherProfileImage = LayoutInflater.from(mContext).inflate(R.layout.other_profile_image, null);
		addView(otherProfileImage);
		//获取view实例对象
		dynamicImageView = (ImageView) otherProfileImage.findViewById(R.id.other_profile_dynamic_img);
		videoplay_icon = (ImageView) otherProfileImage.findViewById(R.id.other_profile_video_icon);
	}
	/**
	 * @param uid  需要显示图片用户ID 
	 * @param type  图片是图片类型或者视频类型
	 * @param imageUrl 图片名
	 */
	public void showImageView(String uid,int type,String imageUrl) {
		// Types other than TYPE_IMAGE and TYPE_VIDEO leave the icon's visibility as it was.
		if (type==TYPE_IMAGE) {
			videoplay_icon.setVisibility(View.GONE);
		}else if (type==TYPE_VIDEO) {
			videoplay_icon.setVisibility(View.VISIBLE);
		}
		// The tag holds the raw file name, not the built URL.
		dynamicImageView.setTag(imageUrl);
		String resultUel = ImageUrlUtil.getPhotoUrl150(uid, imageUrl,true);
		ImageLoader.getInstance().displayWithResource(resultUel,dynamicImageView,-1);
	}
	/**
	 * Shows the image at the given url as is
	 */
	public void showImageView(int type,String imageUrl) {
		if (type==TYPE_IMAGE) {
			videoplay_icon.setVisibility(View.GONE);
		}else if (type==TYPE_VIDEO) {
			videoplay_icon.setVisibility(View.VISIBLE);
		}
		dynamicImageView.setTag(imageUrl);
		ImageLoader.getInstance().displayWithResource(imageUrl,dynamicImageView,-1);
	}
	/**
	 * Load rendering other user dynamic 
	 */
	public void showImageViewByValue(String uid,String value) {
		//播放器开始出现
		videoplay_icon.setVisibility(View.VISIBLE);
		// Only the part before the first comma is used, so "a.jpg,b.jpg" loads a.jpg; a value with
		// no comma is used whole.
		String resultUrl = ImageUrlUtil.getPhotoUrl150(uid, value.split(",")[0],true);
		// The default avatar bitmap is decoded on each call and passed to displayIfCached.
		ImageLoader.getInstance().displayIfCached(resultUrl,dynamicImageView,BitmapUtil.loadBitmap(mContext, R.drawable.avatar_default));
	}
}
