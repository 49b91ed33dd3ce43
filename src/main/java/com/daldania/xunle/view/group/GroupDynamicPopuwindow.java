/*
 * Small praise/comment menu. The constructor inflates group_dynamic_popupwindow into a
 * wrap-content PopupWindow and makes this object the click listener for both buttons.
 * showGroupDynamicPopupWindow stores the caller's callback and shows the window beside an anchor.
 * onClick maps the pressed button to a DynamicPopupWindow value, reports it, and then dismisses.
 * Until a callback has been stored, clicks neither report nor dismiss.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.daldania.xunle.R;
import com.daldania.xunle.util.DensityUtil;

/**
 * 点赞和评论操作弹窗
 * 
 * 
 */
public class GroupDynamicPopuwindow implements View.OnClickListener {

	private Context mContext;

	private PopupWindow mPopupWindow;
	private DynamicPopupWindowCallback dynamicPopupWindowCallback;

	// 点赞按钮
	private ImageButton praiseImageButton;
	// 评论按钮
	private ImageButton commentImageButton;

	// 选择的哪个操作
	public enum DynamicPopupWindow {
		DYNAMIC_PRAISE, DYNAMIC_COMMENT
	}

	/**
	 * 回调接口
	 * 
	 *
	 */
	public interface DynamicPopupWindowCallback {
		public void popupWindowBack(DynamicPopupWindow which);
	}

	public GroupDynamicPopuwindow(Context context) {
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.group_dynamic_popupwindow, null);

		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// On older platform versions, a PopupWindow closes on outside touches and the back key
		// only if it has a background drawable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		praiseImageButton = (ImageButton) view
				.findViewById(R.id.group_dynamic_praise);
		commentImageButton = (ImageButton) view
				.findViewById(R.id.group_dynamic_comment);

		praiseImageButton.setOnClickListener(this);
		commentImageButton.setOnClickListener(this);
	}

	/**
	 * 在anchor旁弹出
	 */
	public void showGroupDynamicPopupWindow(View anchor,
			DynamicPopupWindowCallback callback) {
		// Replaces any earlier callback, so one instance reports to whichever caller showed it
		// last.
		dynamicPopupWindowCallback = callback;
		int dis = DensityUtil.dpToPx(mContext, 140);
		// Shifts the window 140 dp left of the anchor and up by the anchor's height less 10 px.
		// Example: a 48 px anchor gives a y offset of -38, so the window sits level with the
		// anchor.
		mPopupWindow.showAsDropDown(anchor, -dis, -anchor.getHeight() + 10);
		// These flags are set after the window is shown, so update() is what applies them to it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
	}

	@Override
	public void onClick(View v) {
		if (dynamicPopupWindowCallback != null) {
			// Starts as praise, so a view id other than the two buttons is reported as praise.
			DynamicPopupWindow which = DynamicPopupWindow.DYNAMIC_PRAISE;
			switch (v.getId()) {
			case R.id.group_dynamic_praise:// 点赞
				which = DynamicPopupWindow.DYNAMIC_PRAISE;
				break;
			case R.id.group_dynamic_comment:// 评论
				which = DynamicPopupWindow.DYNAMIC_COMMENT;
				break;
			default:
				break;
			}

			dynamicPopupWindowCallback.popupWindowBack(which);
			// Dismisses only after the callback has returned, so the callback runs while the
			// window is still showing.
			if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
				mPopupWindow.dismiss();
			}
		}

	}
}
