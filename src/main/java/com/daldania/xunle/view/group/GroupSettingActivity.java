/*
 * The group settings screen, opened with a GroupProfileInfo in the GROUP_SETTING_KEY extra.
 * onCreate must run initMediator, initData and initView in that order, because initView reads the
 * profile and its role. onResume calls initToggle, which needs user and toggleButton to be set
 * already. The role decides which rows are visible and whether the main button quits or dissolves
 * the group. Changing the notice setting, quitting and dissolving each run on the shared executor
 * and report back through mHandler on the main thread. The join-validation setting is handed to
 * GroupValidateDialogActivity, and its answer is passed back to the caller.
 */
package com.daldania.xunle.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.groupactivities.GroupActivityFriendActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingActivity extends AbstractActivity implements
		View.OnClickListener {
	/**
	 * Role codes compared with groupProfileInfo.getRole(). GroupProfileMemberAdapter.getMemberIcon
	 * also reads them.
	 */
	public static final int GROUP_SETTING_MANAGER = 1;
	public static final int GROUP_SETTING_MASTER = 2;
	public static final int GROUP_SETTING_MEMBER = 0;
	public static final String GROUP_SETTING_KEY = "GROUP_SETTING_KEY";
	/**
	 * Values for Message.what that the worker threads send to mHandler. Quit and dismiss failures,
	 * and notice failures, all share OPRATION_GROUP_ERROR.
	 */
	private static final int QUITE_GROUP_SUCCESS = 1;
	private static final int DISMISS_GROUP_SUCCESS = 2;
	private static final int NOTICE_GROUP_SUCCESS = 3;
	private static final int OPRATION_GROUP_ERROR = 4;
	private GroupProfileInfo groupProfileInfo;
	private Button oprationImageButton;
	private String groupID;
	private String groupHxId;
	private RelativeLayout modifyDataRelativeLayout;
	private RelativeLayout reportRelativeLayout;
	private RelativeLayout validateRelativeLayout;
	private GroupMediator groupMediator;
	private UserMediator userMediator;
	private ChatMediator chatMediator;
	private ToggleButton toggleButton;
	private boolean isReceiveState;
	private User user;
	/**
	 * The last notice state sent or confirmed: 1 means group messages are received, 0 means they
	 * are off.
	 */
	private int msgState;
	/**
	 * True when joining the group requires identity validation, as the text of validateTextView
	 * shows.
	 */
	private boolean validateType;
	private TextView validateTextView;
	/**
	 * Broadcast without extras after a successful quit or dismiss, so receivers learn only that
	 * some group was left or dissolved.
	 */
	public static final String ACTION_QUITE_GROUP = "com.daldania.xunle.ACTION_QUITE_GROUP";
	public static final String ACTION_DISMISS_GROUP = "com.daldania.xunle.ACTION_DISMISS_GROUP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_activity);
		initMediator();
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toggle is re-synced on every resume, so changes to the block list or the
		// message-notice flag show when the user returns.
		initToggle();
	}

	/**
	 * GROUP_SETTING_KEY must carry a GroupProfileInfo, because initView and onClick read it
	 * without a null check.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			groupProfileInfo = (GroupProfileInfo) intent
					.getSerializableExtra(GROUP_SETTING_KEY);
			if (groupProfileInfo != null) {
				groupID = groupProfileInfo.getGroup().getGroupId();
				// The separate hx group ID is used only by the setGroupNotice call.
				groupHxId = groupProfileInfo.getGroup().getHxGroupId();
			}
		}
	}

	private void initToggle() {
		// With no current user, no listener is attached, so flipping the toggle sends no request.
		if (user != null) {
			List<String> blocksList = BlockNoticeGroupCache.getBlocksList(
					user.getUid(), false);
			if (blocksList == null)
				blocksList = new ArrayList<String>();
			// Group messages count as received only when getFollowCount() is 1 and this group is
			// not in the block list. In every other case the toggle shows off. A null block list
			// is treated as empty.
			if (user.getFollowCount() == 1) {
				// Example: if getFollowCount() is 1 and groupID is in the cached block list, the
				// toggle starts off.
				if (blocksList.contains(groupID))
					isReceiveState = false;
				else
					isReceiveState = true;
			} else
				isReceiveState = false;

			// The state is set before the listener is attached. Any earlier listener is
			// detached first, so setting the state sends no request.
			toggleButton.setOnCheckedChangeListener(null);
			toggleButton.setChecked(isReceiveState);
			toggleButton.setOnCheckedChangeListener(cheChangeListener);
		}
	}

	/**
	 * Mediators are looked up by simple class name. The current user is read only once, here, and
	 * initToggle and the toggle listener rely on it.
	 */
	private void initMediator() {
		groupMediator = (GroupMediator) mediatorManager
				.getMediator(GroupMediator.class.getSimpleName());
		userMediator = (UserMediator) mediatorManager
				.getMediator(UserMediator.class.getSimpleName());
		chatMediator = (ChatMediator) mediatorManager
				.getMediator(ChatMediator.class.getSimpleName());
		user = userMediator.getCurrentUser();
	}

	private void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("群组设置");
		View backImageButton = findViewById(R.id.title_bar_leftImageButton);
		backImageButton.setOnClickListener(this);
		modifyDataRelativeLayout = (RelativeLayout) findViewById(R.id.group_modify_data_rela);
		oprationImageButton = (Button) findViewById(R.id.group_opration);
		reportRelativeLayout = (RelativeLayout) findViewById(R.id.group_report_rela);
		validateRelativeLayout = (RelativeLayout) findViewById(R.id.group_id_validate_rela);
		View groupMemberRelativeLayout = findViewById(R.id.group_member_rela);
		modifyDataRelativeLayout.setOnClickListener(this);
		reportRelativeLayout.setOnClickListener(this);
		validateRelativeLayout.setOnClickListener(this);
		oprationImageButton.setOnClickListener(this);
		groupMemberRelativeLayout.setOnClickListener(this);
		View inviteLayout = findViewById(R.id.group_invite_rela);
		inviteLayout.setOnClickListener(this);
		selectView();
		toggleButton = (ToggleButton) findViewById(R.id.group_toggle);
		// validateType comes first from the profile and is updated later by onActivityResult.
		validateType = groupProfileInfo.getGroup().isNeedValidate();
		validateTextView = (TextView) findViewById(R.id.text_validate);
		validateTextView.setText(validateType ? "需要身份验证" : "允许任何人加入");
	}

	/**
	 * A member sees the report row and a quit button. A manager also sees the validation row. The
	 * creator instead sees the edit and validation rows and a dissolve button, with no report row.
	 * Any other role leaves the layout's defaults and the button text unchanged.
	 */
	private void selectView() {
		switch (groupProfileInfo.getRole()) {
		case GROUP_SETTING_MEMBER:
			modifyDataRelativeLayout.setVisibility(View.GONE);
			oprationImageButton.setText(getResources().getString(
					R.string.group_quit));
			reportRelativeLayout.setVisibility(View.VISIBLE);
			validateRelativeLayout.setVisibility(View.GONE);
			break;
		case GROUP_SETTING_MANAGER:
			modifyDataRelativeLayout.setVisibility(View.GONE);
			oprationImageButton.setText(getResources().getString(
					R.string.group_quit));
			reportRelativeLayout.setVisibility(View.VISIBLE);
			validateRelativeLayout.setVisibility(View.VISIBLE);
			break;
		case GROUP_SETTING_MASTER:
			modifyDataRelativeLayout.setVisibility(View.VISIBLE);
			oprationImageButton.setText(getResources().getString(
					R.string.group_dissolve));
			reportRelativeLayout.setVisibility(View.GONE);
			validateRelativeLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private CompoundButton.OnCheckedChangeListener cheChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (user != null) {
				if (user.getFollowCount() == 1) {
					// The toggle's new state becomes 1 or 0 and is sent right away.
					msgState = toggleButton.isChecked() ? 1 : 0;
					noticeGroup(msgState);
				} else {
					// When getFollowCount() is not 1, the user's change is undone and a tip dialog
					// is shown. No request is sent.
					toggleButton.setChecked(toggleButton.isChecked() ? false
							: true);
					MyTipsDialog.showOpenMessageToggle(GroupSettingActivity.this);
				}
			}
		}
	};

	/**
	 * Sends the state as the string "1" or "0". On success the int is boxed into obj, and the
	 * handler unboxes it to choose the toast.
	 */
	private void noticeGroup(final int msgState) {
		ProgressDialogHelper.showProgress(getResources().getString(
				R.string.common_wait), this);
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				try {
					groupMediator.setGroupNotice(userMediator.getUserId(), groupID, groupHxId,
							String.valueOf(msgState));
					message.what = NOTICE_GROUP_SUCCESS;
					message.obj = msgState;
				} catch (MCException e) {
					e.printStackTrace();
					message.what = OPRATION_GROUP_ERROR;
					// obj holds an Integer error code, which the OPRATION_GROUP_ERROR case casts
					// back.
					message.obj = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Opens the report dialog for this group. The dialog reads the ID from GROUP_REPORT_ID.
	 */
	private void reportGroup() {
		Intent intent = new Intent(this, GroupReportDialogActivity.class);
		intent.putExtra(GroupReportDialogActivity.GROUP_REPORT_ID, groupID);
		startActivity(intent);
	}

	/**
	 * A confirmation dialog comes first, and only its sure() callback sends the dismiss request.
	 * The success and error paths match quitting except for the message code.
	 */
	private void dismissGroup() {
		MyTipsDialog.showGroupOpration(
				groupProfileInfo.getGroup().getGroupName(),
				this,
				"解散群组",
				"你确定要解散群组",
				new MyTipsDialog.GroupOpration() {

					@Override
					public void sure() {
						ProgressDialogHelper.showProgress(
								getResources()
										.getString(R.string.common_wait),
								GroupSettingActivity.this);
						AppUtils.getFramework().getExecutor()
								.submit(new Runnable() {
									@Override
									public void run() {
										Message message = mHandler
												.obtainMessage();
										try {
											groupMediator.dismissGroup(
													userMediator.getUserId(),
													groupID);
											message.what = DISMISS_GROUP_SUCCESS;
										} catch (MCException e) {
											e.printStackTrace();
											message.what = OPRATION_GROUP_ERROR;
											message.obj = e.getErrorCode();
										}
										mHandler.sendMessage(message);
									}
								});

					}
				});
	}

	/**
	 * Same flow as dismissGroup, but it calls quitGroup and reports QUITE_GROUP_SUCCESS.
	 */
	private void quiteGroup() {
		MyTipsDialog.showGroupOpration(
				groupProfileInfo.getGroup().getGroupName(),
				this,
				"退出群组",
				"你确定要退出群组",
				new MyTipsDialog.GroupOpration() {
					@Override
					public void sure() {
						ProgressDialogHelper.showProgress(
								getResources()
										.getString(R.string.common_wait),
								GroupSettingActivity.this);
						AppUtils.getFramework().getExecutor()
								.submit(new Runnable() {
									@Override
									public void run() {
										Message message = mHandler
												.obtainMessage();
										try {
											groupMediator.quitGroup(
													userMediator.getUserId(),
													groupID);
											message.what = QUITE_GROUP_SUCCESS;
										} catch (MCException e) {
											e.printStackTrace();
											message.what = OPRATION_GROUP_ERROR;
											message.obj = e.getErrorCode();
										}
										mHandler.sendMessage(message);
									}
								});
					}
				});
	}

	/**
	 * The literal key matches GroupValidateDialogActivity.GROUP_VALIDATE_ID. Request code 11 is
	 * the one onActivityResult checks.
	 */
	private void validateGroup() {
		Intent intent = new Intent(this, GroupValidateDialogActivity.class);
		intent.putExtra("GROUP_VALIDATE_ID", groupID);
		GroupSettingActivity.this.startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// In the returned type, 1 means anyone may join, and 1 is also the default
					// when the extra is missing. Any other value means validation is required; for
					// example, 0 sets validateType to true.
					int type = data.getIntExtra("type", 1);
					if (type == 1) {
						validateType = false;
						validateTextView.setText("允许任何人加入");
					} else {
						validateType = true;
						validateTextView.setText("需要身份验证");
					}
					// The boolean "type" becomes this activity's result for its caller. The result
					// is only set here and is delivered when this screen finishes.
					Intent i = new Intent(this, GroupProfileActivity.class);
					i.putExtra("type", validateType);
					setResult(RESULT_OK, i);
				}
			}
		}

		// Every request code still reaches the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void modifyGroup() {
		Intent intent = new Intent(this, GroupCreateActivity.class);
		intent.putExtra(GroupCreateActivity.KEY_FROM, GroupCreateActivity.FROM_EDIT);
		// The whole profile is handed to the edit screen as an extra, together with the FROM_EDIT
		// mode flag.
		intent.putExtra("groupProfileInfo", groupProfileInfo);
		this.startActivity(intent);

	}

	/**
	 * Created on the main thread with this activity, so every case can update views, show toasts
	 * and finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case QUITE_GROUP_SUCCESS:
				ToastUtils.showToast("退出群成功", GroupSettingActivity.this);
				// 自已清除缓存
				chatMediator.clearSessionBox(userMediator.getUserId(),
						groupID, true);
				// The broadcast goes out before MainActivity starts with "group" set to
				// "groupover" and this screen finishes.
				sendBroadcast(new Intent(ACTION_QUITE_GROUP));
				Intent intent = new Intent(GroupSettingActivity.this,
						MainActivity.class);
				intent.putExtra("group", "groupover");
				startActivity(intent);
				GroupSettingActivity.this.finish();
				break;
			case DISMISS_GROUP_SUCCESS:
				chatMediator.clearSessionBox(userMediator.getUserId(), groupID,
						true);
				ToastUtils.showToast("解散群成功", GroupSettingActivity.this);
				sendBroadcast(new Intent(ACTION_DISMISS_GROUP));
				Intent finishintent = new Intent(GroupSettingActivity.this,
						MainActivity.class);
				finishintent.putExtra("group", "groupover");
				startActivity(finishintent);
				GroupSettingActivity.this.finish();
				break;
			case OPRATION_GROUP_ERROR:
				// Each sender of OPRATION_GROUP_ERROR puts an Integer error code in obj.
				ToastUtils.showErrorToast((Integer) msg.obj,
						GroupSettingActivity.this);
				break;
			case NOTICE_GROUP_SUCCESS:
				// msgState is refreshed from the confirmed value that the worker sent.
				msgState = (Integer) msg.obj;
				if (msgState == 1)
					ToastUtils.showToast("群消息开启成功", GroupSettingActivity.this);
				else
					ToastUtils.showToast("群消息关闭成功", GroupSettingActivity.this);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			finish();
			break;
		case R.id.group_member_rela:
			Intent memberIntent = new Intent(this, GroupMemberActivity.class);
			// The member list screen gets the viewer's role and the group ID under literal keys.
			memberIntent.putExtra("GROUP_ROLE_KEY", groupProfileInfo.getRole());
			memberIntent.putExtra("GROUP_ID_KEY", groupID);
			this.startActivity(memberIntent);
			break;
		case R.id.group_modify_data_rela:
			modifyGroup();
			break;
		case R.id.group_id_validate_rela:
			validateGroup();
			break;
		case R.id.group_report_rela:
			reportGroup();
			break;
		case R.id.group_invite_rela:
			Intent groupInviteIntent = new Intent(this,
					GroupActivityFriendActivity.class);
			groupInviteIntent.putExtra("group_or_activity", 0);
			groupInviteIntent.putExtra("group_id", groupID);
			startActivity(groupInviteIntent);
			break;
		case R.id.group_opration:
			// Members and managers quit and the creator dissolves. Any other role does nothing.
			switch (groupProfileInfo.getRole()) {
			case GROUP_SETTING_MEMBER:
				quiteGroup();
				break;
			case GROUP_SETTING_MANAGER:
				quiteGroup();
				break;
			case GROUP_SETTING_MASTER:
				dismissGroup();
				break;
			}
			break;
		}
	}

	/**
	 * Closes the screen, as the title-bar back button does.
	 */
	public void onClickBack(View view) {
		finish();
	}

}
