/*
 * Lists the comments on a post, one row per ZxCommentBean.DataBean.ListBean, showing the
 * commenter's avatar and name, the comment text and its creation time. setListBeans replaces the
 * list and redraws, and a null list shows no rows.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.ZxCommentBean;
import com.tt.love_agriculture.view.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class ZxCommentAdapter extends BaseAdapter {
    /**
     * Null until setListBeans runs. getCount and getItem treat null as an empty list.
     */
    private List<ZxCommentBean.DataBean.ListBean> listBeans;

    public ZxCommentAdapter(Context context) {
        this.context = context;
    }

    private Context context;

    public List<ZxCommentBean.DataBean.ListBean> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<ZxCommentBean.DataBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getListBeans() != null ? getListBeans().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getListBeans() != null ? getListBeans().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it does not follow a comment when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler hodler;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_zxcomment, viewGroup, false);
            hodler = new ViewHodler(view);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        // Without this check, a comment with no user entity would throw a NullPointerException. In
        // that case the avatar and name are cleared.
        if (getListBeans().get(i).getUserEntity()!=null){
            final String picStr=getListBeans().get(i).getUserEntity().getHeadpic();
            // Only the first comma-separated avatar path is used. One starting with "http" is
            // loaded as is; any other gets the base URL plus "files/".
            if(!"".equals(picStr)&&picStr!=null){
                final List<String> list= Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr;
                if (list.get(0).startsWith("http")) {
                    urlStr = list.get(0);
                } else {
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                }
                Glide.with(context).load(urlStr).into(hodler.headIv);
            } else {
                // Loading a null model makes Glide replace whatever the recycled ImageView was
                // showing, so a commenter without an avatar does not inherit the previous row's
                // picture.
                Glide.with(context).load((String) null).into(hodler.headIv);
            }
            hodler.nameTv.setText(getListBeans().get(i).getUserEntity().getUsername());
        } else {
            Glide.with(context).load((String) null).into(hodler.headIv);
            hodler.nameTv.setText("");
        }
        hodler.textTv.setText(getListBeans().get(i).getContent());
        // The time is shown as the raw createtime string, not converted to a relative time.
        hodler.timeTv.setText(getListBeans().get(i).getCreatetime());
        return view;
    }


    /**
     * Holds the row's four views, looked up once per inflated row and kept in its tag.
     */
    class ViewHodler {

        private CircleImageView headIv;
        private TextView nameTv;
        private TextView timeTv;
        private TextView textTv;

        public ViewHodler(View view) {
            headIv =  view.findViewById(R.id.head_item_zxcomment_iv);
            nameTv = (TextView) view.findViewById(R.id.name_item_zxcomment_tv);
            timeTv = (TextView) view.findViewById(R.id.time_item_zxcomment_tv);
            textTv = (TextView) view.findViewById(R.id.text_item_zxcomment_tv);

        }

    }
}
