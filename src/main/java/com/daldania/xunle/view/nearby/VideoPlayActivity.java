/*
 * Plays one video chosen by the launching intent and offers save and report actions through a
 * separate more screen. onCreate looks up the mediators, then initView reads the intent extras and
 * sets the more button's visibility, then initVideoView picks a file path or a remote URI from the
 * FROM code and starts playback. For remote playback, a self-rescheduling handler shows or hides
 * the spinner based on the playback position. Save and report each run on a background thread and
 * post a Message to ReportHanler. In that message, arg1 of 0 means success, and obj carries a
 * saved path or error text.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.FindVideoMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.MediaSaver;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.viewimage.ViewImageMoreActivity;

public class VideoPlayActivity extends AbstractActivity {

	/**
	 * Tag passed to every DebugLog call in this class.
	 */
	private String							TAG					= VideoPlayActivity.class.getSimpleName();

	private VideoView						videoView;
	private ProgressBar						progressBar;
	private Context							context				= this;
	/**
	 * True when playback comes from a local source. When true, the buffering listener and the
	 * spinner polling are never installed.
	 */
	private boolean							isLocal;
	/**
	 * Playback position in ms seen on the previous polling tick. It starts at 0, and a tick with
	 * an unchanged position counts as a stall.
	 */
	private int								old_duration		= 0;

	// 标记来自哪个页面

	public static final int					FROM_DYNAMIC		= 4;
	/**
	 * FROM codes read from the FROM extra; initVideoView uses them to build the source. A missing
	 * extra reads as 0, which matches none of them and takes the final else branch.
	 */
	public static final int					FROM_CHAT			= 1;							// 聊天界面
	public static final int					FROM_PROFILE_AUTH	= 2;							// 视频认证
	public static final int					FROM_PROFILE_AUTH_LOCAL	= 3;						// 视频认证
	/**
	 * Intent extra keys shared by callers that launch this activity. These fields are static but
	 * not final.
	 */
	public static String					USERID				= "USERID";
	public static String					DID					= "DID";
	public static String					VIDEO				= "VIDEO";
	public static String					VIDEO_URl			= "VIDEO_URl";
	public static String					FROM				= "FROM";

	private String							did;													// 动态ID
	private String							userid;
	private int								from;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them.
	 */
	public static final int					MORE_REQUEST		= 241;								// 点击更多
	public static final int					REPORT_REQUEST		= 242;								// 举报
	/**
	 * Message.what values handled by ReportHanler.
	 */
	private static final int				MSG_REPORT			= 1;								// 举报
	private static final int				MSG_SAVE			= 2;							//保存视频
	private String							videoName;
	private String							videoUrl;
	private ImageButton						moreButton;
	private ChatMediator				chatMediator;
	/**
	 * Created while the activity is constructed, so messages sent from the worker threads are
	 * handled on the main thread, where toasts and finish() can run. A successful report closes
	 * the chat mediator and finishes the activity. A failure of either kind only shows a toast.
	 */
	Handler									ReportHanler		= new Handler() {
																	@Override
																	public void handleMessage(Message msg) {
																		// Worker threads set arg1 to 0 on success and to 1
																		// when an MCException was caught.
																		if (msg.arg1 == 0) {
																			switch (msg.what) {
																			case MSG_REPORT:
																				
																				ToastUtils.showToast("举报成功",
																						VideoPlayActivity.this);
																				chatMediator.close();
																				VideoPlayActivity.this.finish();
																				break;
																			// obj is whatever saveMediaToGallery returned; if it
																			// is null, no toast is shown.
																			case MSG_SAVE:
																					if(msg.obj != null)
																						ToastUtils.showToast("保存到" + msg.obj.toString(),
																						VideoPlayActivity.this);
															
																				break;
																			default:
																				break;
																			}
																		} else {
																			// On failure, obj holds the text the worker thread
																			// put there (the exception message, or a fixed
																			// failure text for saving).
																			if (msg.obj != null) {
																				ToastUtils.showToast(msg.obj.toString(),
																						context);
																			}
																		}
																		// Runs for success and failure alike, so the dialog
																		// shown before a report starts is always closed.
																		ProgressDialogHelper.dismissProgress();
																	};
																};
	private MediaSaver 					viewImageMediator;
	private FriendMediator				friendMediator;

	private UserMediator				userMediator;

	private FindVideoMediator			findVideoMediator;

	private ReportMediator					reportMediator;																// 举报

	/**
	 * Kept so onDestroy can stop the polling loop. It stays null when playback is local, because
	 * no loop is started then.
	 */
	private Handler							pollHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView calls userMediator, so initMediator must run first.
		// initVideoView reads from, videoName and userid, which initView fills in.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		initMediator();
		initView();
		initVideoView();
	}

	@Override
	protected void onDestroy() {
		if (pollHandler != null) {
			// The polling runnable reposts itself every 500 ms. Without this removal it would keep
			// touching videoView after the activity is gone.
			pollHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Example: with FROM_CHAT and a cached file for videoName, playback uses that path and the
	 * spinner is hidden at once. Without a cached file, the video is streamed from
	 * getVideoUrl(videoName).
	 */
	private void initVideoView() {
		if (from == FROM_CHAT) {
			// Set even when a cached file exists, so a later report always sends the remote URL.
			videoUrl = ImageUrlUtil.getVideoUrl(videoName);
			String url = FilePathCache.getPath(videoName);
			if (url != null) {
				isLocal = true;
				videoView.setVideoPath(url);
				progressBar.setVisibility(View.GONE);
				DebugLog.logDebug(TAG, "videoUrl  local--->" + url);
			} else {
				isLocal = false;
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
			// Logs the cached path, which is null when streaming.
			DebugLog.logDebug(TAG, "videoUrl--->" + url);
		} else if (from == FROM_PROFILE_AUTH_LOCAL) {
			// The search runs asynchronously, and nothing in this class reads its result.
			findVideoMediator.runSearchAsync(videoName);
			isLocal = true;
			// For both auth sources, the VIDEO extra itself is used as the URI. This overwrites
			// the VIDEO_URl extra that initView read.
			videoUrl = videoName;
			videoView.setVideoURI(Uri.parse(videoUrl));
		} else if (from == FROM_PROFILE_AUTH) {
			findVideoMediator.runSearchAsync(videoName);
			isLocal = false;
			videoUrl = videoName;
			videoView.setVideoURI(Uri.parse(videoUrl));
		}else if (from == FROM_DYNAMIC) {
			isLocal = false;
			findVideoMediator.runSearchAsync(videoName);
			// FROM_DYNAMIC builds its URL with getRecordVideoUrl, while the final else branch uses
			// getDynamicVideoUrl.
			videoUrl = ImageUrlUtil.getRecordVideoUrl(userid, videoName);
			videoView.setVideoURI(Uri.parse(videoUrl));
		}
		
		else {
			isLocal = false;
			findVideoMediator.runSearchAsync(videoName);
			videoUrl = ImageUrlUtil.getDynamicVideoUrl(userid, videoName);
			videoView.setVideoURI(Uri.parse(videoUrl));
			DebugLog.logDebug(TAG, "videoUrl--->" + videoUrl);
		}

		videoView.start();
		videoView.requestFocus();
		// Local playback skips polling, so the spinner keeps whatever visibility it already had.
		if (!isLocal) {

			// The buffering listener can only be attached once the MediaPlayer exists, which is
			// inside onPrepared. Each percent update is logged at error level.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {

					arg0.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer arg0, int percent) {
							DebugLog.logError(TAG, "buffering : " + percent);
						}

					});

				}
			});

			// Bound to the main thread because this runs from onCreate, so the runnable may touch
			// views directly.
			final Handler handler = new Handler();
			pollHandler = handler;

			// Polls every 500 ms and reschedules itself until the activity is destroyed. The spinner shows
			// when the position has not moved since the last tick while playing (for example 3000
			// then 3000), or when playback has not started at position 0.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Despite its name, this holds the current playback position in ms, not a
					// duration.
					int duration = videoView.getCurrentPosition();

					if (old_duration == duration && videoView.isPlaying()) {
						progressBar.setVisibility(View.VISIBLE);
					} else if (!videoView.isPlaying() && duration == 0) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}

					old_duration = duration;

					handler.postDelayed(this, 500);
				}
			}, 0);
		}

	}

	/**
	 * Fetches shared mediators from the MediatorManager singleton by string key. Each key must
	 * match the name used at registration exactly as written. A key with nothing registered yields
	 * null, and null then reaches calls such as userMediator.getUserId() in initView.
	 */
	private void initMediator() {
		findVideoMediator = (FindVideoMediator) MediatorManager.getInstance().getMediator("FindVideoMediator");
		reportMediator = (ReportMediator) MediatorManager.getInstance().getMediator("ReportMediator");
		viewImageMediator = (MediaSaver) MediatorManager.getInstance().getMediator("ViewImagetMediator");
		friendMediator = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
	}

	private void initView() {

		this.moreButton = (ImageButton) findViewById(R.id.moreButton);

		videoView = (VideoView) findViewById(R.id.video);
		// Declared final so the completion listener below can show this same controller.
		final MediaController mediaConteoller = new MediaController(this);
		videoView.setMediaController(mediaConteoller);
		// After playback ends, the controller stays on screen for 60000 ms.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放结束后显示控制栏
				mediaConteoller.show(60000);
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Defaults to 0 when the extra is absent, and 0 matches no FROM code.
		from = getIntent().getIntExtra(FROM, 0);
		userid = getIntent().getStringExtra(USERID);
		videoName = getIntent().getStringExtra(VIDEO);
		did = getIntent().getStringExtra(DID);
		videoUrl = getIntent().getStringExtra(VIDEO_URl);

		// Hides the more button when the video's owner is the current user. A null userid makes
		// equalsIgnoreCase return false, so the button stays visible.
		if (userMediator.getUserId().equalsIgnoreCase(userid)) {
			moreButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Opens the more screen. Its answer arrives in onActivityResult under MORE_REQUEST.
	 */
	public void onMoreButtonClick(View v) {
		Intent intent = new Intent(this, ViewImageMoreActivity.class);
		// Tells the more screen to use FROM_VIDEO while the module is not ready.
		if(!MainApplication.moduleReady){
			intent.putExtra(ViewImageMoreActivity.FROM, ViewImageMoreActivity.FROM_VIDEO);
		}
		startActivityForResult(intent, MORE_REQUEST);
		overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MORE_REQUEST) {
			// SAVE_RESULT from the more screen means save; REPORT_RESULT means report.
			if (resultCode == ViewImageMoreActivity.SAVE_RESULT) {
				saveVideo();
			} else if (resultCode == ViewImageMoreActivity.REPORT_RESULT) {
				// 举报
				Intent intent = new Intent(this, ChattingReportActivity.class);
				// The report screen is opened with its FROM_IMAGE code, even though the content is
				// a video.
				intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_IMAGE);
				startActivityForResult(intent, REPORT_REQUEST);
				overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
			}
		} else if (requestCode == REPORT_REQUEST) {
			// Codes other than RESULT_CANCELED map to report types by subtracting RESULT_BASE,
			// so 240 becomes type 1.
			if (resultCode != RESULT_CANCELED) {
				ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait_commit), this);
				// The dialog shown on the line above is closed by ReportHanler once the thread
				// posts its result.
				new ReportThread(resultCode - ChattingReportActivity.RESULT_BASE).start();
			}
		}
	}

	private void saveVideo() {
		// Recomputes the remote URL: FROM_CHAT uses getVideoUrl, and every other source uses
		// getDynamicVideoUrl. The local variable shadows the field and is captured by the thread
		// below.
		String videoUrl = from == FROM_CHAT ? ImageUrlUtil.getVideoUrl(videoName) : ImageUrlUtil.getDynamicVideoUrl(userid,videoName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built on the worker thread. An MCException switches arg1 to 1 and sets a fixed
				// failure text before the message is posted.
				Message msg = new Message();
				msg.what = MSG_SAVE;
				try {
					msg.arg1 = 0;
					msg.obj = viewImageMediator.saveMediaToGallery(videoName, videoUrl);
				} catch (MCException e) {
					e.printStackTrace();
					msg.arg1 = 1;
					msg.obj = "保存失败";
				}
				ReportHanler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Sends the report with kind "3", the chosen type, the dynamic id and videoUrl. It then clears
	 * the session box between the current user and the video owner. The clearing sits in the same
	 * try, so it only runs after the report call returns without throwing.
	 */
	public class ReportThread extends Thread {

		private int	type;

		public ReportThread(int type) {
			this.type = type;

		}

		@Override
		public void run() {

			Message msg = new Message();

			msg.what = MSG_REPORT;
			try {
				msg.arg1 = 0;
				if (from == FROM_CHAT) {

				} else if (from == FROM_PROFILE_AUTH) {

				}
				reportMediator.sendMessage(userid, "3", type, did, videoUrl);
				chatMediator.clearSessionBox(userMediator.getUserId(), userid, false);
			} catch (MCException e) {
				msg.arg1 = 1;
				msg.obj = e.getMessage().toString();
				e.printStackTrace();
			}
			ReportHanler.sendMessage(msg);
		}
	}

}
