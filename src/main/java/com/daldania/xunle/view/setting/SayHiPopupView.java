/*
 * Popup menu with a send-flower entry and a say-hi entry. The constructor builds it once by
 * inflating its layout into a full-width PopupWindow. showAsDropDown stores the callback, shows
 * the flower count and places the window near the bottom of the screen. A click on either entry
 * passes its type code to the callback and closes the popup.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.DensityUtil;

/**
 * 打招呼弹窗视图类
 * */
public class SayHiPopupView {
	private Context context;
	private PopupWindow popupWindow;
	private ISayHiOnClick sayHiOnClick;
	private View mView;
	private RelativeLayout sendFlowerLayout;
	private RelativeLayout sayHiLayout;
	private ImageView flowerImageView;
    private TextView flowerCountTextView;
	
	public SayHiPopupView(Context context) {
		initPopupView(context);
	}

	/**
	 * The window is shown with showAtLocation and Gravity.BOTTOM, not anchored beneath parent.
	 */
	public void showAsDropDown(View parent, ISayHiOnClick sayHiOnClick, int flowerCount) {
		this.sayHiOnClick = sayHiOnClick;
		TipsUtils.showFlowerCountView(flowerCount, flowerCountTextView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setWidth(parent.getWidth());
		// Without a background drawable, PopupWindow does not dismiss on outside touches or the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset is -w/2 - w/8 for parent width w; for w = 800 that is -400 - 100 = -500.
		// The y offset is 60dp converted to pixels.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, -parent.getWidth()
				/ 2 - parent.getWidth() / 8, DensityUtil.dpToPx(context, 60f));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * 初始化
	 * */
	private void initPopupView(Context context) {
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.sayhi_popwindow,
				null);
		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		initView();
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		this.sendFlowerLayout = (RelativeLayout) mView
				.findViewById(R.id.sendFlowerLayout);
		this.sayHiLayout = (RelativeLayout) mView
				.findViewById(R.id.sayHiLayout);
		this.flowerImageView = (ImageView) mView
				.findViewById(R.id.flowerImage);
        this.flowerCountTextView = (TextView)mView.findViewById(R.id.flowerCountText);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int type;
				// The send-flower entry maps to 32; any other clicked view, meaning the say-hi
				// entry, maps to 33.
				if (v == sendFlowerLayout) {
					type = 32;
				} else {
					type = 33;
				}
				// The callback may be null if the popup was never shown; the popup still
				// dismisses.
				if (sayHiOnClick != null) {
					sayHiOnClick.onSayHiButtonClick(type);
				}
				dismiss();
			}
		};
		this.sendFlowerLayout.setOnClickListener(onClickListener);
		this.sayHiLayout.setOnClickListener(onClickListener);
	}


	/**
	 * 打招呼菜单按钮点击接口
	 * */
	public interface ISayHiOnClick {
		void onSayHiButtonClick(int type);
	}
}
