/*
 * A search screen that hands its text back by broadcast. The "search" extra picks the action,
 * "Nspt" or "NsptDP"; tapping the button broadcasts that action with the typed text under "search"
 * and then closes the screen, and any other value makes the tap do nothing.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tt.love_agriculture.R;

public class SearchNSPTActivity extends AppCompatActivity {

    private ImageView backIv;
    private EditText searchEt;
    private Button searchBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchnspt);
        backIv = findViewById(R.id.back_searchnspt_iv);
        searchEt = findViewById(R.id.searchET);
        searchBtn = findViewById(R.id.searchBtn);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchNSPTActivity.this.finish();
            }
        });
        // The extra is read once here and captured by the button's listener.
        String string = getIntent().getStringExtra("search");
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (string.equals("Nspt")){
                    Intent intent = new Intent();
                    intent.setAction("Nspt");
                    intent.putExtra("search",searchEt.getText().toString());
                    // Receivers registered for the same action string get the text.
                    sendBroadcast(intent);
                    SearchNSPTActivity.this.finish();

                }else if (string.equals("NsptDP")){
                    Intent intent = new Intent();
                    intent.setAction("NsptDP");
                    intent.putExtra("search",searchEt.getText().toString());
                    sendBroadcast(intent);
                    SearchNSPTActivity.this.finish();
                }
            }
        });
    }
}
