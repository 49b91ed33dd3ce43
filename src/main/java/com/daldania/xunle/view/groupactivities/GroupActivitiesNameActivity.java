/*
 * Edits one text field of a group activity, either its name or its introduction, chosen by an int
 * extra, and hands the edited text back to the caller as an activity result. onCreate reads the
 * extras, binds the views, sets up only the field for the chosen mode and raises the soft
 * keyboard. A shared TextWatcher keeps a live length counter and marks the text as changed. The
 * title-bar save button and the dialog's save button both go through saveData, which checks the
 * mode's length range before it sets RESULT_OK with the text under RESULT_DATA.
 */
package com.daldania.xunle.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.view.AbstractActivity;

public class GroupActivitiesNameActivity extends AbstractActivity {

    private Context context = this;
    private TextView titleTextView;
    private TextView saveTextView;
    private InputMethodManager imm;
    private EditText nameEdittext;
    private EditText introduceEdittext;
    private TextView textNumTextView;//字总数
    private TextView textTotalNumTextView;
    /**
     * Mode selector, read once in initData; every branch that picks the visible field, the counter
     * maximum, the prompt or the length range checks it against the two FROM_ACTIVITIES_*
     * constants.
     */
    private int fromType;
    public final static int FROM_ACTIVITIES_NAME_TYPE = 0;
    public final static int FROM_ACTIVITIES_INTRODUCE_TYPE = 1;
    public final static String FROM_ACTIVITIES_TYPE = "FROM_ACTIVITIES_TYPE";
    public final static String DATA_NAME = "DATA_NAME";
    public final static String DATA_INTRODUCE = "DATA_INTRODUCE";
    public final static String RESULT_DATA = "RESULT_DATA";
    /**
     * Set by the watcher on any edit made after the listener is attached; together with isHasValue
     * it decides whether leaving shows the save prompt.
     */
    private boolean isTextChanged = false;
    /**
     * True only when the field was pre-filled with non-empty text from the extras.
     */
    private boolean isHasValue = false;
    private String name;
    private String introduce;
    /**
     * Prompt text for the save dialog; initTitle replaces the generic default with a mode-specific
     * one.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activities_input_name_activity);
        // Order matters: initData sets fromType and the starting text that initTitle reads, and
        // findView binds the views that initTitle fills.
        initData();
        findView();
        initTitle();
        // The manager is kept for hideInputMthod; SHOW_FORCED raises the keyboard right away, so
        // the user can type without tapping the field.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing mode extra falls back to name mode; either string extra may be null, which
        // TextUtils.isEmpty and setText in initTitle accept.
        fromType = intent.getIntExtra(FROM_ACTIVITIES_TYPE, FROM_ACTIVITIES_NAME_TYPE);
        name = intent.getStringExtra(DATA_NAME);
        introduce = intent.getStringExtra(DATA_INTRODUCE);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // Ignores the callback arguments and reads the whole length of the field the mode shows;
        // e.g. typing a fifth character into a four-character name sets the counter to 5.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int textLength = 0;
            if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
                textLength = nameEdittext.getText().toString().length();
            } else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
                textLength = introduceEdittext.getText().toString().length();
            }
            isTextChanged = true;
            textNumTextView.setText(String.valueOf(textLength));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable editable) {

        }
    };

    private void initTitle() {
        int textNum = 0;
        message = "是否保存";
        if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
            titleTextView.setText(R.string.activity_name);
            nameEdittext.setVisibility(View.VISIBLE);
            nameEdittext.setText(name);
            if (!TextUtils.isEmpty(name)) {
                textNum = name.length();
                // Puts the cursor at the end of the pre-filled text.
                nameEdittext.setSelection(textNum);
                isHasValue = true;
            }
            // The listener is attached after setText, so pre-filling the field does not count as
            // an edit or set isTextChanged.
            nameEdittext.addTextChangedListener(textWatcher);
            introduceEdittext.setVisibility(View.GONE);
            // The counter reads as current over maximum, e.g. 12 beside /25; both maximums match
            // the upper bounds checked in saveData.
            textTotalNumTextView.setText("/25");
            message = "活动名称已修改，是否保存？";
        } else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
            titleTextView.setText(R.string.group_activity_introduce);
            nameEdittext.setVisibility(View.GONE);
            introduceEdittext.setVisibility(View.VISIBLE);
            introduceEdittext.setText(introduce);
            if (!TextUtils.isEmpty(introduce)) {
                textNum = introduce.length();
                introduceEdittext.setSelection(textNum);
                isHasValue = true;
            }
            introduceEdittext.addTextChangedListener(textWatcher);
            textTotalNumTextView.setText("/300");
            message = "活动介绍已修改，是否保存？";
        }
        // Starting counter value: the pre-filled length, or 0 when the extra was null or empty.
        textNumTextView.setText(String.valueOf(textNum));
        saveTextView.setText(R.string.group_activities_save);
    }

    private void findView() {
        titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
        saveTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
        textNumTextView = (TextView) findViewById(R.id.signature_txt_size);
        textTotalNumTextView = (TextView) findViewById(R.id.signature_txt_total_size);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        nameEdittext = (EditText) findViewById(R.id.group_activities_input_name_edittext);
        introduceEdittext = (EditText) findViewById(R.id.group_activities_input_introduce_edittext);
    }

    public void onClickBack(View view) {
        // Prompts only when a non-empty starting value was edited; opening with an empty field,
        // typing and pressing back just finishes. The keyboard is hidden before the dialog opens.
        if (isShowDialog()) {
            hideInputMthod();
            showSaveDialog();
        } else {
            finish();
        }
    }

    /**
     * On a length outside the mode's range it shows a hint toast and returns, so the activity
     * stays open and no result is set; e.g. a three-character name fails the 4 to 25 check and a
     * 20-character introduction passes 15 to 300. On success the text goes back under RESULT_DATA
     * with RESULT_OK.
     */
    public void saveData() {
        Intent intent = new Intent();
        if (fromType == FROM_ACTIVITIES_NAME_TYPE) {
            name = nameEdittext.getText().toString();
            if (!InputValidator.isCharLengthInRange(name, 4, 25)) {
                ToastUtils.showToastRes(R.string.group_activity_name_hint, context);
                return;
            }
            intent.putExtra(RESULT_DATA, name);
        } else if (fromType == FROM_ACTIVITIES_INTRODUCE_TYPE) {
            introduce = introduceEdittext.getText().toString();
            if (!InputValidator.isCharLengthInRange(introduce, 15, 300)) {
                ToastUtils.showToastRes(R.string.group_activity_desc_hint, context);
                return;
            }
            intent.putExtra(RESULT_DATA, introduce);
        }
        hideInputMthod();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void hideInputMthod() {
        View focusView = getCurrentFocus();
        // hideSoftInputFromWindow needs the focused view's window token, so nothing is hidden when
        // no view has focus.
        if (imm != null && imm.isActive() && focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private boolean isShowDialog() {
        return isHasValue && isTextChanged;
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick save or discard. Save runs saveData; if the check
        // fails, the dialog has already closed and the activity stays open with the toast. Discard
        // finishes without calling setResult, so the caller gets the default canceled result.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveData();
                    }
                })
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }
}
