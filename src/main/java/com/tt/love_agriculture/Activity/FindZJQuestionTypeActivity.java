/*
 * Lets the user pick one question category from a grid and hands the choice back to the caller.
 * initView binds the views and starts an asynchronous fetch of the "category/17" list; each entry
 * becomes a QuestionsModel with status "0" and is shown through QuestionTypeAdapter. Tapping a
 * cell sets status "1" on that entry only and remembers its position. The OK button finishes with
 * result code 1001 and a "questionType" extra holding the chosen title, or an empty string when
 * nothing was picked.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.QuestionTypeAdapter;
import com.tt.love_agriculture.Model.QuestionsModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择问题类型
 */
public class FindZJQuestionTypeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private TextView okTV;
    private GridView typeGV;
    private QuestionTypeAdapter typeAdapter;
    private List<QuestionsModel> typeList;
    /**
     * Position of the selected grid cell in typeList; -1 means no selection yet.
     */
    private int chooseId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findzj_questtype);
        initView();
    }

    public void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        okTV = (TextView) findViewById(R.id.okTV);
        okTV.setOnClickListener(this);

        typeGV = (GridView) findViewById(R.id.typeGV);
        typeGV.setOnItemClickListener(this);
        typeList = new ArrayList<QuestionsModel>();
        // Called after typeList exists, because the response handler appends straight into it.
        initNetwork();
    }

    private void initNetwork() {
        // 请求类型数据
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/" + 17, FindZJQuestionTypeActivity.this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject tjJSON = new JSONObject(response);
                    // Categories are read from the "data" array; each needs "name" and "id" or the
                    // whole parse falls into the catch block.
                    JSONArray jsonObject = tjJSON.getJSONArray("data");
                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject json = jsonObject.getJSONObject(i);
                        QuestionsModel temp = new QuestionsModel();
                        // Status "0" marks an unselected cell; onItemClick switches exactly one
                        // entry to "1".
                        temp.setStatus("0");
                        temp.setTitle(json.getString("name"));
                        temp.setId(json.getString("id"));
                        typeList.add(temp);
                    }
                    // 问题类型列表的适配器
                    typeAdapter = new QuestionTypeAdapter(FindZJQuestionTypeActivity.this, typeList);
                    // 设置适配器
                    typeGV.setAdapter(typeAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed reply the user sees a short toast and the grid keeps whatever
                    // adapter it had, none on first load.
                    Toast.makeText(FindZJQuestionTypeActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
                System.out.println("##############################" + response);
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.okTV:
                Intent in = new Intent();
                // Result code 1001 rather than RESULT_OK, so the caller must test for 1001; with
                // no selection the extra is the empty string.
                in.putExtra("questionType", (chooseId == -1) ? "" : typeList.get(chooseId).getTitle());
                setResult(1001, in);
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only one cell can be selected: tapping position 2 of four entries leaves statuses
        // "0","0","1","0". Cells exist only after the adapter is set, so typeAdapter is non-null
        // here.
        chooseId = position;
        for (int i = 0; i < typeList.size(); i++) {
            QuestionsModel temp = typeList.get(i);
            if (i == position) temp.setStatus("1");
            else temp.setStatus("0");
            typeList.set(i, temp);
        }
        typeAdapter.notifyDataSetChanged();
    }

}
