/*
 * Shows the members of one group and lets a group master or manager remove members or change
 * manager rights. Loading the members and the delete or set-manager requests run on the framework
 * executor. Each posts its result to mHandler, which dismisses the progress dialog and updates the
 * views on the main thread. The title-bar text also serves as the mode flag: while it reads 管理, a
 * row click opens that member's profile, and otherwise a row click toggles the row's checkbox.
 * GroupMemberOprationActivity is started for a result that picks the operation; then the adapter
 * shows checkboxes and the bottom bar submits the selection.
 */
package com.daldania.xunle.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 群成员
 * 
 */
public class GroupMemberActivity extends AbstractActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The two keys are the intent extras read in onCreate. The GROUP_* role values are compared
	 * with the per-group level stored in Person.getGroupLevelMap.
	 */
	public static final String GROUP_ROLE_KEY = "GROUP_ROLE_KEY";
	public static final String GROUP_ID_KEY = "GROUP_ID_KEY";
	public static final int GROUP_MANAGER = 1;
	public static final int GROUP_MASTER = 2;
	public static final int GROUP_MEMBER = 0;
	public static final int GROUP_VISITOR = 3;
	/**
	 * These are the what codes of the messages posted to mHandler; for OPRATION_ERROR, obj carries
	 * the error code. REQUEST_KEY matches the operation picker's result in onActivityResult.
	 */
	private final static int GET_MEMBER_SUCCESS = 1;
	private final static int SETTING_MANAGER_SUCCESS = 2;
	private final static int DELETE_MEMBER_SUCCESS = 3;
	private final static int OPRATION_ERROR = 16;
	private final static int REQUEST_KEY = 4;

	/**
	 * The viewer's own role in this group, one of GROUP_*; it is passed both to the adapter and to
	 * the operation picker.
	 */
	private int type;
	private String groupID;
	private ListView memberListView;
	private TextView titleTextView;
	/**
	 * Replaced as a whole, not merged, on each successful load.
	 */
	private List<Person> dataList = null;
	private GroupMemberAdapter groupMemberAdapter;
	private TextView rightTitleTextView;
	private FrameLayout oprationLinearLayout;
	private CheckBox oprationRightBox;
	/**
	 * Null until onActivityResult sets it; oprationMember and oprationSelection branch on it.
	 */
	private GroupMemberOprationActivity.MemberOprationType memberOprationType;

	private GroupMediator groupMediator;
	private MapLocMediator mapLocMediator;
	private UserMediator userMediator;
	private ChatMediator chatMediator;

	/**
	 * Created as a field while the activity is built, so it handles messages on the main thread.
	 * Every message first dismisses the progress dialog that getData or oprationMember opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case GET_MEMBER_SUCCESS:// 下载成员返回
				if (msg.obj == null) {
					break;
				}
				// The old list is cleared before the reference is swapped. The old adapter still
				// points at it until updateAdapter installs a new adapter.
				if (dataList != null && dataList.size() > 0) {
					dataList.clear();
				}
				dataList = (List<Person>) msg.obj;
				updateAdapter();
				break;
			// After a successful change, leave selection mode (hideCheckBox also empties the
			// adapter's selection), restore the manage button and reload so roles and membership
			// match the server.
			case SETTING_MANAGER_SUCCESS:// 管理管理员成功
				if (groupMemberAdapter != null) {
					groupMemberAdapter.hideCheckBox();
				}
				rightTitleTextView.setText("管理");
				rightTitleTextView.setVisibility(View.VISIBLE);
				oprationLinearLayout.setVisibility(View.GONE);
				getData();
				break;
			// Handled the same way as a manager change: leave selection mode and reload.
			case DELETE_MEMBER_SUCCESS:// 删除成员之后
				if (groupMemberAdapter != null) {
					groupMemberAdapter.hideCheckBox();
				}
				rightTitleTextView.setText("管理");
				rightTitleTextView.setVisibility(View.VISIBLE);
				oprationLinearLayout.setVisibility(View.GONE);
				getData();
				break;
			// obj holds the error code boxed by the worker's catch block.
			case OPRATION_ERROR:
				ToastUtils.showErrorToast(((Integer) msg.obj).intValue(),
						GroupMemberActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_activity);
		initMediator();
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, the viewer is treated as GROUP_MASTER, which shows the manage
			// button.
			type = intent.getIntExtra(GROUP_ROLE_KEY, GROUP_MASTER);
			groupID = intent.getStringExtra(GROUP_ID_KEY);
		}
		initView();
	}

	/**
	 * Mediators are looked up by name from the inherited mediatorManager; this must run before
	 * initView, whose getData call uses them.
	 */
	private void initMediator() {
		groupMediator = (GroupMediator) mediatorManager
				.getMediator("GroupMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
		mapLocMediator = (MapLocMediator) mediatorManager
				.getMediator("MapLocMediator");
	}

	public void initView() {

		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		rightTitleTextView = (TextView) findViewById(R.id.title_bar_rightTextview);

		titleTextView.setText("群成员");
		rightTitleTextView.setText("管理");

		// Only master, manager and any other role value get the manage button; members and
		// visitors do not.
		if (type == GROUP_MEMBER || type == GROUP_VISITOR) {
			rightTitleTextView.setVisibility(View.GONE);
		} else {
			rightTitleTextView.setVisibility(View.VISIBLE);
		}

		memberListView = (ListView) findViewById(R.id.group_member_listview);
		rightTitleTextView.setOnClickListener(this);
		findViewById(R.id.title_bar_leftImageButton).setOnClickListener(this);

		oprationLinearLayout = (FrameLayout) findViewById(R.id.group_member_opration_linear);
		oprationRightBox = (CheckBox) findViewById(R.id.group_member_right_check);
		findViewById(R.id.group_member_left_check).setOnClickListener(this);
		oprationRightBox.setOnClickListener(this);
		memberListView.setOnItemClickListener(this);
		// The load starts only after all views are found, because the handler writes into them.
		getData();
	}

	/**
	 * 拉取群成员列表
	 */
	private void getData() {
		ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), this);
		// The request runs off the main thread; the Message is obtained from mHandler so the
		// result comes back through handleMessage.
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					// Members are loaded with the current latitude and longitude. With no
					// location, msg.obj stays null but GET_MEMBER_SUCCESS is still sent. The
					// handler then keeps the existing list and adapter.
					if (mapLocMediator.getLocation() != null) {
						msg.obj = groupMediator.loadGroupMembers(groupID,
								userMediator.getUserId(), String
										.valueOf(mapLocMediator.getLocation()
												.getLatitude()), String.valueOf(mapLocMediator.getLocation()
												.getLongitude()));
					}
					msg.what = GET_MEMBER_SUCCESS;
				} catch (MCException e) {
					e.printStackTrace();
					msg.what = OPRATION_ERROR;
					msg.obj = e.getErrorCode();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * A new adapter is built for every load. This drops the previous selection map and checkbox
	 * mode.
	 */
	private void updateAdapter() {
		if (dataList != null) {
			groupMemberAdapter = new GroupMemberAdapter(this, dataList,
					groupID, type);
			memberListView.setAdapter(groupMemberAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			finish();
			break;
		case R.id.title_bar_rightTextview:
			// The button acts only in its idle 管理 state. In selection mode its text is 完成 and it
			// is hidden.
			if (((TextView) v).getText().equals("管理")) {
				Intent intent = new Intent(this,
						GroupMemberOprationActivity.class);
				intent
						.putExtra("GROUP_PASS_KEY",
								type);
				startActivityForResult(intent, REQUEST_KEY);
			}
			break;
		// Cancel: leave selection mode without sending anything; hideCheckBox discards the pending
		// selection.
		case R.id.group_member_left_check:// 底部管理状态下左面的按钮
			oprationLinearLayout.setVisibility(View.GONE);
			groupMemberAdapter.hideCheckBox();
			rightTitleTextView.setText("管理");
			rightTitleTextView.setVisibility(View.VISIBLE);
			break;
		// Submit the current selection with the chosen operation.
		case R.id.group_member_right_check:
			oprationMemberData();
			break;
		}
	}

	/**
	 * Copies the selected beans in uid key order from the TreeMap and returns without a request
	 * when nothing is selected. With no adapter, an empty list is still submitted.
	 */
	private void oprationMemberData() {
		List<MemberPostBean> list = new ArrayList<MemberPostBean>();
		if (groupMemberAdapter != null) {
			TreeMap<String, MemberPostBean> map = groupMemberAdapter
					.getSelectTreeMap();

			if (map == null || map.size() <= 0) {
				return;
			}

			for (Map.Entry<String, MemberPostBean> entry : map.entrySet()) {
				list.add(entry.getValue());
			}
		}
		oprationMember(list);
	}

	/**
	 * 操作群成员 删除或者更改权限
	 * 
	 * @param memlist
	 */
	private void oprationMember(final List<MemberPostBean> memlist) {
		ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), this);
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				// Delete sends only the uids. Setting sends the whole beans, whose role "1" grants
				// and "0" revokes manager rights. For any other type the message keeps what 0,
				// which the handler ignores after dismissing the progress dialog.
				switch (memberOprationType) {
				case GROUP_MEMBER_DELETE://删除群成员
					List<String> list = new ArrayList<String>();
					for (MemberPostBean mem : memlist) {
						list.add(mem.getUid());
					}
					try {
						groupMediator.deleteMembers(groupID,
								userMediator.getUserId(), list);
						msg.what = DELETE_MEMBER_SUCCESS;
					} catch (MCException e) {
						e.printStackTrace();
						msg.what = OPRATION_ERROR;
						msg.obj = e.getErrorCode();
					}
					break;
				case GROUP_MEMBER_SETTING://设置管理员
					try {
						groupMediator.setManagers(groupID, userMediator
								.getUserId(), memlist);
						msg.what = SETTING_MANAGER_SUCCESS;
					} catch (MCException e) {
						e.printStackTrace();
						msg.what = OPRATION_ERROR;
						msg.obj = e.getErrorCode();
					}
					break;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that carries data enters selection mode.
		if (requestCode == REQUEST_KEY && resultCode == RESULT_OK
				&& data != null) {

			try {
				this.getMainLooper().getThread();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The chosen operation comes back under OPRATION_TYPE_KEY.
			memberOprationType = (GroupMemberOprationActivity.MemberOprationType) data
					.getSerializableExtra("OPRATION_TYPE_KEY");

			// With no loaded list there is nothing to select, so selection mode is not entered.
			if (groupMemberAdapter == null) {
				return;
			}
			oprationLinearLayout.setVisibility(View.VISIBLE);
			groupMemberAdapter.showCheckBox(memberOprationType);
			// Because the text no longer equals 管理, row clicks now toggle checkboxes instead of
			// opening profiles.
			rightTitleTextView.setText("完成");
			rightTitleTextView.setVisibility(View.GONE);

			// The bottom button starts with the normal icon for the operation, since nothing is
			// selected yet.
			switch (memberOprationType) {
			case GROUP_MEMBER_DELETE:
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.message_delete_normal),
								null, null);
				oprationRightBox.setText("删除");
				break;
			case GROUP_MEMBER_SETTING:
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.group_member_setting_normal),
								null, null);
				oprationRightBox.setText("设置");
				break;
			}
		}
	}

	/**
	 * 列表单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Idle mode: the row opens the member's profile by uid.
		if (rightTitleTextView.getText().equals("管理")) {
			Person p = (Person) arg0.getItemAtPosition(position);
			Intent intent = new Intent(this, OtherProfileActivity.class);
			intent.putExtra("o_uid", p.getUid());
			startActivity(intent);
		} else {
			// 群主不允许被点击
			Person p = (Person) arg0.getItemAtPosition(position);
			// The master row is never selectable. When the viewer is a manager, other managers are
			// skipped too, matching the adapter hiding their checkbox. Example: viewer 1, row
			// level 1 is skipped; row level 0 is toggled.
			if (p.getGroupLevelMap().get(groupID).intValue() != GROUP_MASTER
					&& !(type == GROUP_MANAGER && p.getGroupLevelMap().get(
							groupID).intValue() == GROUP_MANAGER)) {
				CheckBox check = (CheckBox) view
						.findViewById(R.id.group_memeber_CheckBox);
				if (check != null) {
					// performClick toggles the box and fires CustormChecked, which updates the
					// selection map and already calls oprationSelection; this second call repeats
					// the same icon update.
					check.performClick();
					oprationSelection();
				}
			}
		}
	}

	/**
	 * Shows the pressed icon for the current operation while at least one entry is selected, and
	 * the normal icon otherwise. It is called from the adapter's checkbox listener and from row
	 * clicks.
	 */
	public void oprationSelection() {
		if (groupMemberAdapter.getSelectTreeMap() != null
				&& groupMemberAdapter.getSelectTreeMap().size() > 0) {
			if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_DELETE) {
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.message_delete_press), null,
								null);
			} else if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.group_member_setting_press),
								null, null);
			}
		} else {
			if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_DELETE) {
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.message_delete_normal),
								null, null);
			} else if (memberOprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
				oprationRightBox
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.group_member_setting_normal),
								null, null);
			}
		}
	}

}
