/*
 * Lists StoreModel shops in item_nspt rows with a logo, name and description, and passes taps on
 * each row's store button to an outside listener. getView reuses a row's children through the
 * per-view cache map. A null list element gets the placeholder image and empty text. Each bind
 * tags the store button with its row position and makes the adapter its click listener. onClick
 * hands the tapped view to the listener given to setOnInnerItemOnClickListener, which can read the
 * position from the view's tag.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.StoreModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsptStoreAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final List<StoreModel> items;

    /**
     * Maps each row view to its child views, keyed by resource id. The map fills on first bind of
     * each row view and is never cleared.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();
    private InnerItemOnclickListener mListener;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public NsptStoreAdapter(Context context, List<StoreModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list element is replaced by the Integer 0; getView renders such rows as empty.
        return items.get(position)!=null?items.get(position):0;
    }

    @Override
    public long getItemId(int position) {
        // For a null element getItem returns Integer 0, so the id becomes that value's hashCode,
        // which is 0.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_nspt, parent, false);
        }

        // This is null for a new row view, which triggers the lookups below. A recycled row view
        // reuses what was stored for it.
        Map<Integer, View> itemMap = cache.get(view);
        ImageView picImage;
        TextView titleTV;
        TextView descTV;
        TextView storeTV;

        if(itemMap == null) {
            itemMap = new HashMap<>();
            picImage = (ImageView)view.findViewById(R.id.nspt_img);
            titleTV = (TextView)view.findViewById(R.id.title);
            descTV = (TextView)view.findViewById(R.id.desc_tv);
            storeTV = (TextView)view.findViewById(R.id.storeTV);
            itemMap.put(R.id.nspt_img, picImage);
            itemMap.put(R.id.title, titleTV);
            itemMap.put(R.id.desc_tv, descTV);
            itemMap.put(R.id.storeTV, storeTV);
            cache.put(view, itemMap);
        }else {
            picImage = (ImageView) itemMap.get(R.id.nspt_img);
            titleTV = (TextView) itemMap.get(R.id.title);
            descTV = (TextView) itemMap.get(R.id.desc_tv);
            storeTV = (TextView) itemMap.get(R.id.storeTV);
        }

        // The item is read straight from the list because getItem returns Integer 0 for a null
        // element, and casting that to StoreModel would throw.
        StoreModel item = items.get(position);
        String picStr = item != null ? item.getLogo() : null;
        if(!"".equals(picStr) && picStr != null) {
            String urlStr;
            // Spaces are removed and only the first comma-separated logo is kept. For example, "
            // x.png,y.png" yields "x.png".
            List<String> list =  Arrays.asList(picStr.replace(" ", "").split(","));
            // A full http URL is used unchanged. Otherwise the base URL from http_url_required and
            // "files/" are prepended.
            if(list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            }else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            // The loader is built on the first row that has a logo and is reused after that.
            if(bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }

            bitmapUtils.display(picImage, urlStr, config);
        }else {
            picImage.setImageResource(R.mipmap.test_ssgq);
        }
        titleTV.setText(item != null ? item.getStorename() : "");
        descTV.setText(item != null ? item.getStoredesc() : "");
        // The tag must be reset on every bind, because a recycled row's button still holds the
        // position it last showed.
        storeTV.setTag(position);
        storeTV.setOnClickListener(this);

        return view;
    }

    /**
     * This must be called before any store button can be tapped, since onClick calls the listener
     * without a check.
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Throws if no listener was set.
        mListener.itemClick(v);
    }

    // 供外部访问
    public interface InnerItemOnclickListener {
        /**
         * Receives the tapped store button, whose tag is the Integer row position.
         */
        void itemClick(View view);
    }
}
