/*
 * Three static helpers: one writes an info-level line to the Android log under the fixed tag
 * "appdev", and two show a short toast, either at the default position or centered with zero
 * offsets.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class LogUtil {

    public static void log(String content) {
        Log.i("appdev", content);
    }

    public static void toastBottom(Context context, String showStr) {
        Toast.makeText(context, showStr, Toast.LENGTH_SHORT).show();
    }

    public static void toastCenter(Context context, String showStr) {
        Toast toast = Toast.makeText(context, showStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
