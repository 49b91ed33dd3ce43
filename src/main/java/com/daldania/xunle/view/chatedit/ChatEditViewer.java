/*
 * Provides the chat composer bar: a text field with emoji support, a send or "more" button, a
 * flower button, a hold-to-talk voice mode, and two expandable panels (face picker and attachment
 * row). Construction inflates chat_edit_view. initView then finds the children and registers this
 * view as callback for both panels, and initButtonClick installs the listeners. User actions flow
 * out through ITextEditCallBack (text, flowers, media, height changes) and IAudioRecordCallBack
 * (recording UI state). Attachment taps launch pickers with startActivityForResult on the hosting
 * Activity. The two panels are kept mutually exclusive, and the text field and voice layout swap
 * places.
 */
package com.daldania.xunle.view.chatedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.util.DensityUtil;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.util.media.ImagePathHolder;
import com.daldania.xunle.view.group.PickLocationActivity;
import com.daldania.xunle.view.setting.TipsUtils;
import com.daldania.xunle.view.timeline.FlowerSendPopupView;
import com.daldania.xunle.view.video.VideoRecorderActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ChatEditViewer extends LinearLayout implements AttachFileInputView.IAttachSendCallback,
        FaceInputViewer.IFaceInputCallback, FlowerSendViewDimBg.IFlowerSendCallback {
    private static int FACECOUNTPERPAGE = 3 * 9;
    private Context context;
    private ImageButton flowerButton;
    private ImageButton faceButton;
    private EditText msgEditText;
    private ImageButton sendButton;
    private ImageButton moreButton;


    private FaceInputViewer faceInputViewer;
    private AttachFileInputView attachFileInputView;

    private ITextEditCallBack textEditCallBack;

    private Animation translateAnimation;
    private Animation alphaAnimation;
    private LinearLayout parentLayout;

    private TextView flowerCountTextView;
    private boolean isNeedMoreButton;
    private boolean isGroup;

    public boolean isTimeout;
    public int flowerCount;
    private View parentView;

    /**
     * Chooses which of the two right-hand buttons shows. With true, the text watcher keeps
     * swapping between them as the field becomes empty or non-empty. With false, the send button
     * stays and moreButton stays hidden.
     */
    public void setNeedMoreButton(boolean isNeedMoreButton) {
        this.isNeedMoreButton = isNeedMoreButton;
        if (isNeedMoreButton) {
            moreButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
        } else {
            moreButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        }

    }

    /**
     * In group mode the flower button and count are hidden, and updateFlowerCount ignores new
     * counts.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        if (isGroup) {
            flowerButton.setVisibility(GONE);
            flowerCountTextView.setVisibility(GONE);
        } else {
            flowerButton.setVisibility(VISIBLE);
            flowerCountTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the flower controls without changing isGroup, so a later updateFlowerCount call still
     * updates their image and text.
     */
    public void setBeansGone(){
        flowerButton.setVisibility(GONE);
        flowerCountTextView.setVisibility(GONE);
    }

    public ChatEditViewer(Context context) {
        super(context);
        initChatEditViewerw(context);
    }

    public ChatEditViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChatEditViewerw(context);
    }

    /**
     * Receives every outgoing action. Each use checks for null, so without a callback the sends,
     * flowers, audio messages and height notifications are dropped.
     */
    public void setTextEditCallBack(ITextEditCallBack textEditCallBack) {
        this.textEditCallBack = textEditCallBack;

    }

    /**
     * Applies emoji spans only; face-code parsing is skipped because parseFaceString is false.
     */
    public void setTextHint(String text) {
        SpannableString spanStr = ExpressionUtil.getExpressionString(context, text, false);
        msgEditText.setHint(spanStr);
    }

    public void setText(String text) {
        SpannableString spanStr = ExpressionUtil.getExpressionString(context, text, false);
        msgEditText.setText(spanStr);
    }

    public ImageButton getSendView() {
        return sendButton;
    }

    /**
     * Unlike hideAll, also dismisses the soft keyboard.
     */
    public void hideAllInput() {
        faceInputViewer.setVisibility(GONE);
        attachFileInputView.setVisibility(GONE);
        showKeyBoard(false);
    }

    public void hideAll() {
        faceInputViewer.setVisibility(GONE);
        attachFileInputView.setVisibility(GONE);
    }

    /**
     * Focuses the field and then, after a 500 ms delay on a Timer thread, toggles the soft
     * keyboard. Toggling shows the keyboard when it is hidden and hides it when it is already
     * shown.
     */
    public void ShowInput() {

        msgEditText.requestFocus();


        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);


    }


    /**
     * Showing targets this view, while hiding goes through this view's window token.
     */
    private void showKeyBoard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow)
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        else
            imm.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


    }

    /**
     * Inflation must come first: initView looks up children of the inflated layout, and
     * initButtonClick uses those references.
     */
    private void initChatEditViewerw(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_edit_view, this);
        initView();
        initButtonClick();

    }

    private RelativeLayout voiceLayout;
    private ImageButton keyboardButton;
    private ImageButton voiceButton;
    private TextView voiceButtonTextview;


    private void initView() {
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        flowerCountTextView = (TextView) findViewById(R.id.flowerCountText);
        flowerButton = (ImageButton) findViewById(R.id.flowerButton);
        faceButton = (ImageButton) findViewById(R.id.faceButton);
        msgEditText = (EditText) findViewById(R.id.msgEditText);
        sendButton = (ImageButton) findViewById(R.id.sendButton);
        moreButton = (ImageButton) findViewById(R.id.moreButton);
        voiceButton = (ImageButton) findViewById(R.id.voiceButton);
        keyboardButton = (ImageButton) findViewById(R.id.keyboardButton);
        voiceButtonTextview = (TextView) findViewById(R.id.voiceButtonTextview);
        voiceLayout = (RelativeLayout) findViewById(R.id.voiceLayout);

        faceInputViewer = (FaceInputViewer) findViewById(R.id.faceInputViewer);
        attachFileInputView = (AttachFileInputView) findViewById(R.id.attachInputView);
        faceInputViewer.setFaceInputCallback(this);
        attachFileInputView.setAttachSendCallback(this);

        // Both panels start hidden. Afterwards, at most one of them is made visible at a time.
        faceInputViewer.setVisibility(GONE);
        attachFileInputView.setVisibility(GONE);



        // This runs during construction, before any caller can use setNeedMoreButton.
        // isNeedMoreButton is therefore still false, and the send button is shown.
        if (isNeedMoreButton) {
            moreButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);

        } else {
            moreButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        }
        showKeyBoard(false);

        // Cached for the drag threshold used in the voice button's move handling.
        screenHeight = DensityUtil.getScreenHeight(context);
    }

    /**
     * A count of zero swaps the button to the "none" image. The field is stored only outside group
     * mode, and the flower click handler compares it with 11.
     */
    public void updateFlowerCount(int flowerCount) {
        if (!isGroup) {
            TipsUtils.showFlowerCountView(flowerCount, flowerCountTextView);
            if (flowerCount == 0) {
                flowerButton.setImageResource(R.drawable.chat_flower_btn_none);
            } else {
                flowerButton.setImageResource(R.drawable.chat_flower_btn);
            }
            this.flowerCount = flowerCount;
        }
    }

    //按钮监听事件
    private void initButtonClick() {
        // One listener serves six views, which it tells apart by identity.
        OnClickListener buttonClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowerButton.equals(v)) {
                    showKeyBoard(false);
                    // With fewer than 11 flowers, a tap sends one directly; for example,
                    // flowerCount 10 sends 1. From 11 up, a FlowerSendPopupView is shown with this
                    // view as its callback, and it reports back through sendFlowers. The popup
                    // anchors under parentView when that is set, otherwise under parentLayout.
                    if (flowerCount < 11) {
                        if (textEditCallBack != null) {
                            textEditCallBack.sendFlowers(1);
                        }
                    } else {
                        if (parentView != null) {
                            new FlowerSendPopupView(context, ChatEditViewer.this).showAsDropDown(parentView);
                        } else {
                            new FlowerSendPopupView(context, ChatEditViewer.this).showAsDropDown(parentLayout);
                        }
                    }
                } else if (faceButton.equals(v)) {
                    // The keyboard is dismissed before a panel opens so the two do not stack. The
                    // callback lets the host re-layout after the height change.
                    showKeyBoard(false);
                    faceInputViewer.setVisibility(VISIBLE);
                    attachFileInputView.setVisibility(GONE);
                    if (textEditCallBack != null) {
                        textEditCallBack.onEditViewHeightChanged();
                    }
                } else if (msgEditText.equals(v)) {
                    // Tapping the field closes both panels so the keyboard can take their place.
                    faceInputViewer.setVisibility(GONE);
                    attachFileInputView.setVisibility(GONE);
                    if (textEditCallBack != null) {
                        textEditCallBack.onEditViewHeightChanged();
                    }
                } else if (moreButton.equals(v)) {
                    showKeyBoard(false);
                    attachFileInputView.setVisibility(VISIBLE);
                    faceInputViewer.setVisibility(GONE);
                    if (textEditCallBack != null) {
                        textEditCallBack.onEditViewHeightChanged();
                    }

                } else if (sendButton.equals(v)) {
                    // Empty text is ignored. After a send the field is cleared, which also brings
                    // moreButton back when isNeedMoreButton is set.
                    if (textEditCallBack != null) {
                        String sendMsg = msgEditText.getText().toString();
                        if (!TextUtils.isEmpty(sendMsg)) {
                            textEditCallBack.sendMsg(sendMsg);
                            msgEditText.setText("");
                        }
                    }
                } else if (keyboardButton.equals(v)) {


                    // Reverses onSendVoiceClick, returning to text mode with the keyboard up.
                    showKeyBoard(true);
                    faceInputViewer.setVisibility(GONE);
                    attachFileInputView.setVisibility(GONE);

                    msgEditText.setVisibility(VISIBLE);
                    faceButton.setVisibility(VISIBLE);
                    voiceLayout.setVisibility(GONE);
                    keyboardButton.setVisibility(GONE);


                }

            }

        };
        keyboardButton.setOnClickListener(buttonClick);
        flowerButton.setOnClickListener(buttonClick);
        faceButton.setOnClickListener(buttonClick);
        sendButton.setOnClickListener(buttonClick);
        moreButton.setOnClickListener(buttonClick);
        msgEditText.setOnClickListener(buttonClick);
        // Hold-to-talk. Returning true for every action keeps the gesture on this button, so it
        // receives the moves and the final up or cancel.
        voiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recording starts on press even without an audioRecordCallBack. The
                        // timeout callback passed to the host stops the recording, tells the host
                        // to stop its record UI and sends the file as an audio message.
                        AudioUtils.startRecording();
                        if (audioRecordCallBack != null) {
                            audioRecordCallBack.startRecord(new IRecordTimeoutCallBack() {
                                @Override
                                public void onTimeout() {
                                    AudioUtils.stopRecording();
                                    String recordPath = AudioUtils.getOutputPath();
                                    if (audioRecordCallBack != null) {
                                        audioRecordCallBack.stopRecord();
                                    }
                                    if (textEditCallBack != null) {
                                        textEditCallBack.sendMediaMessage
                                                (MessageType.AUDIO_MESSAGE, recordPath, null);
                                    }
                                }
                            });
                        }
                        // While the button is held, the label shows the release prompt.
                        voiceButtonTextview.setText("松开  结束");
                        break;
                    case MotionEvent.ACTION_UP:
                        voiceButtonTextview.setText("按住  说话");
                        if (AudioUtils.isRecording()) {
                            // A release above the button's top edge (negative y) discards the
                            // clip: recording stops but nothing is sent.
                            if (event.getY() < 0) {
                                AudioUtils.stopRecording();
                                if (audioRecordCallBack != null) {
                                    audioRecordCallBack.stopRecord();
                                }

                            } else {
                                AudioUtils.stopRecording();
                                String recordPath = AudioUtils.getOutputPath();

                                // Clips under 1000 ms are reported through timeShort and not sent.
                                // stopRecord is not called on this path.
                                if (AudioUtils.getDurationMillis(Uri.parse(recordPath)) < 1000) {
                                    if (audioRecordCallBack != null) {
                                        audioRecordCallBack.timeShort();
                                    }

                                    return true;
                                }
                                if (audioRecordCallBack != null) {
                                    audioRecordCallBack.stopRecord();
                                }

                                if (textEditCallBack != null) {
                                    textEditCallBack.sendMediaMessage
                                            (MessageType.AUDIO_MESSAGE, recordPath, null);
                                }

                            }
                        }
                        break;

                    // A cancelled gesture stops and discards the clip, the same as a release above
                    // the button.
                    case MotionEvent.ACTION_CANCEL:
                        voiceButtonTextview.setText("按住  说话");
                        if (AudioUtils.isRecording()) {
                            AudioUtils.stopRecording();
                            if (audioRecordCallBack != null) {
                                audioRecordCallBack.stopRecord();
                            }
                        }
                        break;

                    // Handles moves and any other action. The finger's y relative to the button is
                    // compared with -(screenHeight / 2 - bar height * 2). For a 1920 px screen and
                    // a 100 px bar, the threshold is -(960 - 200) = -760. Dragging more than 760
                    // px above the button reports cancelRecord(1); anything else reports
                    // cancelRecord(0). Only the host's indicator changes here; whether the clip is
                    // kept is decided on release by the y < 0 test.
                    default:
                        DebugLog.logDebug("MC", "event.getY()---->" + event.getY());
                        DebugLog.logDebug("MC", "---->" + (screenHeight / 2 - ChatEditViewer.this.getHeight() * 2));
                        if (event.getY() < -(screenHeight / 2 - ChatEditViewer.this.getHeight() * 2)) {
                            if (audioRecordCallBack != null) {
                                audioRecordCallBack.cancelRecord(1);
                            }

                        } else {
                            if (audioRecordCallBack != null) {
                                audioRecordCallBack.cancelRecord(0);
                            }
                        }
                }
                return true;
            }
        });

        msgEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed for both its down and up events, so no newline is inserted.
                // The first event sends and clears the field, and the second finds it empty and
                // sends nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (textEditCallBack != null) {
                        String sendMsg = msgEditText.getText().toString();
                        if (!TextUtils.isEmpty(sendMsg)) {
                            textEditCallBack.sendMsg(sendMsg);
                            msgEditText.setText("");
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        msgEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes both panels and notifies the host. Losing focus changes
                // nothing.
                if (hasFocus) {
                    if (textEditCallBack != null) {
                        textEditCallBack.onEditViewHeightChanged();
                    }
                    faceInputViewer.setVisibility(GONE);
                    attachFileInputView.setVisibility(GONE);
                }
            }
        });


        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Applies only in more-button mode: any text shows send, and an empty field brings
                // moreButton back.
                if (isNeedMoreButton) {
                    if (s.length() > 0) {
                        moreButton.setVisibility(GONE);
                        sendButton.setVisibility(VISIBLE);
                    } else {
                        sendButton.setVisibility(GONE);
                        moreButton.setVisibility(VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getEditText() {
        return msgEditText;
    }


    /**
     * Feeds a synthetic delete key press and release to the field, so it removes whatever the
     * keyboard's delete key would remove at the cursor.
     */
    @Override
    public void onBackSpaceClick() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        msgEditText.onKeyDown(KeyEvent.KEYCODE_DEL, down);
        msgEditText.onKeyUp(KeyEvent.KEYCODE_DEL, up);
    }

    /**
     * Called from the face panel. It follows the same rules as the send button: empty text is
     * ignored, and the field is cleared after sending.
     */
    @Override
    public void onSendButtonClick() {
        if (textEditCallBack != null) {
            if (!TextUtils.isEmpty(msgEditText.getText().toString())) {
                textEditCallBack.sendMsg(msgEditText.getText().toString());
                msgEditText.setText("");
            }
        }

    }

    /**
     * Appends at the end of the text, not at the cursor position.
     */
    @Override
    public void onFaceSelected(SpannableString spannableString) {
        msgEditText.append(spannableString);
    }


    /**
     * Each launcher uses its own request code (1 camera, 2 recorder, 3 gallery, 4 local video, 100
     * location), and the hosting Activity's onActivityResult must tell them apart. The cast
     * requires this view's context to be an Activity.
     */
    @Override
    public void onSendImageClick() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, 3);
    }

    @Override
    public void onSendCaptureClick() {
        dispatchTakePictureIntent();


    }

    @Override
    public void onSendVideoClick() {
        Intent it = new Intent(context, VideoRecorderActivity.class);
        it.setFlags(3);
        ((Activity) context).startActivityForResult(it, 2);
    }

    /**
     * If no app resolves the capture intent, the tap does nothing. Otherwise a fresh path is
     * generated first and passed as EXTRA_OUTPUT, so the camera writes the photo there and the
     * result handler can read it back from ImagePathHolder.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) !=
                null) {
            // Create the File where the photo should go
            ImagePathHolder.generatePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImagePathHolder
                    .getPath())));
            ((Activity) context).startActivityForResult(takePictureIntent, 1);
        }
    }


    /**
     * Switches to voice mode: the hold-to-talk layout and keyboard button replace the text field
     * and face button, and both panels close. keyboardButton reverses this.
     */
    @Override
    public void onSendVoiceClick() {

        voiceLayout.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.VISIBLE);

        msgEditText.setVisibility(View.GONE);
        faceButton.setVisibility(View.GONE);

        faceInputViewer.setVisibility(GONE);
        attachFileInputView.setVisibility(GONE);


    }

    @Override
    public void onSendLocalVideoClick() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    private IAudioRecordCallBack audioRecordCallBack;


    private int screenHeight;

    public void setAudioRecordCallBack(IAudioRecordCallBack audioRecordCallBack) {
        this.audioRecordCallBack = audioRecordCallBack;
    }

    /**
     * Reached from the flower popup; forwards the chosen count to the host.
     */
    @Override
    public void sendFlowers(int count) {
        if (textEditCallBack != null) {
            textEditCallBack.sendFlowers(count);
        }
    }

    /**
     * Anchor for the flower popup. When it is null, the popup anchors under parentLayout.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }


    /**
     * Opens the location picker marked as coming from a location message, with the result arriving
     * under request code 100.
     */
    @Override
    public void onSendLoactionClick() {
        Intent intent = new Intent(context, PickLocationActivity.class);
        intent.putExtra(PickLocationActivity.KEY_FROM, PickLocationActivity.FROM_LOCATION_MSG);
        ((Activity) context).startActivityForResult(intent, 100);
    }
}
