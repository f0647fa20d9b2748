/*
 * Supplies banner pages for a list of TwzxModel entries. Each page is a freshly inflated
 * R.layout.test whose image shows the item's first picture, or the a1 placeholder when it has
 * none. setData hands the list to the banner base class and also keeps a typed copy here. setView
 * reads that copy, so setData must run before any page is built.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.github.wanglu1209.bannerlibrary.BannerPagerAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.TwzxModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.List;

public class TwzxAdAdapter extends BannerPagerAdapter {
    private Context mContext;
    private List<TwzxModel> data;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public TwzxAdAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        this.data = data;
    }

    /**
     * Example: headpic "x.png,y.png" shows the base URL string plus "files/x.png", while a first
     * entry starting with "http" is loaded unchanged. The loader is created for the first picture
     * and reused afterwards.
     */
    @Override
    public View setView(int position) {
        ImageView iv;
        View v = LayoutInflater.from(mContext).inflate(R.layout.test, null);
        iv = (ImageView) v.findViewById(R.id.iv);
        String picStr = data.get(position).getHeadpic();
        if (!"".equals(picStr) && picStr != null) {
            picStr = picStr.replace(" ", "");
            List<String> list = Arrays.asList(picStr.split(","));
            String urlStr = "";
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = mContext.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(mContext);
                config = new BitmapDisplayConfig();
            }
            bitmapUtils.display(iv, urlStr, config);
        } else {
            iv.setImageResource(R.mipmap.a1);
        }

        return v;
    }

}
