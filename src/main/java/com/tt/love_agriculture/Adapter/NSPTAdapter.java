/*
 * Shows a list of goods, each row with the goods name, its details text and the first of its
 * pictures loaded through Glide. The list arrives later through setBeans, which re-binds the rows;
 * until then, or if set to null, the adapter reports no rows. A picture name that does not start
 * with "http" is resolved under the configured base URL plus "files/". Row views are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.SCNSPTBean;

import java.util.Arrays;
import java.util.List;

public class NSPTAdapter extends BaseAdapter {
    private Context context;
    private List<SCNSPTBean.GoodsBean> beans;

    public NSPTAdapter(Context context) {
        this.context = context;
    }

    public List<SCNSPTBean.GoodsBean> getBeans() {
        return beans;
    }

    public void setBeans(List<SCNSPTBean.GoodsBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before any data arrives.
        return getBeans() != null ? getBeans().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null rather than throwing when no list is set.
        return getBeans() != null ? getBeans().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder hodler;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_nspt, viewGroup, false);
            hodler = new ViewHolder(view);
            view.setTag(hodler);
        } else {
            hodler = (ViewHolder) view.getTag();
        }
        if (getBeans().size() != 0) {
            hodler.title.setText(getBeans().get(i).getGoodsname());
            hodler.descTv.setText(getBeans().get(i).getDetails());

            String picStr = getBeans().get(i).getDetailspic();
            if (!"".equals(picStr) && picStr != null) {
                // Spaces are removed and the value is split on commas, and only the first name is
                // shown; for example " a.jpg, b.jpg" gives "a.jpg", loaded from the base URL plus
                // "files/a.jpg".
                List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr;
                if (list.get(0).startsWith("http")) {//可能是http格式
                    urlStr = list.get(0);
                } else {
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                }
                Glide.with(context).load(urlStr).into(hodler.nsptImg);
            } else {
                // With no picture the image is cleared, so a recycled row keeps no previous image.
                Glide.with(context).clear(hodler.nsptImg);
            }
        }
        return view;
    }

    /**
     * Created once per inflated row and kept in its tag, so recycled rows skip the view lookups.
     */
    class ViewHolder {
        private ImageView nsptImg;
        private TextView title;
        private TextView descTv;

        public ViewHolder(View view) {
            nsptImg = (ImageView) view.findViewById(R.id.nspt_img);
            title = (TextView) view.findViewById(R.id.title);
            descTv = (TextView) view.findViewById(R.id.desc_tv);
        }
    }
}
