package com.daldania.xunle.view.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.DynamicTimelineActivity;
import com.daldania.xunle.view.groupactivities.GroupActivityFriendActivity;
import com.daldania.xunle.view.groupactivities.GroupPublishActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileImage;
import com.daldania.xunle.view.setting.profile.OtherProfilePagerAdapter;

import java.util.ArrayList;

/**
 * 
 * @Description: 群简介页面
 */
public class GroupProfileActivity extends AbstractActivity {
	/**
	 * Message 'what' codes the worker runnables set so that mHandler knows which result it is
	 * handling.
	 */
	private static final int MSG_GET_GROUP_INFO = 1;
	private static final int MSG_GROUP_FAV_INFO = 2;
	private static final int MSG_GROUP_CALCEL_INFO = 3;
	private static final int MSG_JOIN_GROUP_INFO = 4;

	/**
	 * Intent extra key for the id of the group to show; initData reads it into groupId.
	 */
	public final static String GROUP_UID = "GROUP_UID";
	public final static String GROUP_STATUS = "GROUP_STATUS";

	private GroupMediator groupMediator;
	private UserMediator userMediator;
	private ChatMediator chatMediator;

	private Context context = this;
	private GroupProfileInfo mGroupProfileInfo;
	private GroupInfo mGroupInfo;
	private Person groupCreator;
	/**
	 * Starts empty so refreshView can append to it before any load; the handler then replaces it
	 * with the list from the loaded profile.
	 */
	private ArrayList<Person> groupMembers = new ArrayList<Person>();
	private GroupActivityInfo mGroupActivityInfo;
	private ImageView avatarImageView;
	private ImageView videoAuthedImageView;
	private ImageView vipImageView;
	private ImageView sexImageView;
	private TextView groupNumTextView;
	private FullHeightGridView memberGridView;
	private RelativeLayout dynamicRelativeLayout;
	private RelativeLayout groupMemberRelativeLayout;
	private OtherProfileImage activityAvatarImageView;
	private TextView activityName;
	private TextView activityNum;
	private ImageView groupChattingImageView;
	private ImageView groupActivitiesImageView;
	private ImageView groupJoinImageView;
	private ImageView groupValidatingImageView;
	private ImageView groupAttentionImageView;
	private ImageView groupSettingImageView;
	private LinearLayout inviteLinearLayout;
	private RelativeLayout loadingRelativeLayout;
	private ProgressBar loadingImageView;

	private ViewPager viewPager;
	/**
	 * Flipped on the UI thread after each successful follow or unfollow; SendFocusGroupRunnable
	 * reads it to choose which request to send.
	 */
	private boolean isFocused;
	/**
	 * Copied from mGroupInfo in initView; when true, onJoinGroup opens the validation screen
	 * instead of sending a direct join request.
	 */
	private boolean isJoinGroupValidate;
	private boolean isGroupValidated;
	private User mUser;
	private String groupId;
	private String userId;
	private TextView nicknameTextView;
	private TextView groupNicknameTextView;
	private TextView groupLocationTextView;
	private TextView ageTextView;
	private TextView districtTextView;
	private TextView addressTextView;
	private TextView dateTextView;
	private ImageButton reportImageButton;
	private TextView groupUidTextView;

