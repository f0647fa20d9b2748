/*
 * Shows the user's favorited articles (favtype "2") in a list and opens ZxCommentActivity for a
 * tapped one. A fav/list post returns the favorites, and each favorite's host value drives an
 * apparticle/info/<host> request. The first data entry of each successful reply is added to beans
 * and passed to the adapter. On a tap, the row's author, counts, flags, content, picture fields
 * and id are copied into separate Intent extras rather than sending the bean.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.ZXAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.CollectionShopBean;
import com.tt.love_agriculture.bean.SCZXBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteZXActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView zxListview;
    private RelativeLayout backBtn;
    private TextView titleTv;
    private Activity mContxt;
    private ZXAdapter adapter;
    /**
     * Holds the articles from every detail reply received so far; the adapter is given this same
     * list after each add.
     */
    private List<SCZXBean.DataBean> beans = new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_zx);
        // Set before initView, which uses it for the adapter and the failure toast.
        mContxt = this;
        initView();
        // Runs after initView, which is where titleTv is assigned.
        titleTv.setText(R.string.string_zx);
    }

    private void initView(){
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        zxListview = (ListView) findViewById(R.id.zx_listview);
        adapter = new ZXAdapter(mContxt);

        Map<String , String> map = new HashMap<>();
        // Only favtype is sent; unlike the other favorite screens, this request has no limit
        // field.
        map.put("favtype" , "2");

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"fav/list", FavoriteZXActivity.this,
                map, new OkHttpClientManager.ResultCallback<CollectionShopBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mContxt, "获取收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CollectionShopBean response) {
                        // With no page or list in the reply, nothing is fetched and no message
                        // appears.
                        if (response.getPage() == null || response.getPage().getList() == null) {
                            return;
                        }
                        // Each favorite triggers its own detail request, and rows are added in the
                        // order the replies arrive.
                        for(int i = 0; i< response.getPage().getList().size() ; i++){
                            OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "apparticle/info/" + response.getPage().getList().get(i).getHost(),
                                    FavoriteZXActivity.this, new OkHttpClientManager.ResultCallback<SCZXBean>() {
                                        // A failed detail request adds nothing and shows nothing.
                                        @Override
                                        public void onError(Request request, Exception e) {

                                        }

                                        @Override
                                        public void onResponse(SCZXBean response) {
                                            if (response.getCode() == 200) {
                                                // The data list is null-checked before its size, so
                                                // a 200 reply without data adds no row; only the
                                                // first article is used.
                                                if(response.getData()!=null&&response.getData().size()!=0) {
                                                    beans.add(response.getData().get(0));
                                                    adapter.setListBeans(beans);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
        // Bound before the lookups return; rows are added later by setListBeans.
        zxListview.setAdapter(adapter);

        zxListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The explicit-class constructor sets the target here, so no setClass call is
                // needed.
                Intent intent = new Intent(FavoriteZXActivity.this ,ZxCommentActivity.class);

                // The author's username and head picture come from the row's getUe() object.
                intent.putExtra("name" , adapter.getListBeans().get(position).getUe().getUsername());
                intent.putExtra("time",adapter.getListBeans().get(position).getCreatetime());
                // likecnt and favcnt are joined with "" so they travel as String extras; for
                // example, 7 likes becomes "7". commentcnt is passed in its own type, and the
                // receiver must read each extra with the matching getter.
                intent.putExtra("likecnt",adapter.getListBeans().get(position).getLikecnt()+"");
                intent.putExtra("likeflag",adapter.getListBeans().get(position).getLikeflag());
                intent.putExtra("favcnt",adapter.getListBeans().get(position).getFavcnt()+"");
                intent.putExtra("favflag",adapter.getListBeans().get(position).getFavflag());
                intent.putExtra("content",adapter.getListBeans().get(position).getContent());
                intent.putExtra("headpic",adapter.getListBeans().get(position).getUe().getHeadpic());
                intent.putExtra("photo",adapter.getListBeans().get(position).getAttachment());
                // "host" carries the article's own id.
                intent.putExtra("host",adapter.getListBeans().get(position).getId());
                intent.putExtra("commentcnt",adapter.getListBeans().get(position).getCommentcnt());

                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener; it finishes the activity.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
