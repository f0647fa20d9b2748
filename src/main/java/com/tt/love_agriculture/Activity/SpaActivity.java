/*
 * Splash screen that shows its layout for three seconds, then opens MainActivity and removes
 * itself. The Handler is created on the main thread, so the delayed runnable also runs there.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.tt.love_agriculture.MainActivity;
import com.tt.love_agriculture.R;

/*
* 闪屏
* */
public class SpaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spa);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SpaActivity.this, MainActivity.class);
                SpaActivity.this.startActivity(intent);
                // Finishing after the start keeps the splash off the back stack, so Back from
                // MainActivity does not return here.
                SpaActivity.this.finish();
            }
        }, 3000);
    }
}
