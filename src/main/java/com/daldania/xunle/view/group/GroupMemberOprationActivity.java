/*
 * Shows a member-action panel whose visible buttons depend on an int role passed by the caller,
 * then reports the chosen action back as an activity result. onCreate sets the button visibility,
 * and the delete and setting handlers return an action through opration.
 */
package com.daldania.xunle.view.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

public class GroupMemberOprationActivity extends AbstractActivity {
	public static final String GROUP_PASS_KEY = "GROUP_PASS_KEY";
	public static final String OPRATION_TYPE_KEY = "OPRATION_TYPE_KEY";
	private static final int GROUP_MANAGER = 1;
	private static final int GROUP_MASTER = 2;
	/**
	 * 删除群成员 与管理员的删除按钮
	 */
	private Button delByMasterButton;
	private Button delByManagerButton;
	private Button settingButton;
	/**
	 * Stays 0 when there is no launch intent, which falls to the default branch.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_opration_activity);
		delByMasterButton = (Button) findViewById(R.id.group_member_del);
		delByManagerButton = (Button) findViewById(R.id.group_member_del_manager);
		settingButton = (Button) findViewById(R.id.group_member_setting);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra counts as GROUP_MANAGER, so a plain launch shows only the manager
			// delete button.
			type = intent.getIntExtra(GROUP_PASS_KEY, GROUP_MANAGER);
		}

		switch (type) {
		case GROUP_MANAGER:
			delByMasterButton.setVisibility(View.GONE);
			delByManagerButton.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.GONE);
			break;

		case GROUP_MASTER:
			delByMasterButton.setVisibility(View.VISIBLE);
			delByManagerButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.VISIBLE);
			break;

		// Any other value leaves the visibility defined in the layout unchanged.
		default:
			break;
		}
	}

	public void OnGroupDeleteMemberClick(View view) {
		opration(MemberOprationType.GROUP_MEMBER_DELETE);
	}

	public void OnGroupMemberSettingClick(View view) {
		opration(MemberOprationType.GROUP_MEMBER_SETTING);
	}

	/**
	 * Finishing without setResult leaves RESULT_CANCELED, so the caller receives no action.
	 */
	public void OnGroupCancelClick(View view) {
		finish();
	}

	public void onGroupViewClick(View view) {
		finish();
	}

	/**
	 * 组成员操作返回值的枚举
	 */
	public enum MemberOprationType {
		/**
		 * 删除群成员
		 */
		GROUP_MEMBER_DELETE,
		/**
		 * 群成员设置
		 */
		GROUP_MEMBER_SETTING
	}

	private void opration(MemberOprationType mt) {
		Intent intent = new Intent(this, GroupMemberActivity.class);
		// The enum is put as a Serializable extra, so the caller reads it back with
		// getSerializableExtra and a cast.
		intent.putExtra(OPRATION_TYPE_KEY, mt);
		setResult(Activity.RESULT_OK, intent);

		finish();
	}
}
