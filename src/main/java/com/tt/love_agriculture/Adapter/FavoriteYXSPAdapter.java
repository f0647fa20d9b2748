/*
 * Lists collected goods, each row showing a picture, a name and the current price taken from the
 * item's host detail. The adapter starts with no data: getCount and getItem report zero and null
 * until setListBeans supplies a list and redraws. getView reuses recycled rows through a
 * ViewHodler, whose constructor looks up the row's views. It then fills them, loading the picture
 * with Glide.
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
import com.tt.love_agriculture.bean.CollectionShopBean;

import java.util.Arrays;
import java.util.List;

public class FavoriteYXSPAdapter extends BaseAdapter{
    private List<CollectionShopBean.PageBean.ListBean> listBeans ;
    private Context context;

    public FavoriteYXSPAdapter(Context context) {
        this.context = context;
    }

    public List<CollectionShopBean.PageBean.ListBean> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<CollectionShopBean.PageBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so the list view can be attached before any data arrives.
        return getListBeans()!=null?getListBeans().size():0 ;
    }

    @Override
    public Object getItem(int i) {
        return getListBeans()!=null?getListBeans().get(i):null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler hodler = null ;
        if (view==null){
            // Inflating against the parent without attaching gives the row the parent's layout
            // params; the list view attaches the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_yxsp,viewGroup,false);
            hodler = new ViewHodler(view);
            view.setTag(hodler);
        }else {
            hodler = (ViewHodler) view.getTag();
        }

        // A row whose item has no host detail is returned without any text or picture being set.
        if (getListBeans().get(i).getHostDetail()!=null) {
            String picStr = getListBeans().get(i).getHostDetail().getHeadpic();

            hodler.price.setText(getListBeans().get(i).getHostDetail().getCurrentprice());
            hodler.titleTx.setText(getListBeans().get(i).getHostDetail().getName());

            // The picture uses the first comma-separated entry of headpic with spaces removed. An
            // http address is kept as it is, and anything else is joined to the base URL under
            // files/, so "p1.jpg,p2.jpg" loads the base followed by files/p1.jpg.
            if (!"".equals(picStr) && picStr != null) {
                List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr;
                if (list.get(0).startsWith("http")) {
                    urlStr = list.get(0);
                } else {
                    String s = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                    urlStr = s;
                }
                Glide.with(context).load(urlStr).into(hodler.spImg);
            } else {
                // Loading a null model makes Glide clear the view, so a recycled row does not keep
                // the picture from its earlier item.
                Glide.with(context).load((String) null).into(hodler.spImg);
            }
        }
        return view ;
    }

    class ViewHodler {
        private ImageView spImg ;
        private TextView titleTx ;
        private TextView price ;
        private TextView viewMoreTx ;
        public ViewHodler(View view){
            spImg = (ImageView) view.findViewById(R.id.sp_img);
            titleTx = (TextView)view.findViewById(R.id.title_tx);
            price = (TextView)view.findViewById(R.id.price);
            viewMoreTx = (TextView)view.findViewById(R.id.view_more_tx);
        }
    }
}
