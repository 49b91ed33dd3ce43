/*
 * Runs the video-verification screen. initData loads the user's auth info on the application
 * thread pool. Worker threads post message codes to mHandler, which then redraws through bindData
 * and refresh. The user records a video through FastVideoAuthRecorderActivity, and the returned
 * path switches the screen to a local preview state. uploadVideo then sends that recording in the
 * background and reports the result back to mHandler. Fields such as mPath, isUserSure, videoFile
 * and uploadLen carry state between these steps, and all view work is done on the main thread.
 */
package com.daldania.xunle.view.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.AuthMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.auth.XunleAuthInfo;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.util.media.VideoThumbnails;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.video.FastVideoAuthRecorderActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 视频验证的入口
 */
public class VideoSplashActivity extends AbstractActivity implements ImageUploadUtil.UploadProgressListener{

	/**
	 * Request code for the recorder screen. onActivityResult only accepts a result that carries
	 * this code together with RESULT_OK.
	 */
	public static final int REQUEST_VIDEO = 1;
	/**
	 * Message codes handled by mHandler. The success and failure codes for the same operation are
	 * sign pairs: 1/-1 for loading, 3/-3 for adding and 22/-22 for uploading. 100 opens the
	 * loading dialog, 200 updates its percentage and 10 reports a finished recording.
	 */
	private static final int MSG_ADD_SUCCESS = 3;
	private static final int MSG_ADD_PREGRS = 100;
	private static final int SEND_TXET_VIEW = 200;
	
