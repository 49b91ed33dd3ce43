/*
 * Wraps a Dialog in the mask_dialog style whose content is the dialog_view layout, with three text
 * actions: cancel, copy to the clipboard and place a call. Views and listeners are built once in
 * the constructor, so show and hide can be called repeatedly on one instance. Every action ends by
 * dismissing the dialog.
 */
package com.daldania.xunle.view.setting;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;

public class CustomServiceDialog {
	private Context mContext;
	private Dialog dialog;
	
	public CustomServiceDialog(final Context context){
		this.mContext = context;
		dialog = new Dialog(mContext,R.style.mask_dialog);
		LayoutInflater inflater = LayoutInflater.from(mContext); 
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_view, null);
		TextView cancelTextView = (TextView) layout.findViewById(R.id.cancel_phonenum);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		TextView copyTextView = (TextView) layout.findViewById(R.id.copy_phonenum);
		copyTextView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Uses the deprecated android.content.ClipboardManager.setText, hence the
				// suppressed warning.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    	cmb.setText("".trim());
		    	hide();
			}
		});
		TextView noTextView = (TextView) layout.findViewById(R.id.call_phonenum);
		noTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly and requires the CALL_PHONE permission;
				// without it, startActivity throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"".trim()));
				mContext.startActivity(intent);   
				hide();
			}
		});
		// The layout fills the dialog window in both dimensions.
		dialog.setContentView(layout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));  
		dialog.setFeatureDrawableAlpha(0, 0);
	}
	
	public void show(){
		dialog.show();
	}
	
	public void hide(){
		// dismiss leaves the Dialog object intact, so show can open it again.
		dialog.dismiss();
	}
}
