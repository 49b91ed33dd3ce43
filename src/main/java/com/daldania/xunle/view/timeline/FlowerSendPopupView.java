/*
 * Hosts a FlowerSendViewDimBg in a full-screen PopupWindow shown at the bottom of a parent view,
 * and passes the chosen flower count on to the caller's IFlowerSendCallback. The popup registers
 * itself as the view's IFlowerSendPopViewCallback, so both a send and a tap on the blank area end
 * by dismissing the window.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg.IFlowerSendCallback;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg.IFlowerSendPopViewCallback;

public class FlowerSendPopupView implements IFlowerSendPopViewCallback {

	private PopupWindow popupWindow;

	private FlowerSendViewDimBg flowerSendView;

	private Context context;

	private IFlowerSendCallback flowerSendCallback;

	public FlowerSendPopupView(Context context, IFlowerSendCallback flowerSendCallback) {
		this.initFlowerSendPopupView(context);
		this.flowerSendCallback = flowerSendCallback;
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void initFlowerSendPopupView(Context context) {
		this.context = context;
		flowerSendView = new FlowerSendViewDimBg(context);
		flowerSendView.setFlowerSendCallback(this);
		popupWindow = new PopupWindow(flowerSendView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Transparent background: on older platform versions a PopupWindow needs a background
		// drawable to react to outside touches and the back key.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
	}

	@Override
	public void sendFlowers(int num) {
		
		// A null callback is allowed, and the popup still closes.
		if(flowerSendCallback != null) {
			flowerSendCallback.sendFlowers(num);
		}

		dismiss();
	}

	@Override
	public void onClickBlank() {

		dismiss();
	}

}
