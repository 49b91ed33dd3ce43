/*
 * Shows a row of six attachment buttons inflated from chat_attach_view and turns each tap into a
 * call on an IAttachSendCallback supplied by the owner. One shared click listener is attached to
 * every button and picks the callback method by the tapped view's id. Taps made before
 * setAttachSendCallback is called, or after it is given null, are dropped.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldania.xunle.R;

public class AttachFileInputView extends LinearLayout {
    /**
     * Set after construction through setAttachSendCallback. It stays null until then, which makes
     * every tap a no-op.
     */
    private IAttachSendCallback attachSendCallback;

    public AttachFileInputView(Context context) {
        super(context);
        initAttachView(context);
    }

    public AttachFileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttachView(context);
    }

    public void setAttachSendCallback(IAttachSendCallback attachSendCallback) {
        this.attachSendCallback = attachSendCallback;
    }

    private Context context;
    private ImageButton sendImageView;
    private ImageButton sendCaptureView;
    private ImageButton sendVideoView;
    private ImageButton sendVoiceView;
    private ImageButton sendLocalVideoView;
    private ImageButton sendLocation;



    /**
     * Called from both constructors. MyClickListener is an instance field initializer, which runs
     * before the constructor body, so it is already assigned when it is handed to the buttons
     * here.
     */
    private void initAttachView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_attach_view, this);
        sendImageView = (ImageButton) findViewById(R.id.sendImageView);
        sendCaptureView = (ImageButton) findViewById(R.id.sendCaptureView);
        sendVideoView = (ImageButton) findViewById(R.id.sendVideoView);
        sendVoiceView = (ImageButton) findViewById(R.id.sendVoiceView);
        sendLocalVideoView = (ImageButton) findViewById(R.id.sendLocalVideoView);
        sendLocation = (ImageButton) findViewById(R.id.send_location);
        sendImageView.setOnClickListener(MyClickListener);
        sendCaptureView.setOnClickListener(MyClickListener);
        sendVideoView.setOnClickListener(MyClickListener);
        sendVoiceView.setOnClickListener(MyClickListener);
        sendLocalVideoView.setOnClickListener(MyClickListener);
        sendLocation.setOnClickListener(MyClickListener);
    }


    /**
     * The ids match the layout inflated in initAttachView. A view whose id is outside these cases
     * is ignored.
     */
    View.OnClickListener MyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (attachSendCallback != null) {
                switch (v.getId()) {
                    case R.id.sendImageView:
                        attachSendCallback.onSendImageClick();
                        break;
                    case R.id.sendCaptureView:
                        attachSendCallback.onSendCaptureClick();
                        break;
                    case R.id.sendVideoView:
                        attachSendCallback.onSendVideoClick();
                        break;

                    case R.id.sendLocalVideoView:
                        attachSendCallback.onSendLocalVideoClick();
                        break;
                    case R.id.sendVoiceView:
                        attachSendCallback.onSendVoiceClick();
                        break;

                    case R.id.send_location:
                        attachSendCallback.onSendLoactionClick();

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Implemented by the owning view. Each of the six methods corresponds to one button and takes
     * no arguments, so the implementer decides what picker or screen to open.
     */
    public interface IAttachSendCallback {
        void onSendImageClick();
        void onSendCaptureClick();
        void onSendVideoClick();
        void onSendLocalVideoClick();
        void onSendVoiceClick();
        void onSendLoactionClick();
    }
}
