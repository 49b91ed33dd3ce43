/*
 * Lets the user edit one contact string, kept under the key "plain" in the map that mAgent.d()
 * yields. onCreate fills the field from that map when a value is there. save puts the trimmed text
 * back, creating the holder object and the map when missing, hands the holder to mAgent.a, and
 * submits mAgent.n() on the app executor. Back closes without saving, while the save button saves
 * and then finishes.
 */
package com.daldania.xunle.view.umeng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrevex.mobile.android.app.AppUtils;
import com.umeng.fb.a_2;
import com.umeng.fb.d.d;
import com.daldania.xunle.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the contact (QQ, phone, mail) that goes with the user's feedback.
 */
public class ContactActivity extends Activity {
	private static final String KEY_PLAIN = "plain";

	private a_2 mAgent;
	private EditText contactEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		mAgent = new a_2(this);
		contactEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
		d info = mAgent.d();
		// Any step may be null, so the field stays empty unless a stored value exists.
		if (info != null && info.e() != null && info.e().get(KEY_PLAIN) != null) {
			contactEdit.setText(info.e().get(KEY_PLAIN));
		}
		findViewById(R.id.umeng_fb_contact_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.umeng_fb_contact_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
	}

	private void save() {
		d info = mAgent.d();
		if (info == null) {
			info = new d();
		}
		Map<String, String> contact = info.e();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put(KEY_PLAIN, contactEdit.getText().toString().trim());
		info.a(contact);
		mAgent.a(info);
		// mAgent.n() runs on the executor, so the finish() after save() does not wait for it.
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				mAgent.n();
			}
		});
	}
}
