/*
 * Supplies one full-size ImageView per GoodsBean to a banner pager. The item's headpic is turned
 * into a URL and loaded by Glide, and getCount follows the list last given to setData.
 */
package com.tt.love_agriculture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.wanglu1209.bannerlibrary.BannerPagerAdapter;
import com.tt.love_agriculture.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 优质商城首页的广告商品轮播，每页显示一个商品的首张图片
 */
public class BannerAdapter extends BannerPagerAdapter<GoodsBean> {
    Context context;
    /**
     * Starts as an empty list so the banner shows no pages before setData is called.
     */
    private List<GoodsBean> data = new ArrayList<>();

    public BannerAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws the pages.
     */
    public void setData(List<GoodsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // headpic 是逗号分隔的图片名，显示第一张；以 http 开头的直接使用
        String headpic = data.get(position).headpic == null ? "" : data.get(position).headpic;
        // For "a.jpg,b.jpg" this gives "a.jpg"; a null or empty headpic gives an empty name, and
        // the URL then ends at files/.
        String pic = headpic.split(",")[0];
        String urlStr = pic.startsWith("http") ? pic
                : context.getString(R.string.http_url_required) + "files/" + pic;
        // The same drawable is shown while loading and when the load fails.
        Glide.with(context).load(urlStr).error(R.drawable.sp_icon)
                .placeholder(R.drawable.sp_icon).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
