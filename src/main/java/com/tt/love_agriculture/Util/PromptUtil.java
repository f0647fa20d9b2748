/*
 * Creates and shows the app's ProgressDialog with msg as its title and returns it, so the caller
 * can dismiss it when its work ends. cancelListener runs if the user cancels the dialog.
 */
package com.tt.love_agriculture.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tt.love_agriculture.view.ProgressDialog;

/**
 * 等待提示框
 */
public class PromptUtil {

    /**
     * 显示带文字的等待框，返回已显示的对话框，由调用方关闭
     */
    public static Dialog showProgressMessage(String msg, Context context, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog.Builder(context)
                .setTitle(msg)
                .create();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
