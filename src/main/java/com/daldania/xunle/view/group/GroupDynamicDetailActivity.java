/*
 * Screen for an activity's comments: onCreate inflates group_dynamic_detail_activity, then
 * initView sets the title bar text to "评论". mHandler dismisses the shared progress dialog for any
 * message it receives, and neither message code leads to any further action.
 */
package com.daldania.xunle.view.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.FullHeightGridView;

/**
 * 小组活动评论
 * 
 */
public class GroupDynamicDetailActivity extends AbstractActivity {

	// 获取数据成功
	private static final int GET_DYNAMIC_DETAIL_SUCCESS = 1;
	// 操作失败
	private static final int OPRATION_DYNAMIC_DETAIL_ERROR = 16;

	private TextView dynamicTitleTextView;
	private TextView dynamicTimeTextView;
	private TextView dynamicAddressTextView;
	private TextView nickNameTextView;
	private ImageView avatarImageView;
	private ImageView iconImageView;
	private ImageView statusImageView;
	private LinearLayout praiseCommentLinearLayout;
	private FullHeightGridView imagesFullHeightGridView;

	// 异步消息
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissal happens before the switch, so any message, including an unknown code,
			// closes the progress dialog.
			ProgressDialogHelper.dismissProgress();

			switch (msg.what) {
			case GET_DYNAMIC_DETAIL_SUCCESS:
				break;
			case OPRATION_DYNAMIC_DETAIL_ERROR:
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_dynamic_detail_activity);
		// initView must follow setContentView, because findViewById searches only the layout that
		// has been set; called before it, it returns null.
		initView();
	}
	
	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title_bar_centerTextview);
		textView.setText("评论");
	}
	
	private void getData() {
		
	}
}
