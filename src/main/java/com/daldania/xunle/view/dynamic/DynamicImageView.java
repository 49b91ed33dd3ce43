/*
 * Displays one feed post as a custom LinearLayout: its text with expressions rendered, and then a
 * single picture, a grid of pictures or a video cover. The constructors inflate dynamic_imageview,
 * keep references to its children and register this view as the ImageLoader listener for
 * dynamicImageView, so loaded bitmaps arrive in imageLoaded. showDynamicImageview then sets
 * visibility, sizes and click handlers for the given post, so it must be called after
 * construction. Taps open the image viewer or the video player, and a long press on the text
 * offers to copy it to the clipboard.
 */
package com.daldania.xunle.view.dynamic;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.DensityUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.timeline.ImagesGridAdapter;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

public class DynamicImageView extends LinearLayout implements
		ImageLoader.BitmapLoadListener {

	/**
	 * Fallback box size in dp for the single picture or video cover, converted with
	 * DensityUtil.dpToPx; also the target size when a local file is scaled on decode.
	 */
	private static final int IMAGE_WIDTH = 90;
	private static final int IMAGE_HEIGHT = 130;

	private Context mContext;
	private ImageView dynamicImageView;
	private TextView dynamicTextView;
	private FrameLayout dynamicFrameLayout;// 一张图片时
	private FullHeightGridView dynamic_gridview;// 多张图片时
	private ImageView videoplayImageView;
	/**
	 * Shared loader from ImageLoader.getInstance(), used for the single picture and passed on to
	 * the grid adapter.
	 */
	private ImageLoader mAsyncImageLoader;

	public DynamicImageView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * The layout is inflated without a parent and then added as this view's only child, so every
	 * field below points into that one inflated tree.
	 */
	private void initView() {
		mAsyncImageLoader = ImageLoader.getInstance();
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.dynamic_imageview, null);
		dynamicImageView = (ImageView) layout
				.findViewById(R.id.dynamicImageView);
		dynamicTextView = (TextView) layout.findViewById(R.id.dynamicTextView);
		dynamicFrameLayout = (FrameLayout) layout
				.findViewById(R.id.dynamic_image);
		dynamic_gridview = (FullHeightGridView) layout
				.findViewById(R.id.dynamic_images);
		videoplayImageView = (ImageView) layout
				.findViewById(R.id.videoplayImageView);
		addView(layout);
		// Registers this view for dynamicImageView, which is how imageLoaded receives bitmaps for
		// the single picture or video cover.
		mAsyncImageLoader.bind(dynamicImageView, this);
	}

	public void showDynamicImageview(final TLDynamic dynamic) {
		// A null post leaves every child unchanged.
		if (dynamic != null) {
			if (StringUtil.isNotEmpty(dynamic.getContent())) {
				dynamicTextView.setVisibility(View.VISIBLE);
				dynamicTextView.setText(ExpressionUtil.getExpressionString(
						mContext, dynamic.getContent(), false));
				dynamicTextView
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showClipDialog(dynamicTextView.getText()
										.toString());
								// Returning false reports the long press as not consumed.
								return false;
							}
						});
			} else {
				dynamicTextView.setVisibility(View.GONE);
			}
			String[] images = dynamic.getImages();
			// Type 1 with exactly one path uses the single-image frame, type 1 with several paths
			// uses the grid, and type 2 is video with its cover taken from the first path. Any
			// other type, or null or empty images, leaves every child as it was.
			if (images != null && images.length == 1
					&& dynamic.getType() == 1) {// 一张图片时
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.GONE);
				// For a local post the first path is decoded from disk, scaled toward 90 by 130,
				// and both the picture and its frame are sized from a description of the decoded
				// bitmap's size.
				if (dynamic.isLocal()) {
					Bitmap bitmap = BitmapUtil.loadScaledFile(images[0],
							IMAGE_WIDTH, IMAGE_HEIGHT);
					dynamicImageView.setImageBitmap(bitmap);
					String name = BitmapUtil.describeSize(bitmap);
					BitmapUtil.applyImageSize(mContext,
							dynamicImageView.getLayoutParams(), name);
					BitmapUtil.applyImageSize(mContext,
							dynamicFrameLayout.getLayoutParams(), name);
				} else {
					ViewGroup.LayoutParams lp1;
					ViewGroup.LayoutParams lp2;
					// A remote post takes its size from the first entry of getLocalImages() when
					// it is non-empty, so that array must have at least one entry here; otherwise
					// both views fall back to 90 by 130 dp.
					if (StringUtil.isNotEmpty(dynamic.getLocalImages()[0])) {
						lp1 = BitmapUtil.applyImageSize(mContext,
								dynamicImageView.getLayoutParams(),
								dynamic.getLocalImages()[0]);
						lp2 = BitmapUtil.applyImageSize(mContext,
								dynamicFrameLayout.getLayoutParams(),
								dynamic.getLocalImages()[0]);
					} else {
						lp1 = dynamicImageView.getLayoutParams();
						lp1.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
						lp1.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
						lp2 = dynamicFrameLayout.getLayoutParams();
						lp2.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
						lp2.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
					}
					dynamicImageView.setLayoutParams(lp1);
					dynamicFrameLayout.setLayoutParams(lp2);
				}

				// This request is made for local posts too, after the decoded local bitmap has
				// already been set.
				mAsyncImageLoader.displayWithPlaceholder(
						ImageUrlUtil.getPhotoUrl150(dynamic.getUid(),
								dynamic.getImages()[0], true),
						dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A single picture always opens the viewer at index 0.
						startViewImage(dynamic, 0);
					}
				});
			} else if (images != null && images.length > 1
					&& dynamic.getType() == 1) {
				dynamic_gridview.setVisibility(View.VISIBLE);// 多张图片时
				dynamicFrameLayout.setVisibility(View.GONE);
				// The grid adapter gets the full path array and loads each cell itself; the
				// clicked cell's position becomes the viewer's start index.
				dynamic_gridview.setAdapter(new ImagesGridAdapter(mContext,
						dynamic.getUid(), images, dynamic.getImageExtras(),
						mAsyncImageLoader, dynamic.isLocal()));

				dynamic_gridview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								startViewImage(dynamic, position);
							}
						});
			} else if (images != null && images.length >= 1
					&& dynamic.getType() == 2) {
				// Video covers always use the fixed 90 by 130 dp box, with no size lookup, and the
				// play icon is shown over the frame.
				dynamic_gridview.setVisibility(View.GONE);
				dynamicFrameLayout.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp1 = dynamicImageView.getLayoutParams();
				lp1.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				lp1.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);
				ViewGroup.LayoutParams lp2 = dynamicFrameLayout.getLayoutParams();
				lp2.width = DensityUtil.dpToPx(mContext, IMAGE_WIDTH);
				lp2.height = DensityUtil.dpToPx(mContext, IMAGE_HEIGHT);

				dynamicImageView.setLayoutParams(lp1);
				dynamicFrameLayout.setLayoutParams(lp2);

				mAsyncImageLoader.displayWithPlaceholder(
						ImageUrlUtil.getPhotoUrl150(dynamic.getUid(),
								dynamic.getImages()[0], true),
						dynamicImageView, -1);
				dynamicFrameLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								VideoPlayActivity.class);
						intent.putExtra(VideoPlayActivity.USERID,
								dynamic.getUid());
						intent.putExtra(VideoPlayActivity.DID, dynamic.getDid());
						// The first path is sent as the video to play, together with the post
						// owner, post id and FROM_DYNAMIC as the source.
						intent.putExtra(VideoPlayActivity.VIDEO,
								dynamic.getImages()[0]);
						intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_DYNAMIC);
						mContext.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String imagePath) {
		// A null bitmap is ignored, so the current picture stays; imagePath is not checked, so any
		// bitmap delivered to this listener replaces the picture.
		if (bitmap != null) {
			dynamicImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 查看图片
	 * 
	 * @param dynamic
	 * @param position
	 *            点击位置
	 */
	private void startViewImage(TLDynamic dynamic, int position) {
		// Passes the whole path array with the chosen index, so the viewer can page through all of
		// the post's pictures.
		Intent intent = new Intent(mContext, ViewImagesChatActivity.class);
		intent.putExtra("uid", dynamic.getUid());
		intent.putExtra("did", dynamic.getDid());
		intent.putExtra("images", dynamic.getImages());
		intent.putExtra("showIndex", position);
		intent.putExtra("fromFlag", 0);
		mContext.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showClipDialog(final String content) {
		// The dialog is only built on API levels above 11; on lower levels a long press does
		// nothing. Choosing item 0 copies the text, and item 1 matches no case and just closes the
		// dialog.
		if (android.os.Build.VERSION.SDK_INT > 11) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(new String[] { "复制", "取消" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								ClipboardManager clip = (ClipboardManager) mContext
										.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
								clip.setText(content);
								break;
							}
						}
					});
			builder.create().show();
		}
	}
}