	/**
	 * Created and registered only once, in registerBroadcast; a null value means nothing is
	 * registered yet.
	 */
	private CustormBroadCast custormBroadCast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activity);

		// The mediators must be fetched before initData and before the loading runnable, because
		// both use userMediator and groupMediator.
		initMediator();
		findView();
		// Must run after findView: it points groupLocationTextView at a different view and hides
		// it, so later distance text goes into that hidden view.
		dealGroupViewUnlikeOtherProfileView();
		// Sets userId and groupId before the load is submitted, because the runnable reads both
		// fields from its worker thread.
		initData();
		MainApplication.getThreadPool().submit(new GetGroupInfoRunnable());
		// The overlay stays up until the handler gets a reply; on the dissolved-group error it
		// stays visible while the closing dialog counts down.
		loadingRelativeLayout.setVisibility(View.VISIBLE);
		registerBroadCast();
	}

	private void initMediator() {
		groupMediator = (GroupMediator) mediatorManager
				.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
	}

	/**
	 * A null current user leaves mUser as it was, and refreshView later reads mUser's uid and
	 * avatar.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (userMediator.getCurrentUser() != null) {
			mUser = userMediator.getCurrentUser();
		}
		userId = userMediator.getUserId();
		if (intent != null) {
			groupId = intent.getStringExtra(GROUP_UID);
		}
	}

	/**
	 * Runs after a direct join succeeds. It updates the page locally instead of reloading: the
	 * viewer's role becomes 0, the online count goes up by one (for example 7 becomes 8), and the
	 * viewer is added to a grid that holds fewer than four people.
	 */
	private void refreshView() {
		mGroupProfileInfo.setRole(0);
		mGroupProfileInfo.setOnlineCount(mGroupProfileInfo.getOnlineCount() + 1);
		if (groupMembers == null) {
			groupMembers = new ArrayList<Person>();
		}
		if (groupMembers.size() < 4) {
			Person person = new Person();
			person.setUid(mUser.getUid());
			person.setAvatar(mUser.getAvatar());
			person.setVideoAuth(mUser.getVideoAuth());
			person.setFavoriteCount(0);
			groupMembers.add(person);
		}
		// Rebuilds the bottom bar, the counts and the grid from the changed profile, so the role-0
		// buttons appear.
		initView();
	}

	/**
	 * Needs mGroupProfileInfo, mGroupInfo and groupCreator set by the load handler; it is called
	 * again from refreshView.
	 */
	private void initView() {
		isJoinGroupValidate = mGroupInfo.isOpen();
		// The attention state is read from isFocus, and the direct-join check from isOpen.
		isFocused = mGroupProfileInfo.isFocus();
		isGroupValidated = mGroupInfo.isVerified();
		setBottombarViewByTypeView();
		setGroupViewByValidateView();
		setGroupInfoView();
		if (groupMembers != null && groupMembers.size() > 0) {
			// Drops one trailing entry when more than four members are present, so a list of five
			// shows as four in the grid.
			if (groupMembers.size() > 4) {
				groupMembers.remove(groupMembers.size() - 1);
			}
			GroupProfileMemberAdapter adapter = new GroupProfileMemberAdapter(
					GroupProfileActivity.this, groupMembers, memberGridView,
					true);
			memberGridView.setAdapter(adapter);
		}
		setGroupBackgroundgView();
		initCreatorView();
		setGroupActivityView();
		// 屏蔽群动态
		dynamicRelativeLayout.setVisibility(View.GONE);
		// 屏蔽群活动
		groupActivitiesImageView.setVisibility(View.GONE);
	}

	private void findView() {
		groupNicknameTextView = (TextView) findViewById(R.id.other_profile_nickname);
		groupLocationTextView = (TextView) findViewById(R.id.other_profile_locations);
		groupUidTextView = (TextView) findViewById(R.id.group_profile_uid);
		districtTextView = (TextView) findViewById(R.id.group_profile_district);
		addressTextView = (TextView) findViewById(R.id.group_profile_address);
		dateTextView = (TextView) findViewById(R.id.groupr_profile_profession);

		groupNumTextView = (TextView) findViewById(R.id.group_member_num_txt);
		memberGridView = (FullHeightGridView) findViewById(R.id.group_profile_grid);

		activityAvatarImageView = (OtherProfileImage) findViewById(R.id.other_profile_dynamic_frame1);
		activityName = (TextView) findViewById(R.id.other_profile_dynamic_info_txt);
		activityNum = (TextView) findViewById(R.id.other_profile_dynamic_count);
		dynamicRelativeLayout = (RelativeLayout) findViewById(R.id.group_dynamic_relativeLayout);
		groupMemberRelativeLayout = (RelativeLayout) findViewById(R.id.group_member_rela);

		groupChattingImageView = (ImageView) findViewById(R.id.group_chatting_imageView);
		groupActivitiesImageView = (ImageView) findViewById(R.id.group_activities_imageView);
		groupJoinImageView = (ImageView) findViewById(R.id.group_join_imageView);
		groupValidatingImageView = (ImageView) findViewById(R.id.group_validating_imageView);
		groupAttentionImageView = (ImageView) findViewById(R.id.group_attention_imageView);
		groupSettingImageView = (ImageView) findViewById(R.id.group_setting_imageView);
		inviteLinearLayout = (LinearLayout) findViewById(R.id.invite_linearLayout);
		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);
		loadingImageView = (ProgressBar) findViewById(R.id.progressBar);

		nicknameTextView = (TextView) findViewById(R.id.nickName_tv);
		sexImageView = (ImageView) findViewById(R.id.group_sex_imageView);
		vipImageView = (ImageView) findViewById(R.id.vipImageView);
		videoAuthedImageView = (ImageView) findViewById(R.id.videoAuthedImageView);
		avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		viewPager = (ViewPager) findViewById(R.id.other_profile_viewPager);
		ageTextView = (TextView) findViewById(R.id.group_age_textView);
		reportImageButton = (ImageButton) findViewById(R.id.group_profile_report);
	}

	/**
	 * Fills the text views from the loaded profile; the member count reads online/total, for
	 * example 3 online out of 50 shows "3/50".
	 */
	private void setGroupInfoView() {
		// The group id is shown only once the group is verified; until then a placeholder message
		// is shown.
		if (isGroupValidated) {
			groupUidTextView.setText(mGroupInfo.getGroupId());
		} else {
			groupUidTextView.setText("审核通过后显示");
		}
		groupNicknameTextView.setText(ExpressionUtil.getExpressionString(this,
				mGroupInfo.getBulletin(), false));
		groupLocationTextView.setText(NumberUtils.formatKilometers(mGroupProfileInfo.getDistance()));
		addressTextView.setText(mGroupInfo.getAddress());
		districtTextView.setText(mGroupInfo.getReplaceIntroduce());
		dateTextView.setText(mGroupInfo.getCreateDate());
		groupNumTextView
				.setText(mGroupProfileInfo.getOnlineCount() + "/" + mGroupInfo.getMemberCount());
		// Role 2 hides the report button; every other role value shows it.
		if (mGroupProfileInfo.getRole() == 2) {
			reportImageButton.setVisibility(View.GONE);
		} else {
			reportImageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unverified groups hide the member and dynamic sections; verified groups leave their
	 * visibility to initView.
	 */
	private void setGroupViewByValidateView() {
		if (!isGroupValidated) {
			dynamicRelativeLayout.setVisibility(View.GONE);
			groupMemberRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置底下栏根据群身份（已加入，未加入）限制
	 */
	private void setBottombarViewByTypeView() {
		// Unverified groups show only the validating marker. Otherwise the role picks the buttons:
		// 3 shows join and follow; 1 and 2 show chat, activities, settings and invite; 0 shows the
		// same minus activities. Any other value leaves the views as they are.
		if (!isGroupValidated) {
			groupValidatingImageView.setVisibility(View.VISIBLE);
			inviteLinearLayout.setVisibility(View.GONE);
		} else {
			groupValidatingImageView.setVisibility(View.GONE);
			if (mGroupProfileInfo.getRole() == 3) {
				groupJoinImageView.setVisibility(View.VISIBLE);
				groupAttentionImageView.setVisibility(View.VISIBLE);
				groupChattingImageView.setVisibility(View.GONE);
				groupActivitiesImageView.setVisibility(View.GONE);
				groupSettingImageView.setVisibility(View.GONE);
				// Only role 3 shows the follow button, so only that branch needs its icon set to
				// match isFocused.
				setFocusView();
				inviteLinearLayout.setVisibility(View.GONE);
			} else if (mGroupProfileInfo.getRole() == 2) {
				groupJoinImageView.setVisibility(View.GONE);
				groupChattingImageView.setVisibility(View.VISIBLE);
				groupActivitiesImageView.setVisibility(View.VISIBLE);
				groupAttentionImageView.setVisibility(View.GONE);
				groupSettingImageView.setVisibility(View.VISIBLE);
				inviteLinearLayout.setVisibility(View.VISIBLE);
			} else if (mGroupProfileInfo.getRole() == 1) {
				groupJoinImageView.setVisibility(View.GONE);
				groupChattingImageView.setVisibility(View.VISIBLE);
				groupActivitiesImageView.setVisibility(View.VISIBLE);
				groupAttentionImageView.setVisibility(View.GONE);
				groupSettingImageView.setVisibility(View.VISIBLE);
				inviteLinearLayout.setVisibility(View.VISIBLE);
			} else if (mGroupProfileInfo.getRole() == 0) {
				groupJoinImageView.setVisibility(View.GONE);
				groupActivitiesImageView.setVisibility(View.GONE);
				groupAttentionImageView.setVisibility(View.GONE);
				groupChattingImageView.setVisibility(View.VISIBLE);
				groupSettingImageView.setVisibility(View.VISIBLE);
				inviteLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The icon shows the action a tap will perform: the cancel icon while the group is followed,
	 * the follow icon otherwise.
	 */
	private void setFocusView() {
		if (isFocused) {
			groupAttentionImageView
					.setImageResource(R.drawable.icon_group_cancel_attention);
		} else {
			groupAttentionImageView
					.setImageResource(R.drawable.icon_group_attention);
		}
	}

	private void dealGroupViewUnlikeOtherProfileView() {
		groupLocationTextView = (TextView) findViewById(R.id.group_profile_locations);
		groupLocationTextView.setVisibility(View.GONE);
	}

	/**
	 * 初始化群动态
	 */
	private void setGroupActivityView() {
		// With no activity in the profile, the section keeps its layout defaults; initView then
		// hides the dynamic section anyway.
		if (mGroupActivityInfo != null) {
			activityAvatarImageView.setVisibility(View.VISIBLE);
			activityAvatarImageView.showImageView(2,
					mGroupActivityInfo.getAvatar());
			activityName.setText(mGroupActivityInfo.getReplaceName());
			activityNum.setText(String.valueOf(mGroupProfileInfo
					.getActivityCount()));
		}
	}

	/**
	 * 初始化背景
	 * 
	 */
	private void setGroupBackgroundgView() {
		// Builds a one-page pager that shows the group avatar as a full-size, centre-cropped
		// background.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView[] views = { imageView };
		String[] imageUrls = { mGroupInfo.getAvatar() };
		OtherProfilePagerAdapter adapter = new OtherProfilePagerAdapter(views,
				imageUrls);
		viewPager.setAdapter(adapter);
		// Clears any page-change listener, since a single page has nothing to track.
		viewPager.setOnPageChangeListener(null);
	}

	/**
	 * Reads groupCreator without a null check, so the loaded profile must carry an owner.
	 */
	private void initCreatorView() {
		nicknameTextView.setText(ExpressionUtil.getExpressionString(context,
				groupCreator.getNickName(), false));
		// The badge is only ever made visible here; a creator without video auth keeps the
		// layout's default visibility.
		if (groupCreator.getVideoAuth() == 1) {
			videoAuthedImageView.setVisibility(View.VISIBLE);
		}
		ageTextView.setText(groupCreator.getAge() + "");
		// A sex value of 0 selects the female icon; any other value selects the male icon.
		sexImageView.setImageResource(groupCreator.getSex() == 0 ? R.drawable.setting_img_female
				: R.drawable.setting_img_male);
		// Tags the view with the avatar key before the asynchronous load starts, pairing this view
		// with the image being requested.
		avatarImageView.setTag(groupCreator.getAvatar());
		ImageLoader.getInstance().displayWithPlaceholder(
				ImageUrlUtil.getAvatarUrl150(groupCreator.getUid(),
						groupCreator.getAvatar()), avatarImageView,
				R.drawable.avatar_default);
	}

	/**
	 * Passes the loaded group's id to the report screen; mGroupInfo must already be set.
	 */
	public void onGroupProfileReportClick(View view) {
		Intent intent = new Intent(this, GroupReportDialogActivity.class);
		intent.putExtra("GROUP_REPORT_ID", mGroupInfo.getGroupId());
		startActivity(intent);
	}

	public void onClickBack(View view) {
		finish();
	}

	/**
	 * 邀请朋友点击事件
	 * 
	 * @param view
	 */
	public void onInviteOthers(View view) {
		Intent intent = new Intent(context, GroupActivityFriendActivity.class);
		intent.putExtra("group_or_activity", 0);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
	}

	/**
	 * 成员点击事件
	 * 
	 * @param view
	 */
	public void onTurn2GroupMemberActivity(View view) {
		// The role is passed on so the member list screen can adapt to the viewer's role in the
		// group.
		Intent intent = new Intent(context, GroupMemberActivity.class);
		intent.putExtra("GROUP_ROLE_KEY",
				mGroupProfileInfo.getRole());
		intent.putExtra("GROUP_ID_KEY", groupId);
		startActivity(intent);
	}

	/**
	 * 跳转到群聊天点击事件
	 * 
	 * @param view
	 */
	public void onEntryGroupChatting(View view) {
		// Opens the group chat only after the profile has loaded. The chat user is built from the
		// group's name, id, nickname and avatar, with a 0, non-VIP level and the true flag.
		Intent intent = new Intent(context, ChattingActivity.class);
		if (mGroupInfo != null) {
			intent.putExtra("KEY_CHATUSER",
					new ChatUserBean(mGroupInfo.getGroupName(),
							mGroupInfo.getGroupId(), mGroupInfo.getNickName(),
							mGroupInfo.getAvatar(), 0,
							VIPLevel.NOTVIP, true));
			startActivity(intent);
		}
	}

	/**
	 * 跳转到群活动
	 * 
	 * @param view
	 */
	public void onEntryGroupActivities(View view) {
		// When the profile has an activity, opens the timeline with the full profile; otherwise
		// only role 2 may go on to publish, and other roles get a refusal toast.
		if (mGroupActivityInfo != null) {
			Intent intent = new Intent(context, DynamicTimelineActivity.class);
			intent.putExtra("group", mGroupProfileInfo);
			startActivity(intent);
		} else {
			if (mGroupProfileInfo.getRole() == 2) {
				Intent intent = new Intent(context, GroupPublishActivity.class);
				intent.putExtra("group_profile_info_id", groupId);
				startActivity(intent);
			} else {
				ToastUtils.showToast("您不是群主，无法发布活动", context);
			}
		}
	}

	/**
	 * 跳转到发布活动界面
	 * 
	 * @param view
	 */
	public void onPublishActivities(View view) {
		// Same role-2 check as the fallback in onEntryGroupActivities.
		if (mGroupProfileInfo.getRole() == 2) {
			Intent intent = new Intent(context, GroupPublishActivity.class);
			intent.putExtra("group_profile_info_id", groupId);
			startActivity(intent);
		} else {
			ToastUtils.showToast("您不是群主，无法发布活动", context);
		}
	}

	/**
	 * 加入群
	 * 
	 * @param view
	 */
	public void onJoinGroup(View view) {
		// Checks run in order. The first stops the join when visitCount has reached postCount (for
		// example 6 of 6); these same two values go to the validation screen as joined and total.
		// The second stops it when the online count has reached the group's member count.
		if (mGroupProfileInfo.getVisitCount() >= mGroupProfileInfo
				.getPostCount()) {
			ToastUtils.showToast("目前仅能加入6个群组", context);
		} else if (mGroupProfileInfo.getOnlineCount() >= mGroupProfileInfo
				.getGroup().getMemberCount()) {
			ToastUtils.showToast("该群已满，快去联系群主求收留吧~", context);
		} else {
			// The flag comes from the group's isOpen value in initView.
			if (isJoinGroupValidate) {
				Intent intent = new Intent(context,
						GroupValidateInfoActivity.class);
				intent.putExtra("GROUP_ID", groupId);
				intent.putExtra("JOINED_GROUP_NUM",
						mGroupProfileInfo.getVisitCount());
				intent.putExtra("JOINED_GROUP_TOTAL_NUM",
						mGroupProfileInfo.getPostCount());
				startActivity(intent);
			} else {
				// The progress dialog shown here is dismissed by mHandler when the request reports
				// back.
				ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
				AppUtils.getFramework().getExecutor()
						.submit(new SendApplyJoinGroupRunnable());
			}
		}
	}

	/**
	 * 进入跳转到位置点击事件
	 * 
	 * @param view
	 */
	public void onAddressClick(View view) {
		// The guard checks the profile, but the coordinates and address are read from mGroupInfo,
		// which the load handler sets at the same time.
		if (mGroupProfileInfo != null) {
			Intent intent = new Intent(context, LocationMapActivity.class);
			intent.putExtra("latitude", Double.valueOf(mGroupInfo.getLatitude()));
			intent.putExtra("longitude", Double.valueOf(mGroupInfo.getLongitude()));
			intent.putExtra("locationName", mGroupInfo.getAddress());
			context.startActivity(intent);
		}

	}

	/**
	 * 跳转到用户信息
	 * 
	 * @param view
	 */
	public void onTurn2OtherProfile(View view) {
		Intent intent = new Intent(context, OtherProfileActivity.class);
		intent.putExtra("o_uid", groupCreator.getUid());
		startActivity(intent);
	}

	/**
	 * 关注点击事件
	 * 
	 * @param view
	 */
	public void onGroupAttention(View view) {
		// Sends a follow or unfollow request depending on isFocused at the time the worker runs;
		// mHandler closes the progress dialog.
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		AppUtils.getFramework().getExecutor()
				.submit(new SendFocusGroupRunnable());

	}

	/**
	 * 群成员机能设置
	 * 
	 * @param view
	 */
	public void onGroupSetting(View view) {
		Intent intent = new Intent(context, GroupSettingActivity.class);
		intent.putExtra("GROUP_SETTING_KEY", mGroupProfileInfo);
		// The settings screen gets the whole profile; its result is handled in onActivityResult
		// under this request code.
		startActivityForResult(intent, MOD_GROUP_VALIDATE_REQUEST_CODE);
	}

	private static final int MOD_GROUP_VALIDATE_REQUEST_CODE = 12;

	/**
	 * Created as an activity field, so it is bound to the UI thread's looper and every
	 * handleMessage call may touch views. It dismisses any progress dialog first, then branches on
	 * arg1: 0 means success, and any other value is an error code from MCException.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_GET_GROUP_INFO:
					loadingRelativeLayout.setVisibility(View.GONE);
					// Each part of the loaded profile is cached in its own field, because the
					// click handlers and initView read those fields rather than the profile.
					mGroupProfileInfo = (GroupProfileInfo) msg.obj;

					mGroupInfo = mGroupProfileInfo.getGroup();
					groupCreator = mGroupProfileInfo.getOwner();
					groupMembers = mGroupProfileInfo.getMembers();
					mGroupActivityInfo = mGroupProfileInfo.getActivity();
					loadingRelativeLayout.setVisibility(View.GONE);
					initView();
					break;
				case MSG_GROUP_FAV_INFO:
					ToastUtils.showToast("已关注", context);
					// Both follow and unfollow replies flip the flag, so it tracks the server
					// after each successful request.
					isFocused = !isFocused ? true : false;
					setFocusView();
					break;
				case MSG_GROUP_CALCEL_INFO:
					ToastUtils.showToast("已取消关注", context);
					isFocused = !isFocused ? true : false;
					setFocusView();
					break;
				case MSG_JOIN_GROUP_INFO:
					// A direct join only reports success here; refreshView then updates the page
					// locally instead of loading it again.
					refreshView();
					break;

				default:
					break;
				}

			} else {
				// 群组已解散
				if (msg.arg1 == -64) {
					MyTipsDialog.showCloseCountTipsDialog(context, "该群组已解散",
							new MyTipsDialog.CountCloseTips() {
								@Override
								public void onCountClose() {
									finish();
								}
							});
					// Keeps the overlay up over the stale page until the dialog's countdown calls
					// finish.
					loadingRelativeLayout.setVisibility(View.VISIBLE);
				} else {
					ToastUtils.showErrorToast(msg.arg1, context);
					loadingRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Runs on the app thread pool. On success it also updates the chat record for the group with
	 * its current nickname and avatar before posting the profile as msg.obj.
	 */
	private class GetGroupInfoRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GET_GROUP_INFO;
			try {
				GroupProfileInfo data = groupMediator.getGroupProfile(userId,
						groupId);
				GroupInfo groupInfo = data.getGroup();
				// 更新群数据
				chatMediator.updateMsgState(groupInfo.getGroupId(), groupInfo.getNickName(),
						groupInfo.getAvatar(),0,0);
				msg.obj = data;
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				// On failure obj stays unset and only the error code is posted, so the handler
				// never reaches the success branch that reads obj.
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads isFocused when it runs, sends the matching request and posts a message whose 'what'
	 * tells the handler which toast to show.
	 */
	private class SendFocusGroupRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			try {
				if (isFocused) {
					msg.what = MSG_GROUP_CALCEL_INFO;
					groupMediator.cancelFocusGroup(userId, groupId);
				} else {
					msg.what = MSG_GROUP_FAV_INFO;
					groupMediator.focusGroup(userId, groupId);
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends a join request with an empty third argument and posts MSG_JOIN_GROUP_INFO; on failure
	 * arg1 carries the error code instead of 0.
	 */
	private class SendApplyJoinGroupRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_JOIN_GROUP_INFO;
			try {
				groupMediator.applyJoinGroup(userId,
						groupId, "");
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast in onCreate, so the receiver does not stay registered after
		// the activity is gone.
		unRegisterBroadCast();
	}

	private void registerBroadCast() {
		if (custormBroadCast == null) {
			custormBroadCast = new CustormBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.daldania.xunle.ACTION_DISMISS_GROUP");
			filter.addAction("com.daldania.xunle.ACTION_QUITE_GROUP");
			registerReceiver(custormBroadCast, filter);
		}
	}

	private void unRegisterBroadCast() {
		if (custormBroadCast != null) {
			unregisterReceiver(custormBroadCast);
		}
	}

	/**
	 * Closes the page when either group action is broadcast; intents without an action are not
	 * expected here.
	 */
	private class CustormBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.daldania.xunle.ACTION_DISMISS_GROUP")
						|| action.equals("com.daldania.xunle.ACTION_QUITE_GROUP")) {
					finish();
				}
			}
		}
	}

	/**
	 * Only a successful return from the settings screen is handled. Its boolean "type" extra
	 * (false if absent) is written into the group's open flag, and isJoinGroupValidate picks it up
	 * the next time initView runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MOD_GROUP_VALIDATE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				boolean newOpen = data.getBooleanExtra("type", false);
				mGroupInfo.setOpen(newOpen);
			}
		}
	}
}
