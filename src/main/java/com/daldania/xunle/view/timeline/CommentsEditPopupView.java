/*
 * Wraps a ChatEditViewer in a bottom popup for typing a comment or reply and for sending flowers,
 * and acts as the viewer's text callback. showAsDropDown stores the reply prefix, target uid and
 * comment id. Later, the viewer calls sendMsg or sendFlowers, which pass these values with the
 * user's input to the ICommentsEditCallBack given at show time.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.view.chatedit.ChatEditViewer;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg;
import com.daldania.xunle.view.chatedit.ICommentsEditCallBack;
import com.daldania.xunle.view.chatedit.ITextEditCallBack;
import com.daldania.xunle.view.common.MyTipsDialog;

public class CommentsEditPopupView implements FlowerSendViewDimBg.IFlowerSendCallback, ITextEditCallBack {
    
    private Context context = null;
    private PopupWindow popupWindow = null;
    private ChatEditViewer chatEditViewer = null;
    private String commentId=null;
    private String replyInfo = null;
    private String toUId = null;
    
    ICommentsEditCallBack commentsEditCallBackack = null;
    FlowerSendViewDimBg.IFlowerSendCallback flowerSendCallback = null;
    
    public void serFlowerSendCallback(FlowerSendViewDimBg.IFlowerSendCallback fcb) {
    	flowerSendCallback = fcb;
    }
    
    public CommentsEditPopupView(Context context) {
        initCommentsEditPopupView(context);
    }
    
    /**
     * The hint is "评论" only when replyInfo is empty and the editor holds no text; otherwise it is
     * replyInfo. The flower count is updated and input opened only after showAtLocation has put
     * the popup on screen.
     */
    public void showAsDropDown(View view, String replyInfo, String toUId, String commentId, int flowerCount, ICommentsEditCallBack commentsEditCallBackack) {
        this.replyInfo = replyInfo;
        this.toUId = toUId;
        this.commentId=commentId;
        this.commentsEditCallBackack = commentsEditCallBackack;
        chatEditViewer.setTextEditCallBack(this);
        chatEditViewer.setBeansGone();
        chatEditViewer.setParentView(view);
        if (TextUtils.isEmpty(replyInfo) && !hasContent()) {
            chatEditViewer.setTextHint("评论");
        } else {
            chatEditViewer.setTextHint(replyInfo);
        }
        popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
	    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	    
	    chatEditViewer.updateFlowerCount(flowerCount);
	    chatEditViewer.ShowInput();
    }
    
    public void dismiss() {
    	popupWindow.dismiss();
    }
    
    public void setEditTextView(String str) {
    	chatEditViewer.getEditText().setText(str);
    }
    
    /**
     * Text left in the editor from an earlier showing counts as content, which makes the hint use
     * replyInfo.
     */
    private boolean hasContent() {
        String content = chatEditViewer.getEditText().getText().toString();
        return content != null && !content.equals("");
    }
    
    private void initCommentsEditPopupView(Context context) {
        this.context = context;
        chatEditViewer = new ChatEditViewer(context);
        // The fourth argument makes the window focusable from the start, so the editor inside it
        // can take keyboard input.
        popupWindow = new PopupWindow(chatEditViewer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

	@Override
	public void sendMediaMessage(MessageType type, String localURL,
			String obstructImage) {
	}

	@Override
	public void sendMsg(String msg) {
		if (commentsEditCallBackack != null) {
            // With a target uid, the stored replyInfo is put before the message, so a reply
            // reaches the callback as prefix plus text. With no target, the callback gets ": "
            // followed by the text.
            if (toUId != null && !TextUtils.isEmpty(toUId)) {
                commentsEditCallBackack.sendCommments(replyInfo + msg, toUId, commentId);
            } else {
                commentsEditCallBackack.sendCommments(": " + msg, toUId, commentId);
            }
        }
		// The popup closes after every send, even when no callback is set.
		dismiss();
	}

	@Override
	public void onEditViewHeightChanged() {
	}

	@Override
	public void sendFlowers(int flowerCount) {
        if (commentsEditCallBackack != null) {
            // The check reads the viewer's own flowerCount, set by updateFlowerCount in
            // showAsDropDown, not the count requested. Below 1, a tips dialog shows and nothing is
            // sent. The popup stays open in both cases.
            if (chatEditViewer.flowerCount < 1) {
                MyTipsDialog.showFlowertipsDialog(context);
            }
            else
            	commentsEditCallBackack.sendFlowers(flowerCount, toUId,commentId);
        }
	}
}
