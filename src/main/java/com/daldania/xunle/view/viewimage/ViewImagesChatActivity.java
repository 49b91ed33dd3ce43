/*
 * A full-screen viewer for one or more images, driven by the intent's uid, did, images, showIndex
 * and fromFlag extras. The source flag decides how raw entries become page URLs and which buttons
 * show. Pages come from ImageChatPagerAdapter, and a counter tracks the selected index. The more
 * button opens ViewImageMoreActivity; its result leads either to a background save or to
 * ChattingReportActivity and then a background report. Deletion is for one's own profile and runs
 * in a background thread after a confirm dialog. Worker threads post their outcome to mHandler or
 * ReportHanler, which show toasts on the main thread.
 */
package com.daldania.xunle.view.viewimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediaSaver;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.service.profile.IProfileManagementService;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractFragmentActivity;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.common.MyTipsDialog;

/**
 * 查看图片
 */
public class ViewImagesChatActivity extends AbstractFragmentActivity implements PhotoViewAttacher.OnViewTapListener, ViewImagesChatFragment.ProgressbarConceal {
	/**
	 * This is kept for the Toast calls inside mHandler, where this refers to the handler.
	 */
	private Context context = this;
	/**
	 * These are what values handled by ReportHanler; in those messages arg1 is 0 for success and 1
	 * for failure.
	 */
	private static final int MSG_REPORT = 0x001;// 举报信息
	private static final int MSG_SAVE = 0x002;// 保存头像
	public static final int MSG_DELETE = 0x003;// 删除照片

    /**
     * These are what values for mHandler. On success obj is the deleted path. On failure obj is
     * the exception message, or absent when deleteAlbum returned false.
     */
    private static final int MSG_DELETEIMAGE_SUCCESS = 0; //删除成功
    private static final int MSG_DELETEIMAGE_ERROR = 1; //删除失败


	// ------------------------------------------------
	public static final String UID = "uid";
	/**
	 * These are extra keys read in onCreate together with UID above; IMAGES holds raw entries that
	 * initView turns into URLs according to the source.
	 */
	public static final String IMAGES = "images";
	public static final String SHOW_INDEX = "showIndex";
	public static final String DID = "did";
	public static final String FROM_FLAG = "fromFlag";

	
	/**
	 * These are values for FROM_FLAG, and a missing flag means FROM_DYNAMIC. The flag picks the
	 * URL building in initView, the report type in ReportThread and the cache key in saveImage.
	 */
	public static final int FROM_DYNAMIC = 0; //来自动态
	public static final int FROM_CHAT = 1; //来自聊天
	public static final int FROM_AVATAR = 2; //来自头像
	public static final int FROM_PROFILE = 3; //来自本人的空间
	public static final int FROM_OTHER_PROFILE = 4; //来自别人的空间
	public static final int FROM_SRC = 5; //来自内容编辑
	public static final int FROM_ACTION = 6; //来自活动

	/**
	 * These are request codes passed to startActivityForResult; onActivityResult uses them to tell
	 * the options screen and the report screen apart.
	 */
	public static final int MORE_REQUEST = 241;
	public static final int REPORT_REQUEST = 242;

	/**
	 * PROFILE_RESULT is returned with the deleted path under imagePath after a successful delete.
	 */
	public static final int PROFILE_REQUEST = 1002;
	public static final int PROFILE_RESULT = 1003;

	private ViewPager mPager;
	private ImageChatPagerAdapter mAdapter;
	private FrameLayout layout;
	private ProgressBar progressBar;
	private ViewImagesChatFragment fragment;

	private String uid;
	private String[] images;
	private String did;
	private int showIndex;
	private TextView pageTextView;
	private int fromFlag;
	private ImageButton moreButton;
	private Button deleteButton;
	private FriendMediator friendMediator;// 好友中介者
	private UserMediator userMediator; // 用户信息中介者
	private MediaSaver viewImageMediator;
	private ChatMediator chatMediator;
	private ReportMediator reportMediator;

	/**
	 * This is set only for chat and avatar sources, as the single shown URL. It stays empty
	 * otherwise and is sent with every report.
	 */
	private String curImageUrl = "";


