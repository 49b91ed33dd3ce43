/*
 * A profile widget that inflates one layout and shows either a blurred video thumbnail (verified)
 * or a panel with an apply/invite label (unverified). `showVideoIdentify` picks one of four click
 * modes from the video status and whether the shown user is the current user. It then installs a
 * listener that carries those values. That listener opens the video splash, a profile dialog or
 * the player, or calls `IVideoInviteCallback`. The click does nothing until `showVideoIdentify`
 * has been called, and inviting does nothing unless `setVideoInviteCallback` was called first.
 */
package com.daldania.xunle.view.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;

/**
 * The four type constants below combine verified or not with self or other. They choose the click
 * action.
 */
public class VideoIdentificationView extends LinearLayout {
	private static final int VIDEO_IDENTIFY_SELF = 0;
	private static final int VIDEO_IDENTIFY_OTHER = 1;
	private static final int VIDEO_NO_IDENTIFY_SELF = 2;
	private static final int VIDEO_NO_IDENTIFY_OTHER = 3;

	private RelativeLayout videoRelativeLayout;
	private FrameLayout videoFrameLayout;
	private TextView videoTextView;
	private ImageView videoImageView;
	private Context mContext;
	private IVideoInviteCallback videoInviteCallback;
	
	public void setVideoInviteCallback(IVideoInviteCallback videoInviteCallback) {
		this.videoInviteCallback = videoInviteCallback;
	}
	public VideoIdentificationView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public VideoIdentificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoIdentificationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.videoindentification,
				null);
		addView(view);
		videoImageView = (ImageView)view.findViewById(R.id.videoImageView);
		videoTextView = (TextView)view.findViewById(R.id.text_no_video);
		videoFrameLayout = (FrameLayout) view.findViewById(R.id.video_indentification);
		videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.video_no_indentification);
	}
	
	/**
	 * `mUserId` and `userMediator` must be non-null, because both are used without checks. Calling
	 * again replaces the earlier listener.
	 */
	public void showVideoIdentify(String mUserId,int videoStatus,String videoName,String videoFilePath,UserMediator userMediator) {
		String videoText = "";
		String uid = mUserId;
		int type  = VIDEO_IDENTIFY_OTHER;
		// Only status 1 counts as verified. Every other value takes the unverified branch.
		if (videoStatus == 1) {//视频认证成功
			if (uid.equalsIgnoreCase(userMediator.getUserId())) {
				type = VIDEO_IDENTIFY_SELF;
			} else {
				type = VIDEO_IDENTIFY_OTHER;
			}
			videoRelativeLayout.setVisibility(View.GONE);
			videoFrameLayout.setVisibility(View.VISIBLE);
			if(StringUtils.isNotBlank(videoName)){
				// `videoName` is comma-separated, and only its first entry builds the thumbnail
				// URL, with the default avatar as placeholder. When `videoName` is blank, the
				// image is left as it was.
				ImageLoader.getInstance().displayBlurred(ImageUrlUtil.getPhotoUrl150(uid,videoName.split(",")[0],true), videoImageView, BitmapUtil.loadBitmap(mContext, R.drawable.avatar_default));
			}
		} else {// 视频未认证
			videoRelativeLayout.setVisibility(View.VISIBLE);
			videoFrameLayout.setVisibility(View.GONE);
			if (uid.equalsIgnoreCase(userMediator.getUserId())) {
				type = VIDEO_NO_IDENTIFY_SELF;
				videoText = "申请";
			} else {
				type = VIDEO_NO_IDENTIFY_OTHER;
				videoText = "邀请";
			}
			videoTextView.setText(videoText);
		}
		
		// The listener captures these values now, so later changes need another call.
		setOnClickListener(new VideoOnclickListener(type,videoName,videoFilePath,uid,userMediator));
	}
	/**
	 * 
	 * 视频浏览动作执行
	 * 
	 */
	class VideoOnclickListener implements View.OnClickListener {
		String uid;
		int type;
		UserMediator userMediator;
		String videoName;
		String videoFilePath;
		
		VideoOnclickListener(int type,String videoName,String videoFilePath,String uid,UserMediator userMediator) {
			this.type = type;
			this.uid = uid;
			this.videoName = videoName;
			this.videoFilePath = videoFilePath;
			this.userMediator = userMediator;
		}
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored. A null mediator makes the tap do nothing at all.
			if (!UnicodeUtil.isFastClick()) {
				Intent intent = null;
				if (userMediator != null) {
					User user = userMediator.getCurrentUser();
					// With no logged-in user, every type shows the login prompt instead of acting.
					if (user == null) {
						MyTipsDialog.showLoginTipsDialog(mContext);
						return;
					}
					switch (type) {
					// The own user goes to the same splash screen whether verified or not.
					case VIDEO_IDENTIFY_SELF: // 自己认证
						intent = new Intent(mContext, VideoSplashActivity.class);
						mContext.startActivity(intent);
						break;
					case VIDEO_IDENTIFY_OTHER: // 别人认证
						if (user != null) {
							// A non-VIP viewing someone else is sent to the profile dialog with
							// FROM_FLAG_KEY 1. A VIP, or a matching uid, gets the player with the
							// user id, file path and name.
							if (!user.isVip() && !uid.equals(userMediator.getUserId())) { // 不是VIP,浏览别人视频
								intent = new Intent(mContext, OtherProfileDialog.class);
								intent.putExtra("FROM_FLAG_KEY", 1);
							} else {
								intent = new Intent(mContext, VideoPlayActivity.class);
								intent.putExtra(VideoPlayActivity.USERID, uid);
								intent.putExtra(VideoPlayActivity.VIDEO_URl, videoFilePath);
								intent.putExtra(VideoPlayActivity.VIDEO, videoName);
								intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_PROFILE_AUTH);
							}
						}
						mContext.startActivity(intent);
						break;
					case VIDEO_NO_IDENTIFY_SELF: // 自己未认证
						intent = new Intent(mContext, VideoSplashActivity.class);
						mContext.startActivity(intent);
						break;

					case VIDEO_NO_IDENTIFY_OTHER: // 浏览别人未认证
						// 发送邀请
						if(videoInviteCallback != null){
							// The host decides how an invite is sent. Without a callback, the tap
							// has no effect.
							videoInviteCallback.sendVideoInvite();
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Implemented by the hosting screen to send a video invite when an unverified user who is not
	 * the viewer is tapped.
	 */
	public interface IVideoInviteCallback{
		public void sendVideoInvite();
	}
}
