/*
 * Shows another user's profile. The target uid arrives in the O_UID extra. Any cached profile is
 * bound at once, then a fresh one is fetched on the thread pool and bound again on the main
 * thread. Each worker task (fetch, follow, report, blacklist, say-hi) posts a Message to mHandler:
 * what selects the follow-up, arg1 carries 0 or an MCException error code, and say-hi messages
 * carry their kind in arg2. The profile lives in nearByPeople, which worker threads and UI
 * callbacks both read and replace. Report, timeline and chat screens report back through
 * onActivityResult.
 */
package com.daldania.xunle.view.setting.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.NearbyMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.TaskDetail;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.util.imagecache.DownloadImage;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.action.ActionListActivity;
import com.daldania.xunle.view.action.MerchantNormalListActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.SayHiPopupView;
import com.daldania.xunle.view.setting.VideoSplashActivity;
import com.daldania.xunle.view.setting.friends.FavBean;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the flower-send callback and as the listener for the say-hi popup, which hands
 * the chosen action back through onSayHiButtonClick.
 */
public class OtherProfileActivity extends AbstractActivity implements
		FlowerSendViewDimBg.IFlowerSendCallback, SayHiPopupView.ISayHiOnClick {

	private static final String TAG = "OtherProfileActivity";
	/**
	 * Intent extra key holding the uid of the profile to show; read once in onCreate into
	 * otherUid.
	 */
	public static final String O_UID = "o_uid";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and TIMELINE
	 * and CHATTING share one branch.
	 */
	public static final int REQUEST_REPORT = 0;
	public static final int REQUEST_TIMELINE = 1;
	public static final int REQUEST_CHATTING = 2;

	/**
	 * Values for Message.what, posted by the worker tasks and dispatched in mHandler; a failed
	 * GetUserInfoTask posts what 0, which matches none of these.
	 */
	private static final int MSG_REPORT = 1;
	private static final int MSG_ADDBLACK = 2;
	private static final int MSG_GETINFO_SUCCESS = 3;
	private static final int MSG_FOLLOW_SUCCESS = 4;
	public static final int MSG_SAYHI = 5;

	/**
	 * Say-hi kinds carried in Message.arg2 by SendSayHiTask so the handler can tell which send
	 * finished.
	 */
	private static final int SAYHI_VIDEO = 1;
	private static final int SAYHI_FLOWER = 2;
	private static final int SAYHI = 0;

	/**
	 * Kept as a field so anonymous listeners and inner tasks can use the activity as a Context.
	 */
	private Context context = this;

	private ImageView avatarView;
	private TextView uidTextView;
	private TextView sexTextView;
	private TextView starTextView;
	private TextView locationTextView;
	private TextView favTextView;
	private ImageView favImageView;

	private ImageView locationiv;

	private TextView dynamicCountTextView;
	private TextView careerTextView;

	private RelativeLayout careerLinear;

	private LinearLayout chatLinearLayout;
	private LinearLayout sayhiLinearLayout;
	private TextView titleTextView;
	private LinearLayout otherBarLinearLayout;
	private LinearLayout profileLayout;
	private RelativeLayout loadingRelativeLayout;

	private FriendMediator friendMediator;
	private ReportMediator reportMediator;
	private ChatMediator chatMediator;
	private NearbyMediator nearByMediator;
	private MapLocMediator mapLocMediator;
	private UserMediator userMediator;
	private MyTipsDialog dialog;
	/**
	 * Uid of the profile being viewed; every network task and child screen uses it instead of the
	 * uid inside nearByPeople.
	 */
	private String otherUid;
	/**
	 * Current profile; null until a cached or fetched copy exists, and most click handlers do
	 * nothing while it is null.
	 */
	private NearbyPeaple nearByPeople;
	private ImageLoader asyncImageLoader;
	/**
	 * Avatar URL first, then the photos, as built by addAllDefaultImage; written by both bindData
	 * and GetUserInfoTask.
	 */
	private String[] imageUrls;

	private RelativeLayout visitorLayout;
	private FullHeightGridView visitorGridView;
	private TextView seatTextView;
	private ArrayList<TaskDetail> visitors = new ArrayList<TaskDetail>();

	private LinearLayout locLayout;

	private ImageView[] images;
	// 标识点
	private ImageView[] imageTips;
	private ArrayAdapter<String> labelAdapter;
	private List<String> labelList = new ArrayList<String>();
	private OtherProfileImage dynamicImage1;
	private OtherProfileImage dynamicImage2;
	private OtherProfileImage dynamicImage3;
	 private String[] profession_str;
	private SayHiPopupView popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_other_activity_new);
		// Must be read before the self check below, because a uid equal to the signed-in user's
		// closes this screen at once.
		otherUid = getIntent().getStringExtra(O_UID);
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
		reportMediator = (ReportMediator) mediatorManager
				.getMediator("ReportMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		nearByMediator = (NearbyMediator) mediatorManager
				.getMediator("NearByMediator");
		mapLocMediator = (MapLocMediator) mediatorManager
				.getMediator("MapLocMediator");
		if (StringUtil.isNotEmpty(otherUid)
				&& otherUid.equals(userMediator.getUserId())) {
			finish();
			return;
		}
		// The views must be looked up before the image loader binds avatarView and before bindData
		// touches any of them.
		initView();
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(avatarView, null);

		popView = new SayHiPopupView(context);

		// The loading overlay stays visible until bindData gets a non-null profile, so a cache
		// miss keeps it up until the fetch finishes.
		loadingRelativeLayout.setVisibility(View.VISIBLE);
		nearByPeople = nearByMediator.loadCachedProfile(otherUid);
		bindData(nearByPeople);
		// The fresh profile comes back as MSG_GETINFO_SUCCESS and rebinds over the cached copy.
		MainApplication.getThreadPool().submit(new GetUserInfoTask());
		if (StringUtil.isNotEmpty(otherUid)
				&& otherUid.equals(userMediator.getUserId())) {
			otherBarLinearLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		avatarView = (ImageView) this.findViewById(R.id.avatarView);
		uidTextView = (TextView) this.findViewById(R.id.other_profile_uid);
		careerTextView = (TextView) this
				.findViewById(R.id.other_profile_profession);
		sexTextView = (TextView) this.findViewById(R.id.other_profile_sex);
		starTextView = (TextView) this.findViewById(R.id.other_profile_star);
		dynamicCountTextView = (TextView) this
				.findViewById(R.id.other_profile_dynamic_count);
		locationTextView = (TextView) this
				.findViewById(R.id.other_profile_locations);
		favTextView = (TextView) findViewById(R.id.favTextView);

		locationiv = (ImageView) this.findViewById(R.id.imageView2);

		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		favImageView = (ImageView) findViewById(R.id.favImageView);
		careerLinear = (RelativeLayout) this
				.findViewById(R.id.other_profile_profession_linear);// 职业
		chatLinearLayout = (LinearLayout) findViewById(R.id.other_profile_chat_lienar);
		sayhiLinearLayout = (LinearLayout) findViewById(R.id.other_profile_sayhi_lienar);
		otherBarLinearLayout = (LinearLayout) findViewById(R.id.action_info_bar_linear);
		profileLayout = (LinearLayout) findViewById(R.id.profileLayout);
		locLayout = (LinearLayout) findViewById(R.id.other_profile_loc_layout);
		dynamicImage1 = (OtherProfileImage) findViewById(R.id.other_profile_dynamic_frame1);
		dynamicImage2 = (OtherProfileImage) findViewById(R.id.other_profile_dynamic_frame2);
		dynamicImage3 = (OtherProfileImage) findViewById(R.id.other_profile_dynamic_frame3);
		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);

		visitorLayout = (RelativeLayout) findViewById(R.id.profile_visitor_rela);

		visitorGridView = (FullHeightGridView) findViewById(R.id.other_profile_visitor_grid);

		seatTextView = (TextView) findViewById(R.id.other_profile_seat);
		profession_str = getResources().getStringArray(
                R.array.other_profile_career);
	}


	public void onChattingClick(View view) {
		startNewActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, but only when the shown uid is the signed-in user's own.
		if (StringUtil.isNotEmpty(otherUid)
				&& otherUid.equals(userMediator.getUserId())) {
			MainApplication.getThreadPool().submit(new GetUserInfoTask());
		}
	}

	public void bindData(NearbyPeaple nearByPeople) {
		// A null profile (no cache yet) shows only the placeholder title "昵称" (nickname) and hides
		// the body and location row; the loading overlay is left as it is.
		if (nearByPeople == null) {
			profileLayout.setVisibility(View.GONE);
			titleTextView.setText("昵称");
			locationTextView.setText("");
			locLayout.setVisibility(View.GONE);
			return;
		}
		String nickUrl = ImageUrlUtil.getAvatarUrl150(nearByPeople.getUid(),
				nearByPeople.getAvatar());
		// The URL is stored as the view's tag alongside the image request.
		avatarView.setTag(nickUrl);
		asyncImageLoader
				.displayWithPlaceholder(nickUrl, avatarView, R.drawable.avatar_default);
		// Tapping the avatar opens the image viewer on a one-item array holding the raw avatar
		// value, read from the activity's current profile when tapped.
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ViewImagesChatActivity.class);
				intent.putExtra("uid", otherUid);
				intent.putExtra("images", new String[] { OtherProfileActivity.this.nearByPeople.getAvatar() });
				intent.putExtra("showIndex", 0);
				intent.putExtra("did", "");
				intent.putExtra("fromFlag", 2);
				context.startActivity(intent);
			}
		});
		// Binding real data swaps the loading overlay for the profile body.
		loadingRelativeLayout.setVisibility(View.GONE);
		profileLayout.setVisibility(View.VISIBLE);
		// Viewing one's own profile pushes the fetched video status, user status, nickname, avatar
		// and signature back into the local user record.
		if (nearByPeople.getUid().equalsIgnoreCase(userMediator.getUserId())) {
			// 数据进行更新
			userMediator.updateProfile(nearByPeople.getVideoStatus(),
					nearByPeople.getUserStatus(), nearByPeople.getNickname(),
					nearByPeople.getAvatar(), nearByPeople.getSignature());
		}
		// Stores this user's chat identity on every bind, so later chat screens can show the name,
		// avatar and VIP level.
		chatMediator.storeSentMsg(nearByPeople.getHxId(),
				nearByPeople.getUid(), nearByPeople.getNickname(),
				nearByPeople.getAvatar(), nearByPeople.getVideoStatus(),
				nearByPeople.getVipLevel().getLevel());
		uidTextView.setText(nearByPeople.getUid());
		titleTextView.setText(ExpressionUtil.getExpressionString(this,
				nearByPeople.getNickname(), false));
		// Sex 1 picks the boy badge; any other value, including 0, picks the girl badge.
		if (1 == nearByPeople.getSex()) {
			sexTextView.setBackgroundResource(R.drawable.setting_boy);
		} else {
			sexTextView.setBackgroundResource(R.drawable.setting_girl);
		}
		sexTextView.setText(String.valueOf(nearByPeople.getAge()) + "  ");
		dynamicCountTextView.setText(String.valueOf(nearByPeople
				.getDynamicCount()));
		showDynamicView(nearByPeople.getUid(), nearByPeople.getDynamicCount(),
				nearByPeople.getDynamicFlags(), nearByPeople.getDynamicImages());
		StringUtil.trimToEmpty(nearByPeople.getSeatName());
		seatTextView.setText(nearByPeople.getSeat());
		starTextView.setText(DateUtil.getZodiacSign(nearByPeople.getBirthday()));
		// The visitor grid shows at most eight entries. With 12 visitors only indexes 0–7 are
		// copied, and on one's own profile the eighth entry is tagged "more" through setExtension.
		visitors = nearByPeople.getVisitors();
        if (visitors != null && visitors.size() > 0) {
            visitorLayout.setVisibility(View.VISIBLE);
            if (visitors.size() > 8) {
                ArrayList<TaskDetail> vi = new ArrayList<TaskDetail>();
                for (int i = 0; i < 8; i++) {
                    // The "more" tag changes the TaskDetail object in the visitors list itself,
                    // not a copy.
                    if (nearByPeople.getUid().equals(
                            userMediator.getUserId())
                            && i == 7) {
                        TaskDetail vr = visitors.get(i);
                        vr.setExtension("more");
                        vi.add(vr);
                    } else {
                        vi.add(visitors.get(i));
                    }
                }
                visitorGridView.setAdapter(new OtherProfileVisitorAdapter(
                        this, vi, visitorGridView));
            } else {
                visitorGridView
                        .setAdapter(new OtherProfileVisitorAdapter(this,
                                visitors, visitorGridView));
            }
        } else {
            visitorLayout.setVisibility(View.GONE);
        }
		// 职业
		if (StringUtil.isNotEmpty(nearByPeople.getProfession())) {
			// The profession is stored as a 1-based index into the other_profile_career array, so
			// "3" shows profession_str[2]. The value must parse as a decimal int and stay within
			// the array's length.
			int careerStr = Integer.valueOf(nearByPeople
					.getProfession());
			// Zero or a negative value hides the career row, as does an empty profession.
			if (careerStr > 0) {
				careerTextView.setText(StringUtil
						.trimToEmpty(profession_str[careerStr - 1]));
			} else {
				careerLinear.setVisibility(View.GONE);
			}
		} else {
			careerLinear.setVisibility(View.GONE);
		}
		// 位置信息
		locLayout.setVisibility(View.VISIBLE);
		// Own profile: plain location icon, and the row is hidden when no location text exists.
		if (nearByPeople.getUid().equalsIgnoreCase(userMediator.getUserId())) {

			locationiv
					.setBackgroundResource(R.drawable.other_profile_item_location);
			String loc = nearByPeople.getLocation();
			if (loc == null || loc.length() == 0) {
				locLayout.setVisibility(View.GONE);
			} else {
				locationTextView.setText(loc);
			}
		} else {
			// For others, the server string "未开启" (not enabled) switches to the no-location icon
			// and red text; any other value uses the normal text colour.
			if ("未开启".equals(nearByPeople.getLocation())) {
				locationiv.setBackgroundResource(R.drawable.no_location);
				locationTextView.setTextColor(Color.RED);
			} else {
				locationTextView.setTextColor(getResources().getColor(
						R.color.other_profile_location_txt));
			}
			String loc = nearByPeople.getLocation();
			if (loc == null || loc.length() == 0) {
				locLayout.setVisibility(View.GONE);
			} else {
				locationTextView.setText(loc);
			}
		}
		// The follow button and the chat/say-hi bar are both driven by the same focus status.
		refreshFavLayout(nearByPeople.getFocusStatus());
		refreshChatLayout(nearByPeople.getFocusStatus());
		// Example: an avatar plus two photos gives three URLs, with the avatar URL at index 0.
		imageUrls = addAllDefaultImage(nearByPeople.getUid(),
				nearByPeople.getAvatar(), nearByPeople.getPhotos());
		
		//图片轮播处理
		int imageSize = imageUrls.length;
		// One full-size, centre-cropped ImageView is created per URL for the image carousel.
		images = new ImageView[imageSize];
		imageTips = new ImageView[imageSize];
		for (int i = 0; i < imageSize; i++) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			images[i] = imageView;

		}

	}

	private void showDynamicView(String uid, int imageofpersion,
			int[] togetherflages, String[] images) {
		// Fills at most the first three dynamic frames. togetherflages needs at least as many
		// entries as images for each frame shown, and frames beyond images.length keep their
		// previous visibility.
		if (images == null || images.length == 0)
			return;

		int length = images.length;
		if (length >= 1) {
			dynamicImage1.setVisibility(View.VISIBLE);
			dynamicImage1.showImageView(uid, togetherflages[0], images[0]);
		}
		if (length >= 2) {
			dynamicImage2.setVisibility(View.VISIBLE);
			dynamicImage2.showImageView(uid, togetherflages[1], images[1]);
		}
		if (length >= 3) {
			dynamicImage3.setVisibility(View.VISIBLE);
			dynamicImage3.showImageView(uid, togetherflages[2], images[2]);
		}

	}

	/**
	 * Marks the indicator dot at selectItems as focused and every other dot as unfocused. Needs
	 * imageTips filled with views, one per carousel image.
	 */
	private void setImageBackground(int selectItems) {
		int size = imageTips.length;
		for (int i = 0; i < size; i++) {
			if (i == selectItems) {
				imageTips[i].setImageResource(R.drawable.chat_page_focused);
			} else {
				imageTips[i].setImageResource(R.drawable.chat_page_unfocused);
			}
		}
	}

	/**
	 * Sizes the array first, then fills it. A non-empty avatar takes slot 0 as a full avatar URL,
	 * and the photo URLs are shifted up by one. Without an avatar the photos start at 0. No avatar
	 * and null photos give an empty array.
	 */
	private String[] addAllDefaultImage(String uid, String imageofperson,
			ArrayList<String> imagedynamic) {
		String[] imageUrls;
		if (StringUtil.isNotEmpty(imageofperson)) {
			if (imagedynamic != null) {
				imageUrls = new String[imagedynamic.size() + 1];
			} else {
				imageUrls = new String[1];
			}
		} else {
			if (imagedynamic != null) {
				imageUrls = new String[imagedynamic.size()];
			} else {
				imageUrls = new String[0];
			}
		}
		// The same avatar test is repeated here, so the fill always matches the size chosen above.
		// Example: avatar and photos [p0, p1] give [avatarUrl, p0, p1].
		if (StringUtil.isNotEmpty(imageofperson)) {
			imageUrls[0] = ImageUrlUtil.getAvatarUrlBySize(uid,
					imageofperson, null);
			if (imagedynamic != null && imagedynamic.size() > 0) {
				int size = imagedynamic.size();
				for (int i = 0; i < size; i++) {
					imageUrls[i + 1] = imagedynamic.get(i);
				}
			}
		} else {
			if (imagedynamic != null && imagedynamic.size() > 0) {
				int size = imagedynamic.size();
				for (int i = 0; i < size; i++) {
					imageUrls[i] = imagedynamic.get(i);
				}
			}
		}
		return imageUrls;
	}

	/**
	 * Opens the user's timeline for a result, so a follow change made there comes back through
	 * onActivityResult.
	 */
	public void onDynamicClick(View view) {
		Intent intent = new Intent(context, DynamicTimelineActivity.class);
		intent.putExtra("UID", otherUid);
		startActivityForResult(intent, REQUEST_TIMELINE);
	}

	public void onClickBack(View view) {
		finish();
	}

	/**
	 * Same flow as onClickReport: offline users get a login prompt, and the report screen's result
	 * code chooses between blacklist and report.
	 */
	public void onGroupProfileReportClick(View view) {
		if (userMediator.isOffline()) {
			dialog = MyTipsDialog.showLoginTipsDialog(context);
		} else {
			if (nearByPeople != null) {
				Intent intent = new Intent(OtherProfileActivity.this,
						ChattingReportActivity.class);
				intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_CHAT);
				startActivityForResult(intent, REQUEST_REPORT);
				overridePendingTransition(R.anim.activity_slide_in_up,
						R.anim.activity_standby);
			}
		}
	}

	/**
	 * A missing current user counts as not logged in. The popup receives the user's flower count
	 * and this activity as its callback.
	 */
	public void onClickSayHi(View v) {
		User user = userMediator.getCurrentUser();
		if (user == null) {
			MyTipsDialog.showLoginTipsDialog(context);
		} else {
			if (nearByPeople != null) {
				popView.showAsDropDown(v, this, user.getFlowers());
			}
		}
	}

	/**
	 * Runs one say-hi send off the main thread and always posts MSG_SAYHI with the kind in arg2.
	 * The flower branch also sends the resulting FlowerMsg in obj so the handler can open the chat
	 * with it.
	 */
	public class SendSayHiTask implements Runnable {

		private NearbyPeaple people;

		private int type;

		public SendSayHiTask(NearbyPeaple people, int type) {
			this.people = people;
			this.type = type;
		}

		@Override
		public void run() {
			// arg1 starts at 0, meaning success, and is overwritten with the error code only if a
			// send throws MCException.
			Message msg = new Message();
			msg.what = MSG_SAYHI;
			msg.arg1 = 0;
			msg.arg2 = type;
			try {

				// The video kind calls sendGiftBack and the plain kind calls sendGift, both with
				// the same user fields. Any other type sends nothing and still posts a success
				// message.
				if (type == SAYHI_VIDEO) {
					chatMediator.sendGiftBack(people.getHxId(),
							userMediator.getUserId(), otherUid,
							people.getAvatar(), people.getNickname(),
							people.getVideoStatus(), people.getVipLevel()
									.getLevel());
				} else if (type == SAYHI) {
					chatMediator.sendGift(people.getHxId(),
							userMediator.getUserId(), otherUid,
							people.getAvatar(), people.getNickname(),
							people.getVideoStatus(), people.getVipLevel()
									.getLevel());
				} else if (type == SAYHI_FLOWER) {
					// The flower branch sets the chat user from the activity's current profile
					// before creating and sending one flower.
					ChatUserBean user = new ChatUserBean(
							nearByPeople.getHxId(), otherUid,
							nearByPeople.getNickname(),
							nearByPeople.getAvatar(),
							nearByPeople.getVideoStatus(),
							nearByPeople.getVipLevel(), false);
					chatMediator.setChatUser(user);
					FlowerMsg flowerMsg = chatMediator.newFlowerMsg(1);
					FlowerMsg flower = chatMediator.sendFlower(flowerMsg);
					msg.obj = flower;
				}

			} catch (MCException mce) {
				msg.arg1 = mce.getErrorCode();
				DebugLog.logDebug(TAG, "Failed to SendVideoInviteTask", mce);
			}

			// Posted after success or failure, so the handler always gets to clear sendSayHiTask
			// and dismiss the progress dialog.
			mHandler.sendMessage(msg);
		}
	}

	public void onClickFollow(View v) {
		if (userMediator.isOffline()) {
			dialog = MyTipsDialog.showLoginTipsDialog(context);
		} else {
			if (nearByPeople == null) {
				return;
			}
			// Unfollowing (status 1 or 2) asks first, worded for friends when status is 2; status 0
			// and 3 submit FollowTask at once. FollowTask itself decides between follow and cancel.
			if (nearByPeople.getFocusStatus() == 1 || nearByPeople.getFocusStatus() == 2) {
				// Only statuses 1 and 2 reach this branch; the two dialogs differ only in wording,
				// and confirming either one submits the same FollowTask.
				int stauts = nearByPeople.getFocusStatus();
				if (stauts == 2) {
					final MyTipsDialog dialog = new MyTipsDialog(context,
							R.style.my_tips_dialog);
					dialog.show("提示", "你们是好友，确定取消关注Ta", "确定", " 取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									ProgressDialogHelper.showProgress(
											getString(R.string.common_wait),
											context);
									MainApplication.getThreadPool().submit(
											new FollowTask());
								}
							});
				} else {
					final MyTipsDialog dialog = new MyTipsDialog(context,
							R.style.my_tips_dialog);
					dialog.show("提示", "确定取消关注Ta", "确定", " 取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ProgressDialogHelper.showProgress(
									getString(R.string.common_wait), context);
							MainApplication.getThreadPool().submit(
									new FollowTask());
						}
					});
				}
			} else {
				// Statuses 0, 3 and any other value follow at once, with a wait dialog until
				// MSG_FOLLOW_SUCCESS or an error arrives.
				ProgressDialogHelper.showProgress(
						getString(R.string.common_wait), context);
				MainApplication.getThreadPool().submit(new FollowTask());
			}
		}
	}

	public void onClickInvitation(View v) {
	}

	/**
	 * Offline users get the login prompt; otherwise this opens the image viewer the same way an
	 * avatar tap does.
	 */
	public void onClickViewImage(View v) {
		if (userMediator.isOffline()) {
			dialog = MyTipsDialog.showLoginTipsDialog(context);
		} else {

			if (nearByPeople != null) {
				Intent intent = new Intent(context, ViewImagesChatActivity.class);
				intent.putExtra("uid", nearByPeople.getUid());
				intent.putExtra("images", new String[] { nearByPeople.getAvatar() });
				intent.putExtra("showIndex", 0);
				intent.putExtra("did", "");
				intent.putExtra("fromFlag", 2);
				context.startActivity(intent);
			}

		}
	}

	/**
	 * The report screen is started for a result; onActivityResult turns its code into a blacklist
	 * or a report.
	 */
	public void onClickReport(View v) {
		if (userMediator.isOffline()) {
			dialog = MyTipsDialog.showLoginTipsDialog(context);
		} else {
			if (nearByPeople != null) {
				Intent intent = new Intent(OtherProfileActivity.this,
						ChattingReportActivity.class);
				intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_CHAT);
				startActivityForResult(intent, REQUEST_REPORT);
				overridePendingTransition(R.anim.activity_slide_in_up,
						R.anim.activity_standby);
			}
		}
	}

	/**
	 * Opens the action list for this user; it differs from onClickJoin only in the
	 * ACTION_LIST_TYPE value passed.
	 */
	public void onClickLanuch(View v) {
		Intent intent = new Intent(OtherProfileActivity.this.getApplication(),
				ActionListActivity.class);
		intent.putExtra("ACTION_USER_ID", otherUid);
		intent.putExtra("ACTION_LIST_TYPE", 6);
		startActivity(intent);
	}

	public void onClickJoin(View v) {
		Intent intent = new Intent(OtherProfileActivity.this.getApplication(),
				ActionListActivity.class);
		intent.putExtra("ACTION_USER_ID", otherUid);
		intent.putExtra("ACTION_LIST_TYPE", 7);
		startActivity(intent);
	}

	/**
	 * The merchant list opens in its other-user attention mode, keyed by this profile's uid.
	 */
	public void onClickShop(View v) {
		// 跳转到商家列表
		Intent intent = new Intent(OtherProfileActivity.this.getApplication(),
				MerchantNormalListActivity.class);
		intent.putExtra("MERCHANT_USER_ID", otherUid);
		intent.putExtra(MerchantNormalListActivity.MERCHANT_LIST_TYPE, MerchantNormalListActivity.LIST_TYPE_OTHER_ATTENTION);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled report or child screen changes nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQUEST_REPORT:
			ProgressDialogHelper.showProgress("提交中...", context);
			// 结果码 BLACK_RESULT 为拉黑，其余为举报类型（从 RESULT_BASE 起算）
			if (resultCode == ChattingReportActivity.BLACK_RESULT) {
				MainApplication.getThreadPool().submit(new AddBlackTask());
			} else {
				// The report type is the result code minus RESULT_BASE, e.g. 241 gives type 2.
				MainApplication.getThreadPool().submit(
						new ReportTask(resultCode - ChattingReportActivity.RESULT_BASE));
			}

			break;
		case REQUEST_TIMELINE:
		case REQUEST_CHATTING:
			// Timeline and chat may hand back a changed follow count and status; a missing extra
			// keeps the current value.
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (nearByPeople == null) {
					return;
				}
				int focuesNum = data.getIntExtra("focus_number",
						nearByPeople.getFocusNum());
				int focuesStatus = data.getIntExtra("focus_status",
						nearByPeople.getFocusStatus());
				nearByPeople.setFocusNum(focuesNum);
				nearByPeople.setFocusStatus(focuesStatus);
				refreshFavLayout(focuesStatus);
				refreshChatLayout(focuesStatus);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Blacklists the user, then clears the local chat session with them, and posts MSG_ADDBLACK.
	 * If addBlacklist throws, the session is not deleted.
	 */
	public class AddBlackTask implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_ADDBLACK;
			msg.arg1 = 0;
			try {
				friendMediator.addBlacklist(userMediator.getUserId(),
						otherUid);
				chatMediator.deleteSessionMessages(otherUid);
			} catch (MCException mce) {
				msg.arg1 = mce.getErrorCode();
				DebugLog.logDebug(TAG, "Failed to add black", mce);
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends a report of the given type against the user, then clears the local chat session; the
	 * handler shows a toast and closes this screen.
	 */
	public class ReportTask implements Runnable {
		int type;

		public ReportTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_REPORT;
			msg.arg1 = 0;
			try {
				// The second argument "1" and the two empty strings are passed as they are, with
				// no reason, content or image.
				reportMediator.sendMessage(otherUid, "1", type, "", "");
				chatMediator.deleteSessionMessages(otherUid);
			} catch (MCException mce) {
				msg.arg1 = mce.getErrorCode();
				DebugLog.logDebug(TAG, "Failed to add black", mce);
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created on the main thread, so every task result is applied on the UI thread here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result, success or failure, first closes any progress dialog a click handler
			// opened.
			ProgressDialogHelper.dismissProgress();
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_REPORT:
					ToastUtils.showToast("举报成功", OtherProfileActivity.this);
					chatMediator.close();
					finish();
					break;
				case MSG_ADDBLACK:
					ToastUtils.showToast("拉黑成功", OtherProfileActivity.this);
					finish();
					break;
				case MSG_GETINFO_SUCCESS:
					// Replaces the profile with the fetched copy and rebinds the whole screen.
					nearByPeople = (NearbyPeaple) msg.obj;
					bindData(nearByPeople);
					break;
				// FollowTask has already written the new status into nearByPeople, so this only
				// redraws from it.
				case MSG_FOLLOW_SUCCESS:
					refreshFavLayout(nearByPeople.getFocusStatus());
					refreshChatLayout(nearByPeople.getFocusStatus());
					break;
				// Video and plain say-hi just confirm with a toast. A flower send opens the chat
				// with the sent FlowerMsg, then resets the chat connection.
				case MSG_SAYHI:
					if (msg.arg2 == SAYHI_VIDEO) {
						ToastUtils.showToast("发送成功", context);
					} else if (msg.arg2 == SAYHI) {
						ToastUtils.showToast("发送成功", context);
					} else if (msg.arg2 == SAYHI_FLOWER) {
						startNewActivity((FlowerMsg) msg.obj);
						chatMediator.resetConnection();
					}
					// Clearing the guard lets the next say-hi be submitted.
					sendSayHiTask = null;
					break;
				default:
					break;
				}
			} else {
				// -27：账号已被封
				if (msg.arg1 == -27) {
					MyTipsDialog.showCloseCountTipsDialog(context, "此账号已被封",
							new MyTipsDialog.CountCloseTips() {
								@Override
								public void onCountClose() {
									OtherProfileActivity.this.finish();
								}
							});
					loadingRelativeLayout.setVisibility(View.VISIBLE);
				} else {
					// Other error codes show a toast and hide the loading overlay, so a failed
					// fetch leaves whatever was bound from the cache.
					ToastUtils.showErrorToast(msg.arg1, OtherProfileActivity.this);
					loadingRelativeLayout.setVisibility(View.GONE);
				}
				// A failed say-hi must also clear the guard, and flower sends reset the
				// connection, just as on success.
				if (msg.what == MSG_SAYHI) {
					sendSayHiTask = null;
					if (msg.arg2 == SAYHI_FLOWER) {
						chatMediator.resetConnection();
					}
				}
			}
		};
	};

	/**
	 * Video-verification click logic for a given profile, with a fast-click filter and a login
	 * check before anything else.
	 */
	private class VideoVerifyListener implements View.OnClickListener {
		NearbyPeaple peaple;

		VideoVerifyListener(NearbyPeaple p) {
			peaple = p;
		}

		@Override
		public void onClick(View v) {
			if (UnicodeUtil.isFastClick()) {
				return;
			}

			if (userMediator == null)
				return;

			User user = userMediator.getCurrentUser();
			if (user == null) {

				MyTipsDialog.showLoginTipsDialog(context);

				return;
			}

			// Video status 1: one's own profile opens the video splash. For others, a viewer who
			// is video-verified plays the video, and an unverified viewer gets OtherProfileDialog.
			if (peaple.getVideoStatus() == 1) {
				Intent intent = null;
				if (peaple.getUid().equals(user.getUid())) {
					intent = new Intent(context, VideoSplashActivity.class);
				} else {
					if (user.isVideoVerified()) {
						intent = new Intent(context, VideoPlayActivity.class);
						intent.putExtra(VideoPlayActivity.USERID, user.getUid());
						intent.putExtra(VideoPlayActivity.VIDEO,
								peaple.getVideo());
						intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_PROFILE_AUTH);
					} else {
						intent = new Intent(context, OtherProfileDialog.class);
						intent.putExtra("FROM_FLAG_KEY", 1);
					}

				}

				startActivity(intent);
				return;
			} else {

				// Without a video, one's own profile still opens the splash; only another user's
				// profile goes on to send a video say-hi.
				if (peaple.getUid().equals(user.getUid())) {
					Intent intent = new Intent(context,
							VideoSplashActivity.class);
					startActivity(intent);
					return;
				}

			}

			// The guard allows one say-hi send at a time; a click while one is in flight is
			// ignored.
			if (sendSayHiTask == null) {

				sendSayHiTask = new SendSayHiTask(nearByPeople, SAYHI_VIDEO);
				ProgressDialogHelper.showProgress("提交中...", context);
				AppUtils.getFramework().getExecutor().submit(sendSayHiTask);
			}

		}
	}

	/**
	 * Opens the chat screen for this user. A null flowerMsg comes from the plain chat button, and
	 * a non-null one comes after a successful flower send.
	 */
	private void startNewActivity(FlowerMsg flowerMsg) {
		if (TextUtils.isEmpty(otherUid) || nearByPeople == null) {
			return;
		}
		Intent intent = new Intent(context, ChattingActivity.class);

		ChatUserBean chatUser = new ChatUserBean(nearByPeople.getHxId(),
				otherUid, nearByPeople.getNickname(), nearByPeople.getAvatar(),
				nearByPeople.getVideoStatus(), nearByPeople.getVipLevel(), false);
		// The received-flowers flag is 1 when a flower was just sent and 3 for a plain chat; only
		// the plain case adds FLAG_ACTIVITY_NEW_TASK.
		if (flowerMsg != null) {
			chatUser.setReceivedFlowers(1);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			chatUser.setReceivedFlowers(3);
		}
		chatUser.setFlowerMsg(flowerMsg);
		intent.putExtra("KEY_CHATUSER", chatUser);
		// Started for a result so a follow change made in the chat comes back through
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CHATTING);
	}

	/**
	 * 根据关注状态刷新关注按钮文字
	 * 
	 */

	private void refreshFavLayout(int favstatus) {
		// Statuses 1 and 2 show "已" followed by the follow label; 0, 3 and any other value show
		// the bare label. The icon is the same selector in every case.
		String favString = getString(R.string.setting_favourite);

		if (favstatus == 0) {
			favString = getString(R.string.setting_favourite);
		} else if (favstatus == 1) {
			favString = "已" + getString(R.string.setting_favourite);
		} else if (favstatus == 2) {
			favString = "已" + getString(R.string.setting_favourite);
		} else if (favstatus == 3) {
			favString = getString(R.string.setting_favourite);
		}
		favTextView.setText(favString);
		favImageView.setImageResource(R.drawable.other_profile_opt_bar_focus_selector);
	}

	/**
	 * 聊天-搭讪
	 * 
	 */

	private void refreshChatLayout(int favstatus) {
		// 显示聊天
		chatLinearLayout.setVisibility(View.VISIBLE);
		// The status argument is not read: the chat entry is always shown and say-hi is always
		// hidden.
		sayhiLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens a group's profile for the tapped item; every item in the adapter must be a GroupInfo.
	 */
	private class GroupItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GroupInfo group = (GroupInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(OtherProfileActivity.this,
					GroupProfileActivity.class);
			intent.putExtra("GROUP_UID", group.getGroupUid());
			OtherProfileActivity.this.startActivity(intent);
		}
	}

	/**
	 * Toggles following on a worker thread. Statuses 1 and 2 cancel, and anything else adds. The
	 * count and status returned by the server are written into nearByPeople before
	 * MSG_FOLLOW_SUCCESS is posted.
	 */
	public class FollowTask implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = MSG_FOLLOW_SUCCESS;
			msg.arg1 = 0;
			try {
				if (nearByPeople == null) {
					return;
				}
				// Reads the status at run time, so the choice follows the profile as it stands
				// when the task runs, not when it was clicked.
				int status = nearByPeople.getFocusStatus();
				if (status == 2 || status == 1) {
					FavBean bean = friendMediator.cancelFollow(
							userMediator.getUserId(), otherUid);
					nearByPeople.setFocusNum(bean.getFocusNum());
					nearByPeople.setFocusStatus(bean.getFocusStatus());
				} else {
					FavBean bean = friendMediator.addFollow(
							userMediator.getUserId(), otherUid);
					nearByPeople.setFocusNum(bean.getFocusNum());
					nearByPeople.setFocusStatus(bean.getFocusStatus());
				}
			} catch (MCException mce) {
				msg.arg1 = mce.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fetches the profile with the device's location, warms the thumbnail cache, and posts the
	 * result. A failure leaves what at 0 and sends the error code in arg1.
	 */
	private class GetUserInfoTask extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// With no known location, latitude and longitude are sent as empty strings.
				LocationInfo location = mapLocMediator.getLocation();
				String longitude = "";
				String latitude = "";
				if (location != null) {
					longitude = String.valueOf(location.getLongitude());
					latitude = String.valueOf(location.getLatitude());
				}
				// Assigns nearByPeople and imageUrls directly from this worker thread; the handler
				// later assigns nearByPeople again from msg.obj.
				nearByPeople = nearByMediator.fetchPeople(otherUid,
						userMediator.getUserId(), latitude,
						longitude);
				imageUrls = addAllDefaultImage(nearByPeople.getUid(),
						nearByPeople.getAvatar(), nearByPeople.getPhotos());
				DownloadImage downloadImage = new DownloadImage();
				// 预先缓存 _150 缩略图
				for (int i = 0; i < imageUrls.length; i++) {
					// Builds the _150 thumbnail name by cutting at the last ".jpg", e.g.
					// ".../p1.jpg" becomes ".../p1_150.jpg". URLs that do not contain ".jpg" are
					// skipped.
					int jpgIndex = imageUrls[i].lastIndexOf(".jpg");
					if (jpgIndex < 0) {
						continue;
					}
					String tmp = imageUrls[i].substring(0, jpgIndex);
					String thumbUrl = new StringBuilder(tmp).append("_150")
							.append(".jpg").toString();
					// Downloads only thumbnails the cache does not already hold.
					if (downloadImage.peek(thumbUrl) == null) {
						downloadImage.getBitmap(thumbUrl);
					}
				}

				msg.obj = nearByPeople;
				msg.what = MSG_GETINFO_SUCCESS;
				msg.arg1 = 0;
			} catch (MCException mce) {
				mce.printStackTrace();
				msg.arg1 = mce.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void sendFlowers(int count) {

	}

	/**
	 * Popup callback: a missing user or offline state shows the login prompt and sends nothing.
	 */
	@Override
	public void onSayHiButtonClick(int type) {
		User user = userMediator.getCurrentUser();
		if (user == null || userMediator.isOffline()) {
			dialog = MyTipsDialog.showLoginTipsDialog(context);
			return;
		}

		// 33：普通搭讪，32：送花
		if (type == 33) {
			if (sendSayHiTask == null) {
				sendSayHiTask = new SendSayHiTask(nearByPeople, SAYHI);
				ProgressDialogHelper.showProgress("提交中...", context);
				AppUtils.getFramework().getExecutor()
						.submit(sendSayHiTask);
			}
		} else if (type == 32) {
			// A flower needs at least one flower in stock; with none, a tip dialog opens instead
			// of a send.
			if (user.getFlowers() < 1) {
				dialog = MyTipsDialog.showFlowertipsDialog(context);
			} else {
				if (sendSayHiTask == null) {
					sendSayHiTask = new SendSayHiTask(nearByPeople, SAYHI_FLOWER);
					ProgressDialogHelper.showProgress("提交中...", context);
					AppUtils.getFramework().getExecutor()
							.submit(sendSayHiTask);
				}
			}
		}

	}

	/**
	 * The say-hi task in flight, or null. Each start site submits only when it is null, and
	 * mHandler clears it on both success and failure.
	 */
	private SendSayHiTask sendSayHiTask = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first checks the say-hi popup and dismisses it while it is showing.
			if (popView.isShowing()) {
				popView.dismiss();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
		}
		// Only dialogs stored in the dialog field are dismissed here; the local confirm dialogs in
		// onClickFollow are not tracked.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
