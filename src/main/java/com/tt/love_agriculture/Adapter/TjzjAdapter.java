/*
 * Binds a list of ZJModel entries to rows of R.layout.item_zj, each showing a head image, name,
 * title and specialty text plus two clickable text views. Child views of each row are looked up
 * once and kept in a per-row map keyed by the row view, so recycled rows skip the lookups. The
 * follow button's look is chosen on every bind from an id list held in the "focuslist"
 * preferences, matched whole by containsId. Clicks on either button are passed on, with the row
 * position as the view tag, to the listener set through setOnInnerItemOnClickListener.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TjzjAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Maps each inflated row view to its child views by resource id. Entries are added once per
     * new row view and never removed, so the map grows with the number of distinct row views the
     * list creates.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();

    private final Context context;
    private final java.util.List<ZJModel> items;
    private InnerItemOnclickListener mListener;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public TjzjAdapter(Context context, List<ZJModel> items) {
        this.context = context;
        // The caller's list is kept itself, not copied, and getCount needs it non-null.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids come from the item's hashCode, so two items with equal hashes share an id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view. Passing false leaves
        // attaching the row to the parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_zj, parent, false);
        }

        ImageView zjHeadImg;
        TextView zjNameTV;
        TextView zjLevelTV;
        TextView zjGzTV;
        TextView twTV;
        TextView gzTV;
        // 通过当前view（因为每一个getView都有一个当前的view）
        // 在当前的view中获取对应的map值
        Map<Integer, View> itemMap = cache.get(convertView);
        if (itemMap == null) {
            itemMap = new HashMap<Integer, View>();
            zjHeadImg = (ImageView) convertView.findViewById(R.id.zjHeadImg);
            zjNameTV = (TextView) convertView.findViewById(R.id.zjNameTV);
            zjLevelTV = (TextView) convertView.findViewById(R.id.zjLevelTV);
            zjGzTV = (TextView) convertView.findViewById(R.id.zjGzTV);
            twTV = (TextView) convertView.findViewById(R.id.twTV);
            gzTV = (TextView) convertView.findViewById(R.id.gzTV);
            itemMap.put(R.id.zjHeadImg, zjHeadImg);
            itemMap.put(R.id.zjNameTV, zjNameTV);
            itemMap.put(R.id.zjLevelTV, zjLevelTV);
            itemMap.put(R.id.zjGzTV, zjGzTV);
            itemMap.put(R.id.twTV, twTV);
            itemMap.put(R.id.gzTV, gzTV);
            cache.put(convertView, itemMap);
        } else {
            zjHeadImg = (ImageView) itemMap.get(R.id.zjHeadImg);
            zjNameTV = (TextView) itemMap.get(R.id.zjNameTV);
            zjLevelTV = (TextView) itemMap.get(R.id.zjLevelTV);
            zjGzTV = (TextView) itemMap.get(R.id.zjGzTV);
            twTV = (TextView) itemMap.get(R.id.twTV);
            gzTV = (TextView) itemMap.get(R.id.gzTV);
        }
        // The tag carries the row position so the listener can tell which row's button was tapped.
        // It is reset on each bind because a recycled row moves to a new position.
        twTV.setOnClickListener(this);
        twTV.setTag(position);
        gzTV.setOnClickListener(this);
        gzTV.setTag(position);

        ZJModel item = (ZJModel) getItem(position);

        // 头像
        String picStr = item.headpic;
        // "".equals(null) is false, so a null headpic reaches the null check and falls to the
        // placeholder. Example: "a.jpg, b.jpg" loses its spaces and splits into "a.jpg" and
        // "b.jpg". The first becomes the base URL string plus "files/a.jpg", while a value already
        // starting with "http" is used as is.
        if (!"".equals(picStr) && picStr != null) {
            picStr = picStr.replace(" ", "");
            List<String> list = Arrays.asList(picStr.split(","));
            String urlStr = "";
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            // The image loader is made on the first row that has a picture and reused for later
            // rows.
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
            bitmapUtils.display(zjHeadImg, urlStr, config);
        } else {
            zjHeadImg.setImageResource(R.mipmap.wutouxiang);
        }
        zjNameTV.setText(item.realname);
        zjLevelTV.setText(item.technicaltitle);
        zjGzTV.setText(item.goodat);

        // The follow state is read from preferences on every bind. The id only counts as followed
        // when it appears whole, not as part of a longer stored id.
        SharedPreferences pre = context.getSharedPreferences("focuslist", Context.MODE_PRIVATE);
        String focusStr = pre.getString("list", "");

        // Matched ids get the "guanzhu" background with white text, and others get the "wguanzhu"
        // background with orange text. Both branches set both properties, so a recycled row never
        // keeps the other state.
        if (containsId(focusStr, item.getId())) {
            Resources resource = context.getResources();
            gzTV.setBackground(resource.getDrawable(R.drawable.shape_textview_guanzhu));
            gzTV.setTextColor(resource.getColor(R.color.white));
        } else {
            Resources resource = context.getResources();
            gzTV.setBackground(resource.getDrawable(R.drawable.shape_textview_wguanzhu));
            gzTV.setTextColor(resource.getColor(R.color.colorOrange));
        }

        return convertView;
    }

    /**
     * 监听点击
     */
    public interface InnerItemOnclickListener {
        public void itemClick(View v);
    }

    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }

    /**
     * Scans each occurrence of id and accepts one whose neighbours are the string edges or
     * characters that are not letters or digits. Example: list "12,123" with id "23" is found at
     * 4, but the char before is '1', so that hit is rejected. The next search from 5 finds nothing
     * and the result is false. Id "12" is found at 0 and followed by ',', so it returns true.
     */
    private static boolean containsId(String list, String id) {
        int i = list.indexOf(id);
        while (i >= 0) {
            int end = i + id.length();
            boolean startOk = i == 0 || !Character.isLetterOrDigit(list.charAt(i - 1));
            boolean endOk = end == list.length() || !Character.isLetterOrDigit(list.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Restarting one past the last hit also finds overlapping occurrences.
            i = list.indexOf(id, i + 1);
        }
        return false;
    }

    /**
     * Calls the listener directly, so one must be set before any button can be tapped.
     */
    @Override
    public void onClick(View v) {
        mListener.itemClick(v);
    }
}
