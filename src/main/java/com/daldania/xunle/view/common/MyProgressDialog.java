/*
 * Builds and immediately shows a loading dialog: a styled Dialog whose content is the inflated
 * loading layout with the tip text filled in, returned so the caller can dismiss it once the work
 * finishes. Touches outside never close it; the cancelable flag decides whether the back key does.
 */
package com.daldania.xunle.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldania.xunle.R;

/**
 * loading 加载框
 */
public class MyProgressDialog {
    public static Dialog show(Context context, String tip, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The listener is attached only when one is supplied, so with null a back-key cancel
        // closes the dialog with no callback.
        if (cancelListener != null) {
            loadingDialog.setOnCancelListener(cancelListener);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);// 循环加载图
        TextView textView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字显示
        textView.setText(tip);
        loadingDialog.setContentView(v);// 设置布局
        loadingDialog.show();
        return loadingDialog;
    }
}
