/*
 * Shows a small popup beside an anchor view with either a praise and comment pair or a single
 * delete button, and reports which one was tapped. Each show call stores the callback, list
 * position and cancel-praise flag in fields. The one click listener built in initView reads those
 * fields later to pick the code it sends, then dismisses the popup. The view and window are made
 * once in the constructor and reused for every show, so state left by one show call, such as a
 * button's visibility, stays until another call changes it.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldania.xunle.R;
import com.daldania.xunle.util.DensityUtil;

public class AddonPopupView {
    
    private Context context = null;
    private PopupWindow popupWindow = null;
    private View mView = null;
    
    private LinearLayout addonLayout = null;
    private ImageButton praiseImageButton = null;
    private ImageButton commentImageButton = null;
    private ImageButton deleteImageButton = null;
    
    private IAddOnsOnClick addOnsOnClick = null;
    /**
     * Decides both which image the praise button shows and whether a tap on it reports 2 instead
     * of 1.
     */
    private boolean cacelPraise = false;    //是否是取消赞的状态
    private int position;                   //所在列表中的位置
    
    /**
     * Receives the tap code and the position stored by the latest show call: 1 for praise, 2 for
     * cancel praise, 4 for comment and 5 for delete.
     */
    public interface IAddOnsOnClick {
        public void onButtonClick(int id, int position);
    }
    
    public AddonPopupView(Context context) {
        initAddonPopupView(context);
    }
    
    public void showCommentsView(View v, int position, boolean cacelPraise, IAddOnsOnClick addOnsOnClick) {
        showAsDropDown(v, position, false, cacelPraise, addOnsOnClick);
    }
    
    public void showCommentsDynamicDetailView(View v, int position, boolean cacelPraise, IAddOnsOnClick addOnsOnClick){
    	showAsDropDownDynamicDetail(v, position, false, cacelPraise, addOnsOnClick);
    }
    
    public void showDeleteView(View v, int position, IAddOnsOnClick addOnsOnClick) {
        showAsDropDown(v, position, true, false, addOnsOnClick);
    }
    
    /**
     * The x offset moves the popup left by 40 dp for the delete layout or 140 dp for the praise
     * and comment layout. The y offset of minus the anchor height lifts it from below the anchor
     * so its top lines up with the anchor's top; for a 48 px anchor the popup starts 48 px higher
     * than a plain drop-down.
     */
    private void showAsDropDown(View v, int position, boolean isDeleteButtonView, boolean cacelPraise, IAddOnsOnClick addOnsOnClick) {
    	
        this.addOnsOnClick = addOnsOnClick;
        this.position = position;
        this.cacelPraise = cacelPraise;
        if (isDeleteButtonView) {
            addonLayout.setVisibility(View.GONE);
            deleteImageButton.setVisibility(View.VISIBLE);
            popupWindow.showAsDropDown(v, - DensityUtil.dpToPx(context, 40), - v.getHeight());
        } else {
            addonLayout.setVisibility(View.VISIBLE);
            deleteImageButton.setVisibility(View.GONE);
            if (cacelPraise) {
                praiseImageButton.setBackgroundResource(R.drawable.timeline_pop_cancel);
            } else {
                praiseImageButton.setBackgroundResource(R.drawable.timeline_pop_praise);
            }
            popupWindow.showAsDropDown(v, - DensityUtil.dpToPx(context, 140), - v.getHeight());
        }
        // These settings are changed while the window is already showing, so update() is needed
        // for them to take effect on the open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
    }
    
    
    /**
     * Follows the same flow as showAsDropDown, but the delete layout is offset 70 dp and the
     * comment button is hidden, leaving only praise in the row.
     */
    private void showAsDropDownDynamicDetail(View v, int position, boolean isDeleteButtonView, boolean cacelPraise, IAddOnsOnClick addOnsOnClick) {
    	
    	this.addOnsOnClick = addOnsOnClick;
        this.position = position;
        this.cacelPraise = cacelPraise;
        if (isDeleteButtonView) {
            addonLayout.setVisibility(View.GONE);
            deleteImageButton.setVisibility(View.VISIBLE);
            popupWindow.showAsDropDown(v, - DensityUtil.dpToPx(context, 70), - v.getHeight());
        } else {
            addonLayout.setVisibility(View.VISIBLE);
            deleteImageButton.setVisibility(View.GONE);
            commentImageButton.setVisibility(View.GONE);
            if (cacelPraise) {
                praiseImageButton.setBackgroundResource(R.drawable.timeline_pop_cancel);
            } else {
                praiseImageButton.setBackgroundResource(R.drawable.timeline_pop_praise);
            }
            popupWindow.showAsDropDown(v, - DensityUtil.dpToPx(context, 140), - v.getHeight());
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.update();
    }
    
    public void dismiss(){
    	popupWindow.dismiss();
    }
    
    private void initAddonPopupView(Context context) {
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.timeline_addon_pop_view, null);
        popupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets the outside-touch setting dismiss the window on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        initView();
    }
    
    private void initView() {
    
        addonLayout = (LinearLayout) mView.findViewById(R.id.addonLayout);
        
        praiseImageButton = (ImageButton) mView.findViewById(R.id.praiseImageButton);
        commentImageButton = (ImageButton) mView.findViewById(R.id.commentImageButton);
        deleteImageButton = (ImageButton) mView.findViewById(R.id.deleteImageButton);
        
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 for a view other than the three buttons; the callback still runs and the
                // popup still closes.
                int i = 0;
                if (v == praiseImageButton) {
                    i = cacelPraise ? 2 : 1;
                } else if (v == commentImageButton) {
                    i = 4;
                } else if (v == deleteImageButton) {
                    i = 5;
                }
                if (addOnsOnClick != null) {
                    addOnsOnClick.onButtonClick(i, position);
                }
                // Every tap closes the popup, even when no callback is set.
                dismiss();
            }
        };
        
        praiseImageButton.setOnClickListener(clickListener);
        commentImageButton.setOnClickListener(clickListener);
        deleteImageButton.setOnClickListener(clickListener);
    }
}
