/*
 * Shows the current user's friends in a checkable, letter-indexed list and sends the checked
 * friends as an invitation to a group or an activity. onCreate reads the mode and group id from
 * the intent, fetches the mediators, then initView loads the friends on a worker thread. mHandler,
 * on the main thread, builds the sorted letter index, creates the adapter, and draws the touchable
 * letter strip that scrolls the list. Tapping the invite box joins the selected uids into a
 * comma-separated string and runs InviteFriendTask on the shared thread pool. inviteHandler shows
 * a toast and closes the screen on success, or shows an error toast.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 活动邀请
 **/
public class GroupActivityFriendActivity extends AbstractActivity implements
		View.OnClickListener {
	/**
	 * Held so inviteHandler can pass a Context to its toast helpers.
	 */
	private Context mContext = this;
	private TextView rightTitleTextView, titleTextView, tv_show;
	private ListView friendListView;
	private GroupMediator groupMediator;
	private FriendMediator friendMediator;
	private List<Person> dataList = null;
	private GroupActivityFriendAdapter friendAdapter;
	private RelativeLayout friendManagerRelativeLayout;
	/**
	 * Message codes for mHandler; its switch acts only on GET_FRIEND_SUCCESS, and every message
	 * first dismisses the progress dialog.
	 */
	private static final int GET_FRIEND_SUCCESS = 1;
	private static final int SETTING_MANAGER_SUCCESS = 2;
	private static final int DELETE_MEMBER_SUCCESS = 3;
	private static final int OPRATION_ERROR = 16;
	private UserMediator userMediator;
	private LinearLayout layoutIndex; // 索引布局
	private List<String> name;
	/**
	 * str is the full 27-entry strip (#, A–Z) and sets the row height; arr holds only the distinct
	 * index letters the friends actually have, and bindData fills it.
	 */
	private String[] str = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" }, arr = null;
	/**
	 * Pixel height of one strip row: layoutIndex height divided by 27, used to turn a touch y into
	 * a row.
	 */
	private int height;

	private CheckBox inviteChecbox, allcheckBox;

	private static final int MSG_INVITE = 0x01;
	/**
	 * Set when an invite request starts, and cleared only when the request fails.
	 */
	private boolean isInviteRun;

	private int fromType;
	private String groupID;
	public final static String KEY_TYPE = "group_or_activity",GROUP_PASS_KEY = "GROUP_PASS_KEY";

	public final static int TYPE_GROUP = 0, TYPE_ACTIVITY = 1;
	
	/**
	 * Copy of the adapter's position-to-checked map, taken when the invite is built.
	 */
	private Map<Integer, Boolean> selectMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activity_friends);
		// With no extra, the screen acts in group mode.
		fromType = getIntent().getIntExtra(KEY_TYPE, TYPE_GROUP);
		groupID = getIntent().getStringExtra("group_id");
		// The mediators must exist before initView, because its worker thread calls friendMediator
		// and userMediator at once.
		initMediator();
		initView();
	}

	private void initMediator() {
		groupMediator = (GroupMediator) this.mediatorManager
				.getMediator("GroupMediator");
		userMediator = (UserMediator) this.mediatorManager
				.getMediator("UserMediator");
		friendMediator = (FriendMediator) this.mediatorManager
				.getMediator("FriendMediator");
	}
	

	/**
	 * getHeight() is 0 before layout, so the row height and index views are computed again here
	 * once the window has focus and the strip has been measured.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (layoutIndex != null && arr != null && arr.length > 0) {
			height = layoutIndex.getHeight() / str.length;
			getIndexView();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleTextView = (TextView) this
				.findViewById(R.id.title_bar_centerTextview);
		rightTitleTextView = (TextView) this
				.findViewById(R.id.title_bar_rightTextview);
		titleTextView.setText("好友列表");
		friendListView = (ListView) this.findViewById(R.id.group_member_listview);
		friendManagerRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.manage_layout);
		rightTitleTextView.setOnClickListener(this);
		this.findViewById(R.id.title_bar_leftImageButton).setOnClickListener(
				this);
		inviteChecbox = (CheckBox) findViewById(R.id.ask_imagebutton);
		
		inviteChecbox.setOnClickListener(this);
		tv_show = (TextView) findViewById(R.id.friends_indexTextView);
		allcheckBox = (CheckBox) findViewById(R.id.all_checkbox);
		allcheckBox.setOnClickListener(this);
		layoutIndex = (LinearLayout) findViewById(R.id.friends_layout);
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		
		if(selectMap != null && selectMap.size() > 0) {
			inviteChecbox.setBackgroundResource(R.drawable.img_checked_submit);
		}
		
		// The network load runs off the main thread and reports through mHandler so the adapter is
		// built on the UI thread. On MCException no message is sent, so the list stays empty.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					dataList = friendMediator.getFriendsPage(userMediator
							.getCurrentUser().getUid());
					Message msg = new Message();
					msg.what = GET_FRIEND_SUCCESS;
					mHandler.sendMessage(msg);
				} catch (MCException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Tapping anywhere on a row clicks its checkbox, so the adapter's checked-change listener
		// records the selection.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.group_CheckBox);
				if (checkBox != null) {
					checkBox.performClick();
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case GET_FRIEND_SUCCESS:
				// bindData must run first because the adapter constructor takes arr to build its
				// letter-to-position selector.
				if (dataList != null && dataList.size() > 0) {
					bindData();

					friendAdapter = new GroupActivityFriendAdapter(
							GroupActivityFriendActivity.this, dataList,
							friendListView, arr);
					// Recounts checked rows after each change; with none checked the invite box is
					// unchecked and made unclickable, otherwise it is checked and clickable.
					friendAdapter
							.setOnCheckedAllListener(new GroupActivityFriendAdapter.OnCheckedAllListener() {
								@Override
								public void onCheckedAllCallBack(boolean isCheckedAll) {
									allcheckBox.setChecked(isCheckedAll);
									int count = 0;
									Map<Integer, Boolean> checkBox = friendAdapter.getIsSelected();
									for (int i = 0; i < dataList
											.size(); i++) {
										if (checkBox.get(i) == true) {
											count++;
										}
									}
									if (count == 0){
										inviteChecbox.setClickable(false);
										inviteChecbox.setChecked(false);
									}else{
										inviteChecbox.setClickable(true);
										inviteChecbox.setChecked(true);
									}
								}
							});
					friendListView.setAdapter(friendAdapter);
					// The bottom manage bar appears only when at least one friend was loaded.
					friendManagerRelativeLayout.setVisibility(View.VISIBLE);
				} else {
					friendManagerRelativeLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_leftImageButton:
			this.finish();
			break;
		// The tap has already toggled this CheckBox. It is set back to its prior state, and
		// checkAll gets the opposite of that state: unchecked before the tap gives checkAll(true).
		// The box then follows the rows through onCheckedAllCallBack when rows rebind with a
		// changed state.
		case R.id.all_checkbox:
			if (friendAdapter != null) {
				allcheckBox.setChecked(!allcheckBox.isChecked());
				friendAdapter.checkAll(!allcheckBox.isChecked() ? true : false);
			}
			break;
		case R.id.ask_imagebutton:
			inviteOthers();
			break;
		}
	}

	/**
	 * Collects the uids of checked positions into "uid1,uid2", drops the trailing comma, and
	 * submits a task only when at least one uid was added. Uid order follows HashMap iteration,
	 * not list position.
	 */
	private void inviteOthers() {
		if(friendAdapter != null) {
			StringBuffer inviteBuffer = new StringBuffer();
			selectMap =  friendAdapter.getIsSelected();
			if(selectMap != null) {
				for(Map.Entry<Integer,Boolean> entry : selectMap.entrySet() ) {
					int pos = entry.getKey();
					boolean isSelect = entry.getValue();
					if(isSelect && dataList != null && dataList.get(pos) != null) {
						inviteBuffer.append(dataList.get(pos).getUid() + ",");
					}
				}
				if(inviteBuffer.length() > 0) {
					inviteBuffer.deleteCharAt(inviteBuffer.length() - 1);
				}
			}
			
			if(inviteBuffer.length() > 0) {
				MainApplication.getThreadPool().submit(
						new InviteFriendTask(MSG_INVITE, inviteBuffer.toString()));
			}
		}
	}

	class InviteFriendTask implements Runnable {
		int type;
		String inviteStr;

		public InviteFriendTask(int type, String inviteStr) {
			this.type = type;
			this.inviteStr = inviteStr;
		}

		@Override
		public void run() {
			// The message is taken before the request so that every path that does not return
			// early sends exactly one result.
			Message msg = inviteHandler.obtainMessage(type);
			try {
				// Once set, the flag is cleared only after a failed request, so other tasks for
				// this activity return without sending a message.
				if (isInviteRun) {
					return;
				}
				isInviteRun = true;
				// If fromType is neither type, no request is made and arg1 stays 0, so the success
				// toast is shown.
				if (fromType == TYPE_GROUP) {
					groupMediator.inviteToGroup(userMediator
							.getUserId(), groupID,
							inviteStr);
				}else if (fromType == TYPE_ACTIVITY) {
					// The activity id comes from preferences under "act_id", with "" when it is
					// absent.
					String acId = PreferenceHelper.getString3("act_id", "");
					groupMediator.inviteToActivity(acId, userMediator
							.getUserId(), inviteStr, groupID);
				}
				// arg1 0 is what inviteHandler reads as success; failures put the MCException
				// error code here.
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getErrorCode();
				isInviteRun = false;
			}
			inviteHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread; on success it shows a toast and finishes this screen, otherwise it
	 * passes the error code to showErrorToast.
	 */
	private Handler inviteHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case MSG_INVITE:
					ToastUtils.showToast("邀请成功", mContext);
					GroupActivityFriendActivity.this.finish();
					break;
				}
			} else {
				ToastUtils.showErrorToast(msg.arg1, mContext);
			}
		}
	};

	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 绑定索引
	private void bindData() {
		// Dedupes the friends' index strings through a HashSet, then sorts them ignoring case. For
		// example, indexes B, a, B and # become arr = {"#", "a", "B"}, because '#' (35) sorts
		// before 'a' and 'b'.
		name = new ArrayList<String>();
		if (dataList != null) {
			for (Person data : dataList) {
				name.add(data.getIndex());
			}

			Set<String> noEmptyString = new HashSet<String>(name);
			name.clear();
			name.addAll(noEmptyString);
			Collections.sort(name, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareToIgnoreCase(rhs);
				}
			});

			int size = name.size();
			arr = name.toArray(new String[size]);

		}

		// Before layout the height is 0; onWindowFocusChanged repeats this once the strip is
		// measured.
		if (layoutIndex != null && arr != null && arr.length > 0) {
			height = layoutIndex.getHeight() / str.length;
			getIndexView();
		}
	}

	// 获取索引View
	public void getIndexView() {
		// 重建前清除已有的索引项，避免重复添加
		layoutIndex.removeAllViews();
		// Adds one TextView per letter in arr. Touch handling sits on the whole strip rather than
		// on each letter, and each pass sets the same kind of listener again.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < arr.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(arr[i]);
			tv.setTextColor(Color.parseColor("#606060"));
			tv.setTextSize(13);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Turns the touch y into a row, then shifts it by half the unused strip rows.
					// With a 540 px strip, rows are 20 px. If arr has 5 letters (odd), y=290 gives
					// 14−1−(27−5)/2 = 2, which is arr[2]. If arr has 4 letters (even), y=230 gives
					// 11+1−11 = 1.
					int idx = (int) (event.getY() / height);
					if (arr.length % 2 == 1) {
						--idx;
						idx = idx
								- (str.length - arr.length)
								/ 2;
					} else {
						++idx;
						idx = idx
								- (str.length - arr.length)
								/ 2;
					}

					// Out-of-range rows, and letters with no selector entry, are ignored; a match
					// scrolls the list to the first friend with that letter and shows the letter
					// in tv_show.
					if (idx > -1 && idx < arr.length) {
						String str = arr[idx];
						if (friendAdapter.getSelector().containsKey(str)) {
							int index = friendAdapter.getSelector().get(str);
							// ListView positions count header views, so the header count is added
							// to the adapter position.
							if (friendListView.getHeaderViewsCount() > 0) {
								friendListView.setSelectionFromTop(
										index
												+ friendListView
														.getHeaderViewsCount(),
										0);
							} else {
								friendListView.setSelectionFromTop(index, 0);// 定位到指定的指定项
							}

							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(arr[idx]);
						}
					}
					// The strip background is shown while the finger is down; on release it is
					// cleared and the letter popup hidden. Returning true keeps the move and up
					// events coming to this listener.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundResource(R.drawable.img_lead_letter);// 触摸时设置背景
						break;
					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#00ffffff"));// 松开时清空背景
						tv_show.setVisibility(View.INVISIBLE);

						break;
					}
					return true;
				}
			});
		}
	}
}