    /**
     * It is created on the main thread and handles DeleteImageThread results; the progress dialog
     * is dismissed before either branch.
     */
    private Handler mHandler = new Handler(){

        public void handleMessage(Message msg){
            ProgressDialogHelper.dismissProgress();
            switch(msg.what){
                case MSG_DELETEIMAGE_ERROR:
                    ToastUtils.showToast((String)msg.obj,context);
                    break;
                case MSG_DELETEIMAGE_SUCCESS:
                    ToastUtils.showToast("删除成功", context);
                    Log.i("viewImage", "---------------(String)msg.obj::" + (String) msg.obj);
                    // On success the deleted path goes back to the caller with PROFILE_RESULT,
                    // then the viewer closes.
                    Intent intent = new Intent();
                    intent.putExtra("imagePath",(String)msg.obj);
                    setResult(PROFILE_RESULT, intent);
                    ViewImagesChatActivity.this.finish();
                    break;
                    default:
                        break;


            }
        }
    };

    /**
     * It handles ReportThread and saveImage messages. If arg1 is not 0, obj is shown as an error
     * toast when present; either way the progress dialog is dismissed last.
     */
    Handler ReportHanler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                switch (msg.what) {
                case MSG_REPORT:
                    ToastUtils.showToast("举报成功", ViewImagesChatActivity.this);
                    chatMediator.close();
                    finish();
                    break;
                case MSG_SAVE:
                    // For a save, obj is the path that was written.
                    if (msg.obj != null) {
                        ToastUtils.showToast("保存到" + msg.obj.toString(), ViewImagesChatActivity.this);
                    }
                    break;
                }
            } else if (msg.obj != null) {
            	ToastUtils.showToast(msg.obj.toString(), ViewImagesChatActivity.this);
            }
            ProgressDialogHelper.dismissProgress();
        }

    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_image_activity);
		layout = (FrameLayout) findViewById(R.id.framentlayout);

		uid = getIntent().getStringExtra(UID);
		did = getIntent().getStringExtra(DID);
		images = getIntent().getStringArrayExtra(IMAGES);
		// showIndex defaults to 0.
		showIndex = getIntent().getIntExtra(SHOW_INDEX, 0);
		fromFlag = getIntent().getIntExtra(FROM_FLAG, FROM_DYNAMIC);

		// Mediators must be set before initView, because initView calls userMediator.getUserId().
		initMediator();
		initView();

		// This activity is the fragment's ProgressbarConceal listener, so idConceal toggles the
		// progress bar.
		fragment = new ViewImagesChatFragment();
		fragment.setConcealListenner(this);
	}
	
	private void initMediator() {
		// Each mediator is looked up by its string name and cast to the expected type.
		reportMediator = (ReportMediator) MediatorManager
				.getInstance().getMediator("ReportMediator");
		viewImageMediator = (MediaSaver) MediatorManager
				.getInstance().getMediator("ViewImagetMediator");
		friendMediator = (FriendMediator) MediatorManager.getInstance()
				.getMediator("FriendMediator");
		chatMediator = (ChatMediator) MediatorManager
				.getInstance().getMediator("ChatMediator");
		userMediator = (UserMediator) MediatorManager
				.getInstance().getMediator("UserMediator");
	}

	/**
	 * The chosen action arrives in onActivityResult under MORE_REQUEST.
	 */
	public void onMoreButtonClick(View v) {
		Intent i = new Intent(this, ViewImageMoreActivity.class);
		startActivityForResult(i, MORE_REQUEST);
		overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SAVE_RESULT saves the current image, and REPORT_RESULT opens the report screen in image
		// mode. Any other result from the options screen does nothing.
		if (requestCode == MORE_REQUEST) {
			if (resultCode == ViewImageMoreActivity.SAVE_RESULT) {
				saveImage();
			} else if (resultCode == ViewImageMoreActivity.REPORT_RESULT) {
				Intent i = new Intent(this, ChattingReportActivity.class);
				i.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_IMAGE);
				startActivityForResult(i, REPORT_REQUEST);
				overridePendingTransition(R.anim.activity_slide_in_up,
						R.anim.activity_standby);
			}
		} else if (requestCode == REPORT_REQUEST) {
			// Any result other than cancel is treated as a reason code. The progress dialog stays
			// up until ReportHanler dismisses it.
			if (resultCode != Activity.RESULT_CANCELED) {
				ProgressDialogHelper.showProgress(getResources().getString(
						R.string.common_wait_commit), this);

				// The result code is turned into a report type by subtracting RESULT_BASE, e.g.
				// result 241 gives type 2.
				ReportThread rThread = new ReportThread(resultCode - ChattingReportActivity.RESULT_BASE);
				rThread.start();
			}
		}
	}



	/**
	 * The adapter depends on fromFlag and images, so this must run after onCreate reads the
	 * extras.
	 */
	private void initView() {
		layout = (FrameLayout) findViewById(R.id.framentlayout);
		layout.setBackgroundResource(R.drawable.heise);
		moreButton = (ImageButton) findViewById(R.id.moreButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		moreButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		switch(fromFlag){
		case FROM_DYNAMIC:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), getDynamicUrl(), this);
			break;
		case FROM_CHAT:
			// Chat and avatar show one page built from images[0], so images needs at least one
			// entry.
			curImageUrl = ImageUrlUtil.getHeadImageUrl(images[0], false);
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), new String[]{curImageUrl}, this);
			break;
		case FROM_AVATAR:
			curImageUrl = ImageUrlUtil.getAvatarUrlOriginal(uid, images[0]);
			// An empty first entry gives a one-page adapter holding a null URL; curImageUrl is
			// still built from it.
			if(StringUtil.isEmpty(images[0])){
				String[] strings = new String[1];
				mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), strings, this);
			}else{
				mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), new String[]{curImageUrl}, this);
			}
			break;
		case FROM_PROFILE:
			// Own-profile images use the raw entries and swap the more button for delete.
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), this.images, this);
			moreButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			break;
		case FROM_OTHER_PROFILE:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), this.images, this);
			break;

		case FROM_SRC:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), this.images, this);
			
			break;
		case FROM_ACTION:
			mAdapter = new ImageChatPagerAdapter(getSupportFragmentManager(), getActionLiveUrl(), this);
			break;
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		pageTextView = (TextView) findViewById(R.id.pageTextView);
		mPager.setAdapter(mAdapter);
		// Page selection updates showIndex, which delete, save and the counter all read.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				Log.i("Icache", "onPageSelected = " + index);
				showIndex = index;
				updatePageInfo();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// setCurrentItem comes after setAdapter so the index lands on a real page. The counter is
		// then set explicitly rather than relying on the listener.
		mPager.setCurrentItem(showIndex);
		updatePageInfo();
		// When uid matches the signed-in user, more is hidden for every source, overriding the
		// choice above. If uid is null the call throws, the exception is caught, and the earlier
		// visibility stays.
		try {
			if(uid.equalsIgnoreCase(userMediator.getUserId())){
				moreButton.setVisibility(View.GONE);
			}
			else{
				moreButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户在删除图片时执行的操作。
	 */
	public void onClickDeleteImage(View v) {
		showDelTipDialog();
	}

	   /**
	    * Deletion starts only on confirm, and it sends the raw entry images[showIndex], not a
	    * built URL.
	    */
	   public void showDelTipDialog(){
	        final MyTipsDialog dialog = new MyTipsDialog(this, R.style.my_tips_dialog);
	        dialog.show("提示",
	        		"要删除这张照片吗？",
	                "确定", "取消", new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	new DeleteImageThread(images[showIndex]).start();
	                dialog.dismiss();
	                
	            }
	        });
	    }

 /**
  * 删除空间图片线程。
  *
  */
  private class DeleteImageThread extends Thread {
	  /**
	   * It runs the delete for the signed-in user off the main thread and reports the outcome to
	   * mHandler.
	   */
	  private String url;

	  public DeleteImageThread(String imageUrl){
           this.url = imageUrl;
	  }
        @Override
        public void run() {
            try {
                IProfileManagementService profileMediator = AppUtils.getService(IProfileManagementService.class);
                boolean result = profileMediator.deleteAlbum(userMediator.getUserId(),this.url);
                if(result){
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETEIMAGE_SUCCESS,url));
                }else{
                    mHandler.sendEmptyMessage(MSG_DELETEIMAGE_ERROR);
                }

            } catch (MCException e) {
            	e.printStackTrace();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETEIMAGE_ERROR,e.getMessage()));
            }
        }

    }
	/**
	 * type is the reason code from the report screen. sendType comes from fromFlag: dynamic gives
	 * 3, chat gives 4, and every other source gives 1. For example, a chat source sends sendType
	 * "4".
	 */
	public class ReportThread extends Thread{
		private int type;

		public ReportThread(int type){
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_REPORT;
			try {
				int sendType = 0;

				// arg1 stays 0 unless an MCException is caught below.
				msg.arg1 = 0;// 0 ==> 成功

					switch (fromFlag){
					case FROM_DYNAMIC:
						sendType = 3;
						break;
					case FROM_CHAT:
						sendType = 4;
						break;
					case FROM_AVATAR:
					case FROM_OTHER_PROFILE:
					case FROM_PROFILE:
						sendType = 1;
						break;
					default:
						sendType = 1;
					}


			// The report carries uid, sendType as text, the reason, did and curImageUrl, and then
			// the session with uid is cleared. If sendMessage throws, clearSessionBox is skipped.
			reportMediator.sendMessage(uid, sendType +"", type ,
						did, curImageUrl);
				chatMediator.clearSessionBox(userMediator.getUserId(), uid,
					false);
			} catch (MCException e) {
				msg.arg1 = 1;// 1 ==> 失败
				msg.obj = e.getMessage();
				e.printStackTrace();
			}
				// The message is sent after either outcome so ReportHanler can dismiss the
				// progress dialog.
				ReportHanler.sendMessage(msg);
		}
	}

	/**
	 * Each raw entry is mapped to a photo URL for uid, keeping length and order, so showIndex
	 * indexes both arrays alike.
	 */
	private String[] getDynamicUrl(){
		String[] strings = new String[images.length];
		// 动态图片
		for (int i = 0; i < images.length; ++i) {
			strings[i] = ImageUrlUtil.getPhotoUrl(uid, images[i],
					false);
		}
		return strings;
	}

	/**
	 * This follows the same mapping as getDynamicUrl, but builds live-image URLs.
	 */
	private String[] getActionLiveUrl(){
		String[] strings = new String[images.length];
		// 活动图片
		for (int i = 0; i < images.length; ++i) {
			strings[i] = ImageUrlUtil.getLiveImageUrl(uid, images[i],
					false);
		}
		return strings;
	}


	private void updatePageInfo() {
		// For example, showIndex 0 with 5 images shows "1 / 5". It uses images.length even for
		// chat and avatar, where the adapter has one page.
		pageTextView.setText(String.format("%d / %d", showIndex + 1, images.length));
	}

	/**
	 * The save runs off the main thread and reads only from ImageLoader's cache, then reports
	 * through ReportHanler.
	 */
	private void saveImage() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = MSG_SAVE;
				// Chat and avatar use the bitmap cached under the shown URL. Other sources use
				// the 150 photo URL of the current entry.
				Bitmap b = ImageLoader.getInstance().getCachedBitmap(
						(fromFlag == FROM_CHAT || fromFlag == FROM_AVATAR) ? curImageUrl
								: ImageUrlUtil.getPhotoUrl150(uid,
								images[showIndex], false));
				// The target is the public Pictures directory plus "/" plus the raw entry plus
				// ".jpg"; for example, entry abc gives Pictures/abc.jpg.
				String saveto = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ "/"
						+ images[showIndex]
						+ ".jpg";
				// On success obj carries the path for the toast; on failure it carries a fixed
				// error message.
				if (viewImageMediator.saveBitmap(b, saveto)) {
					msg.arg1 = 0;
					msg.obj = saveto;
				} else {
					msg.arg1 = 1;
					msg.obj = "保存失败";
				}
				ReportHanler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// Any tap on a page closes the viewer.
		finish();
	}

	@Override
	public void idConceal(boolean b) {
		// true hides the progress bar and false shows it; the null checks cover calls before the
		// bar has been found.
		if(b){
			if(progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}else{
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
	}

}
