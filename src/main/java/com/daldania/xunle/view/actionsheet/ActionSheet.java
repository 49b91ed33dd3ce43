/*
 * Builds a bottom-anchored dialog from a title and an array of labels, one button per label, plus
 * a cancel button that dismisses it. The Dialog is created once in the constructor, and each
 * show() replaces its whole content, so one ActionSheet can be shown again with different items.
 * An option button only invokes the callback with its index; closing the sheet after a choice is
 * left to the caller through hide().
 */
package com.daldania.xunle.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of options at the bottom of the screen, with a title and a cancel button; choosing an
 * option hands its index to the callback.
 */
public class ActionSheet {
	private final Dialog dialog;
	private final Context context;

	public ActionSheet(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void show(String title, String[] items, final Method.Action1<Integer> onSelect) {
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 20, 0, 20);
		titleView.setText(title);
		sheet.addView(titleView);
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than the loop
			// counter.
			final int index = i;
			Button button = new Button(context);
			button.setText(items[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSelect.invoke(index);
				}
			});
			sheet.addView(button);
		}
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setTextColor(Color.RED);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		sheet.addView(cancel);
		dialog.setContentView(sheet);
		// Window settings come after setContentView, once the dialog has its content; the
		// transparent background drops the dialog frame, and the layout spans the full screen
		// width.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void hide() {
		dialog.dismiss();
	}
}
