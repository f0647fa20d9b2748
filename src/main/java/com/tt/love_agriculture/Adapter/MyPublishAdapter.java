/*
 * Binds a list of published items to list rows, each showing a picture, four text fields and a
 * colored supply/demand label, and lets the user delete an item through a server call. getView
 * reuses rows through a ViewHolder stored in the view's tag and creates the image loader lazily on
 * the first row that has data. The delete button sends the item id to the "bast/update" endpoint;
 * on code 200 the adapter removes matching entries from mList itself and refreshes. setData
 * replaces the list, addList appends to it, and clear empties it without refreshing.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.MyPublishBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.json.XcbstJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.Arrays;
import java.util.List;

/**
 * 我的发布 Adapter
 */
public class MyPublishAdapter extends BaseAdapter {

    /**
     * Used for string resources, the progress dialog, toasts and the image loader.
     */
    private Activity context;
    private LayoutInflater mInflater;

    /**
     * The backing list is shared by reference: setData swaps it, addList and clear change it in
     * place, and a successful delete removes entries from it.
     */
    private List<MyPublishBean.PublishListBean> mList;
    private MyPublishBean.PublishDataBean mItem;

    /**
     * Created on the first row that has data, then reused with the same config for every later
     * row.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public MyPublishAdapter(Activity context, List<MyPublishBean.PublishListBean> list) {
        this.context = context;
        this.mList = list;
        mItem = new MyPublishBean.PublishDataBean();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean; read row data through getList() instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is built on every call, but for a recycled row it is replaced by the
        // tagged one, so findViewById runs only once per inflated row.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_publish, null);
            holder.picImage = (ImageView) convertView.findViewById(R.id.picImage);
            holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
            holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
            holder.descTV = (TextView) convertView.findViewById(R.id.descTV);
            holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            holder.button = (Button) convertView.findViewById(R.id.button);
            holder.demandtypeTx = (TextView)convertView.findViewById(R.id.demandtype_tx);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {

            // pic may hold several comma-separated names, and only the first one is shown.
            String picStr = mList.get(position).pic;
            if (picStr != null) {
                // Spaces are stripped before splitting, so "a.jpg, b.jpg" gives ["a.jpg", "b.jpg"]
                // and the row shows "a.jpg".
                List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr;
                // Absolute URLs are used as they are; a bare name is put under "files/" on the
                // http_url_required base, so "a.jpg" becomes base + "files/a.jpg".
                if (list.get(0).startsWith("http")){
                    urlStr = list.get(0);
                }else
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }

                bitmapUtils.display(holder.picImage, urlStr, config);
            } else {
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }
                // Rows without a picture still call display, with a null URL.
                bitmapUtils.display(holder.picImage, null, config);
            }


            holder.titleTV.setText(mList.get(position).producttype);
            holder.timeTV.setText(mList.get(position).createtime);
            holder.descTV.setText(mList.get(position).productname);
            holder.priceTV.setText(mList.get(position).price);

            // The label is shown only for the exact values "供应" (mainColor, green shape) and "需求"
            // (colorOrange, orange shape); any other value, including null, hides it, so a
            // recycled row does not keep the last label.
            if (mList.get(position).demandtype!=null&& "供应".equals(mList.get(position).demandtype)) {
                holder.demandtypeTx.setText(mList.get(position).demandtype);
                holder.demandtypeTx.setVisibility(View.VISIBLE);
                holder.demandtypeTx.setTextColor(context.getResources().getColor(R.color.mainColor));
                holder.demandtypeTx.setBackgroundResource(R.drawable.shape_button_publish_green);
            }else if (mList.get(position).demandtype!=null&& "需求".equals(mList.get(position).demandtype)){
                holder.demandtypeTx.setText(mList.get(position).demandtype);
                holder.demandtypeTx.setVisibility(View.VISIBLE);
                holder.demandtypeTx.setTextColor(context.getResources().getColor(R.color.colorOrange));
                holder.demandtypeTx.setBackgroundResource(R.drawable.shape_button_publish_orange);
            }else {
                holder.demandtypeTx.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so the button uses this row's position, and
            // the id is read from mList only when clicked.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDelPublish(mList.get(position).id);
                }
            });
        }

        return convertView;
    }

    /**
     * Replaces the reference without copying, so later changes to the caller's list show through
     * here.
     */
    public void setData(List<MyPublishBean.PublishListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<MyPublishBean.PublishListBean> getList() {
        return mList;
    }

    /**
     * Only a non-empty list is appended, and mList must already be non-null. The refresh runs even
     * when nothing was added.
     */
    public void addList(List<MyPublishBean.PublishListBean> list) {
        if (list != null && list.size() > 0)
            mList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so call setData, addList or notify afterwards to update the
     * screen.
     */
    public void clear() {
        if (mList != null)
            mList.clear();
    }

    public static final class ViewHolder {
        public ImageView picImage;
        public TextView titleTV;
        public TextView timeTV;
        public TextView descTV;
        public TextView priceTV;
        public Button button;
        public TextView demandtypeTx;
    }

    /**
     * Kept in a field so the async callbacks can dismiss it; starting a second delete before the
     * first returns overwrites it.
     */
    private Dialog dialog;

    private void requestDelPublish(String id) {
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.waiting_msg), context, null);
        XcbstJson mJson = new XcbstJson();
        // The record is sent to an update endpoint with status "9" and its id, serialized by Gson,
        // and not to a delete endpoint.
        mJson.status = "9";
        mJson.id = id;
        String userParams = new Gson().toJson(mJson);
        OkHttpClientManager.postAsyn(context.getString(R.string.http_url_required).toString()+"bast/update",
                context, userParams.toString(), new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("appdev", "请求错误");
                // On a network failure doFail gets the net_error text and a null code, and the
                // list is left as it was.
                OkHttpClientManager.doFail(dialog, context.getString(R.string.net_error), null, context);
            }

            @Override
            public void onResponse(ResponseBean response) {
                LogUtilLwq.v("appdev", "onResponse:" + response.toString());
                switch (response.code) {
                    case 200:
                        // The dialog is dismissed only if it is still showing, then cleared.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.showToast(context,"删除成功！");
                        // Every entry whose id equals the deleted id is removed, and a single
                        // notify then refreshes the list.
                        for (int i = 0; i < mList.size(); i++) {
                            if (id.equals(mList.get(i).id)) mList.remove(i);
                        }
                        notifyDataSetChanged();
                        break;
                    default:
                        // Any other server code hands msg and code to doFail as strings, and the
                        // list is not changed.
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), context);
                        break;
                }
            }
        });
    }
}