	private static final int MSG_ADD_ERROR = -3;
	private static final int MSG_GET_SUCCESS = 1;
	private static final int MSG_GET_ERROR = -1;
	private static final int MSG_DEL_SUCCESS = 2;
	private static final int MSG_RECORD_VIDEO_SUCCESS = 10;
	private static final int MSG_UPLOAD_SUCCESS = 22;	//上传成功
	private static final int MSG_UPLOAD_ERROR = -22;	//上传失败
	private Context context = this;;
	private RelativeLayout splashRelative;
	private RelativeLayout upadatRelative;
	private Button againButton;
	private Button unAuthButton;
	private AuthMediator authMediator;
	private UserMediator userMediator;
	private RelativeLayout videoRelative;
	private ImageView videoView;
	private TextView rejectText;
	/**
	 * The upload worker overwrites this shared message with a freshly obtained one on each run.
	 * handleMessage's parameter of the same name shadows it.
	 */
	private Message msg = new Message();
	private ImageView lian1Imag;
	private ImageView pp1Imag;
	private ImageView lian2Imag;
	private ImageView pp2Imag;
	private ImageView lian3Imag;
	private ImageView pp3Imag;
	private ImageView lian4Imag;
	private TextView passText;
	private TextView watiText;
	private TextView text_word1;
	private TextView resutText;
	private TextView dataTextView;
	private TextView passFinishText;
	private RelativeLayout vieoBar;
	/**
	 * Set by MSG_RECORD_VIDEO_SUCCESS. The next bindData shows the local recording instead of the
	 * server state, and clears the flag only if mPath is non-empty.
	 */
	private boolean isUserSure = false;
	/**
	 * Path returned by the recorder in its "path" extra. upVideo2Server uploads whatever path this
	 * field holds.
	 */
	private String mPath;
	//判断最近一次上传视频结果，true为认证通过，false为认证非通过
	private boolean isLastAuthOK = false;
	private Button againRecordVideo;
	private Button upVideo2Server;
	/**
	 * File being uploaded. Its length is the denominator of the SEND_TXET_VIEW percentage.
	 */
	private File videoFile;
	/**
	 * Last byte count reported through setSize.
	 */
	private int uploadLen;
	private TextView tipTextView;
	private Dialog dialog;
	/**
	 * Last value taken from getAuthId. It is kept so that setSentTime still formats the previous
	 * value when authInfo is null.
	 */
	private String update;
	/**
	 * Pattern fomatTime uses to parse stored time strings before reformatting them.
	 */
	private SimpleDateFormat mSim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LinearLayout beforeUpVideo;
	/**
	 * Created in setClickListener, with this activity registered as its progress listener.
	 */
	private ImageUploadUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_splash);
		initMediator();
		findView();
		initView();
		setClickListener();
		initData();
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * no-argument Handler binds to the main looper and worker runnables can post here to touch
	 * views. Every message first dismisses the shared progress dialog that initData opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			// A reply that arrives after the user left the screen shows nothing on it.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case MSG_GET_SUCCESS:
					bindData();
					break;
				case MSG_DEL_SUCCESS:
					bindData();
					break;
				case MSG_ADD_SUCCESS:
					bindData();
					break;
				// On an add failure the whole progress track reverts to the unfinished drawables,
				// and the step labels go back to white text on a transparent background.
				case MSG_ADD_ERROR:
					ToastUtils.showToast("上传失败", context);
					lian1Imag.setBackgroundResource(R.drawable.img_progress_bar);
					lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
					lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
					lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);
					pp1Imag.setBackgroundResource(R.drawable.img_progress_pp);
					pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
					pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
					resutText.setText("上传失败请重新上传");
					watiText.setBackgroundResource(R.color.transparent);
					watiText.setTextColor(Color.WHITE);
					text_word1.setBackgroundResource(R.color.transparent);
					text_word1.setTextColor(Color.WHITE);
					break;
				case MSG_GET_ERROR:
					// obj holds the MCException message that initData attached.
					ToastUtils.showToast(msg.obj.toString(),context);
					break;
				case MSG_ADD_PREGRS:
					showLoadingDialog();
					break;
				case MSG_RECORD_VIDEO_SUCCESS:
					// Marks that the next bindData should show the new local recording as
					// pseudo-state 10 instead of the server state.
					isUserSure = true;
					bindData();
					break;
				case SEND_TXET_VIEW:
					if (videoFile != null) {
						// Progress is the percentage of the file's bytes sent.
						// videoFile is set in uploadVideo before the upload starts.
						tipTextView.setText((uploadLen*100L/videoFile.length())+"%");
					}
					break;
				case MSG_UPLOAD_SUCCESS:
					ToastUtils.showToast("上传成功", context);
					// After a successful upload, the loading dialog closes, the send time and
					// expected review time are written, and initData reloads the auth info so the
					// screen moves to the server's new state.
					dismissDlg();
					setSentTime(dataTextView);
					passFinishText.setText("预计1个工作日内");
					initData();
					break;
				case MSG_UPLOAD_ERROR:
					ToastUtils.showToast("上传失败", context);
					dismissDlg();
					// After a failed upload, the loading dialog closes and the activity finishes.
					finish();
					initData();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * dialog stays null until the first upload opens the loading dialog.
	 */
	private void dismissDlg() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds a new dialog for each upload and re-assigns tipTextView from its layout. Progress
	 * text can only appear after this method has run, which is why uploadVideo posts
	 * MSG_ADD_PREGRS before calling verifyAuth.
	 */
	private void showLoadingDialog() {
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loading_dialog, null);
		tipTextView = (TextView) layout.findViewById(R.id.tipTextView);
		dialog.setContentView(layout);
		dialog.show();
	}

	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Turns the loaded authInfo into a state code for refresh and rewires the thumbnail click to
	 * the player. With no authInfo it returns without refreshing, leaving the layout as initView
	 * or an earlier refresh set it.
	 */
	private void bindData() {
		String videoStr = "";
		XunleAuthInfo auth = authMediator.authInfo;
		final Intent intent = new Intent(context, VideoPlayActivity.class);
		
		int authState = 0;
		if (auth == null) {
			if (mPath != null) {
			}
			return;
		}
		// The state code is the enum's ordinal. refresh handles 1, 2, 3 and 10 specially and
		// treats any other value as the splash.
		authState = auth.getAuthState().ordinal();
		if (isUserSure) {
			// 10 is a local value that refresh draws as the preview-and-upload panel for a
			// recording that has not been sent yet.
			authState = 10;
			if (!TextUtils.isEmpty(mPath)) {
				intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_PROFILE_AUTH_LOCAL);
				intent.putExtra(VideoPlayActivity.VIDEO, mPath);
				Bitmap vB = VideoThumbnails.extractVideoThumbnail(mPath, 160, 160, 3); 
				videoView.setImageBitmap(vB);
				// The flag is cleared inside the path check, so an empty path leaves it set for
				// the next call.
				isUserSure = false;
			}
		} else {
			if (1 == authState) {
				// Remembers whether the server state was 1 (the "通过" display), so case 10 can
				// choose its upload tip.
				isLastAuthOK = true;
			}else {
				isLastAuthOK = false;
			}
			videoStr = auth.getAuthUrl();
			if (!TextUtils.isEmpty(videoStr)) {
				// The stored name is combined with the current user id to build the preview image
				// URL. The player gets the raw name plus USERID, while a local recording is passed
				// as FROM_PROFILE_AUTH_LOCAL with its file path.
				String url = ImageUrlUtil.getDynamicImageUrl(userMediator.getCurrentUser().getUserId(), videoStr);
				ImageLoader.getInstance().displayWithResource(url, videoView, R.drawable.default_image_bg);
				intent.putExtra(VideoPlayActivity.USERID, userMediator.getCurrentUser().getUserId());
				intent.putExtra(VideoPlayActivity.VIDEO, videoStr);
			}
		}
		// Each call replaces the previous listener, so a tap opens the intent built in this call.
		// With no video name and no local path, that intent carries no VIDEO extra.
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.startActivity(intent);
			}
		});
		refresh(authState);
	}

	/**
	 * Draws any cached state at once, then reloads on the thread pool. The handler then gets
	 * MSG_GET_SUCCESS, which rebinds, or MSG_GET_ERROR carrying the exception message.
	 */
	private void initData() {
		if (authMediator.authInfo != null) {
			refresh(authMediator.authInfo.getAuthState().ordinal());
			setSentTime(dataTextView);//修改时间
		}
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		MainApplication.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
		 		try {
					authMediator.loadAuthInfo(userMediator.getUserId());
					mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_ERROR,e.getMessage()));
				}
			}
		});
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void refresh(int state){
		switch (state) {
		// State 1 shows "通过" with the send and review times, and leaves the re-upload button
		// visible.
		case 1:
			splashRelative.setVisibility(View.GONE);
			upadatRelative.setVisibility(View.VISIBLE);
			beforeUpVideo.setVisibility(View.GONE);
			againButton.setVisibility(View.VISIBLE);
			videoRelative.setVisibility(View.VISIBLE);
			resutText.setTextColor(Color.BLACK);
			rejectText.setVisibility(View.GONE);
			pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			passText.setTextColor(Color.WHITE);
			passText.setText("通过");
			passText.setBackgroundResource(R.drawable.bg_wait);
			resutText.setText("您的视频已认证通过，想修改请" + "重新上传视频");
			watiText.setText("等待审核中");
			watiText.setTextColor(Color.WHITE);
			watiText.setBackgroundResource(R.drawable.bg_update_down);
			setSentTime(dataTextView);//设置具体时间
			setOpreatingTime(passFinishText);
			vieoBar.setBackgroundResource(R.color.main_bg);
			text_word1.setBackgroundResource(R.drawable.bg_updata);
			text_word1.setTextColor(Color.WHITE);
			break;
		// State 2 shows the under-review message with an estimate instead of a result time, and
		// hides the re-upload button.
		case 2:
			splashRelative.setVisibility(View.GONE);
			upadatRelative.setVisibility(View.VISIBLE);
			beforeUpVideo.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			videoRelative.setVisibility(View.VISIBLE);
			pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);
			resutText.setText("您的视频正在认证中，预计1个工作日内完成");
			lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
			passFinishText.setText("预计1个工作日内");
			resutText.setTextColor(Color.BLACK);
			rejectText.setVisibility(View.GONE);
			//上传视频
			text_word1.setText("上传视频");
			text_word1.setTextColor(Color.WHITE);
			text_word1.setBackgroundResource(R.drawable.bg_updata);
			vieoBar.setBackgroundResource(R.color.main_bg);
			passText.setText("通过");
			passText.setTextColor(R.color.grey_video);
			passText.setBackgroundResource(R.color.transparent);
			watiText.setText("等待审核中");
			watiText.setTextColor(Color.WHITE);
			watiText.setBackgroundResource(R.drawable.bg_update_down);
			setSentTime(dataTextView);//设置具体时间
			break;
		// State 3 shows "失败", red result text and the reject note, with re-upload available.
		case 3:
			splashRelative.setVisibility(View.GONE);
			upadatRelative.setVisibility(View.VISIBLE);
			beforeUpVideo.setVisibility(View.GONE);
			againButton.setVisibility(View.VISIBLE);
			videoRelative.setVisibility(View.VISIBLE);
			
			pp3Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian4Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			
			lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian2Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp2Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian3Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			
			resutText.setText("您的视频审核未通过，请重新" + "进行认证");
			resutText.setTextColor(Color.RED);
			watiText.setText("等待审核中");
			watiText.setTextColor(Color.WHITE);
			watiText.setBackgroundResource(R.drawable.bg_update_down);
			passText.setText("失败");
			passText.setTextColor(Color.WHITE);
			passText.setBackgroundResource(R.drawable.bg_wait); //状态结果色块
			text_word1.setBackgroundResource(R.drawable.bg_wait);
			text_word1.setTextColor(Color.WHITE);
			rejectText.setVisibility(View.VISIBLE);
			rejectText.setText("(账号性别与视频中人物不符，将被拒绝)");
			setSentTime(dataTextView);
			vieoBar.setBackgroundResource(R.color.main_bg);
			//设置审核结果时间
			setOpreatingTime(passFinishText);
			break;
		// State 10 shows beforeUpVideo with the record-again and upload buttons, and clears the
		// send time because nothing has been sent yet.
		case 10:
			splashRelative.setVisibility(View.GONE);
			upadatRelative.setVisibility(View.VISIBLE);
			beforeUpVideo.setVisibility(View.VISIBLE);
			againButton.setVisibility(View.GONE);
			videoRelative.setVisibility(View.VISIBLE);
			
			pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);
			
			lian1Imag.setBackgroundResource(R.drawable.img_finsh_progress_bar);
			pp1Imag.setBackgroundResource(R.drawable.img_finsh_progress_pp);
			lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
			pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
			
			dataTextView.setText("");
			resutText.setText("");
			passFinishText.setText("预计1个工作日内");
			vieoBar.setBackgroundResource(R.color.main_bg);
			text_word1.setBackgroundResource(R.drawable.bg_updata);
			text_word1.setTextColor(Color.WHITE);
			text_word1.setText("上传视频");
			watiText.setText("等待审核中");
			watiText.setTextColor(R.color.grey_video);
			watiText.setBackgroundResource(R.color.transparent);
			passText.setText("通过");
			passText.setTextColor(R.color.grey_video);
			passText.setBackgroundResource(R.color.transparent);
			// The tip depends on isLastAuthOK, which was set from the server state before this
			// recording was made.
			if (!isLastAuthOK) {
				resutText.setText("请先确认您的录制视频，满意后上传\n（审核期间不能重新提交视频认证）");
			} else {
				resutText.setText("请先确认您的录制视频，满意后上传\n（新视频审核期间不会影响您之前的视频认证）");
			}
			resutText.setTextColor(Color.BLACK);
			rejectText.setVisibility(View.GONE);
			break;

		// Any other state brings back the splash panel and resets every step to unfinished.
		default:
			splashRelative.setVisibility(View.VISIBLE);
			upadatRelative.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			videoRelative.setVisibility(View.GONE);
			
			pp3Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian4Imag.setBackgroundResource(R.drawable.img_progress_bar);
			
			lian1Imag.setBackgroundResource(R.drawable.img_progress_bar);
			pp1Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian2Imag.setBackgroundResource(R.drawable.img_progress_bar);
			pp2Imag.setBackgroundResource(R.drawable.img_progress_pp);
			lian3Imag.setBackgroundResource(R.drawable.img_progress_bar);
			
			resutText.setText("");
			vieoBar.setBackgroundResource(R.drawable.bg_video_splash);
			break;
		}
	}

	private void initMediator() {
		// Looks up both mediators by name from mediatorManager, which AbstractActivity supplies.
		authMediator = (AuthMediator) mediatorManager.getMediator("AuthMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}
	
	//显示审核时间
	private void setOpreatingTime(TextView tv) {
		// Formats getAuthReason as a time. authInfo is read without a null check, so callers must
		// check authInfo first, as the refresh paths reaching this do.
		tv.setText(fomatTime(authMediator.authInfo.getAuthReason()));
	}

	//设置时间（X月X日时:分）
	private void setSentTime(TextView tv){
		// getAuthId is the value that gets formatted as the send time. With no authInfo, the
		// previous value in update is formatted again.
		XunleAuthInfo auth = authMediator.authInfo;
		if (auth != null) {
			update = auth.getAuthId();
		}
		tv.setText(fomatTime(update));
	}

	/***
	 * 把时间格式化成（X月X日时:分）
	 */
	private String fomatTime(String time) {
		// Example: a string whose month field is 03, day 07 and time 09:05:00 becomes "3月7日9:5",
		// because Calendar fields print without zero padding. Text that does not parse yields "".
		String s = "";
		
		Date date;
		try {
			date = mSim.parse(time);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			s = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日"
					+ c.get(Calendar.HOUR_OF_DAY) + ":"+ c.get(Calendar.MINUTE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private void findView() {
		splashRelative = (RelativeLayout) findViewById(R.id.splash_bar);
		upadatRelative = (RelativeLayout) findViewById(R.id.updata_rlative_layout_bar);
		videoRelative = (RelativeLayout) findViewById(R.id.video_rlative_layout_bar);
		againButton = (Button) findViewById(R.id.again_up_video_button);
		unAuthButton = (Button) findViewById(R.id.unauth_button);
		videoView = (ImageView) findViewById(R.id.image_video);
		rejectText = (TextView) findViewById(R.id.resut_textview_2);
		lian1Imag = (ImageView) findViewById(R.id.text_view_lian1);
		pp1Imag = (ImageView) findViewById(R.id.text_view_pp1);
		lian2Imag = (ImageView) findViewById(R.id.text_view_lian2);
		pp2Imag = (ImageView) findViewById(R.id.text_view_pp2);
		lian3Imag = (ImageView) findViewById(R.id.text_view_lian3);
		pp3Imag = (ImageView) findViewById(R.id.text_view_pp3);
		lian4Imag = (ImageView) findViewById(R.id.text_view_lian4);
		passText = (TextView) findViewById(R.id.text_word2);
		watiText = (TextView) findViewById(R.id.text_wait);
		text_word1 = (TextView) findViewById(R.id.text_word1);
		resutText = (TextView) findViewById(R.id.resut_textview);
		dataTextView = (TextView) findViewById(R.id.text_data);
		vieoBar = (RelativeLayout)findViewById(R.id.video_splash_bar);
		passFinishText = (TextView)findViewById(R.id.text_finish);
		beforeUpVideo = (LinearLayout)findViewById(R.id.before_up_vedio);
		againRecordVideo = (Button)findViewById(R.id.again_record_video);
		upVideo2Server = (Button)findViewById(R.id.up_video_2_server);
	}
	
	private void initView() {
		// A visibility-only first pass from the cached state before any load. States 2 and 3 show
		// the update panel, and anything else, including a missing authInfo (state 0), shows the
		// splash.
		int state = 0;
		if (authMediator.authInfo != null) {
			state = authMediator.authInfo.getAuthState().ordinal();
		}
		if (state == 2 || state == 3) {
			splashRelative.setVisibility(View.GONE);
			upadatRelative.setVisibility(View.VISIBLE);
			againButton.setVisibility(View.VISIBLE);
			videoRelative.setVisibility(View.VISIBLE);
			vieoBar.setBackgroundResource(R.color.main_bg);
		} else {
			splashRelative.setVisibility(View.VISIBLE);
			upadatRelative.setVisibility(View.GONE);
			againButton.setVisibility(View.GONE);
			videoRelative.setVisibility(View.GONE);
		}
	}
	
	private void setClickListener() {
		util = new ImageUploadUtil();
		util.setUploadProgressListener(this);
		// unAuthButton, againButton and againRecordVideo all open the same recorder for a
		// REQUEST_VIDEO result.
		unAuthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
				startActivityForResult(intent, REQUEST_VIDEO);
				
			}
		});
		againButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
				startActivityForResult(intent, REQUEST_VIDEO);
			}
		});
		
		againRecordVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VideoSplashActivity.this, FastVideoAuthRecorderActivity.class);
				startActivityForResult(intent, REQUEST_VIDEO);
				
			}
		});
		upVideo2Server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever path the last recording returned.
				uploadVideo(mPath);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
			// The recorder returns the saved video path in the "path" extra. An empty path is
			// ignored.
			mPath = data.getStringExtra("path");
			if (StringUtil.isNotEmpty(mPath)) {
				// Going through the handler sets isUserSure and rebinds on the main thread, in the
				// same order as the other updates.
				mHandler.sendEmptyMessage(MSG_RECORD_VIDEO_SUCCESS);
			}
		}
	}

	@Override
	public void setSize(int len) {
		// Stores the reported byte count and posts SEND_TXET_VIEW, so the percentage text is
		// updated by mHandler instead of on the reporting thread.
		uploadLen = len;
		Message msg = new Message();
		msg.what = SEND_TXET_VIEW;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed is reported as a leaked window, so
		// it is closed first.
		dismissDlg();
		super.onDestroy();
	}
	
	private void uploadVideo(final String path) {
		// Assigned on the main thread before the task is submitted, so that progress messages have
		// a length to divide by.
		videoFile = new File(path);
		MainApplication.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isSuccess = false;
					// The duration text is sent to verifyAuth together with the path.
					String duration = AudioUtils.getDurationText(Uri.parse(path));
					msg = mHandler.obtainMessage(MSG_ADD_PREGRS);
					mHandler.sendMessage(msg);
					// Blocks the worker until verifyAuth returns. A false result or an MCException
					// both end in MSG_UPLOAD_ERROR.
					isSuccess = authMediator .verifyAuth(userMediator.getCurrentUser().getUserId(), path,duration);
					if (isSuccess) {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_SUCCESS,path));
					} else{
						mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
					}
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
				}
			}
		});
	}
}
