/*
 * Feeds a list of NsptGoodsModel goods to an AdapterView, one row per element, showing a picture,
 * name, label, current price and a struck-through original price. getView inflates item_nspt_goods
 * only when no recycled row is passed in. It keeps each row's child views in the cache map, keyed
 * by the row view, so findViewById runs once per row view. The image loader is created on the
 * first row that has a picture and is then shared by later rows.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.NsptGoodsModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsptGoodsAdapter extends BaseAdapter{
    private final Context context;
    private final List<NsptGoodsModel> items;

    /**
     * Maps each row view this adapter has bound to its child views, keyed by resource id. Entries
     * are added on a row view's first bind and are never removed.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public NsptGoodsAdapter(Context context, List<NsptGoodsModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, not from the position, so it follows
        // NsptGoodsModel's hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_nspt_goods, parent, false);
        }

        // This is null for a freshly inflated row, so its children are looked up and stored. A
        // recycled row gets back the children stored on its first bind.
        Map<Integer, View> itemMap = cache.get(view);
        ImageView picImage;
        TextView titleTV;
        TextView labelTV;
        TextView curPriceTV;
        TextView orgPriceTV;

        if(itemMap == null) {
            itemMap = new HashMap<>();
            picImage = (ImageView)view.findViewById(R.id.picImage);
            titleTV = (TextView)view.findViewById(R.id.titleTV);
            labelTV = (TextView)view.findViewById(R.id.labelTV);
            curPriceTV = (TextView)view.findViewById(R.id.curPriceTV);
            orgPriceTV = (TextView)view.findViewById(R.id.orgPriceTV);
            itemMap.put(R.id.picImage, picImage);
            itemMap.put(R.id.titleTV, titleTV);
            itemMap.put(R.id.labelTV, labelTV);
            itemMap.put(R.id.curPriceTV, curPriceTV);
            itemMap.put(R.id.orgPriceTV, orgPriceTV);
            cache.put(view, itemMap);
        }else {
            picImage = (ImageView) itemMap.get(R.id.picImage);
            titleTV = (TextView) itemMap.get(R.id.titleTV);
            labelTV = (TextView) itemMap.get(R.id.labelTV);
            curPriceTV = (TextView) itemMap.get(R.id.curPriceTV);
            orgPriceTV = (TextView)itemMap.get(R.id.orgPriceTV);
        }

        // setFlags replaces the paint's flags with exactly strike-through plus anti-aliasing, and
        // this is repeated on every bind.
        orgPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        NsptGoodsModel item = (NsptGoodsModel) getItem(position);
        String picStr = item.getGoodspic();
        // Both null and empty picture values fall back to the bundled placeholder image.
        if(!"".equals(picStr) && picStr != null) {
            String urlStr;
            // Spaces are stripped and only the first comma-separated entry is used. For example,
            // "a.jpg, b.jpg" yields "a.jpg".
            List<String> list =  Arrays.asList(picStr.replace(" ", "").split(","));
            // A value that already starts with http is used as it is. Otherwise it is treated as a
            // file name under the base URL from http_url_required, so "a.jpg" becomes base +
            // "files/a.jpg".
            if(list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            }else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            if(bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }

            bitmapUtils.display(picImage, urlStr, config);
        }else {
            picImage.setImageResource(R.mipmap.test_ssgq);
        }
        titleTV.setText(item.getGoodsname());
        labelTV.setText(item.getLabel());
        // Prices are shown by plain concatenation after the yen sign, with no number formatting. A
        // null price therefore reads "¥null".
        curPriceTV.setText("¥" + item.getCurrentprice());
        orgPriceTV.setText("¥" + item.getOriginalprice());

        return view;
    }
}
