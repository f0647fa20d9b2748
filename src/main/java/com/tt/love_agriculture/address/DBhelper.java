/*
 * Fetches province, city and district lists from an HTTP endpoint by parent code and turns each
 * JSON array into Area objects. The constructor builds an OkHttp client with timeouts and a disk
 * response cache. Each getter then calls getTypeRequire, which performs a blocking GET on the base
 * URL plus "area/" plus the code. Provinces are requested with parent code "0"; cities and
 * districts use the code of the parent Area. Each getter returns null on any failure and an empty
 * list for an empty array. Because the call blocks, Android requires these getters to run off the
 * main thread.
 */
package com.tt.love_agriculture.address;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBhelper {
    public final static MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    private OkHttpClient mOkHttpClient;
    private SQLiteDatabase db;
    private Context context;

    public DBhelper(Context context) {
        this.context = context;
        initOkHttpClient();
    }

    /**
     * 获取所有市的代码和名称
     */
    public ArrayList<Area> getCity(String pcode) {
        // Each element needs "name", "id" and "pid"; if any is missing, getString throws and the
        // whole result becomes null rather than a partial list.
        ArrayList<Area> items = new ArrayList<Area>();
        try {
            String info = getTypeRequire(pcode);
            JSONArray dataArray = new JSONArray(info);
            for (int i = 0; i < dataArray.length(); i++) {
                Area area = new Area();
                area.setName(((JSONObject) dataArray.get(i)).getString("name"));
                area.setCode(((JSONObject) dataArray.get(i)).getString("id"));
                area.setPcode(((JSONObject) dataArray.get(i)).getString("pid"));
                items.add(area);
            }
        } catch (Exception e) {
            // Null, unlike an empty list, signals that the request or parsing failed.
            items = null;
        }
        return items;
    }

    /**
     * 获取所有省的代码和名称
     */
    public ArrayList<Area> getProvince() {
        ArrayList<Area> items = new ArrayList<Area>();
        try {
            // "0" is the parent code for the top level, so this returns provinces.
            String info = getTypeRequire("0");
            JSONArray dataArray = new JSONArray(info);
            for (int i = 0; i < dataArray.length(); i++) {
                Area area = new Area();
                area.setName(((JSONObject) dataArray.get(i)).getString("name"));
                area.setCode(((JSONObject) dataArray.get(i)).getString("id"));
                area.setPcode(((JSONObject) dataArray.get(i)).getString("pid"));
                items.add(area);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }

    /**
     * 获取所有区县的代码和名称
     */
    public ArrayList<Area> getDistrict(String pcode) {
        ArrayList<Area> items = new ArrayList<Area>();
        try {
            String info = getTypeRequire(pcode);
            JSONArray dataArray = new JSONArray(info);
            for (int i = 0; i < dataArray.length(); i++) {
                Area area = new Area();
                area.setName(((JSONObject) dataArray.get(i)).getString("name"));
                area.setCode(((JSONObject) dataArray.get(i)).getString("id"));
                area.setPcode(((JSONObject) dataArray.get(i)).getString("pid"));
                items.add(area);
            }
        } catch (Exception e) {
            // Unlike the other getters, the failure is logged before returning null.
            Log.i("wer", e.toString());
            items = null;
        }
        return items;
    }

    private void initOkHttpClient() {
        // getExternalCacheDir can return null when external storage is unavailable; the internal
        // cache directory is used then.
        File sdcache = context.getExternalCacheDir();
        if (sdcache == null) {
            sdcache = context.getCacheDir();
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app's cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        // Connect times out after 15 seconds; reads and writes after 20 seconds each.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    private String getTypeRequire(String typeStr) throws IOException {
        // The string resource is prefixed directly, e.g. code "12" gives base + "area/12", so the
        // base must end where "area/" can follow.
        Request request = new Request.Builder()
                .url(context.getString(R.string.http_url_required).toString() + "area/" + typeStr)
                .build();
        // Blocks the calling thread until a response arrives or a timeout throws IOException.
        Response response = mOkHttpClient.newCall(request).execute();
        // The status code is not checked, so a non-JSON error body reaches the caller's JSON
        // parsing and ends up as a null result there.
        String result = response.body().string();
        return result;
    }
}
