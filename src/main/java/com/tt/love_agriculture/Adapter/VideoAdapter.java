/*
 * Lists SpTuiJianBean entries as rows with an image, a title and a content line. A new row is
 * inflated on every getView call and convertView is not reused, so no state carries over between
 * rows. The image is requested through ImageLoaderUtils only when the item has an image id, using
 * the base URL string plus "files/" plus that id.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.bean.SpTuiJianBean;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private Context mContext;
    private List<SpTuiJianBean> mList;
    private LayoutInflater inflater;

    public VideoAdapter(Context mContext, List<SpTuiJianBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_video, parent, false);
        ImageView iv = (ImageView) view.findViewById(R.id.img_pic);
        TextView tv1 = (TextView) view.findViewById(R.id.title_v);
        TextView tv2 = (TextView) view.findViewById(R.id.content_v);
        if (null != mList.get(position).getImgid() && !mList.get(position).getImgid().equals("")) {
            ImageLoaderUtils.displayBigImage(mContext.getString(R.string.http_url_required).toString() + "files/" + mList.get(position).getImgid(), iv);
        }
        tv1.setText(mList.get(position).getTitle());
        // A null or empty content shows a fixed placeholder text instead, so the line is never
        // blank.
        if (null != mList.get(position).getContent() && !mList.get(position).getContent().equals("")) {
            tv2.setText(mList.get(position).getContent());
        } else {
            tv2.setText("暂无介绍");
        }
        return view;
    }
}
