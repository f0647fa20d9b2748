/*
 * Shows SCXCBSTBean.DataBean entries as rows with a picture, product name, description, creation
 * time and price, plus a call button. The list arrives through setBeans, which refreshes the view.
 * With no list, getCount gives zero and getItem gives null. Row child views are held in a
 * ViewHodler kept as the row tag, and each bind points the call button at the current row's phone
 * number.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.SCXCBSTBean;

import java.util.Arrays;
import java.util.List;

public class XCBSTAdapter extends BaseAdapter {

    private Context context;
    private List<SCXCBSTBean.DataBean> beans;

    public XCBSTAdapter(Context context) {
        this.context = context;
    }

    public List<SCXCBSTBean.DataBean> getBeans() {
        return beans;
    }

    public void setBeans(List<SCXCBSTBean.DataBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getBeans() != null ? getBeans().size() : 0;
    }

    /**
     * Returns null when no list is set; otherwise the position must lie within the list.
     */
    @Override
    public Object getItem(int i) {
        return getBeans() != null ? getBeans().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reads getBeans() without a null check, which holds because getCount stays zero until a list
     * is set.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHodler hodler = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ssgq, viewGroup, false);
            hodler = new ViewHodler(view);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        hodler.titleTV.setText(getBeans().get(i).getProductname());
        hodler.descTV.setText(getBeans().get(i).getProductdesc());
        hodler.timeTV.setText(getBeans().get(i).getCreatetime());
        hodler.priceTV.setText(getBeans().get(i).getPrice());
        // Setting a new listener on each bind replaces the one from the row's previous position,
        // so a recycled button dials the row it now shows. The number is read from the list when
        // the button is tapped, not when the row is bound.
        hodler.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用intent启动拨打电话
                final    Intent    intent = new Intent("android.intent.action.DIAL");
                // The DIAL action opens the dialer with the number filled in and leaves placing
                // the call to the user. Example: phone number "123" gives the URI "tel:123".
                Uri data = Uri.parse("tel:" + getBeans().get(i).getPhonenumber());
                intent.setData(data);
                context.startActivity(intent);
            }
        });


        String picStr = getBeans().get(i).getPic();
        // Only the first comma-separated picture is shown, always under the server "files/" path.
        // With no picture, the image is cleared so a recycled row shows no previous image.
        if (!"".equals(picStr) && picStr != null) {
            List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
            String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);

            Glide.with(context)
                    .load(urlStr)
                    .into(hodler.picImage);
        } else {
            hodler.picImage.setImageDrawable(null);
        }


        return view;

    }

    /**
     * Finds each child view once, in its constructor.
     */
    class ViewHodler {
        private ImageView picImage;
        private TextView titleTV;
        private TextView timeTV;
        private TextView descTV;
        private TextView priceTV;
        private Button callBtn;

        public ViewHodler(View view) {
            this.picImage = (ImageView) view.findViewById(R.id.picImage);
            this.titleTV = (TextView) view.findViewById(R.id.titleTV);
            this.timeTV = (TextView) view.findViewById(R.id.timeTV);
            this.descTV = (TextView) view.findViewById(R.id.descTV);
            this.priceTV = (TextView) view.findViewById(R.id.priceTV);
            this.callBtn = (Button) view.findViewById(R.id.callBtn);
        }
    }
}
