/*
 * Shows a short toast from either text or a string resource id. Each call makes a new Toast, so
 * rapid calls queue one after another.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
