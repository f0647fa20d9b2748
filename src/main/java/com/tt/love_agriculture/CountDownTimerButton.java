/*
 * A button that, once startTimer is called, disables itself and shows a falling seconds count
 * until the timer ends, then restores its earlier label and turns itself back on.
 */
package com.tt.love_agriculture;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.tt.love_agriculture.common.Constants;

/*
 * 获取验证码按钮：发送后倒计时，倒计时结束前不能再次点击
 */
public class CountDownTimerButton extends AppCompatButton {
    private CharSequence normalText;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Saved so onFinish can put back whatever label was showing before the countdown began.
        normalText = getText();
        setEnabled(false);
        new CountDownTimer(Constants.VERICODE_TOTAL_TIME, Constants.VERICODE_TIME_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 59500 ms left shows 59.
                setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }
}
