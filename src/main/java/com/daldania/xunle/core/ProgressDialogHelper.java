/*
 * Keeps at most one spinner ProgressDialog in a static field. Every showProgress overload first
 * dismisses the current dialog, then builds and shows a new one on the given context, and
 * dismissProgress closes it and clears the field. The overloads differ only in whether the user
 * can cancel the dialog (true when not given) and in an optional cancel listener.
 */
package com.daldania.xunle.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用的进度提示窗口
 *
 */
public class ProgressDialogHelper {

    /**
     * Shared by all callers, so a dismissProgress from any screen closes whichever dialog was
     * shown last.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * 显示进度提示
     *
     * @param msg     消息内容
     * @param context 上下文
     */
    public static void showProgress(String msg, Context context) {
        // Dismissing first ensures the field never loses track of a dialog that is still showing.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 显示进度提示
     *
     * @param msg        消息内容
     * @param context    上下文
     * @param cancelable 是否可以手动取消
     */
    public static void showProgress(String msg, Context context, boolean cancelable) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * 显示进度提示
     *
     * @param msg        消息内容
     * @param context    上下文
     * @param cancelable 是否可以手动取消
     */
    public static void showProgress(String msg, Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(cancelable);
        // The listener runs when the user cancels the dialog, not when dismissProgress closes it.
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    /**
     * 取消进度提示
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so a second dismissProgress call finds null and does nothing.
            progressDialog = null;
        }
    }

}
