/*
 * Inflates the weather header layout into itself and adds no behaviour of its own; the shorter
 * constructors chain to the three-argument one, so each way of creating the view inflates the
 * layout exactly once.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tt.love_agriculture.R;

/**
 * 首页下拉刷新的头部：显示当地天气（城市、温度、天气、风、湿度、AQI、日期），
 * 内容由 HomeFragment 填写
 */
public class WeatherHeaderView extends RelativeLayout {

    public WeatherHeaderView(Context context) {
        this(context, null);
    }

    public WeatherHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated views direct children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.view_weather_header, this, true);
    }
}
