/*
 * Binds a fixed menu list in which each row shows an icon and a title, and a click opens a screen
 * chosen by matching that title text. Most rows need a non-empty token given at construction and
 * open the login screen without one. The "农友问答" row has an unread badge, driven by a count that
 * setUnReadView stores and re-binds. The "店铺管理" row first sends an asynchronous "store/info"
 * request behind a progress dialog, then picks the shop screen from the server's answer. Row child
 * views are cached per inflated row view and reused across binds.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.FavoriteActivity;
import com.tt.love_agriculture.Activity.FollowActivity;
import com.tt.love_agriculture.Activity.GoldDetailActivity;
import com.tt.love_agriculture.Activity.HelpActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.MyJyfxActivity;
import com.tt.love_agriculture.Activity.MyPublishActivity;
import com.tt.love_agriculture.Activity.MyZxzxActivity;
import com.tt.love_agriculture.Activity.RPListActivity;
import com.tt.love_agriculture.Activity.RegisterShopActivity;
import com.tt.love_agriculture.Activity.RnqzActivity;
import com.tt.love_agriculture.Activity.ShopGoodsListActivity;
import com.tt.love_agriculture.Activity.SqzjActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ConversationActivity;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ShopStatusBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.ProgressDialog;
import com.tt.love_agriculture.yxanv2.diary.MyDiaryActivity;
import com.tt.love_agriculture.yxanv2.kecheng.KechengActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each row by title, so the caller's list decides both which menu entries appear and,
 * through their titles, what each click does.
 */
public class MyhomeAdapter extends BaseAdapter {

    /**
     * Maps each inflated row view instance to its child views keyed by view id, so findViewById
     * runs only the first time a given view is bound; nothing is ever removed, so there is one
     * entry per row view the list has created.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();
    private final List<ItemInfoModel> items;
    private final Activity context;
    /**
     * Final, so the login state seen by every click is the one at construction; null or "" counts
     * as logged out for all gated rows.
     */
    private final String tokenStr;
    /**
     * Only tested against zero, so any nonzero value, negative included, shows the badge.
     */
    private long unreadNum = 0 ;//未读消息数
    /**
     * Created on the first shop-status request and reused for later ones.
     */
    protected ProgressDialog mProgressDialog;

    public MyhomeAdapter(Activity context, List<ItemInfoModel> items,String tokenStr) {
        this.context = context;
        this.items = items;
        this.tokenStr = tokenStr;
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
        // ItemInfoModel does not override hashCode, so the id comes from object identity: two
        // models with equal title and icon still get different ids.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView textView;
        ImageView imageView;
        ImageView tabUnread;
        View view = convertView;
        // A recycled row is reused as is; otherwise inflate with the parent for layout params but
        // do not attach, since the list attaches it.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_myhome, parent, false);
        }

        // Looked up by view instance, so a recycled view finds the children cached when it was
        // first bound.
        Map<Integer, View> itemMap = cache.get(view);
        if (itemMap == null) {
            itemMap = new HashMap<>();
            textView = (TextView) view.findViewById(R.id.itemName);
            imageView = (ImageView) view.findViewById(R.id.itemImage);
            tabUnread = (ImageView) view.findViewById(R.id.tabUnread);
            itemMap.put(R.id.itemName, textView);
            itemMap.put(R.id.itemImage, imageView);
            itemMap.put(R.id.tabUnread, tabUnread);
            cache.put(view, itemMap);
        } else {
            textView = (TextView) itemMap.get(R.id.itemName);
            imageView = (ImageView) itemMap.get(R.id.itemImage);
            tabUnread = (ImageView) itemMap.get(R.id.tabUnread);
        }

        // getItem returns Object, so the model is cast back before its fields are read.
        final ItemInfoModel item = (ItemInfoModel) getItem(position);
        textView.setText(item.titleStr);
        imageView.setImageResource(item.img);
        // Only this row can show the badge. Other rows hide it, so a recycled badge row does not
        // carry its visibility over.
        if ("农友问答".equals(item.titleStr)){
            //农友问答
            tabUnread.setVisibility(unreadNum==0?View.GONE:View.VISIBLE);
        } else {
            tabUnread.setVisibility(View.GONE);
        }


