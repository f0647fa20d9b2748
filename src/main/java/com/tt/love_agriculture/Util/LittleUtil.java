/*
 * Groups unrelated static helpers: opening the dialer, choosing a weather background, validating a
 * phone number, prompting for login and converting dp to pixels. None of them keeps any state.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.view.TwoButtonDialog;

/**
 * 零散的小工具
 */
public class LittleUtil {

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only puts the number into the dialer and does not place the call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 天气对应的背景图。weather 可以是天气文字（晴、多云、阴、小雨、小雪……），
     * 也可以是天气现象代码（0 晴，1 多云，2 阴，3-12、19、21-25 雨，6、13-17、26-28 雪）
     */
    public static int getWeatherBgRes(String weather) {
        if (weather == null) {
            return R.mipmap.weather_bg_sunny;
        }
        // An all-digit string is read as a weather code. The snow test runs before the rain test,
        // so 6, which falls in both documented ranges, maps to snow. Codes outside every range,
        // such as 18 or 20, fall through to cloudy.
        if (weather.matches("\\d+")) {
            // A digit string too long for an int makes parseInt throw NumberFormatException.
            int code = Integer.parseInt(weather);
            if (code == 0) {
                return R.mipmap.weather_bg_sunny;
            } else if (code == 6 || (code >= 13 && code <= 17) || (code >= 26 && code <= 28)) {
                return R.mipmap.weather_bg_snow;
            } else if ((code >= 3 && code <= 12) || code == 19 || (code >= 21 && code <= 25)) {
                return R.mipmap.weather_bg_rain;
            }
            return R.mipmap.weather_bg_cloudy;
        }
        // Text is checked for snow, then rain, then cloud, so 雨夹雪 gives snow and 阴转小雨 gives rain;
        // text containing none of them gives sunny.
        if (weather.contains("雪")) {
            return R.mipmap.weather_bg_snow;
        } else if (weather.contains("雨")) {
            return R.mipmap.weather_bg_rain;
        } else if (weather.contains("云") || weather.contains("阴")) {
            return R.mipmap.weather_bg_cloudy;
        }
        return R.mipmap.weather_bg_sunny;
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNumberValid(String phone) {
        // matches tests the whole string: 12345678901 passes, while 02345678901 and any 12-digit
        // string fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 提示未登录，确定后打开登录页
     */
    public static void showIsLoginDialog(final Context context) {
        final TwoButtonDialog dialog = new TwoButtonDialog.Builder(context)
                .setCancelable(true)
                .setTitle("提示")
                .setMessage("您还没有登录，是否去登录？")
                .create();
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog and opens LoginActivity, so context must be able to
                // start activities.
                dialog.dismiss();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 gives 11.0, so 11 rather than 10.
        return (int) (dpValue * scale + 0.5f);
    }
}
