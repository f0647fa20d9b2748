/*
 * List adapter for comment rows. Each row shows an avatar, an author name, the comment text and a
 * time taken from a comment bean in a caller-supplied list. The list can be replaced later through
 * updata, which also redraws the list view.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.bean.PinglunItemBean;

import java.util.List;

/**
 * @Description：视频评论列表页面适配器
 */

public class VedioPinglunAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private List<PinglunItemBean> beanList;
    private Context context;

    public VedioPinglunAdapter(Context context,List<PinglunItemBean> beanList){
        layoutInflater=LayoutInflater.from(context);
        this.beanList=beanList;
        this.context=context;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are shown.
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    /**
     * Stores the given list reference in place of the old one, then redraws.
     */
    public void updata(List<PinglunItemBean> beanList){
        this.beanList=beanList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row layout is inflated for every position.
        convertView= layoutInflater.inflate(R.layout.vedio_pinglun_item,null);
        RoundedImageView expert_img=(RoundedImageView)convertView.findViewById(R.id.expert_img);
        TextView pl_txt=(TextView)convertView.findViewById(R.id.pl_txt);
        TextView pl_content=(TextView)convertView.findViewById(R.id.pl_content);
        TextView pl_time=(TextView)convertView.findViewById(R.id.pl_time);
        //头像
        if (beanList.get(position).getHead() != null && !beanList.get(position).getHead().equals("")) {
            if (beanList.get(position).getHead().startsWith("http")) {
                ImageLoaderUtils.displayBigImage(beanList.get(position).getHead(), expert_img);
            } else {
                ImageLoaderUtils.displayBigImage(context.getString(R.string.http_url_required).toString() + "files/" + beanList.get(position).getHead(), expert_img);
            }
        }
        //姓名
        if(beanList.get(position).getName()!=null&&!beanList.get(position).getName().equals("")){
            pl_txt.setText(beanList.get(position).getName());
        }else{
            // Sets the text to empty explicitly when the name is missing or empty.
            pl_txt.setText("");
        }
        //评论内容
        pl_content.setText(beanList.get(position).getContent());
        //发布时间
        pl_time.setText(beanList.get(position).getCreatetime());
        return convertView;
    }
}
