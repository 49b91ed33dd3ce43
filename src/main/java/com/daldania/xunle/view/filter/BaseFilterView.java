/*
 * Base for filter popups: the constructor stores the context and immediately wraps the subclass's
 * getPopuView in a full-width, content-height PopupWindow. showPopuWindow calls initView on every
 * show before anchoring the popup below a view, so subclasses bind controls and restore selections
 * there. Results go out through the callBack set by setCallBack.
 */
package com.daldania.xunle.view.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daldania.xunle.R;

public abstract class BaseFilterView<E> {
    protected Context mContext;
    protected View mView;
    protected PopuWindowCallBack<E> callBack;

    public BaseFilterView(Context context) {
        this.mContext = context;
        // Runs inside the base constructor, before subclass fields are assigned, so getPopuView
        // may depend only on mContext.
        createPopuview();
    }

    public interface PopuWindowCallBack<E> {
        public void filterCallback(E status);
    }

    public interface PopuWindowChangeCallBack<E> {
        void filterChangeCallback(E status);
    }

    public PopupWindow mPopuwindow;
    protected View popuView;

    public void setCallBack(PopuWindowCallBack<E> callBack) {
        this.callBack = callBack;
    }

    private void createPopuview() {
        this.mPopuwindow = new PopupWindow(getPopuView(),
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
    }

    public void dismissPopuWindow() {
        if (mPopuwindow != null) {
            mPopuwindow.dismiss();
        }
    }

    public boolean isPopuWindowShowing() {
        return mPopuwindow == null ? false : mPopuwindow.isShowing();
    }

    /**
     * 显示PopuWindow
     */
    public void showPopuWindow(View anchor, int y) {
        if (mPopuwindow != null) {

            // Called on every show, so listeners and checked buttons are rebuilt from current data
            // each time.
            initView();
            mPopuwindow.setAnimationStyle(R.style.PopupAnimation);
            mPopuwindow.setBackgroundDrawable(new BitmapDrawable());
            mPopuwindow.showAsDropDown(anchor, 0, y);
            // The popup is created focusable, then made non-focusable after showing; update
            // applies the change to the shown window.
            mPopuwindow.setFocusable(false);
            mPopuwindow.setOutsideTouchable(true);
            mPopuwindow.update();

        }
    }

    public abstract View getPopuView();

    public abstract void initView();

}
