/*
 * Feeds a list view with rows built from SpTuiJianBean items, each showing a server image, a
 * title, a description and a time. updata swaps the whole list and triggers a redraw, and getView
 * reads the current list by position on every call.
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

public class MoreVideoAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<SpTuiJianBean> beanList;
    private Context context;

    public MoreVideoAdapter ( Context context , List<SpTuiJianBean> beanList ) {
        layoutInflater = LayoutInflater.from(context);
        this.beanList = beanList;
        this.context = context;
    }
    @Override
    public int getCount () {
        // A null list yields zero rows, so getView and getItem are not reached for it.
        return beanList==null?0:beanList.size();
    }

    @Override
    public Object getItem ( int position ) {
        return beanList.get(position);
    }

    /**
     * Replaces the list reference, null included, and redraws; nothing is merged.
     */
    public void updata(List<SpTuiJianBean> beanList){
        this.beanList=beanList;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId ( int position ) {
        return position;
    }

    @Override
    public View getView ( int position , View convertView , ViewGroup parent ) {
        // A new row is inflated on every call, so all four views are set fresh each time.
        convertView = layoutInflater.inflate(R.layout.item_more_video,null);
        ImageView image1 = convertView.findViewById(R.id.image1);
        TextView tv1_mv = convertView.findViewById(R.id.tv1_mv);
        TextView tv1_cv = convertView.findViewById(R.id.tv1_cv);
        TextView tv1_time = convertView.findViewById(R.id.tv1_time);
        System.out.println("####################"+beanList.get(position).getImgid());
        // Only a non-null, non-empty image id starts a load, from the files/ path under the
        // http_url_required base; otherwise the image keeps what the layout gives it.
        if(beanList.get(position).getImgid()!=null&&!beanList.get(position).getImgid().equals(""))
            ImageLoaderUtils.displayBigImage(context.getString(R.string.http_url_required).toString()+ "files/" + beanList.get(position).getImgid(), image1);
        tv1_mv.setText(beanList.get(position).getTitle());
        // A null or empty description shows a fixed placeholder text instead.
        if(beanList.get(position).getContent()!=null&&!beanList.get(position).getContent().equals(""))tv1_cv.setText(beanList.get(position).getContent());
        else tv1_cv.setText("暂无介绍");
        tv1_time.setText(beanList.get(position).getTime());

        return convertView;
    }

}
