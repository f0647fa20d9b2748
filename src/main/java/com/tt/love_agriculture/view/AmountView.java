/*
 * Shows a count between a minus and a plus button and keeps button changes within 1 and the stock
 * limit. Each accepted click updates the label and then reports the new count to the listener. A
 * click at a limit returns early, so nothing changes and no event fires. setAmount replaces the
 * count directly and sends no event.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

/**
 * 购物车的数量选择：减号、数量、加号。数量在 1 到库存之间，点加减后通知监听器
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    private int amount = 1;
    /**
     * Upper limit for the plus button; with the default of 1 the count cannot rise until the
     * caller sets the real stock.
     */
    private int goods_storage = 1;
    private OnAmountChangeListener mListener;

    private TextView amountTv;
    private Button decreaseBtn;
    private Button increaseBtn;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        amountTv = (TextView) findViewById(R.id.amount_tv);
        decreaseBtn = (Button) findViewById(R.id.amount_decrease_btn);
        increaseBtn = (Button) findViewById(R.id.amount_increase_btn);
        decreaseBtn.setOnClickListener(this);
        increaseBtn.setOnClickListener(this);
        // Shows the starting value of 1 before any setAmount call.
        amountTv.setText(String.valueOf(amount));
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    public void setAmount(String amountStr) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text; the parsed
        // value is not checked against the button limits.
        amount = Integer.parseInt(amountStr);
        amountTv.setText(String.valueOf(amount));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.amount_decrease_btn) {
            // Example: at 1, a minus click returns here, so the buttons never take the count below
            // 1.
            if (amount <= 1) {
                return;
            }
            amount--;
        } else if (i == R.id.amount_increase_btn) {
            // Example: with a stock of 5, plus at 5 returns here, while plus at 4 moves the count
            // to 5.
            if (amount >= goods_storage) {
                return;
            }
            amount++;
        }
        // Reached only after a button changed the count, so the label and the listener both see
        // the new value.
        amountTv.setText(String.valueOf(amount));
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
