/*
 * Edits one profile text (signature, interest or nickname, chosen by the KEY_TITLEFLAG extra) and
 * returns it to the caller. onCreate picks the layout, and initView attaches the text watcher
 * before initData loads the earlier KEY_CONTENT. The prefilled text therefore already passes
 * through the watcher, which sets the length cap, the counter and str_content. Save returns
 * str_content and the flag with RESULT_CODE. Back and the back key compare the trimmed text with
 * lastContent and ask whether to save when they differ.
 */
package com.daldania.xunle.view.setting.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.emoji.EmojiSpanner;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

public class EditInputActivity extends AbstractActivity {
	public static final String TAG = "EditInputActivity";
	public static final int TITLE_FLAG_SIGNATURE = 2000;
	public static final int TITLE_FLAG_INTEREST = 2001;
	public static final int TITLE_NICKNAME = 2002; //昵称
	private Intent intent;
	private TextView tv_title;
	private TextView tv_number;
	private EditText et_content;
	public static final int REQUEST_CODE = 1002;
	public static final int RESULT_CODE = 1001;
	public static final String KEY_TITLEFLAG = "KEY_TITLEFLAG";
	public static final String KEY_CONTENT = "KEY_CONTENT";
	private String str_content;
	private String lastContent;
	private int flag = TITLE_FLAG_SIGNATURE;
	private Context context = this;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if (intent != null) {
			// A missing flag gives 0, and then no layout is set here.
			flag = intent.getIntExtra(KEY_TITLEFLAG, 0);
			if (flag != 0 ) {
				if (flag == TITLE_NICKNAME) {
					setContentView(R.layout.nickname_activity);
				}else {
					setContentView(R.layout.signature_activity);
				}
			}
		}
		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Forces the soft keyboard open on entry; closeInputMethod hides it again before each
			// finish.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.et_signature);
		tv_title = (TextView) findViewById(R.id.signature_title);
		tv_number = (TextView) findViewById(R.id.signature_txt_size);
		tv_number.setText("0");
		// Added before initData so that setText on the old content fires it, giving str_content a
		// value even if the user saves without typing.
		et_content.addTextChangedListener(textWatcher);
		initData();
	}

	private void initData() {
		if (intent != null) {
			lastContent = intent.getStringExtra(KEY_CONTENT);
			int titleStr = 0;
			switch (flag) {
			case TITLE_FLAG_SIGNATURE:
				titleStr = R.string.register_signature_str;
				break;
			case TITLE_FLAG_INTEREST:
				titleStr = R.string.register_signature_str;
				break;
			case TITLE_NICKNAME:
				titleStr = R.string.user_nickname;
				break;
			default:
				break;
			}
			tv_title.setText(getResources().getString(titleStr));
			if (lastContent != null && !lastContent.equals("")) {
				CharSequence expressionString = ExpressionUtil
						.getExpressionString(context, lastContent, false);
				et_content.setText(expressionString);
				et_content.setSelection(et_content.getText().length());
			} else {
				// Normalised to an empty string so that the trimmed-text comparison in onClickBack
				// and onKeyDown treats an empty field as unchanged.
				lastContent = "";
			}
		}
	}

	/**
	 * 动态修改已输入文字的数量
	 */
	private int showTextViewCount(String characterSequence) {
		int emojiCount = EmojiSpanner
				.countEmojis(context, characterSequence);
		int countInEmojis = EmojiSpanner.emojiCodeLength(context,
				characterSequence);
		// Counted length = plain characters + 2 per emoji. Example: if EmojiSpanner finds one
		// emoji spanning 6 of 8 characters, the count is (8 - 6) + 2 = 4.
		int numberLength = (characterSequence.length() - countInEmojis)
				+ 2 * emojiCount;
		tv_number.setText(String.valueOf(numberLength));
		return numberLength;
	}

	/**
	 * 保存
	 * 
	 */
	public void onClickSave(View view) {
		Intent intent = new Intent();
		// str_content is the untrimmed text from afterTextChanged, while the change check compares
		// trimmed text.
		intent.putExtra(KEY_CONTENT, str_content);
		intent.putExtra(KEY_TITLEFLAG, flag);
		setResult(RESULT_CODE, intent);
		closeInputMethod();
		finish();
	}

	/**
	 * 返回
	 * 
	 */
	public void onClickBack(View view) {
		if (!et_content.getText().toString().trim().equals(lastContent)) {
			checkChange();
		} else {
			closeInputMethod();
			finish();
		}
	}

	/**
	 * 检测编辑有没有改变 ,提示是否保存
	 * 
	 */
	private void checkChange() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditInputActivity.this);
		builder.setTitle("提示");
		builder.setMessage("编辑内容已经改变,是否保存?");
		builder.setNegativeButton("放弃",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						closeInputMethod();
						finish();
					}
				});
		builder.setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// onClickSave does not use its view argument, so null is passed.
						onClickSave(null);
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key with changed text is consumed; other keys and unchanged text go to the
		// default handling.
		if ((!et_content.getText().toString().trim().equals(lastContent))
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			checkChange();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeInputMethod() {
		View focusView = this.getCurrentFocus();
		if ((imm != null) && (imm.isActive()) && (focusView != null)) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editContent = et_content.getText();
			int emojiCount = EmojiSpanner.countEmojis(context, editContent
					.toString());
			int countInEmojis = EmojiSpanner.emojiCodeLength(context,
					editContent.toString());
			int emojiCountLength = 0; //表情总长度
			// The cap grants 10 counted units, 2 per emoji, and adds the emojis' own character
			// length so their codes fit: n emojis (1 to 5) give countInEmojis + 10 - 2n. Example:
			// two emojis spanning 8 characters give a cap of 14, leaving room for 6 plain
			// characters. More than five emojis leave the cap at 0, so the length filter lets no
			// further text be typed in.
			switch (emojiCount) {
			case 0:
				emojiCountLength = 10;
				tv_number.setText(String.valueOf(editContent.toString().length()));
				break;
			case 1:
				emojiCountLength = countInEmojis + 8;
				break;
			case 2:
				emojiCountLength = countInEmojis + 6;
				break;
			case 3:
				emojiCountLength = countInEmojis + 4;
				break;
			case 4:
				emojiCountLength = countInEmojis + 2;
				break;
			case 5:
				emojiCountLength = countInEmojis;
				break;
			default:
				break;
			}
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					emojiCountLength) });
			showTextViewCount(editContent.toString());
		};

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		};

		public void afterTextChanged(Editable s) {
			str_content = s.toString();
		};
	};
}
