/*
 * Shows a recommended-video screen made of an auto-playing banner of at most four entries and a
 * grid of video entries, each loaded from its own endpoint. onCreateView builds an OkHttp client
 * with a 10 MB disk cache. initView then wires the search and "more" links and the grid tap
 * handler, and starts both requests through OkHttpClientManager. The banner response is copied
 * into data and handed to an AdapterDemo. The list response is parsed by hand into SpTuiJianBean
 * objects behind a new VideoAdapter. Taps in both views open ShipinDetailsActivity with the same
 * six extras.
 */
package com.tt.love_agriculture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.wanglu1209.bannerlibrary.Banner;
import com.github.wanglu1209.bannerlibrary.BannerPagerAdapter;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.MoreVideoActivity;
import com.tt.love_agriculture.Adapter.VideoAdapter;
import com.tt.love_agriculture.Util.MyGridView;
import com.tt.love_agriculture.bean.SpTuiJianBean;
import com.tt.love_agriculture.bean.TuijianBannerBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.shipin.SearchVedioActivity;
import com.tt.love_agriculture.yxanv2.shipin.ShipinDetailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipinTuijianFragment extends Fragment {

    private MyGridView gridView;
    private OkHttpClient mOkHttpClient;
    private TextView button2;
    private RelativeLayout more;
    /**
     * Starts at 1 and is incremented by the list callback whenever the response's data array has
     * at least one entry.
     */
    private int page = 1;
    /**
     * Replaced by initNetwork and filled in its callback; grid positions index into this list
     * through the VideoAdapter.
     */
    private List<SpTuiJianBean> beanList = new ArrayList<>();


    //banner ui
    Banner banner;
    /**
     * Created in initView before initBanner, because the banner callback calls ad.setData on it.
     */
    AdapterDemo ad;
    /**
     * Holds whichever banner entry was copied into data last.
     */
    private TuijianBannerBean.DataBean tuijianBannerBean;
    /**
     * Banner entries, at most four, reset by initBanner; the item index passed to the banner click
     * listener is an index into this list.
     */
    private List<TuijianBannerBean.DataBean> data=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_shipin_tuijian, null);
        //缓存地址
        File sdcache = getActivity().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (sdcache == null) {
            sdcache = getActivity().getCacheDir();
        }
        //使用缓存，指定缓存目录和缓存大小10Mb
        int cacheSize = 10 * 1024 * 1024;
        // Connect timeout is 15 s, write and read 20 s, and the cache holds 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
        initView(view);
        return view;
    }

    private void initView(View view) {
        gridView = (MyGridView) view.findViewById(R.id.tuiJianGV);
        button2 = (TextView) view.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchVedioActivity.class));
            }
        });
        more = (RelativeLayout) view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoreVideoActivity.class));
            }
        });

        // Must exist before initBanner runs, since the banner response handler passes data to this
        // adapter.
        ad = new AdapterDemo(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String token = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE)
                        .getString("token", "");
                // The item is the beanList entry at position i; when that entry's children array
                // was empty, initNetwork set none of its video fields, and without an expert
                // object the expert extras are unset too.
                SpTuiJianBean sp = (SpTuiJianBean) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(getActivity(), ShipinDetailsActivity.class);
                intent.putExtra("id", sp.getId());
                Log.e("cx", sp.getId());
                intent.putExtra("exid", sp.getExid());
                intent.putExtra("head", sp.getHeaderpic());
                intent.putExtra("name", sp.getName());
                intent.putExtra("level", sp.getLevel());
                intent.putExtra("good", sp.getGood());
                startActivity(intent);
            }
        });

        // Looked up before initBanner so the response handler can configure it.
        banner = (Banner) view.findViewById(R.id.banner);
        initBanner();
        initNetwork();
        gridView.setFocusable(false);
    }

    /**
     * Sends a GET to the base URL plus "avcourse/videobanner"; errors are ignored, leaving the
     * banner unconfigured.
     */
    private void initBanner() {
        data=new ArrayList<>();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        OkHttpClientManager.getAsyn(getActivity().getString(R.string.http_url_required).toString() + "avcourse/" + "videobanner", getActivity(), new OkHttpClientManager.ResultCallback<TuijianBannerBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(final TuijianBannerBean response) {
                // The response can arrive after the fragment is detached; getActivity is then null
                // and runOnUiThread could not be called.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // at most the first four entries are shown in the banner
                        if (response.getData().size() < 4) {
                            // Example: a response with 6 entries copies indices 0 to 3, one with 2
                            // entries copies both.
                            for (int i = 0; i < response.getData().size(); i++) {
                                tuijianBannerBean = response.getData().get(i);
                                data.add(tuijianBannerBean);
                            }
                        } else if (response.getData().size() >= 4){
                            for (int i = 0; i < 4; i++) {
                                tuijianBannerBean = response.getData().get(i);
                                data.add(tuijianBannerBean);
                            }
                        }
                        // With an empty response nothing is copied, so the banner gets no adapter
                        // and never starts auto-play.
                        if (data.size() != 0) {
                            ad.setData(data);
                            // Dot gravity, dot drawables, adapter and click listener are set in
                            // one chain, and auto-play starts last, once the adapter has data.
                            banner.setDotGravity(1).setDot(R.drawable.no_selected_dot, R.drawable.selected_dot).setAdapter(ad).setOnItemClickListener(new BannerPagerAdapter.onItemClickListener() {
                                @Override
                                public void onClick(int item) {
                                    Intent intent = new Intent(getActivity(), ShipinDetailsActivity.class);
                                    // An entry with children opens its first child's id; otherwise
                                    // its own id is sent.
                                    if (data.get(item).getChildren() != null &&
                                            data.get(item).getChildren().size() != 0) {
                                        intent.putExtra("id", data.get(item).getChildren().get(0).getId());
                                    }else {
                                        intent.putExtra("id", data.get(item).getId());
                                    }
                                    // Banner entries carry no expert data, so the expert extras
                                    // are sent as empty strings to keep the same keys as grid
                                    // taps.
                                    intent.putExtra("exid", "");
                                    intent.putExtra("head", "");
                                    intent.putExtra("name", "");
                                    intent.putExtra("level", "");
                                    intent.putExtra("good", "");
                                    startActivity(intent);
                                }
                            }).startAutoPlay();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-play is stopped while the fragment is not in the foreground.
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped again on destroy for the case where onPause did not leave it stopped.
        banner.stopAutoPlay();
    }

    /**
     * POSTs the form field typeid=V to the base URL plus "avcourse/list" and rebuilds the grid
     * from the reply's data array.
     */
    private void initNetwork() {
        beanList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("typeid", "V");
        OkHttpClientManager.postAsyn(getActivity().getString(R.string.http_url_required).toString() + "avcourse/" + "list", this.getActivity(), map,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("#################" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray throws if "data" is missing, so the catch below skips
                            // the grid update entirely.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                page++;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                // "children" is required on every element; a missing one throws
                                // and aborts the whole parse, leaving beanList partly filled and
                                // no adapter set.
                                JSONArray array = js.getJSONArray("children");
                                SpTuiJianBean spTuiJianBean = new SpTuiJianBean();
                                if (array.length() > 0) {
                                    // Only the first child supplies the video fields, with
                                    // "createtime" stored as time and "img" as imgid.
                                    JSONObject j = array.getJSONObject(0);
                                    spTuiJianBean.setId(j.getString("id"));
                                    spTuiJianBean.setContent(j.getString("content"));
                                    spTuiJianBean.setTitle(j.getString("title"));
                                    spTuiJianBean.setTime(j.getString("createtime"));
                                    spTuiJianBean.setImgid(j.getString("img"));
                                }
                                // optJSONObject returns null for a missing expert, so those
                                // entries keep their expert fields unset instead of failing.
                                JSONObject j = js.optJSONObject("expert");
                                if (j != null) {
                                    spTuiJianBean.setExid(j.getString("id"));
                                    spTuiJianBean.setHeaderpic(j.getString("headpic"));
                                    spTuiJianBean.setName(j.getString("realname"));
                                    spTuiJianBean.setLevel(j.getString("technicaltitle"));
                                    spTuiJianBean.setGood(j.getString("goodat"));
                                }

                                //将子字符串传递到实体类当中
                                beanList.add(spTuiJianBean);
                            }
                            // A new adapter is set on every successful response, wrapping the
                            // freshly filled beanList.
                            gridView.setAdapter(new VideoAdapter(getActivity(), beanList));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }
                });
    }

    /**
     * Builds one ImageView per banner slot, stretched with FIT_XY and loaded by Glide from the
     * base URL plus the entry's img path, with sp_icon as placeholder and error image.
     */
    class AdapterDemo extends BannerPagerAdapter<TuijianBannerBean.DataBean> {
        Context context;
        private List<TuijianBannerBean.DataBean> data;

        public AdapterDemo(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Keeps a reference to the caller's list, here the fragment's data, then asks the pager to
         * refresh.
         */
        public void setData(List<TuijianBannerBean.DataBean> data){
            this.data=data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            Glide.with(context).load(getActivity().getString(R.string.http_url_required)
                    + data.get(position).getImg()).error(R.drawable.sp_icon)
                    .placeholder(R.drawable.sp_icon).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        /**
         * data is only assigned in setData, so setData must run before the pager asks for a count.
         */
        public int getCount() {
            return data.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
