/*
 * Shows a list dialog titled with the given phone number and offering two actions. Index 0 starts
 * ACTION_CALL with a tel: URI. Index 1 copies the number through the application helper and shows
 * a long toast. The dialog is dismissed after any choice.
 */
package com.daldania.xunle.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.ToastUtils;

public class PhoneDialog{
    public static void showPhoneDialog(final Context context, final String phone) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new String[] { "呼叫", "复制" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, and Android requires the CALL_PHONE permission for it.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                context.startActivity(intent);
                                break;
                            case 1:
                                MainApplication.configureLogging().copyToClipboard(phone);
                                ToastUtils.showLongToast("复制成功", context);
                                break;
                            default:
                                break;
                        }
                        // Runs for every index, including ones that match neither action.
                        dialog.dismiss();
                    }
                }).create();
        dialog.setTitle(phone);
        dialog.show();
    }
}
