/*
 * Shows a full-width confirmation panel at the bottom of the screen with delete and cancel buttons
 * for a comment. showAsDropDown stores the callback and list position. The shared click listener
 * passes them back with code 17 for delete, or 16 for cancel or a tap on the blank area, and then
 * dismisses the panel.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.daldania.xunle.R;

public class CommentDeletePopupView {
    
    private Context context = null;
    private PopupWindow popupWindow = null;
    private View mView = null;
    
    private View blankView = null;
    private Button deleteButton = null;
    private Button cancelButton = null;
    
    private ICommentDeleteOnClick commentDeleteOnClick = null;
    private int position;
    
    /**
     * id is 17 when delete was tapped and 16 otherwise; position is the value given to the latest
     * show call.
     */
    public interface ICommentDeleteOnClick {
        public void onCommentDeleteButtonClick(int id, int position);
    }
    
    public CommentDeletePopupView(Context context) {
        initCommentDeletePopupView(context);
    }
    
    /**
     * Despite its name, this places the panel with showAtLocation at the bottom of the window
     * holding view, with no offset. Focus and soft-input settings are set before showing so they
     * apply to this showing.
     */
    public void showAsDropDown(View view, int position, ICommentDeleteOnClick commentDeleteOnClick) {
        this.commentDeleteOnClick = commentDeleteOnClick;
        this.position = position;
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    
    public void dismiss(){
        popupWindow.dismiss();
    }
    
    private void initCommentDeletePopupView(Context context) {
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.timeline_comment_delete_pop_view, null);
        popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initView();
    }
    
    private void initView() {
        
        blankView = mView.findViewById(R.id.blankView);
        deleteButton = (Button) mView.findViewById(R.id.deleteButton);
        cancelButton = (Button) mView.findViewById(R.id.cancelButton);
        
        
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts as the cancel code, so the cancel button and blankView, which has no
                // branch of its own, both report 16.
                int i = 16;
                if (v == deleteButton) {
                    i = 17;
                }
                if (commentDeleteOnClick != null) {
                    commentDeleteOnClick.onCommentDeleteButtonClick(i, position);
                }
                // Every tap closes the panel after the callback runs, whether or not a callback
                // was set.
                dismiss();
            }
        };
        deleteButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        blankView.setOnClickListener(clickListener);
    }
}