        // A new listener replaces the old one on every bind, so a recycled view always acts for
        // the item it now shows, captured as final.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts empty; gated branches either set its target class or replace it with a
                // login intent before starting it.
                Intent intent = new Intent();
                // Matches exact title text; a title that matches no case makes the click do
                // nothing.
                switch (item.titleStr) {
                    case "农友问答": //农友问答
                    {
                        // Opens without a token check, unlike "我的留言", which opens the same screen
                        // only when logged in.
                        intent = new Intent(context,
                                ConversationActivity.class);
                        context.startActivity(intent);
                    }
                        break;
                    case "关注": //关注
                        // The same login test guards every gated row: token non-null and not
                        // empty.
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, FollowActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "收藏": //收藏
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, FavoriteActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "我的日记": //我的日记
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, MyDiaryActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "我的发布": //我的发布
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, MyPublishActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "经验分享": //经验分享
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, MyJyfxActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "群组": //群组
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context,RnqzActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;

                    case "店铺管理": //店铺管理
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            // Starts no screen here; the screen is chosen in the response callback
                            // once the server reports the shop state.
                            getShopSaveStatus();
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                            context.startActivity(intent);
                        }
                        break;
                    case "在线咨询": //在线咨询
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context,MyZxzxActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "课程管理": //课程管理
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context,KechengActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "申请专家": //申请专家
                        LogUtilLwq.d("liwq","申请专家 tokenstr: "+tokenStr);
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, SqzjActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "帮助": //帮助
                        // Help is open to everyone, so no token check.
                        Intent intent1 = new Intent(context,HelpActivity.class);
                        context.startActivity(intent1);
                        break;
                    case "我的留言": //我的留言
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context,ConversationActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "金币明细":
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context,GoldDetailActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                    case "力推产品": //力推产品
                        if (tokenStr!=null&&!"".equals(tokenStr)){
                            intent.setClass(context, RPListActivity.class);
                        }else{
                            intent = new Intent(context,LoginActivity.class);
                        }
                        context.startActivity(intent);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * notifyDataSetChanged makes the list re-bind visible rows, and getView then applies the new
     * count to the badge.
     */
    public void setUnReadView(long unReadNum){
        unreadNum = unReadNum;
        notifyDataSetChanged();
    }

    /**
     * 查询店铺状态
     */
    private void getShopSaveStatus() {
        Log.v("chuxl", "请求获取店铺状态");
        // Shown before the request; both callbacks dismiss it, so it never stays up after an
        // answer or an error.
        showProgressDialog();

        String url = context.getString(R.string.http_url_required) + "store/info";
        OkHttpClientManager.getAsyn(url, context, new OkHttpClientManager.ResultCallback<ShopStatusBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(context,"获取店铺状态失败");
            }

            @Override
            public void onResponse(ShopStatusBean response) {
                dismissPgDialog();

                // Only code 200 routes to a screen; any other code shows the server's msg as a
                // toast and opens nothing.
                switch (response.code) {
                    case 200:
                        // Example: store null opens RegisterShopActivity with no extra; status "0"
                        // opens it with shopstatus "0"; status "1" opens ShopGoodsListActivity
                        // with storeid; status "2" sets no class.
                        Intent intent=new Intent();
                        //1.店铺没申请过
                        if (response.store == null) {
                            intent.setClass(context,RegisterShopActivity.class);
                        } else if ("0".equals(response.store.status)) {   //2.审核不通过
                            intent.putExtra("shopstatus", "0");
                            intent.setClass(context,RegisterShopActivity.class);
                        } else if ("1".equals(response.store.status)) {    //3.审核通过
                            intent.putExtra("storeid", response.store.id);
                            intent.setClass(context,ShopGoodsListActivity.class);
                        }
                        //其他状态没有目标页面
                        if (intent.getComponent() != null) {
                            context.startActivity(intent);
                        }
                        break;
                    default:
                        ToastUtil.showToast(context,response.msg);
                        break;
                }

            }
        });
    }

    /**
     * Built once, not cancelable so Back cannot close it mid-request; the title is set again on
     * each show.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog.Builder(context).setCancelable(false).create();
        mProgressDialog.setTitleText("正在加载...");
        mProgressDialog.show();
    }

    /**
     * Tolerates a call before any dialog was created.
     */
    protected void dismissPgDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
    /**
     * img is a drawable resource id passed to setImageResource; titleStr is both the shown text
     * and the click key, so it must equal a case label exactly.
     */
    public static class ItemInfoModel {
        public int img;
        public String titleStr;
    }
}
